/*
 * Decrypts a block with a block cipher, then checks and strips the trailing checksum, reversing
 * what ChecksumEncryptor does. The checksum object is shared state: transform updates it without
 * resetting it, so each check depends on earlier blocks until reset is called, and the encrypting
 * and decrypting sides must stay in step.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.BlockCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum.Checksum;

public class ChecksumDecryptor implements BlockTransform {

  protected BlockCipher engine = null;

  protected Checksum checksum = null;

  public ChecksumDecryptor( BlockCipher engine, Checksum checksum )
      throws SecureChannelException {
    if( null == engine || null == checksum ) {
      throw new SecureChannelException( "Null engines" );
    }
    this.engine = engine;
    this.checksum = checksum;
  }

  /*
   * Decrypts the block and verifies the trailing checksum,
   * returning the data without it.
   */
  public byte[] transform( byte[] data ) throws SecureChannelException {
    if( null == data ) {
      throw new SecureChannelException( "Illegal input buffer" );
    }
    byte[] tmp = new byte[0];
    byte[] stage = null;
    try {
      tmp = engine.decrypt( data );
    }
    catch( Exception ex ) {
      // Any cipher failure is rewrapped with only its message, so the original exception type and
      // stack are lost.
      throw new SecureChannelException( ex.getMessage() );
    }
    int cs_length = checksum.getLength();
    // E.g. a 20-byte decrypted block with a 4-byte CRC leaves a 16-byte payload, with the checksum
    // stored at bytes 16 to 19.
    int tmp_length = tmp.length - cs_length;
    // A payload of zero bytes is rejected as well, so the decrypted block must be longer than the
    // checksum.
    if( tmp_length <= 0 ) {
      throw new SecureChannelException( "input buffer is too shrot" );
    }
    checksum.update( tmp, 0, tmp_length );
    // Compares the running checksum over the payload with the bytes stored right after it.
    if( false == checksum.verify( tmp, tmp_length, cs_length ) ) {
      throw new SecureChannelException( "Invalid data!" );
    }
    stage = new byte[tmp_length];
    System.arraycopy( tmp, 0, stage, 0, stage.length );
    return stage;
  }

  public void reset() {
    checksum.reset();
  }

  public int getOutputSize( int offset ) throws SecureChannelException {
    if( offset < 0 ) {
      throw new SecureChannelException( "Illegal Mode" );
    }
    // The checksum length is added because the encryptor enlarged each plaintext by it, e.g.
    // offset 16 with CRC32 asks the cipher about 20 bytes.
    return engine.getOutputSize( offset + checksum.getLength() );
  }
}
