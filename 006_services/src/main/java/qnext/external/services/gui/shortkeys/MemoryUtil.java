package qnext.external.services.gui.shortkeys;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.memory.units.MemoryUnits;

/**
 * Memory and JVM short key utilities
 */
public class MemoryUtil {
    /**
     * clears an object
     * @param src
     */
    public static void clearObject(Object src) {
        // A null argument is ignored; an object matching several types gets every matching
        // treatment, a map that is also a Disposable is cleared and then disposed.
        if (null != src) {
            // Is it a map?
            if (src instanceof Map) {
                // Clearing recurses into the values and keys, so nested maps and collections are
                // emptied depth first; a structure that contains itself would recurse without end.
                clearMap((Map) src);
            }

            // is it a collection?
            if (src instanceof Collection) {
                clearCollection((Collection) src);
            }

            // is it a container?
            if (src instanceof Container) {
                ((Container) src).removeAll();
            }

            // is it a Disposable
            if (src instanceof Disposable) {
                ((Disposable) src).dispose();
            }
        }
    }

    /**
     * Clears every element of the array recursively, disposing Disposable elements.
     *  
     * @param src
     */
    public static void clearArray(Object src[]) {
        // A null array throws NullPointerException here, unlike nullArray, which checks for null;
        // null elements are skipped by clearObject.
        for (int i = 0; i < src.length; i++) {
            clearObject(src[i]);
        }
    }

    /**
     * Just nulls the whole array
     * @param src
     */
    public static void nullArray(Object src[]) {
        if (null != src) {
            for (int i = 0; i < src.length; i++) {
                src[i] = null;
            }
        }
    }

    /**
     * Clears a map
     * @param src
     */
    public static void clearMap(Map src) {
        if (null != src) {
            // The keys are copied to an array first so that clearing a key object cannot disturb
            // the iteration over keySet().
            Object keys[] = src.keySet().toArray();
            for (int ikey = 0; ikey < keys.length; ikey++) {
                Object key = keys[ikey];
                Object value = src.get(key);

                // Values are cleared before keys, and the map itself is emptied only after every
                // entry has been visited.
                clearObject(value);
                clearObject(key);
            }
            src.clear();
        }
    }

    /**
     * Clears a collection
     * @param src
     */
    public static void clearCollection(Collection src) {
        if (null != src) {
            // The elements are copied first, so clearing an element does not modify the collection
            // while it is iterated.
            Object values[] = src.toArray();
            for (int i = 0; i < values.length; i++) {
                Object value = values[i];
                clearObject(value);
            }
            src.clear();
        }
    }

    /**
     * Converts bytes to megabytes, rounded to two decimals
     * @param n
     * @return
     */
    private final static float toMegabytes(double n) {
        // The value is rounded to hundredths of a mebibyte; 1572864 bytes gives 1.5, and 1000000
        // bytes gives 0.95.
        return Math.round(100.0 * (n / MemoryUnits.MEGABYTE)) / 100.0F;
    }

    /**
     * returns the amount of free memory in the JVM
     * @return
     */
    public static float freeMemoryMB() {
        return toMegabytes(Runtime.getRuntime().freeMemory());
    }

    /**
     * returns the amount of total memory in the JVM
     * @return
     */
    public static float totalMemoryMB() {
        return toMegabytes(Runtime.getRuntime().totalMemory());
    }

    /**
     * returns the memory the JVM can still use: max - total + free
     * @return
     */
    public static float usedMemoryMB() {
        // The name says used, but this is max minus total plus free, the headroom still available;
        // with max 256, total 64 and free 16 it is 208.
        return toMegabytes((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) + Runtime.getRuntime().freeMemory());
    }

    /**
     * Returns the maximum amount of memory that the Java virtual machine will attempt to use. 
     * @return
     */
    public static float maxMemoryMB() {
        return toMegabytes(Runtime.getRuntime().maxMemory());
    }

    /**
     * minimum amount of memory in megabytes
     */
    static final double MIN_MEMORY_MB = 5.0;

    /**
     * 5% of the maximum JVM memory in megabytes, at least 5
     *
     */
    public static double minimumCacheSize() {
        // maximum amount of memory to be used by JVM
        double maxBytes = Runtime.getRuntime().maxMemory();

        // The literal 5 here duplicates MIN_MEMORY_MB. With a 64 MB maximum, 5% is 3.2, so 5 is
        // returned; with 1024 MB, 51.2 is returned.
        return Math.max((0.05 * maxBytes) / MemoryUnits.MEGABYTE, 5);
    }

