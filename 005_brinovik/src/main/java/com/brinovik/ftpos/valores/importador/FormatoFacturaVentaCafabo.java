/*
 * Imports a semicolon-delimited CSV in which each sale takes two consecutive lines.
 * crearValoresGenericos merges each pair into one 17-slot row and maps it to a FacturaVentaCafabo.
 * obtenerValoresModelo then turns each of those into a POS sale Factura with a newly built
 * Cliente, address and issuing center, plus one item when the configured product is found. init
 * must run first, because every helper reads the column index fields it sets, and all lookups go
 * through the shared importadorManager.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.FacturaVentaCafabo;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Pais;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class FormatoFacturaVentaCafabo extends FormateadorValorGenerico{

	
	protected static final String SEPARADOR ="-";
	protected static final String PAIS ="ARGENTINA";
	protected static final String PROVINCIA ="BUENOS AIRES";
	protected static final Long PRODUCTO_GASTOS_ADMINISTRATIVOS =2L;
	protected static final Long ENTIDAD_AGRUPADORA_SIN_AGRUPAR =39017L;
	protected static final Long TIPO_ALICUOTA_IVA =2L;



	/**
	 * init runs right after the superclass constructor, so the column indices used by
	 * obtenerValorFactura are set on every new instance.
	 */
	public FormatoFacturaVentaCafabo(InputStream inputStream, ImportadorManager importadorManager) {
		super(inputStream, importadorManager);
		init();
	}

	/**
	 * Indices de columna de la fila combinada: la primera linea del par aporta
	 * las columnas 0 a 11 y la segunda las columnas 12 a 16.
	 */
	@Override
	public void init() {
		 IDCBTE=0;
		 CODIGO_EXTERNO_CLIENTE=1;
		 ENTIDAD=2;
		 TIPO_IVA=3;
		 TIPO_DOCUMENTO=4;
		 CUIT=5;
		 TIPO_VALOR=6;
		 PTO_VTA=7;
		 DOMICILIO_FISCAL=8;
		 EMAIL=9;
		 FECHA=10;
		 NRO_COMPROBANTE=11;
		 IDCBTECONCEPTO=12;
		 CANTIDAD=13;
		 CONCEPTO=14;
		 PRECIO_UNITARIO=15;
		 CINCO=16;
	}
	@Override
	public List<FacturaVentaCafabo> crearValoresGenericos(CSVParser csvParser) {

		List<FacturaVentaCafabo> valores = new ArrayList<>();

	    // One buffer is reused across pairs. Slots 0-11 are overwritten by each first line, and
	    // slots 12-16 are reset before each second line is copied in. A second line therefore must
	    // hold at most five values, since the array ends at index 16.
	    String[] campos=new String[17];
	    int cont=0;
	    for (CSVRecord csvRecord : csvParser) {

	    	// Even counts are first lines and odd counts are second lines, so records 0 and 1 form
	    	// invoice one and records 2 and 3 form invoice two. A final unpaired first line
	    	// produces no invoice.
	    	if(cont%2==0) {

	        int totalColumnas=csvRecord.size();

	        // If any first line has other than exactly 12 columns, the whole method returns null
	        // and drops the invoices already built.
	        if (totalColumnas != 12) {
	        	return null;
	        }

	        for(int i=0;i<csvRecord.size();i++) {
	        	campos[i]=csvRecord.get(i);
	        }
	    	}else{
	    		int segundaLinea=12;
	    		// Blanking slots 12-16 keeps a shorter second line from inheriting values left
	    		// over from the previous pair.
	    		Arrays.fill(campos, segundaLinea, campos.length, "");
	    		for(int i=0;i<csvRecord.size();i++) {
	            	campos[segundaLinea]=csvRecord.get(i);
	            	segundaLinea++;
	            }

	            valores.add(obtenerValorFactura(campos));
	    	}
	    	cont++;

	    }
	    return valores;
	}


	private FacturaVentaCafabo obtenerValorFactura(String[] fields){

	    String idComprobante = fields[IDCBTE];
	    String codExternoCliente = fields[CODIGO_EXTERNO_CLIENTE];
	    String entidad = fields[ENTIDAD];
	    String tipoIVA = fields[TIPO_IVA];
	    String tipoDocumento = fields[TIPO_DOCUMENTO];
	    String cuit = fields[CUIT];
	    String tipoValor = fields[TIPO_VALOR];
	    String puntoVenta = fields[PTO_VTA];

	    String domicilioFiscal = fields[DOMICILIO_FISCAL];
	    String email = fields[EMAIL];
	    String nroComprobante = fields[NRO_COMPROBANTE];

		// If the date cannot be parsed, only an error is logged, and the invoice is still built
		// with a null date.
		Calendar fecha=null;
		try {
			fecha = getFecha(fields[FECHA], FORMATO_FECHA_HYPHEN);
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: "+fields[FECHA]);
		}
		String concepto = fields[CONCEPTO];
		String cantidad = fields[CANTIDAD];
		BigDecimal precioUnitario = convertirAnumero(fields[PRECIO_UNITARIO]);

	    return new FacturaVentaCafabo(idComprobante, codExternoCliente, entidad,
	                                   tipoIVA, tipoDocumento, cuit,
	                                   tipoValor, puntoVenta, domicilioFiscal,
	                                   email, fecha, concepto,
	                                   cantidad, precioUnitario, nroComprobante);

	}


	@Override
	public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
		Map<Valor, List<String>> valores = new HashMap<>();

		// The session node is fully loaded once and shared by every invoice in the batch.
		Nodo nodo = obtenerNodoFull(obtenerNodoSesion());

		// The cast is unchecked, so the list must contain only FacturaVentaCafabo objects, as
		// produced by crearValoresGenericos.
		for (FacturaVentaCafabo facturaVentaCafabo : (List<FacturaVentaCafabo>) valoresFormateados) {
			Factura factura = crearFactura(facturaVentaCafabo, nodo);
			agregarItemValorSiProductoExiste(factura, facturaVentaCafabo);
			// Each invoice is stored with an empty list of strings.
			valores.put(factura, new ArrayList<>());
		}

		return valores;
	}

	/**
	 * findHeavyById reloads the node with its node entity type, which gives obtenerLetraFactura
	 * access to the node's IVA situation.
	 */
	private Nodo obtenerNodoFull(Nodo nodoSesion) {
		TipoEntidad tipoEntidadNodo = importadorManager.getGenericEntidadManager()
				.getTipoEntidadManager()
				.findById(TipoEntidad.ID_NODOS);

		return (Nodo) importadorManager.getGenericEntidadManager()
				.findHeavyById(nodoSesion.getId(), tipoEntidadNodo);
	}

	private Factura crearFactura(FacturaVentaCafabo facturaVentaCafabo, Nodo nodo) {
		Factura factura = (Factura) importadorManager.getValorManager().crearValor(TipoValor.ID_FACTURA_DE_VENTA_POS);
		Cliente entidad = crearCliente(facturaVentaCafabo);
		factura.setEntidadHeavy(entidad);
		factura.setCentroEmision(crearCentroEmision(facturaVentaCafabo));
		factura.setFechaEmision(facturaVentaCafabo.getFecha());
		factura.setCodificacion("9999999999999999");
		// The principal amount is the unit price multiplied by the quantity.
		factura.setMontoPrincipal(facturaVentaCafabo.getPrecioUnitario()
				.multiply(new BigDecimal(facturaVentaCafabo.getCantidad())));
		factura.setEstado(new EstadoValor(EstadoValor.INGRESADO));
		factura.setMoneda(importadorManager.getMonedaManager()
				.findById(Moneda.MONEDA_DEFAULT));
		// The letter comes from the node's IVA situation and the client's, and the client's is
		// always set to responsable inscripto in crearCliente.
		factura.setLetraFactura(obtenerLetraFactura(nodo, entidad));
		factura.setNodoCreacion(nodo);
		factura.setObservaciones(facturaVentaCafabo.getConcepto());
		// The external code is the voucher id and the voucher number joined by "-", for example
		// "123" and "45" give "123-45".
		String codigoExterno=new StringBuilder(String.valueOf(facturaVentaCafabo.getIdComprobante()))
				.append(SEPARADOR)
				.append(facturaVentaCafabo.getNroComprobante())
				.toString();
		factura.setCodigoExterno(codigoExterno);
		return factura;
	}



	/**
	 * A new Cliente is built for every invoice from the row data, and no existing client is looked
	 * up.
	 */
	private Cliente crearCliente(FacturaVentaCafabo facturaVentaCafabo) {
	    Cliente cliente = new Cliente();

	    setDatosBasicosCliente(cliente, facturaVentaCafabo);
	    cliente.setTipoEntidad(obtenerTipoEntidadCliente());
	    cliente.setEntidadAgrupadora(obtenerEntidadAgrupadora());
	    cliente.setObjSituacionIVA(obtenerSituacionIVA());

		crearDireccion(cliente, facturaVentaCafabo);

	    return cliente;
	}

	/**
	 * The one entity value fills all five name fields and the business name.
	 */
	private void setDatosBasicosCliente(Cliente cliente, FacturaVentaCafabo facturaVentaCafabo) {
		String nombre=facturaVentaCafabo.getEntidad();
		cliente.setNombre(nombre);
		cliente.setApellido(nombre);
		cliente.setNombreCorto(nombre);
		cliente.setNombresPropios(nombre);
		cliente.setRazonSocial(facturaVentaCafabo.getEntidad());
		cliente.setCuit(facturaVentaCafabo.getCuit());
		cliente.setMail(facturaVentaCafabo.getEmail());
		// The document type is fixed to "CUIT", and the file's document-type value is not
		// consulted here.
		cliente.setTipoDocumento("CUIT");
		cliente.setCodigo(facturaVentaCafabo.getCodigoExternoCliente());
		cliente.setCodigoExterno(facturaVentaCafabo.getCodigoExternoCliente());
	}


	private TipoEntidad obtenerTipoEntidadCliente() {
		return importadorManager.getGenericEntidadManager()
				.getTipoEntidadManager()
				.findById(TipoEntidad.ID_CLIENTES);
	}

	private EntidadThin obtenerEntidadAgrupadora() {
		return importadorManager.getGenericEntidadManager().findThinById(ENTIDAD_AGRUPADORA_SIN_AGRUPAR);
	}

	private SituacionIVA obtenerSituacionIVA() {
		return importadorManager.getSituacionIvaManager().findById(SituacionIVA.ID_RESPONSABLE_INSCRIPTO);
	}

	private void crearDireccion(Cliente cliente, FacturaVentaCafabo facturaVentaCafabo) {
		Direccion direccion = new Direccion();
		// The text is upper-cased so the later match against PROVINCIA works. For example, "Av.
		// Mitre 100 - Lanus Buenos Aires" gives the street "AV. MITRE 100 " (untrimmed) and the
		// rest "LANUS BUENOS AIRES". A null fiscal address throws here.
		String[] partes = splitDireccion(facturaVentaCafabo.getDomicilioFiscal().toUpperCase());
		direccion.setCalle(partes[0]);
		direccion.setPais(obtenerPais());
		setDireccionLocalidadYProvincia(direccion,partes[1].trim());
		// The client ends up with exactly one address, held in a single-element set.
		cliente.setDirecciones(Collections.singleton(direccion));
	}

	private Pais obtenerPais() {
		// The country carries only its name and no id.
		Pais pais = new Pais();
		pais.setNombre(PAIS);
		return pais;
	}

	private void setDireccionLocalidadYProvincia(Direccion direccion, String direccionCompleta) {
	    String[] ciudadYProvincia;
	    Provincia provincia = new Provincia();
	    // When the province name is absent, no locality is set, and a Provincia with neither name
	    // nor id is still attached.
	    if (direccionCompleta.contains(PROVINCIA)) {
	        // split takes a regex, but PROVINCIA has only letters and a space, so it matches
	        // literally. For "LANUS BUENOS AIRES" the first piece, trimmed, gives the locality
	        // "LANUS".
	        ciudadYProvincia = direccionCompleta.split(PROVINCIA);
	        direccion.setLocalidad(ciudadYProvincia.length > 0 ? ciudadYProvincia[0].trim() : "");
	        provincia.setNombre(PROVINCIA);
			provincia.setId((long)1);
	    }
	    direccion.setProvincia(provincia);
	}

	private static String[] splitDireccion(String direccionCompleta) {
	    // The split uses the last "-", so dashes inside the street stay in the street part. With
	    // no "-", the whole text is the street and the rest is empty.
	    int lastDashIndex = direccionCompleta.lastIndexOf(SEPARADOR);
	    if (lastDashIndex < 0) {
	        return new String[]{direccionCompleta, ""};
	    }
	    String firstPart = direccionCompleta.substring(0, lastDashIndex);
	    String secondPart = direccionCompleta.substring(lastDashIndex + 1);
	    return new String[]{firstPart, secondPart};
	}

	/**
	 * The issuing center is identified only by its entity type and by the point-of-sale code from
	 * the file.
	 */
	private EntidadThin crearCentroEmision(FacturaVentaCafabo facturaVentaCafabo) {
		EntidadThin centroEmision = new EntidadThin();
		TipoEntidad tipoEntidadCE = importadorManager.getGenericEntidadManager()
				.getTipoEntidadManager()
				.findById(TipoEntidad.ID_CENTRO_EMISION);
		centroEmision.setTipoEntidad(tipoEntidadCE);
		centroEmision.setCodigo(facturaVentaCafabo.getPuntoVenta());
		return centroEmision;
	}

	/**
	 * This lookup runs once per invoice, because agregarItemValorSiProductoExiste calls it for
	 * each one.
	 */
	private Producto obtenerProducto() {
		Producto productoGastoProfesional = importadorManager.getProductoManager()
				.findById(PRODUCTO_GASTOS_ADMINISTRATIVOS);
		return  productoGastoProfesional;
	}

	private TipoAlicuotaIva obtenerTipoAlicuotaIva() {
		TipoAlicuotaIva tipoAlicuotaIva = importadorManager.getProductoManager()
				.getTipoAlicuotaIvaManager()
				.findById(TIPO_ALICUOTA_IVA);
		return tipoAlicuotaIva;
	}

	/**
	 * The third argument to getLetraFactura is always null here.
	 */
	private String obtenerLetraFactura(Nodo nodo, Cliente entidad) {
		SituacionIVA situacionIvaNodo = nodo.getObjSituacionIVA();
		SituacionIVA situacionIvaCliente = entidad.getObjSituacionIVA();
		return importadorManager.getValorManager().getLetraFactura(situacionIvaNodo, situacionIvaCliente, null);
	}

	/**
	 * When the product lookup returns null, the invoice is kept with no items.
	 */
	private void agregarItemValorSiProductoExiste(Factura factura, FacturaVentaCafabo facturaVentaCafabo  ) {
		Producto producto = obtenerProducto();
		if (producto != null) {
			ItemValor iv = importadorManager.getValorManager().addItemValor(factura, producto);
			// The quantity text is parsed with new BigDecimal, so a non-numeric quantity throws.
			// With "2" and a unit price of 150.50, the amount below is 301.00, the same as the
			// invoice's principal amount.
			iv.setCantidad(new BigDecimal(facturaVentaCafabo.getCantidad()));
			iv.setPrecioUnitario(facturaVentaCafabo.getPrecioUnitario());
			// The item amount equals the unit price multiplied by the quantity.
			iv.setMonto(facturaVentaCafabo.getPrecioUnitario().multiply(iv.getCantidad()));
			iv.setTipoAlicuotaIva(obtenerTipoAlicuotaIva());
		}
	}

	/**
	 * Fields within each CSV line are split on ';'.
	 */
	@Override
	public char getDelimitador() {
		return ';';
	}

	@Override
	public String getSeparador() {
		return "||";
	}

	@Override
	protected FacturaVentaCafabo obtenerValor(CSVRecord record) {
		return null;
	}

}
