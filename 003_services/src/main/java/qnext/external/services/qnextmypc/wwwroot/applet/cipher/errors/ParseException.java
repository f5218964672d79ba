/*
 * BaseCryptoException subtype, distinct from java.text.ParseException despite sharing its name.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class ParseException extends BaseCryptoException {

  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }
}
