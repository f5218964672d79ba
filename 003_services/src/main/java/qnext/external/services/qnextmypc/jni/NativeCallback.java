package qnext.external.services.qnextmypc.jni;

/**
 * Takes a level and a command string; the returned string is the whole reply.
 */
public interface NativeCallback
{
 /**
  * This routine can be invoked from native side
  * to pass calculations to the Java routine.
  * @param level
  * @param cmd
  * @return result string
  */
    String onCallNative(int level, String cmd);
}
