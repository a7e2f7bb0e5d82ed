/*
 * Grid row for the address-group multiple-selection dialog, adding code, name, group type and
 * creation node columns to the base multiselect row. The constructor copies the values from the
 * entity once, and getDisplayText returns the name. The order annotation puts the selected column
 * first, and the style limits each row to one text line.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

@GridColumnOrder(order = { "selected", "codigo", "nombre", "tipoGrupo", "nodo"})
@GridStyle(rowTextLines = 1)
public class GrupoDeDireccionesMultipleSearchGridRow extends BaseMultiselectSearchGridRow<GrupoDeDirecciones> {

	private String codigo;
	private String nombre;
	private String tipoGrupo;
	private String nodo;
	public static final int THUMBNAIL_COLUMN_WIDTH = 130;

	// getGrupo reads the entity that super has just stored. Its tipo grupo and creation node must
	// be non-null because both are dereferenced directly.
	public GrupoDeDireccionesMultipleSearchGridRow(GrupoDeDirecciones baseEntity) {
		super(baseEntity);
		setCodigo(getGrupo().getCodigoExterno());
		setNombre(getGrupo().getNombre());
		setTipoGrupo(getGrupo().getTipoGrupo().getDescripcion());
		setNodo(getGrupo().getNodoCreacion().getNombre());
	}

	@GridColumn(label = "Código", width = 100, wrapText = false, sortable = true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(final String codigo) {
		this.codigo = codigo;
	}

	// Labels here are literal text, unlike the "@@" keys used by the product-group row.
	@GridColumn(label = "Nombre", width = 400, wrapText = false, sortable = true)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public void setTipoGrupo(final String tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	@GridColumn(label = "Tipo de Grupo", width = 300, wrapText = false, sortable = true) 
	public String getTipoGrupo() {
		return tipoGrupo;
	}

	@GridColumn(label = "Nodo", width = 300, wrapText = false, sortable = true) 
	public String getNodo() {
		return nodo;
	}

	public void setNodo(final String nodo) {
		this.nodo = nodo;
	}

	@Override
	public String getDisplayText() {
		return getNombre();
	}

	public GrupoDeDirecciones getGrupo() {
		return getBaseEntity();
	}
}
