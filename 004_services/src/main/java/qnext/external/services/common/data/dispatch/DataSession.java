package qnext.external.services.common.data.dispatch;

import java.util.Date;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.select.Selector;
import qnext.external.services.common.data.listener.Updater;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

public class DataSession
  extends ComponentBase
{
  private Duid duid = Duid.ONE;
  private FileTransferManager owner;
  private Selector outSelect;
  private Updater inUpdate = new SessionCallback();
  private long lastSize;
  private Date lastDate;
  private int destroyState = 0;
  
  /**
   * The duid given here replaces the default Duid.ONE.
   */
  public DataSession(FileTransferManager owner, Duid duid)
  {
    this.owner = owner;
    this.duid = duid;
  }
  
  /**
   * The callbacks are connected before the session is attached to the graph, so updates that
   * arrive on attachment have a receiver.
   */
  public void openSession()
  {
    ConfigStore handle = getConfigStore();
    
    handle.bind(this, "getInUpdateOriginal", "setOutSelectOriginal");
    handle.attach(this);
    
    launch();
  }
  
  public void closeSession()
  {
    getConfigStore().unregister(this);
  }
  
  /**
   * The name is sent before the path, and the selector sees them in that order.
   */
  public void requestPath(String name, KPath path)
  {
    this.outSelect.navigate(new ValueHolder(name));
    

    this.outSelect.navigate(new ValueHolder(path));
  }
  
  public void selectAll()
  {
    this.outSelect.navigate(new ValueHolder(Selector.primary));
  }
  
  public void selectNone()
  {
    this.outSelect.navigate(new ValueHolder(Selector.secondary));
  }
  
  public void refresh()
  {
    this.outSelect.navigate(new ValueHolder(Selector.tertiary));
  }
  
  public void setOutSelectOriginal(Selector select)
  {
    this.outSelect = select;
  }
  
  public Updater getInUpdateOriginal()
  {
    return this.inUpdate;
  }
  
  public Duid getDuid()
  {
    return this.duid;
  }
  
  public long getLastSize()
  {
    return this.lastSize;
  }
  
  public Date getLastDate()
  {
    return this.lastDate;
  }
  
  @Override
  protected Task createRequestFactory()
  {
    return new SessionTask(this);
  }
  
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
  }
  
  /**
   * On start, the session selects its duid through outSelect; it refreshes when stopped.
   */
  public class SessionTask
    extends Task
  {
    public SessionTask(ComponentBase parent)
    {
      super(parent);
    }
    
    @Override
    public State onStart()
    {
      DataSession.this.outSelect.selectDuid(DataSession.this.duid);
      
      return super.onStart();
    }
    
    @Override
    public synchronized State onStop()
    {
      DataSession.this.refresh();
      return super.onStop();
    }
  }
  
  private class SessionCallback
    implements Updater
  {
    /**
     * A Long only records the size. A FilePath queues a transfer. A Date records the time. Other
     * values are ignored.
     */
    public void update(ValueHolder holder)
    {
      Object newState = holder.getValue();
      
      if ((newState instanceof Long))
      {
        Long longSize = (Long)newState;
        DataSession.this.lastSize = longSize.longValue();
        
        return;
      }
      if ((newState instanceof FilePath))
      {
        FilePath file = (FilePath)newState;
        DataSession.this.owner.queueTransfer(DataSession.this, file);
      }
      if ((newState instanceof Date)) {
        DataSession.this.lastDate = ((Date)newState);
      }
    }
  }
}
