package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.packet.ContainerPacket;
import qnext.external.services.common.data.packet.LeafPacket;
import qnext.external.services.common.data.packet.NodePacket;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The send graph of one peer of a server: its network is the node set of the service. Once built,
 * the holder of the peer's connection (registered under the class the factory is made with) gets
 * the receiver of the peer's packets: each node asked for is answered with the node, each command
 * goes to the dispatcher of the node set, and its replies go back to the peer.
 */
public class SendFactory extends ClientSession
{
	/**
	 * The registry key of the holder of the peer's connection, looked up on prepare.
	 */
	private final Class holderClass;

	private final Context context = new Context();

	private ConsumerHolder holder;

	private SendSet sendSet;

	public SendFactory(Class holderClass)
	{
		this.holderClass = holderClass;
	}

	/**
	 * Makes the components of the graph.
	 */
	protected SendSet createSendSet(boolean client)
	{
		return new SendSet();
	}

	public Context getContext()
	{
		return context;
	}

	protected Task createRequestFactory()
	{
		return new SendTask(this);
	}

	/**
	 * Built once the holder is registered and the network is the node set; started by giving the
	 * holder the receiver of the peer's packets.
	 */
	private class SendTask extends Task
	{
		public SendTask(ComponentBase parent)
		{
			super(parent);
		}

		@Override
		public State onPrepare()
		{
			// Both the holder and a SendNodeSet network are required; without either the task
			// fails and is never started.
			holder = (ConsumerHolder) getRegistry().lookup(holderClass);
			if (null == holder || false == getNetwork() instanceof SendNodeSet)
			{
				return State.FAILED;
			}
			// Made only after the checks pass, so a failed prepare leaves no send set to dispose.
			sendSet = createSendSet(false);
			return super.onPrepare();
		}

		@Override
		public State onStart()
		{
			// The receiver is installed only on start, so no packet from the peer is handled
			// before the graph is prepared.
			holder.setConsumer(new Consumer() {
				public void accept(Object bytes)
				{
					receive((byte[]) bytes);
				}
			});
			return super.onStart();
		}
	}

	private void receive(byte[] bytes)
	{
		SendNodeSet nodes = (SendNodeSet) getNetwork();
		// One batch of bytes may hold several packets. Packets of any other kind are skipped.
		List packets = Packet.deserializeAll(bytes, null);
		// A null network ends the loop before any packet is handled.
		for (Iterator it = packets.iterator(); it.hasNext() && null != nodes;)
		{
			Object packet = it.next();
			if (packet instanceof LeafPacket)
			{
				send(((LeafPacket) packet).getState());
			}
			else if (packet instanceof ContainerPacket && nodes.getConnection() instanceof IDataCommandable)
			{
				// Commands are taken only when the connection of the node set can handle them;
				// otherwise container packets are dropped.
				Message message = ((ContainerPacket) packet).getChild();
				// a command from the peer: what it carries is to be applied here
				message.setModified(true);
				// Replies to the command go to context.handle, which sends each back to the peer.
				message.setHandler(context);
				((IDataCommandable) nodes.getConnection()).handle(((ContainerPacket) packet).getState(), message);
				// The send set sees the message after the connection has handled it. Only a
				// NameMessage has any effect there.
				sendSet.attach(((ContainerPacket) packet).getState(), message);
			}
		}
	}

	/**
	 * Sends the node of the id to the peer, filled from the node set.
	 */
	private void send(NodeId id)
	{
		SendNodeSet nodes = (SendNodeSet) getNetwork();
		// No answer is sent for a null id, or when fetch reports false for its duid.
		if (null == nodes || null == id || false == nodes.fetch(id.getDuid(), false))
		{
			return;
		}
		if (false == nodes.duidToNode(id.getDuid()).isInitialized())
		{
			// asked for before the service has its data: answered once the node set fills it
			nodes.updateSubscription(new Subscription(id.getDuid(), new Answer(), true));
			// A new Answer is subscribed for each such request, and it removes itself on its first
			// result.
			return;
		}
		NodePacket packet = new NodePacket();
		packet.setChildren(new DataTreeNode[] {nodes.duidToNode(id.getDuid())});
		output(packet);
	}

	/**
	 * Sends a node asked for once the node set has filled it, then stops listening to it.
	 */
	private class Answer implements ResultListener
	{
		public void onResult(ValueHolder node)
		{
			DataTreeNode filled = (DataTreeNode) node.getValue();
			((SendNodeSet) getNetwork()).updateSubscription(new Subscription(filled.getDuid(), this, false));
			NodePacket packet = new NodePacket();
			packet.setChildren(new DataTreeNode[] {filled});
			output(packet);
		}
	}

	private void output(Packet packet)
	{
		// Read once into a local, since destroy can set holder to null between the check and the
		// call.
		ConsumerHolder out = holder;
		if (null != out)
		{
			List packets = new ArrayList();
			packets.add(packet);
			// Each packet goes out alone, serialized as a list of one.
			out.getConsumer().accept(Packet.serializeAll(packets));
		}
	}

	public void destroy()
	{
		// The components are disposed while the holder is still set, and before the base teardown.
		Disposer.dispose(sendSet);
		sendSet = null;
		holder = null;
		super.destroy();
	}

	/**
	 * What the components of the graph report to: a node attached for a request is sent to the
	 * peer, and so is each reply to a command.
	 */
	public class Context implements NodeListener, IDataCommandable
	{
		public NodeListener getListener()
		{
			return this;
		}

		public void nodeAttached(NodeId node)
		{
			send(node);
		}

		public void handle(NodeId node, Message data)
		{
			ContainerPacket packet = new ContainerPacket();
			packet.setState(node);
			packet.setChild(data);
			output(packet);
		}
	}
}
