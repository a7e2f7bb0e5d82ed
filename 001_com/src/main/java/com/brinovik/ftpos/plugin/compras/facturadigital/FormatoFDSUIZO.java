/*
 * Parses a fixed-width digital purchase invoice file that holds one invoice: a header line
 * starting with "CFAC", then detail lines starting with "D", plus a footer starting with "P" that
 * leerFootFacturaDigital reads. The current line is kept in the value field, and every getter cuts
 * its column from it by character position, so each getter only means something while the matching
 * kind of line is loaded. procesarArchivoFD reads the header through leerHeaderFacturaDigital,
 * which sets and locks the header amounts, and then leerDetallesFacturaDigital turns each detail
 * line into an item or an error note. A concept locked here is later skipped by setMontoConcepto.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.util.StringUtils;

public class FormatoFDSUIZO extends FormatoFD{

	/**
	 * Raw text of the line being parsed; the header, detail and footer readers overwrite it with
	 * each line they read.
	 */
	private String value;
	
	protected FormatoFDSUIZO(ICoreManager coreManager, EntidadThin entidadDefault) {
		super(coreManager, entidadDefault);
	}
	
	protected void init() {
		// Day, month and four-digit year with no separators.
		FORMATO_FECHA = "ddMMyyyy";
		HEAD_FECHA_EMISION = 1;
	}

	@Override
	public Operacion procesarArchivoFD(File archivoFD) {
		Operacion opFactura = null;
		FileReader fr;
		try {
			fr = new FileReader(archivoFD);

			try {
				BufferedReader br = new BufferedReader(fr);
				if (br.ready()) {
					String linea = br.readLine();
					if (hayTitulos(linea)) {
						linea = br.readLine();
					}
					opFactura = leerHeaderFacturaDigital(linea);
				}

				if (opFactura == null) {
					br.close();
					return null;
				}

				boolean detalleOK = leerDetallesFacturaDigital(
						opFactura.getComprobante(), br);
				if (detalleOK) {
					return opFactura;
				} else {
					return null;
				}

			} catch (Exception e) {
				// An unexpected exception, such as a non-numeric column, discards the invoice and
				// null is returned.
				e.printStackTrace();
				logger.error(e);
				opFactura = null;
			} finally {
				try {
					fr.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return opFactura;
	}
	
	@Override
	protected boolean verificarFormatoHead() {
		// devuelve true si el formato de la cabecera es incorrecto
		if (value.startsWith("C")) {
			if (value.subSequence(1, 4).equals("FAC")) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void advertirErroresFormatoHead() {
		
	}

	@Override
	protected String getObservaciones() {
		// Joins fixed-width header fields into a labelled note; the line must be at least 207
		// characters long or substring throws.
		return new StringBuilder("Cod. Comp. AFIP: ").append(
				value.substring(17, 19)).append("; CUIT Cliente: ").append(
				value.substring(27, 40)).append("; Cod. Cliente: ").append(
				value.substring(40, 48)).append("; Tipo Cod AFIP: ").append(
				value.substring(153, 163)).append("; Autorizaci\u00f3n AFIP: ")
				.append(this.getNumeroAutorizacion()).append(
						"; Venc. Autorizaci\u00f3n AFIP: ").append(
						value.substring(178, 186)).append("; Cuit Facturador: ")
				.append(value.substring(186, 199)).append("; Sucursal: ")
				.append(value.substring(199, 201)).append("; Cantidad:")
				.append(value.substring(201, 207)).toString();
	}

	@Override
	protected String getLetraComprobante() {
		return value.substring(4,5);
	}

	@Override
	protected String getNumeroComprobante() {
		// Takes the branch from characters 5–9 and the number from 9–17 as they are, e.g. "0001"
		// and "00001234" give "0001-00001234", with no padding.
		return new StringBuilder().append(value.substring(5,9)).append('-').append(value.substring(9,17)).toString();
	}

	@Override
	protected boolean verificarFormatoBody() {
		return false;
	}

	@Override
	protected boolean verificarFormatoTax() {
		return false;
	}

	/**
	 * Returns null on a bad header. Otherwise it builds the operation through
	 * operacionIngresoFacturaDigital and copies the header fields onto its FacturaCompra.
	 */
	protected Operacion leerHeaderFacturaDigital(String linea) throws Exception {
		
		value=linea;
		
		if (this.verificarFormatoHead()) {
			logger
					.error("El archivo importado est\u00e1 mal formateado para recibir la factura digital, el Header de la factura est\u00e1 corrupto");
			this.advertirErroresFormatoHead();
			return null;
		}
		
		// creamos el valor
		Operacion opIngFac = this.operacionIngresoFacturaDigital();
		FacturaCompra factura = (FacturaCompra)opIngFac.getComprobante();
		factura.setEntidad(entidad);
		
		factura.setObservaciones(this.getObservaciones());
		factura.setFechaEmision(this.getFechaEmision());
		factura.setLetraFactura(this.getLetraComprobante());
		factura.setCodificacion(this.getNumeroComprobante());
		
		factura.setFechaAdicional(this.getFechaAutorizacion());
		factura.setNumeroAutorizacion(this.getNumeroAutorizacion());

		// seteamos el tipo de transmisión
		coreManager.getValorManager().setTipoTransmision(factura, 6L);
		// buscamos el valor concepto de percepción de IVA y ponemos el monto
		coreManager.getConceptoManager().fillValoresConcepto(factura);
		ValorConcepto percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
		percepcionIVA.setMonto(this.getPercepcionIva());
		// setMontoConcepto leaves a locked concept untouched.
		percepcionIVA.setLock(true);
		
		ValorConcepto exento = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO);
		exento.setMonto(this.getTotalBrutoExentoHead());
		exento.setLock(true);
		// buscamos el valor concepto de percepción de IIBB y ponemos el monto.
		ValorConcepto percepcionIIBBGravado = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
		percepcionIIBBGravado.setMonto(this.getPercepcionIIBBHead());
		percepcionIIBBGravado.setLock(true);
		
		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO);
		total.setMonto(this.getTotalComprobante());
		total.setLock(true);
		
		return opIngFac;
		
	}
	
	/**
	 * Reads the next line as the footer and accepts it only if it starts with "P". It then prices
	 * the invoice's products for the session node, refreshes the concepts, and sets and locks six
	 * totals cut from fixed columns. An IOException or a line of another record type returns false
	 * before the invoice is changed.
	 */
	protected boolean leerFootFacturaDigital(Operacion opIngFac, BufferedReader br) {
		try {
			value = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (!value.startsWith("P")) {
			return false;
		}
		FacturaCompra factura = (FacturaCompra) opIngFac.getComprobante();
		List<Producto> productos = coreManager.getItemValorManager().getProductos(factura.getItemsValor());
		coreManager.getItemValorManager().getProductoManager().fillPrecio(productos, coreManager.getNodoManager().getNodoSesion());
		
		coreManager.getConceptoManager().fillValoresConcepto(factura);

		ValorConcepto netoGra = factura
				.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_GRAVADO);
		// Parsing is not caught here, so blanks or letters in these columns throw
		// NumberFormatException to the caller.
		netoGra.setMonto(new BigDecimal(value.substring(5, 15)));
		netoGra.setLock(true);

		ValorConcepto exento = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO);
		exento.setMonto(new BigDecimal(value.substring(15, 25)));
		exento.setLock(true);

		ValorConcepto percepcionIIBBGravado = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO);
		percepcionIIBBGravado.setMonto(new BigDecimal(value.substring(25, 34)));
		percepcionIIBBGravado.setLock(true);

		ValorConcepto percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
		percepcionIVA.setMonto(new BigDecimal(value.substring(34, 43)));
		percepcionIVA.setLock(true);
		
		ValorConcepto iva21 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_21);
		iva21.setMonto(new BigDecimal(value.substring(43, 52)));
		iva21.setLock(true);

		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO);
		total.setMonto(new BigDecimal(value.substring(52, 62)));
		total.setLock(true);

		return true;
	}

	/**
	 * Turns consecutive "D" lines into invoice items and sums their amounts per VAT rate in
	 * totalesPorAlicuota. The first line that doesn't start with "D" ends the loop and has already
	 * been consumed, since no reset follows the mark in this method. A product that can't be found
	 * is added to the invoice's errors text instead of becoming an item, and the method still
	 * returns true.
	 */
	protected boolean leerDetallesFacturaDigital(Valor factura,BufferedReader br) {
		Map<TipoAlicuotaIva,BigDecimal> totalesPorAlicuota = new HashMap<TipoAlicuotaIva, BigDecimal>(2);
		try {
			while (br.ready()) {
				br.mark(0);
				value = br.readLine();
				if(!this.seguirLeyendoDetalles()) break;
				
				if (this.verificarFormatoBody()) {
					logger
							.error("El archivo importado est\u00e1 mal formateado para recibir la factura digital, hay detalles mal configurados");
					this.advertirErroresFormatoBody();
					return false;
				}
				this.llenarTotalesPorAlicuota(totalesPorAlicuota);
				String codigoBarras = getCodigoBarras();

				String descripcion = getDescripcion();
					
				Producto producto = getOrFindProducto(codigoBarras,
							descripcion);

				BigDecimal cantidad = getCantidad();

				if (producto != null) {
					ItemValor itemFactura = coreManager.getValorManager()
							.crearItemValor(factura, producto,getAlicuotaIVA());
					itemFactura.setCantidad(cantidad);
					itemFactura.setPrecioUnitario(getPrecioUnitario());
					itemFactura.setMonto(getTotalItem());
					factura.addItemValor(itemFactura);
				} else {
					// The errors buffer is created the first time a product is missing, and each
					// missing product adds one line.
					if (factura.getErrores() == null) {
						factura.setErrores(new StringBuffer());
					}
					codigoBarras = (codigoBarras == null)?"":codigoBarras;
					factura.getErrores().append(
							new StringBuilder(getDescripcion().trim())
									.append("; C\u00f3digo: ").append(codigoBarras)
									.append("; Cantidad: ")
									.append(cantidad).append(".\n")
									.toString());
				}
			}
		} catch (IOException e) {
			// An IOException is printed and the details are rejected.
			e.printStackTrace();
			return false;
		}

		// seteamos el total bruto por alicuota
		this.setearBrutoPorAlicuota(totalesPorAlicuota, factura);
		// Si no hay bruto gravado para una alicuota, bloqueamos su concepto de IVA.
	
		ValorConcepto grav21 = factura.buscarValorConceptoBySubtipoValorConcepto(ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21);
		if(grav21==null || BigDecimalUtils.nullOrZero(grav21.getMonto())) {
			ValorConcepto iva21 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_21);
			iva21.setLock(true);
		}
		
		ValorConcepto grav105 = factura.buscarValorConceptoBySubtipoValorConcepto(ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_105);
		if(grav105==null || BigDecimalUtils.nullOrZero(grav105.getMonto())) {
			ValorConcepto iva105 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_105);
			iva105.setLock(true);
		}
		
		return true;
	}
	
	private boolean seguirLeyendoDetalles() {
		return value.startsWith("D");
	}


	@Override
	public String getEmision() {
		return value.substring(19, 27);
	}

	@Override
	protected String getCodigoBarras() {
		// Characters 30–43 of a detail line, passed through normalizarCodigoBarras.
		String codigoBarras = value.substring(30, 43);
		if (StringUtils.isEmpty(codigoBarras)) {
			return null;
		}
		return normalizarCodigoBarras(codigoBarras);
	}

	@Override
	protected String getDescripcion() {
		String descripcion = value.substring(53, 113);
		if (StringUtils.isEmpty(descripcion)) {
			return "";
		} else {
			return descripcion.trim();
		}

	}

	@Override
	public BigDecimal getPrecioUnitario() {
		return new BigDecimal(value.substring(124, 137));
	}

	@Override
	protected BigDecimal getTotalItem() {
		// Computed rather than read: price times quantity, e.g. 12.50 × 4 = 50.00.
		return this.getPrecioUnitario().multiply(getCantidad());
	}

	@Override
	protected BigDecimal getMontoBase() {
		return getTotalItem();
	}

	protected boolean tieneTotalBruto() {
		return true;
	}

	@Override
	protected void advertirErroresFormatoBody() {
		
	}
	
    public String getNumeroAutorizacion(){
    	// Characters 163–178 of the header, with every whitespace character removed, inner ones
    	// included.
    	String valor=value.substring(163, 178);
    	valor=StringUtils.trimAllWhitespace(valor);
		return valor;
	}
    
    public String getAutorizacion(){
		return value.substring(178, 186);
	}

	@Override
	protected BigDecimal getTotalBrutoExentoHead() {
		return new BigDecimal(value.substring(63, 78));
	}

	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		// The single gravado total in header characters 48–63 goes to whichever rate has IVA. When
		// both rates have IVA it is ignored, and each bruto is 100 × IVA / rate, e.g. an IVA 21 of
		// 42 gives 200.00000.
		BigDecimal totalBruto = new BigDecimal(value.substring(48, 63));
		if(BigDecimalUtils.zero(this.getIVA21())){
			this.setTotalBrutoGravado105(factura, totalBruto);
		}else if(BigDecimalUtils.zero(this.getIVA105())){
			this.setTotalBrutoGravado21(factura, totalBruto);
		}else{
			// Con ambas alicuotas, el bruto de cada una se calcula a partir de su IVA.
			if(BigDecimalUtils.nonZero(this.getIVA21())){
				BigDecimal alicuota21 = new BigDecimal(21);
				this.setTotalBrutoGravado21(factura, BigDecimalUtils.BD_100.multiply(this.getIVA21()).divide(alicuota21, 5, BigDecimal.ROUND_HALF_UP));
			}
			if(BigDecimalUtils.nonZero(this.getIVA105())){
				BigDecimal alicuota105 = new BigDecimal(10.5);
				this.setTotalBrutoGravado105(factura, BigDecimalUtils.BD_100.multiply(this.getIVA105()).divide(alicuota105, 5, BigDecimal.ROUND_HALF_UP));
			}
		}
	}

	@Override
	protected BigDecimal getPercepcionIva() {
		return new BigDecimal(value.substring(93, 108));
	}
	
	@Override
	protected BigDecimal getPercepcionIIBBHead() {
		return new BigDecimal(value.substring(108, 123));
	}
	
	protected BigDecimal getTotalNetoGravado() {
		// Reads the same header columns as the gravado total in setTotalBrutoGravadoDesdeHead.
		return new BigDecimal(value.substring(48, 63));
	}

	@Override
	protected BigDecimal getTotalComprobante() {
		return new BigDecimal(value.substring(138, 153));
	}

	@Override
	protected BigDecimal getCantidad() {
		// Six characters at 118–124 of a detail line; getPrecioUnitario and getTotalItem both
		// depend on it.
		return new BigDecimal(value.substring(118, 124));
	}
	
	@Override
	protected BigDecimal getAlicuotaIVA() {
		// Rate text at 113–118 is trimmed and matched by content: "10.50" gives 10.5, "21.00"
		// gives 21 and exactly "00.00" gives zero. Any other text is logged and gives null.
		String tipoIVA = value.substring(113, 118);
		if (StringUtils.isEmpty(tipoIVA)) {
			return null;
		} else {
			tipoIVA = tipoIVA.trim();
			if (tipoIVA.contains("10.5"))
				return new BigDecimal("10.5");
			if (tipoIVA.contains("21"))
				return new BigDecimal(21);
			if (tipoIVA.equals("00.00"))
				return BigDecimal.ZERO;
			logger.warn("Tipo de IVA desconocido: " + tipoIVA);
			return null;
		}
	}

	protected void setMontoConcepto(Valor factura,
			Long idConcepto, Long idSVConcepto, BigDecimal monto) {
		ValorConcepto vc;
		if(idConcepto!=null) {
			vc = factura.buscarValorConcepto(idConcepto);
		} else if (idSVConcepto!=null){
			vc = factura.buscarValorConceptoBySubtipoValorConcepto(idSVConcepto);
		} else {
			return;
		}
		if(BooleanUtils.isNotTrue(vc.getLock())){
			vc.setMonto(monto);
			vc.setLock(true);
		}
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
}
