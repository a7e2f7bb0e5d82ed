package com.brinovik.ftpos.valores.importador;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.FacturaVentaFarmar;
import com.brinovik.ftpos.valores.importador.modelo.ItemFacturaFarmar;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;

/**
 * Descripcion : FormatoFacturaVentaFarmar permite formatear un archivo de texto separado por tabuladores a facturas de venta
 */
public class FormatoFacturaVentaFarmar extends FormateadorValorGenerico {

	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_COMPROBANTE = 1711L; //COMPROBANTE__TOTAL
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_IVA_21 = 1706L;// TOTAL_IVA
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_IVA_10_5 = 1705L;
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_IVA_27 = 2287L;
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_GRAVADO_21 = 1685L;// --- IMPUESTO_IVA
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_NO_GRAVADO = 1683L;// --- NO GRAVADO
	// MANDATO D POS
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_GRAVADO_21_POS = 6193L;
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_EXENTO = 1703L;
	public final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_GRABADO = 1704L;
	public final Long SUBTIPO_VALOR_CONCEPTO_PERCEPCION_IVA = 2683L;
	public final Long SUBTIPO_VALOR_CONCEPTO_PERCEPCION_IIBB = 7962L;// Percepcion Ingresos Brutos

	/**
	 * Constructor
	 *
	 * @param inputStream      archivo de texto
	 * @param importadorManager manager
	 */
	public FormatoFacturaVentaFarmar(InputStream inputStream, ImportadorManager importadorManager) {
		super(inputStream, importadorManager);
        // init runs after the superclass constructor to set the column positions that every
        // parsing method reads.
        init();
    }

	@Override
	public void init() {
		// Each position is an index into the ";"-split fields of one record kind, with index 0
		// being the record letter. Header and item positions overlap (7 and 11, for example)
		// because they are applied to different record kinds.
		ENTIDAD = 1;// entidadId
		LETRA = 2;
		NRO_COMPROBANTE = 3;
		PTO_VTA = 4;
		//TOTALES
		CONCEPTO_TOTAL_GRABADO = 7;
		CONCEPTO_TOTAL_EXENTO = 8;
		CONCEPTO_IVA_21 = 9;
		CONCEPTO_PERCEPCION_IVA = 10;
		CONCEPTO_TOTAL_IIBB = 11;
		CONCEPTO_TOTAL_COMPROBANTE = 12;
		FECHA = 13;
		NUMERO_PEDIDO = 14;
		AUTORIZACION = 16;
		FECHA_AUTORIZACION = 17;
		CUIT = 18;
		//ITEMS
		CODIGO_EXTERNO = 6;
		NOMBRE = 7;
		TIPO_IVA = 11;
		CANTIDAD = 12;
		PRECIO_UNITARIO = 13;
		TOTAL_NETO = 15;
		// impuesto
		IMPUESTO_ID = 1;
		IMPUESTO_IMPORTE = 2;
	}

