/*
 * Search-grid row that pairs a SubTipoValor, held by the TipoBasicNodoSearchGridRow base as its
 * tipo, with an Entidad. Three getters carry GridColumn annotations, but GridColumnOrder lists
 * only descripcion and nombreEntidad. The display text joins both parts for the search dialog.
 */
package com.brinovik.ftpos.plugin.ventas.totales.formapagosearch;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

@GridColumnOrder(order={
		FormaDePagoGridRow.COL_SUB_TIPO_VALOR,
		FormaDePagoGridRow.COL_ENTIDAD
})
public class FormaDePagoGridRow extends TipoBasicNodoSearchGridRow<SubTipoValor> {

	public static final String COL_SUB_TIPO_VALOR = "descripcion";
	public static final String COL_ENTIDAD = "nombreEntidad";
	
	// Set once and never checked. getNombreEntidad, getNodo and getDisplayText all dereference it,
	// so a null entidad makes them throw.
	private final Entidad entidad;
	
	public FormaDePagoGridRow(SubTipoValor subTipoValor,Entidad entidad) {
		super(subTipoValor);
		this.entidad = entidad;
	}
	
	public SubTipoValor getSubTipoValor() {
		return super.getTipo();
	}
	
	public Entidad getEntidad(){
		return this.entidad;
	}
	
	@Override
	@GridColumn(label="Tipo de Valor", width = 300)
	public String getDescripcion() {
		return super.getDescripcion();
	}
	
	@GridColumn(label = "Entidad", width = 300)
	public String getNombreEntidad(){
		return entidad.getNombre();
	}
	
	// Unlike the other two columns, this one is sortable and has text wrapping turned off.
	@GridColumn(label="Nodo creación", width = 100, wrapText = false, sortable=true)
	public String getNodo(){
		return entidad.getNodoCreacion().getNombre();
	}
	
	@Override
	public String getDisplayText(){
		// String.valueOf turns a null descripcion into the text "null". For example, descripcion
		// "Efectivo" with entidad name "Caja" gives "Efectivo - Caja".
		return new StringBuilder(String.valueOf(super.getTipo().getDescripcion())).append(" - ").append(entidad.getNombre()).toString();		
	}
	
	@Override
	public String toString() {
		return new StringBuilder("FormaDePagoGridRow[").append(this.getDisplayText()).append("]").toString();
	}
	
}
