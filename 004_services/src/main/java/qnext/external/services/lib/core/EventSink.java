/*
 * Receives events as an integer kind plus a data object; the EVENT_ constants supply the kinds 0
 * through 8 to pass as kind.
 */
package qnext.external.services.lib.core;

public interface EventSink {
    public final static int EVENT_0 = 0;
    public final static int EVENT_1 = 1;
    public final static int EVENT_2 = 2;
    public final static int EVENT_3 = 3;
    public final static int EVENT_4 = 4;
    public final static int EVENT_5 = 5;
    public final static int EVENT_6 = 6;
    public final static int EVENT_7 = 7;
    public final static int EVENT_8 = 8;

    public void dispatch(int kind, Object data);
}
