/*
 * Builds this plugin's workbench page: first the base class's toolbar, then one folder to the left
 * of a hidden editor area that shows the main view. The listener callbacks have empty bodies, so
 * actions sent to the perspective do nothing.
 */
package com.brinovik.ftpos.plugin.facturaelectronica;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.facturaelectronica.actions.IActionFacturaElectronicaListener;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveFacturaElectronica extends Perspective
		implements IActionFacturaElectronicaListener {

	public static String ID = "com.brinovik.ftpos.plugin.facturaelectronica.PerspectiveFacturaElectronica";

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		// ID is static, so this changes the id that every instance reports, not only this one.
		ID = id;
	}

	public void createInitialLayout(IPageLayout layout) {
		
		
		addToolBarLayout(layout);
		

		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		IFolderLayout valores = layout.createFolder("Factura Electronica",
				IPageLayout.LEFT, (float) 0.3, editorArea);
		// The ":*" secondary-id wildcard makes each instance of the view open in this same folder,
		// whatever its secondary id.
		valores.addPlaceholder("com.brinovik.ftpos.plugin.facturaelectronica.views.facturaelectronicaview:*");
		valores
				.addView("com.brinovik.ftpos.plugin.facturaelectronica.views.facturaelectronicaview");

	}

	@Override
	public void onOpenFilters() {
		
	}
	
	@Override
	public void onReintentarFallidos(){
		
	}

	@Override
	public void onIrsa() {
		
	}

	@Override
	public void onCantComprobantesCAEA() {
		
	}

	@Override
	public void onLatenciaCAEA() {
		
	}

}
