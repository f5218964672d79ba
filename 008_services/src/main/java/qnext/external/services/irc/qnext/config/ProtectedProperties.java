package qnext.external.services.irc.qnext.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Storage for global parameters. Keeps track of modifications,
 * maintains save flags for clients.
 *  */
public class ProtectedProperties extends Settings implements Cloneable {

    /**
     * Flags have no state; they are compared by identity only, so only the two constants below are
     * meaningful.
     */
    public static class SaveFlag{/*neutral value object*/}
    public final static SaveFlag configFlag = new SaveFlag();
    public final static SaveFlag clientFlag = new SaveFlag();
	
	/** Group of parameter names tracked for changes under one save flag. */
    abstract class ParamGuard implements Cloneable {
        /** Names of the parameters in this group. */
        protected HashSet names;
        private boolean changed = false;
        private SaveFlag flag;

		/**
         * Fills the names of the group through {@link #init()}.
		 */
		ParamGuard( SaveFlag flag ) {
			this.flag = flag;
			names = new HashSet();
			// init runs inside the super constructor, before any subclass field initializers, so
			// it may only use names and the outer instance.
			init();
		}
		abstract void init();

		Set getNames() {
			return names;
		}

		SaveFlag getFlag() {
			return flag;
		}

		boolean contains( String name ) {
			return getNames().contains( name );
		}

		/** Has been changed since known state after last {@link #reset()} ? */
		boolean isChanged() {
			return changed;
		}

		/** Known state set here. */
		void reset() {
			changed = false;
		}

		/** Difference against passed raw data: means a new/other value. */
		boolean differs( String name, String data ) {
			// data must not be null, or equals throws.
			return false == data.equals( getString( name ) );
		}

		/** Marks the group changed when it contains the name.
		 * @return true if contained */
		boolean changeIfContained( String name ) {
			if ( contains( name ) ){
				changed = true;
				return true;
			}else
				return false;
		}
		
        /** Just return clone of itself having shallow copy of {@link #names}. */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            ParamGuard result = (ParamGuard)super.clone();
            // names is copied so a clone's group can change without touching the original's set.
            result.names = (HashSet)this.names.clone();
            return result;
        }
	}
	
	/**
	 * Only properties whose export mode is exactly CONFIG are tracked; CONFIG_ONLY and others
	 * belong to no group.
	 */
	private ParamGuard configParams = new ParamGuard( configFlag ){
		@Override
		void init() {
			for ( Iterator it = getDefaults().keys(); it.hasNext(); ) {
				String i = (String)it.next();
				if ( PropertyIO.ExportMode.CONFIG == getDefaults().exportModeOf( i ) ){
                    names.add( i );
                }
			}
		}
	};
	
	private ParamGuard clientParams = new ParamGuard( clientFlag ){
		@Override
		void init() {
			for ( Iterator it = getDefaults().keys(); it.hasNext(); ) {
				String i = (String)it.next();
                if(PropertyIO.ExportMode.CLIENT == getDefaults().exportModeOf( i )){
                    names.add( i );
                }
			}
		}
	};
	private boolean modified = false;
	@Override
	public Object clone() throws CloneNotSupportedException {
		final ProtectedProperties copy = (ProtectedProperties)super.clone();
		// values, snapshot and the guards are copied so the clone can change without touching
		// this instance.
		copy.values = (HashMap)this.values.clone();
		copy.configParams = (ParamGuard)this.configParams.clone();
		copy.clientParams = (ParamGuard)this.clientParams.clone();
		if ( this.snapshot != null ) {
			copy.snapshot = (HashMap)snapshot.clone();
		}
		return copy;
	}
	
	@Override
	public String getString(String name) {
		String text = super.getString(name);
		// Falls back to getText when there is no stored string; null only when both are null.
		return text != null ? text : ( text = super.getText( name ) ) != null ? text : null;
	}
	
	@Override
	public void setValue(String name, String value) {
        // Null values are ignored, and setting an equal value neither stores it nor marks anything
        // modified.
        if(null != value && isChanged(name, value)){
            super.setValue(name, value);
            modified = true;

            // mark the save flag of the group holding this name
            if(configParams.changeIfContained( name ))
                return;
            if(clientParams.changeIfContained( name ))
                return;
        }
	}
	
	private boolean isChanged(String name, String value) {
        String dataValue = getString(name);
        if(null == dataValue)
            return true;
        else if(false == value.equals(dataValue))
            return true;
        else
            return false;
    }

    public boolean isModified() {
		return modified;
	}
	
	/**
	 * Resets the overall flag and both groups together.
	 */
	public void clearModified() {
		modified = false;
		clientParams.reset();
		configParams.reset();
	}

	/** Check if the flag has been marked modified
	 * @return true if has. */
	public boolean isFlagSet( SaveFlag flag ) {
		if ( flag == this.configParams.getFlag() ) {
			return configParams.isChanged();
		} else if ( flag == this.clientParams.getFlag() ) {
			return clientParams.isChanged();
		}
		// Any other SaveFlag instance reports unchanged.
		return false;
	}
	
	/** Remove remembered state change detection of the flag's group. */
	public void resetFlag( SaveFlag flag ){
        if(flag == ProtectedProperties.configFlag)
            configParams.reset();
        else if(flag == ProtectedProperties.clientFlag)
            clientParams.reset();
	}
	
	/**
     * Copy of the values taken by {@link #takeSnapshot()}.
	 * */
	private HashMap snapshot;
	/** Takes a copy of the current values.
	 * @return new snapshot of current state
	 * */
	public Map takeSnapshot() {
		// Shallow copy of the map; values keeps being the live map.
		snapshot = (HashMap)this.values.clone();
		return snapshot;
	}
	/** Restore old state from latest snapshot taken with {@link #takeSnapshot()}
	 * */
	public void restoreSnapshot() {
		// After a restore values and snapshot are the same map, so later changes also alter the
		// snapshot until a new one is taken.
		if ( this.snapshot != null && this.values != this.snapshot )
			this.values = this.snapshot;
	}
}
