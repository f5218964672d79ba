/*
 * Drawable layer with an enabled flag and a link to another overlay.
 */
package qnext.external.services.sphoto.cell;

import java.awt.Graphics;

public interface PaintOverlay
{
	public void draw( Graphics g );

	public void setListener( PaintOverlay h );

	public boolean isEnabled();
	
	public void setEnabled( boolean isEnabled );
}