	/**
	 * Obtiene valores del archivo de texto.
	 *
	 * @return la lista de valores incluidos en el archivo
	 */
	@Override
	public List<FacturaVentaFarmar> procesarArchivo() {
		List<FacturaVentaFarmar> genericValues = new ArrayList<>();
		if (inputStream == null) {
			System.err.println("Error: El archivo txt es null.");
			return null;
		}

		// Decoding uses the platform default charset, since no charset is given to the reader.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			StringBuilder cabecera = new StringBuilder();
			StringBuilder detalles = new StringBuilder();
			StringBuilder impuestos = new StringBuilder();
			String line;
			int lineNumber = 0;

			while ((line = br.readLine()) != null) {
				lineNumber++;
				try {
					if (line.startsWith("C")) {
						for (String campo : line.split("\t")) {
							cabecera.append(campo.trim()).append(";");
						}
						cabecera.append("\n");
					} else if (line.startsWith("D")) {
						for (String campo : line.split("\t")) {
							detalles.append(campo.trim()).append(";");
						}
						// A detail record ends only at a physical line ending in twenty zeros and
						// a tab; otherwise a space is appended instead of a newline, so the next D
						// line continues the same record and its field positions keep counting
						// from there.
						if (line.endsWith("00000000000000000000\t")) {
							detalles.append("\n");
						} else {
							detalles.append(" ");
						}
					} else if (line.startsWith("I")) {
						for (String campo : line.split("\t")) {
							impuestos.append(campo.trim()).append(";");
						}
						impuestos.append("\n");
					} else {
						 // Any line not starting with C, D or I, including an empty line, is
						 // caught just below and makes the whole file return null, not just skip
						 // that line.
						 throw new IllegalArgumentException("Formato de línea no reconocido en la línea " + lineNumber + ": " + line);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					return null;
				}
			}
			FacturaVentaFarmar factura = obtenerValor(cabecera, detalles, impuestos);
			if (factura == null) {
				return null;
			}
			genericValues.add(factura);
		} catch (IOException e) {
			System.err.println("Error al leer el archivo: " + e.getMessage());
			return null;
		}

		return genericValues;
	}

	/**
	 * Método que consolida la información de cabecera e items
	 *
	 * @param cabecera datos
	 * @param detalles datos
	 * @param impuestos datos
	 * @return FacturaVentaFarmar
	 */
	protected FacturaVentaFarmar obtenerValor(StringBuilder cabecera, StringBuilder detalles, StringBuilder impuestos) {
		// Crea una instancia de FacturaVentaFarmar con los datos de cabecera
		FacturaVentaFarmar valor = generateValueHeader(cabecera);
		if (valor == null) {
			return null;
		}

		if (detalles.length() != 0) {
			// Genera los items del valor
			List<ItemFacturaFarmar> items = generarItemsValor(detalles);
			valor.setItemsValorGenerico(items);
		}

		// Obtiene las observaciones
		String observacion = getObservaciones(cabecera);
		valor.setObservaciones(observacion);

		if (impuestos.length() != 0) {
			generarImpuesto(impuestos, valor);
		}
		// Retorna el valor completo
		return valor;
	}

	/**
	 * Genera el objeto impuesto
	 * @param impuestos datos
	 * @param valor objeto
	 */
	private void generarImpuesto(StringBuilder impuestos, FacturaVentaFarmar valor) {
		String csvString = impuestos.toString();
		String[] fields = csvString.split(";");
		String concepto = fields[IMPUESTO_ID];
		BigDecimal impuesto = convertirAnumero(fields[IMPUESTO_IMPORTE]);
		valor.setConcepto(concepto);
		valor.setImpuesto(impuesto);
	}

	/**
	 * Genera los items del valor a partir de los detalles
	 * @param detalles con los datos necesarios
	 * @return lista de items del valor
	 */
	private List<ItemFacturaFarmar> generarItemsValor(StringBuilder detalles) {
		String csvString = detalles.toString();
		String[] lines = csvString.split("\n");
		BigDecimal cien = new BigDecimal(100);
		List<ItemFacturaFarmar> items = new ArrayList<>();
		// Itera sobre cada línea y crea un ItemValorGenerico
		for (String line : lines) {
			String[] item = line.split(";");
			String codigoEnteValidador = item[ENTIDAD];
			String numeroComprobante = item[NRO_COMPROBANTE];
			// Strips leading zeros but keeps a single zero when the code is all zeros: "000123"
			// becomes "123", "0000" becomes "0". Product codes are later compared with this
			// stripped form.
			String codigoExterno = item[CODIGO_EXTERNO].replaceFirst("^0+(?!$)", "");
			String nombre = item[NOMBRE];
			String tipoIva = item[TIPO_IVA];
			String cantidad = item[CANTIDAD];
			// Amounts come in hundredths: "12345" becomes 123.45. Dividing by 100 always
			// terminates, so divide without a scale cannot throw, but a non-numeric field throws
			// NumberFormatException here.
			BigDecimal precio = new BigDecimal(item[PRECIO_UNITARIO]).divide(cien);
			BigDecimal monto = new BigDecimal(item[TOTAL_NETO]).divide(cien);
			// Crea el item y lo agrega a la lista
			ItemFacturaFarmar itemValor = new ItemFacturaFarmar(codigoEnteValidador, numeroComprobante, numeroComprobante, codigoExterno, nombre, tipoIva, cantidad, precio, monto);
			items.add(itemValor);
		}
		return items;
	}

