/*
 * Checked exception that only passes its message and cause through to Exception.
 */
package qnext.external.services.qnextmypc.auth;

public class PermissionException extends Exception {
public PermissionException(String str){
 super(str);
}

public PermissionException(Throwable t){
 super(t);
}

public PermissionException(String str, Throwable t){
 super(str,t);
}
}
