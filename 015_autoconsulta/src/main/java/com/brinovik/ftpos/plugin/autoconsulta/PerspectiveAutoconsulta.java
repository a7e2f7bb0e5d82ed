/*
 * Builds the fixed layout of the product lookup perspective with the editor area hidden. The main
 * search view takes the top 65% of the editor area's space. A folder for the product view sits to
 * its right, with the main view keeping 60% of the width. Below the product folder, which keeps
 * the upper 60%, a second folder holds the product browser and group search views. Its ":*"
 * placeholders let secondary instances of those views, and of the video view, open in the same
 * folders.
 */
package com.brinovik.ftpos.plugin.autoconsulta;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaGrupoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaProductoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaVideoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveAutoconsulta extends Perspective {

    public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.PerspectiveAutoconsulta";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void setId(String id) {}

    @Override
    public void createInitialLayout(IPageLayout layout) {
        addToolBarLayout(layout);

        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);

        layout.addView(AutoconsultaView.ID, IPageLayout.TOP, 0.65f, editorArea);
        IFolderLayout productoViewLayout = layout.createFolder("productoView", IPageLayout.RIGHT, 0.6f, AutoconsultaView.ID);
        productoViewLayout.addPlaceholder(AutoconsultaProductoView.ID + ":*");
        productoViewLayout.addView(AutoconsultaProductoView.ID);
        IFolderLayout folder2 = layout.createFolder("derecha-inferior", IPageLayout.BOTTOM, 0.6f, "productoView");
        folder2.addPlaceholder(AutoconsultaProductoBrowserView.ID + ":*");
        folder2.addView(AutoconsultaProductoBrowserView.ID);
        // The video view has only a placeholder, so it is not open at start but opens in this
        // folder when shown.
        folder2.addPlaceholder(AutoconsultaVideoView.ID + ":*");
		folder2.addPlaceholder(AutoconsultaGrupoView.ID + ":*");
        folder2.addView(AutoconsultaGrupoView.ID);
    }


    public static void showDefaultView(){

    }

}
