/*
 * Property change callback that, unlike the java.beans listener, may throw checked exceptions.
 */
package com.brinovik.app.manager;

import java.beans.PropertyChangeEvent;

public interface FTWebPropertyChangeListener {

	public void propertyChange(PropertyChangeEvent evt) throws Exception;
}
