/*
 * Imports a digital purchase invoice into a Valor, using values that subclasses supply by
 * overriding the getters, most of which return null here. Header fields are copied from the
 * getters or from a HeaderDTO. Each detail line is matched to a Producto, first from a cache keyed
 * by normalized barcode plus description, then by an exact search, and otherwise by asking the
 * user in a search dialog. Tax, perception and total amounts are written into the invoice's
 * concepts and locked, and setearConceptos fills the concept list before it looks any of them up.
 * Per-rate totals and discounts are summed into maps and then spread over the gross, net and
 * discount concepts, and cancellation is reported as a one-element list holding an operation with
 * the idCancelar id.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.dto.apipr.HeaderDTO;
import com.brinovik.ftpos.json.dto.apipr.TaxDTO;
import com.brinovik.ftpos.json.dto.apipr.TotalDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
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
import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;
import org.springframework.util.StringUtils;

/**
 * Base de los importadores de facturas de compra digitales: reúne los métodos comunes y algunas constantes.
 *
 */
public abstract class AbstractImportadorFacturaCompra {

	// tipo de operacion para ingreso y control de facturas
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS = TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS;
	// tipo de operacion para ingreso y control de transferencias
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_TRANSFERENCIAS = TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS;
	// tipo de operacion para ingreso de liquidación de mandato del proveedor
	public static final Long TIPO_OPERACION_PARA_INGRESAR_LIQUIDACION_MANDATO_PROV = TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV;
	// tipo de operacion para registrar notas de crédito
	public static final Long TIPO_OPERACION_PARA_RESOLVER_POR_NOTA_DE_CREDITO = TipoOperacion.ID_RESOLVER_POR_NOTA_DE_CREDITO;

	/**
	 * Source of every manager used here. The no-argument constructor leaves it null, so a subclass
	 * built that way must assign it before any method that reaches a manager runs.
	 */
	protected ICoreManager coreManager;
	protected EntidadThin entidad;

	/**
	 * Cache of resolved products keyed by obtenerClave's normalized barcode plus padded
	 * description; it lives as long as the importer, so a repeated line does not reopen the search
	 * dialog, and only non-null products are stored.
	 */
	protected Map<String, Producto> mapProductosPorCodigoBarras = new HashMap<>();

	protected String FORMATO_FECHA = "dd/MM/yyyy";

	Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesBrutosPorAlicuotaDesdeFactura = new HashMap<>(3);
	Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesNetosPorAlicuotaDesdeFactura = new HashMap<>(3);

	protected final Logger logger = Logger.getLogger(getClass());

	protected TipoOperacion tipoOperacionDigital;

	/**
	 * Default operation type for the comprobante; the no-argument operacionIngresoFacturaDigital
	 * reads it through getIdTipoOperacionParaComprobante, so the setter or an override changes
	 * which operation is loaded.
	 */
	protected Long idTipoOperacionParaComprobante = TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS;

	public TipoOperacion getTipoOperacionDigital() {
		return tipoOperacionDigital;
	}

	public void setTipoOperacionDigital(TipoOperacion tipoOperacionDigital) {
		this.tipoOperacionDigital = tipoOperacionDigital;
	}

	protected AbstractImportadorFacturaCompra(ICoreManager coreManager, EntidadThin entidad) {
		this.coreManager = coreManager;
		this.entidad = entidad;
	}

	protected AbstractImportadorFacturaCompra() {

	}

	/**
	 * The base returns null; isCancel treats null as not cancelled, and subclasses override this
	 * to build the actual operations.
	 */
	public List<Operacion> generarValoresFD(ILocalSession localSession) {
		return null;
	}

	protected abstract boolean tieneTotalBruto();

	protected abstract String getObservaciones();

	protected abstract String getLetraComprobante();

	protected abstract String getNumeroComprobante();

	protected Long getIdTipoOperacionParaComprobante() {
		return idTipoOperacionParaComprobante;
	}

	public void setIdTipoOperacionParaComprobante(Long idTipoOperacionParaComprobante) {
		this.idTipoOperacionParaComprobante = idTipoOperacionParaComprobante;
	}

	/**
	 * Older header copy driven by the overridable getters: observaciones, letter and number are
	 * always written, while the dates, authorization number and summary number overwrite the
	 * invoice only when the getter returns non-null.
	 */
	@Deprecated
	protected void setearDatosCabecera(Valor factura) throws Exception {
		factura.setObservaciones(getObservaciones());
		if (getFechaEmision() != null) {
			factura.setFechaEmision(getFechaEmision());
		}
		if (getFechaVencimiento() != null) {
			factura.setFechaVencimiento(getFechaVencimiento());
		}
		factura.setLetraFactura(getLetraComprobante());
		factura.setCodificacion(getNumeroComprobante());
		if (getNumeroAutorizacion() != null) {
			factura.setNumeroAutorizacion(getNumeroAutorizacion());
		}
		if (getFechaAutorizacion() != null) {
			factura.setFechaAdicional(getFechaAutorizacion());
		}
		if (getNumeroResumen() != null) {
			factura.setNumeroResumen(getNumeroResumen());
		}
	}

