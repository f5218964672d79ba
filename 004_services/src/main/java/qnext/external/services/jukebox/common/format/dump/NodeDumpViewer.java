/*
 * Shows a dump button and a folder field for chunk nodes in a node view, and writes chunk data
 * into that folder when the button is clicked. One shared instance is registered with the view
 * registry for both chunk node classes. Each view call stores the node and its data tree, and
 * dumpData later acts on the node that was viewed last. A chunk node's bytes go to a file named
 * after its Duid. For a chunk container, each child Duid is looked up in the tree and each child
 * found is dumped the same way, while two log files record the children and the ones that could
 * not be found.
 */
package qnext.external.services.jukebox.common.format.dump;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.test.registry.ViewRegistry;
import qnext.external.services.common.data.test.nodeview.NodeView;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.services.api.SkinAPI;

public class NodeDumpViewer implements NodeView, PropertyHolder {
	//region constants
	private final static Class containerClass	= ( new ChunkContainerNode( new NodeParams( null, null, null, null ) ) ).getClass();
	/**
	 * Both class constants come from instances built with all-null NodeParams, so those
	 * constructors run during this class's static initialization.
	 */
	private final static Class boxClass			= ( new ChunkNode( new NodeParams( null, null, null, null ) ) ).getClass();
	//endregion
	
	//region fields
	private JButton dumpButton;
	private JTextField dumpLocation;
	private DataTreeNode node;
	private NodeSet nodeSet;
	//endregion
	
	static {
		// One instance serves both registrations, so the button, field, node and node set are
		// shared by every view of either class.
		final NodeDumpViewer dumpViewer = new NodeDumpViewer();
		final ViewRegistry view_registry = ViewRegistry.getInstance();

		view_registry.register( NodeDumpViewer.boxClass, dumpViewer );
		view_registry.register( NodeDumpViewer.containerClass, dumpViewer );
	}

