/*
 * Keeps up to three state objects (server, client and cookie) for a single holder and moves each
 * one between memory and the holder's stored text, leaving the text format to subclasses through
 * serialize and deserialize. Each public constructor takes one holder type plus descriptors only
 * for the slots that holder uses, and a slot whose descriptor is null is skipped by its load and
 * save methods. loadAll and saveAll choose the slots from the holder's runtime type. Between those
 * calls, callers read or replace the in-memory objects through the getters and setters.
 */
package qnext.external.services.common.state;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public abstract class StateHandlerBase {
	/**
	 * The one holder behind all three slots; instanceof checks on it decide which of its stored
	 * strings each load or save touches.
	 */
	private ConfigurationHolder stateHolder;
	
	/**
	 * A null descriptor turns its slot off. The PeerClient constructor never sets the server
	 * descriptor, the others never set the cookie descriptor, and the DefaultLiveZoneExtension
	 * constructor sets only the client one.
	 */
	private ConfigurationParams serverDescriptor;
	private ConfigurationParams clientDescriptor;
	private ConfigurationParams cookieDescriptor;
	
	private Object serverState;
	private Object clientState;
	private Object cookieState;
	
	protected PrintStream log;
	
	public StateHandlerBase(PeerClient holder, ConfigurationParams clientStateDescriptor, ConfigurationParams cookieStateDescriptor) {
		this((Object)holder);
		
		clientDescriptor = clientStateDescriptor;
		cookieDescriptor = cookieStateDescriptor;
	}
	
	public StateHandlerBase(PeerService holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		this((Object)holder);
		
		clientDescriptor = clientStateDescriptor;
		serverDescriptor = serverStateDescriptor;
	}
	
	public StateHandlerBase(PeerConfiguration holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		this((Object)holder);
		
		clientDescriptor = clientStateDescriptor;
		serverDescriptor = serverStateDescriptor;
	}
	
	public StateHandlerBase(CreateWizard holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		this((Object)holder);
		
		clientDescriptor = clientStateDescriptor;
		serverDescriptor = serverStateDescriptor;
	}	
	
	public StateHandlerBase(DefaultLiveZoneExtension holder, ConfigurationParams clientStateDescriptor) {
		this((Object)holder);
		
		clientDescriptor = clientStateDescriptor;
	}
	
	/**
	 * Every public constructor routes here, so each holder type must implement ConfigurationHolder
	 * or this cast throws ClassCastException.
	 */
	private StateHandlerBase(Object holder) {
		stateHolder = (ConfigurationHolder) holder;
	}
	
	protected Object getStateHolder() {
		return stateHolder;
	}
	
	public abstract String serialize(Object state, ConfigurationParams descriptor);
	public abstract Object deserialize(String serializedState, ConfigurationParams descriptor);
	
	protected void saveServerState() {
		if(serverDescriptor == null) {
			return;
		}
		
		String serializedState = serialize(serverState, serverDescriptor);
		// Server text is written only for PeerConfiguration or CreateWizard holders, so for a
		// PeerService holder this serializes and then drops the result.
		if(stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard) {
			stateHolder.setServerData(serializedState);
		}
	}
	
	protected void loadServerState() {
		if(serverDescriptor == null) {
			return;
		}	

		String serializedState = null;
		// For other holder types serializedState stays null, yet deserialize is still called and
		// its result replaces serverState.
		if(stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard || stateHolder instanceof PeerService) {
			serializedState = stateHolder.getServerData();
		}

		serverState = deserialize(serializedState, serverDescriptor);
	}
	
	public Object getServerState() {
		return serverState;
	}
	
	public void setServerState(Object obj) {
		serverState = obj;
	}
	
	protected void saveCookieState() {
		if(cookieDescriptor == null) {
			return;
		}
		
		String serializedState = serialize(cookieState, cookieDescriptor);
		// Cookie text is read and written only through a PeerClient holder.
		if(stateHolder instanceof PeerClient) {
			stateHolder.setCookieData(serializedState);
		}
	}
	
	protected void loadCookieState() {
		if(cookieDescriptor == null) {
			return;
		}	

		String serializedState = null;
		if(stateHolder instanceof PeerClient) {
			serializedState = stateHolder.getCookieData();
		}
		
		cookieState = deserialize(serializedState, cookieDescriptor);
	}
	
	public Object getCookieState() {
		return cookieState;
	}
	
	public void setCookieState(Object obj) {
		cookieState = obj;
	}
	
	protected void saveClientState() {
		if(clientDescriptor == null) {
			return;
		}
		
		String serializedState = serialize(clientState, clientDescriptor);
		// PeerClient and PeerService holders can load client state, but this method writes nothing
		// back for them.
		if(stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard || stateHolder instanceof DefaultLiveZoneExtension) {
			stateHolder.setClientServerData(serializedState);
		}
	}
	
	protected void loadClientState() {
		if(clientDescriptor == null) {
			return;
		}	

		String serializedState = null;
		// Every holder type that has a constructor may read client text; for any other object
		// serializedState stays null.
		if(stateHolder instanceof PeerClient || stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard
				|| stateHolder instanceof PeerService || stateHolder instanceof DefaultLiveZoneExtension) {
			serializedState = stateHolder.getClientServerData();
		}

		clientState = deserialize(serializedState, clientDescriptor);
	}
	
	public Object getClientState() {
		return clientState;
	}
	
	public void setClientState(Object obj) {
		clientState = obj;
	}
	
	/**
	 * A PeerClient loads client and cookie state, the three server-capable types load server then
	 * client, and a live zone extension loads client state only; the first branch that matches
	 * wins.
	 */
	public void loadAll() {
		if(stateHolder instanceof PeerClient) {
			loadClientState();
			loadCookieState();
		} else if(stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard || stateHolder instanceof PeerService) {
			loadServerState();
			loadClientState();
		} else if(stateHolder instanceof DefaultLiveZoneExtension) {
			loadClientState();
		}
	}
	
	/**
	 * Unlike loadAll, a PeerClient saves only its cookie and never its client state, and a holder
	 * that is only a PeerService matches no branch and saves nothing.
	 */
	public void saveAll() {
		if(stateHolder instanceof PeerClient) {
			saveCookieState();
		} else if(stateHolder instanceof PeerConfiguration || stateHolder instanceof CreateWizard) {
			saveServerState();
			saveClientState();
		} else if(stateHolder instanceof DefaultLiveZoneExtension) {
			saveClientState();
		}
	}
}
