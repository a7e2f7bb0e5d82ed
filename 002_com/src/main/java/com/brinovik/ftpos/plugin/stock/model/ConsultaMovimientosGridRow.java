/*
 * Grid row for a stock movement between two warehouses, listing voucher, origin, destination,
 * state, creation and modification dates and users, and notes. Both constructors read the given
 * Valor for the notes, the modifying user's alias, the modification date and the two warehouse
 * names, falling back to "PRINCIPAL" when an entity is missing. They differ only in whether
 * inventario is passed in. The nested MayorACeroValidator accepts only values above zero.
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

@GridColumnOrder(order = { "numero", "depositoOrigenStr", "depositoDestinoStr",
		"estado", "fechaHora", "fechaHoraModificacion", "usuarioCreacion",
		"usuarioModificacion", "observacion" })
public class ConsultaMovimientosGridRow extends AbstractInventarioGridRow
		implements Comparable<StockGridRow> {

	private String inventario;
	private String exportado;
	private String estado;
	// The constructors never fill the Deposito objects; only their setters do, while the grid
	// shows the String labels.
	private Deposito depositoOrigen;
	private String depositoOrigenStr;
	private Deposito depositoDestino;
	private String depositoDestinoStr;
	private String observacion;
	private Calendar fechaHoraModificacion;

	public static class MayorACeroValidator implements
			DataValidator<ConsultaMovimientosGridRow> {

		/**
		 * Starts from -1 so that null, or any type other than Integer, BigDecimal or String (a
		 * Long, for instance), fails. Strings go through Long.valueOf, so "12" passes, "0" and
		 * "-3" fail, and "2.5" or "abc" throw and return false. BigDecimal input is compared as it
		 * is, so 0.01 passes.
		 */
		public boolean validate(Object newValue,
				ConsultaMovimientosGridRow object) {
			BigDecimal valor = BigDecimal.valueOf(-1L);
			try {
				if (newValue != null) {
					if (newValue instanceof Integer) {
						valor = new BigDecimal(((Integer) newValue).intValue());
					} else if (newValue instanceof BigDecimal) {
						valor = (BigDecimal) newValue;
					} else if (newValue instanceof String) {
						valor = new BigDecimal(Long.valueOf(newValue.toString())
								.longValue());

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

	public ConsultaMovimientosGridRow() {

	}

	// Valor must be non-null because every derived field reads from it. The notes, modifier alias
	// and modification date are copied only when present; otherwise those fields are left as they
	// were.
	public ConsultaMovimientosGridRow(Valor valor, Long id, String inventario,
			String numero, String aStock, String exportado,
			String usuarioCreacion, Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.inventario = inventario;
		this.numero = numero;
		this.aStock = aStock;
		this.exportado = exportado;
		setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;

		if (valor.getObservaciones() != null) {
			this.observacion = valor.getObservaciones();
		}

		if (valor.getObjUsuarioModificacion() != null) {
			usuarioModificacion = valor.getObjUsuarioModificacion().getAlias();
		}
		if (valor.getFechaModificacion() != null) {
			this.fechaHoraModificacion = valor.getFechaModificacion();
		}

		if (valor.getEntidadThin() != null)
			depositoStr = valor.getEntidadThin().getNombre();
		else
			depositoStr = "PRINCIPAL";
		// The origin label mirrors depositoStr, so both show the same entity name or "PRINCIPAL".
		depositoOrigenStr = depositoStr;

		// The destination comes from the secondary entity. A Valor with no secondary entity shows
		// "PRINCIPAL" as destination, even when the origin is also "PRINCIPAL".
		if (valor.getEntidadSecundariaThin() != null)
			setDepositoDestinoStr(valor.getEntidadSecundariaThin().getNombre());
		else
			setDepositoDestinoStr("PRINCIPAL");
	}

	// Same derivation as the constructor above, but no inventario is passed, so that field stays
	// null.
	public ConsultaMovimientosGridRow(Valor valor, Long id, String numero,
			String aStock, String exportado, String usuarioCreacion,
			Calendar fechaHora, String estado) {
		super();
		this.valor = valor;
		this.id = id;
		this.numero = numero;
		this.aStock = aStock;
		this.exportado = exportado;
		setUsuarioCreacion(usuarioCreacion);
		this.fechaHora = fechaHora;
		this.estado = estado;

		if (valor.getObservaciones() != null) {
			this.observacion = valor.getObservaciones();
		}

		if (valor.getObjUsuarioModificacion() != null) {
			usuarioModificacion = valor.getObjUsuarioModificacion().getAlias();
		}
		if (valor.getFechaModificacion() != null) {
			this.fechaHoraModificacion = valor.getFechaModificacion();
		}

		if (valor.getEntidadThin() != null)
			depositoStr = valor.getEntidadThin().getNombre();
		else
			depositoStr = "PRINCIPAL";
		depositoOrigenStr = depositoStr;

		if (valor.getEntidadSecundariaThin() != null)

			setDepositoDestinoStr(valor.getEntidadSecundariaThin().getNombre());
		else
			setDepositoDestinoStr("PRINCIPAL");
	}

	// Compares numero as a String against the other row's getNumeroPedido(), so "10" sorts before
	// "9". A null numero raises NullPointerException.
	public int compareTo(StockGridRow o) {
		return getNumero().compareTo(o.getNumeroPedido());
	}

	@GridColumn(label = "Estado", width = 100, wrapText = false, sortable = true)
	public String getEstado() {
		return estado;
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

	// Text for the ORIGEN column, set by the constructors from the Valor's main entity.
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

	public void setDepositoDestinoStr(String depositoDestinoStr) {
		this.depositoDestinoStr = depositoDestinoStr;
	}

	@Override
	@GridColumn(label = "Comprobante", width = 150, wrapText = false, sortable = true)
	public String getNumero() {
		return numero;
	}

	@Override
	@GridColumn(label = "Fec. Crea.", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	@GridColumn(label = "Fec. Mod.", hAlign = GridColumn.HorizontalAlignment.CENTER, width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaHoraModificacion() {
		return fechaHoraModificacion;
	}

	public void setFechaHoraModificacion(Calendar fechaHoraModificacion) {
		this.fechaHoraModificacion = fechaHoraModificacion;
	}

	@Override
	@GridColumn(label = "U. Crea.", width = 200, wrapText = false, sortable = true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	@Override
	@GridColumn(label = "U. Mod.", width = 200, wrapText = false, sortable = true)
	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}

	// The notes column wraps its text; the constructors fill it from Valor.getObservaciones() when
	// that is present.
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

	public String getInventario() {
		return inventario;
	}

	public void setInventario(String inventario) {
		this.inventario = inventario;
	}

	// Overrides the supertype getter and returns the aStock value that the constructors fill.
	@Override
	public String getaStock() {
		return aStock;
	}

	public String getExportado() {
		return exportado;
	}

	public void setExportado(String exportado) {
		this.exportado = exportado;
	}

	@Override
	public String getDepositoStr() {
		return super.getDepositoStr();
	}
}
