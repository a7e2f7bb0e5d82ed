package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.imagen.PerspectiveImagen;
import com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener;

/**
 * Vista que delega las acciones de imagen en el ejecutor por defecto de la perspectiva.
 */
public abstract class ImagenControlledView<T extends ImagenControlledView<?>> extends ControlledView<T> 
	implements IActionImageListener {

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onConfirm()
	 */
	@Override
	public void onConfirm() {
		// Every action goes to the perspective's default executor, so all views extending this
		// class share one handler. A subclass that overrides a method changes it only for itself.
		PerspectiveImagen.getDefaultActionExecutor().onConfirm();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onCancel()
	 */
	@Override
	public void onCancel() {
		PerspectiveImagen.getDefaultActionExecutor().onCancel();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onInsert()
	 */
	@Override
	public void onInsert() {
		PerspectiveImagen.getDefaultActionExecutor().onInsert();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onDelete()
	 */
	@Override
	public void onDelete() {
		PerspectiveImagen.getDefaultActionExecutor().onDelete();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onChangeDirectory()
	 */
	@Override
	public void onChangeDirectory() {
		PerspectiveImagen.getDefaultActionExecutor().onChangeDirectory();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.imagen.actions.IActionImageListener#onSearchDatabase()
	 */
	@Override
	public void onSearchDatabase() {
		PerspectiveImagen.getDefaultActionExecutor().onSearchDatabase();
	}

}
