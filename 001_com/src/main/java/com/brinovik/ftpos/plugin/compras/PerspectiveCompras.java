/*
 * Defines the purchasing screen layout, with four view folders for orders, item values, totals and
 * the product sheet arranged around a hidden editor area, and serves as the action entry point for
 * that screen. One shared PerspectiveCompras, created lazily by getDefaultActionExecutor, acts as
 * the default action listener. Confirming an operation hands off to the singleton
 * ItemValorComprasController.
 */
package com.brinovik.ftpos.plugin.compras;

import com.brinovik.ftpos.commons.actions.IActionListener;
import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoView;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.plugin.compras.views.PedidoView;
import com.brinovik.ftpos.plugin.compras.views.TotalesComprasView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveCompras extends Perspective {
	
	/** Identificador de la perspectiva de compras. */
	public static String ID = "com.brinovik.ftpos.plugin.compras.PerspectiveCompras";
	/**
	 * Shared listener, built on first request; it is a separate object from the instance the
	 * layout is created on.
	 */
	private static IActionListener listenerInstance;

	@Override
	public String getId() {
		return ID;
	}
	
	@Override
	public void setId(String id){
		ID = id;
	}
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		addToolBarLayout(layout);
		
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		
		IFolderLayout left = layout.createFolder("pedidos", IPageLayout.LEFT, //$NON-NLS-1$
				0.33f, editorArea);
		// The ":*" suffix lets further copies of the view, opened with any secondary id, land in
		// this same folder.
		left.addPlaceholder("com.brinovik.ftpos.plugin.compras.views.pedidoview" + ":*"); // $NON-NLS-1$ //$NON-NLS-2$
		left.addView("com.brinovik.ftpos.plugin.compras.views.pedidoview");
		
		IFolderLayout center = layout.createFolder("items",IPageLayout.RIGHT, //$NON-NLS-1$
				0.33f, editorArea);
		center.addPlaceholder("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview" + ":*"); // $NON-NLS-1$ //$NON-NLS-2$
		center.addView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
		
		IFolderLayout inferior = layout.createFolder("totales",IPageLayout.BOTTOM, //$NON-NLS-1$
				0.59f, "pedidos");
		inferior.addPlaceholder("com.brinovik.ftpos.plugin.compras.views.totalescomprasview" + ":*"); // $NON-NLS-1$ //$NON-NLS-2$
		inferior.addView("com.brinovik.ftpos.plugin.compras.views.totalescomprasview");
		
		IFolderLayout inferior2 = layout.createFolder("ficha",IPageLayout.BOTTOM, //$NON-NLS-1$
				0.59f, "items");
		inferior2.addPlaceholder(ComprasProductoView.ID
				+ ":*"); //$NON-NLS-1$
		inferior2.addView(ComprasProductoView.ID);
		
		// Only the items and orders views are locked open; the totals and product views stay
		// closeable.
		layout.getViewLayout("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.compras.views.pedidoview").setCloseable(false);
	}
	
	/**
	 * An operation (F2) fills the orders, their totals and the product.
	 */
	@Override
	protected String[] getVistasUsadas() {
		return new String[] { PedidoView.ID, ItemsValorComprasView.ID, TotalesComprasView.ID, ComprasProductoView.ID };
	}

	@Override
	public IActionListener getDefaultActionListener() {
		return getDefaultActionExecutor();
	}
	
	public static IActionListener getDefaultActionExecutor(){
		if(listenerInstance == null){
			listenerInstance = new PerspectiveCompras();
		}
		
		return listenerInstance;
	}
	
	@Override
	public void onConfirm() {
		ItemValorComprasController.getInstance().confirmarOperacion();
	}
}
