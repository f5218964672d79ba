/*
 * Adapts java.util.zip.CRC32 to the Checksum interface: update feeds bytes into the running value,
 * toBytes serializes it as four big-endian bytes, and verify compares those bytes with four stored
 * ones.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.crc;

import java.util.zip.CRC32;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum.Checksum;

public class Crc32Checksum implements Checksum {


  private CRC32 crc = null;
  
  private static int checksumLength = 4;

  public Crc32Checksum() {
    crc = new CRC32();
  }

  public int getLength() {
    return checksumLength;
  }

  /*
   * CRC32 value as four bytes, most significant first.
   */
  public byte[] toBytes() {
    // getValue returns the 32-bit CRC in a long, and the cast keeps those bits, e.g. 0x1A2B3C4D
    // becomes bytes 1A 2B 3C 4D.
    int val = (int)crc.getValue();
    byte[] buf = new byte[getLength()];
    buf[0] = (byte)((val >> 24) & 0xFF);
    buf[1] = (byte)((val >> 16) & 0xFF);
    buf[2] = (byte)((val >> 8 ) & 0xFF);
    buf[3] = (byte)((val >> 0 ) & 0xFF);
    return buf;
  }

  public void reset() {
    crc.reset();

  }

  public boolean verify( byte[] buf, int offset, int len ) {
    // Exactly four bytes must be checked, and they must lie inside buf; otherwise
    // IllegalArgumentException is thrown rather than false returned.
    if ( len != checksumLength ) {
      throw new IllegalArgumentException("Invalid signaure Length");
    }
    if ( buf.length < (offset + len) ) {
      throw new IllegalArgumentException("Illegal  signaure state");
    }
    byte[] crcBytes = toBytes();
    boolean ret = (crcBytes[0] == buf[offset + 0]
                   && crcBytes[1] == buf[offset + 1]
                   && crcBytes[2] == buf[offset + 2]
                   && crcBytes[3] == buf[offset + 3]);
    return ( ret );
  }

  public void update( byte[] buf, int offset, int len ) {
    crc.update( buf, offset, len );

  }

}
