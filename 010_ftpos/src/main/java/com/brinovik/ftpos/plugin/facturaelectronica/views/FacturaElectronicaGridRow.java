/*
 * Turns one FacturaElectronica into a row of the annotated grid, where each @GridColumn getter
 * supplies one column, placed in the order given by @GridColumnOrder. Most columns follow the
 * chain factura → operación valor → operación → comprobante (a Valor). When a link in that chain
 * is missing, the column falls back to null, an empty string or zero. Nested adapters supply the
 * Estado cell colour and tooltip, the comprobante tooltip and an editability test. The confirmado
 * flag is set from CAE presence when the row is built, and AutorizacionEditableChecker combines it
 * with the factura's state flags.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { FacturaElectronicaGridRow.COL_SERVICIO, 
		FacturaElectronicaGridRow.COL_PUESTO,
		FacturaElectronicaGridRow.COL_TIPO, FacturaElectronicaGridRow.COL_CLIENTE, FacturaElectronicaGridRow.COL_LETRA, FacturaElectronicaGridRow.COL_COMPROBANTE,
		FacturaElectronicaGridRow.COL_IMPORTE, FacturaElectronicaGridRow.COL_FECHA, FacturaElectronicaGridRow.COL_ESTADO, FacturaElectronicaGridRow.COL_MENSAJE,
		FacturaElectronicaGridRow.COL_CAE, FacturaElectronicaGridRow.COL_FECHA_VENC_CAE })
public class FacturaElectronicaGridRow implements DefaultFTPosConfiguredGridRow {

	// Each value equals the bean property name of its getter (nroComprobante for
	// getNroComprobante, fechaVencimientoCae for getFechaVencimientoCae); the view compares the
	// selected property name against COL_ESTADO.
	public static final String COL_SERVICIO = "servicio";
	public static final String COL_PUESTO = "puesto";
	public static final String COL_TIPO = "tipo";
	public static final String COL_CLIENTE = "cliente";
	public static final String COL_LETRA = "letra";
	public static final String COL_COMPROBANTE = "nroComprobante";
	public static final String COL_IMPORTE = "importe";
	public static final String COL_FECHA = "fecha";
	public static final String COL_ESTADO = "estado";
	public static final String COL_MENSAJE = "mensaje";
	public static final String COL_CAE = "cae";
	public static final String COL_FECHA_VENC_CAE = "fechaVencimientoCae";

	// Background colour adapter for the Estado column; it returns null for every row whatever the
	// state.
	public static class EstadoColor extends CellColorAdapter<FacturaElectronicaGridRow> {

		@Override
		public Color getBackgroundColor(FacturaElectronicaGridRow row) {

			return null;
		}
	}

	public static class EstadoToolTip extends ToolTipTextAdapter<FacturaElectronicaGridRow> {
		@Override
		public String getText(FacturaElectronicaGridRow row) {
			// Shows the state description of the row's factura; getFacturaElectronica must be
			// non-null here.
			return row.getFacturaElectronica().getEstadoDescripcion();
		}
	}

	public static class EstadoValorToolTip extends ToolTipTextAdapter<FacturaElectronicaGridRow> {
		@Override
		public String getText(FacturaElectronicaGridRow row) {
			// Builds a multi-line tooltip: the comprobante state, its formatted amount, then one
			// line per item, e.g. an item with quantity 2 of product "Café" and amount 150 adds "2
			// x Café  $ " followed by the formatted 150.
			Valor comprobante = row.getComprobante();
			if (comprobante != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("Estado comprobante: ").append(comprobante.getEstado().getDescripcion());
				sb.append("\nImporte: $ ").append(ApplicationConfigurationsFormatters.formatDecimal(comprobante.getMontoPrincipal()));

				// If reading the items throws, the lines already appended are kept and a hint line
				// is added, so the tooltip is still returned.
				try {
					for (ItemValor iv : comprobante.getItemsValor()) {
						sb.append("\n").append(ApplicationConfigurationsFormatters.formatInteger(iv.getCantidad()));
						sb.append(" x ").append(iv.getProducto().getDescripcion());
						sb.append("  $ ").append(ApplicationConfigurationsFormatters.formatDecimal(iv.getMonto()));
					}
				} catch (Exception e) {
					// FIXME: Probar hacer los lazy
					sb.append("\n** Para cargar los ítems seleccione este comprobante.");
				}

				return sb.toString();
			} else {
				// No linked operation or comprobante means no tooltip at all.
				return null;
			}
		}
	}

	// Source of every column value; it is assigned once in the constructor.
	private final FacturaElectronica facturaElectronica;
	// Fixed at false, so isEditado always returns false.
	private final boolean editado = false;
	// The constructor overwrites this from CAE presence, so callers never see the initial true.
	private boolean confirmado = true;

	public static class AutorizacionEditableChecker implements EditableChecker<FacturaElectronicaGridRow> {

		@Override
		public boolean check(FacturaElectronicaGridRow row) {

			// Editable only when the row is not confirmed and the state allows it; e.g. a factura
			// without CAE whose state is neither "no informar" nor "faltan datos" yields true.
			if (!row.isConfirmado() && (this.habilitado(row.getFacturaElectronica())))
				return true;
			else
				return false;
		}

		private boolean habilitado(FacturaElectronica fe) {

			// Returns false as soon as either flag is set.
			if (!(fe.isEstadoNoInformar() || fe.isEstadoFaltanDatos()))
				return true;
			else
				return false;
		}
	}

	public FacturaElectronicaGridRow(FacturaElectronica facturaElectronica) {
		this.facturaElectronica = facturaElectronica;
		// A row whose factura already has a CAE starts confirmed, so the checker rejects it unless
		// setConfirmado(false) is called later.
		this.setConfirmado(facturaElectronica.getCae() != null);
	}

	public FacturaElectronica getFacturaElectronica() {
		return this.facturaElectronica;
	}

	public boolean isEditado() {
		return this.editado;
	}

	public boolean isConfirmado() {
		return this.confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}

	// Returns null at the first missing link; the cast requires the stored operation to be an
	// Operacion, otherwise it throws ClassCastException.
	public Operacion getOperacion() {

		if (this.facturaElectronica == null)
			return null;
		else if (this.facturaElectronica.getOperacionValor() == null)
			return null;
		else
			return (Operacion) this.facturaElectronica.getOperacionValor().getOperacion();
	}

	public Valor getComprobante() {

		// Null from getOperacion propagates, so every comprobante-based column handles a missing
		// operation through this one check.
		OperacionBase operacion = this.getOperacion();
		if (operacion == null)
			return null;
		else
			return (Valor) operacion.getComprobante();
	}

	@GridColumn(width = 200, label = "Servicio", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getServicio() {
		return this.facturaElectronica.getTipoEventoDescripcion();
	}
	
	@GridColumn(width = 250, label = "Puesto", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getPuesto() {
		Operacion operacion = this.getOperacion();
		// An empty string, not null, is shown when there is no operation or no puesto de venta.
		if (operacion == null || operacion.getPuestoVenta() == null)
			return "";
		else
			return operacion.getPuestoVenta().toString();
	}	

	@GridColumn(width = 180, label = "@@com.brinovik.ftpos.commons.gridrows.TipoValor", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getTipo() {
		// Each getter below calls getComprobante again and walks the whole chain each time; the
		// fallbacks differ per column: null for tipo, cliente and fechas, "" for letra and número,
		// zero for importe.
		return this.getComprobante() != null ? this.getComprobante().getTipoValor().toString() : null;
	}

	@GridColumn(width = 180, label = "@@com.brinovik.ftweb.model.constant.Clientes.cliente", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getCliente() {
		// Assumes every comprobante has a non-null entidad.
		return this.getComprobante() != null ? this.getComprobante().getEntidad().getNombre() : null;
	}

	@GridColumn(width = 40, label = "@@com.brinovik.ftpos.commons.gridrows.Letra", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getLetra() {
		return this.getComprobante() != null ? this.getComprobante().getLetraFactura() : "";
	}

	@GridColumn(width = 120, label = "@@com.brinovik.ftpos.commons.gridrows.Comprobante", cellToolTipText = EstadoValorToolTip.class, hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getNroComprobante() {
		return this.getComprobante() != null ? this.getComprobante().getCodificacion() : "";
	}

	@GridColumn(width = 80, label = "@@com.brinovik.ftpos.commons.gridrows.Importe", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public BigDecimal getImporte() {
		// A missing comprobante shows as a zero amount rather than an empty cell.
		return this.getComprobante() != null ? this.getComprobante().getMontoPrincipal() : BigDecimal.ZERO;
	}

	@GridColumn(width = 120, label="Fecha Emisión", hAlign = HorizontalAlignment.CENTER, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFecha() {
		return this.getComprobante() != null ? this.getComprobante().getFechaEmision() : null;
	}

	@GridColumn(width = 50, label = "Estado", hAlign = HorizontalAlignment.CENTER, cellColor = EstadoColor.class, sortable = true, cellToolTipText = EstadoToolTip.class)
	public String getEstado() {
		return this.facturaElectronica.getEstado();
	}	

	@GridColumn(width = 250, label = "Mensaje", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getMensaje() {
		return this.facturaElectronica.getMensajeRespuesta();
	}

	@GridColumn(width = 120, label = "CAE / CAEA (*)", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public String getCae() {
		// Prefixes the authorization number with the CAEA mark, so a CAEA number 123 displays as "
		// (*)123" and a CAE number as "123"; a blank or missing number gives null.
		return (this.getComprobante() != null && StringUtils.isNotBlank(this.getComprobante().getNumeroAutorizacion())) ? this.getMarcaCAEA() + this.getComprobante().getNumeroAutorizacion() : null;
	}

	private String getMarcaCAEA() {
		Valor comprobante = this.getComprobante();
		if (comprobante == null)
			return "";
		else {
			Long formaAutorizacion = comprobante.getFormaAutorizacion();
			// A null forma de autorización counts as not CAEA; equals compares the boxed Long
			// values rather than references.
			boolean esCAEA = formaAutorizacion != null && formaAutorizacion.equals(Valor.FORMA_AUTORIZACION_CAEA);
			return esCAEA ? " (*)" : "";
		}
	}

	@GridColumn(width = 100, label = "F.Venc.CAE", hAlign = HorizontalAlignment.CENTER, sortable = true)
	public Calendar getFechaVencimientoCae() {
		// The CAE expiry date is read from the comprobante's fechaAdicional.
		return this.getComprobante() != null ? this.getComprobante().getFechaAdicional() : null;
	}

	@Override
	public String toString() {
		return "HACER EL toString()";
	}
	

}
