package qnext.external.services.qnextmypc.wwwroot.applet.cipher.rsa;

import java.security.Provider;

/**
 * Provider handed to the RSA ciphers of the key exchange. It names the RSA transformation the
 * channel uses; the platform's RSA implementation does the work.
 */
public class RsaProvider extends Provider {

  public RsaProvider() {
    // No service is put here, so RsaCipher's getService check fails and the platform's RSA cipher
    // is used.
    super("RSA", "1.0", "RSA/ECB/PKCS1Padding over the platform RSA implementation");
  }
}
