/*
 * Builds the stock page by hiding the editor area and placing four views in four folders. Two
 * folders split off either side of the editor area, and one more sits beneath each of those. The
 * perspective id lives in a static field, so calling setId on any instance changes it for all of
 * them. getVistasUsadas names the same four views that the layout places.
 */
package com.brinovik.ftpos.plugin.stock;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockProductoView;
import com.brinovik.ftpos.plugin.stock.views.StockView;
import com.brinovik.ftpos.plugin.stock.views.TotalStockView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveStock  extends Perspective{

	/**
	 * Stays null until setId runs, and is shared by every instance.
	 */
	static public String ID;
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public void setId(String id) {
		PerspectiveStock.ID = id;
	}
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		addToolBarLayout(layout);
		String editorArea = layout.getEditorArea();	
		layout.setEditorAreaVisible(false);

		IFolderLayout valores = layout.createFolder("valores", IPageLayout.LEFT, 0.3f, editorArea);
		// The ":*" placeholder matches any secondary id of the view, so further instances of it
		// open in this same folder.
		valores.addPlaceholder(StockView.ID + ":*");
		valores.addView(StockView.ID);		
		
		IFolderLayout items = layout.createFolder("items", IPageLayout.RIGHT, 0.3f, editorArea);
		items.addPlaceholder(ItemStockView.ID + ":*");
		items.addView(ItemStockView.ID);		
		
		// This folder is placed relative to the folder id "valores", so that folder must be
		// created first; "ficha" likewise depends on "items".
		IFolderLayout totales = layout.createFolder("totales", IPageLayout.BOTTOM, 0.62f, "valores");
		totales.addPlaceholder(TotalStockView.ID + ":*");
		totales.addView(TotalStockView.ID);

		IFolderLayout ficha = layout.createFolder("ficha", IPageLayout.BOTTOM, 0.62f, "items");
		ficha.addPlaceholder(StockProductoView.ID + ":*");
		ficha.addView(StockProductoView.ID);		
		
		// Only the two upper views are locked open; the two lower ones can still be closed.
		layout.getViewLayout(StockView.ID).setCloseable(false);
		layout.getViewLayout(ItemStockView.ID).setCloseable(false);
		
	}

	/**
	 * The operations (F3) fill them all.
	 */
	@Override
	protected String[] getVistasUsadas() {
		return new String[] { StockView.ID, ItemStockView.ID, TotalStockView.ID, StockProductoView.ID };
	}
}
