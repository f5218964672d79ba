/*
 * Checked base exception for the cipher errors, with optional message.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class BaseCryptoException extends Exception {

  public BaseCryptoException() {
    super();
  }

  public BaseCryptoException(String message) {
    super(message);
  }
}
