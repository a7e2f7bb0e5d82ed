/*
 * Builds the shared page layout for the browser perspectives. After the toolbar layout, it hides
 * the editor area and places one folder above it, holding the view whose id the subclass returns
 * from getViewId.
 */
package com.brinovik.ftpos.plugin.browser;

import com.brinovik.ftpos.commons.perspective.Perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public abstract class PerspectiveBrowser extends Perspective {

  // -----------------------------------------------------------------------------------------------
  // Inherited
  // -----------------------------------------------------------------------------------------------
  @Override
  public void createInitialLayout(IPageLayout layout) {
    addToolBarLayout(layout);

    String editorArea = layout.getEditorArea();
    layout.setEditorAreaVisible(false);

    // The 0.75 ratio gives the folder three quarters of the space split off the hidden editor
    // area.
    IFolderLayout folder = layout.createFolder("browser", IPageLayout.TOP, (float) 0.75, //$NON-NLS-1$
        editorArea);
    // The "*" placeholder lets views opened later, including extra instances with secondary ids,
    // be placed in this folder.
    folder.addPlaceholder("*");
    folder.addView(getViewId());
    layout.getViewLayout(getViewId()).setCloseable(true);
  }

  //
  // return view id
  //
  protected abstract String getViewId();

}
