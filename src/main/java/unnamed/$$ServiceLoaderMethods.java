/*
 * Supplies a fixed list of main-dispatcher factories, Android first and then test, as an iterator
 * in place of a service lookup.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.test.internal.TestMainDispatcherFactory;

public final class $$ServiceLoaderMethods {
  public static Iterator $load1() {
    try {
      return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory(), new TestMainDispatcherFactory()}).iterator();
    } catch (Throwable t) {
      // Any failure while constructing a factory surfaces as ServiceConfigurationError, the error
      // type ServiceLoader callers already handle.
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }
}
