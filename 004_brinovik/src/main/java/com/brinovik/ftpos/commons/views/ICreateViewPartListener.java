/*
 * Callback that receives a view once its controls are built.
 */
package com.brinovik.ftpos.commons.views;

import org.eclipse.ui.part.ViewPart;

public interface ICreateViewPartListener<T extends ViewPart> {
	public void viewCreated(T viewPart);
}
