/*
 * Lays out the cash-desk perspective and acts as the listener behind the insert key for the
 * cash-desk views. createInitialLayout hides the editor area and arranges four view folders around
 * it: vouchers on the left, their items below them, payment methods and voucher circuit on the
 * right, and the customer view below those. onInsert publishes an event that switches on capture
 * mode, and other views reach it through one lazily created shared instance.
 */
package com.brinovik.ftpos.plugin.caja;

import com.brinovik.ftpos.commons.actions.IActionListener;
import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.caja.events.ActivateCaptureMode;
import com.brinovik.ftpos.plugin.caja.views.CajaClienteView;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveCaja extends Perspective {
	
	/**
	 * ID is static, so setId changes the value that every instance and every caller of getId sees.
	 */
	public static String	ID = "com.brinovik.ftpos.plugin.caja.PerspectiveCaja";
	private static IActionListener listenerInstance;

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		ID = id;
		
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		addToolBarLayout(layout);

		String editorArea = layout.getEditorArea();

		layout.setEditorAreaVisible(false);
		
		// The ratio is the share kept by the left or top part, so the voucher folder takes about
		// two thirds of the width. The ':*' placeholders let further instances of each view,
		// opened with a secondary id, land in the same folder.
		IFolderLayout folderComprobanteView = layout.createFolder("caja",
				IPageLayout.LEFT, 0.66f, editorArea);
		folderComprobanteView.addPlaceholder("com.brinovik.ftpos.plugin.caja.views.comprobantecajaview:*");
		folderComprobanteView.addView("com.brinovik.ftpos.plugin.caja.views.comprobantecajaview");

		// Placed below the voucher folder, which keeps 0.6 of its height, so the items get the
		// lower 0.4.
		IFolderLayout folderItemsCajaView = layout.createFolder("inferior-centro",
				IPageLayout.BOTTOM, 0.6f, "caja");
		folderItemsCajaView.addPlaceholder("com.brinovik.ftpos.plugin.caja.views.itemscajaview:*");
		folderItemsCajaView.addView("com.brinovik.ftpos.plugin.caja.views.itemscajaview");
		
		// A ratio of 0.0f gives the hidden editor area the smallest share the workbench allows, so
		// this folder takes the remaining right side.
		IFolderLayout folderFormasPagoView = layout.createFolder("derecha-superior",
				IPageLayout.RIGHT, 0.0f, editorArea);
		folderFormasPagoView.addPlaceholder("com.brinovik.ftpos.plugin.caja.views.formaspagocajaview:*");
		folderFormasPagoView.addView("com.brinovik.ftpos.plugin.caja.views.formaspagocajaview");
		folderFormasPagoView.addPlaceholder("com.brinovik.ftpos.plugin.caja.views.circuitocomprobanteview:*");
		folderFormasPagoView.addView("com.brinovik.ftpos.plugin.caja.views.circuitocomprobanteview");
		
		IFolderLayout folderClientesView = layout.createFolder("derecha-inferior",
				IPageLayout.BOTTOM, 0.33f, "derecha-superior");
		folderClientesView.addPlaceholder(CajaClienteView.ID + ":*");
		folderClientesView.addView(CajaClienteView.ID);
		

	}

	/**
	 * F6 loads the vouchers into the Comprobantes view.
	 */
	@Override
	protected String[] getVistasUsadas() {
		return new String[] { ComprobanteCajaView.ID };
	}

	public static IActionListener getDefaultActionExecutor() {
		if (listenerInstance == null) {
			// Created on first call and kept in a static field, so later calls, including
			// CajasControlledView.onInsert, get this same instance.
			listenerInstance = new PerspectiveCaja();
		}
		return listenerInstance;
	}


	@Override
	public void onInsert() {
		// Insert does not act on a view directly; it publishes the event and leaves the work to
		// whichever handlers subscribe to it.
		Publisher.pushEvent(new ActivateCaptureMode());
		
	}
}
