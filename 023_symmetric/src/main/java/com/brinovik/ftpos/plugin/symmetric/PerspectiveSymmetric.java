/*
 * Defines the perspective that shows the batch view: toolbar layout first, then a hidden editor
 * area with a folder on its left holding the view.
 */
package com.brinovik.ftpos.plugin.symmetric;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.symmetric.views.SymmetricView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveSymmetric extends Perspective {

	public static String ID;

	public String getId() {
		return PerspectiveSymmetric.ID;
	}

	@Override
	public void setId(String id) {
		PerspectiveSymmetric.ID = id;		
	}
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		this.addToolBarLayout(layout);
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// The 0.30 ratio splits the editor area's space; the ':*' placeholder admits further
		// instances of the view with secondary ids.
		IFolderLayout valores = layout.createFolder("Symmetric", IPageLayout.LEFT, 0.30f, editorArea);
		valores.addPlaceholder(SymmetricView.ID + ":*");
		valores.addView(SymmetricView.ID);
	}
}
