/*
 * Turns a Telefono into a flat grid row whose annotated getters become six editable, unsortable
 * columns, ordered by the property names in GridColumnOrder. The type's description is copied into
 * its own string field so the Tipo column reads plain text. setTipoTelefono refreshes that copy.
 * Every text getter except the type description turns null into an empty string, so empty cells
 * never show null.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;

/**
 * Each name here must match a getter's property name; COL_TIPO repeats "tipoTelefonoDesc" so other
 * code can refer to the type column by a constant.
 */
@GridColumnOrder(order = {"discado", "prefijo", "numero", "interno", "tipoTelefonoDesc", "observaciones" })
public class ItemTelefonoGridRow implements OneLineBigHeaderFTPosConfiguredGridRow{

	private String discado;
	private String prefijo;
	private String numero;
	private String interno;
	private String observaciones;
	// Carried so the row can be matched back to its Telefono; it has no GridColumn getter, so it
	// is never shown.
	private Long id;
	private TipoTelefono tipoTelefono;
	
	// Cached copy of tipoTelefono's description. Only setTipoTelefono keeps it in step with the
	// type, while setTipoTelefonoDesc can set it on its own.
	private String tipoTelefonoDesc;
	public static final String COL_TIPO = "tipoTelefonoDesc";
	
	
	// Both telefono and its TipoTelefono must be non-null, because the last line calls
	// getDescripcion on the type.
	public ItemTelefonoGridRow(Telefono telefono){
		super();
		this.discado = telefono.getDiscado();
		this.prefijo = telefono.getPrefijo();
		this.numero = telefono.getNumero();
		this.interno = telefono.getInterno();
		this.tipoTelefono = telefono.getTipoTelefono();
		this.observaciones = telefono.getObservacion();
		this.id = telefono.getId();
		this.tipoTelefonoDesc = telefono.getTipoTelefono().getDescripcion();
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	// Leaves every field null. The text getters then return "", while getTipoTelefonoDesc and
	// getTipoTelefono return null.
	public ItemTelefonoGridRow(){
		super();
	}
	
	@GridColumn(label = "Discado", width = 60, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getDiscado(){
		// Null becomes "" so the cell shows empty text. The same rule holds for prefijo, numero,
		// interno and observaciones.
		return discado != null ? discado : "";
	}
	
	public void setDiscado(String discado){
		this.discado = discado;
	}
	
	@GridColumn(label = "Prefijo", width = 100, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getPrefijo(){
		return prefijo != null ? prefijo : "";
	}
	
	public void setPrefijo(String prefijo){
		this.prefijo = prefijo;
	}
	
	@GridColumn(label = "Número", width = 250, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getNumero(){
		return numero != null ? numero : "";
	}
	
	public void setNumero(String numero){
		this.numero = numero;
	}
	
	@GridColumn(label = "Interno", width = 100, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getInterno(){
		return interno != null ? interno : "";
	}

	public void setInterno(String interno){
		this.interno = interno;
	}
	
	@GridColumn(label = "Observaciones", width = 450, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getObservaciones(){
		return observaciones != null ? observaciones : "";
	}

	public void setObservaciones(String observaciones){
		this.observaciones = observaciones;
	}
	
	@GridColumn(label = "Tipo", width = 250, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getTipoTelefonoDesc() {
		// Unlike the other column getters, this returns null as it is when no type was set.
		return tipoTelefonoDesc;
	}
	
	public TipoTelefono getTipoTelefono(){
		return tipoTelefono;
	}
	
	public void setTipoTelefono(TipoTelefono tipoTelefono){
		this.tipoTelefono = tipoTelefono;
		// tipoTelefono must be non-null here, since its description is read at once to keep the
		// Tipo column in step.
		this.setTipoTelefonoDesc(tipoTelefono.getDescripcion());
	}

	public void setTipoTelefonoDesc(String tipoTelefonoDesc) {
		this.tipoTelefonoDesc = tipoTelefonoDesc;
	}


}
