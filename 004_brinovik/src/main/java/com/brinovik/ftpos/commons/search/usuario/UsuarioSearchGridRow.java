/*
 * Grid row that wraps one SegUsuario and shows three read-only, sortable columns. The columns are
 * alias, description and the description of the creation node, in the order given by
 * GridColumnOrder. Rows sort by description, and the display text is the user's toString.
 */
package com.brinovik.ftpos.commons.search.usuario;

import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.seguridadHiber.model.SegUsuario;

@GridColumnOrder(order = { "alias", "descripcion" , "nodoCreacion"})
public class UsuarioSearchGridRow extends AbstractBasicSearchGridRow<SegUsuario>
		implements Comparable<UsuarioSearchGridRow> {

	public UsuarioSearchGridRow(SegUsuario receptor) {
		super(receptor);
	}

	public SegUsuario getUsuario() {
		return super.getBaseEntity();
	}

	@GridColumn(label = "Alias", width = 200, wrapText = false, sortable=true, editableChecker=FalseEditable.class)
	public String getAlias() {
		return getUsuario().getAlias();
	}

	@GridColumn(label = "Descripcion", width = 300, wrapText = false, sortable=true, editableChecker=FalseEditable.class)
	public String getDescripcion() {
		return getUsuario().getDescripcion();
	}

	@GridColumn(label = "Nodo Creación", width = 300, wrapText = false, sortable=true, editableChecker=FalseEditable.class)
	public String getNodoCreacion() {
		// The user's creation node must be non-null, or this getter throws.
		return getUsuario().getNodoCreacion().getDescripcion();
	}

	@Override
	public int compareTo(UsuarioSearchGridRow o) {
		// Both rows need a non-null description, because String.compareTo is called on this row's
		// value.
		return this.getDescripcion().compareTo(o.getDescripcion());
	}

	@Override
	public String getDisplayText() {
		return getUsuario().toString();
	}

}
