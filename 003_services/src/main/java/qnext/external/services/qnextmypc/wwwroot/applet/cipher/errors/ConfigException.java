/*
 * Subtype of BaseCryptoException; RsaSession's constructor declares it as a failure.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors;

public class ConfigException extends BaseCryptoException {

  public ConfigException() {
    super();
  }

  public ConfigException(String water) {
    super(water);
  }
}
