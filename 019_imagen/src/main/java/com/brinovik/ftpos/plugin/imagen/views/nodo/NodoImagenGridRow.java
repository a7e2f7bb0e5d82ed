/*
 * Presents a Nodo entity as a grid row, with thumbnail, name and observation read through the node
 * given to setRowEntity. That node must be set before any getter runs. Unlike the group row, the
 * name can be written back to the entity with setNombre, and the image-node value is an empty
 * string rather than null when the node has no image.
 */
package com.brinovik.ftpos.plugin.imagen.views.nodo;

import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.eclipse.swt.graphics.Image;

/**
 * getNodoCreacionImagen also carries a column annotation, but it is not named in this order.
 */
@GridColumnOrder(order = { "thumbnail", "nombre", "observacion" })
public class NodoImagenGridRow extends AbstractImagenGridRow<Nodo> {

	private Nodo nodo;

	@Override
	public Nodo getRowEntity() {
		return nodo;
	}

	@Override
	public void setRowEntity(Nodo entity) {
		this.nodo = entity;
	}

	@Override
	@GridColumn(label = "Imagen", width = 130, hAlign = GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, editableChecker = FalseEditable.class)
	public Image getThumbnail() {
		Imagen imagen = this.nodo.getImagen();
		if (imagen != null) {
			// The SWT image is made again only when the thumbnail changes, or null when the node
			// has no image.
			return getThumbnailImage(imagen.getThumbnail());
		} else {
			return null;
		}
	}

	@Override
	@GridColumn(width = 250, label = "Nombre", wrapText = true, sortable = true)
	public String getNombre() {
		return this.nodo.getNombre();
	}

	// Writes straight through to the wrapped node, so the change lands on the entity itself.
	public void setNombre(String nombre) {
		this.nodo.setNombre(nombre);
	}

	@Override
	@GridColumn(label = "Observaci\u00f3n", sortable = false)
	public String getObservacion() {
		return this.nodo.getObservacion();
	}

	@Override
	@GridColumn(label = "Nodo Imagen", width = 100, sortable = false)
	public String getNodoCreacionImagen() {
		if (this.nodo.getImagen() != null) {
			return this.nodo.getImagen().getNodoCreacion().getNombreNodo();
		}
		// An empty string, not null, for a node without an image.
		return "";
	}


}
