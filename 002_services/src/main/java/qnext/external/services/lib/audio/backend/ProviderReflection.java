/*
 * Reaches the JDK-internal class com.sun.media.sound.JDK13Services by reflection to list installed
 * audio service providers and their default names. lookupMethods must run first, and
 * DefaultAudioProvider's constructor calls it; it caches the public method array and records the
 * array index of each method it recognizes. The other methods invoke the method at a recorded
 * index and return null when that method was not found or the call failed, so callers get null
 * rather than an exception.
 */
package qnext.external.services.lib.audio.backend;

import java.lang.reflect.Method;
import java.util.List;

import qnext.external.services.debug.DebugLog;

class ProviderReflection {

    /**
     * Result of getMethods on JDK13Services; a non-null value also marks the lookup as done.
     */
    private static Method[] providerMethods;

    private static final int NO_INDEX = -1;

    /**
     * These are indexes into providerMethods; NO_INDEX means the method was not found.
     */
    private static int getProvidersIndex = NO_INDEX;

    private static int defaultProviderClassNameIndex = NO_INDEX;

    private static int defaultInstanceNameIndex = NO_INDEX;

    /**
     * Whether getProviders takes a Class instead of a class name.
     */
    private static boolean getProvidersTakesClass = false;

    /**
     * Class caches filled on first use by the conditional expressions below.
     */
    static Class jdk13ServicesClass;

    static Class stringClass;

    static Class classClass;

    /**
     * Looks up and saves the array indexes of the JDK13Services methods
     * used here.
     */
    static synchronized void lookupMethods() {
        // Only the first call scans; later calls return at once. If the class cannot be loaded,
        // the NoClassDefFoundError leaves the array null.
        if (null != providerMethods) {
            return;
        }

        providerMethods =
                ((jdk13ServicesClass != null)
                ? jdk13ServicesClass
        : (jdk13ServicesClass =
            classForName(
            "com.sun.media.sound.JDK13Services")))
        .getMethods();

        for (int i = 0; i < providerMethods.length; i++) {
            Method method = providerMethods[i];
            String methodName = method.getName();
            Class[] parameterTypes = method.getParameterTypes();

            // Only the one-argument getProviders is used. The String form is preferred: returning
            // here ends the scan, so default-name methods that come later in the array stay
            // NO_INDEX, and getMethods has no fixed order.
            if (methodName.equals("getProviders")
                    && (parameterTypes.length == 1)) {
                if (parameterTypes[0]
                        .equals(
                                (stringClass != null)
                                ? stringClass
                        : (stringClass =
                            classForName(
                            "java.lang.String")))) {
                    getProvidersIndex = i;
                    getProvidersTakesClass = false;

                    return;
                } else if (parameterTypes[0].equals(
                        (classClass != null)
                        ? classClass
                : (classClass = classForName("java.lang.Class")))) {
                    // The Class form is kept but scanning goes on, so a String form found later
                    // replaces it.
                    getProvidersIndex = i;
                    getProvidersTakesClass = true;
                }
            } else if ((parameterTypes.length == 1) && parameterTypes[0].equals(
                    (classClass != null)
                    ? classClass
                    : (classClass = classForName("java.lang.Class")))) {

                // Each of these takes the provider Class and is recorded by name.
                if (methodName.equals("getDefaultProviderClassName")) {
                    defaultProviderClassNameIndex = i;
                } else if (methodName.equals("getDefaultInstanceName")) {
                    defaultInstanceNameIndex = i;
                }
            }
        }
    }

    /**
     * Invokes the looked-up method at the index with the provider class.
     */
    private static final Object invokeProvider(int index, Class aProviderClass) {
        Object result = null;

        if (NO_INDEX != index) {
            try {
                // The null target means the method is called as a static method.
                result =
                        providerMethods[index].invoke(
                                null,
                                new Object[] {
                                    aProviderClass
                        });
            } catch (Exception e) {
                // Any reflection failure, including an exception thrown inside the target method,
                // is logged at INFO level and yields null.
                DebugLog.logException(
                        e,
                        DebugLog.ErrorLevel.INFO);
            }
        }

        return result;
    }

    static final List getProviderList(Class aProviderClass) {
        List providerList = null;

        if (getProvidersTakesClass) {
            providerList =
                    (List) invokeProvider(
                            getProvidersIndex,
                            aProviderClass);
        } else if (NO_INDEX != getProvidersIndex) {
            try {
                Object[] args = new Object[1];
                // The String form gets the provider's fully qualified class name, for example
                // javax.sound.sampled.spi.AudioFileReader.
                args[0] = aProviderClass.getName();
                providerList =
                        (List) providerMethods[getProvidersIndex].invoke(
                                null,
                                args);
            } catch (Exception e) {
                DebugLog.logException(
                        e,
                        DebugLog.ErrorLevel.INFO);
            }
        }

        // Null when no getProviders form was found or the call failed.
        return providerList;
    }

    static String getDefaultProviderClassName(Class aProviderClass) {
        // Null when getDefaultProviderClassName was not recorded or the call failed; the same
        // holds for the instance name below.
        return (String) invokeProvider(
                defaultProviderClassNameIndex,
                aProviderClass);
    }

    static String getDefaultInstanceName(Class aProviderClass) {
        return (String) invokeProvider(
                defaultInstanceNameIndex,
                aProviderClass);
    }

    /**
     * Calls Class.forName and returns the named class.
     *
     * @param  className the name of the desired class
     * @return the instance of the Class
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Reported as an Error, so it passes through handlers that catch only Exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
