/*
 * Holds one RSA key pair generated in the constructor and two RSA ciphers using PKCS#1 padding.
 * The decryptor is bound to the local private key at once, while the encryptor receives a peer's
 * public key later through setKey or setPublicKey. The local public key can be exported as encoded
 * bytes or as modulus and exponent. encrypt relies on one of those setters having run first, since
 * only they initialize the encryptor.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors.ConfigException;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors.VerifyException;
import qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.ciphers.RsaCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.KeyInit;
import qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys.RsaKeyGen;
import qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys.RsaPrivateKey;
import qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.rsa.keys.RsaPublicKey;

public class RsaSession implements KeyInit {

  private RsaCipher encryptor = null;
  
  private RsaCipher decryptor= null;
  
  private String transformation = "RSA/ECB/PKCS1Padding";  
  
  private String algorithm = "RSA";

  private RsaPublicKey publicKey = null;
  
  private RsaPrivateKey privateKey = null;
  
  /**
   * The key pair is generated with this size in the constructor, so each new session creates a
   * fresh 2048-bit pair.
   */
  private final int keySize = 2048;  
  
  public RsaSession() throws NoSuchAlgorithmException
                             , InvalidKeyException, ConfigException {
    RsaKeyGen   kgen = null;
    
    kgen = new RsaKeyGen();
    kgen.initialize( keySize, new SecureRandom() );
    KeyPair keys = kgen.generateKeyPair(); 
    // The casts assume RsaKeyGen returns its own key classes; any other key type would throw
    // ClassCastException here.
    privateKey = (RsaPrivateKey)keys.getPrivate();
    publicKey  = (RsaPublicKey)keys.getPublic();
    
    encryptor = new RsaCipher( new RsaProvider(), transformation );

    decryptor = new RsaCipher( new RsaProvider(), transformation );
    decryptor.init( Cipher.DECRYPT_MODE, privateKey);
  }
  
  public void setKey( byte[] key ) throws VerifyException, InvalidKeyException {
    // Replaces any earlier peer key, because init rebinds the encryptor each time it is called.
    RsaPublicKey encodedPub = new RsaPublicKey(key);
    encryptor.init( Cipher.ENCRYPT_MODE, encodedPub );
  }
  
  public void setPublicKey( String modulus_s, String exponent_s ) throws InvalidKeyException {  	
    // Both strings are read as hexadecimal, e.g. an exponent of "10001" is 65537; a string that is
    // not hex throws NumberFormatException.
    RsaPublicKey peerKey = new RsaPublicKey(new BigInteger( modulus_s, 16 )
                                ,new BigInteger( exponent_s, 16 ));
    encryptor.init( Cipher.ENCRYPT_MODE, peerKey );
  }
  
  public byte[] getModulus() {
    // toByteArray gives big-endian two's complement, so a modulus with its top bit set gains a
    // leading zero byte, e.g. 257 bytes for a 2048-bit key.
    return publicKey.getModulus().toByteArray();
  }
  
  public byte[] getExponent() {
    return publicKey.getExponent().toByteArray();
  }
  
  public byte[] getPublicKeyEncoded()  throws IllegalArgumentException{
    // Returns null rather than throwing when no public key is held.
    return null == publicKey ? null : publicKey.getEncoded();
  }
  
  public byte[] decrypt( byte[] enc ) throws Exception {
    return  decryptor.process( enc );
  }
  
  public byte[] encrypt( byte[] enc ) throws Exception {
    return  encryptor.process( enc );
  }
}
