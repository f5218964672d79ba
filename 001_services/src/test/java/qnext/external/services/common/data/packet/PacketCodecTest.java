package qnext.external.services.common.data.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.cache.NodeCache;
import qnext.external.services.common.data.node.NodeConstants;
import qnext.external.services.common.data.treenode.IndexedTreeNode;
import qnext.external.services.common.data.treenode.NodeRole;
import qnext.external.services.common.data.treenode.TreeNode;
import qnext.external.services.common.data.treenode.TreeNodeLookup;
import qnext.external.services.common.data.treenode.TreeNodeParams;
import qnext.external.services.lib.io.marshal.BytesInputStream;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * The wire form of the packets: type code, timestamp and sequence, then each packet's fields.
 */
public class PacketCodecTest
{
	@Test
	public void packetsTravelBackToBackAndComeBackTheSame()
	{
		BytesPacket bytes = new BytesPacket();
		// The only nonzero byte is the last one, so a payload cut short fails the comparison.
		byte[] data = new byte[20000];
		data[19999] = 7;
		bytes.setData(data);
		bytes.setSequence(3);
		MarkerPacket marker = new MarkerPacket();
		marker.setTimestamp(99);
		// The two packets are serialized back to back, so each one's end must come from its own
		// fields.
		List read = Packet.deserializeAll(Packet.serializeAll(Arrays.asList(new Packet[] {bytes, marker})), null);
		assertEquals(2, read.size());
		assertArrayEquals(data, ((BytesPacket)read.get(0)).getData());
		assertEquals(3, ((BytesPacket)read.get(0)).getSequence());
		assertEquals(99, ((MarkerPacket)read.get(1)).getTimestamp());
	}

	@Test
	public void aDamagedLengthIsRefused() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		// Two longs for the timestamp and the sequence, then a data length of -5.
		dos.writeLong(0);
		dos.writeLong(0);
		dos.writeInt(-5);
		try
		{
			new BytesPacket().fromByteStream(new MarshalInputStream(new BytesInputStream(out.toByteArray())));
			assertTrue(false);
		}
		catch(java.io.IOException e)
		{
			// The refusal must report the bad length it read.
			assertTrue(e.getMessage().contains("-5"));
		}
	}

	@Test
	public void nodesAreMadeAgainUnderTheParentThatListsThem() throws Exception
	{
		final NodeType photo = new NodeType(79);
		NodeCache sender = new NodeCache(null);
		TreeNode root = sender.createRootNode();
		root.setInitialized(true);
		TreeNode child = new IndexedTreeNode(new TreeNodeParams(photo, NodeRole.SENDER, sender), new NodeKey(5));
		child.setInitialized(true);
		NodeListPacket packet = new NodeListPacket();
		packet.setNodes(new TreeNode[] {root, child});
		byte[] bytes = packet.toBytes();

		NodeCache receiver = new NodeCache(null);
		// The receiver can type only key 5, as the photo type; any other key gets null.
		receiver.getDuidParentNodeRelation().setListener(new TreeNodeLookup() {
			public NodeType findNodeType(NodeKey key)
			{
				return new NodeKey(5).equals(key) ? photo : null;
			}

			public String findNodeName(NodeKey key)
			{
				return null;
			}
		});
		// The parent is recorded before reading, so the child is made under the root.
		receiver.getDuidParentNodeRelation().addRelation(new NodeKey(5), NodeConstants.ROOT_KEY);
		NodeListPacket read = new NodeListPacket();
		read.setNodeFactory(receiver);
		MarshalInputStream in = new MarshalInputStream(new BytesInputStream(bytes));
		// 15 is the leading type code that toBytes writes; fromByteStream expects the stream to be
		// past it.
		assertEquals(15, in.readByte());
		read.fromByteStream(in);
		// Identity checks: the nodes read must be the ones the receiver's cache holds, not
		// detached copies.
		assertTrue(receiver.duidToNode(NodeConstants.ROOT_KEY) == read.getNodes()[0]);
		assertTrue(receiver.duidToNode(new NodeKey(5)) == read.getNodes()[1]);
	}
}