	/**
	 * Genera la factura a partir de los datos de cabecera
	 * @param cabecera datos
	 * @return la factura con los datos de cabecera, o null si la cabecera no es valida
	 */
	private FacturaVentaFarmar generateValueHeader(StringBuilder cabecera) {
		String csvString = cabecera.toString();
		BigDecimal cien = new BigDecimal(100);
		// Divide la cadena en base al delimitador ";"
		String[] fields = csvString.split(";");
		// The split count includes the trailing newline after the last ";" as its own entry, so 17
		// entries means a header line with 16 tab fields; more than one C line gives a different
		// count and the header is rejected.
		if (fields.length != 17 && fields.length != 22) {
			logger.error("La cabecera no tiene los datos correspondientes");
			return null;
		}
		String entidad = fields[ENTIDAD];
		String nroComprobante = getNumeroComprobante(fields);
		String letra = fields[LETRA];
		String ptoVenta = fields[PTO_VTA];
		String fecha = fields[FECHA];
		String autorizacion = fields[AUTORIZACION];
		String numeroPedido = fields[NUMERO_PEDIDO];
		String fechaAutorizacion = fields.length > FECHA_AUTORIZACION ? fields[FECHA_AUTORIZACION] : null;
		String cuit = fields.length > CUIT ? fields[CUIT] : null;
		BigDecimal conceptoTotalGrabado =convertirAnumero(fields[CONCEPTO_TOTAL_GRABADO]).divide(cien);
		BigDecimal conceptoTotalComprobante = convertirAnumero(fields[CONCEPTO_TOTAL_COMPROBANTE]).divide(cien);
		BigDecimal conceptoTotalExento = convertirAnumero(fields[CONCEPTO_TOTAL_EXENTO]).divide(cien);
		BigDecimal conceptoIva = convertirAnumero(fields[CONCEPTO_IVA_21]).divide(cien);
		BigDecimal conceptoPersepcionIva = convertirAnumero(fields[CONCEPTO_PERCEPCION_IVA]).divide(cien);
		BigDecimal conceptoTotalIIBB = convertirAnumero(fields[CONCEPTO_TOTAL_IIBB]).divide(cien);

		Calendar fechaCalendar = null;
		try {
			// A date that fails to parse is logged and left null; the factura is still created
			// without it.
			fechaCalendar = getFecha(fecha, "ddMMyyyy");
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: " + fields[FECHA]);
		}

		Calendar fechaAutorizacionCalendar = null;
		try {
			fechaAutorizacionCalendar = fechaAutorizacion == null ? null : getFecha(fechaAutorizacion, "ddMMyyyy");
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: " + fields[FECHA_AUTORIZACION]);
		}
		// Crea un nuevo objeto FacturaVentaFarmar con los campos
		return new FacturaVentaFarmar(entidad, nroComprobante, letra, ptoVenta, conceptoTotalGrabado, conceptoTotalExento, conceptoIva, conceptoPersepcionIva, conceptoTotalIIBB, conceptoTotalComprobante, autorizacion, numeroPedido, cuit, fechaCalendar, fechaAutorizacionCalendar);
	}

