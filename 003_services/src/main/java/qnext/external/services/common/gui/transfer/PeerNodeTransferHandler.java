/*
 * Abstract drag-and-drop import handler that accepts dropped peer nodes or contacts and passes
 * each to a subclass as a ContactInfo. The data flavors are resolved once in a static block. A
 * flavor that fails is logged, left null and skipped. The constructor fills supportedFlavors in
 * priority order. importData tries those flavors in that order and stops at the first successful
 * importFlavor. importFlavor pulls out the uid, name and email and calls the subclass hook
 * importContact.
 */
package qnext.external.services.common.gui.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.client.user.PeerNode;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.access.AccessLevel;
import qnext.gui.contacts.PeerTransferHandler;
import qnext.services.peernode.PeerNodeDataFlavor;
import qnext.services.peernode.PeerNodeWrapper;

public abstract class PeerNodeTransferHandler extends TransferHandler
{
	/**
	 * Stands for "not imported / not accepted" in every result below.
	 */
	protected static final boolean disabledFlag = false;
	protected static final DataFlavor peerNodeFlavor, contactFlavor, extraFlavor = null;

	static
	{
		DataFlavor myFlavor = null;
		// Throwable is caught so that a class-loading failure leaves the flavor null instead of
		// breaking class initialization.
		try { myFlavor = PeerNodeDataFlavor.getDataFlavor(); } catch( Throwable t ) { AppLogger.log( t, AppLogger.LogLevel.ERROR ); }
		peerNodeFlavor = myFlavor;
		myFlavor = null;
		try { myFlavor = new DataFlavor( PeerTransferHandler.PeerTransferData.class, "Qnext Contact" ); } catch( Throwable t ) { AppLogger.log( t, AppLogger.LogLevel.ERROR ); }
		contactFlavor = myFlavor;
	}

	protected PeerNodeTransferHandler()
	{
		// Field initializers run before this constructor body, so supportedFlavors already exists
		// here. A subclass override of addFlavors runs before that subclass's own fields are set.
		addFlavors( supportedFlavors );
	}

	/**
	 * Insertion order sets the import priority: extra, then peer node, then contact.
	 */
	private final java.util.Set supportedFlavors = new java.util.LinkedHashSet( 3 );

	protected void addFlavors( java.util.Set flavors )
	{
		if( null != extraFlavor ) flavors.add( extraFlavor );
		if( null != peerNodeFlavor ) flavors.add( peerNodeFlavor );
		if( null != contactFlavor ) flavors.add( contactFlavor );
	}

	/**
	 * Returns true if any offered flavor equals any supported one, and false for an empty array.
	 */
	public boolean canImport( javax.swing.JComponent comp, DataFlavor[] transferFlavors )
	{
		for( int j = 0; j < transferFlavors.length; j++ )
		{
			java.util.Iterator it = supportedFlavors.iterator();

			while( it.hasNext() )
			{
				DataFlavor flavor = (DataFlavor)it.next();
				if( flavor.equals( transferFlavors[j] ) ) return true;
			}
		}
		return disabledFlag;
	}

	/**
	 * The outer loop runs over the supported flavors, so priority follows supportedFlavors and not
	 * the order the source offers. Both loops stop once retVal becomes true. Exceptions from
	 * getTransferData or importFlavor, including bad casts, are logged and the next match is
	 * tried.
	 */
	public final boolean importData( javax.swing.JComponent comp, Transferable transferable )
	{
		boolean retVal = disabledFlag;
		DataFlavor[] aflavor = transferable.getTransferDataFlavors();

		java.util.Iterator it = supportedFlavors.iterator();

		while( it.hasNext() && disabledFlag == retVal )
		{
			DataFlavor flavor = (DataFlavor)it.next();

			for( int i = 0; i < aflavor.length && disabledFlag == retVal; i++ )
			{
				if( flavor.equals( aflavor[i] ) )
				{
					try
					{
						retVal = importFlavor( comp, flavor, transferable.getTransferData( flavor ) );
					}
					catch( Exception ex )
					{
						AppLogger.log( ex, AppLogger.LogLevel.ERROR );
					}
				}
			}
		}
		return retVal;
	}

	protected boolean importFlavor( JComponent comp, DataFlavor flavor, Object data ) throws ClassCastException
	{
		ContactInfo info;
		boolean imported;
		if( flavor.equals( peerNodeFlavor ) )
		{
			PeerNodeDataFlavor dataFlavor = (PeerNodeDataFlavor)data;
			PeerNodeWrapper wrapper = dataFlavor.getPeerNodeWrapper();
			// Peer nodes carry an email only for email clients, otherwise null. Contacts below
			// always get an empty string.
			String email = wrapper.isEmailClient() ? wrapper.getEmail() : null;
			info = createContactInfo( wrapper.getUID(), wrapper.getName(), email );
		}
		else if( flavor.equals( contactFlavor ) )
		{
			PeerTransferHandler.PeerTransferData d = (PeerTransferHandler.PeerTransferData)data;
			PeerNode peerNode = d.getNode();
			info = createContactInfo( peerNode.getUID(), peerNode.getAccountName(), "" );
		}
		else
			return disabledFlag;
		// If an overriding createContactInfo returns null, importContact is skipped and the result
		// is false.
		if( imported = null != info ) importContact( comp, info );
		return imported;
	}

	protected ContactInfo createContactInfo( int uid, String name, String email ) throws NullPointerException
	{
		return new ContactInfo( uid, name, email );
	}

	protected abstract void importContact( JComponent create, ContactInfo info );

	/**
	 * 1 is TransferHandler.COPY.
	 */
	public int getSourceActions( JComponent comp )
	{
		return 1;
	}

	/**
	 * An AccessLevel that also carries an optional email.
	 */
	public static class ContactInfo extends AccessLevel implements java.io.Serializable
	{
		public ContactInfo( int uid, String name, String email )
		{
			super( uid, name );
			this.email = email;
		}

		public final String getEmail()
		{
			return email;
		}

		protected void appendDescription( StringBuilder buf )
		{
			super.appendDescription( buf );
			// A null email adds nothing. An empty one still adds "; email=''".
			if( null != email )
			{
				buf.append( "; email='" );
				buf.append( email );
				buf.append( '\'' );
			}
		}

		private String email;
	}
}
