package qnext.external.services.sphoto.sync;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import org.junit.Test;

import qnext.external.services.common.command.ActivityCommand;
import qnext.external.services.common.command.DataCommand;
import qnext.external.services.common.data.value.Setting;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.viewer2.ViewerContext;

/**
 * Synchronised viewing: what one viewer sends reaches the other's processor, which applies it only
 * while the two are in step.
 */
public class SyncRulesTest
{
	/**
	 * Records what the processor asks of the viewer.
	 */
	static class Viewer extends ViewerContext
	{
		/**
		 * Each call the processor makes on the viewer is kept here in order, and the assertions
		 * compare this whole list.
		 */
		final List calls = new ArrayList();

		public qnext.external.services.common.gui.skin.GuiConfiguration getGuiConfiguration() { return null; }
		public JSplitPane getPreviewSplitPane() { return null; }
		public void applyImage(ImageRegion region) { calls.add("image " + region.getResolution()); }
		public void applyState(int state) { calls.add("state " + state); }
		public void applySetting(Setting setting) { calls.add("setting " + (null == setting ? null : setting.getName())); }
		public void applyValue(int value) { calls.add("value " + value); }
		public void applyData(Object data) { calls.add("data " + data); }
		public void setLocalMode(boolean local) { calls.add("local " + local); }
		public void setSyncMode(boolean sync) { calls.add("sync " + sync); }
		public void enterSync() { calls.add("enter"); }
		public void leaveSync() { calls.add("leave"); }
		public void refresh() { calls.add("refresh"); }
	}

	@Test
	public void appliesThePeersViewOnlyWhileInStep()
	{
		SynchronizeProcessor processor = new SynchronizeProcessor();
		Viewer viewer = new Viewer();
		processor.setViewerGui(viewer);
		SyncCommandSender sender = new SyncCommandSender(processor);
		// Sent before any ActivityCommand, so the expected lists show it never reaches the viewer.
		sender.sendValue(1, 4);
		DataCommand data = new DataCommand();
		data.setData("albums");
		// A DataCommand is applied even while the two viewers are out of step.
		processor.deliver(data);
		assertEquals("[data albums]", viewer.calls.toString());
		ActivityCommand on = new ActivityCommand();
		on.setActive(true);
		processor.deliver(on);
		// Delivered twice, yet the expected list holds one enter sequence, so a repeated
		// activation is applied once.
		processor.deliver(on);
		sender.sendValue(1, 4);
		sender.sendMode(2, 1);
		sender.sendImage(3, new ImageRegion(null, 512));
		sender.sendSetting(4, new Setting("zoom", "2"));
		// Never set active, so delivering it takes the viewers out of step.
		ActivityCommand off = new ActivityCommand();
		processor.deliver(off);
		// Sent after leaving, so no "value 5" appears.
		sender.sendValue(1, 5);
		// Leaving resets the viewer with value -1 and a null setting, then refreshes it.
		assertEquals("[data albums, local false, sync true, enter, value 4, state 1, image 512, setting zoom,"
			+ " local true, sync false, leave, value -1, setting null, refresh]", viewer.calls.toString());
	}
}
