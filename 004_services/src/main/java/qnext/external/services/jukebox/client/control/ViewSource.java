/*
 * Component that, when its task starts, sends its DUID to a selection listener and asks for the
 * Name attribute. It then passes the results that come back to an output listener while it is
 * running. start binds the two properties through the config store, attaches and launches; stop
 * unregisters.
 */
package qnext.external.services.jukebox.client.control;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.FallbackListener;
import qnext.external.services.common.data.interf.Waitable;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

public class ViewSource extends ComponentBase
{
    private class UpdateForwarder implements Waitable
    {
        public void onComplete(ValueHolder result)
        {
            // Results are forwarded under the component lock and dropped once isRunning is false;
            // outListener must be set before the first result arrives.
            synchronized (getLock())
            {
                if (false == isRunning())
                {
                    return;
                }
                outListener.onComplete(result);
            }
        }
    }

    /**
     * Default DUID; the only constructor replaces it.
     */
    private Duid duid = Duid.ONE;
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
        ConfigStore store = getConfigStore();
        // The property accessors are bound by name, so renaming getInUpdateProperty or
        // setOutSelectProperty means changing these strings too.
        store.bind(this, "getInUpdateProperty", "setOutSelectProperty");
        store.attach(this);
        launch();
    }

    public void stop()
    {
        ConfigStore store = getConfigStore();
        store.unregister(this);
    }

    @Override
    protected Task createRequestFactory()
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

    private class ViewTask extends Task
    {
        public ViewTask(ComponentBase parent)
        {
            super(parent);
        }

        @Override
        public State onStart()
        {
            // outSelect must already be set through the binding made in start; the DUID is sent
            // before the attribute request.
            outSelect.onMessage(duid);
            String[] attributes = {"Name"};
            outSelect.onFallback(new ValueHolder(attributes));

            return super.onStart();
        }

        @Override
        public State onStop()
        {
            return super.onStop();
        }
    }
}
