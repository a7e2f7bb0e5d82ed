/*
 * Wraps one address group as a search-grid row by copying its values into string fields once, at
 * construction. The fields are the external code, name, group-type description, creating node
 * name, hierarchical code and order. The annotated getters feed grid columns whose labels are
 * message keys. tipoGrupo is copied but has no column.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

@GridColumnOrder(order = { "codigo", "nombre", "nodo", "codigoJerarquico", "orden" })
public class GrupoDeDireccionesSearchGridRow extends BaseSearchGridRow<GrupoDeDirecciones> {

	private String codigo;
	private String nombre;
	private String tipoGrupo;
	private String nodo;
	private String codigoJerarquico;
	private String orden;

	// Both the group's type and its creating node are dereferenced here, so neither may be null.
	// Later changes to the group do not reach the row, because the values are copied now.
	public GrupoDeDireccionesSearchGridRow(GrupoDeDirecciones grupo) {
		super(grupo);
		setCodigo(grupo.getCodigoExterno());
		setNombre(grupo.getNombre());
		setTipoGrupo(grupo.getTipoGrupo().getDescripcion());
		setNodo(grupo.getNodoCreacion().getNombre());
		// The hierarchical-code column takes getCodigo, while the code column takes
		// getCodigoExterno.
		setCodigoJerarquico(grupo.getCodigo());
		// A null order becomes an empty string so the column never shows null; an order of 3 shows
		// as "3".
		if (grupo.getOrden() != null) {
			setOrden(grupo.getOrden().toString());
		} else {
			setOrden("");
		}
	}

	public GrupoDeDirecciones getGrupo() {
		return getBaseEntity();
	}

	@GridColumn(label = "@@Codigo", width = 100, wrapText = false, sortable = true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@GridColumn(label = "@@Nombre", width = 350, wrapText = false, sortable = true)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTipoGrupo(String tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	public String getTipoGrupo() {
		return tipoGrupo;
	}

	@GridColumn(label = "@@Nodo", width = 180, wrapText = false, sortable = true)
	public String getNodo() {
		return nodo;
	}

	public void setNodo(String nodo) {
		this.nodo = nodo;
	}

	@Override
	public String getDisplayText() {
		return getNombre();
	}

	@GridColumn(label = "@@CodigoJerarquico", width = 100, wrapText = false, sortable = true)
	public String getCodigoJerarquico() {
		return codigoJerarquico;
	}

	public void setCodigoJerarquico(String codigoJerarquico) {
		this.codigoJerarquico = codigoJerarquico;
	}

	@GridColumn(label = "@@orden", width = 50, wrapText = false, sortable = true)
	public String getOrden() {
		return orden;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	};

}