	/**
	 * Header copy from the API DTO; the due date is always cleared to null, and the emission date
	 * is set only when present.
	 */
	protected void setearDatosCabecera(Valor factura, HeaderDTO headerDto) throws Exception {
		factura.setObservaciones(headerDto.getPdf() != null ? headerDto.getPdf() : null);
		if (headerDto.getDate() != null) {
			factura.setFechaEmision(headerDto.getDate());
		}
		factura.setFechaVencimiento(null);
		factura.setLetraFactura(headerDto.getLetter() != null ? headerDto.getLetter() : null);
		// The codification joins sale point and number with "-" through FormateadorFDHelper.
		String codificacion = FormateadorFDHelper.formatoCodificacion(headerDto.getSalePoint(), "-", headerDto.getNumber());
		factura.setCodificacion(codificacion);
		if (headerDto.getAuthorization() != null) {
			// The authorization number is the type followed directly by the code, e.g. type "A"
			// and code "123" give "A123"; when both are null an empty string is stored, and the
			// expiration goes into fechaAdicional.
			String autorizacion = "";
			if (headerDto.getAuthorization().getType() != null)
				autorizacion = headerDto.getAuthorization().getType();
			if (headerDto.getAuthorization().getCode() != null)
				autorizacion += headerDto.getAuthorization().getCode();
			factura.setNumeroAutorizacion(autorizacion);
			if (headerDto.getAuthorization().getExpiration() != null)
				factura.setFechaAdicional(headerDto.getAuthorization().getExpiration());
		}
		// The summary number is stored as its toString form and only when both summary and number
		// exist.
		if (headerDto.getSummary() != null && headerDto.getSummary().getNumber() != null)
			factura.setNumeroResumen(headerDto.getSummary().getNumber().toString());
	}

	/**
	 * Processes the current detail line exposed by the subclass getters; getPrecioUnitario,
	 * getTotalItem and getCantidad must return non-null values here because they are used in
	 * arithmetic and toString. The returned list is whatever sumatoriaGravNoGrav yields, and the
	 * base implementation yields null.
	 */
	protected ArrayList<BigDecimal> procesarDetalle(Valor factura, ArrayList<BigDecimal> totalesGravNoGrav) {
		String codigoBarras = getCodigoBarras();

		String descripcion = getDescripcion();
		// May open the interactive search dialog when the barcode does not resolve to exactly one
		// product.
		Producto producto = getOrFindProducto(codigoBarras, descripcion);
		BigDecimal cantidad = getCantidad();
		if (producto != null) {
			// The item takes its VAT rate from getAlicuotaIVA, not from the product.
			ItemValor itemFactura = coreManager.getValorManager().crearItemValor(factura, producto, getAlicuotaIVA());
			itemFactura.setCantidad(cantidad);
			// Si el importador lo indica, se suma la alícuota del producto
			// al precio unitario y al monto del item
			if (sumaAlicuota() && producto.getNodoPorTipoAlicuotaIva() != null) {
				// When sumaAlicuota is on, the product's own rate is added on top: a unit price of
				// 100 at rate 21 becomes 100 + 21 = 121, and the line total is raised the same
				// way.
				itemFactura.setPrecioUnitario(
						getPrecioUnitario().add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getPrecioUnitario())));
				itemFactura.setMonto(
						getTotalItem().add(getMontoAlicuota(producto.getNodoPorTipoAlicuotaIva().getAlicuota(), getTotalItem())));
			} else {
				itemFactura.setPrecioUnitario(getPrecioUnitario());

				// getMontoLinea receives both the declared line total and price times quantity;
				// the base keeps the declared total.
				itemFactura.setMonto(getMontoLinea(getTotalItem(), getPrecioUnitario().multiply(cantidad)));
			}

