package com.brinovik.ftpos.commons.actions;

import java.util.List;

/**
 * Keeps listeners and sends each action to all of them, but only after checking that none vetoes
 * it.
 */
public interface IActionProvider {

	/**
	 * Devuelve la lista de actionRequiredListeners configurados para este ActionProvider
	 * @return List<IActionListener>
	 */
	public List<IActionListener> getActionRequiredListeners();

	/**
	 * Agrega un listener
	 */
	public void addActionRequiredListener(IActionListener listener);

	/**
	 * Remueve un listener
	 */
	public void removeActionRequiredListener(IActionListener listener);

	/**
	 * Ejecuta la acción
	 * @param action
	 */
	public void fireActionRequired(Action<IActionListener> action);

}
