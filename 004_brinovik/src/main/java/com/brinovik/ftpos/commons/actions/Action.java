/*
 * Defines named commands that are applied to an IActionListener: isPossible asks whether the
 * command may run, and execute forwards it to one listener callback. The shared instances are the
 * static constants, each overriding execute to call its matching listener method, so callers pass
 * these constants around instead of building actions.
 */
package com.brinovik.ftpos.commons.actions;

import org.apache.log4j.Logger;

public class Action<AL extends IActionListener> {

	protected final Logger logger = Logger.getLogger(getClass());
	/**
	 * Used only to label the action in toString and in log lines.
	 */
	private final String name;

	/**
	 * @param name
	 *            nombre de la acción
	 */
	public Action(String name) {
		super();
		this.name = name;
	}

	/**
	 * Builds the log label, e.g. the name DELETE gives "Action DELETE".
	 */
	public String toString() {
		return new StringBuilder("Action ").append(name).toString();
	}

	/**
	 * Patrón Strategy: los action scpecificos hacen override de este metodo
	 *
	 * @return devuelve si la acción se puede o no ejecutar
	 */	
	public boolean isPossible(IActionListener listener){
		return true;
	}
	
	/**
	 * Patrón Strategy: los action scpecificos hacen override de este metodo
	 *
	 * @param al
	 *            listener que se notifica al ejecturar la accion
	 */
	public void execute(AL al) {
		logger.error("Action.execute not implemented! "+this.toString());
	}

	// acciones específicas
	public static final Action<IActionListener> CONFIRM = new Action<IActionListener>("CONFIRM") {
		public void execute(IActionListener al) {
			al.onConfirm();
		};
	};	
	public static final Action<IActionListener> CANCEL = new Action<IActionListener>("CANCEL") {
		public void execute(IActionListener al) {
			al.onCancel();
		};
	};	
	public static final Action<IActionListener> SET_DEFAULTS = new Action<IActionListener>("SET_DEFAULTS") {
		public void execute(IActionListener al) {
			al.onSetDefaults();
		};
	};	
	public static final Action<IActionListener> SET_PREVIOUS = new Action<IActionListener>("SET_PREVIOUS") {
		public void execute(IActionListener al) {
			al.onSetPrevious();
		};
	};	
	/**
	 * Allows deletion only when the listener's isDeletePossible returns true, which lets a view
	 * refuse onDelete.
	 */
	public static final Action<IActionListener> DELETE = new Action<IActionListener>("DELETE") {
		public boolean isPossible(IActionListener al) {
			return al.isDeletePossible();
		};
		public void execute(IActionListener al) {
			al.onDelete();
		};
	};	
	/**
	 * Same check for insertion, through isInsertPossible.
	 */
	public static final Action<IActionListener> INSERT = new Action<IActionListener>("INSERT") {
		public boolean isPossible(IActionListener al) {
			return al.isInsertPossible();
		};
		public void execute(IActionListener al) {
			al.onInsert();
		};
	};	
	public static final Action<IActionListener> ACTIVATE_VIEW = new Action<IActionListener>("ACTIVATE_VIEW") {
		public void execute(IActionListener al) {
			al.onActivation();
		};
	};	
	public static final Action<IActionListener> DEACTIVATE_VIEW = new Action<IActionListener>("DEACTIVATE_VIEW") {
		public void execute(IActionListener al) {
			al.onDeactivation();
		};
	};	
	public static final Action<IActionListener> ARROW_DOWN = new Action<IActionListener>("ARROW_DOWN") {
		public void execute(IActionListener al) {
			al.onArrowDown();
		};
	};
	public static final Action<IActionListener> SHOW_VIEW_TOGGLE_ZOOM = new Action<IActionListener>("SHOW_VIEW_TOGGLE_ZOOM") {
		
	};	
}