			factura.addItemValor(itemFactura);
			// Totals are fed with the item's final amount, including any added rate.
			totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, itemFactura.getMonto());
		} else {
			// An unresolved line adds no item, but its raw total still enters the
			// gravado/no-gravado sums and a line is appended to the invoice's error buffer.
			totalesGravNoGrav = sumatoriaGravNoGrav(totalesGravNoGrav, getTotalItem());
			// The error buffer is created lazily on the first unresolved line.
			if (factura.getErrores() == null) {
				factura.setErrores(new StringBuffer());
			}
			// Each error line holds the description with all whitespace removed, the barcode and
			// the quantity, ending in a newline.
			factura.getErrores().append(StringUtils.trimAllWhitespace(getDescripcion()) + ", Código: " + codigoBarras + ", Cantidad: " + cantidad.toString() + "\n");
		}
		return totalesGravNoGrav;
	}

	/**
	 * Hook for subclasses to choose the line amount; the base ignores unitarioPorCantidad.
	 */
	public BigDecimal getMontoLinea(BigDecimal totalItem, BigDecimal unitarioPorCantidad) {
		return totalItem;
	}

	/**
	 * Hook returning null in the base; setearDescuentosRecargos then does nothing because it
	 * requires a non-null list.
	 */
	protected ArrayList<BigDecimal> sumatoriaGravNoGrav(ArrayList<BigDecimal> totalesGravNoGrav, BigDecimal monto) {
		return null;
	}

	/**
	 * Adds the line's base amount to the entry for its VAT type; lines whose base fails nonZero,
	 * or whose rate maps to no Tipos constant, are skipped. For example, two 21% lines with bases
	 * 100 and 50 leave 150 under the 21% entry.
	 */
	protected void llenarTotalesPorAlicuota(Map<TipoAlicuotaIva, BigDecimal> totalesPorAlicuota) {
		if (BigDecimalUtils.nonZero(getMontoBase())) {
			TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(getAlicuotaIVA());
			if (tipo != null) {
				IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
				// The map key is the TipoAlicuotaIva entity loaded by the enum's id, not the enum
				// itself.
				TipoAlicuotaIva tipoAlicIVA = productoManager.getTipoAlicuotaIvaManager().findById(tipo.getId());
				BigDecimal monto = totalesPorAlicuota.get(tipoAlicIVA);
				if (monto == null) {
					monto = BigDecimal.ZERO;
				}
				monto = monto.add(getMontoBase());
				totalesPorAlicuota.put(tipoAlicIVA, monto);
			}
		}
	}

	protected void setearBrutoPorAlicuota(Map<TipoAlicuotaIva, BigDecimal> totalesPorAlicuota, Valor factura) {
		// Each entry is routed by comparing its rate with the EXENTO, 21 and 10.5 constants; any
		// other rate is ignored.
		for (TipoAlicuotaIva alic : totalesPorAlicuota.keySet()) {
			if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.EXENTO.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoExento(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_21.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoGravado21(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_10_5.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoGravado105(factura, totalesPorAlicuota.get(alic));
			}
		}
	}

	/**
	 * Writes every header-level amount into the invoice's concepts; each amount is written only
	 * when it passes nonZero, so absent values leave the concept untouched.
	 */
	protected void setearConceptos(Valor factura) {
		factura.setTipoEnvio(ValorBase.TipoEnvio.DIGITAL.toString());
		// Must run before the lookups below, which find concepts only among those filled here.
		coreManager.getConceptoManager().fillValoresConcepto(factura);
		if (BigDecimalUtils.nonZero(getIVA21())) {
			setIva21(factura);
		}
		if (BigDecimalUtils.nonZero(getIVA105())) {
			setIva105(factura);
		}
		if (BigDecimalUtils.nonZero(getPercepcionIva())) {
			setPercepcionIVADesdeHead(factura);
		}
		// The default is true; subclasses override tomarTotalBrutoDesdeHead to skip the header
		// gross totals.
		if (tomarTotalBrutoDesdeHead()) {
			setTotalBrutoExentoDesdeHead(factura);
			setTotalBrutoGravadoDesdeHead(factura);
		}
		if (BigDecimalUtils.nonZero(getPercepcionIIBBHead())) {
			setPercepcionIIBBDesdeHead(factura);
		}
		if (BigDecimalUtils.nonZero(getPercepcionIIBB())) {
			setPercepcionIIBB(factura, getPercepcionIIBB());
		}
		if (BigDecimalUtils.nonZero(getPercepcionIIBBExento())) {
			setPercepcionIIBBExento(factura, getPercepcionIIBBExento());
		}
		if (BigDecimalUtils.nonZero(getPercepcionIIBBGravado())) {
			setPercepcionIIBBGravado(factura, getPercepcionIIBBGravado());
		}
		// TOTALES BRUTOS
		if (BigDecimalUtils.nonZero(getTotalBruto())) {
			// The overall gross total goes to the generic TOTAL_BRUTO concept, separate from the
			// exento and gravado gross totals written above.
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO, null, getTotalBruto());
		}
		if (BigDecimalUtils.nonZero(getTotalComprobante())) {
			// The comprobante total is stored in the TOTAL_NETO concept.
			setTotalComprobante(factura);
		}
		if (hayPercepcionIIBBporProvinciasHead()) {
			setPercepcionIIBBporProvinciasHead(factura);
		}
	}

	protected abstract boolean hayPercepcionIIBBporProvinciasHead();

	protected boolean tomarTotalBrutoDesdeHead() {
		return true;
	}

	/**
	 * Returns null when the product does not exist, is in BAJA state, or is not enabled for the
	 * session node; the node data is filled in before the check because isHabilitado reads it.
	 */
	protected Producto findProducto(Long id) {
		IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
		Producto producto = productoManager.findById(id);
		if (producto == null) {
			return null;
		}
		if (Estado.BAJA.equals(producto.getEstado().getId())) {
			return null;
		}
		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
		productoManager.fillNodosPorProducto(producto, nodoSesion);
		if (!productoManager.getFiltroPorNodoManager().isHabilitado(producto.getNodosPorProducto(), nodoSesion)) {
			return null;
		}
		return producto;
	}

	protected Producto getOrFindProducto(String codigoBarras, String descripcion) {
		// The cache is consulted before any search, so a key resolved once is never searched again
		// for this importer.
		String clave = obtenerClave(codigoBarras, descripcion);
		if (mapProductosPorCodigoBarras.containsKey(clave)) {
			return mapProductosPorCodigoBarras.get(clave);
		}

		Producto producto = null;

		IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();

		INodoManager nodoManager = coreManager.getNodoManager();

		// bsq los productos de acuerdo al código de barras(búsqueda exacta)
		boolean setRange = false;
		// Exact search on the barcode for the session node, using purchase search type, with
		// similarity search turned off.
		ProductoFiltro prodFiltro = ProductoFiltro.crear().conTextoBusqueda(codigoBarras).conNodo(nodoManager.getNodoSesion()).conTipoBusquedaCompra();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios();
		List<Producto> productos = productoManager.findEnabledByNameExpression(prodFiltro, IProductoManager.SimilaritySearch.NEVER, resultado, setRange);
		// si hay un único producto, lo tomo; en otro caso se abre la
		// bsq general
		if (!CollectionUtils.isEmpty(productos) && productos.size() == 1) {
			// Only a single match is taken automatically; zero or several matches both fall
			// through to the dialog.
			producto = productos.get(0);
		}
		if (producto == null) {

			// The dialog filters by barcode unless the exact search found nothing and a
			// description is available, in which case it filters by description.
			String filtro = codigoBarras;
			if (CollectionUtils.isEmpty(productos) && !StringUtils.isEmpty(descripcion)) {
				filtro = descripcion;
			}
			Entidad convenio = null;
			Entidad convenio1 = null;
			Entidad convenio2 = null;
			// The dialog is parented to the active workbench window's shell, so this needs an
			// active workbench window and runs from the UI; all three convenio arguments are null.
			ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), filtro, productoManager,
					nodoManager, convenio, convenio1, convenio2);
			dialog.setWindowTitle("Producto " + codigoBarras + (StringUtils.isEmpty(descripcion) ? "" : " - " + descripcion));
			ProductoSearchGridRow productoSearchGridRow = dialog.show();
			// A null row means the user closed the dialog without choosing; nothing is cached, so
			// the dialog opens again for the next line with the same key.
			if (productoSearchGridRow != null) {
				producto = productoSearchGridRow.getProducto();
				// When the search ran by description, the cache entry is stored under the chosen
				// product's own barcode and description rather than the invoice line's.
				if (filtro.equals(descripcion)) {
					// La clave pasa a ser la del producto elegido
					clave = obtenerClave(producto.getCodigoBarra(), producto.getDescripcion());
				}
			}
		}

		// Only found products are cached.
		if (producto != null) {
			mapProductosPorCodigoBarras.put(clave, producto);
		}

		return producto;
	}

	/**
	 * The key is the normalized barcode followed by the 40-character description; a null barcode
	 * contributes the text "null" through string concatenation.
	 */
	private String obtenerClave(String codigoBarras, String descripcion) {
		String codigoNormalizado = normalizarCodigoBarras(codigoBarras);
		String descripcionNormalizada = normalizarDescripcion(descripcion);
		return codigoNormalizado + descripcionNormalizada;
	}

	/**
	 * Strips every non-alphanumeric character and keeps at most 13, e.g. "7790-0012-3456-78"
	 * becomes "77900012345678" and then "7790001234567".
	 */
	protected String normalizarCodigoBarras(String codigoBarras) {
		if (codigoBarras == null) {
			return null;
		}
		codigoBarras = codigoBarras.replaceAll("[^a-zA-Z0-9]", "");
		if (codigoBarras.length() > 13) {
			codigoBarras = codigoBarras.substring(0, 13);
		}
		return codigoBarras;
	}

	/**
	 * Keeps only ASCII letters, digits and spaces, so accented letters are dropped, then cuts to
	 * 40 characters or right-pads with spaces to exactly 40, giving the key a fixed-width
	 * description part; null counts as empty.
	 */
	private String normalizarDescripcion(String descripcion) {
		if (descripcion == null) {
			descripcion = "";
		}
		String normalizado = descripcion.replaceAll("[^a-zA-Z0-9 ]", "");
		if (normalizado.length() > 40) {
			return normalizado.substring(0, 40);
		}
		return String.format("%-40s", normalizado);
	}

	/**
	 * Loads the operation type by the given id and asks the operation manager for the matching
	 * operation; the no-argument variant below does the same with
	 * getIdTipoOperacionParaComprobante.
	 */
	protected Operacion operacionIngresoFacturaDigital(Long idTipoOperacion) throws Exception {
		TipoOperacion toIngFac = coreManager.getOperacionManager().getTipoOperacionManager().findById(idTipoOperacion);

		Operacion opIngFac = coreManager.getOperacionManager().obtenerOperacion(toIngFac, true, false);

		return opIngFac;
	}

	protected Operacion operacionIngresoFacturaDigital() throws Exception {
		TipoOperacion toIngFac = coreManager.getOperacionManager().getTipoOperacionManager().findById(getIdTipoOperacionParaComprobante());

		Operacion opIngFac = coreManager.getOperacionManager().obtenerOperacion(toIngFac, true, false);

		return opIngFac;
	}

	/**
	 * The concept id takes precedence over the subtype id; when both are null or no concept
	 * matches, the call returns silently without logging, otherwise it sets the amount and marks
	 * the concept locked.
	 */
	protected void setMontoConcepto(Valor factura, Long idConcepto, Long idSVConcepto, BigDecimal monto) {

		ValorConcepto vc;
		if (idConcepto != null) {
			vc = factura.buscarValorConcepto(idConcepto);
		} else if (idSVConcepto != null) {
			vc = factura.buscarValorConceptoBySubtipoValorConcepto(idSVConcepto);
		} else {
			return;
		}
		if (vc == null) {
			return;
		}

		vc.setMonto(monto);
		vc.setLock(true);
	}

	/**
	 * The whole IVA perception goes to the gravado concept when IVA 21 passes nonZero, otherwise
	 * to the 10.5 concept; an invoice with both rates records it only under the first.
	 */
	private void setPercepcionIVADesdeHead(Valor factura) {
		if (BigDecimalUtils.nonZero(getPercepcionIva())) {
			ValorConcepto percepcionIVA = null;
			if (BigDecimalUtils.nonZero(getIVA21())) {
				percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
			} else {
				percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO_105);
			}
			if (percepcionIVA == null) {
				return;
			}
			percepcionIVA.setMonto(getPercepcionIva());
			percepcionIVA.setLock(true);
		}
	}

	/**
	 * Percentage of an amount, e.g. 200 at rate 21 gives 200 × 21 / 100 = 42.
	 */
	protected BigDecimal getMontoAlicuota(BigDecimal alicuota, BigDecimal monto) {
		return monto.multiply(alicuota).divide(BigDecimalUtils.BD_100);
	}

	/**
	 * Default hooks returning null; subclasses override the ones their invoice format provides.
	 */
	protected BigDecimal getAlicuotaIVA() {
		return null;
	}

	protected BigDecimal getPrecioUnitario() {
		return null;
	}

	protected BigDecimal getMontoBase() {
		return null;
	}

	protected BigDecimal getMontoIVA() {
		return null;
	}

	protected BigDecimal getCantidad() {
		return null;
	}

	protected BigDecimal getTotalItem() {
		return null;
	}

	protected BigDecimal getIVA21() {
		return null;
	}

	protected BigDecimal getIVA105() {
		return null;
	}

	protected BigDecimal getPercepcionIva() {
		return null;
	}

	protected BigDecimal getPercepcionIIBBHead() {
		return null;
	}

	protected BigDecimal getTotalComprobante() {
		return null;
	}

	protected BigDecimal getTotalBruto() {
		return null;
	}

	protected BigDecimal getTotalBrutoExentoHead() {
		return null;
	}

	protected BigDecimal getTotalBrutoGravadoHead() {
		return null;
	}

	protected BigDecimal getPercepcionIIBB() {
		return null;
	}

	protected BigDecimal getPercepcionIIBBExento() {
		return null;
	}

	protected BigDecimal getPercepcionIIBBGravado() {
		return null;
	}

	protected Calendar getFechaEmision() throws ParseException {
		return null;
	}

	public Calendar getFechaVencimiento() throws ParseException {
		return null;
	}

	public String getNumeroAutorizacion() {
		return null;
	}

	public abstract Calendar getFechaAutorizacion() throws ParseException;

	public String getNumeroResumen() {
		return null;
	}

	protected abstract Producto getProducto();

	protected abstract String getDescripcion();

	protected abstract String getCodigoBarras();

	/**
	 * Concept ids declared for subclasses; the methods here use the ConceptoBase constants
	 * instead.
	 */
	public static final Long ID_CONCEPTO_TOTAL_NETO = 501L;
	public static final Long ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO = 505L;
	public static final Long ID_CONCEPTO_TOTAL_NETO_GRAVADO = 504L;
	/**
	 * Sentinel operation id used by operacionesCancel to signal cancellation and recognized by
	 * isCancel.
	 */
	public final static Long idCancelar = -98765499456789L;

	// SETEO DE CONCEPTOS

	protected void setTotalNetoExento(FacturaCompra factura, BigDecimal monto) {
		// Exento totals are addressed by concept id, while the 21 and 10.5 ones are addressed by
		// subtype id, which setMontoConcepto resolves through a different lookup.
		setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO, null, monto);
	}

	protected void setTotalNetoGravado21(FacturaCompra factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_NETO_GRAVADO_21, monto);
	}

	protected void setTotalNetoGravado105(FacturaCompra factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_NETO_GRAVADO_105, monto);
	}

	protected void setTotalBrutoExento(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, monto);
	}

	protected void setTotalBrutoGravado21(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, monto);
	}

	protected void setTotalBrutoGravado105(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_105, monto);
	}

	protected void setDescuentoGravado21(FacturaCompra factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_DESCUENTO_GRAVADO_21, monto);
	}

	protected void setDescuentoGravado105(FacturaCompra factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_DESCUENTO_GRAVADO_105, monto);
	}

	protected void setDescuentoNoGravado(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_DESCUENTO_NO_GRAVADO, monto);
	}

	protected void setDescNoGravado(Valor factura, BigDecimal monto) {
		// Unlike setMontoConcepto, this and the similar setters below log a warning when the
		// concept is missing.
		ValorConcepto descNoGravado = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_NO_GRAVADO);
		if (descNoGravado == null) {
			logger.warn("No se encontró un concepto para guardar el descuento no gravado");
			return;
		}
		descNoGravado.setMonto(monto);
		descNoGravado.setLock(true);
	}

	protected void setDescGravado(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_GRAVADO, null, monto);
	}

	protected void setDescGravado21(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_DESCUENTO_GRAVADO_21, monto);
	}

	protected void setRecargoNoGravado(Valor factura, BigDecimal monto) {
		ValorConcepto recNoGravado = factura.buscarValorConcepto(ConceptoBase.ID_RECARGO_NO_GRAVADO);
		if (recNoGravado == null) {
			logger.warn("No se encontró un concepto para guardar el recargo no gravado");
			return;
		}
		recNoGravado.setMonto(monto);
		recNoGravado.setLock(true);
	}

	protected void setRecargoGravado(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, ConceptoBase.ID_RECARGO_GRAVADO, null, monto);
	}

	protected void setRecargoGravado21(Valor factura, BigDecimal monto) {
		setMontoConcepto(factura, null, ConceptoBase.ID_SV_RECARGO_GRAVADO_21, monto);
	}

	protected void setPercepcionIIBB(Valor factura, BigDecimal monto) {
		ValorConcepto percepcionIIBB = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
		if (percepcionIIBB == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB");
			return;
		}
		percepcionIIBB.setMonto(monto);
		percepcionIIBB.setLock(true);
	}

	protected void setPercepcionIIBBExento(Valor factura, BigDecimal monto) {
		ValorConcepto percepcionIIBBExento = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NO_GRAVADO);
		if (percepcionIIBBExento == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB Exento");
			return;
		}
		percepcionIIBBExento.setMonto(monto);
		percepcionIIBBExento.setLock(true);
	}

	protected void setPercepcionIIBBGravado(Valor factura, BigDecimal monto) {
		ValorConcepto percepcionIIBBGravado = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO);
		if (percepcionIIBBGravado == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB Gravado");
			return;
		}
		percepcionIIBBGravado.setMonto(monto);
		percepcionIIBBGravado.setLock(true);
	}


	protected void setNumeroResumen(Valor factura, String numeroResumen) {
		factura.setNumeroResumen(numeroResumen);
	}

	protected void setNumeroAutorizacion(Valor factura, String numeroAutorizacion) {
	}

	protected void setPercepcionIVA(Valor factura, BigDecimal monto) {
		ValorConcepto percepcionIVA = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO);
		if (percepcionIVA == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IVA");
			return;
		}
		percepcionIVA.setMonto(monto);
		percepcionIVA.setLock(true);
	}

	/**
	 * Writes the value of getIVA21, so it has nothing to do when that getter is not overridden.
	 */
	protected void setIva21(Valor factura) {
		ValorConcepto iva21 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_21);
		if (iva21 == null) {
			return;
		}
		iva21.setMonto(getIVA21());
		iva21.setLock(true);
	}

	protected void setIva105(Valor factura) {
		ValorConcepto iva105 = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_IVA_105);
		if (iva105 == null) {
			return;
		}
		iva105.setMonto(getIVA105());
		iva105.setLock(true);
	}

	protected void setTotalComprobante(Valor factura) {
		// The comprobante total is stored in the TOTAL_NETO concept.
		ValorConcepto total = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_TOTAL_NETO);
		if (total == null) {
			return;
		}
		total.setMonto(getTotalComprobante());
		total.setLock(true);
	}

	protected void setTotalBrutoExentoDesdeHead(Valor factura) {
		if (BigDecimalUtils.nonZero(getTotalBrutoExentoHead())) {
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, getTotalBrutoExentoHead());
		}
	}

	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		// Unlike the exento case above, the gravado gross total is written whenever
		// tieneTotalBruto is true, even if the header value is null or zero.
		if (tieneTotalBruto()) {
			setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_GRAVADO, null, getTotalBrutoGravadoHead());
		}
	}

	protected void setPercepcionIIBBDesdeHead(Valor factura) {
		setPercepcionIIBB(factura, this.getPercepcionIIBBHead());
	}

	/**
	 * Empty hook; setearConceptos calls it only when hayPercepcionIIBBporProvinciasHead returns
	 * true.
	 */
	protected void setPercepcionIIBBporProvinciasHead(Valor factura) {

	}

	protected ItemValor crearItemValor(FacturaCompra factura, Producto producto) {
		// Passes a null rate to crearItemValor, unlike procesarDetalle, which passes
		// getAlicuotaIVA.
		return coreManager.getValorManager().crearItemValor(factura, producto, null);
	}

	protected boolean sumaAlicuota() {
		return false;
	}

	/**
	 * Adds the line discount to the entry for its VAT type, keyed by the Tipos enum itself; e.g.
	 * discounts of 5 and 3 on 21% lines accumulate to 8. The same map is returned.
	 */
	protected Map<TipoAlicuotaIva.Tipos, BigDecimal> getDescuentosPorAlicuota(Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota) {
		BigDecimal descuentoItem = getDescuentoItem();
		if (BigDecimalUtils.nonZero(descuentoItem)) {
			TipoAlicuotaIva.Tipos tipo = TipoAlicuotaIva.Tipos.valueOf(getAlicuotaIVA());
			if (tipo != null) {
				BigDecimal monto = descuentosPorAlicuota.get(tipo);
				if (monto == null) {
					monto = BigDecimal.ZERO;
				}
				monto = monto.add(descuentoItem);
				descuentosPorAlicuota.put(tipo, monto);
			}
		}
		return descuentosPorAlicuota;
	}

	protected BigDecimal getDescuentoItem() {
		// The base has no line discount, so getDescuentosPorAlicuota adds nothing unless this is
		// overridden.
		return BigDecimal.ZERO;
	}

	protected void setearConceptosDescuentos(FacturaCompra factura, Map<TipoAlicuotaIva.Tipos, BigDecimal> descuentosPorAlicuota) {
		// Exento, 21 and 10.5 discounts go to their concepts; other rates are ignored.
		for (TipoAlicuotaIva.Tipos alic : descuentosPorAlicuota.keySet()) {
			if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.EXENTO.getAlicuota(), alic.getAlicuota())) {
				setDescuentoNoGravado(factura, descuentosPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_21.getAlicuota(), alic.getAlicuota())) {
				setDescuentoGravado21(factura, descuentosPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_10_5.getAlicuota(), alic.getAlicuota())) {
				setDescuentoGravado105(factura, descuentosPorAlicuota.get(alic));
			}
		}
	}

	protected void setearPercepcionIIBBDesdeTax(Valor factura, BigDecimal importeImpuesto) {
		// These three setters store a tax amount in the general, no-gravado or gravado IIBB
		// perception concept respectively, logging when the concept is missing.
		ValorConcepto perc = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB);
		if (perc == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB CABA");
			return;
		}

		perc.setMonto(importeImpuesto);
		perc.setLock(true);
	}

	protected void setearPercepcionIIBBDesdeTaxNoGravado(Valor factura, BigDecimal importeImpuesto) {
		ValorConcepto perc = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NO_GRAVADO);
		if (perc == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB CABA");
			return;
		}

		perc.setMonto(importeImpuesto);
		perc.setLock(true);
	}

	protected void setearPercepcionIIBBDesdeTaxGravado(Valor factura, BigDecimal importeImpuesto) {
		ValorConcepto perc = factura.buscarValorConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO);
		if (perc == null) {
			logger.warn("No se encontró un concepto para guardar la Percepción de IIBB CABA");
			return;
		}

		perc.setMonto(importeImpuesto);
		perc.setLock(true);
	}

	protected void setearDescuentosRecargos(ArrayList<BigDecimal> totalesGravNoGrav, Valor factura) {
		// Compares the line sums, index 0 no gravado and index 1 gravado, with the header gross
		// totals. For example, gravado lines of 1000 against a header of 950 give 50, stored as a
		// gravado discount; against 1020 they give -20, stored as a gravado surcharge with its
		// negative sign. A zero difference writes nothing.
		if (totalesGravNoGrav != null && getTotalBrutoExentoHead() != null && getTotalBrutoGravadoHead() != null) {
			BigDecimal noGrav = totalesGravNoGrav.get(0).subtract(getTotalBrutoExentoHead());
			BigDecimal grav = totalesGravNoGrav.get(1).subtract(getTotalBrutoGravadoHead());
			if (BigDecimalUtils.positive(noGrav)) {
				setDescNoGravado(factura, noGrav);
			}
			if (BigDecimalUtils.positive(grav)) {
				setDescGravado(factura, grav);
			}
			if (BigDecimalUtils.negative(noGrav)) {
				setRecargoNoGravado(factura, noGrav);
			}
			if (BigDecimalUtils.negative(grav)) {
				setRecargoGravado(factura, grav);
			}
		}
	}

	protected String generarNroComprobante(String puestoVenta, String separador, String nroComprobante) {
		// Pads the sale point to 4 digits and the number to 8, e.g. " 3", "-", "145" give
		// "0003-00000145"; non-numeric input throws NumberFormatException.
		return String.format("%04d", Integer.parseInt(puestoVenta.trim())) + separador + String.format("%08d", Integer.parseInt(nroComprobante.trim()));
	}

	protected List<Operacion> operacionesCancel() {
		// The list holds a single Operacion carrying only the sentinel id.
		List<Operacion> operacionesCancel = new ArrayList<>();
		Operacion op = new Operacion();
		op.setId(idCancelar);
		operacionesCancel.add(op);
		return operacionesCancel;
	}

	public static boolean isCancel(List<Operacion> operacionesFacturaDigital) {
		// Only a list of exactly one operation whose id equals idCancelar counts as cancelled;
		// null, empty or longer lists do not.
		if (operacionesFacturaDigital == null || operacionesFacturaDigital.isEmpty() || operacionesFacturaDigital.size() != 1) {
			return false;
		}

		if (operacionesFacturaDigital.get(0).getId() == null) {
			return false;
		}
		return operacionesFacturaDigital.get(0).getId().equals(idCancelar);
	}

	protected Long getIdTipoValorComprobante() {
		return null;
	}

	protected Long getItemId() {
		return null;
	}

	protected Long getProductId() {
		return null;
	}

	public boolean existenTotales(Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesPorAlicuota) {
		// False for a null or empty map or when every total fails nonZero; true as soon as one
		// total passes.
		if (MapUtils.isEmpty(totalesPorAlicuota))
			return false;
		for (BigDecimal total : totalesPorAlicuota.values()) {
			if (BigDecimalUtils.nonZero(total)) {
				return true;
			}
		}
		return false;
	}

	public void setearConceptosTotalBruto(FacturaCompra factura, Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesPorAlicuota) {
		// Exento, 21 and 10.5 totals go to the gross concepts; the net variant below routes the
		// same rates to the net concepts, and other rates are ignored.
		for (TipoAlicuotaIva.Tipos alic : totalesPorAlicuota.keySet()) {
			if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.EXENTO.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoExento(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_21.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoGravado21(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_10_5.getAlicuota(), alic.getAlicuota())) {
				setTotalBrutoGravado105(factura, totalesPorAlicuota.get(alic));
			}
		}
	}

	public void setearConceptosTotalNeto(FacturaCompra factura, Map<TipoAlicuotaIva.Tipos, BigDecimal> totalesPorAlicuota) {
		for (TipoAlicuotaIva.Tipos alic : totalesPorAlicuota.keySet()) {
			if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.EXENTO.getAlicuota(), alic.getAlicuota())) {
				setTotalNetoExento(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_21.getAlicuota(), alic.getAlicuota())) {
				setTotalNetoGravado21(factura, totalesPorAlicuota.get(alic));
			} else if (BigDecimalUtils.equals(TipoAlicuotaIva.Tipos.GRAVADO_10_5.getAlicuota(), alic.getAlicuota())) {
				setTotalNetoGravado105(factura, totalesPorAlicuota.get(alic));
			}
		}
	}

	/**
	 * Devuelve el Monto del IVA
	 */
	public BigDecimal getImporteIVA(TotalDTO totalDto, String tasa) {
		// Returns the amount of the first tax that esIVA accepts for the given rate, without
		// summing later matches, or zero when there are none.
		if (totalDto.getTaxes() == null)
			return BigDecimal.ZERO;

		for (TaxDTO taxDTO : totalDto.getTaxes()) {
			if (esIVA(taxDTO, tasa))
				return taxDTO.getAmount();
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Verifica que el TAX recibido sea IVA
	 */
	private boolean esIVA(TaxDTO taxDTO, String tasa) {
		// The rate is truncated to an integer before comparing, so 21.0 gives "21" and 10.5 gives
		// "10", which means the 10.5 rate must be requested as "10".
		String porcentaje = (taxDTO.getRate() != null) ? String.valueOf(taxDTO.getRate().intValue()) : null;
		String descripcion = taxDTO.getDescription();

		// The type check ignores case, while the description checks are case-sensitive substring
		// matches, e.g. "IVA 21%" contains both "IVA" and "21".
		boolean tipoIVA = "IVA".equalsIgnoreCase(taxDTO.getType());
		boolean porcentajeIgual = (porcentaje != null && porcentaje.equals(tasa));
		boolean descripcionContieneIVA = (descripcion != null && descripcion.contains("IVA"));
		boolean descripcionContieneTasa = (descripcion != null && descripcion.contains(tasa));

		// Es IVA si el tipo es "IVA" y coincide el porcentaje, o si la
		// descripción contiene "IVA" y además la tasa o el porcentaje coincide
		return ((tipoIVA && porcentajeIgual) || (descripcionContieneIVA && descripcionContieneTasa) || (descripcionContieneIVA && porcentajeIgual));
	}

	/**
	 * Devuelve el monto de la percepcion de IVA
	 */
	public BigDecimal getImportePercepcionIVA(TotalDTO totalDto, boolean acumula) {
		// Sums every matching tax, unlike getImporteIVA, which returns the first match; null
		// entries are skipped.
		if (totalDto.getTaxes() == null)
			return BigDecimal.ZERO;
		List<TaxDTO> taxes = totalDto.getTaxes();

		BigDecimal percepcionIva = BigDecimal.ZERO;
		for (TaxDTO taxDTO : taxes) {
			if (taxDTO == null) {
				continue;
			}
			// Es percepción de IVA si el tipo o la descripción contienen "PER"
			// y la descripción contiene "3337"
			boolean isPercepcionIVA = (
					(!StringUtils.isEmpty(taxDTO.getType()) && taxDTO.getType().contains("PER") &&
							!StringUtils.isEmpty(taxDTO.getDescription()) && taxDTO.getDescription().contains("3337"))
							|| (!StringUtils.isEmpty(taxDTO.getDescription()) && taxDTO.getDescription().contains("PER") && taxDTO.getDescription().contains("3337"))
			);
			// The "PER" and "3337" checks are case-sensitive substring matches on the type or the
			// description.
			if (isPercepcionIVA) {
				percepcionIva = percepcionIva.add(taxDTO.getAmount());
			}
		}
		return percepcionIva;
	}

	/**
	 * Devuelve el monto de la percepcion de IIBB
	 */
	public BigDecimal getImportePercepcionIIBB(TotalDTO totalDto, boolean acumula) {
		// Sums every tax whose type contains "IB" and whose jurisdiction contains "PROV", both
		// case-sensitive, returning zero when the list is null or nothing matches.
		if (totalDto.getTaxes() == null)
			return BigDecimal.ZERO;
		List<TaxDTO> taxes = totalDto.getTaxes();

		BigDecimal percepcionIIBB = BigDecimal.ZERO;
		for (TaxDTO taxDTO : taxes) {
			if ((!StringUtils.isEmpty(taxDTO.getType()) && taxDTO.getType().contains("IB")) && (!StringUtils.isEmpty(taxDTO.getJurisdiction())
					&& taxDTO.getJurisdiction().contains("PROV"))) {
				percepcionIIBB = percepcionIIBB.add(taxDTO.getAmount());
			}
		}
		return percepcionIIBB;
	}
}
