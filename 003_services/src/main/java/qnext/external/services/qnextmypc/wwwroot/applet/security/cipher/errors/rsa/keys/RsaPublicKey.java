package qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors.VerifyException;

/**
 * RSA public key; its encoded (X.509) form is what the key exchange sends.
 */
public class RsaPublicKey implements RSAPublicKey {

  private final BigInteger modulus;

  private final BigInteger exponent;

  /** Key read from its X.509 encoding. */
  public RsaPublicKey(byte[] encoded) throws VerifyException {
    try {
      // Any decoding failure, including null or truncated bytes, ends as VerifyException.
      RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(encoded));
      modulus = key.getModulus();
      exponent = key.getPublicExponent();
    } catch (Exception e) {
      throw new VerifyException("Invalid public key: " + e.getMessage());
    }
  }

  public RsaPublicKey(BigInteger modulus, BigInteger exponent) {
    this.modulus = modulus;
    this.exponent = exponent;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  /**
   * Same value as getPublicExponent.
   */
  public BigInteger getExponent() {
    return exponent;
  }

  public BigInteger getPublicExponent() {
    return exponent;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return "X.509";
  }

  public byte[] getEncoded() {
    try {
      // The encoding is rebuilt on every call from the modulus and exponent, always in X.509 form.
      return KeyFactory.getInstance("RSA")
          .generatePublic(new RSAPublicKeySpec(modulus, exponent)).getEncoded();
    } catch (Exception e) {
      // Unchecked, because the Key interface declares no exception here.
      throw new IllegalArgumentException("Cannot encode public key: " + e.getMessage());
    }
  }
}
