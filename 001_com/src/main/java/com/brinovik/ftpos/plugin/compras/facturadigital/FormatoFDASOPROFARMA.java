/*
 * Parses a fixed-width purchase invoice file into an Operacion holding a FacturaCompra. The file
 * has a header line, then detail lines starting with "D" (lines starting with "L" are skipped),
 * then a footer starting with "P". Each line read is stored in the shared value field, and every
 * getter cuts its field from that line by character position, so a getter must be called while its
 * line is still current. procesarArchivoFD sets the order: header, details, a reset to the first
 * line that is not a detail, then the footer, whose amounts are written into the invoice's
 * concepts.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class FormatoFDASOPROFARMA extends FormatoFD {

	private String value;
	
	/**
	 * Maps the one-character code at header position 39 to the invoice letter: "6" gives "B", and
	 * a code not in the map gives a null letter.
	 */
	private static final Map<String, String> Letras;
	
	static {
        Map<String, String> aMap = new HashMap<>();
        aMap.put("1", "A");
        aMap.put("2", "NDA");
        aMap.put("3", "NCA");
        aMap.put("6", "B");
        aMap.put("7", "NDB");
        aMap.put("8", "NCB");
        Letras = Collections.unmodifiableMap(aMap);
    }
	    
	protected FormatoFDASOPROFARMA(ICoreManager coreManager, EntidadThin entidad) {
		super(coreManager, entidad);
	}

	@Override
	protected void init() {
		// The header date starts at character 40 and is read as eight digits in yyyyMMdd form, the
		// same span getEmision returns.
		HEAD_FECHA_EMISION = 40;
		FORMATO_FECHA = "yyyyMMdd";
	}
	
	/**
	 * Lee el encabezado (salteando la fila de títulos si la hay), los detalles
	 * y el pie del archivo de factura digital.
	 * 
	 * @param archivoFD
	 * @return
	 */
	@Override
	public Operacion procesarArchivoFD(File archivoFD) {
		// An empty file leaves this null, so null is returned. An exception thrown after the header
		// is read, such as a missing footer or a non-numeric footer amount, returns null too.
		Operacion opFactura = null;
		
		try {
			FileReader      fr = new FileReader(archivoFD);
			BufferedReader  br = null;
			
			try {
				br = new BufferedReader(fr);
				if(br.ready()) {
					String linea = br.readLine();
					// Only the first line can be a title row, so at most one line is skipped
					// before the header is parsed.
					if(hayTitulos(linea))
						linea = br.readLine();
					
					opFactura = leerHeaderFacturaDigital(linea);	
				}
				
				if(opFactura == null) {
					br.close();
					return null;
				}
				
				boolean detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(), br);
				
				if(!detalleOK)
					return null;
				
				// Vuelve a la última línea marcada, que no era un detalle
				try {
					br.reset();
				}
				catch(IOException io) { /*No lo tiene*/ }
				
				// If the file ends while details are still being read, the mark stays on the last
				// detail or trace line. The footer read then sees a line that does not start with
				// "P", and null is returned.
				boolean footerOK = leerFootFacturaDigital(opFactura, br);
				if(footerOK)
					return opFactura;
				return null;
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
				return null;
			}
			finally {
				try {
					fr.close();
				}
				catch(IOException io) { }
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return opFactura;
	}
	
	@Override
	protected boolean verificarFormatoHead() {
		// Returns true when the header is wrong, and leerHeaderFacturaDigital stops on true; only
		// a header starting with "C" passes.
		return !value.startsWith("C") ;
	}

	@Override
	protected void advertirErroresFormatoHead() {}

	@Override
	protected String getObservaciones() {
		// Character spans 1-12 and 12-23 hold the two CUITs, 23-27 the member number, 48-56 the
		// order and 63-70 the delivery note. A header shorter than 70 characters throws here, and
		// procesarArchivoFD turns that into null.
		return new StringBuilder()
				.append("CUIT Proveedor: ").append(value.substring(1, 12))
				.append("; CUIT Farmacia: ").append(value.substring(12, 23))
				.append("; Nro Socio: ").append(value.substring(23, 27))
				.append("; Nro Pedido: ").append(value.substring(48, 56))				
				.append("; Remito: ").append(value.substring(63, 70)).toString();
	}

	@Override
	protected String getLetraComprobante() {
		return Letras.get(value.substring(39, 40));
	}

	@Override
	protected String getNumeroComprobante() {
		// Joins spans 27-31 and 31-39 with a dash, e.g. "0001" and "00001234" give
		// "0001-00001234".
		return new StringBuilder()
				.append(value.substring(27, 31))
				.append('-')
				.append(value.substring(31, 39)).toString();
	}

	@Override
	protected boolean tieneTotalBruto() {
		return false;
	}

	@Override
	protected boolean verificarFormatoBody() {
		// Always false, so no detail line is rejected for its layout.
		return false;
	}

	@Override
	protected boolean verificarFormatoTax() {
		return false;
	}

	@Override
	protected void advertirErroresFormatoBody() {}

	@Override
	protected Operacion leerHeaderFacturaDigital(String linea) throws Exception {
		// The header becomes the current value, so the getters below read from it. A null line (a
		// file holding only a title row) throws in verificarFormatoHead, and the caller catches
		// that and returns null.
		value = linea;
		
		if(verificarFormatoHead()) {
			logger.error("El archivo importado está mal formateado para recibir la factura digital, el Header de la factura está corrupto");
			advertirErroresFormatoHead();
			return null; /*Casuística Teórica*/
		}
		
		Operacion opIngFac = operacionIngresoFacturaDigital();
		
		FacturaCompra factura = (FacturaCompra)opIngFac.getComprobante();
		factura.setEntidad(entidad);
		factura.setObservaciones(getObservaciones());
		factura.setFechaEmision(getFechaEmision());
		factura.setLetraFactura(getLetraComprobante());
		factura.setCodificacion(getNumeroComprobante());
		coreManager.getValorManager().setTipoTransmision(factura, 6L);
			
		return opIngFac;
	}
	
	protected boolean leerFootFacturaDigital(Operacion opIngFac, BufferedReader br) {
		try {
			// The footer replaces the current value. At end of file value is null, so startsWith
			// throws, and the caller catches that and returns null.
			value = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
				
		if(!(value.startsWith("P")))
			return false;
		
		// VALORES PARA LA FACTURA
		FacturaCompra factura = (FacturaCompra)opIngFac.getComprobante();
		// Product prices and concept values are filled before any concept is looked up. If a
		// lookup returns null, setMonto throws, and procesarArchivoFD catches that and returns
		// null.
		List<Producto> productos = coreManager.getItemValorManager().getProductos(factura.getItemsValor());
		coreManager.getItemValorManager().getProductoManager().fillPrecio(productos, coreManager.getNodoManager().getNodoSesion());
		coreManager.getConceptoManager().fillValoresConcepto(factura);
		
		//SETEA EL TOTAL NETO GRAVADO
		ValorConcepto netoGra = factura.buscarValorConceptoBySubtipoValorConcepto(ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21);
		// Footer amounts are fixed spans parsed as decimals: 5-17 taxed net, 17-29 exempt, 29-40
		// IIBB perception, 40-51 IVA perception, 51-62 IVA 21 and 62-74 net total. Each amount is
		// locked after it is set.
		netoGra.setMonto(new BigDecimal(value.substring(5, 17)));
		netoGra.setLock(true);
		
		//SETEA EL TOTAL BRUTO EXENTO
		ValorConcepto exento = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO);
		exento.setMonto(new BigDecimal(value.substring(17, 29)));
		exento.setLock(true);
		
		//SETEA EL PERCEPCION DE IIBB
		ValorConcepto percepcionIIBBGravado = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
		percepcionIIBBGravado.setMonto(new BigDecimal(value.substring(29, 40)));
		percepcionIIBBGravado.setLock(true);	
		
		//SETEA EL TOTAL PERCEPCION DE IVA
		ValorConcepto percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
		percepcionIVA.setMonto(new BigDecimal(value.substring(40, 51)));
		percepcionIVA.setLock(true);	
		
		//SETEA EL TOTAL IVA 21
		ValorConcepto iva21 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_21);
		iva21.setMonto(new BigDecimal(value.substring(51, 62)));
		iva21.setLock(true);	
		
		//SETEA EL TOTAL NETO FACTURA
		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO);
		total.setMonto(new BigDecimal(value.substring(62, 74)));
		total.setLock(true);	
		
		return true;
	}

	@Override
	protected boolean leerDetallesFacturaDigital(Valor factura, BufferedReader br) {
		try {
			// Leer las líneas de detalle, marcando cada una antes de leerla
			while(br.ready()) {
				// Marking before each read lets the caller reset to the start of the first line
				// that is not a detail. If that line is longer than 8192 characters, the reset
				// fails, that error is ignored, and the footer read starts after that line.
				br.mark(8192);
				value = br.readLine();
				
				//SI MIRO UNA TRAZABILIDAD SIGO
				if(esTrazabilidad())
					continue;
				
				//SI NO ME MUESTRA UN DETALLE SALGO PORQUE HAY OTRA COSA
				if(!seguirLeyendoDetalles())
					return true;
				
				//verificarFormatoBody
				if(verificarFormatoBody()) {
				    logger.error("El archivo importado está mal formateado para recibir la factura digital, hay detalles mal configurados");
				    advertirErroresFormatoBody();
				    return false; //Casuística Teórica
				}
				
				String codigoBarras = getCodigoBarras();
				String descripcion  = getDescripcion();
				Producto producto   = getOrFindProducto(codigoBarras, descripcion);
				// The quantity is characters 14-19. It is parsed before the product check so that
				// it also appears in the error text.
				BigDecimal   cantidad = new BigDecimal(value.substring(14, 19));

				if(producto != null) {
					ItemValor itemFactura = coreManager.getValorManager().crearItemValor(factura, producto, getAlicuotaIVA());
					itemFactura.setCantidad(cantidad);
					itemFactura.setPrecioUnitario(getPrecioUnitario());
					itemFactura.setMonto(getTotalItem());
					factura.addItemValor(itemFactura);
				}
				else {
					// A detail whose product is not found adds no item. Instead, a line with the
					// trimmed description, the code (empty when null), the quantity and the
					// observation span 49-52 is appended to the invoice's error buffer, which is
					// created on first use.
					if(factura.getErrores() == null)
						factura.setErrores(new StringBuffer());

					codigoBarras = codigoBarras == null ?  "" : codigoBarras;
					factura.getErrores().append((new StringBuilder(StringUtils.trimWhitespace(value.substring(19, 49)))
							.append(", Código: ").append(codigoBarras)
							.append(", Cantidad: ").append(cantidad.toString())
							.append(", Observaciones: ").append(value.substring(49, 52))
							.append("\n").toString()));				
					
				}
			}
			
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException while reading details is only printed and still counts as success, so the
		// footer step decides the result.
		return true;
	}
	
	private boolean esTrazabilidad() {
		return value.startsWith("L");
	}
	
	private boolean seguirLeyendoDetalles() {
		return value.startsWith("D");
	}

	@Override
	public String getEmision() {
		return value.substring(40, 48);
	}
	
	@Override
	public BigDecimal getPrecioUnitario() {
		// Unit price is the amount at 52-64 minus the amount at 70-79, e.g. 100.00 and 15.00 give
		// 85.00.
		return new BigDecimal(value.substring(52, 64)).subtract(
				new BigDecimal(value.substring(70, 79)));
	}
	
	@Override
	protected BigDecimal getTotalItem() {
		// The item total is read from span 86-98 of the same detail line.
		return new BigDecimal(value.substring(86, 98));
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}

	@Override
	protected String getCodigoBarras() {
		String codigoBarras = value.substring(1, 14);
		if (StringUtils.isEmpty(codigoBarras))
			return null;
		
		return normalizarCodigoBarras(codigoBarras);
	}

	@Override
	protected String getDescripcion() {
		String descripcion = value.substring(19, 49);
		
		if (StringUtils.isEmpty(descripcion))
			return "";
		
		return descripcion.trim();
	}

}
