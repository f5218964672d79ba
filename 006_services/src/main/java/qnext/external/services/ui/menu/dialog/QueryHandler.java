package qnext.external.services.ui.menu.dialog;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import qnext.external.services.ui.dialog.PanelHandler;
import qnext.external.services.ui.dialog.SkinContext;

/**
 * Controller of a skin view: receives the actions of its buttons. An action
 * "application KEY word..." of a component shown in the view, where KEY is getKeyName(), is
 * handed on to handleQuery with its words.
 */
public abstract class QueryHandler implements ApplicationCallback {

	private static final String APPLICATION = "application";

	/** Listener told of the view's actions. */
	protected PanelHandler listener;

	private SkinContext context;

	public void setListener(PanelHandler listener) {
		this.listener = listener;
	}

	/** The view this handler controls. */
	public void setContext(SkinContext context) {
		this.context = context;
	}

	public void parseAction(InstanceQuery component, String[] tokens, int tokenCount) {
		// At least one word must follow "application" and the key; "application KEY" alone is
		// ignored.
		if (tokenCount < 3 || false == APPLICATION.equals(tokens[0])
			|| false == getKeyName().equals(tokens[1])) {
			return;
		}
		// Actions of components outside this view's content panel are ignored, so another view's
		// actions are not taken.
		if (null != context && null != context.getContent()
			&& false == context.getContent().isAncestorOf(component.getBaseComponent())) {
			return;
		}
		// The words from index 2 on: e.g. "application", "Go", "new", "game" give [new, game].
		List<String> words = new ArrayList<String>(tokenCount - 2);
		for (int i = 2; i < tokenCount; i++) {
			words.add(tokens[i]);
		}
		handleQuery(component, words);
	}

	protected abstract void handleQuery(InstanceQuery query, Collection args);

	/** Key naming the actions this handler takes. */
	protected abstract String getKeyName();
}
