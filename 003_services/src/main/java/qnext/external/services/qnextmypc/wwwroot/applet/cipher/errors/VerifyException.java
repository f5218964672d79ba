/*
 * Subtype of BaseCryptoException; RsaSession.setKey declares it when building a key.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class VerifyException extends BaseCryptoException {

  public VerifyException() {
    super();
  }

  public VerifyException(String message) {
    super(message);
  }
}
