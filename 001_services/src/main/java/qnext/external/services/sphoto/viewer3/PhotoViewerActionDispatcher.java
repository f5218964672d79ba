/*
 * Turns skin action commands into calls on the photo viewer controller. handleActions first passes
 * the commands to the base class, then, if a handler is set, casts it to PhotoViewerController and
 * maps the first command string to one controller method. getRootId gives the base class the same
 * root id that the viewer skin reports.
 */
package qnext.external.services.sphoto.viewer3;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.sphoto.client.gui.skin.NameProviderBase;

public class PhotoViewerActionDispatcher extends NameProviderBase
{
	private final static boolean debugEnabled = false;
	
	@Override
	protected void handleActions(InstanceQuery q, Collection actionCmds) 
	{
		super.handleActions(q, actionCmds);
		
		// No handler means there is no controller to call, so only the base class handling takes
		// place.
		if (null == this.handler)
			return;

		String info = "";
		PhotoViewerController controller = (PhotoViewerController)this.handler;
		
		//only the first command is handled
		for (Iterator iter = actionCmds.iterator(); iter.hasNext();) {
			Object command;
			try {
				command = iter.next();
				
				if (command.equals("SaveView")) {
					controller.saveView();
					break;
				}

				if (command.equals("ExitSearch")) {
					controller.exitSearch();
					break;
				}

				if (command.equals("ShowInZoomView")) {
					controller.showInZoomView();
					break;
				}

				// Passing -1 for both coordinates makes the controller zoom about the centre of
				// the photo panel.
				if (command.equals("InstantZoomIn")) {
					controller.zoomInAt(-1, -1);
					break;
				}

				if (command.equals("InstantZoomOut")) {
					controller.zoomOutAt(-1, -1);
					break;
				}

				if (command.equals("PreviewView")) {
					controller.previewView();
					break;
				}

				if (command.equals("NextPhoto")) {
					controller.nextPhoto();
					break;
				}
				
				if (command.equals("PreviousPhoto")) {
					controller.previousPhoto();
					break;
				}
				
				// PlayPause and PrintPhoto are accepted but do nothing here.
				
				if (command.equals("PlayPause")) {
					break;
				}
				
				if (command.equals("PrintPhoto")) {
					break;
				}
				
				// ActualSize asks for scale 1.0, which zoomToScale converts against the best-fit
				// size of the view.
				if (command.equals("ActualSize")) {
					controller.zoomToScale(1.0);
					break;
				}
				
				if (command.equals("BestFit")) {
					controller.bestFit();
					break;
				}

				// The rotate commands reach the controller through onActivate and onDeactivate,
				// which rotate the selected view by 90 and -90 degrees.
				if (command.equals("Rotate.Clockwise")) {
					controller.onActivate();
					break;
				}
				
				if (command.equals("Rotate.CounterClockwise")) {
					controller.onDeactivate();
					break;
				}

				if (command.equals("TakeControl")) {
					controller.takeControl();
					break;
				}
				// A command that matches none of the names also ends the loop.
				break;
			} catch(NoSuchElementException ne) {
				break;
			}
		}
	}
	
	@Override
	protected String getRootId() {
		return PhotoViewerSkinIds.rootId;
	}
}
