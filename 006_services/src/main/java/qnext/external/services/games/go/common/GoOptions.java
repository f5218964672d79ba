/*
 * Declares three integer constants, valued one to three, for implementing classes.
 */
package qnext.external.services.games.go.common;

public interface GoOptions
{
    public static final int ONE   = 1;
    public static final int TWO   = 2;
    public static final int THREE = 3;
}
