/*
 * Wraps one entity group as a search-grid row by copying its values into string fields once, at
 * construction. The fields are the external code, name, type description, creating node name,
 * hierarchical code and order. The name column, and with it the display text, joins the name and
 * the type description. The getters feed grid columns whose labels are message keys.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

@GridColumnOrder(order = { "codigo", "nombre", "nodo", "codigoJerarquico", "orden" })
public class GrupoDeEntidadesSearchGridRow extends BaseSearchGridRow<GrupoDeEntidades> {

	private String codigo;
	private String nombre;
	private String tipoGrupo;
	private String nodo;
	private String codigoJerarquico;
	private String orden;

	// The group's type and creating node are dereferenced, so both must be present; the row does
	// not see later edits to the group.
	public GrupoDeEntidadesSearchGridRow(GrupoDeEntidades grupo) {
		super(grupo);
		setCodigo(grupo.getCodigoExterno());
		setNombre(grupo.getNombre());
		setTipoGrupo(grupo.getTipoGrupo().getDescripcion());
		setNodo(grupo.getNodoCreacion().getNombre());
		setCodigoJerarquico(grupo.getCodigo());
		// A null order is stored as an empty string, so the order column never shows null.
		if (grupo.getOrden() != null) {
			setOrden(grupo.getOrden().toString());
		} else {
			setOrden("");
		}
	}

	public GrupoDeEntidades getGrupo() {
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
		// Name "Norte" with type description "Zona" gives "Norte (Zona)"; a null name gives "null
		// (Zona)", because string concatenation prints null.
		return nombre + " (" + tipoGrupo + ")";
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
		// The display text therefore carries the type suffix as well.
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
	}

}
