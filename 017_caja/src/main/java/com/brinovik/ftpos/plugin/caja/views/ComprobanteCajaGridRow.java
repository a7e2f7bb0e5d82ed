/*
 * Builds one row of a cash-desk voucher grid from an Operacion. setOperacion pulls out the voucher
 * Valor, the billete Valor and the payment lines, and the @GridColumn getters expose them as
 * columns in the order set by the class annotation. Nested cell-color adapters paint cells. Four
 * semáforo adapters check each home-delivery stage against a deadline in minutes; those deadlines
 * live in static fields that each constructor call reloads from Parametro and that every row
 * shares. The net amount is summed while payment lines are gathered, so setOperacion must run
 * before getImporteAbonar is read.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { ComprobanteCajaGridRow.COL_SIN_ORDEN, "selected",
		ComprobanteCajaGridRow.COL_FECHA_EMISION, ComprobanteCajaGridRow.COL_TIPO_COMPROBANTE, ComprobanteCajaGridRow.COL_NRO_COMPROBANTE, ComprobanteCajaGridRow.COL_IMPORTE_A_ABONAR, ComprobanteCajaGridRow.COL_RELACION_ANULADOR, ComprobanteCajaGridRow.COL_USUARIO_VENDEDOR, ComprobanteCajaGridRow.COL_CAJA,ComprobanteCajaGridRow.COL_FORMA_DE_PAGO, ComprobanteCajaGridRow.COL_ABONA_CON, ComprobanteCajaGridRow.COL_VUELTO, ComprobanteCajaGridRow.COL_TOTAL_TICKET, ComprobanteCajaGridRow.COL_ENVIO_DOMICILIO, ComprobanteCajaGridRow.COL_CLIENTE, ComprobanteCajaGridRow.COL_PREPARACION, ComprobanteCajaGridRow.COL_EXPEDICION, ComprobanteCajaGridRow.COL_ASIGNACION, ComprobanteCajaGridRow.COL_RENDIDO, ComprobanteCajaGridRow.COL_CONVENIO, ComprobanteCajaGridRow.COL_LEYENDA, ComprobanteCajaGridRow.COL_ZONA, ComprobanteCajaGridRow.COL_ASIGNADO_POR, ComprobanteCajaGridRow.COL_ASIGNADO_A, ComprobanteCajaGridRow.COL_FECHA_ASIGNACION })
public class ComprobanteCajaGridRow extends MultiselectSearchGridRow{
	
	// Column keys used by the order annotation above; each one is the getter name without "get",
	// starting in lower case.
	public static final String COL_SIN_ORDEN = "sinOrden";
	public static final String COL_CAJA = "caja";
	
	public static final String COL_TIPO_COMPROBANTE = "tipoComprobante";
	public static final String COL_NRO_COMPROBANTE = "nroComprobante";
	public static final String COL_RELACION_ANULADOR  = "relacion";
	public static final String COL_FECHA_EMISION = "fechaEmision";
	public static final String COL_FORMA_DE_PAGO = "formaDePago";
	public static final String COL_IMPORTE_A_ABONAR = "importeAbonar";
	public static final String COL_ABONA_CON = "abonaCon";
	public static final String COL_VUELTO = "vuelto";

	public static final String COL_TOTAL_TICKET = "totalTicket";
	public static final String COL_ENVIO_DOMICILIO = "envioDomicilio";
	public static final String COL_USUARIO_VENDEDOR = "usuarioVendedor";
	public static final String COL_CLIENTE = "cliente";
	public static final String COL_PREPARACION = "preparacion";
	public static final String COL_EXPEDICION = "expedicion";
	public static final String COL_ASIGNACION = "asignacion";
	public static final String COL_RENDIDO = "rendido";
	public static final String COL_CONVENIO = "convenio";
	public static final String COL_LEYENDA = "leyenda";
	public static final String COL_ZONA = "zona";
	public static final String COL_ASIGNADO_POR = "asignadoPor";
	public static final String COL_ASIGNADO_A = "asignadoA";
	public static final String COL_FECHA_ASIGNACION = "fechaAsignacion";


	// Colors the amount-to-pay cell by its sign: positive is green, negative is red, and anything
	// else gets no background.
	public static class AbonaConCellColor extends CellColorAdapter<ComprobanteCajaGridRow> {

		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			if (BigDecimalUtils.positive(row.getImporteAbonar())) return GUIHelper.COLOR_LIGHT_GREEN; // Cobrar
			if (BigDecimalUtils.negative(row.getImporteAbonar())) return GUIHelper.COLOR_LIGHT_RED; // Retirar
			return null;
		}

	}


	public static class SemaforoPreparacionColor extends CellColorAdapter<ComprobanteCajaGridRow> {
		
		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			
			// Only home-delivery vouchers get a color, and only when a maximum preparation time is
			// configured; otherwise the cell stays uncolored.
			if (row.isEnvioADomicilio()) {
				if(tPreparacion == null) {
					return null;
				}
				
				// The stage operation is looked up with a null first type and ID_NO_HAY_OPERACION;
				// a null result means no such operation, and the deadline is then checked against
				// the current time.
				OperacionBase o = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
				
				Calendar fechaLimite = Calendar.getInstance();
				fechaLimite.setTimeInMillis(row.getOperacion().getFechaCreacion().getTimeInMillis());
				// Deadline is operation creation plus tPreparacion minutes: created 10:00 with
				// tPreparacion 30 gives 10:30; at 10:40 with no operation the cell is red, an
				// operation at 10:20 is green, one at 10:45 is yellow.
				fechaLimite.add(Calendar.MINUTE, tPreparacion);
				
				if (o == null) {
					// NO HAY OPERACION PREPARACION, SEGUN LA FECHA ACTUAL
					Calendar NOW = Calendar.getInstance();

					if (NOW.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_RED;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				}
				else {
					// HAY OPERACION PREPARACION, SEGUN LA FECHA DE PREPARACION
					Calendar fechaPresentacion = o.getFechaCreacion();

					// Yellow means the stage happened but late; green means it happened on time.
					if (fechaPresentacion.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_YELLOW;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				}
			}
			
			return null;
		}
	}


	public static class SemaforoExpedicionColor extends CellColorAdapter<ComprobanteCajaGridRow> {

		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			// The expedition deadline starts from the preparation operation when a preparation
			// time is configured, or from the operation's creation when it is not; if preparation
			// is expected but not found, the cell is left uncolored.
			if (row.isEnvioADomicilio()) {
				
				if(tExpedicion == null) {
					return null;
				}
				
				Calendar fechaLimite = Calendar.getInstance();
				
				if(tPreparacion == null) {
					fechaLimite.setTimeInMillis(row.getOperacion().getFechaCreacion().getTimeInMillis());
				} else {
					OperacionBase preparacion = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
					if (preparacion == null) {
						return null;
					}
					fechaLimite.setTimeInMillis(preparacion.getFechaCreacion().getTimeInMillis());
				}
				
				// Example: preparation at 11:00 with tExpedicion 20 gives a deadline of 11:20.
				fechaLimite.add(Calendar.MINUTE, tExpedicion);

				OperacionBase o = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
				
				if (o == null) {
					// NO HAY OPERACION EXPEDICION, SEGUN LA FECHA ACTUAL
					Calendar NOW = Calendar.getInstance();

					if (NOW.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_RED;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				}
				else {
					// HAY OPERACION EXPEDICION, SEGUN LA FECHA DE LA EXPEDICION
					Calendar fechaPresentacion = o.getFechaCreacion();

					if (fechaPresentacion.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_YELLOW;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}

				}
			}

			return null;
		}
	}


	public static class SemaforoAsignacionColor extends CellColorAdapter<ComprobanteCajaGridRow> {
		
		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			// Same red/green/yellow rule as the earlier stages; the base time is the latest
			// configured earlier stage (expedition, then preparation, then operation creation),
			// and a missing expected stage operation leaves the cell uncolored.
			if (row.isEnvioADomicilio()) {
				
				if(tAsignacion == null) {
					return null;
				}
				
				Calendar fechaLimite = Calendar.getInstance();
				
				if(tExpedicion == null) {
					if(tPreparacion == null) {
						fechaLimite.setTimeInMillis(row.getOperacion().getFechaCreacion().getTimeInMillis());
					} else {
						OperacionBase preparacion = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
						if (preparacion == null) {
							return null;
						}
						fechaLimite.setTimeInMillis(preparacion.getFechaCreacion().getTimeInMillis());
					}
				} else {
					OperacionBase expedicion = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
					if (expedicion == null) {
						return null;
					}
					fechaLimite.setTimeInMillis(expedicion.getFechaCreacion().getTimeInMillis());
				}
				
				fechaLimite.add(Calendar.MINUTE, tAsignacion);

				// The assignment operation is looked up with the assign and unassign types, and
				// afectaCaja decides which pair is used.
				OperacionBase o = row.getValor().getUltimaOperacionSinAnular(row.getTipoAsignacion(), row.getTipoDesasignacion());
				
				if (o == null) {
					// NO HAY OPERACION ASIGNACION, SEGUN LA FECHA ACTUAL
					Calendar NOW = Calendar.getInstance();

					if (NOW.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_RED;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				}
				else {
					// HAY OPERACION ASIGNACION, SEGUN LA FECHA DE LA ASIGNACION
					Calendar fechaPresentacion = o.getFechaCreacion();

					if (fechaPresentacion.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_YELLOW;
					}
					else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}

				}
			}

			return null;
		}
	}


	/**
	 * Excedio la fecha de rendicion
	 */
	public static class SemaforoRendicionColor extends CellColorAdapter<ComprobanteCajaGridRow> {
		
		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			
			// The delivery deadline starts from the latest configured stage, trying assignment
			// first, then expedition, then preparation, then operation creation, and adds
			// tRendicion minutes.
			if (row.isEnvioADomicilio()) {
				
				if(tRendicion == null) {
					return null;
				}
				
				Calendar fechaLimite = Calendar.getInstance();
				
				if(tAsignacion == null) {
					if(tExpedicion == null) {
						if(tPreparacion == null) {
							fechaLimite.setTimeInMillis(row.getOperacion().getFechaCreacion().getTimeInMillis());
						} else {
							OperacionBase preparacion = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
							if (preparacion == null) {
								return null;
							}
							fechaLimite.setTimeInMillis(preparacion.getFechaCreacion().getTimeInMillis());
						}
					} else {
						OperacionBase expedicion = row.getValor().getUltimaOperacionSinAnular(null, TipoOperacion.ID_NO_HAY_OPERACION);
						if (expedicion == null) {
							return null;
						}
						fechaLimite.setTimeInMillis(expedicion.getFechaCreacion().getTimeInMillis());
					}
				} else {
					OperacionBase asignacion = row.getValor().getUltimaOperacionSinAnular(row.getTipoAsignacion(), row.getTipoDesasignacion());
					if (asignacion == null) {
						return null;
					}
					fechaLimite.setTimeInMillis(asignacion.getFechaCreacion().getTimeInMillis());
				}
				
				fechaLimite.add(Calendar.MINUTE, tRendicion);

				// A declaration operation of the rendición type picked by afectaCaja decides
				// between yellow (late) and green; when there is none, the current time decides
				// between red and green.
				OperacionBase o = row.getValor().getUltimaOperacionSinAnular(row.getTipoRendicion(), TipoOperacion.ID_NO_HAY_OPERACION);
				
				if (o == null) {
					//NO HAY DECLARACION DE COBRO
					Calendar NOW = Calendar.getInstance();

					if(NOW.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_RED;
					} else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				} else {
					//HAY RENDICION
					Calendar fechaPresentacion = o.getFechaCreacion();
					
					if(fechaPresentacion.after(fechaLimite)) {
						return GUIHelper.COLOR_LIGHT_YELLOW;
					} else {
						return GUIHelper.COLOR_LIGHT_GREEN;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Excedio Tiempo de Tolerancia despues de Generado el comprobante
	 */
	public static class TiempoExcedidoColor extends CellColorAdapter<ComprobanteCajaGridRow> {
		
		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			// Colors the voucher number yellow once the time since the Valor was created passes
			// tExcedido minutes, for any voucher; with no tolerance configured or no Valor, the
			// cell gets no color.
			Valor valor = row.getValor();
			
			if(valor != null) {
				if(tExcedido != null) {
					Calendar NOW = Calendar.getInstance();

					Calendar fechaLimite = Calendar.getInstance();
					fechaLimite.setTimeInMillis(valor.getFechaCreacion().getTimeInMillis());
					fechaLimite.add(Calendar.MINUTE, tExcedido);
					
					if(NOW.after(fechaLimite))
						return GUIHelper.COLOR_LIGHT_YELLOW;
				}
			}
			return null;
		}
	}
	
	// Marks voucher-type cells red when the voucher cancels another one; the foreground color is
	// never changed.
	public static class TipoComprobantCellColor implements CellColor<ComprobanteCajaGridRow>{
		public TipoComprobantCellColor() {
		}

		@Override
		public Color getForegroundColor(ComprobanteCajaGridRow row) {
			return null;
		}

		@Override
		public Color getBackgroundColor(ComprobanteCajaGridRow row) {
			if(row.getValor() != null && row.getValor().isAnulador()){
				return GUIHelper.COLOR_LIGHT_RED;
			}
			return null;
		}
	}

	// Static state shared by every row and read by the nested color adapters; each constructor
	// call overwrites it, so the most recently built row's parameters apply to all rows. A null
	// time disables the matching semáforo.
	private static boolean afectaCaja = false;
	private static Integer tPreparacion;
	private static Integer tExpedicion;
	private static Integer tAsignacion;
	private static Integer tRendicion;
	private static Integer tExcedido;

	// Voucher of the operation, copied in setOperacion; setValor can replace it, and
	// getTotalTicket, getCliente and getUltimaOperacion still read through operacion.
	private Operacion operacion;
	private Valor comprobante;
	// montoNeto accumulates while getFormasDePago builds formasDePagoMasRecetas; billete is set
	// only for vouchers that do not cancel another.
	public boolean itemsLeidos = false;
	private List<CircuitoCajaGridRow> circuitos;
	private List<OperacionValor> formasDePagoMasRecetas;
	private BigDecimal montoNeto = BigDecimal.ZERO;
	private Valor billete;
	private List<OperacionValor> listOV;


	// Parameters are loaded before setOperacion so the statics are in place before any cell is
	// colored; operacion must not be null and must have a voucher.
	public ComprobanteCajaGridRow(Operacion operacion) {
		super();
		
		// Configuracion de operaciones de envio a domicilio
		afectaCaja = Parametro.getManagerInstance().getEnvioADomicilioAfectaCaja();
		
		tPreparacion = Parametro.getManagerInstance().getEnvioADomicilioTMAXPreparacion();
		tExpedicion = Parametro.getManagerInstance().getEnvioADomicilioTMAXExpedicion();
		tAsignacion = Parametro.getManagerInstance().getEnvioADomicilioTMAXAsignacion();
		tRendicion = Parametro.getManagerInstance().getEnvioADomicilioTMAXDeclaracion();
		tExcedido = Parametro.getManagerInstance().getCajaComprobanteTiempoExcedido();
		
		this.setOperacion(operacion);
	}

	public Operacion getOperacion() {
		return operacion;
	}
	
	// One-character placeholder column, one pixel wide.
	@GridColumn(label = "", toolTipText = "", width = 1)
	public String getSinOrden() {
		return " ";
	}
	

	@GridColumn(label = "@@caja", toolTipText = "@@NombreDeCaja", width = 130, wrapText = false, sortable = true)
	public String getCaja() {
		// Reads the operation's cash desk through getCajaThin.
		return operacion.getCajaThin().getNombre();
	}

	// Joins the type name and description with a dash: "FC" and "A" give "FC-A", only "A" gives
	// "A", and both blank give null.
	@GridColumn(label = "Tipo", width = 80, sortable = true, cellColor = TipoComprobantCellColor.class)
	public String getTipoComprobante() {
		if(comprobante == null)
			return null;
		
		if(comprobante.getTipoValor() == null)
			return null;
		
		StringBuilder tipo = new StringBuilder();
		if(StringUtils.isNotBlank(comprobante.getTipoValor().getNombre())) {
			tipo.append(comprobante.getTipoValor().getNombre());
		}
			
		if(StringUtils.isNotBlank(comprobante.getTipoValor().getDescripcion())) {
			if(tipo.length() > 0) {
				tipo.append("-");
			}
			tipo.append(comprobante.getTipoValor().getDescripcion());
		}
		
		return (tipo.length() > 0) ? tipo.toString() : null;
	}

	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Comprobantes.NroComprobante", toolTipText = "@@NumeroComprobante", width = 115, sortable = true, cellColor = TiempoExcedidoColor.class)
	public String getNroComprobante() {
		return (comprobante != null) ? comprobante.getCodificacion() : null;
	}

	@GridColumn(label = "Relación", toolTipText = "@@NumeroComprobante", width = 115, sortable = true)
	public String getRelacion() {
		// No null check on comprobante here, so this relies on setOperacion having set a voucher.
		return (comprobante.getComprobante() != null) ? comprobante.getComprobante().getCodificacion() : null;
	}

	@GridColumn(label = "@@FechaHoraEmision", toolTipText = "@@FechaHoraDeEmision", width = 120, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaEmision() {
		return (comprobante != null) ? comprobante.getFechaEmision() : null;
	}

	// The four stage columns hold no text; their meaning is carried only by the semáforo
	// background color.
	@GridColumn(label = "@@Preparacion", toolTipText = "@@Preparadosn", width = 70, wrapText = false, sortable = true, cellColor = SemaforoPreparacionColor.class)
	public String getPreparacion() {
		return "";
	}

	@GridColumn(label = "@@Expedicion", toolTipText = "@@Expedicionsn", width = 70, wrapText = false, sortable = true, cellColor = SemaforoExpedicionColor.class)
	public String getExpedicion() {
		return "";
	}


	@GridColumn(label = "@@Asignacion", toolTipText = "@@Asignadosn", width = 70, wrapText = false, sortable = true, cellColor = SemaforoAsignacionColor.class)
	public String getAsignacion() {
		return "";
	}


	@GridColumn(label = "@@Rendido", toolTipText = "@@SuperoTiempoRendicionsn", width = 70, wrapText = false, sortable = true, cellColor = SemaforoRendicionColor.class)
	public String getRendido() {
		return "";
	}


	@GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.Convenio", width = 120, wrapText = false, sortable = true)
	public String getConvenio() {
		return "";
	}

	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.subtitle.FormaDePago", width = 100, wrapText = false, sortable = true)
	public String getFormaDePago() {
		// Depends on listOV set in setOperacion: no lines give "", two or more give the translated
		// "@@MULTIPLE", and one line shows its description.
		if (listOV.isEmpty())
			return "";
		return (listOV.size() > 1) ? MessagesManager.tra("@@MULTIPLE") : listOV.get(0).getDescripcion();
	}

	public List<OperacionValor> getFormasDePago() {
		// Builds the list lazily, including every line returned by getFormasDePagoOV(true, false,
		// false). Once the list is non-empty it is cached, so montoNeto is added to only once per
		// build.
		if (formasDePagoMasRecetas == null || formasDePagoMasRecetas.isEmpty()) {
			formasDePagoMasRecetas = new ArrayList<OperacionValor>();
			for (OperacionValor ov : operacion.getFormasDePagoOV(true, false, false)) {
				Valor convenio = ov.getValor();
				formasDePagoMasRecetas.add(ov);

				// Only lines whose Valor is an AbstractFormaDePago count toward montoNeto; lines
				// of 100 and 50 give a net amount of 150.
				if (convenio instanceof AbstractFormaDePago)
					montoNeto = montoNeto.add(convenio.getMontoPrincipal());
			}
		}
		return formasDePagoMasRecetas;
	}

	@GridColumn(label = "@@TotalTicket", width = 80, wrapText = false, sortable = true)
	public BigDecimal getTotalTicket() {

		if (comprobante != null) {
			// The total comes from the operation's voucher and is negated for cancelling vouchers,
			// so a cancelled 200 shows as -200.
			return (comprobante.isAnulador()) ? operacion.getComprobante().getMontoPrincipal().negate() : operacion.getComprobante().getMontoPrincipal();
		}
		return null;
	}

	@GridColumn(label = "@@ImporteAbonar", width = 100, wrapText = false, sortable = true, cellColor = AbonaConCellColor.class)
	public BigDecimal getImporteAbonar() {
		
		if (comprobante != null) {
			
			// Cash-desk transfers show their own principal amount; every other voucher shows
			// montoNeto. Both are negated for cancelling vouchers.
			if(comprobante.getTipoValor().getId().equals(TipoValor.ID_ENVIO_DE_CAJA)) {
				return (comprobante.isAnulador()) ? comprobante.getMontoPrincipal().negate() : comprobante.getMontoPrincipal();
			}
			else {
				return (comprobante.isAnulador()) ? montoNeto.negate() : montoNeto;
			}
		}
		
		return null;
	}

	@GridColumn(label = "@@AbonaCon", width = 80, wrapText = false, sortable = true)
	public BigDecimal getAbonaCon() {
		// Null for cancelling vouchers, because billete is never set for them.
		if (billete != null) {
			BigDecimal abonaCon = billete.getAbonaCon();
			return (abonaCon != null) ? abonaCon : null;
		}
		return null;
	}

	@GridColumn(label = "@@Vuelto", width = 80, wrapText = false, sortable = true)
	public BigDecimal getVuelto() {

		if (billete != null) {
			// Any failure while looking up the change concept is shown as an empty cell rather
			// than propagated.
			try {
				ValorConcepto vc = billete.buscarValorConcepto(ConceptoBase.ID_VUELTO);
				return (vc != null) ? vc.getMonto() : null;
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}


	@GridColumn(label = "@@EnvioDomicilio", width = 100, wrapText = false, sortable = true)
	public String getEnvioDomicilio() {
		return comprobante.getTipoEnvio();
	}


	@GridColumn(label = "@@UsuarioVendedor", width = 100, sortable = true)
	public String getUsuarioVendedor() {
		return comprobante.getObjUsuarioCreacion().getAlias();
	}


	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Cliente", width = 180, sortable = true)
	public String getCliente() {
		return operacion.getComprobante().getEntidad().getNombre();
	}


	@GridColumn(label = "@@Leyenda", width = 120, wrapText = false, sortable = true)
	public String getLeyenda() {
		return comprobante.getObservaciones();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.Zona", width = 60, wrapText = false, sortable = true)
	public String getZona() {
		String zona = "";
		try {
			// Walks every address of a Cliente and keeps the last one with a zone, so addresses
			// zoned "Norte" then "Sur" give "Sur"; a failed cast prints a message and leaves "".
			EntidadComercial cliente = (EntidadComercial) comprobante.getEntidadHeavy();
			if (cliente instanceof Cliente && cliente.getDirecciones() != null) {
				for (Direccion d : cliente.getDirecciones()) {
					if (d.getZona() != null) {
						zona = d.getZona().getNombre();
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println("ZONA: no se puede castear la Entidad");
		}

		return zona;
	}

	@GridColumn(label = "@@AsignadoPor", width = 100, wrapText = false, sortable = true)
	public String getAsignadoPor() {
		// The assignment columns show data only when the voucher's last operation is one of the
		// three assignment types accepted by esAsignacion.
		if(getUltimaOperacion() != null && ultimaOperacionEsAsignacion()) {
			return getUltimaOperacion().getObjUsuarioCreacion().getAlias();
		}
		return "";
	}

	@GridColumn(label = "@@AsignadoA", width = 100, wrapText = false, sortable = true)
	public String getAsignadoA() {
		if(getUltimaOperacion() != null && ultimaOperacionEsAsignacion() && getUltimaOperacion().getComprobante() != null) {
			return getUltimaOperacion().getComprobante().getEntidad().getNombre();
		}
		return "";
	}

	@GridColumn(label = "@@FechaHoraAsignacion", width = 120, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaAsignacion() {
		OperacionBase ultimaOperacion = getUltimaOperacion();
		
		if(ultimaOperacion != null && ultimaOperacionEsAsignacion() && ultimaOperacion.getComprobante() != null) {
			return ultimaOperacion.getFechaCreacion();
		}
		return null;
	}


	// Order matters: comprobante is taken from the operation before it is checked for
	// cancellation, and getFormasDePago reads this.operacion, so the operation must be assigned
	// first.
	public void setOperacion(Operacion operacion) {
		this.operacion = operacion;
		this.comprobante = operacion.getComprobante();
		
		if(!comprobante.isAnulador()) {
			billete = (Valor) operacion.getValor(TipoValor.ID_BILLETE);
		}
		
		// Also fills montoNeto as a side effect, which getImporteAbonar needs.
		listOV = getFormasDePago();

	}

	public boolean isEnvioADomicilio() {
		return comprobante.isEnvioDomicilio();
	}

	public Valor getValor() {
		return comprobante;
	}

	public void setValor(Valor valor) {
		comprobante = valor;
	}

	public String getDisplayText() {
		return operacion.getDescription();
	}

	public Long getId() {
		return operacion.getId();
	}


	private OperacionBase getUltimaOperacion() {
		return operacion.getComprobante().getUltimaOperacion();
	}
	
	
	public List<CircuitoCajaGridRow> getCircuitos() {
		return circuitos;
	}

	public void setCircuitos(List<CircuitoCajaGridRow> circuitos) {
		this.circuitos = circuitos;
	}

		
	// Accepts plain, cash-affecting and credit-note cash-affecting assignment types; any other id,
	// including null, is false.
	private static boolean esAsignacion(Long idTipoOperacion) {
		if(TipoOperacion.ID_ASIGNAR_ENVIO.equals(idTipoOperacion) ||
           TipoOperacion.ID_ASIGNAR_ENVIO_AFECTA_CAJA.equals(idTipoOperacion)||
		   TipoOperacion.ID_ASIGNAR_ENVIO_NC_AFECTA_CAJA.equals(idTipoOperacion)) {
			return true;
		}
		return false;
	}
	
	// Requires a non-null last operation; callers check that first.
	private boolean ultimaOperacionEsAsignacion() {
		return esAsignacion(getUltimaOperacion().getTipoOperacion().getId());
	}
	
	// afectaCaja picks the cash-affecting variant of the assign, unassign and rendición operation
	// types used by the semáforos.
	private Long getTipoAsignacion() {
		if(afectaCaja) {
			return TipoOperacion.ID_ASIGNAR_ENVIO_AFECTA_CAJA;
		}
		return TipoOperacion.ID_ASIGNAR_ENVIO;
	}
	
	private Long getTipoDesasignacion() {
		if(afectaCaja) {
			return TipoOperacion.ID_DESASIGNAR_ENVIO_AFECTA_CAJA;
		}
		return TipoOperacion.ID_DESASIGNAR_ENVIO;
	}
	
	private Long getTipoRendicion() {
		if(afectaCaja) {
			return TipoOperacion.ID_RENDICION_ENVIO_AFECTA_CAJA;
		}
		return TipoOperacion.ID_RENDICION_ENVIO;
	}


	// True exactly when the voucher carries a rendición number.
	public boolean tieneRendicion() {
		if (comprobante.getNumeroRendicion() != null) {
			return true;
		}
		return false;
	}
}
