package qnext.external.services.common.data.dispatch;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.FilterConnector;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.node.RepresentativeSource;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.Activatable;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

public class ClientGraph
  extends ClientSession
{
  private Class representerClass;
  private FilterConnector representerGraph;
  private ClientGraphHandle graphHandle;
  private Collection representerClasses = new LinkedList();
  private static final Class nodeCacheClass = new NodeCache(null).getClass();
  private int destroyState = 0;
  
  /**
   * The optional representer is guarded so that a failure to load it is logged without stopping
   * the build.
   */
  public ClientGraph(Class root)
  {
    this.representerClass = root;
    
    addRepresenterClass(new PrimaryRepresenter().getClass());
    
    addRepresenterClass(new SecondaryRepresenter().getClass());
    try
    {
      addRepresenterClass(new OptionalRepresenter().getClass());
    }
    catch (Throwable e)
    {
      Debug.logException(e);
    }
  }
  
  public void addRepresenterClass(Class type)
  {
    this.representerClasses.add(type);
  }
  
  @Override
  protected Task createRequestFactory()
  {
    return new ClientGraphDestroyer(this);
  }
  
  public boolean isLoadOnStart()
  {
    return true;
  }
  
  protected Dispatcher createDispatcher()
  {
    return new Dispatcher();
  }
  
  protected NotificationManager.NodeCacheCallback createSyncAction()
  {
    return null;
  }
  
  /**
   * The dispatcher is inserted between outSource and its previous consumer. Incoming data goes to
   * the receive handler, and outgoing data goes to the old consumer.
   */
  private void buildClientGraph(ConsumerHolder outSource)
  {
    Dispatcher d = createDispatcher();
    
    d.setParent(this);
    
    NotificationHub dataModel = new NotificationHub();
    dataModel.setParent(this);
    

    Consumer receiver = d.getReceiveHandler();
    Consumer output = outSource.getConsumer();
    outSource.setConsumer(receiver);
    d.setDataReceiver(output);
    

    d.setMeasureListener(dataModel.getEventListener());
    

    d.setDataSender(dataModel.getBatchListener());
    dataModel.setUpdateSink(d.getSenderListener());
    

    dataModel.setNodeSubscriber(d.getPacketSender());
    



    NotificationManager synchronizePlugin = dataModel.getNotificationManager();
    synchronizePlugin.setCollectChildren(isLoadOnStart());
    
    synchronizePlugin.setChangeTracker(d);
    
    NotificationManager.NodeCacheCallback sa = createSyncAction();
    if (null != sa) {
      synchronizePlugin.setNodeCallback(sa);
    }
    getRegistry().register(d.getCommandSender());
    getRegistry().register(d.getSyncListener());
    
    ServiceRegistry ic = getRegistry();
    Object co = ic.lookup(nodeCacheClass);
    NodeCache graph = (NodeCache)co;
    graph.setUpdateListener(dataModel.getNotificationManager());
    
    // The dispatcher is activated before the data model, after all the wiring is done.
    d.launch();
    dataModel.launch();
  }
  
  private void initGraph(RepresentativeSource graph)
  {
    int classesSize;
    // With no representer classes the graph is not built, and graphHandle stays null.
    if ((null == this.representerClasses) || (0 == (classesSize = this.representerClasses.size())))
    {
      Debug.log("Can't find any of Representer subclasses. Can't build client graph");
      
      return;
    }
    Class[] classes = new Class[classesSize];
    
    Iterator i = this.representerClasses.iterator();
    int ii = 0;
    while (i.hasNext()) {
      classes[(ii++)] = ((Class)i.next());
    }
    this.representerGraph = new FilterConnector();
    this.representerGraph.addInputFilterClasses(classes);
    this.representerGraph.setRoot(graph, "getInRepresentative");
    
    this.graphHandle = new ClientGraphHandle();
    

    // The subclass hook runs only after the handle exists.
    onGraphReady();
  }
  
  @Override
  public ConfigStore getConfigStore()
  {
    return this.graphHandle;
  }
  
  protected void onGraphReady() {}
  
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
    
    Disposer.dispose(new Object[] { this.graphHandle, this.representerGraph });
    
    this.graphHandle = null;
    this.representerGraph = null;
  }
  
  public class ClientGraphDestroyer
    extends Task
  {
    public ClientGraphDestroyer(ComponentBase parent)
    {
      super(parent);
    }
    
    @Override
    public State onStart()
    {
      // Wiring happens only when loading reaches READY; other results are passed through
      // untouched.
      State result = super.onStart();
      if (State.READY == result)
      {
        ServiceRegistry ic = ClientGraph.this.getRegistry();
        Object destination = ic.lookup(ClientGraph.this.representerClass);
        ConsumerHolder outSource = (ConsumerHolder)destination;
        
        RepresentativeSource graph = new RepresentativeSource();
        graph.setParent(ClientGraph.this);
        
        ClientGraph.this.buildClientGraph(outSource);
        graph.launch();
        ClientGraph.this.initGraph(graph);
      }
      return result;
    }
  }
  
  class ClientGraphHandle
    implements ConfigStore, Destroyable
  {
    /**
     * The object is activated only after it has been attached; a failed check or attach returns
     * false and leaves it inactive.
     */
    public boolean attach(Object o)
    {
      if ((false == ClientGraph.this.representerGraph.canConnect(o)) || (false == ClientGraph.this.representerGraph.connect(o))) {
        return false;
      }
      if ((o instanceof Activatable))
      {
        Activatable listener = (Activatable)o;
        listener.activate();
      }
      return true;
    }
    
    public void bind(Object listener, String on, String off)
    {
      ClientGraph.this.representerGraph.register(listener, on, off);
    }
    
    public boolean unregister(Object o)
    {
      if (false == ClientGraph.this.representerGraph.disconnect(o)) {
        return false;
      }
      return true;
    }
    
    public void destroy() {}
  }
}
