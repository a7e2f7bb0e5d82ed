/*
 * Represents one product image as a row of an annotated grid, for an image already decoded in
 * memory rather than read from the database. The column getters read text from the product and the
 * size from the image. The weight is computed once, in the constructor, as the size of a PNG
 * encoding. The thumbnail is built only when leerImagen is called, so getThumbnail returns null
 * until then. If the thumbnail can't be built, a placeholder image shared by every row is shown
 * instead, and equality uses only the image, the product and repetidos.
 */
package com.brinovik.ftpos.plugin.imagen.views.bufferedImage;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.database.ImageDBGridRow;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@GridColumnOrder(order={"thumbnail", "nombre", "codigoExterno", "codigoBarras", "alto", "ancho", "peso", "formato", "nodo", "repetidos"})
public class ProductoImageGridRow extends AbstractImagenGridRow<Basic> {

	private static final Logger logger = Logger.getLogger(ProductoImageGridRow.class);
	
	// The placeholder is shared by every row of this class and is loaded once, on first request,
	// from a resource located through ImageDBGridRow.
	private static Image noImagenThumbnail;
	private Producto producto; 
	// The full-size image that the alto, ancho and peso columns are derived from.
	private BufferedImage image;
	private Image thumbnail;
	private Integer peso;
	private Integer repetidos;
	// The PNG bytes of the thumbnail, which stay null until leerImagen succeeds.
	private byte[] thumbnailBuffer;
	
	public static Image getNoImagenThumbnail(){
		if (noImagenThumbnail==null){
			noImagenThumbnail = GUIHelper.getImage(ImageDBGridRow.class, "/image/no_imagen.jpg");
		}
		return noImagenThumbnail;
	}
	
	public ProductoImageGridRow(Producto producto, Integer repetidos, BufferedImage image) {
		super();
		this.producto = producto;
		this.image = image;
		this.repetidos = repetidos;
		try {
			// Integer division rounds the size down to whole kilobytes: a 1500-byte PNG shows 1,
			// and any PNG under 1024 bytes shows 0. A failed encoding also gives 0.
			this.peso = ImageUtils.compressImageAsPNG(image).length / 1024;
		} catch (IOException e) {
			peso = 0;
		}
	}


	@Override
	@GridColumn(label="Thumbnail", width = 130, hAlign=GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, editableChecker=FalseEditable.class)
	public Image getThumbnail() {
		// This stays null until leerImagen has run, and after a failure it holds the shared
		// placeholder.
		return thumbnail;
	}

	@Override
	@GridColumn(width=250, label = "Descripcion", wrapText=true, sortable=true)
	public String getNombre() {
		return producto.getDescripcion();
	}

	@GridColumn(width=90, label="Codigo Externo", wrapText=true, sortable=true)
	public String getCodigoExterno(){
		return producto.getCodigoExterno();
	}

	@GridColumn(width=100, label="Codigo de Barras", wrapText=true, sortable=true)
	public String getCodigoBarras(){
		return producto.getCodigoBarra();
	}

	@GridColumn(label="Alto", width=60, numberFormatPattern="0", sortable=true)
	public Integer getAlto(){
		return this.image.getHeight();
	}

	@GridColumn(label="Ancho", width=60, numberFormatPattern="0", sortable=true)
	public Integer getAncho(){
		return this.image.getWidth();
	}

	@GridColumn(label="Peso (kb)", width=80, numberFormatPattern="#,##0", sortable=true)
	public Integer getPeso(){
		return peso;
	}

	@GridColumn(label="Formato", width=60, hAlign=GridColumn.HorizontalAlignment.CENTER, wrapText=true, sortable=true)
	public String getFormato(){
		// This is a constant because both peso and the thumbnail are measured from PNG encodings,
		// whatever the source format of the image was.
		return "png";
	}

	@GridColumn(label="Nodo", width=60, hAlign=GridColumn.HorizontalAlignment.CENTER, wrapText=true, sortable=true)
	public String getNodo(){
		return producto.getNodoCreacion().getNombre();
	}

	@GridColumn(label="Coincidencias", width=80, hAlign=GridColumn.HorizontalAlignment.CENTER, wrapText=true, sortable=true)
	public String getRepetidos(){
		return repetidos.toString();
	}

	public static List<ProductoImageGridRow> getList(){
		return new ArrayList<ProductoImageGridRow>();
	}

	// The method is synchronized and returns early once a thumbnail is set, so the work runs at
	// most once per row, even when the placeholder was used.
	public synchronized void leerImagen(){
		if (thumbnail!=null)
			return;
		BufferedImage thumbnailImage = null;
		try{
			// The image is scaled down to fit 128x96, encoded as PNG, and then decoded into an SWT
			// Image on the display of the calling thread.
			thumbnailImage = ImageUtils.resizeImageIfNeeded(image, 128, 96);
			thumbnailBuffer = ImageUtils.compressImageAsPNG(thumbnailImage);
			thumbnail = new Image(Display.getCurrent(), new ByteArrayInputStream(thumbnailBuffer));
		} catch(Exception e){
			// Si no se puede generar el thumbnail se muestra la imagen por defecto
			this.thumbnail = getNoImagenThumbnail();
			logger.error("No se puede redimensionar la imagen", e);
		} finally {
			// Flushing releases the intermediate image's resources, which is done once its bytes
			// have been copied into thumbnailBuffer or the attempt has failed.
			if (thumbnailImage!=null)
				thumbnailImage.flush();
		}
	}

	public byte[] getThumbnailBuffer(){
		return thumbnailBuffer;
	}
	
	@Override
	public String getObservacion() {
		// These rows have no backing entity, so the entity getters return null and setRowEntity
		// ignores its argument.
		return null;
	}
	
	@Override
	public String getNodoCreacionImagen() {
		return null;
	}

	@Override
	public Basic getRowEntity() {
		return null;
	}

	@Override
	public void setRowEntity(Basic entity) {
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals, leaving out the derived thumbnail and peso.
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + ((producto == null) ? 0 : producto.hashCode());
		result = prime * result + repetidos;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductoImageGridRow other = (ProductoImageGridRow) obj;
		if (image == null) {
			if (other.image != null)
				return false;
		} else if (!image.equals(other.image))
			return false;
		if (producto == null) {
			if (other.producto != null)
				return false;
		} else if (!producto.equals(other.producto))
			return false;
		if (repetidos == null) {
			if (other.repetidos != null)
				return false;
		} else if (!repetidos.equals(other.repetidos))
			return false;
		return true;
	}
}
