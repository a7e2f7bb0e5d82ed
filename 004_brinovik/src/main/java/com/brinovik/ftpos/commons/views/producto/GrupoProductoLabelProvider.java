/*
 * Supplies the text for a three-column table of product groups, where every row element must be a
 * GrupoProducto; no column has an image.
 */
package com.brinovik.ftpos.commons.views.producto;

import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class GrupoProductoLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		GrupoProducto gp = (GrupoProducto) element;
		
		// Column 0 shows the group's type name, 1 the group name and 2 the name of the node that
		// created it; any other index throws, so the table must not ask for more than three
		// columns.
		switch (columnIndex) {
		case 0:
			return gp.getGrupo().getTipoGrupo().getNombre();
		case 1:
			return gp.getGrupo().getNombre();
		case 2:
			return gp.getGrupo().getNodoCreacion().getNombreNodo();
		default:
			throw new RuntimeException("Should not happen");
		}
		
	}
	

}
