package qnext.external.services.qnextmypc.wwwroot.applet.cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;

/**
 * Turns one block per call. In the checksum implementations, checksum state carries across
 * transform calls until reset(), so both ends must reset at matching points.
 */
public interface BlockTransform {

  /**
   * Process block, specified by <code>data</code> param.
   * 
   * @param data data block to process.
   * @return data block after processing.
   * @throws SecureChannelException on processing error.
   */
  public byte[] transform( byte[] data ) throws SecureChannelException;;
  
  /**
   * Reset pending processing states.
   */
  public void reset();
  
  /**
   * Get expected result buffer's capacity.
   * Extended block should be processed, if 
   * <code><b>offset</b></code> is greater, 
   * than zero.
   * 
   * @param offset expected addition index.
   * @return expected block capacity for given <code>offset</code> 
   *         extension.
   * @throws SecureChannelException on negative <code>offset</code>
   *         or internal error.
   */
  public int getOutputSize( int offset ) throws SecureChannelException;
}
