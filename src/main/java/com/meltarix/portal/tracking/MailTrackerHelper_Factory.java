/*
 * Supplies MailTrackerHelper instances for Dagger: create returns one shared factory, while get
 * and newInstance build a new helper on every call.
 */
package com.meltarix.portal.tracking;

import dagger.internal.Factory;

/**
 * A factory for {@link MailTrackerHelper}.
 */
public final class MailTrackerHelper_Factory implements Factory<MailTrackerHelper> {
  private static final MailTrackerHelper_Factory INSTANCE = new MailTrackerHelper_Factory();

  @Override
  public MailTrackerHelper get() {
    return newInstance();
  }

  public static MailTrackerHelper_Factory create() {
    return INSTANCE;
  }

  public static MailTrackerHelper newInstance() {
    return new MailTrackerHelper();
  }
}
