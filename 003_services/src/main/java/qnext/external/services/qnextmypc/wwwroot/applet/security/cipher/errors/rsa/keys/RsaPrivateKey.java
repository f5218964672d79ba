package qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys;

import java.security.interfaces.RSAPrivateKey;

/**
 * RSA private key of a generated pair.
 */
public class RsaPrivateKey implements RSAPrivateKey {

  private final RSAPrivateKey key;

  /**
   * Package-private, so only RsaKeyGen makes these. Every call except getAlgorithm goes to the
   * wrapped key.
   */
  RsaPrivateKey(RSAPrivateKey key) {
    this.key = key;
  }

  public java.math.BigInteger getModulus() {
    return key.getModulus();
  }

  public java.math.BigInteger getPrivateExponent() {
    return key.getPrivateExponent();
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return key.getFormat();
  }

  public byte[] getEncoded() {
    return key.getEncoded();
  }
}