	public void view( SkinAPI skinApi, Object node, JPanel renderView ) {
		// The button and field are built on the first view and reused afterwards; the listener
		// reads this.node at click time, not the node that was viewed when the listener was
		// created.
		if( null == this.dumpButton ) {
			this.dumpButton = new JButton( "Dump data" );
			this.dumpButton.setBounds( 0, 0, 100, 20 );
			this.dumpButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent arg0 ) {
					NodeDumpViewer.this.dumpData();					
				}
			});
			
			this.dumpLocation = new JTextField( "C:\\" );
			this.dumpLocation.setBounds( 0, 30, 100, 20);
		}
		
		// The cast is unconditional, so every node passed in must be a DataTreeNode. The buttons are
		// shown only for chunk types.
		this.node = (DataTreeNode)node;
		// getDataTree is called before the chunk type check, so it runs for every node passed in,
		// not only for chunk nodes.
		this.nodeSet = this.node.getDataTree();
		if( node instanceof ChunkNode || node instanceof ChunkContainerNode ) {
			this.addButtons( renderView );
		}	
	}
	
	public PropertyBag getProperty() {
		final PropertyBag property = new PropertyBag();
		
		// A container contributes its quality label under QualityLevel, and a chunk contributes
		// its end time under EstEndTime and RealEndTime; any other node yields an empty bag.
		if( this.node instanceof ChunkContainerNode ) {
			final ChunkContainerNode chunkContainer = (ChunkContainerNode)this.node;
			final String qualLevel = chunkContainer.getQuality().getLabel();
			property.setString( "QualityLevel", qualLevel );
		}

		if (this.node instanceof ChunkNode) {
			final ChunkNode chunk = (ChunkNode) this.node;
			property.setLong("EstEndTime", chunk.getEndTime() );
			property.setLong("RealEndTime", chunk.getEndTime() );
		}

		return property;
	}
	public void setProperty( PropertyBag property ) { }
	
	//region dumpButton methods
	private void addButtons( JPanel renderView ) {
		renderView.add( this.dumpButton );
		renderView.add( this.dumpLocation );
	}
	
	private void dumpData() {
		if( null != this.node ) {
			if( this.node instanceof ChunkNode ) {
				final ChunkNode chunk = (ChunkNode)this.node;
				this.dumpChunk( chunk );
			}
			if( this.node instanceof ChunkContainerNode ) {
				final ChunkContainerNode container = (ChunkContainerNode)this.node;
				final NodeContainer.ChildList duidArr = container.getChildList();
				if( null != this.nodeSet ) {
					final RandomAccessFile notFoundChunksDump = this.openDumpFile( "NotFoundChunks.txt" );
					final RandomAccessFile chunksContainerDump = this.openDumpFile( "ChunkContainerInfo.txt" );
					// Both log files must open; if either one fails, the other is closed and the
					// method returns before any chunk is dumped.
					if( null == notFoundChunksDump || null == chunksContainerDump ) {
						try {
							if( null != notFoundChunksDump ) notFoundChunksDump.close();
							if( null != chunksContainerDump ) chunksContainerDump.close();
						} catch (IOException e) {
							Debug.printMessage( "KJBNodeViewer::dumpChunk error when RandomAccessFile is closed : " + e.getMessage(), Debug.ErrorLevel.VERBOSE, false );
						}
						return;
					}
					try {
						// writeUTF puts a two-byte length before each entry, and writeNewline then
						// appends CR LF after it.
						chunksContainerDump.writeUTF( "ChunkContainer contents for " + container.getDuid().toString() );
						this.writeNewline( chunksContainerDump );					
					} catch( IOException e ) {
						e.printStackTrace();
					}
					// Children are handled in child-list order; a Duid that the node set cannot
					// resolve is logged to both files instead of being dumped.
					for( int i = 0; i < duidArr.getCount(); i++ ) {
						final Duid duid = duidArr.getDuid( i );
						final ChunkNode childBox = (ChunkNode)this.nodeSet.duidToNode( duid );
						if( null != childBox ) {
							this.dumpChunk( childBox );
							try {
								chunksContainerDump.writeUTF( "Chunk duid " + duid.toString() );
								this.writeNewline( chunksContainerDump );
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							try {
								notFoundChunksDump.writeUTF( "Not found chunk with duid " + duid.toString() );
								this.writeNewline( notFoundChunksDump );
								
								chunksContainerDump.writeUTF( "Not found chunk with duid " + duid.toString() );
								this.writeNewline( chunksContainerDump );								
							} catch (IOException e) {
								Debug.printMessage( "KJBNodeViewer::onDumpData error during write not found chunk", Debug.ErrorLevel.VERBOSE, false);
							}
						}
					}
					// The two log files are closed only after the whole child list has been
					// walked; each per-chunk file is closed inside dumpChunk.
					try {
						notFoundChunksDump.close();
						chunksContainerDump.close();
					} catch (IOException e) {
						Debug.printMessage( "KJBNodeViewer::dumpChunk error when RandomAccessFile is closed : " + e.getMessage(), Debug.ErrorLevel.VERBOSE, false );
					}
				} else {
					Debug.printMessage( "KJBNodeViewer::onDumpData nodeSet is not init!", Debug.ErrorLevel.VERBOSE, false );
				}
			}
		}
	}
	
	private void writeNewline( RandomAccessFile file ) {
		byte CR = 13;
		byte LF = 10;
		try {
			file.write( CR );
			file.write( LF );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the getData bytes of the chunk to a file in the dump folder named by its Duid string;
	 * the finally block closes that file even when the write fails.
	 */
	private void dumpChunk( ChunkNode chunkBox ) {
		if( null != chunkBox ) {
			final byte[] chunkDataBytes = chunkBox.getData();
			final RandomAccessFile chunkDump = this.openDumpFile( chunkBox.getDuid().toString() );
			if( null != chunkDump ) {
				try {
					chunkDump.write( chunkDataBytes );
				} catch( IOException e ) {
					Debug.printMessage( "KJBNodeViewer::dumpChunk error during dumping: " + e.getMessage(), Debug.ErrorLevel.VERBOSE, false );
				} finally {
					try {
						chunkDump.close();
					} catch (IOException e) {
						Debug.printMessage( "KJBNodeViewer::dumpChunk error when RandomAccessFile is closed : " + e.getMessage(), Debug.ErrorLevel.VERBOSE, false );
					}
				}
			}
		} else {
			Debug.printMessage( "KJBNodeViewer::dumpChunk chunk is null", Debug.ErrorLevel.VERBOSE, false );
		}		
	}
	
	/**
	 * Returns null when the folder text is not an existing directory or the file cannot be opened,
	 * so callers must handle null.
	 */
	private RandomAccessFile openDumpFile( String duidStr ) {
		// The parameter serves as the file name, both for chunk Duid strings and for the fixed
		// names of the two log files.
		String locationPath = this.dumpLocation.getText().intern();
		final File location = new File( locationPath );
		RandomAccessFile file = null;
		
		// No folder is created here; the dump path is the folder's absolute path, then the
		// platform separator, then the given name.
		if( location.exists() && location.isDirectory() ) {
			locationPath = location.getAbsolutePath() + File.separator + duidStr;
			try {
				file = new RandomAccessFile( locationPath, "rw" );
				// Truncates any file left by an earlier dump, so shorter new data leaves no old
				// bytes at the end of the file.
				file.setLength( 0 );
			} catch (IOException e) {
				Debug.printMessage( "KJBNodeViewer::initFile dump file is not valid: " + locationPath, Debug.ErrorLevel.VERBOSE, false );
			}
		} else {
			Debug.printMessage( "KJBNodeViewer::initFile location is not valid: " + locationPath, Debug.ErrorLevel.VERBOSE, false );
		}
		
		return file;
	}
	//endregion
}
