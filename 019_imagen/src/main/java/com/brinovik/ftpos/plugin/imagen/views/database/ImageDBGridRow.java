/*
 * Wraps a stored Imagen as a row of an annotated grid, reading each column from the entity. The
 * thumbnail is converted from the entity's stored thumbnail bytes the first time it is requested.
 * The finder view fills in the full file bytes when the row is first shown.
 */
package com.brinovik.ftpos.plugin.imagen.views.database;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@GridColumnOrder(order={"thumbnail", "nombre", "ancho", "alto", "peso", "nodoCreacionImagen"})
public class ImageDBGridRow extends AbstractImagenGridRow<Imagen>{

	private Imagen imagen;
	private Image thumbnail;
	// The full image file bytes, which stay null until the finder view loads them from the
	// entity's ImagenArchivo.
	private byte[] imagefileBuffer = null;


	// The placeholder is loaded once and shared; getThumbnail in this class doesn't use it.
	private static Image noImagenThumbnail;
	public static Image getNoImagenThumbnail(){
		if (noImagenThumbnail==null){
			noImagenThumbnail = GUIHelper.getImage(ImageDBGridRow.class, "/image/no_imagen.jpg");
		}
		return noImagenThumbnail;
	}
	
	public ImageDBGridRow(Imagen imagen) {
		super();
		setRowEntity(imagen);
	}


	@Override
	@GridColumn(label="Thumbnail", width = 130, hAlign=GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, editableChecker=FalseEditable.class)
	public Image getThumbnail() {
		if (thumbnail==null){
			// The image is converted on the current display and cached; if the conversion returns
			// null, it is tried again on the next call.
			thumbnail = ImageUtilsSWT.getSWTImage(Display.getCurrent(), this.getRowEntity().getThumbnail());
		}
		return thumbnail;
	}

	@Override
	@GridColumn(width=250, label = "Nombre", wrapText=true, sortable=true)
	public String getNombre() {
		return this.getRowEntity().getNombre();
	}

	@GridColumn(label="Ancho", width=60, numberFormatPattern="0", sortable=true)
	public Integer getAncho(){
		// The cast narrows the entity's value to int for the number column, as in getAlto below.
		return (int)this.getRowEntity().getAncho();
	}

	@GridColumn(label="Alto", width=60, numberFormatPattern="0", sortable=true)
	public Integer getAlto(){
		return (int)this.getRowEntity().getAlto();
	}

	@GridColumn(label="Peso (kb)", width=80, numberFormatPattern="#,##0", sortable=true)
	public Integer getPeso(){
		// Integer division rounds down to whole kilobytes, so 2047 bytes shows as 1.
		return this.getRowEntity().getPeso() / 1024;
	}

	@Override
	@GridColumn(label="Nodo creación", width=80, sortable=true)
	public String getNodoCreacionImagen(){
		// This expects the image to have a creation node set.
		return this.getRowEntity().getNodoCreacion().getNombre();
	}
	
	
	public static List<ImageDBGridRow> getList(){
		return new ArrayList<ImageDBGridRow>();
	}

	@Override
	public Imagen getRowEntity() {
		return this.imagen;
	}


	@Override
	public void setRowEntity(Imagen imagen) {
		this.imagen = imagen;
	}


	public byte[] getFileBuffer() {
		return imagefileBuffer;
	}


	public void setImagefileBuffer(byte[] imagefileBuffer) {
		this.imagefileBuffer = imagefileBuffer;
	}


	@Override
	public String getObservacion() {
		return null;
	}
}
