/*
 * Subtype of BaseCryptoException; both constructors only forward to the parent's.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class KeyException extends BaseCryptoException {

  public KeyException() {
    super();
  }

  public KeyException(String message) {
    super(message);
  }
}
