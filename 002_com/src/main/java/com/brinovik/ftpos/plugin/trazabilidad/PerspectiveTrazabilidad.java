/*
 * Defines the traceability perspective. Its layout adds the base toolbar layout, hides the editor
 * area and places the traceability view in a folder on its left. Every action callback from
 * IActionTrazabilidadListener is empty, so the perspective itself reacts to none of them. ID is a
 * non-final static, so setId changes the value that getId returns for every instance.
 */
package com.brinovik.ftpos.plugin.trazabilidad;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.trazabilidad.actions.IActionTrazabilidadListener;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * Perspectiva con una vista con las acciones aplicables
 * a la trazabilidad: Ver cola, reintentar fallidos, trazar ventas, cambiar y
 * usar nuevos codiguos de unidad trazable
 *
 */
public class PerspectiveTrazabilidad extends Perspective implements IActionTrazabilidadListener {

	public static String ID = "com.brinovik.ftpos.plugin.trazabilidad.PerspectiveTrazabilidad";

	/**
	 * This callback and the four that follow have empty bodies.
	 */
	@Override
	public void onOpenFilters() {
	}
	
	
	@Override
	public void onReintentarFallidos() {
	}
	
	
	@Override
	public void onTrazarVentasManualmente() {
	}
	
	
	@Override
	public void onCambiarUnidadTrazable() {
	}
	
	
	@Override
	public void onNuevaUnidadTrazable() {
	}
	
	
	@Override
	public String getId() {
		return ID;
	}
	
	
	@Override
	public void setId(String id) {
		ID = id;
	}

	
	@Override
	public void createInitialLayout(IPageLayout pageLayout) {

		addToolBarLayout(pageLayout);
		// The editor area id is read before hiding it, because it serves as the reference part for
		// the folder.
		String placeholderEditorArea = pageLayout.getEditorArea();
		pageLayout.setEditorAreaVisible(false);

		// In IPageLayout, 0.30 gives the new folder 30% of the space of the reference part.
		float ratioFolderArbol = 0.30f;
		IFolderLayout valores = pageLayout.createFolder("Trazabilidad", IPageLayout.LEFT, ratioFolderArbol, placeholderEditorArea);
		// The ":*" placeholder lets further instances of the view, opened with secondary ids,
		// appear in this same folder.
		valores.addPlaceholder("com.brinovik.ftpos.plugin.trazabilidad.views.trazabilidadview:*");
		valores.addView("com.brinovik.ftpos.plugin.trazabilidad.views.trazabilidadview");
	}
}
