package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.IDisposableGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftweb.app.manager.Basic;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Grilla implementada para mostrar una vista previa de las imagenes que se van a actualizar masivamente en la base. 
 */
@GridStyle(rowHeight=AbstractImagenGridRow.THUMBNAIL_ROW_HEIGHT, rowTextLines=1)
public abstract class AbstractImagenGridRow<Entity extends Basic> implements DefaultFTPosConfiguredGridRow, IDisposableGridRow {

	/**
	 * Thumbnail size in pixels. The column and row add 2 pixels each, so a 128x96 thumbnail sits
	 * in a 130-wide column and a 98-high row.
	 */
	public static final int THUMBNAIL_WIDTH = 128;
	public static final int THUMBNAIL_HEIGHT = 96;
	public static final int THUMBNAIL_COLUMN_WIDTH = THUMBNAIL_WIDTH + 2;
	public static final int THUMBNAIL_ROW_HEIGHT = THUMBNAIL_HEIGHT + 2;

	/**
	 * Obtiene la miniatura de la imagen.
	 * 
	 * @return
	 */
	@GridColumn(label="Imagen", width=THUMBNAIL_COLUMN_WIDTH,
			hAlign = GridColumn.HorizontalAlignment.CENTER,
			vAlign = GridColumn.VerticalAlignment.MIDDLE,
			editableChecker=FalseEditable.class)
	public abstract Image getThumbnail();

	@GridColumn(width=250, label = "Producto", wrapText=true, sortable=true)
	public abstract String getNombre();

	@GridColumn(label = "Observación", sortable=true)
	public abstract String getObservacion();

	/**
	 * Obtiene el nodo de la imagen original.
	 * @return
	 */
	@GridColumn(label = "Nodo Imagen", width=100, sortable=true)
	public abstract String getNodoCreacionImagen();

	/**
	 * Not a grid column because it has no GridColumn annotation. It links the row to its entity.
	 */
	public abstract Entity getRowEntity();

	public abstract void setRowEntity(Entity rowEntity);

	private Image thumbnailImage;

	private byte[] thumbnailSource;

	/**
	 * The SWT image of a thumbnail, made again only when the thumbnail changes, so that repaints
	 * don't each create a native image. The grid disposes it with the row.
	 */
	protected Image getThumbnailImage(byte[] thumbnail) {
		if (thumbnailImage == null || thumbnailImage.isDisposed() || thumbnailSource != thumbnail) {
			dispose();
			thumbnailSource = thumbnail;
			thumbnailImage = ImageUtilsSWT.getSWTImage(Display.getCurrent(), thumbnail);
		}
		return thumbnailImage;
	}

	@Override
	public void dispose() {
		if (thumbnailImage != null && !thumbnailImage.isDisposed()) {
			thumbnailImage.dispose();
		}
	}

}