	/**
	 * verifica si un campo tiene solo tabulador
	 * @param str campo
	 * @return true o false
	 */
	public static boolean isWhitespaceOrTab(String str) {
		// Null or empty counts as false; true only when every character is a tab or a space.
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != '\t' && c != ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param idCodigoExterno codigos externos
	 * @param nodo del usuario
	 * @param nodosRama de organización del usuario que están relacionados con el nodo
	 * @return lista de producto
	 */
	public List<Producto> buscarProductos(List<String> idCodigoExterno, Nodo nodo, List<Nodo> nodosRama) {
		// Inicializar el map para la búsqueda de productos
		Map<String, Object> findProductsMap = new HashMap<>();
		findProductsMap.put("codigosBarra", idCodigoExterno);
		findProductsMap.put("estado.id", Arrays.asList(1L));
		// Crear el criterio de búsqueda
		ProductoFiltro filtro = ProductoFiltro.crear().conNodo(nodo).conTipoBusquedaCompra().conIdTipoCodigo(TipoCodigo.ID_CODIGO_EXTERNO);
		// Crear las restricciones de paginación
		PaginationConstraints paginationConstraints;
		try {
			// A single page, ordered by name, is fetched; its size is at least 50 and at least the
			// number of codes searched.
			paginationConstraints = new PaginationConstraints(Math.max(50, idCodigoExterno.size()), 1, "nombre");
		} catch (ValidationException e) {
			logger.error(e);
			return Collections.emptyList();
		}
		// Realizar la búsqueda
		PaginatedResult<Producto> productos = importadorManager.getProductoManager().findProductsByCustomCriteriaPaginated(filtro, paginationConstraints, findProductsMap, nodosRama, false, false);
		// Extraer los resultados
		Collection<Producto> coleccionDeProductos = productos.getResults();
		// Convertir a List<Producto>
		return new ArrayList<>(coleccionDeProductos);
	}

	/**
	 * @param valor con los datos del tipo ValorGenerico
	 * @return la entidad correspondiente, si no existe devuelve null
	 */
	public Cliente crearCliente(ValorGenerico valor) {
		String result = valor.getEntidad().replaceFirst("^0+(?!$)", "");
		// The search term has leading zeros removed; when several clients match, the first one
		// returned is used.
		List<? extends Entidad> customers = importadorManager.getGenericEntidadManager().findForSearchs(Cliente.class, result, new HashMap());
		// Verificar si la lista está vacía o es nula
		if (customers == null || customers.isEmpty()) {
			return null;
		} else {
			return (Cliente) customers.get(0);  // se toma el primer resultado
		}
	}

	/**
	 * cada alicuota tiene un porcentaje con un id asignado
	 * @param tipoIva el porcentaje de la alicuota
	 * @return tipo alicuota iva
	 */
	public TipoAlicuotaIva obtenerTipoAlicuotaIva(String tipoIva) {
		// The alícuota is looked up by its name as it appears in the file.
		Long idAlicuotaIva = TipoAlicuotaIva.getIdByName(tipoIva);
		return importadorManager.getProductoManager().getTipoAlicuotaIvaManager().findById(idAlicuotaIva);
	}

	/**
	 * Busca en los campos lo cargado en base a las posiciones
	 * @param cabecera datos a buscar
	 * @return observacion
	 */
	protected String getObservaciones(StringBuilder cabecera) {
		String csvString = cabecera.toString();
		String[] values = csvString.split(";");
		// These positions are literal and do not follow the indexes set in init; header field 16
		// is reported as the order number here while NUMERO_PEDIDO is 14.
		return "Código Cliente: " + values[1].trim() +  " | Nombre del Cliente: "  + values[4].trim() + " | Código Operador: " + values[5].trim() + " | Reparto: " + values[6].trim() + " | Número Pedido: " + values[16].trim();
	}

	/**
	 * Busca en los campos lo cargado en base a las posiciones
	 * @param fields campos a buscar
	 * @return el numero de comprobante
	 */
	 protected String getNumeroComprobante(String[] fields) {
		String comprobante = fields[NRO_COMPROBANTE];
		// Drops the fifth character and puts a dash in its place, e.g. "00012000045" becomes
		// "0001-000045". The field must have at least five characters or substring throws.
		return comprobante.substring(0, 4) + "-" + comprobante.substring(5);
	}

	@Override
	protected <T extends ValorGenerico> T obtenerValor(CSVRecord record) {
		// This format is read line by line in procesarArchivo, so the CSV path always yields null.
		return null;
	}

	@Override
	public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
		Map<Valor, List<String>> valores = new HashMap<>();
		List<String> errores = new ArrayList<>();
		Nodo nodo = obtenerNodoSesion();
		List<Nodo> nodosRama = obtenerNodosPadres();

		// The same errores list is stored for every factura, so each map value holds the errors
		// gathered for all facturas processed so far.
		for (FacturaVentaFarmar facturaVenta : (List<FacturaVentaFarmar>) valoresFormateados) {
			procesarFacturaVenta(facturaVenta, nodo, nodosRama, valores, errores);
		}

		return valores;
	}
	private void procesarFacturaVenta(FacturaVentaFarmar facturaVenta, Nodo nodo, List<Nodo> nodosRama, Map<Valor, List<String>> valores, List<String> errores) {
		Cliente entidad = crearCliente(facturaVenta);
		if (entidad == null) {
			// A missing client is recorded as an error but the factura is still built with a null
			// entity.
			agregarError("No se encontró una entidad con el código " + facturaVenta.getEntidad(), errores);
		}
		Factura factura = crearFactura(facturaVenta, nodo, entidad);
		agregarItemsValorSiExisteProducto(facturaVenta, factura, nodo, nodosRama);
		// Observations were set to the tax concept in crearFactura;
		// agregarItemsValorSiExisteProducto runs before this and replaces them only when codes
		// were missing or duplicated.
		agregarValorConcepto(factura, facturaVenta);
		String erroresCentroEmision = agregarCentroEmision(factura, nodo, facturaVenta);
		if (!StringUtils.isEmpty(erroresCentroEmision)) {
			agregarError(erroresCentroEmision, errores);
		}
		valores.put(factura, errores);
	}

