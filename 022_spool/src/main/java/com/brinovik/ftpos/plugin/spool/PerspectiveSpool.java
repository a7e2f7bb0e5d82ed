/*
 * Builds the spool workbench perspective with the editor area hidden and its space split into two
 * view folders. createInitialLayout first adds the inherited toolbar layout, then places a device
 * folder on one side and a second folder holding the other spool views. For each view it registers
 * a placeholder and then adds the primary view. It ends by setting whether each view can be
 * closed. ID and SHOW_CANTIDAD_IMPRESION_VIEW are static, so every instance shares them.
 */
package com.brinovik.ftpos.plugin.spool;

import com.brinovik.ftpos.commons.perspective.Perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveSpool extends Perspective {
	public static String ID = "com.brinovik.ftpos.plugin.spool.PerspectiveSpool";

	/**
	 * Read only inside createInitialLayout, so it has to be set before the perspective builds its
	 * layout for it to take effect.
	 */
	public static boolean SHOW_CANTIDAD_IMPRESION_VIEW = true;

	public PerspectiveSpool() {
		super.setForceIdentify(true);
	}

	public String getId() {
		return ID;
	}

	/**
	 * Writes the static field, which changes the ID that getId returns for every instance, not
	 * just this one.
	 */
	public void setId(String ID) {
		PerspectiveSpool.ID = ID;
	}

	public void createInitialLayout(IPageLayout layout) {
		addToolBarLayout(layout);
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// The numbers 1 and 2 are the IPageLayout LEFT and RIGHT constants, and each ratio divides
		// the space of the editor area.
		IFolderLayout folderDispositivo = layout.createFolder("dispositivo", 1, 0.35f, editorArea);
		IFolderLayout folderRestodelmundo = layout.createFolder("restodelmundo", 2, 0.75f, editorArea);

		// The ":*" wildcard matches any secondary id of this view, so extra instances of it open
		// in this same folder.
		folderDispositivo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.dispositivoview:*");
		folderDispositivo.addView("com.brinovik.ftpos.plugin.spool.views.dispositivoview");

		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.impresionview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.cierreview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.programacionview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.asignacionview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.cantidadimpresionesview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.instalacionview:*");
		folderRestodelmundo.addPlaceholder("com.brinovik.ftpos.plugin.spool.views.configuracionview:*");

		// Views are added in this order, and that order sets the order of their tabs in the
		// folder.
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.impresionview");
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.cierreview");
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.programacionview");
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.asignacionview");
		if (SHOW_CANTIDAD_IMPRESION_VIEW) {
			folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.cantidadimpresionesview");
		}
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.instalacionview");
		folderRestodelmundo.addView("com.brinovik.ftpos.plugin.spool.views.configuracionview");

		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.dispositivoview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.impresionview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.cierreview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.programacionview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.asignacionview").setCloseable(false);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.cantidadimpresionesview").setCloseable(false);
		// The installation view is the only view in this perspective that the user can close.
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.instalacionview").setCloseable(true);
		layout.getViewLayout("com.brinovik.ftpos.plugin.spool.views.configuracionview").setCloseable(false);
	}
}
