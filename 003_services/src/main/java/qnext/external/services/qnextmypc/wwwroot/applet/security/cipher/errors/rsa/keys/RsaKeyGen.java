package qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Generates RSA key pairs made of RsaPublicKey and RsaPrivateKey.
 */
public class RsaKeyGen {

  private final KeyPairGenerator generator;

  public RsaKeyGen() throws NoSuchAlgorithmException {
    generator = KeyPairGenerator.getInstance("RSA");
  }

  public void initialize(int keySize, SecureRandom random) {
    // keySize is in bits, for example 2048; random drives the generation.
    generator.initialize(keySize, random);
  }

  public KeyPair generateKeyPair() {
    KeyPair pair = generator.generateKeyPair();
    RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
    // The public key is rebuilt from its modulus and exponent. The private key is wrapped, so it
    // keeps the generator's encoding.
    return new KeyPair(new RsaPublicKey(pub.getModulus(), pub.getPublicExponent()),
                       new RsaPrivateKey((RSAPrivateKey) pair.getPrivate()));
  }
}
