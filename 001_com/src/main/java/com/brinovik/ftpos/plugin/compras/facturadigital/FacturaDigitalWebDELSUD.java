/*
 * Imports a DEL SUD digital purchase invoice, fetched from its web service, into a FacturaCompra
 * operation. generarValoresFD asks the user for point of sale, letter and number, fetches the
 * document and passes it to generarOperacion. generarOperacion fills the header, then the concepts
 * through setearConceptos, then the lines through generarDetalle. While generarDetalle loops, it
 * keeps the current line in itemProducto, and the overridden getCodigoBarras and getDescripcion
 * read from that field. Lines with no matching product go into the invoice's error text, and
 * per-rate line totals become the gross taxed concepts.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;
import com.brinovik.ftpos.plugin.compras.webservice.dialog.ComprobanteFDWebDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.ui.PlatformUI;
import org.springframework.util.StringUtils;

public class FacturaDigitalWebDELSUD extends AbstractImportadorFacturaCompra {
	
	private final IDrogueriaDelSudWSManager drogueriaDelSudWSManager;
	/**
	 * Passed with each lookup to obtenerComprobante on the web service manager.
	 */
	private NodoPorEntidad nxe = null;

	/**
	 * Set together with the two fields below from the dialog in generarValoresFD;
	 * getNumeroComprobante rebuilds the lookup number from all three.
	 */
	protected String nroComprobante;
	protected String letraComprobante;
	protected String puestoVenta;
	
	/**
	 * Current invoice line; generarDetalle must assign it before getDescripcion or getCodigoBarras
	 * are called, since both dereference it.
	 */
	private ComprobanteDelSudResultWS.FacturaLinea itemProducto;

	public FacturaDigitalWebDELSUD(ICoreManager coreManager, IDrogueriaDelSudWSManager drogueriaDelSudWSManager,
			EntidadThin entidad, NodoPorEntidad nxe) {
		super(coreManager, entidad);
		this.nxe = nxe;
		this.drogueriaDelSudWSManager = drogueriaDelSudWSManager;
	}

	@Override
    public List<Operacion> generarValoresFD(ILocalSession localSession) {
		List<Operacion> operacionesFD = new ArrayList<Operacion>();

		ComprobanteFDWebDialog dialogComprobante = new ComprobanteFDWebDialog(PlatformUI.getWorkbench()
		        .getActiveWorkbenchWindow().getShell());
		
		// A return value of 1 from open is treated as cancellation and ends the import with
		// operacionesCancel().
		if (1 == dialogComprobante.open()) {
			return operacionesCancel();
		}
		
		puestoVenta = dialogComprobante.getPuestoVenta();
		letraComprobante = dialogComprobante.getFacturaLetra();
		nroComprobante = dialogComprobante.getNroComprobante();
		
		// The same three parts are recombined later by getNumeroComprobante, so both produce the
		// same string for one dialog entry.
		String nroCompWS = generarNroComprobante(puestoVenta, letraComprobante, nroComprobante);
		
		// Any Throwable from the lookup or from building the operation is logged, and the list is
		// returned empty instead of propagating.
		try {
			ComprobanteDelSudResultWS comprobanteResultWS = drogueriaDelSudWSManager.obtenerComprobante(nroCompWS,nxe);
			
			if (comprobanteResultWS != null) {
				// The web service result is stamped with the number it was requested with.
				comprobanteResultWS.setNroComprobante(nroCompWS);
				
				Operacion operacion = generarOperacion(comprobanteResultWS, puestoVenta, letraComprobante, nroComprobante);
				operacionesFD.add(operacion);
			}

		} catch (Throwable t) {
			logger.error("Error al obtener el comprobante", t);
		}
		
		return operacionesFD;

	}
	
	private Operacion generarOperacion(ComprobanteDelSudResultWS comprobanteResultWS, String puestoVenta,
			String letraComprobante, String nroComprobante) throws Exception {
		
		Operacion opIngFac = operacionIngresoFacturaDigital();
		FacturaCompra factura = (FacturaCompra) opIngFac.getComprobante();

		String formatoFecha = "yyyy-MM-dd'T'HH:mm:ss";
		// The header date is parsed with a pattern that has no time-zone part, so it is read as a
		// local date-time.
		factura.setFechaEmision(DateUtils.getCalendarFromStringWithFormat(comprobanteResultWS.getCabecera().getFecha(),formatoFecha));
		factura.setLetraFactura(letraComprobante);
		// Here "-" is passed in place of the letter, so the coded number holds no letter; the
		// letter is stored separately on the line above.
		factura.setCodificacion(generarNroComprobante(puestoVenta, "-",
				nroComprobante));
		factura.setEntidad(entidad);
		
	    coreManager.getValorManager().setTipoTransmision(factura, 5L);
		
		// Concepts are filled before the detail, so the concept values already exist when
		// generarDetalle writes the taxed gross totals.
		setearConceptos(factura, comprobanteResultWS);
	
		generarDetalle(factura, comprobanteResultWS);

		return opIngFac;

	}
	
	private void generarDetalle(FacturaCompra factura, ComprobanteDelSudResultWS comprobanteResultWS) {
		// Sums each line's untaxed precioTotal per VAT rate, counting lines whose product was not
		// found too.
		Map<TipoAlicuotaIva, BigDecimal> totalesPorAlicuota = new HashMap<TipoAlicuotaIva, BigDecimal>(2);
		List<ComprobanteDelSudResultWS.FacturaLinea> items = comprobanteResultWS.getLineas();
		
		if (CollectionUtils.isEmpty(items)) {
			return;
		}
		
		for (ComprobanteDelSudResultWS.FacturaLinea item : items) {
			
			// The overridden getters read this field, so it has to be set before they are called.
			itemProducto = item;
			
			String codigoBarras = getCodigoBarras();

			// A line without a barcode is skipped completely: no item, no error entry, and no
			// contribution to the rate totals.
			if (codigoBarras == null) {
				continue;
			}

			String descripcion = getDescripcion();
			Producto producto = this.getOrFindProducto(codigoBarras, descripcion);

			BigDecimal cantidad = new BigDecimal(item.getCantidad());

			BigDecimal precioUnitario = new BigDecimal(item.getPrecioUnitario());
			BigDecimal precioTotal = new BigDecimal(item.getPrecioTotal());

			if (producto != null) {
				ItemValor itemFactura = crearItemValor(factura, producto);
				itemFactura.setCantidad(cantidad);
				// If the product has no VAT rate node, the item is added with its quantity but
				// without a price or amount set here.
				if (producto.getNodoPorTipoAlicuotaIva() != null) {
					// Unit and line prices are stored with VAT included, adding whatever
					// getMontoAlicuota returns for the product's rate.
					itemFactura.setPrecioUnitario(precioUnitario.add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), precioUnitario)));
					itemFactura.setMonto(precioTotal.add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), precioTotal)));
				}
				factura.addItemValor(itemFactura);
			} else {
				
				// The error buffer is created lazily; each unmatched line appends "description,
				// Código: code, Cantidad: qty." and a newline.
				if (factura.getErrores() == null) {
					factura.setErrores(new StringBuffer());
				}
				factura.getErrores()
						.append(StringUtils.trimAllWhitespace(descripcion)).append(", Código: ").append(codigoBarras)
						.append(", Cantidad: ").append(cantidad.toString()).append(".\n");
			}

			// getAlicuotaIVA returns null for an empty or unrecognised code, and a null tipo skips
			// the totals for that line.
			TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(this.getAlicuotaIVA(item.getCodigoIVA()));
			
			if (tipo != null) {
				IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
				TipoAlicuotaIva tipoAlicIVA = productoManager.getTipoAlicuotaIvaManager().findById(tipo.getId());
	
				BigDecimal monto = totalesPorAlicuota.get(tipoAlicIVA);
				
				if (monto == null) {
					monto = BigDecimal.ZERO;
				}
				
				monto = monto.add(precioTotal);
				
				totalesPorAlicuota.put(tipoAlicIVA, monto);	
			}
			
		}

		
		// Only the 21 and 10.5 rates are written here; the exempt total comes from the header, and
		// any other rate is ignored.
		for (TipoAlicuotaIva alic : totalesPorAlicuota.keySet()) {
			if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.EXENTO.getAlicuota(), alic.getAlicuota())) {
				// el exento se toma de la cabecera en setearConceptos
			} else {
				if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_21.getAlicuota(), alic.getAlicuota())) {
					setTotalBrutoGravado21(factura, totalesPorAlicuota.get(alic));
				} else {
					if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_10_5.getAlicuota(), alic.getAlicuota())) {
						setTotalBrutoGravado105(factura, totalesPorAlicuota.get(alic));
					}	
				}
			}
		}
		
	}

		

	/**
	 * Sets digital delivery, fills the concept values, then overwrites exempt, IIBB and IVA
	 * perceptions and the net taxed total from the header.
	 */
	protected void setearConceptos(FacturaCompra factura, ComprobanteDelSudResultWS comprobanteResultWS) {

		factura.setTipoEnvio(ValorBase.TipoEnvio.DIGITAL.toString());

		coreManager.getConceptoManager().fillValoresConcepto(factura);

		setTotalBrutoExento(factura, comprobanteResultWS);
	
		// A missing IIBB or RG3337 header value becomes a zero perception.
		setPercepcionIIBB(factura, comprobanteResultWS.getCabecera().getIngresosBrutos() != null ? new BigDecimal(comprobanteResultWS.getCabecera().getIngresosBrutos()) : BigDecimal.ZERO);
		setPercepcionIVA(factura, comprobanteResultWS.getCabecera().getRG3337() != null ? new BigDecimal(comprobanteResultWS.getCabecera().getRG3337()) : BigDecimal.ZERO);

		setTotalComprobante(factura, comprobanteResultWS);
			
	}
	
	private void setTotalComprobante(FacturaCompra factura, ComprobanteDelSudResultWS comprobanteResultWS) {
		// No null check here, so this relies on fillValoresConcepto having created the net-taxed
		// concept first.
		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO_GRAVADO);
		total.setMonto(new BigDecimal(comprobanteResultWS.getCabecera().getNetoGravado()));
		// The header's net taxed total is locked on the concept rather than left to be derived
		// from the lines.
		total.setLock(true);
	}

	
	private void setTotalBrutoExento(FacturaCompra factura, ComprobanteDelSudResultWS comprobanteResultWS) {
		setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, new BigDecimal(comprobanteResultWS.getCabecera().getExento()));
	}

	/**
	 * Maps a line's VAT code to a rate, e.g. " 1 " trims to "1" and gives 21, "IVA 10.5%" gives
	 * 10.5, and "EXENTO" or "0" gives zero. Substring checks run before the exact "0" and "1"
	 * matches, and an unknown code logs a warning and returns null.
	 */
	protected BigDecimal getAlicuotaIVA(String codigoIVA) {
		String tipoIVA = codigoIVA;

		if (StringUtils.isEmpty(tipoIVA))
			return null;

		tipoIVA = tipoIVA.trim();

		if (tipoIVA.contains("EXENTO")) {
			return BigDecimal.ZERO;
		}

		if (tipoIVA.contains("10.5")) {
			return new BigDecimal("10.5");
		}

		if (tipoIVA.contains("21")) {
			return new BigDecimal(21);
		}

		if (tipoIVA.equals("0")) {
			return BigDecimal.ZERO;
		}

		if (tipoIVA.equals("1")) {
			return new BigDecimal(21);
		}

		logger.warn("Tipo de IVA desconocido: " + tipoIVA);

		return null;
	}

	@Override
	protected boolean tieneTotalBruto() {
		return false;
	}

	@Override
	protected String getObservaciones() {
		return null;
	}

	@Override
	protected String getLetraComprobante() {
		return this.letraComprobante;
	}

	@Override
	protected String getNumeroComprobante() {
		// Rebuilt from the dialog fields each call, so it matches the number used for the web
		// service lookup.
		return generarNroComprobante(puestoVenta, letraComprobante, nroComprobante);
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
	
	@Override
	public Calendar getFechaAutorizacion() throws ParseException {
		return null;
	}

	@Override
	protected Producto getProducto() {
		return null;
	}

	@Override
	protected String getDescripcion() {
		// An empty description becomes "", and any other description is trimmed.
		String descripcion = itemProducto.getDescripcion();

		if (StringUtils.isEmpty(descripcion)) {
			return "";
		} else {
			return descripcion.trim();
		}
	}

	@Override
	protected String getCodigoBarras() {
		String codigoBarras = itemProducto.getCodigoBarra();

		// Returning null for an empty barcode is what makes generarDetalle skip the line.
		if (StringUtils.isEmpty(codigoBarras)) {
			return null;
		} else {
			return normalizarCodigoBarras(codigoBarras);
		}
	}


}
