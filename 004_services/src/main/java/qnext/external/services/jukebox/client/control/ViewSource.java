package qnext.external.services.jukebox.client.control;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.FallbackListener;
import qnext.external.services.common.data.interf.Waitable;
import qnext.external.services.lib.flow.core.BasicTask;
import qnext.external.services.lib.flow.core.ComponentTask;
import qnext.external.services.lib.flow.core.ConfigStore;
import qnext.external.services.lib.flow.core.FlowComponent;
import qnext.external.services.lib.flow.core.TaskOwner;
import qnext.external.services.lib.flow.core.TaskResult;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Component that selects one node through a bound listener when its task opens and forwards
 * updates while active.
 */
public class ViewSource extends FlowComponent
{
    private class UpdateForwarder implements Waitable
    {
        public void onComplete(ValueHolder result)
        {
            // Holding the component lock makes the active check and the forward one step, so no
            // update arrives after deactivation.
            synchronized (getLock())
            {
                if (false == isActive())
                {
                    return;
                }
                outListener.onComplete(result);
            }
        }
    }

    private Duid duid = Duid.EMPTY;
    private FallbackListener outSelect;

    private Waitable inUpdate = new UpdateForwarder();
    private Waitable outListener;

    public ViewSource(Duid duid)
    {
        this.duid = duid;
    }

    public void setOutListener(Waitable listener)
    {
        this.outListener = listener;
    }

    public void start()
    {
        ConfigStore store = getStore();
        // Binding must precede registration so outSelect is set before launch opens the task.
        store.bind(this, "getInUpdateProperty", "setOutSelectProperty");
        store.register(this);
        launch();
    }

    public void stop()
    {
        ConfigStore store = getStore();
        store.unregister(this);
    }

    @Override
    protected ComponentTask createTask()
    {
        return new ViewTask(this);
    }

    public void setOutSelectProperty(FallbackListener listener)
    {
        outSelect = listener;
    }

    public Waitable getInUpdateProperty()
    {
        return inUpdate;
    }

    public Duid getDuid()
    {
        return duid;
    }

    private class ViewTask extends BasicTask
    {
        public ViewTask(TaskOwner parent)
        {
            super(parent);
        }

        @Override
        public TaskResult onOpen()
        {
            // Selects first, then asks for the Name attribute; onOpen needs outSelect bound, so
            // start must have run.
            outSelect.select(duid);
            String[] attributes = {"Name"};
            outSelect.onFallback(new ValueHolder(attributes));

            return super.onOpen();
        }

        @Override
        public TaskResult onClose()
        {
            return super.onClose();
        }
    }
}
