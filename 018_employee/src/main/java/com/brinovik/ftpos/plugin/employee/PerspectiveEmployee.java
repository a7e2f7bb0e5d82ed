/*
 * Sets up the employee perspective: it adds the shared toolbar, hides the editor area and places
 * the employee register view in a folder. The ID is static, so calling setId changes the ID for
 * every instance.
 */
package com.brinovik.ftpos.plugin.employee;

import com.brinovik.ftpos.commons.perspective.Perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveEmployee extends Perspective {
	
	
	
	public static String ID = "com.brinovik.ftpos.plugin.employee.PerspectiveEmployee";
	
	/**
	 * @return the id
	 */
	public String getId() {
		return ID;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		ID = id;
	}



	public void createInitialLayout(IPageLayout layout) {
		addToolBarLayout(layout);
		
	    String editorArea = layout.getEditorArea();

		//Hide editor area
	    layout.setEditorAreaVisible(false);
	    
	    // The folder sits above the hidden editor area and takes a 0.75 share of its space.
	    IFolderLayout registerFolder = layout.createFolder("employee",IPageLayout.TOP, 0.75f, editorArea);
		// The "*" placeholder lets any view opened later in this perspective land in the same
		// folder.
		registerFolder.addPlaceholder("*");
		registerFolder.addView("com.brinovik.ftpos.plugin.employee.views.registerview");
		
	}

}
