package com.brinovik.ftpos.plugin.imagen.sourceprovider.file;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * Source provider que indica si se puede ejecutar el comando de refresh del directorio.
 *
 */
public class RefreshDirCommandState extends AbstractSourceProvider {

	/**
	 * The constant's name is the value published under STATE, so renaming a constant changes what
	 * listeners receive.
	 */
	public enum State {
		NOT_LOADED, ACTIVE, DEACTIVE
	}

	public static final String STATE = "com.brinovik.ftpos.plugin.imagen.sourceprovider.file.refreshdircommandstate.active";

	private State curState = State.NOT_LOADED;

	/**
	 * Constructor
	 */
	public RefreshDirCommandState() {
		super();
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { STATE };
	}

	@Override
	public Map<String, String> getCurrentState() {
		// A new single-entry map is built on each call, so callers cannot change curState through
		// it.
		Map<String, String> map = new HashMap<String, String>(1);
		String value = curState.name();
		map.put(STATE, value);
		return map;
	}

	/**
	 * Setea el estado de activo.
	 */
	public void setActive() {
		curState = State.ACTIVE;
		// The field is updated before firing, so a listener that calls getCurrentState sees the
		// new value.
		fireSourceChanged(0, STATE, State.ACTIVE.name());
	}

	/**
	 * Setea el estado de desactivado.
	 */
	public void setDeactive() {
		curState = State.DEACTIVE;
		fireSourceChanged(0, STATE, State.DEACTIVE.name());
	}

	/**
	 * Setea el estado de no cargado.
	 */
	public void setNotLoaded() {
		curState = State.NOT_LOADED;
		fireSourceChanged(0, STATE, State.NOT_LOADED.name());
	}

}