	private void agregarError(String errorMessage, List<String> errores) {
		logger.error(errorMessage);
		errores.add(errorMessage);
	}

	private String agregarCentroEmision(Factura factura, Nodo nodo, FacturaVentaFarmar facturaVenta) {
		String codigo = extraerCodigo(facturaVenta.getNroComprobante());
		if (codigo != null) {
			Map<String, Object> searchMap = importadorManager.getCentroEmisionManager().map("nodoCreacion.id", nodo.getId(), "codigo", codigo);
			List<CentroEmision> centroEmision = importadorManager.getCentroEmisionManager().find(searchMap);
			// More than one centro de emisión is an error rather than taking the first; returns
			// null only when exactly one is found and assigned.
			if (centroEmision.size() > 1) {
				return "Se encontraron múltiples centros de emisión para el código: " + codigo;
			} else if (CollectionUtils.isEmpty(centroEmision)) {
				return "No se encontro un centro de emisión con el codigo: " + codigo;
			}
			EntidadThin centroEmisionThin = new EntidadThin();
			centroEmisionThin.setId(centroEmision.get(0).getId());
			factura.setCentroEmision(centroEmisionThin);
		}else {
			return "La factura no tiene un número de codificacion";
		}
		return null;
	}


	public void agregarValorConcepto(Factura factura, FacturaVentaFarmar facturaVenta) {
		Collection<ValorConcepto> valoresConceptos = new ArrayList<>();
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalGrabado(), SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_GRAVADO_21));
		// The exempt total feeds two concepts and the taxed total feeds two more, so each amount
		// appears twice in the set.
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalExento(), SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_NO_GRAVADO));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalExento(), SUBTIPO_VALOR_CONCEPTO_TOTAL_EXENTO));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalGrabado(), SUBTIPO_VALOR_CONCEPTO_TOTAL_GRABADO));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoIva(), SUBTIPO_VALOR_CONCEPTO_TOTAL_IVA_21));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoPersepcionIva(), SUBTIPO_VALOR_CONCEPTO_PERCEPCION_IVA));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalIIBB(), SUBTIPO_VALOR_CONCEPTO_PERCEPCION_IIBB));
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, facturaVenta.getConceptoTotalComprobante(), SUBTIPO_VALOR_CONCEPTO_TOTAL_COMPROBANTE));
		// This concept carries taxed total plus IVA, e.g. 100.00 + 21.00 = 121.00.
		valoresConceptos.add(crearYConfigurarValorConcepto(factura, (facturaVenta.getConceptoTotalGrabado()).add(facturaVenta.getConceptoIva()), SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO_GRAVADO_21_POS));
		factura.setValoresConcepto(new HashSet<ValorConcepto>(valoresConceptos));
	}

	private ValorConcepto crearYConfigurarValorConcepto(Factura factura, BigDecimal valor, Long subtipo) {
		ValorConcepto valorConcepto = crearValorConcepto(factura, valor, subtipo);
		// Every concept is created locked.
		valorConcepto.setLock(Boolean.TRUE);
		return valorConcepto;
	}

	/**
	 * @param facturaVentaFarmar con datos
	 * @param nodo del usuario
	 * @param cliente entidad ligada al valor
	 * @return el valor creado a partir de los datos
	 */
	private Factura crearFactura(FacturaVentaFarmar facturaVentaFarmar, Nodo nodo, Cliente cliente) {
		Factura factura = (Factura) importadorManager.getValorManager().crearValor(TipoValor.ID_FACTURA_DE_VENTA_POS);
		factura.setEntidadHeavy(cliente);
		factura.setCodigoExterno(facturaVentaFarmar.getNroComprobante());
		factura.setFechaEmision(facturaVentaFarmar.getFecha());
		factura.setCodificacion("9999999999999999");
		factura.setEstado(new EstadoValor(EstadoValor.INGRESADO));
		factura.setMoneda(importadorManager.getMonedaManager().findById(Moneda.MONEDA_DEFAULT));
		factura.setLetraFactura(facturaVentaFarmar.getLetra());
		factura.setNodoCreacion(nodo);
		factura.setObservaciones(facturaVentaFarmar.getConcepto());
		factura.setNumeroAutorizacion(facturaVentaFarmar.getAutorizacion());
		factura.setFechaAutorizacion(facturaVentaFarmar.getFechaAutorizacionCalendar());
		factura.setMontoPrincipal(facturaVentaFarmar.getConceptoTotalComprobante());
		// This second call replaces the fixed codification set above, so the final value is the
		// formatted comprobante number.
		factura.setCodificacion(facturaVentaFarmar.getNroComprobante());
		return factura;
	}

	/**
	 * Asigna productos del detalle si existen o sino le asigna un producto por defecto
	 * @param facturaVenta objeto a ingresar en base de datos
	 * @param factura objeto principal al cual se le agrega el detalle
	 * @param nodo organizacion
	 * @param nodosRama lineado con la organizacion
	 */
	private void agregarItemsValorSiExisteProducto(FacturaVentaFarmar facturaVenta, Factura factura, Nodo nodo, List<Nodo> nodosRama) {
		List<ItemFacturaFarmar> itemsValorGenerico = facturaVenta.getItemsValorGenerico();
		Set<ItemFacturaVenta> items = new HashSet<>();
		List<String> idProductos = obtenerCodigosExternos(itemsValorGenerico);
		List<Producto> productos = buscarProductos(idProductos, nodo, nodosRama);

		List<String> codigosNoEncontrados = new ArrayList<>();
		List<String> codigosMultiplesProductos = new ArrayList<>();

		for (ItemFacturaFarmar item : itemsValorGenerico) {
			procesarItem(item, productos, items, codigosNoEncontrados, codigosMultiplesProductos);
		}

		factura.setItemsValor(items);
		generarObservaciones(factura, codigosNoEncontrados, codigosMultiplesProductos);
	}

	private List<String> obtenerCodigosExternos(List<ItemFacturaFarmar> items) {
		return items.stream()
				.map(ItemFacturaFarmar::getCodigoExterno)
				.collect(Collectors.toList());
	}

	private void procesarItem(ItemFacturaFarmar item, List<Producto> productos, Set<ItemFacturaVenta> items, List<String> codigosNoEncontrados, List<String> codigosMultiplesProductos) {
		// A product matches only when one of its codes equals the stripped external code exactly.
		List<Producto> productosCorrespondientes = productos.stream().filter(producto -> producto.getCodigosProducto().stream().anyMatch(codigo -> codigo.getCodigo().equals(item.getCodigoExterno()))).collect(Collectors.toList());

		if (productosCorrespondientes.isEmpty()) {
			codigosNoEncontrados.add(item.getCodigoExterno());
			// Unmatched items still produce a line, using the fixed product id 662956, and their
			// codes are listed in the factura observations.
			Producto productPND = importadorManager.getProductoManager().findById(Producto.ID_PND_VARIOS);
			agregarItemFactura(items, item, productPND);
		} else if (productosCorrespondientes.size() > 1) {
			codigosMultiplesProductos.add(item.getCodigoExterno());
			// With several matches the first one is used and the code is reported, so the item is
			// never dropped.
			agregarItemFactura(items, item, productosCorrespondientes.get(0)); // Asignar el primer producto correspondiente
		} else {
			agregarItemFactura(items, item, productosCorrespondientes.get(0));
		}
	}

	private void agregarItemFactura(Set<ItemFacturaVenta> items, ItemFacturaFarmar item, Producto producto) {
		ItemFacturaVenta iv = new ItemFacturaVenta();
		// The quantity text must parse as a number or BigDecimal throws.
		iv.setCantidad(new BigDecimal(item.getCantidad()));
		iv.setPrecioUnitario(item.getPrecio());
		iv.setMonto(item.getMonto());
		String descripcionProducto = producto.getTipoAlicuotaIva().getDescripcion();
		String descripcionItem = item.getTipoIva();
		// Only the digits are compared, e.g. "IVA 21%" gives "21". A mismatch adds an observation
		// but does not change the alícuota, which always comes from the file.
		String porcentajeProducto = descripcionProducto.replaceAll("[^0-9]", "");
		String porcentajeItem = descripcionItem.replaceAll("[^0-9]", "");

		if (!porcentajeProducto.equals(porcentajeItem)) {
			iv.setObservacion("En la base tiene esta alícuota: " + descripcionProducto);
		}
		// For the fixed product id, the item also gets that same id.
		if(producto.getId().equals(662956L)) {
			iv.setId(producto.getId());
		}
		iv.setTipoAlicuotaIva(obtenerTipoAlicuotaIva(item.getTipoIva()));
		iv.setProducto(producto);
		items.add(iv);
	}

	private void generarObservaciones(Factura factura, List<String> codigosNoEncontrados, List<String> codigosMultiplesProductos) {
		StringBuilder observacion = new StringBuilder();
		if (!codigosNoEncontrados.isEmpty()) {
			observacion.append("No se encontraron productos para los códigos: ").append(String.join(", ", codigosNoEncontrados)).append(". ");
		}
		if (!codigosMultiplesProductos.isEmpty()) {
			observacion.append("Se encontraron múltiples productos para los códigos: ").append(String.join(", ", codigosMultiplesProductos)).append(". ");
		}
		if (observacion.length() > 0) {
			factura.setObservaciones(observacion.toString().trim());
		}
	}

	/**
	 * @param nroComprobante con el guion separador
	 * @return el codigo antes del guion en el nro de comprobante, sin ceros a la izquierda
	 */
	private String extraerCodigo(String nroComprobante) {
		if (nroComprobante != null && nroComprobante.contains("-")) {
			String parteAntesDelGuion = nroComprobante.split("-")[0];
			// Same zero stripping as the codes: "0001-000045" yields "1", which is looked up as
			// the centro de emisión code.
			return parteAntesDelGuion.replaceFirst("^0+(?!$)", "");
		}
		return null;
	}
}
