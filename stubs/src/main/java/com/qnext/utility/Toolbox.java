package com.qnext.utility;

/**
 * Stand-in for the host client: small helpers.
 */
public class Toolbox
{
    /** A byte count for display: "512 B", "1.5 KB", "2.3 MB", with the caller's unit texts. */
    public static String bytesToDisplay(long bytes, String b, String kb, String mb)
    {
        if (bytes < 1024)
            return bytes + b;
        if (bytes < 1024 * 1024)
            return String.format("%.1f%s", bytes / 1024.0, kb);
        return String.format("%.1f%s", bytes / (1024.0 * 1024), mb);
    }
}
