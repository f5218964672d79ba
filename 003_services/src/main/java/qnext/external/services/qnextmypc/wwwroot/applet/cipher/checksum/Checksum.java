package qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum;

/**
 * The value builds up over update() calls until reset(). toBytes() gives getLength() bytes.
 */
public interface Checksum {
  /**
   * Get checksum size
   * 
   * @return checksum size, e.g.<b>4</b> 
   * for CRC32.
   */
  public int getLength();
  /**
   * Get checksum as byte array.
   * 
   * @return checksum value serialized as byte array.
   */
  public byte[] toBytes();
  
  /**
   * reset checksum.
   */
  public void reset();
  
  /**
   * verify given BUF.
   *
   * @param buf data to be verified.
   * @param offset offset address.
   * @param length AREA length.
   * @return <b>true</b> if checksum of data
   * is valid, and <b>false</b> otherwise.
   */
  public boolean verify( byte[] buf, int offset, int length );
  
  /**
   * Update checksum.
   * 
   * @param b data to handle.
   * @param off offset address.
   * @param len data size.
   */
  public void update(byte[] b, int off, int len);
  
}
