/*
 * Holds one packet's bytes; the array is stored and returned by reference, not copied.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

public class Packet
{
	private byte[] data = null;

	public Packet( byte[] data )
	{
		this.data = data;
	}

	public byte[] getData() { return this.data; }
}
