/*
 * Hashes a string's bytes in the platform default charset with one shared DigestEngine that is
 * reset before each use; null input returns null.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.digest.DigestEngine;

public class DigestUtil {
  
  private static DigestEngine sharedDigest = new  DigestEngine();
  
  public static final byte[]computeDigest( String message ){
    if( null == message ) {
      return null; 
    }
    sharedDigest.reset();
    sharedDigest.update( message.getBytes() );
    return sharedDigest.digest();
  }
}
