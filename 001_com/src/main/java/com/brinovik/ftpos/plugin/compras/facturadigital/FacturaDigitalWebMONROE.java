/*
 * Imports one supplier's purchase invoice from a web service and turns it into an Operacion that
 * holds a FacturaCompra. generarValoresFD asks the user for point of sale, letter and number,
 * builds the request key and fetches the invoice as nested maps. generarOperacion then stores the
 * Comprobante, Cabecera, Resumen and Total maps in fields and calls the inherited header and
 * concept setters before generarDetalle. generarDetalle points the item field at each line in
 * turn. The many overridden getters read these fields, so header getters only work after
 * generarOperacion has assigned them, and item getters only while a line is current.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.webservice.dialog.ComprobanteFDWebDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.PlatformUI;
import org.springframework.util.StringUtils;

public class FacturaDigitalWebMONROE extends AbstractImportadorFacturaCompra {

	/**
	 * Web service client; generarValoresFD calls it once per import, passing nxe along with the
	 * built invoice key.
	 */
	private final IWebServicesProveedores proveedorWS;
	private NodoPorEntidad nxe = null;
	/**
	 * Parsed sections of the current invoice, replaced on every generarOperacion call and shared
	 * by all the getters below.
	 */
	protected Map comprobante;
	protected Map cabecera;
	protected Map resumenCabecera;	
	protected Map total;
	/**
	 * Line currently being read; generarDetalle reassigns it for each element of arrayItems before
	 * calling the item getters.
	 */
	protected Map item;
	/**
	 * Values typed in the dialog, kept so getLetraComprobante and getNumeroComprobante can rebuild
	 * them without the dialog.
	 */
	protected String nroComprobante;
	protected String letraComprobante;
	protected String puestoVenta;
	
	public FacturaDigitalWebMONROE(final ICoreManager coreManager, IWebServicesProveedores proveedorWS, EntidadThin entidad, NodoPorEntidad nxe) {
		super(coreManager, entidad);
		this.nxe = nxe;
		this.proveedorWS = proveedorWS;
	}	
	

	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {

		List<Operacion> operacionesFD = new ArrayList<Operacion>();

		//VALIDA QUE HAYA INGRESADO TODOS LOS DATOS DEL COMPROBANTE ANTES DE SOLICITAR AL WS
		ComprobanteFDWebDialog dialogComprobante = new ComprobanteFDWebDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		// A cancelled dialog returns the inherited operacionesCancel result, and the web service
		// is never called.
		if(dialogComprobante.open() == ComprobanteFDWebDialog.CANCEL) {
			return operacionesCancel();
		}
		
		this.puestoVenta = dialogComprobante.getPuestoVenta();	
		this.letraComprobante = dialogComprobante.getFacturaLetra();
		this.nroComprobante =  dialogComprobante.getNroComprobante();

		// Example: point of sale "3", letter "A", number "1234" gives "FC-A-0003-00001234".
		String nroCompWS = generarNroComprobanteWs(puestoVenta, letraComprobante, nroComprobante);
		
		try {

			Object resultado = proveedorWS.obtenerComprobante(nroCompWS, nxe);
			
			// A null answer leaves the list empty, so the caller gets no operation rather than an
			// error.
			if (resultado != null) {
				Map factura = (Map) resultado;				
				Operacion v = generarOperacion(factura, puestoVenta, letraComprobante, nroComprobante);
				operacionesFD.add(v);
			}

		} catch (Throwable t) {
			logger.error("Error al obtener el comprobante", t);
			return operacionesFD;
		}

		return operacionesFD;
	}

	
	private Operacion generarOperacion(Map facturaMap, String puestoVenta, String letraComprobante, String nroComprobante) throws Exception {
		Operacion opIngFac = operacionIngresoFacturaDigital();
		FacturaCompra factura = (FacturaCompra) opIngFac.getComprobante();

		// The fields must be assigned before setearDatosCabecera and setearConceptos run, since
		// the overridden getters those setters rely on read them.
		this.comprobante = (Map) facturaMap.get("Comprobante");
		this.cabecera = (Map) comprobante.get("Cabecera");
		Map detalle = (Map) comprobante.get("Detalle");
		this.total = (Map) comprobante.get("Total");
		// Resumen may be absent; getNumeroResumen and getFechaVencimiento check resumenCabecera
		// for null.
		this.resumenCabecera = (Map) cabecera.get("Resumen");		
		
		setearDatosCabecera(factura);
		
		factura.setEntidad(this.entidad);
		
		coreManager.getValorManager().setTipoTransmision(factura, Long.valueOf(5));
		
		// Concepts are set before the detail, so the per-rate discount, gross and net concepts are
		// added afterwards on top of them.
		setearConceptos(factura);
		generarDetalle(factura, detalle);
		
		return opIngFac;
	}	

	private void generarDetalle(FacturaCompra factura, Map detalle) {
		// Without a Detalle section no items are created and no per-rate concepts are set.
		if(detalle == null) 
			return;
		List<Map> arrayItems = (List) detalle.get("arrayItems");		
		
		Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
		Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesBrutosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);
		Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesNetosPorAlicuota = new HashMap<TipoAlicuotaIva.Tipos, BigDecimal>(3);

		if(arrayItems != null && !arrayItems.isEmpty()) {
			// Each line is made current through the item field, because procesarDetalle and the
			// getters take no line argument.
			for(Map itemMap : arrayItems) {
				this.item = itemMap;
				// Lines with no usable barcode are skipped entirely: they produce no item, no
				// error text and no contribution to the per-rate totals.
				if(this.getCodigoBarras() != null) {
					// A null accumulator is passed and the returned totals are discarded; only the
					// per-rate maps built here are used.
					procesarDetalle(factura, null);

					descuentosPorAlicuota = getDescuentosPorAlicuota(descuentosPorAlicuota);

					// Net amounts are summed per VAT rate of the line, e.g. two lines at the 21
					// rate with neto 100 and 50 leave 150 under that rate; a zero or missing neto
					// adds nothing.
					BigDecimal netoItem = getNetoItem();
					if(!BigDecimalUtils.nullOrZero(netoItem)) {
						TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(getAlicuotaIVA());
						if(tipo != null) {
							BigDecimal monto = totalesNetosPorAlicuota.get(tipo);
							if(monto == null) {
								monto = BigDecimal.ZERO;
							}
							monto = monto.add(netoItem);
							totalesNetosPorAlicuota.put(tipo, monto);
						}
					}

					// Gross amounts are accumulated the same way from each line's "bruto" value.
					BigDecimal netoBruto = getBrutoItem();
					if(!BigDecimalUtils.nullOrZero(netoBruto)) {
						TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(getAlicuotaIVA());
						if(tipo != null) {
							BigDecimal monto = totalesBrutosPorAlicuota.get(tipo);
							if(monto == null) {
								monto = BigDecimal.ZERO;
							}
							monto = monto.add(netoBruto);
							totalesBrutosPorAlicuota.put(tipo, monto);
						}
					}
				}
			}

			// The three concept setters run only when the item list was non-empty.
			setearConceptosDescuentos(factura, descuentosPorAlicuota);
			setearConceptosTotalBruto(factura, totalesBrutosPorAlicuota);
			setearConceptosTotalNeto(factura, totalesNetosPorAlicuota);
		}
	}
	
	@Override
	protected Long getProductId() {
		// Any number is taken (the JSON reader gives an Integer for a small id); another type falls
		// into the generic catch and returns null.
		if(item.get("producto_id") == null) {
			return null;
		}
		try {
			return ((Number) item.get("producto_id")).longValue();
		}
		catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	@Override
	protected String getCodigoBarras() {
		if(item.get("codigo_barra") == null) {
			return null;
		}
		// A missing or empty value gives null; otherwise the inherited normalizarCodigoBarras
		// decides the final form.
		final String codigoBarras = ((String)item.get("codigo_barra")).toString();
		if(StringUtils.isEmpty(codigoBarras)) {
			return null;
		}
		else {
			return normalizarCodigoBarras(codigoBarras);			
		}
	}

	@Override
	protected Long getItemId() {
		// Only Long and Integer values are converted; any other type, such as a string, yields
		// null.
		if (item.get("item_id") != null) {
			try {
				Long itemId = null;
				Object id = item.get("item_id");
				if (id instanceof Long) {
					itemId = new Long((Long) id);
				} else if(id instanceof Integer){
					itemId = new Long((Integer) id);
				}
				return itemId;
			} catch (NumberFormatException e) {
				System.out.println(e.getMessage());
				return null;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				return null;
			}
		}
		return null;
	}

	@Override
	protected String getDescripcion() {
		// A missing description becomes an empty string, so callers that append it never see null.
		if(item.get("descripcion") == null) {
			return "";
		}
		return item.get("descripcion").toString().trim();
	}

	@Override
	protected BigDecimal getDescuentoItem() {
		// Values go through toString, so both numeric and textual JSON values parse; a missing key
		// gives zero.
		BigDecimal descuento = BigDecimal.ZERO;
		if(item.get("descuento") != null) {
			descuento = new BigDecimal(item.get("descuento").toString());
		}
		return descuento;
	}
	
	private BigDecimal getBrutoItem() {
		BigDecimal bruto = BigDecimal.ZERO;
		if(item.get("bruto") != null) {
			bruto = new BigDecimal(item.get("bruto").toString());
		}
		return bruto;
	}
	
	private BigDecimal getNetoItem() {
		BigDecimal neto = BigDecimal.ZERO;
		if(item.get("neto") != null) {
			neto = new BigDecimal(item.get("neto").toString());
		}
		return neto;
	}
	
	@Override
	protected BigDecimal getCantidad() {
		BigDecimal cantidad = BigDecimal.ZERO;
		if (item.get("unidades") != null) {
			cantidad =  new BigDecimal(item.get("unidades").toString());
		}
		return cantidad;
	}
	
	@Override
	protected BigDecimal getTotalItem() {
		// The line total is the line's "neto", the same value getNetoItem reads.
		BigDecimal precioTotal = BigDecimal.ZERO;
		
		if (item.get("neto") != null) {
			precioTotal = new BigDecimal (item.get("neto").toString());
		}
		return precioTotal;
	}
	
	@Override
	protected BigDecimal getPrecioUnitario() {
		BigDecimal precioUnitario = BigDecimal.ZERO;
		
		// Example: neto 100 and unidades 3 give 33.33333 (five decimals, half up); zero or missing
		// units give zero instead of dividing.
		if (item.get("neto") != null && !BigDecimalUtils.nullOrZero(getCantidad())) {
			precioUnitario = new BigDecimal (item.get("neto").toString()).divide(getCantidad(), 5,
					BigDecimal.ROUND_HALF_UP);
		}
		return precioUnitario;
	}

	private String generarNroComprobanteWs(String puestoVenta, String letra, String nroComprobante) {		
		String nroCompWS = new StringBuilder("FC-").append(letra).append("-").append(String.format("%04d", Integer.parseInt(puestoVenta.trim()))).append("-")
				.append(String.format("%08d", Integer.parseInt(nroComprobante.trim()))).toString();
		
		return nroCompWS;
	}	
	
	/**
	 * Example: "3", "-", "1234" gives "0003-00001234"; non-numeric input makes Integer.parseInt
	 * throw.
	 */
	private String generarCodificacion(String puestoVenta, String separador, String nroComprobante){
		String codificacion = new StringBuilder(String.format("%04d",Integer.parseInt(puestoVenta.trim()))).append(separador)
				.append(String.format("%08d",Integer.parseInt(nroComprobante.trim()))).toString();
		return codificacion;
	}
	
	@Override
	protected BigDecimal getPercepcionIIBBExento() {
		BigDecimal percepcionIIBBExento = BigDecimal.ZERO;
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				else if("IB".equals(impuesto.get("tipo").toString().toUpperCase()) &&
					impuesto.get("descripcion").toString().toUpperCase().contains("MED")) {
					percepcionIIBBExento = percepcionIIBBExento.add(new BigDecimal(impuesto.get("importe").toString()));
					break;
				}
			}
		}
		return percepcionIIBBExento;
	}

	@Override
	protected BigDecimal getPercepcionIIBBGravado() {
		BigDecimal percepcionIIBBGravado = BigDecimal.ZERO;
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				else if("IB".equals(impuesto.get("tipo").toString().toUpperCase()) &&
					impuesto.get("descripcion").toString().toUpperCase().contains("OTROS")) {
					percepcionIIBBGravado = percepcionIIBBGravado.add(new BigDecimal(impuesto.get("importe").toString()));
					break;
				}
			}
		}
		return percepcionIIBBGravado;
	}

	@Override
	protected BigDecimal getPercepcionIva() {
		BigDecimal percepcionIva21 = BigDecimal.ZERO;
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				if("PER".equals(impuesto.get("tipo").toString().toUpperCase()) &&
					impuesto.get("descripcion").toString().toUpperCase().contains("3337")) {
					percepcionIva21 = percepcionIva21.add(new BigDecimal(impuesto.get("importe").toString()));
					break;
				}
			}
		}
		return percepcionIva21;
	}
	
	@Override
	protected BigDecimal getIVA105() {
		BigDecimal IVA105 = BigDecimal.ZERO;
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null){
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				if("IVA".equals(impuesto.get("tipo"))
						&& impuesto.get("descripcion").toString().contains("10")){
					IVA105 = new BigDecimal(impuesto.get("importe").toString());
					break;
				}
			}
		}
		return IVA105;
	}
	
	@Override
	protected BigDecimal getIVA21() {
		// First exact "IVA" entry whose description contains "21"; zero when none matches.
		BigDecimal IVA21 = BigDecimal.ZERO;
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				if("IVA".equals(impuesto.get("tipo")) 
						&& impuesto.get("descripcion").toString().contains("21")){
					IVA21 = new BigDecimal(impuesto.get("importe").toString());
					break;
				}
			}
		}
		return IVA21;
	}
	
	@Override
	protected boolean tieneTotalBruto() {
		return true;
	}
	
	@Override
	protected BigDecimal getTotalComprobante() {
		BigDecimal totalComp = BigDecimal.ZERO;
		
		if(total.get("total") != null) {
			totalComp = new BigDecimal(total.get("total").toString());
		}
		return totalComp;
	}

	@Override
	protected BigDecimal getTotalBruto() {
		BigDecimal totalBruto = BigDecimal.ZERO;
		
		if(total.get("bruto") != null) {
			totalBruto = new BigDecimal(total.get("bruto").toString());
		}
		else if(total.get("neto") != null) {
			totalBruto = new BigDecimal(total.get("neto").toString());
		}
			
		return totalBruto;
	}

	@Override
	protected BigDecimal getAlicuotaIVA() {		
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) item.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null) {
					continue;
				}
				if("IVA".equals(impuesto.get("tipo"))){
					if(impuesto.get("descripcion").toString().contains("21")){
						return new BigDecimal(21);
					}
					else {
						return new BigDecimal("10.5");
					}
				}
			}
		}		
		return BigDecimal.ZERO;
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
		if(arrayImpuestos != null) {
			for (Map impuesto : arrayImpuestos) {
				if(impuesto.get("tipo") == null 
						|| impuesto.get("descripcion") == null
						|| impuesto.get("importe") == null) {
					continue;
				}
				else if("IB".equals(impuesto.get("tipo").toString().toUpperCase()) &&
						!impuesto.get("provincia").toString().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}	
	
	@Override
	protected void setPercepcionIIBBporProvinciasHead(Valor factura) {
		//PERCEPCIONES POR PROVINCIAS
		BigDecimal montoIIBB = BigDecimal.ZERO;
    	int codigoProvincia;
    	// Provincia y monto de percepcion de iibb para esa provincia
    	ArrayList<Map> arrayImpuestos = (ArrayList<Map>) total.get("arrayImpuestos");
    	if(arrayImpuestos != null) {
        	for (Map impuesto : arrayImpuestos) {
        		if(impuesto.get("tipo") == null 
        				|| impuesto.get("descripcion") == null
        				|| impuesto.get("importe") == null) {
        			continue;
        		}
        		else if("IB".equals(impuesto.get("tipo").toString().toUpperCase())) {
        			String codigo = impuesto.get("provincia").toString().toUpperCase();
        			if (!codigo.isEmpty()) {
        				montoIIBB = new BigDecimal(impuesto.get("importe").toString());
						if(!BigDecimalUtils.nullOrZero(montoIIBB)){
							codigoProvincia = Integer.parseInt(codigo);
							ValorConcepto percepcionIIBB = factura.buscarValorConcepto(codigoProvincia, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
	            			
							// Encontro el concepto de la percepcion de iibb de la provincia actual
							if(percepcionIIBB != null) {
								percepcionIIBB.setMonto(montoIIBB);
								percepcionIIBB.setLock(true);
							}
							else {
								// No encontro un concepto con la provincia actual
								logger.warn("No se encontr\u00f3 un concepto para guardar la Percepci\u00f3n de IIBB de la Provincia " + codigoProvincia);
							}
	            		}
            		}
				}
        	}
    	}
	}
	
	@Override
	protected boolean tomarTotalBrutoDesdeHead() {
		return false;
	}

	@Override
	public String getNumeroAutorizacion() {
		// Reads the code from the header's Autorizacion section.
		Map autorizacion = (Map) cabecera.get("Autorizacion");
		
		return (String) autorizacion.get("codigo");
	}

	@Override
	public Calendar getFechaAutorizacion() throws ParseException {
		Map autorizacion = (Map) cabecera.get("Autorizacion");
		
		String fecha = (String) autorizacion.get("vencimiento");
		
		return DateUtils.getCalendarFromStringWithFormat((String)autorizacion.get("vencimiento"), "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public String getNumeroResumen() {
		if(resumenCabecera != null) {
			// String.valueOf turns a missing "numero" into the text "null" rather than null.
			return String.valueOf(resumenCabecera.get("numero"));
		}
		return null;
	}

	@Override
	protected String getObservaciones() {
		
		// The header's "pdf" value is what gets stored as the observations text.
		String pdf = (String) cabecera.get("pdf");
		
		return pdf;
	}

	@Override
	public Calendar getFechaVencimiento() throws ParseException {
			
		Calendar fecha = Calendar.getInstance();		
		
		if( cabecera != null && cabecera.get("termino_de_pago") != null) {
			String fechaPago = (String) cabecera.get("termino_de_pago");
			if(fechaPago != null) {
				if(fechaPago.contains("NET")) {
					fechaPago = fechaPago.replace("NET", "").trim();
					// Parsing and reformatting normalises the day count, e.g. "030" becomes "30",
					// and throws on non-numeric text.
					fechaPago = String.format("%d",Integer.parseInt(fechaPago));
					if(resumenCabecera != null){
						fecha =  DateUtils.getCalendarFromStringWithFormat((String) resumenCabecera.get("fecha_cierre"),"yyyy-MM-dd HH:mm:ss");
					}					
					fecha.add(Calendar.DAY_OF_YEAR, Integer.parseInt(fechaPago));
				}
				else {
					fecha = DateUtils.getCalendarFromStringWithFormat(fechaPago, "dd/MM/yyyy");
				}
			}
		}		
		return fecha;
	}

	@Override
	protected String getLetraComprobante() {
		return this.letraComprobante;
	}	

	
	@Override
	protected String getNumeroComprobante() {
		// Rebuilt from the dialog values in the same zero-padded form as generarCodificacion, e.g.
		// "0003-00001234".
		return generarCodificacion(this.puestoVenta, "-", this.nroComprobante);
	}


	@Override
	protected Calendar getFechaEmision() throws ParseException {
		//Cuidado con el formato de FEcha que nos viene de la CLOUD
		String fecha =  (String)cabecera.get("fecha");
		// A missing "fecha" yields null rather than a default date.
		if (fecha != null){
			String formatoFecha = "yyyy-MM-dd HH:mm:ss";
			return DateUtils.getCalendarFromStringWithFormat(fecha,formatoFecha);
		}
		return null;
	}
	
    @Override 
    protected ArrayList<BigDecimal> procesarDetalle(Valor factura, ArrayList<BigDecimal> totalesGravNoGrav) {
    	// The product is looked up first by the line's producto_id, then by barcode and
    	// description through getOrFindProducto.
    	Producto producto = getProducto();
    	if (producto == null) {
    		final String codigoBarras = getCodigoBarras();
    		final String descripcion = getDescripcion();
	        if (!StringUtils.isEmpty(codigoBarras)) {
	            producto = getOrFindProducto(codigoBarras,descripcion);
	        } 
    	}
        final BigDecimal cantidad = getCantidad();       
        
        
        if (producto != null) {
    		// The item takes the line's VAT rate from getAlicuotaIVA, not the product's own rate.
    		ItemValor itemFactura = coreManager.getValorManager().crearItemValor(factura, producto, getAlicuotaIVA());
            itemFactura.setCantidad(cantidad);
            
			// A product with no node sale price is given this line's unit price.
			if (BigDecimalUtils.nullOrZero(producto.getPrecioVentaNodo())) {
                producto.setPrecioVentaNodo(getPrecioUnitario());
            }

			// When the inherited sumaAlicuota() holds and the product has a rate, both the unit
			// price and the line amount are grossed up by the product's rate; otherwise
			// getMontoLinea chooses between the line total and price times quantity.
			if(sumaAlicuota() && producto.getNodoPorTipoAlicuotaIva() != null) {
				itemFactura.setPrecioUnitario(getPrecioUnitario().add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getPrecioUnitario())));
				itemFactura.setMonto(getTotalItem().add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getTotalItem())));
			}
			else {
				itemFactura.setPrecioUnitario(getPrecioUnitario());
				itemFactura.setMonto(this.getMontoLinea(getTotalItem(), getPrecioUnitario().multiply(cantidad)));
			}
			
            factura.addItemValor(itemFactura);
            totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemFactura.getMonto());
    	}
    	// No tenemos suficiente información para generar ese item del detalle
        else {
	        // An unmatched line still counts toward the accumulator with its net total, and is
	        // reported on the invoice's error buffer.
	        totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, this.getTotalItem());
	    	if(factura.getErrores() == null) {
	    		factura.setErrores(new StringBuffer());
	    	}
        	final String codigoBarras = getCodigoBarras();
        	final String codigo = StringUtils.isEmpty(codigoBarras) ? "" : codigoBarras;
	    	// trimAllWhitespace removes every whitespace character, so "Leche Entera" is written
	    	// as "LecheEntera" in the error line.
	    	factura.getErrores().append(new StringBuilder(StringUtils.trimAllWhitespace(getDescripcion())).append(", ")
	    			.append("Código: ").append(codigo).append(", ")
	    			.append("Cantidad: ").append(cantidad.toString()) .append("\n"));
        }    	
        
    	return totalesGravNoGrav; 
    }
    
   
	@Override
	protected Producto getProducto() {
		// getProductId may return null, and that null is passed on to findProducto as is.
		Long itemId = this.getProductId();
		return findProducto(itemId);
	}
}
