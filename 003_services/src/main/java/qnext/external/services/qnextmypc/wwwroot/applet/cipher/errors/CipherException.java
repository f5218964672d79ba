/*
 * Subtype of BaseCryptoException, so callers catching the base catch it too.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class CipherException extends BaseCryptoException {

  public CipherException() {
    super();
  }

  public CipherException(String message) {
    super(message);
  }
}
