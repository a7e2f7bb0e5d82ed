/*
 * Presents a Grupo entity as a grid row. The thumbnail, name, observation and three creation-node
 * columns are read through annotated getters that delegate to the group given to setRowEntity.
 * Every getter dereferences grupo, so setRowEntity must run before the grid reads the row. The
 * image-node and NxGxI columns give null when the link they follow is absent, while the group-node
 * column expects a creation node to be present.
 */
package com.brinovik.ftpos.plugin.imagen.views.grupo;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.eclipse.swt.graphics.Image;

/**
 * Each name is a getter below without its get prefix, for example nodoCreacionNxGxI for
 * getNodoCreacionNxGxI.
 */
@GridColumnOrder(order = { "thumbnail", "nombre", "observacion", "nodoCreacionGrupo", "nodoCreacionImagen",
		"nodoCreacionNxGxI" })
public class GrupoImagenGridRow extends AbstractImagenGridRow<Grupo> {

	private Grupo grupo;

	@Override
	public Grupo getRowEntity() {
		return grupo;
	}

	@Override
	public void setRowEntity(Grupo entity) {
		this.grupo = entity;
	}

	@Override
	@GridColumn(label = "Imagen", width = 130, hAlign = GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, editableChecker = FalseEditable.class)
	public Image getThumbnail() {
		Imagen imagen = this.grupo.getImagen();
		if (imagen != null) {
			// The SWT image is made again only when the entity's thumbnail changes. A group
			// without an image shows an empty cell.
			return getThumbnailImage(imagen.getThumbnail());
		} else {
			return null;
		}
	}

	@Override
	@GridColumn(width = 250, label = "Nombre", wrapText = true, sortable = true)
	public String getNombre() {
		return this.grupo.getNombre();
	}

	@Override
	@GridColumn(label = "Observaci\u00f3n", sortable = true)
	public String getObservacion() {
		return this.grupo.getObservacion();
	}

	@GridColumn(label = "Nodo Grupo", width = 100, sortable = true)
	public String getNodoCreacionGrupo() {
		return this.grupo.getNodoCreacion().getNombreNodo();
	}

	@Override
	@GridColumn(label = "Nodo Imagen", width = 100, sortable = true)
	public String getNodoCreacionImagen() {
		// Null, like the empty thumbnail cell, when the group has no image.
		if (this.grupo.getImagen() != null) {
			return this.grupo.getImagen().getNodoCreacion().getNombreNodo();
		}
		return null;
	}
	@GridColumn(label = "Nodo NxGxI", width = 100, sortable = true)
	public String getNodoCreacionNxGxI() {
		// Null when the group has no node-per-group-image link; when the link exists, its node is
		// read directly.
		if (this.grupo.getNodoPorGrupoImagen() != null) {
			return this.grupo.getNodoPorGrupoImagen().getNodo().getNombreNodo();
		}
		return null;
	}
	
	
}
