package qnext.external.services.common.data;

import java.awt.Frame;

import javax.swing.JOptionPane;

import qnext.services.api.SkinAPI;

/**
 * Tells whether a peer's component version works with this one: the same version, or one of the
 * versions (four numbers each, such as 2.1.0.15) listed as compatible.
 */
public class VersionChecker
{
	/**
	 * Each row holds one version's numbers, for example {2, 1, 0, 15} for 2.1.0.15.
	 */
	private final int[][] compatible;

	public VersionChecker(int[][] compatible)
	{
		this.compatible = compatible;
	}

	/**
	 * The numbers of a version such as "03.00.003.0293", or null when it is not one.
	 */
	static int[] parse(String version)
	{
		if(null == version)
		{
			return null;
		}
		// Leading zeros are dropped, so "03.00.003.0293" gives {3, 0, 3, 293}; String.split drops
		// trailing empty parts, so "1.2." gives {1, 2}.
		String[] parts = version.trim().split("\\.");
		int[] numbers = new int[parts.length];
		try
		{
			for(int i = 0; i < parts.length; i++)
			{
				// Any part that is not a number, including the empty part between "..", makes the
				// whole version invalid.
				numbers[i] = Integer.parseInt(parts[i]);
			}
		}
		catch(NumberFormatException e)
		{
			return null;
		}
		return numbers;
	}

	/**
	 * @return true when the peer's version equals this one or is listed as compatible
	 */
	public boolean check(String ownVersion, String peerVersion)
	{
		int[] own = parse(ownVersion);
		int[] peer = parse(peerVersion);
		// An unparsable peer version is never compatible; an unparsable own version only makes the
		// equality test fail.
		if(null == peer)
		{
			return false;
		}
		if(java.util.Arrays.equals(own, peer))
		{
			return true;
		}
		for(int i = 0; i < compatible.length; i++)
		{
			if(java.util.Arrays.equals(compatible[i], peer))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the warning over the frame (centred on the screen when it is null).
	 */
	public void showMessage(SkinAPI skin, Frame frame, String message)
	{
		// The dialog is modal and blocks until the user closes it; without a frame the title is
		// empty.
		JOptionPane.showMessageDialog(frame, message, null == frame ? "" : frame.getTitle(), JOptionPane.WARNING_MESSAGE);
	}
}