    /***********************************************************************************
     * SHOW JVM SHORT KEYS
     * CTRL+ALT+G Do gc
     * CTRL+ALT+I Show Environment
     * CTRL+ALT+M Memory usage
     * CTRL+ALT+S or Cancel Stack
     ***********************************************************************************/
    /**
     *	Makes a human-readable report about the JVM memory  
     */
    public final static String memoryReport() {
        // The report prints values already rounded to two decimals, in max, total, free order.
        return "Memory: " + "Max=" + MemoryUtil.maxMemoryMB() + " Total=" + MemoryUtil.totalMemoryMB() + " Free=" + MemoryUtil.freeMemoryMB();
    }

    /**
     * property added true if already added short keys processor
     */
    private final static String SHORT_KEYS_PROCESSOR_FLAG = "KJVMShortKeysProcessorAdded";

    /** 
     * installs global JVM *short keys*. Only once per JVM. Only if the log is configured for short keys.
     */
    public static final synchronized void installShortKeys() {
        /**
         * init JVM short keys
         */
        if (false == AppLogger.getBoolean("JVMShortKeys", false)) {
            // not configured, this is the normal case
            return;
        }
        // A System property serves as the once-per-JVM marker, so the check survives separate
        // class loaders that each load their own copy of this class.
        try {
            // check and set processor flag
            if (null == System.getProperty(MemoryUtil.SHORT_KEYS_PROCESSOR_FLAG)) {
                // The flag is set before the processor is registered, so if registration fails the
                // keys are never retried in this JVM.
                System.setProperty(MemoryUtil.SHORT_KEYS_PROCESSOR_FLAG, "true");
            } else {
                // processor already installed
                return;
            }

            // Exceptions from registration are logged at INFO level and never propagate to the
            // caller.
            ShortKeyProcessor processor = new ShortKeyProcessor();
            // KeyboardFocusManager must be installed ONCE PER JVM
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(processor);
        } catch (Exception x) {
            // report as info
            AppLogger.log(x, AppLogger.LogLevel.INFO);
        }
    }

    /**
     *  Global processor for short keys. 
     */
    static private class ShortKeyProcessor implements KeyEventPostProcessor, Comparable {

        public ShortKeyProcessor() {
            // empty
        }

        /**
         * Only KEY_PRESSED events with both Ctrl and Alt held down are handled; anything else
         * passes through untouched.
         */
        public boolean postProcessKeyEvent(KeyEvent event) {
            try {
                // only key presses count
                if (KeyEvent.KEY_PRESSED != event.getID()) {
                    return false;
                }
                // alt down?
                if (true != event.isAltDown()) {
                    return false;
                }
                // ctrl down
                if (true != event.isControlDown()) {
                    return false;
                }

                // The key codes for letters equal their upper-case ASCII characters, so 'G'
                // matches VK_G.
                switch (event.getKeyCode()) {
                    case 'G':
                        // garbage collected
                        AppLogger.info(">>> Before GC: " + MemoryUtil.memoryReport());
                        System.gc();
                        // done true: the event is consumed
                        AppLogger.info("<<< After GC: " + MemoryUtil.memoryReport());
                        // Only G consumes the event; I, M, S and Cancel fall through to return
                        // false, so other listeners still see those keys.
                        return true;
                    case 'I':
                        // environment report
                        AppLogger.info(AppLogger.environmentReport());
                        break;
                    case 'M':
                        // memory report
                        AppLogger.info(MemoryUtil.memoryReport());
                        break;
                    case 'S':
                    case KeyEvent.VK_CANCEL: {
                        // stack dump
                        AppLogger.dumpStack();
                        break;
                    }
                }
            } // catch object
            catch (Throwable x) {
                // Any Throwable is logged, never rethrown, so a failing report cannot break key
                // dispatch.
                AppLogger.log(x, AppLogger.LogLevel.ERROR);
            }
            // always 'false', not done
            return false;
        }

        @Override
        public int compareTo(Object obj) {
            // Every processor compares equal to every other one.
            return 0;
        }
    }
}
