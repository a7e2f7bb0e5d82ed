/*
 * Turns a stock movement held in a Valor into a grid row for a receiving screen. Each constructor
 * copies the Valor's observations, modification user alias, modification date and primary and
 * secondary entity names into display fields. Getters annotated with GridColumn then expose those
 * fields in the order set by GridColumnOrder. Several fields written here (valor, id, numero,
 * aStock, fechaHora, depositoStr, usuarioModificacion) are inherited rather than declared in this
 * class. The nested validator accepts only positive whole or decimal numbers for edited cells.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Entries are the property names of the annotated getters below, such as depositoOrigenStr for
 * getDepositoOrigenStr, so the list must change together with any renamed getter.
 */
@GridColumnOrder(order = {"estado","depositoOrigenStr","depositoDestinoStr","numero","fechaHora","fechaHoraModificacion", "usuarioCreacion","usuarioModificacion","observacion"})
public class RecibirMovimientosDepositosGridRow extends AbstractInventarioGridRow implements Comparable<StockGridRow>{
	private String inventario;
	private String exportado;
	private String estado;
	// The Deposito objects are set only through their setters; the constructors fill just the
	// String names.
	private Deposito depositoOrigen;
	// Set in the constructors from depositoStr, so it holds the primary entity name or PRINCIPAL.
	private String depositoOrigenStr;
	private Deposito depositoDestino;
	private String depositoDestinoStr;

	private String observacion;
	private Calendar fechaHoraModificacion;

	// Accepts a value only when it converts to a number strictly greater than zero. Integer and
	// BigDecimal values are used as they are. A String is parsed as a whole Long, so "12" passes,
	// while "1.5" or "abc" throw and give false. Null or any other type, such as Double, keeps the
	// -1 starting value and is rejected, as is "0".
	public static class MayorACeroValidator implements
			DataValidator<RecibirMovimientosDepositosGridRow> {
		@Override
		public boolean validate(Object newValue,
				RecibirMovimientosDepositosGridRow row) {
			BigDecimal valor = BigDecimal.valueOf(-1);
			try {
				if (newValue != null) {
					if (newValue instanceof Integer) {
						valor = new BigDecimal(((Integer) newValue).intValue());
					} else if (newValue instanceof BigDecimal) {
						valor = (BigDecimal) newValue;
					} else if (newValue instanceof String) {
						valor = new BigDecimal(Long.valueOf(
								newValue.toString()).longValue());
					}
				}
			} catch (Exception e) {
				return false;
			}
			if (valor.compareTo(BigDecimal.ZERO) > 0) {
				return true;
			} else {
				return false;
			}
		}

	}
	public RecibirMovimientosDepositosGridRow() {
		super();
	}
	// valor is dereferenced at once, so a null Valor throws NullPointerException. The optional
	// Valor fields are copied only when present, so observacion, usuarioModificacion and
	// fechaHoraModificacion otherwise stay null. For example, a Valor with no primary entity and a
	// secondary entity named X gives ORIGEN PRINCIPAL and DESTINO X.
	public RecibirMovimientosDepositosGridRow(Valor valor, Long id, String inventario, String numero, String aStock, String exportado, String usuarioCreacion,
											  Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.inventario=inventario;
		this.numero = numero;
		this.aStock = aStock;
		this.exportado = exportado;
		this.setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;
		if(valor.getObservaciones()!=null)
			this.observacion=valor.getObservaciones();
		if(valor.getObjUsuarioModificacion()!=null)
			this.usuarioModificacion=valor.getObjUsuarioModificacion().getAlias();
		if(valor.getFechaModificacion()!=null)
			this.fechaHoraModificacion=valor.getFechaModificacion();
		if(valor.getEntidadThin()!=null)
			this.depositoStr=valor.getEntidadThin().getNombre();
		else
			this.depositoStr="PRINCIPAL";
		// This copies depositoStr once at construction; a later change to either field does not
		// update the other.
		this.depositoOrigenStr=depositoStr;
		if(valor.getEntidadSecundariaThin()!=null)
			this.setDepositoDestinoStr(valor.getEntidadSecundariaThin().getNombre());
		else
			this.setDepositoDestinoStr("PRINCIPAL");

	}
	// Same steps as the constructor above, except that inventario is never set and stays null.
	public RecibirMovimientosDepositosGridRow(Valor valor, Long id, String numero, String aStock, String exportado, String usuarioCreacion,
											  Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.numero = numero;
		this.aStock = aStock;
		this.exportado = exportado;
		this.setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;
		if(valor.getObservaciones()!=null)
			this.observacion=valor.getObservaciones();
		if(valor.getObjUsuarioModificacion()!=null)
			this.usuarioModificacion=valor.getObjUsuarioModificacion().getAlias();
		if(valor.getFechaModificacion()!=null)
			this.fechaHoraModificacion=valor.getFechaModificacion();
		if(valor.getEntidadThin()!=null)
			this.depositoStr=valor.getEntidadThin().getNombre();
		else
			this.depositoStr="PRINCIPAL";
		this.depositoOrigenStr=depositoStr;
		if(valor.getEntidadSecundariaThin()!=null)
			this.setDepositoDestinoStr(valor.getEntidadSecundariaThin().getNombre());
		else
			this.setDepositoDestinoStr("PRINCIPAL");

	}
	// Compares this row's numero with the other row's numeroPedido by String ordering. A null
	// numero here, or a null numeroPedido on the other row, throws NullPointerException.
	@Override
	public int compareTo(StockGridRow row) {
		return this.getNumero().compareTo(row.getNumeroPedido());
	}
	

