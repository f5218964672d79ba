/*
 * Turns a text list of numbers, separated by commas, parentheses, spaces, tabs or newlines, into a
 * double or float array; Style uses parseFloats for dash arrays.
 */
package qnext.external.services.lib.image.style;

import java.util.StringTokenizer;

/**
 * A utility class for converting String list to number arrays.
 */
public final class NumberListParser {

    // Constructor

    /** Prevent instantiation. */
    private NumberListParser() {
    }

    // Api
    
    public static double[] parseDoubles(String arg) {

        int index = 0;
        StringTokenizer tokenizer = new StringTokenizer(arg, ",() \t\n");
        // Adjacent separators merge, so "(1, 2,,3)" gives three values; an empty or separator-only
        // string gives a zero-length array.
        double[] doubles = new double[tokenizer.countTokens()];

        while (tokenizer.hasMoreTokens()) {
            // A token that is not a number throws NumberFormatException, so no partial array is
            // returned.
            doubles[index] = Double.valueOf(tokenizer.nextToken()).doubleValue();
            index++;
        }
        
        return doubles;
    }

    public static float[] parseFloats(String arg) {

        int index = 0;
        StringTokenizer tokenizer = new StringTokenizer(arg, ",() \t\n");
        float[] floats = new float[tokenizer.countTokens()];
        
        while (tokenizer.hasMoreTokens()) {
            // Same splitting and error rules as parseDoubles, at float precision.
            floats[index] = Float.valueOf(tokenizer.nextToken()).floatValue();
            index++;
        }
        
        return floats;
    }
}
