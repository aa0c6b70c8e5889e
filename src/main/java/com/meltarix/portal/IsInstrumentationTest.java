package com.meltarix.portal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the Boolean that says whether the app runs under an instrumentation test.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface IsInstrumentationTest {
}
