package qnext.external.services.common.data.dispatch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.Config;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BatchListener;
import qnext.external.services.common.data.interf.ByteHandler;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.NodeSubscriber;
import qnext.external.services.common.data.interf.Visitor;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.packet.ContainerPacket;
import qnext.external.services.common.data.packet.ExtensionPacket;
import qnext.external.services.common.data.packet.LeafPacket;
import qnext.external.services.common.data.packet.ListPacket;
import qnext.external.services.common.data.packet.NodePacket;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.common.data.packet.TaggedPacket;
import qnext.external.services.common.data.packet.WrapperPacket;
import qnext.external.services.common.data.test.monitor.TestMonitor;
import qnext.external.services.common.network.SendThread;
import qnext.external.services.common.sync.KSynchronizeAction;
import qnext.external.services.common.sync.SynchronizeProcessor;
import qnext.external.services.common.sync.SynchronizeProcessorImpl;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.Port;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

public class Dispatcher
  extends ComponentBase
  implements Destroyable
{
  private static final boolean DEBUG_DISABLED = false;
  public static final boolean MEASURE_ENABLED = Debug.getBooleanProperty("MeasureRequestResponse", false);
  public static final String MEASURE_TAG = "MeasureRequestResponse";
  private static final String SEPARATOR = ", ";
  public static final String LOGGER_NAME = "qnext.external.services.common.data.Dispatcher";
  private static Logger logger = Logger.getLogger(LOGGER_NAME);
  /**
   * Only allocated when measuring is enabled; dispatchPacket reads it only under the same flag, so
   * it stays null otherwise.
   */
  private HashMap pendingMeasures = MEASURE_ENABLED ? new HashMap() : null;
  private NodeCache cache;
  protected ReceiveHandler receiveHandler = new ReceiveHandler(this);
  private PacketBatcher batcher;
  private SynchronizeProcessorImpl synchronizeProcessor;
  /**
   * Resolved once in the static block and used as the lookup key for the container's NodeCache in
   * onStart.
   */
  private static final Class nodeCacheClass;
  protected Consumer dataReceiver;
  /**
   * Each subscribed node id becomes a LeafPacket on the batcher; the batcher is only created once
   * the component reaches STARTED, so calls before that fail.
   */
  protected NodeSubscriber packetSender = new NodeSubscriber()
  {
    public void onNode(NodeId nid)
    {
        LeafPacket packet = new LeafPacket();
        packet.setState(nid);
        batcher.enqueue(packet);
    }
  };
  private IDataCommandable commandable;
  private CommandSender commandSender = new CommandSender();
  private SynchronizeListener syncListener = new SynchronizeListener();
  protected Visitor measureListener;
  protected BatchListener dataSender;
  /**
   * Tagged packets go to the batcher's own queue, where opposite kinds for the same key can cancel
   * out before sending.
   */
  protected ByteHandler senderListener = new ByteHandler()
  {
    public void onByteMessage(byte action, ItemKey ik)
    {
      TaggedPacket m1 = new TaggedPacket(action, ik);
      batcher.enqueue(m1);
    }
  };
  private int destroyState = 0;
  
  /**
   * Runs once per class load: the log level comes from the service settings, and measuring opens
   * its log file before any instance exists.
   */
  static
  {
    if (true == MEASURE_ENABLED)
    {
      new NativeCpuMeasure();
      Debug.addFileStream(MEASURE_TAG, "./services/KDbg_MeasureRequestResponse.log", 0);
    }
    Level level = Level.parse(Config.LOG_LEVEL);
    
    logger.setLevel(level);
    
    nodeCacheClass = new NodeCache(null).getClass();
  }
  
  public void setSynchronizeProcessor(SynchronizeProcessorImpl synchronizeProcessor)
  {
    this.synchronizeProcessor = synchronizeProcessor;
  }
  
  public SynchronizeProcessor getSynchronizeProcessor()
  {
    return this.synchronizeProcessor;
  }
  
  public NodeCache getCache()
  {
    return this.cache;
  }
  
  public Consumer getReceiveHandler()
  {
    return this.receiveHandler;
  }
  
  /**
   * Routes one incoming packet by its runtime type. Anything that is not a Packet is logged and
   * dropped; a packet of none of the handled types is only traced.
   */
  protected void dispatchPacket(Object obj)
  {
    DataTreeNode[] nodes;
    HashMap activePluginsHashMap;
    long stopTime;
    if (false == obj instanceof Packet)
    {
      Debug.log("It is received an objcet that is NOT a packet " + obj);
      return;
    }
    logger.entering("Dispatcher", "dispatchPacket", new Object[] { this.batcher, obj });
    if ((obj instanceof NodePacket))
    {
      nodes = ((NodePacket)obj).getChildren();
      // Pairs each returned node with its recorded start time; a node with no start time prints
      // null.
      if (true == MEASURE_ENABLED)
      {
        stopTime = NativeCpuMeasure.a();
        
        activePluginsHashMap = this.pendingMeasures;
        for (int ii = 0; ii < nodes.length; ii++)
        {
          Duid duid = nodes[ii].getDuid();
          Long startTime = (Long)activePluginsHashMap.remove(duid);
          
          Debug.printLine(MEASURE_TAG, "" + duid + ", " + startTime + ", " + stopTime);
        }
      }
      this.dataSender.onSubscriptions(nodes);
    }
    else if ((obj instanceof ListPacket))
    {
      Duid[] items = ((ListPacket)obj).getItems();
      // Holding the cache lock keeps the node cache from changing while the message list is handed
      // on.
      synchronized (this.cache)
      {
        this.dataSender.onMessages(items);
      }
    }
    else if ((obj instanceof WrapperPacket))
    {
      WrapperPacket wp = (WrapperPacket)obj;
      
    
      this.measureListener.visit(wp);
    }
    else if ((obj instanceof ExtensionPacket))
    {
      KSynchronizeAction action = (KSynchronizeAction)((ExtensionPacket)obj).getExtension();
      // Read into a local once, so a processor cleared by destroy between the check and the call
      // cannot cause a null dereference.
      SynchronizeProcessor processor = this.synchronizeProcessor;
      if (processor != null) {
        processor.onSynchronize(action);
      } else {
				Debug.printMessage("KSynchronizeAction not handled - no synchronizeProcessor set.", Debug.ErrorLevel.INFO, false);
      }
    }
    else if ((obj instanceof ContainerPacket))
    {
      ContainerPacket cp = (ContainerPacket)obj;
      
      this.commandable.handle(cp.getState(), cp.getChild());
    }
    logger.exiting("Dispatcher", "dispatchPacket", new Object[] { this.batcher, obj });
  }
  
  public void setDataReceiver(Consumer handler)
  {
    this.dataReceiver = handler;
  }
  
  public NodeSubscriber getPacketSender()
  {
    return this.packetSender;
  }
  
  public void setCommandable(IDataCommandable handler)
  {
    this.commandable = handler;
  }
  
  public IDataCommandable getCommandSender()
  {
    return this.commandSender;
  }
  
  public SynchronizeListener getSyncListener()
  {
    return this.syncListener;
  }
  
  public void setMeasureListener(Visitor visitor)
  {
    this.measureListener = visitor;
  }
  
  public void setDataSender(BatchListener listener)
  {
    this.dataSender = listener;
  }
  
  public ByteHandler getSenderListener()
  {
    return this.senderListener;
  }
  
  /**
   * Only the first call of destroy proceeds; later calls see state 1 and return, so disposal
   * happens once.
   */
  @Override
  public void destroy()
  {
    if (this.destroyState == 0) {
      synchronized (this)
      {
        if (this.destroyState == 0) {
          this.destroyState = 1;
        }
      }
    } else if (this.destroyState == 1) {
      return;
    }
    super.destroy();
    
    // The handlers are disposed before the fields are cleared so that Disposer still sees the live
    // objects.
    Disposer.dispose((Object) new Object[] { this.receiveHandler, this.packetSender, this.senderListener });
    
    this.dataReceiver = null;
    this.measureListener = null;
    this.receiveHandler = null;
    this.packetSender = null;
    this.senderListener = null;
    this.synchronizeProcessor = null;
  }
  
  @Override
  protected Task createRequestFactory()
  {
    return new Task(this)
    {
      @Override
      public State onStart()
      {
        // The cache must be fetched before start completes, because received bytes are
        // deserialized against it.
        ServiceRegistry ic = Dispatcher.this.getServices();
        Object co = ic.lookup(Dispatcher.nodeCacheClass);
        Dispatcher.this.cache = ((NodeCache)co);
        
        final KBaseClient client = (KBaseClient)ic.lookup(KBaseClient.class);
        
        this.addCallback(State.RUNNING, new Task.Callback()
        {
          public void run()
          {
            // The batcher is built only at STARTED, after dataReceiver has been wired, so its
            // output is never null when it starts sending.
            Dispatcher.this.batcher = new Dispatcher.PacketBatcher(true);
            
            Dispatcher.this.batcher.setOutput(Dispatcher.this.dataReceiver);
            Dispatcher.this.batcher.start();
            


            TestMonitor monitor = TestMonitor.getInstance(2);
            if ((null != monitor) && (null != client)) {
              monitor.register(Dispatcher.this.batcher, client.getAuxData());
            }
          }
        });
        return super.onStart();
      }
      
      @Override
      public State onStop()
      {
        // Shuts down the batcher started in onStart; it is then unregistered from the test monitor
        // if one exists.
        Dispatcher.this.batcher.shutdown();
        

        TestMonitor monitor = TestMonitor.getInstance(2);
        if (null != monitor) {
        	monitor.unregister(Dispatcher.this.batcher);
        }
        return super.onStop();
      }
    };
  }
  
  /**
   * Drops queued tagged packets that have not yet been sent; packets already handed to the base
   * queue are not affected.
   */
  public void flush()
  {
    this.batcher.clearQueue();
  }
  
  /**
   * Send thread that keeps tagged packets in its own list so they can be deduplicated before each
   * send.
   */
  public static class PacketBatcher
    extends SendThread
  {
    private LinkedList queue;
    private static final int MAX_BATCH_SIZE = 200;
    
    public PacketBatcher(boolean autostart)
    {
      super(autostart);
    }
    
    @Override
    public void enqueue(Packet batch)
    {
      if ((batch instanceof TaggedPacket)) {
        synchronized (this.lock)
        {
          if (null == this.queue) {
            this.queue = new LinkedList();
          }
          TaggedPacket m1 = (TaggedPacket)batch;
          
          this.queue.add(m1);
          wakeUp();
        }
      } else {
        super.enqueue(batch);
      }
    }
    
    @Override
    protected void beforeSend()
    {
      LinkedList batch = null;
      synchronized (this.lock)
      {
        if ((null != this.queue) && (0 < this.queue.size()))
        {
          removeDuplicates();
          
          batch = this.queue;
          this.queue = null;
        }
      }
      if (null != batch) {
        sendBatch(batch);
      }
    }
    
    @Override
    protected boolean isIdleWaitAllowed()
    {
      return (null == this.queue) || (this.queue.size() < MAX_BATCH_SIZE);
    }
    
    // Removes pairs of kind 1 and kind 2 packets with the same key, which cancel each other out.
    protected void removeDuplicates()
    {
      // Each match removes two entries and restarts the scan, so the loop ends only after a full
      // pass finds no cancelling pair. The cost is quadratic in the queue length per pass.
      boolean hasDeleted;
      do
      {
        hasDeleted = false;
        int index1 = 0;
        int index2 = 0;
        
        Iterator it = this.queue.iterator();
        while (true == it.hasNext())
        {
          TaggedPacket m1 = (TaggedPacket)it.next();
          ItemKey ik = m1.getValue();
          
          index2 = index1 + 1;
          ListIterator it2 = this.queue.listIterator(index2);
          while (true == it2.hasNext())
          {
            TaggedPacket m2 = (TaggedPacket)it2.next();
            if ((true == ik.equals(m2.getValue())) && (((TaggedPacket.KIND_ACTIVATE == m1.getKind()) && (TaggedPacket.KIND_DEACTIVATE == m2.getKind())) || ((TaggedPacket.KIND_DEACTIVATE == m1.getKind()) && (TaggedPacket.KIND_ACTIVATE == m2.getKind()))))
            {
              // The later index is removed first so that index1 still points at the earlier
              // element.
              this.queue.remove(it2.previousIndex());
              this.queue.remove(index1);
              hasDeleted = true;
              break;
            }
          }
          if (true == hasDeleted) {
            break;
          }
          index1++;
        }
      } while (true == hasDeleted);
    }
    
    public void clearQueue()
    {
      synchronized (this.lock)
      {
        if (null != this.queue) {
          this.queue.clear();
        }
      }
    }
  }
  
  class SynchronizeListener
    implements SynchronizeProcessor
  {
    private SynchronizeListener() {}
    
    public void onSynchronize(KSynchronizeAction action)
    {
      ExtensionPacket p = new ExtensionPacket();
      p.setExtension(action);
      
      Dispatcher.this.batcher.enqueue(p);
    }
  }
  
  private class CommandSender
    implements IDataCommandable
  {
    public void handle(NodeId nid, Message message)
    {
      ContainerPacket packet = new ContainerPacket();
      packet.setState(nid);
      packet.setChild(message);
      Dispatcher.this.batcher.enqueue(packet);
    }
  }
  
  protected class ReceiveHandler
    extends Port
    implements Consumer
  {
    public ReceiveHandler(ComponentBase parent)
    {
      super(parent);
    }
    
    /**
     * A byte array may hold several packets. Each one is dispatched on its own, so a failure in
     * one is logged and the rest still run. A non-array value is dispatched directly, without that
     * guard.
     */
    public void receivePacket(ValueHolder holder)
    {
      Packet packet;
      Object in = holder.getValue();
      if ((in instanceof byte[]))
      {
        byte[] bytes = (byte[])in;
        
        List packets = Packet.deserializeAll(bytes, Dispatcher.this.cache);
        Dispatcher.logger.entering("Dispatcher", "receivePacket", new Object[] { Dispatcher.this.batcher, bytes });
        Iterator it = packets.iterator();
        while (true == it.hasNext())
        {
          packet = (Packet)it.next();
          try
          {
            Dispatcher.this.dispatchPacket(packet);
          }
          catch (Exception e)
          {
            Debug.logException(e);
          }
          catch (Throwable t)
          {
            Debug.printMessage(t.toString(), Debug.ErrorLevel.WARNING, true);
          }
        }
        Dispatcher.logger.exiting("Dispatcher", "receivePacket", new Object[] { Dispatcher.this.batcher, bytes });
      }
      else
      {
        Dispatcher.this.dispatchPacket(in);
      }
    }
    
    public void accept(Object source)
    {
      receivePacket(new ValueHolder(source));
    }
  }
}
