/*
 * Adapts a Grupo entity into a flat row of display strings for a search grid. The constructor
 * copies each value once from the entity and from its related tipo-grupo and creation-node
 * objects, so later changes to the entity do not reach the row. The class-level order annotation
 * lists the column properties in display order, and each annotated getter gives that column's
 * label key, width and sortable flag.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

@GridColumnOrder(order = { "codigo", "nombre", "tipoGrupo", "nodo", "codigoJerarquico", "orden" })
public class GrupoDeProductosSearchGridRow extends BaseSearchGridRow<Grupo> {

	private String codigo;
	private String nombre;
	private String tipoGrupo;
	private String nodo;
	private String codigoJerarquico;
	private String orden;

	// Tipo grupo and creation node are dereferenced without checks, so the Grupo must have both
	// set. The codigo column shows the external code, while codigoJerarquico takes the entity's
	// own code.
	public GrupoDeProductosSearchGridRow(final Grupo grupo) {
		super(grupo);
		setCodigo(grupo.getCodigoExterno());
		setNombre(grupo.getNombre());
		setTipoGrupo(grupo.getTipoGrupo().getDescripcion());
		setNodo(grupo.getNodoCreacion().getNombre());
		setCodigoJerarquico(grupo.getCodigo());
		// A null orden becomes an empty string, so the column never holds null; an orden of 3 is
		// shown as "3".
		if (grupo.getOrden() != null) {
			setOrden(grupo.getOrden().toString());
		} else {
			setOrden("");
		}	
	}

	public Grupo getGrupo() {
		return getBaseEntity();
	}

	@GridColumn(label = "@@Codigo", width = 100, wrapText = false, sortable = true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(final String codigo) {
		this.codigo = codigo;
	}

	@GridColumn(label = "@@Nombre", width = 390, wrapText = false, sortable = true)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public void setTipoGrupo(final String tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	@GridColumn(label = "@@TipoGrupo", width = 200, wrapText = false, sortable = true)
	public String getTipoGrupo() {
		return tipoGrupo;
	}

	@GridColumn(label = "@@Nodo", width = 180, wrapText = false, sortable = true)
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
