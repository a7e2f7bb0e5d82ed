package com.brinovik.ftpos.commons.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ActionProvider implements IActionProvider{
	
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Copy-on-write, so a listener may add or remove listeners during dispatch. The running loop
	 * keeps the snapshot it started with.
	 */
	private final List<IActionListener> actionRequiredListeners = new CopyOnWriteArrayList<IActionListener>();
	private final Class parentClass;
	
	
	/**
	 * Clase responsable de proveer las acciones
	 * @param parentClass clase padre (para debug)
	 */
	public ActionProvider(Class parentClass) {
		this.parentClass = parentClass;
	}

	/**
	 * Devuelve la lista de actionRequiredListeners configurados para este ActionProvider
	 * @return List<IActionListener>
	 */
	public List<IActionListener> getActionRequiredListeners() {
		// Returns the live list, so changes made through it affect dispatch.
		return actionRequiredListeners;
	}

	/**
	 * Agrega un listener
	 */
	public void addActionRequiredListener(IActionListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice.
		this.actionRequiredListeners.add(listener);
	}

	/**
	 * Remueve un listener
	 */
	public void removeActionRequiredListener(IActionListener listener) {
		this.actionRequiredListeners.remove(listener);
	}

	/**
	 * All or nothing: one veto stops the action for every listener. With no listeners, the action
	 * counts as possible but notifies no one.
	 */
	public void fireActionRequired(Action<IActionListener> action) {
		
		if (isActionPossible(action)) {
			executeAction(action);
        }		
	}

	/**
	 * Ejecuta la acción
	 * @param action
	 */
	protected void executeAction(Action<IActionListener> action) {
		logger.debug(parentClass.getName()+": "+action.toString()+".execute");
		for (IActionListener listener : actionRequiredListeners) {
			action.execute (listener);
		}
	}

	/**
	 * Indica si la acción es posible ejecutarse
	 * @param action
	 * @return
	 */
	protected boolean isActionPossible(Action<IActionListener> action) {
		boolean actionPossible = true;
		
		for (IActionListener listener : actionRequiredListeners) {
			if (!action.isPossible (listener)) {
				actionPossible = false;
				// Listeners after the first veto are not asked.
				break;
			}
		}
		return actionPossible;
	}

}
