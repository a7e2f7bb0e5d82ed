/*
 * Keeps a list of listeners and tells each one, in the order they were added, about a property
 * change reported against one fixed source object. The list is created on first use and is not
 * synchronized.
 */
package com.brinovik.app.manager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class FTWebPropertyChangeSupport {

    private List<FTWebPropertyChangeListener> listeners;
    private final Object source;

    public FTWebPropertyChangeSupport(Object source) {
    	this.source = source;
    }

    /**
     * Adding the same listener twice makes it notified twice; removal drops one occurrence.
     */
    public void addPropertyChangeListener(FTWebPropertyChangeListener listener) {
    	getListeners().add(listener);
    }

    public void removePropertyChangeListener(FTWebPropertyChangeListener listener) {
    	getListeners().remove(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) throws Exception {
    	// Fires unless both values are non-null and equal, so null to null still notifies. An
    	// exception from one listener ends the loop, and later listeners are not told.
    	if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
        	for (FTWebPropertyChangeListener listener : getListeners()) {
        		listener.propertyChange(new PropertyChangeEvent(this.source, propertyName, oldValue, newValue));
        	}
    	}
    }

	/**
	 * Swallows any listener exception, which also skips the remaining listeners.
	 */
	public void firePropertyChangeIgnoringCheckedExceptions(String propertyName, Object oldValue, Object newValue) {
		try {
			firePropertyChange(propertyName, oldValue, newValue);
		} catch (Exception e) {
			// Se ignora el error
		}
	}

    private List<FTWebPropertyChangeListener> getListeners() {
    	if (listeners == null) {
    		listeners = new ArrayList<FTWebPropertyChangeListener>(0);
    	}
    	return listeners;
    }
}