	@GridColumn(label = "Estado", width = 100, wrapText = false, sortable = true)
	public String getEstado() {
		return this.estado;

	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Deposito getDepositoOrigen() {
		return depositoOrigen;
	}

	public void setDepositoOrigen(Deposito depositoOrigen) {
		this.depositoOrigen = depositoOrigen;
	}

	@GridColumn(label = "ORIGEN", width = 150, wrapText = true, sortable = true)
	public String getDepositoOrigenStr() {
		return depositoOrigenStr;
	}

	public void setDepositoOrigenStr(String depositoOrigenStr) {
		this.depositoOrigenStr = depositoOrigenStr;
	}

	@GridColumn(label = "DESTINO", width = 150, wrapText = true, sortable = true)
	public String getDepositoDestinoStr() {
		return depositoDestinoStr;
	}

	public void setDepositoDestinoStr(String depositoDestinoStr1) {
		this.depositoDestinoStr = depositoDestinoStr1;
	}

	// The inherited numero is shown under the label Nombre.
	@Override
	@GridColumn(label = "Nombre", width = 150, wrapText = false, sortable = true)
	public String getNumero() {
		return this.numero;

	}
	@Override
	@GridColumn(label="Fec. Crea.", hAlign=GridColumn.HorizontalAlignment.CENTER, width=130, wrapText=false, sortable=true, dateTimeFormatPattern=ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaHora() {
		return this.fechaHora;
	}

	@Override
	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	// Holds the Valor's modification date, or null when the Valor has none.
	@GridColumn(label="Fec. Mod.", hAlign=GridColumn.HorizontalAlignment.CENTER, width=130, wrapText=false, sortable=true, dateTimeFormatPattern=ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaHoraModificacion() {
		return fechaHoraModificacion;
	}

	public void setFechaHoraModificacion(Calendar fechaHoraModificacion) {
		this.fechaHoraModificacion = fechaHoraModificacion;
	}


	@Override
	@GridColumn(label="U. Crea.", width=200, wrapText=false, sortable=true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}
	@Override
	@GridColumn(label="U. Mod.", width=200, wrapText=false, sortable=true)
	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}

	@GridColumn(label = "Observaciones", width = 150, wrapText = true, sortable = true)
	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public Deposito getDepositoDestino() {
		return depositoDestino;
	}

	public void setDepositoDestino(Deposito depositoDestino) {
		this.depositoDestino = depositoDestino;
	}


	public String getInventario(){
		return inventario;
	}
	public void setInventario(String inventario){
		this.inventario=inventario;
	}

	@Override
	public String getaStock(){
		return this.aStock;
	}

	public String getExportado() {
		return exportado;
	}

	public void setExportado(String exportado) {
		this.exportado = exportado;
	}

	// Returns the inherited value, which the constructors set to the primary entity name or
	// PRINCIPAL.
	@Override
	public String getDepositoStr() {
		return super.getDepositoStr();
	}
	
	
}
