/*
 * Builds a fixed workbench layout that hides the editor area and docks the device view in a folder
 * on its left and the installation view in a folder on its right, neither closeable. The
 * constructor turns off forced identification in the superclass before any layout is created. The
 * ID is a static field, so setId changes the value that getId returns on every instance.
 */
package com.brinovik.ftpos.plugin.menufiscal;

import com.brinovik.ftpos.commons.perspective.Perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveECF extends Perspective {

    /**
     * Static and non-final, so a setId call on any instance replaces the id seen by all of them.
     */
    public static String ID = "com.brinovik.ftpos.plugin.menufiscal.PerspectiveECF";

    public PerspectiveECF() {
        super();
        super.setForceIdentify(false);
    }

    public String getId() {
        return ID;
    }

    public void setId(String id) {
        ID = id;
    }

    /**
     * The toolbar is added first, then both folders are split off the editor area, which stays
     * part of the layout while hidden.
     */
    public void createInitialLayout(IPageLayout layout) {
        addToolBarLayout(layout);
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);

        // With LEFT and 0.35 the new folder takes about 35% of the editor area's width.
        IFolderLayout folderDispositivo = layout.createFolder("dispositivo",
                IPageLayout.LEFT, 0.35f, editorArea);

        // With RIGHT and 0.75 the editor area keeps about 75% and this folder gets the remaining
        // 25%.
        IFolderLayout folderRestodelmundo = layout.createFolder(
                "restodelmundo", IPageLayout.RIGHT, 0.75f, editorArea);

        // The ":*" placeholder lets further instances of the view, opened with any secondary id,
        // stack in this same folder.
        folderDispositivo
                .addPlaceholder("com.brinovik.ftpos.plugin.menufiscal.views.ecfView:*");
        folderDispositivo
                .addView("com.brinovik.ftpos.plugin.menufiscal.views.ecfView");

        folderRestodelmundo
                .addPlaceholder("com.brinovik.ftpos.plugin.menufiscal.views.instalacionview:*");
        folderRestodelmundo
                .addView("com.brinovik.ftpos.plugin.menufiscal.views.instalacionview");

        // Travamos a janela dos dispositivos
        layout.getViewLayout(
                "com.brinovik.ftpos.plugin.menufiscal.views.ecfView")
                .setCloseable(false);
        // Travamos a janela da instalação
        layout.getViewLayout(
                "com.brinovik.ftpos.plugin.menufiscal.views.instalacionview")
                .setCloseable(false);
    }
}
