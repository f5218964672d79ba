/*
 * Appends a checksum of each block to the block and encrypts the result with a block cipher,
 * producing what ChecksumDecryptor reverses. The checksum is updated but never reset inside
 * transform, so it keeps covering earlier blocks until reset is called.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.BlockCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum.Checksum;

public class ChecksumEncryptor implements BlockTransform {

  protected BlockCipher engine = null;

  protected Checksum checksum = null;

  public ChecksumEncryptor( BlockCipher engine, Checksum checksum )
      throws SecureChannelException {
    if( null == engine || null == checksum ) {
      throw new SecureChannelException( "Null engines" );
    }
    this.engine = engine;
    this.checksum = checksum;
  }

  /*
   * Appends the checksum of the data and encrypts the result.
   */
  public byte[] transform( byte[] data ) throws SecureChannelException {
    if( null == data ) {
      throw new SecureChannelException( "Illegal input buffer" );
    }
    byte[] tmp = null;
    byte[] stage = null;
    
    int cs_length = checksum.getLength();
    // E.g. 16 data bytes with a 4-byte CRC give a 20-byte buffer, with the checksum at bytes 16 to
    // 19.
    tmp = new byte[data.length + cs_length];
    
    checksum.update( data, 0, data.length );
    System.arraycopy( data, 0, tmp, 0, data.length );
    // toBytes must come after update so the appended value includes this block.
    System.arraycopy( checksum.toBytes(), 0, tmp, data.length, cs_length );
    
    stage = null;
    try {
      stage = engine.encrypt( tmp );
    }
    catch( Exception ex ) {
      // Only the message of the cipher's exception survives the rewrapping.
      throw new SecureChannelException( ex.getMessage() );
    }

    return stage;
  }

  public void reset() {
    checksum.reset();
  }

  public int getOutputSize( int offset ) throws SecureChannelException {
    if( offset < 0 ) {
      throw new SecureChannelException( "Illegal Mode" );
    }
    // Adds the checksum length because transform encrypts data plus checksum, e.g. offset 16 with
    // CRC32 asks the cipher about 20 bytes.
    return engine.getOutputSize( offset + checksum.getLength() );
  }
}
