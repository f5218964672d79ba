package qnext.external.services.common.data.dispatch;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.RepresenterGraph;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.node.RepresentativeSource;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.Activatable;
import qnext.external.services.lib.framework.component.ComponentContainer;
import qnext.external.services.lib.framework.component.ComponentOwner;
import qnext.external.services.lib.framework.component.CompositeComponent;
import qnext.external.services.lib.framework.component.GraphHandle;
import qnext.external.services.lib.framework.component.RequestFactory;
import qnext.external.services.lib.framework.component.State;

public class ClientGraph
  extends CompositeComponent
{
  private Class representerClass;
  private RepresenterGraph representerGraph;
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
  protected RequestFactory createRequestFactory()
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
  
  protected SyncPlugin.SyncAction createSyncAction()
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
    
    DataModel dataModel = new DataModel();
    dataModel.setParent(this);
    

    Consumer receiver = d.getReceiveHandler();
    Consumer output = outSource.getConsumer();
    outSource.setConsumer(receiver);
    d.setDataReceiver(output);
    

    d.setMeasureListener(dataModel.getVisitor());
    

    d.setDataSender(dataModel.getBatchListener());
    dataModel.setByteHandler(d.getSenderListener());
    

    dataModel.setNodeSubscriber(d.getPacketSender());
    



    SyncPlugin synchronizePlugin = dataModel.getSyncPlugin();
    synchronizePlugin.setLoadOnStart(isLoadOnStart());
    
    synchronizePlugin.setDispatcher(d);
    
    SyncPlugin.SyncAction sa = createSyncAction();
    if (null != sa) {
      synchronizePlugin.setSyncAction(sa);
    }
    getRegistry().add(d.getCommandSender());
    getRegistry().add(d.getSyncListener());
    
    ComponentContainer ic = getLocalContainer();
    Object co = ic.lookup(nodeCacheClass);
    NodeCache graph = (NodeCache)co;
    graph.setUpdateListener(dataModel.getSyncPlugin());
    
    // The dispatcher is activated before the data model, after all the wiring is done.
    d.activate();
    dataModel.activate();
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
    this.representerGraph = new RepresenterGraph();
    this.representerGraph.setRepresenterClasses(classes);
    this.representerGraph.bind(graph, "getInRepresentative");
    
    this.graphHandle = new ClientGraphHandle();
    

    // The subclass hook runs only after the handle exists.
    onGraphReady();
  }
  
  @Override
  public GraphHandle getHandle()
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
    extends CompositeComponent.LoadHandler
  {
    public ClientGraphDestroyer(ComponentOwner parent)
    {
      super(parent);
    }
    
    @Override
    public State onLoad()
    {
      // Wiring happens only when loading reaches READY; other results are passed through
      // untouched.
      State result = super.onLoad();
      if (State.READY == result)
      {
        ComponentContainer ic = ClientGraph.this.getLocalContainer();
        Object destination = ic.lookup(ClientGraph.this.representerClass);
        ConsumerHolder outSource = (ConsumerHolder)destination;
        
        RepresentativeSource graph = new RepresentativeSource();
        graph.setParent(ClientGraph.this);
        
        ClientGraph.this.buildClientGraph(outSource);
        graph.activate();
        ClientGraph.this.initGraph(graph);
      }
      return result;
    }
  }
  
  class ClientGraphHandle
    implements GraphHandle, Destroyable
  {
    /**
     * The object is activated only after it has been attached; a failed check or attach returns
     * false and leaves it inactive.
     */
    public boolean dispatchGraph(Object o)
    {
      if ((false == ClientGraph.this.representerGraph.canAttach(o)) || (false == ClientGraph.this.representerGraph.attach(o))) {
        return false;
      }
      if ((o instanceof Activatable))
      {
        Activatable listener = (Activatable)o;
        listener.activate();
      }
      return true;
    }
    
    public void notifyGraph(Object listener, String on, String off)
    {
      ClientGraph.this.representerGraph.connect(listener, on, off);
    }
    
    public boolean isGraphObject(Object o)
    {
      if (false == ClientGraph.this.representerGraph.detach(o)) {
        return false;
      }
      return true;
    }
    
    public void destroy() {}
  }
}
