/*
 * Finds, by reflection on com.sun.media.sound.JDK13Services, the static methods that list the
 * providers of a service class and report its default provider class name and default instance
 * name, then calls them for a given class. findProviderMethods has to run first: until then every
 * index stays NOT_FOUND and each lookup returns null. All state is static and shared across the
 * process, but only findProviderMethods is synchronized. A failed reflective call is logged as a
 * warning and gives null.
 */
package qnext.external.services.lib.audio.provider;

import java.lang.reflect.Method;
import java.util.List;

import qnext.external.services.develop.logging.Debug;

class ProviderLookup {

  // Public methods of com.sun.media.sound.JDK13Services
  private static Method[] providerMethods;

  // Indices of used methods
  private static final int NOT_FOUND = -1;
  /**
   * Each index points into providerMethods and stays -1 until a matching method is seen.
   */
  private static int getProvidersIndex = NOT_FOUND;
  private static int defaultProviderNameIndex = NOT_FOUND;
  private static int defaultInstanceNameIndex = NOT_FOUND;
  /**
   * Set only when the chosen getProviders takes a Class; it decides whether getProviders passes
   * cls itself or cls.getName().
   */
  private static boolean useClassArgument = false;


  static synchronized void findProviderMethods() {
    // providerMethods is set just below, so only the first call scans, even when no method
    // matched.
    if (null != providerMethods) {
      return;
    }

    /*
     * Looks up getProviders(String) or getProviders(Class), getDefaultProviderClassName(Class)
     * and getDefaultInstanceName(Class) of com.sun.media.sound.JDK13Services. A missing class
     * raises NoClassDefFoundError.
     */
    jdk13ServicesClass = (jdk13ServicesClass == null)
        ? (jdk13ServicesClass = classForName("com.sun.media.sound.JDK13Services"))
        : jdk13ServicesClass;
    // getMethods returns public methods, including inherited ones; calls later pass a null target,
    // which works only for static methods, and any other failure is caught and logged.
    providerMethods = jdk13ServicesClass.getMethods();
    String methodName;
    Class[] argTypes;
    for (int i = 0; i < providerMethods.length; i++) {
      Method m = providerMethods[i];

      methodName = m.getName();
      argTypes = m.getParameterTypes();

      if (methodName.equals("getProviders") && argTypes.length == 1) {
        String s = "java.lang.String";
        String c = "java.lang.Class";
        // Both classes are loaded lazily on the first getProviders candidate and then reused.
        stringClass = (stringClass == null) ? (stringClass = classForName(s)) : stringClass;
        classClass = (classClass == null) ? (classClass = classForName(c)) : classClass;

        // A String-argument getProviders is preferred; a Class-argument one is remembered only
        // if no String variant has been found. Scanning goes on either way.
        if (argTypes[0].equals(stringClass)) {
          // A String variant takes precedence wherever it appears: if the Class variant is at
          // index 3 and the String variant at index 7, the index becomes 7 and useClassArgument
          // becomes false.
          getProvidersIndex = i;
          useClassArgument = false;
        } else if (argTypes[0].equals(classClass) && getProvidersIndex == NOT_FOUND) {
          getProvidersIndex = i;
          useClassArgument = true;
        }

      } else if (argTypes.length == 1
          && argTypes[0].equals(classClass == null ? (classClass = classForName("java.lang.Class")) 
              : classClass)) {
        // Only one-argument methods that take a Class qualify; if a name appears more than once,
        // the last match wins.
        if (methodName.equals("getDefaultProviderClassName")) {
          defaultProviderNameIndex = i;
        } else if (methodName.equals("getDefaultInstanceName")) {
          defaultInstanceNameIndex = i;
        }
      }
    }
  }

  /*
   * Invokes the method at the given index with a Class argument
   */
  private static final Object invokeProvider(int methodIndex, Class arg) {
    Object result = null;
    if (NOT_FOUND != methodIndex) {
      try {
        // Returns null when the index is NOT_FOUND or when the call throws.
        result = providerMethods[methodIndex].invoke(null, arg);
      } catch (Exception ex) {
        Debug.logException(ex, Debug.ErrorLevel.WARNING);
      }
    }
    return (result);
  }


  static final List getProviders(Class cls) {
    List result = null;
    if (useClassArgument) {
      result = (List) invokeProvider(getProvidersIndex, cls);
    } else if (NOT_FOUND != getProvidersIndex) {
      try {
        Object[] parms = new Object[1];
        // Passes the fully qualified name, for example "javax.sound.sampled.spi.AudioFileReader",
        // to the String variant.
        parms[0] = cls.getName();
        // The cast sits inside the try, so a non-List result is logged like any other failure and
        // null is returned.
        result = (List) providerMethods[getProvidersIndex].invoke(null, parms);
      } catch (Exception ex) {
        Debug.logException(ex, Debug.ErrorLevel.WARNING);
      }
    }
    return result;
  }


  static String getDefaultProviderClassName(Class cls) {
    // Null when getDefaultProviderClassName was not found or the call failed.
    return (String) invokeProvider(defaultProviderNameIndex, cls);
  }


  static String getDefaultInstanceName(Class cls) {
    return (String) invokeProvider(defaultInstanceNameIndex, cls);
  }

  /*
   * Cached Class objects
   */
  static Class jdk13ServicesClass;

  static Class stringClass;

  static Class classClass;

  /*
   * Loads a class by name; a ClassNotFoundException becomes a NoClassDefFoundError
   */
  static Class classForName(String className) {
    Class toReturn = null;
    try {
      // Turns the checked exception into an error, so the lazy caching expressions can call this
      // without a throws clause.
      toReturn = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return toReturn;
  }
}
