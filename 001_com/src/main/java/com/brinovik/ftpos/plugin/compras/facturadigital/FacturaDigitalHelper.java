package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.entidad.manager.ValidacionResult;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager.IDrogueriaBrinovikWSManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaCompra;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unchecked")
public class FacturaDigitalHelper {

	protected final Logger logger = Logger.getLogger(getClass());

	private final ICoreManager coreManager;
	private IDrogueriaDelSudWSManager drogueriaDelSudWSManager = null;
	private IDrogueriaBrinovikWSManager drogueriaBrinovikWSManager = null;
	private IWebServicesProveedores proveedorWS = null;
			
	private final java.util.List<Pedido> pedidos;
	private final java.util.List<Factura> facturasDelPedido = new ArrayList<>();
	private final java.util.List<Factura> facturasDigitales;
	
	private final ItemValorComprasController controller;
	
	private final java.util.List<DiferenciasPedidoFDGridRow> rowsDiferencias = new ArrayList<>();
	
	private java.util.List<ItemPedido> itemsPedidoElegibles;
	
	/** Items sintéticos producidos por sintetizarItemsFactura, indexados por la operación de FC. */
	private final Map<Operacion, Collection<ItemValor>> itemsSinteticosPorOperacion = new LinkedHashMap<>();
	
	private final IProductoManager<Producto, Grupo> productoManager;

	public FacturaDigitalHelper(ICoreManager coreManager, java.util.List<Pedido> pedidos,
								java.util.List<Factura> facturasDigitales, ItemValorComprasController controller,
								IDrogueriaDelSudWSManager drogueriaDelSudWSManager,
								IDrogueriaBrinovikWSManager drogueriaBrinovikWSManager, IWebServicesProveedores proveedorWS) {
		this.coreManager = coreManager;
		this.pedidos = pedidos;
		this.facturasDigitales = facturasDigitales;
		this.controller = controller;
		this.drogueriaDelSudWSManager = drogueriaDelSudWSManager;
		this.drogueriaBrinovikWSManager = drogueriaBrinovikWSManager;
		this.proveedorWS = proveedorWS;
		
		// productoManager comes from the controller, so controller must not be null here.
		this.productoManager = controller.getProductoManager();
	}

	/**
	 * Constructor mínimo, sin controller ni facturas digitales en memoria.
	 * Sólo necesita el core manager, los pedidos involucrados y el manager de productos.
	 */
	public FacturaDigitalHelper(ICoreManager coreManager, java.util.List<Pedido> pedidos,
			IProductoManager<com.brinovik.ftpos.gestion.producto.modelo.Producto,
					com.brinovik.ftpos.gestion.grupo.modelo.Grupo> productoManager) {
		this.coreManager = coreManager;
		this.pedidos = pedidos;
		this.productoManager = productoManager;

		// With this constructor controller and facturasDigitales are null. getValoresFD needs
		// both.
		this.facturasDigitales = null;
		this.controller = null;
	}

	/**
	 * Abre un diálogo para seleccionar los archivos de factura digital (FD) que se desean analizar
	 * 
	 * @return lista de archivos a procesar
	 */
	public java.util.List<File> getArchivosFacDigAProcesar() {
		// Every selected name is joined with the dialog's filter path to build its File.
		FileDialog fdSeleccionadas = new FileDialog(Display.getCurrent().getActiveShell(), SWT.MULTI);
		fdSeleccionadas.setText("Seleccione los archivos de Factura Digital");
		fdSeleccionadas.open();

		String path = fdSeleccionadas.getFilterPath();

		java.util.List<File> files = new ArrayList<>();
		for (String fe : fdSeleccionadas.getFileNames()) {
			files.add(new File(path + File.separator + fe));
		}

		return files;
	}

	/**
	 * Obtiene las operaciones (operacion + comprobantes + valores) que surgen de las facturas
	 * digitales. En caso de recibir un operacionesFD, no se realiza el parseo del archivo.
	 * Asimismo, se insertan los datos del formulario de FC
	 * 
	 * @param operacionesFD lista de operaciones que surgen de las FD previamente parseadas
	 * @return lista de operaciones
	 */
	public java.util.List<Operacion> getValoresFD(ILocalSession localSession,
												  FacturaDigitalDatosNodo fdDatosNodo,
												  java.util.List<Operacion> operacionesFD) {
		// Any early null return below aborts the whole batch, not only the current invoice. This
		// covers no invoices, cancellation, invalid numbering and duplicates.
		java.util.List<Operacion> opFacturasDig = getFDFromParser(localSession, fdDatosNodo, operacionesFD);

		if (CollectionUtils.isEmpty(opFacturasDig)) {
			logger.debug("Facturas leídas: 0");
			return null;
		}

		if (AbstractImportadorFacturaCompra.isCancel(opFacturasDig)) {
			return null;
		}

		logger.debug("Facturas leidas: " + opFacturasDig.size());

		java.util.List<Operacion> opFacturasCanceladas = new ArrayList<>();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		for (Operacion opFD : opFacturasDig) {

			Factura factura = (Factura) opFD.getComprobante();

			IngresoFacturaDialog dialog = new IngresoFacturaDialog(shell, this.coreManager,
					this.controller.getTipoOperacionProvider(),
					localSession,
					this.controller.getTipoPedidoManager(), this.controller.getCajaManager());

			// Rebuilt for every invoice from the in-memory digital invoices plus the order's
			// invoices. The constructor that leaves facturasDigitales and controller null cannot
			// be used here.
			java.util.List<Factura> facturasMemoriaYPedido = new ArrayList<>(facturasDigitales);
			facturasMemoriaYPedido.addAll(facturasDelPedido);

			// Valida número de comprobante
			ITalonarioManager talonarioManager = coreManager.getOperacionManager().getTalonarioManager();
			Talonario talonario = talonarioManager.getTalonario(coreManager.getNodoManager().getParentNodes(), factura.getTipoValor(),
					null, factura.getLetraFactura(),
					null);
			ValidacionResult vr = talonarioManager.validarNumeracion(talonario, factura);
			boolean esNumeracionValida = vr.esValido();
			if (!esNumeracionValida) {
				String validationMsg = vr.getMensaje();
				logger.error(validationMsg);
				OptionDialog.openInformation("Error al validar número de comprobante", validationMsg);
				return null;
			}

			if (contiene(facturasMemoriaYPedido, factura)) {
				String validationMsg = MessagesManager.tra("@@AttemptToEnterAnInvoiceAlreadyLoaded");
				logger.error(validationMsg);
				OptionDialog.openInformation("Error al validar número de comprobante", validationMsg);

				return null;
			}

			if (factura.getErrores() != null) {
				OptionDialog.openInformation("Productos NO insertados", factura.getErrores().toString());
			}

			// An invoice closed without confirming is dropped from the result, and the rest of the
			// batch goes on.
			if (!dialog.showFacturaDigital(factura)) {
				opFacturasCanceladas.add(opFD);
				logger.debug("No se agrega la FD: " + factura.getCodificacion());
				continue;
			}

			NotifierDialog.notify("@@DigitalInvoice", MessagesManager.tra("@@DigitalInvoiceCharged",
					new String[] {factura.getCodificacion()}), NotificationType.SUCCESS);

			coreManager.getValorManager().eliminarConceptosVacios(factura);
		}
		logger.debug("Se cancelaron: " + opFacturasCanceladas.size() + " facturas" );
		opFacturasDig.removeAll(opFacturasCanceladas);

		return opFacturasDig;
	}

	private java.util.List<Operacion> getFDFromParser(ILocalSession localSession,
													  FacturaDigitalDatosNodo fdDatosNodo,
													  java.util.List<Operacion> operacionesFD) {
		// Copied because getValoresFD removes canceled operations from the returned list.
		if (CollectionUtils.isNotEmpty(operacionesFD)) {
			return new ArrayList<>(operacionesFD);

		} else {
			FormateadorFDHelper formateador = new FormateadorFDHelper(coreManager, pedidos,
					this.drogueriaDelSudWSManager, this.proveedorWS, fdDatosNodo);
			return formateador.getValoresFD(localSession);
		}
	}

	// Verifica si la factura digital ya se cargó previamente; en ese caso notifica al usuario
	// antes de abrir el pop-up.
	private boolean contiene(java.util.List<Factura> facturas, Factura factura) {
		for (Factura f : facturas) {

			// A null letter counts as empty, so two invoices without a letter match on
			// codificacion alone.
			String letraPedido = f.getLetraFactura() == null ? "" : f.getLetraFactura();
			String letraFactura = factura.getLetraFactura() == null ? "" : factura.getLetraFactura();

			if (letraPedido.equals(letraFactura)) {
				if (factura.getCodificacion().equals(f.getCodificacion())) {
					logger.warn("Se trató de ingresar dos veces la misma Factura Digital");
					NotifierDialog.notify("@@DigitalInvoice", MessagesManager.tra("@@AttemptToEnterAnInvoiceAlreadyLoaded",
							new String[] {factura.toString()}), NotificationType.WARN);
					return true;
				}
			}
		}
		return false;
	}

	public void actualizarPedidos(java.util.List<Operacion> opFacturas, boolean aplicarCambios) {
		// false only computes differences. true modifies the pedidos.
		if (!aplicarCambios)
			calcularDiferencias(opFacturas);
		else
			actualizarPedidos(opFacturas);
	}

	/**
	 * Read-only pass: only rows for rowsDiferencias are produced, and the pedidos are not
	 * modified. getItemsParaAnalizar also sets itemsPedidoElegibles, which the product matching
	 * below uses.
	 */
	public void calcularDiferencias(java.util.List<Operacion> opFacturas) {

		for (Operacion opFD : opFacturas) {

			Factura f = (Factura) opFD.getComprobante();

			// Agrupa por producto los items a analizar
			for (ItemValor item : agruparItemsPorProducto(getItemsParaAnalizar(f))) {

				java.util.List<ItemPedido> itemsPedidoMatched = getItemsPedidoMatchedByProduct(item.getProducto());

				BigDecimal cantFC = item.getCantidad();

				if (CollectionUtils.isEmpty(itemsPedidoMatched)) {
					agregarDif(item, null, null,
							cantFC, "Producto no existe en pedido");

				} else {
					BigDecimal totalRecibidas = obtenerTotalCantRecPedido(itemsPedidoMatched); // cantidad ordenada
					BigDecimal totalFacturadas = obtenerTotalCantFacturada(itemsPedidoMatched);
					// Example: 10 ordered and 4 already invoiced leave 6. An invoice of 6 adds no
					// row, 8 adds a row with the "mayor" message, and 5 adds a row with an empty
					// message.
					BigDecimal totalSinFacturar = totalRecibidas.subtract(totalFacturadas);

					if (!BigDecimalUtils.equals(cantFC, totalSinFacturar)) {
						String msg = "";

						if (BigDecimalUtils.biggerThan(cantFC, totalSinFacturar)) {
							msg = "Cantidad Facturada mayor cantidad en Pedido";
						}

						agregarDif(item, totalRecibidas, totalFacturadas,
								cantFC, msg);
					}
				}
			}
		}
	}

	/**
	 * New ItemValor objects carry the sums, so the invoice's own items keep their quantities.
	 * Example: two lines of the same product with 3 and 2 become one item with 5. Insertion order
	 * is kept.
	 */
	private Collection<ItemValor> agruparItemsPorProducto(Collection<? extends ItemValor> itemsComprobante) {
		Map<Producto, ItemValor> mapIV = new LinkedHashMap<>(itemsComprobante.size());
		for (ItemValor itemFactura : itemsComprobante) {
			Producto producto = itemFactura.getProducto();

			if (mapIV.containsKey(producto)) {
				ItemValor item = mapIV.get(producto);
				item.setCantidad(item.getCantidad().add(itemFactura.getCantidad()));
			} else {
				ItemValor ifc = new ItemValor();
				ifc.setProducto(producto);
				ifc.setCantidad(itemFactura.getCantidad());
				mapIV.put(producto, ifc);
			}
		}

		return mapIV.values();
	}

	/**
	 * getItemsAMatchear must run before the resolutions. It sets itemsPedidoElegibles, and
	 * getItemsPedidoMatchedByProduct filters by that list.
	 */
	public void actualizarPedidos(java.util.List<Operacion> opFacturas) {
		for (Operacion opFD : opFacturas) {
			Factura f = (Factura) opFD.getComprobante();

			Collection<ItemValor> itemsAMatchear = getItemsAMatchear(f);
			// Only invoices that are not NO_REUTILIZABLE keep their synthetic items. For the
			// others, getItemsSinteticosGenerados returns an empty list.
			if (!f.isTipoTransmisionNoReutilizable()) {
				itemsSinteticosPorOperacion.put(opFD, itemsAMatchear);
			}
			aplicarResolucionesPorFactura(opFD, itemsAMatchear);
		}
	}

	/**
	 * Resuelve (y cachea) los items del pedido candidatos a FC para la factura.
	 * Si la factura es de tipo NO_REUTILIZABLE devuelve {@code null} y resetea
	 * {@link #itemsPedidoElegibles}; cualquier otro caso setea la lista calculada.
	 */
	private java.util.List<ItemPedido> resolverItemsPedidoElegibles(Factura factura) {
		if (factura.isTipoTransmisionNoReutilizable()) {
			itemsPedidoElegibles = null;
			return null;
		}

		java.util.List<ItemPedido> elegibles = getItemsPedidoElegiblesCandidatos();
		itemsPedidoElegibles = elegibles;
		return elegibles;
	}

	/**
	 * Devuelve la lista de items que se usará para el matching/resolución contra los
	 * pedidos: factura tal cual (si es NO_REUTILIZABLE) o sintéticos consolidados por
	 * producto a partir de los items elegibles (en otro caso).
	 * Side effect: setea {@link #itemsPedidoElegibles} (null si es NO_REUTILIZABLE).
	 */
	private Collection<ItemValor> getItemsAMatchear(Factura factura) {
		java.util.List<ItemPedido> elegibles = resolverItemsPedidoElegibles(factura);
		if (elegibles == null) {
			return new ArrayList<>(factura.getItemsValor());
		}
		return sintetizarItemsFactura(coreManager, productoManager, factura, elegibles);
	}

	/**
	 * Análogo a {@link #getItemsAMatchear} pero retorna los items a usar para analizar
	 * diferencias (en lugar de matchear). Devuelve factura tal cual o {@code ItemValor}s
	 * basados en los items elegibles del pedido.
	 */
	private Collection<ItemValor> getItemsParaAnalizar(Factura factura) {
		java.util.List<ItemPedido> elegibles = resolverItemsPedidoElegibles(factura);
		if (elegibles == null) {
			return new ArrayList<>(factura.getItemsValor());
		}

		// Each eligible order item becomes its own candidate with its cantidadFacturada. The
		// caller groups them by product.
		java.util.List<ItemValor> itemsCandidatos = new ArrayList<>();
		for (ItemPedido ip : elegibles) {
			ItemValor item = new ItemValor();
			item.setProducto(ip.getProducto());
			item.setCantidad(ip.getCantidadFacturada());
			itemsCandidatos.add(item);
		}

		return itemsCandidatos;
	}

	/**
	 * Un item es candidato a recibir una factura si {@code hayCantFacturada()}
	 * y todavía no está facturado.
	 */
	private static boolean esCandidatoParaFactura(ItemPedido ip) {
		if (ip.hayCantFacturada() && !ip.isFacturado())
			return true;
		return false;
	}

	/**
	 * Recolecta los items candidatos a recibir la factura de los pedidos.
	 */
	private java.util.List<ItemPedido> getItemsPedidoElegiblesCandidatos() {
		java.util.List<ItemPedido> elegibles = new ArrayList<>();
		for (Pedido pedido : pedidos) {
			for (ItemPedido ip : pedido.getItemsPedido()) {
				if (esCandidatoParaFactura(ip)) {
					elegibles.add(ip);
				}
			}
		}
		return elegibles;
	}

	/**
	 * Devuelve los items sintéticos generados para la operación en {@link #actualizarPedidos(java.util.List)},
	 * o una lista vacía si no hay.
	 */
	public Collection<ItemValor> getItemsSinteticosGenerados(Operacion opFactura) {
		return itemsSinteticosPorOperacion.getOrDefault(opFactura, Collections.emptyList());
	}

	/**
	 * Recibe la lista de items del pedido ya filtrados como elegibles (no facturados)
	 * por el caller, y los consolida por producto al modelo ItemValor de la factura.
	 * No realiza filtrado propio.
	 */
	public static Collection<ItemValor> sintetizarItemsFactura(ICoreManager coreManager, IProductoManager<Producto, Grupo> productoManager,
																Factura factura, java.util.List<ItemPedido> itemsPedido) {
		if (factura.isTipoTransmisionNoReutilizable())
			return Collections.emptyList();

		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();

		Map<Producto, ItemValor> itemsPorProducto = new LinkedHashMap<>();
		for (ItemPedido ip : itemsPedido) {
			Producto producto = ip.getProducto();
			ItemValor itemFactura = itemsPorProducto.get(producto);
			if (itemFactura == null) {
				// Each product gets a single invoice item, taken from the valor manager for this
				// factura. Cantidad and monto start at zero and are accumulated below. Occurrence
				// number and order link are cleared.
				itemFactura = coreManager.getValorManager().addItemValor(factura);
				itemFactura.copyPropertiesFrom(ip);
				itemFactura.setNumeroOcurrencia(null);
				productoManager.fillNodoPorTipoAlicuotaIva(producto, nodoSesion);
				itemFactura.setProducto(producto);
				itemFactura.setCantidad(BigDecimal.ZERO);
				itemFactura.setMonto(BigDecimal.ZERO);
				itemFactura.setItemValorPedido(null);
				if (itemFactura instanceof ItemFacturaCompra) {
					((ItemFacturaCompra) itemFactura).setPrecioEstimadoVenta(producto.getPrecioVentaNodo());
				}
				itemsPorProducto.put(producto, itemFactura);
			}

			acumularCantidadYMonto(itemFactura, ip);
		}

		// Unit price is monto / cantidad to 2 decimals, HALF_UP. Example: 100 over 3 gives 33.33.
		// It is skipped when cantidad is not positive, which avoids dividing by zero.
		for (ItemValor itemFactura : itemsPorProducto.values()) {
			if (BigDecimalUtils.positive(itemFactura.getCantidad())) {
				itemFactura.setPrecioUnitario(itemFactura.getMonto()
						.divide(itemFactura.getCantidad(), 2, RoundingMode.HALF_UP));
			}
		}

		return itemsPorProducto.values();
	}

	/**
	 * baseFacturada overrides precioCostoConIva when present, and the price is zero when neither
	 * is set. Example: cantidadFacturada 2 with baseFacturada 5 adds 2 to cantidad and 10 to
	 * monto.
	 */
	private static void acumularCantidadYMonto(ItemValor itemFactura, ItemPedido ip) {
		BigDecimal cantidad = ip.getCantidadFacturada();
		ItemValorPedido ivp = ip.getItemValorPedido();
		BigDecimal precioUnitario = BigDecimal.ZERO;
		if (ivp != null && ivp.getItemValor() != null && ivp.getItemValor().getPrecioCostoConIva() != null) {
			precioUnitario = ivp.getItemValor().getPrecioCostoConIva();
		}
		if (ivp != null && ivp.getBaseFacturada() != null) {
			precioUnitario = ivp.getBaseFacturada();
		}

		itemFactura.setCantidad(itemFactura.getCantidad().add(cantidad));
		itemFactura.setMonto(itemFactura.getMonto().add(cantidad.multiply(precioUnitario)));
	}

	private void aplicarResolucionesPorFactura(Operacion opFD, Collection<? extends ItemValor> itemsFactura) {
		for (ItemValor itemFactura : itemsFactura) {
			java.util.List<ItemPedido> itemsPedidoMatched = getItemsPedidoMatched(itemFactura);
			BigDecimal cantidadFD = itemFactura.getCantidad();

			aplicarResoluciones(opFD, itemsPedidoMatched, itemFactura, cantidadFD);
		}
	}

	/**
	 * Caso de resolución entre los items de una factura y los items de los pedidos.
	 * Devuelve {@code true} si aplicó la resolución y no hay que evaluar los siguientes casos.
	 */
	@FunctionalInterface
	public interface CasoResolucionFacturasPedidos<O,L,I,N> {
		boolean aplicoResolucion(O operacionFD, L itemsPedido, I itemFactura, N cantFD);
	}

	public void aplicarResoluciones(Operacion opFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantidadFD) {

		for (CasoResolucionFacturasPedidos<Operacion, java.util.List<ItemPedido>, ItemValor, BigDecimal> caso : casosResPedidosVsFacturas()) {
			if (caso.aplicoResolucion(opFD, itemsPedido, itemFactura, cantidadFD)) {
				break;
			}
		}
	}

	/**
	 * Order matters: the first case that returns true ends the evaluation. Zero quantities stop
	 * first, so they never create a new item in resProductoInexistente. resTotalmenteFacturados
	 * always returns false but removes exhausted items first, so every later case sees only items
	 * with a balance left. Each case gets a single-item variant ("Ultimo") and a several-item
	 * variant ("Multiples").
	 */
	private java.util.List<CasoResolucionFacturasPedidos<Operacion, java.util.List<ItemPedido>, ItemValor, BigDecimal>> casosResPedidosVsFacturas() {
		return Arrays.asList(
								   this::resCantidadFacturadaCero,
								   this::resTotalmenteFacturados,
								   this::resProductoInexistente,
								   this::resSinFacCantidadPedidoIgualCantidadFD,
								   this::resSinFacCantidadPedidoMayorCantidadFD,
								   this::resConFacSaldoAFacturarIgualCantidadFD,
								   this::resConFacSaldoAFacturarMayorCantidadFD,
								   this::resUltimoSinFacCantidadPedidoMenorCantidadFD,
								   this::resMultiplesSinFacCantidadPedidoMenorCantidadFD,
								   this::resUltimoConFacSaldoAFacturarMenorCantidadFD,
								   this::resMultiplesConFacSaldoAFacturarMenorCantidadFD
							   );
	}

	/**
	 * Si la {@code cantidadFD} es cero, no se actualiza la cantidadFacturada y se da por resuelto
	 */
	private boolean resCantidadFacturadaCero(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura, BigDecimal cantFD) {
		if (!BigDecimalUtils.zero(cantFD)) {
			return false;
		}
		System.out.println("Resolución: resCantidadFacturadaCero");
		return true;
	}

	/**
	 * Verifica si hay items del pedido que estén totalmente facturados. Si los hay, los remueve de la lista
	 * y deja seguir con las demás resoluciones
	 */
	private boolean resTotalmenteFacturados(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura, BigDecimal cantFD) {
		// items a quitar al finalizar el bucle
		java.util.List<ItemPedido> itemsYaFacturadosARemover = new ArrayList<>();

		for (ItemPedido itemPedido : itemsPedido) {

			BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);
			// A null already-invoiced quantity counts as zero. Items with a balance of zero or
			// less are removed only from this matched list, not from the pedido.
			BigDecimal cantidadYaFacturada = BigDecimalUtils.nullValue(itemPedido.getCantidadFacturadaConNroFC());
			BigDecimal saldoAFacturar = cantPedido.subtract(cantidadYaFacturada);

			if (!BigDecimalUtils.positive(saldoAFacturar)) { // no tiene saldo a facturar
				itemsYaFacturadosARemover.add(itemPedido);
			}
		}

		if (CollectionUtils.isNotEmpty(itemsYaFacturadosARemover)) {
			itemsPedido.removeAll(itemsYaFacturadosARemover);
			System.out.println("Resolución: resTotalmenteFacturados");
		}
		return false;
	}

	private boolean resProductoInexistente(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura, BigDecimal cantFD) {
		if (CollectionUtils.isEmpty(itemsPedido)) {

			// The new order item always goes into the first pedido, so the pedidos list must not
			// be empty when a product is missing.
			ItemPedido nuevoIP = (ItemPedido) coreManager.getValorManager().addItemValor(pedidos.get(0));
			nuevoIP.setProducto(itemFactura.getProducto());
			nuevoIP.setCantidadFacturada(cantFD);
			nuevoIP.updateItemValorPedido();

			setDatosFactura(nuevoIP, itemFactura, cantFD, operacionFD);
			System.out.println("Resolución: resProductoInexistente");
			return true;
		}

		return false;
	}

	private boolean resSinFacCantidadPedidoIgualCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		for (ItemPedido itemPedido : itemsPedido) {

			if (hayFactura(itemPedido))
				continue;

			BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);

			// Matches the first uninvoiced item whose ordered quantity equals cantFD exactly.
			if (!BigDecimalUtils.notEquals(cantPedido, cantFD)) {
				setDatosFactura(itemPedido, itemFactura, cantFD, operacionFD);
				System.out.println("Resolución: resSinFacCantidadPedidoIgualCantidadFD");
				return true;
			}
		}

		return false; // no hay resolución, no coincide ningún item por cantidad
	}

	private boolean resSinFacCantidadPedidoMayorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		for (ItemPedido itemPedido : itemsPedido) {

			if (hayFactura(itemPedido))
				continue;

			BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);

			if (BigDecimalUtils.biggerThan(cantPedido, cantFD)) {

				setDatosFactura(itemPedido, itemFactura, cantFD, operacionFD);
				// Records cantFD on the item, then splits off the ordered quantity that was not
				// invoiced. Example: ordered 10, invoiced 6 leaves the original at 6 and a new
				// item with 4 open for a later invoice.
				partirItemPorSubfacturacion(itemPedido, operacionFD, itemsPedido);
				System.out.println("Resolución: resSinFacCantidadPedidoMayorCantidadFD");
				return true;
			}
		}

		return false; // no hay resolución, no coincide ningún item por cantidad
	}

	private boolean resConFacSaldoAFacturarIgualCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		for (ItemPedido itemPedido : itemsPedido) {

			if (!hayFactura(itemPedido))
				continue;

			BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);
			BigDecimal cantidadYaFacturada = itemPedido.getCantidadFacturadaConNroFC();
			BigDecimal saldoAFacturar = cantPedido.subtract(cantidadYaFacturada);

			if (!BigDecimalUtils.notEquals(saldoAFacturar, cantFD)) {

				partirItem(itemPedido, itemFactura, cantFD, operacionFD, itemsPedido);
				System.out.println("Resolución: resConFacSaldoAFacturarIgualCantidadFD");
				return true;
			}
		}

		return false; // no hay resolución, no coincide ningún item por cantidad
	}

	private boolean resConFacSaldoAFacturarMayorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		for (ItemPedido itemPedido : itemsPedido) {

			if (!hayFactura(itemPedido))
				continue;

			BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);
			BigDecimal cantidadYaFacturada = itemPedido.getCantidadFacturadaConNroFC();
			BigDecimal saldoAFacturar = cantPedido.subtract(cantidadYaFacturada);

			if (BigDecimalUtils.biggerThan(saldoAFacturar, cantFD)) {

				partirItem(itemPedido, itemFactura, cantFD, operacionFD, itemsPedido);
				partirItemPorSubfacturacion(itemsPedido.get(itemsPedido.size() - 1), operacionFD, itemsPedido);
				System.out.println("Resolución: resConFacSaldoAFacturarMayorCantidadFD");
				return true;
			}
		}

		return false; // no hay resolución, no coincide ningún item por cantidad
	}

	private boolean resUltimoSinFacCantidadPedidoMenorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		if (itemsPedido.size() != 1)
			return false; // sólo aplica cuando queda un único ítem

		ItemPedido itemPedido = itemsPedido.get(0);

		if (hayFactura(itemPedido))
			return false; // evalúa esta resolución en otro método

		BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);

		// When only one uninvoiced item is left, it takes the whole invoiced quantity, even beyond
		// the amount ordered.
		if (BigDecimalUtils.lowerThan(cantPedido, cantFD)) {
			setDatosFactura(itemPedido, itemFactura, cantFD, operacionFD);
			System.out.println("Resolución: resUltimoSinFacCantidadPedidoMenorCantidadFD");
			return true;
		}

		return false; // no hay resolución
	}

	private boolean resMultiplesSinFacCantidadPedidoMenorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		if (itemsPedido.size() < 2)
			return false; // si contiene un único ítem se evalúa en otro método

		// Only the first item of the list is evaluated. The others are reached through the
		// recursion.
		ItemPedido itemPedido = itemsPedido.get(0);

		if (hayFactura(itemPedido))
			return false; // evalúa esta resolución en otro método

		BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);

		if (BigDecimalUtils.lowerThan(cantPedido, cantFD)) {
			// Only the ordered quantity is assigned here. The excess goes to the following items.
			setDatosFactura(itemPedido, itemFactura, cantPedido, operacionFD); // solo puede matchear esa parte

			itemsPedido.remove(itemPedido); // si quedan más ítems a procesar, este ya está procesado
			BigDecimal saldoAFacturar = cantFD.subtract(cantPedido);

			// Vuelvo a aplicar las resoluciones con el saldo a facturar
			System.out.println("Resolución: resMultiplesSinFacCantidadPedidoMenorCantidadFD");
			// Recursion on the same list, now one item shorter, with the rest of the quantity.
			// Example: cantFD 10 and a first item ordering 4 match 4 here, and the call retries
			// with 6. The list shrinks each time, so the recursion ends.
			aplicarResoluciones(operacionFD, itemsPedido, itemFactura, saldoAFacturar);

			return true;
		}

		return false; // no hay resolución
	}

	private boolean resUltimoConFacSaldoAFacturarMenorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		if (itemsPedido.size() != 1)
			return false; // sólo aplica cuando queda un único ítem

		ItemPedido itemPedido = itemsPedido.get(0);

		if (!hayFactura(itemPedido))
			return false; // evalúa esta resolución en otro método

		BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);
		BigDecimal cantidadYaFacturada = itemPedido.getCantidadFacturadaConNroFC();
		BigDecimal saldoAFacturar = cantPedido.subtract(cantidadYaFacturada);

		// The single remaining invoiced item receives the whole of cantFD through a split, even
		// above its balance.
		if (BigDecimalUtils.lowerThan(saldoAFacturar, cantFD)) {

			partirItem(itemPedido, itemFactura, cantFD, operacionFD, itemsPedido);
			partirItemPorSubfacturacion(itemPedido, operacionFD, itemsPedido);

			System.out.println("Resolución: resUltimoConFacSaldoAFacturarMenorCantidadFD");
			return true;
		}

		return false; // no hay resolución
	}

	private boolean resMultiplesConFacSaldoAFacturarMenorCantidadFD(Operacion operacionFD, java.util.List<ItemPedido> itemsPedido, ItemValor itemFactura,
			BigDecimal cantFD) {
		if (itemsPedido.size() < 2)
			return false; // si contiene un único ítem se evalúa en otro método

		ItemPedido itemPedido = itemsPedido.get(0);

		if (!hayFactura(itemPedido))
			return false; // evalúa esta resolución en otro método

		BigDecimal cantPedido = obtenerCantidadPedido(itemPedido);
		BigDecimal cantidadYaFacturada = itemPedido.getCantidadFacturadaConNroFC();
		BigDecimal saldoAFacturar = cantPedido.subtract(cantidadYaFacturada);

		if (BigDecimalUtils.lowerThan(saldoAFacturar, cantFD)) {

			partirItem(itemPedido, itemFactura, saldoAFacturar, operacionFD, itemsPedido);

			itemsPedido.remove(itemPedido); // si quedan más ítems a procesar, este ya está procesado

			// Vuelvo a aplicar las resoluciones con el saldo a facturar
			System.out.println("Resolución: resMultiplesConFacSaldoAFacturarMenorCantidadFD");
			// Same recursion with what is still unassigned. Example: balance 3 and cantFD 8 give
			// the first item 3 and retry with 5 on the shorter list.
			aplicarResoluciones(operacionFD, itemsPedido, itemFactura, cantFD.subtract(saldoAFacturar));

			return true;
		}

		return false; // no hay resolución
	}

	/**
	 * The invoice data goes on a copy of the order item, while the original keeps its earlier
	 * invoice. The caller returns right after this, so the item added to itemsPedido is never
	 * reached by the loop that called it.
	 */
	private void partirItem(ItemPedido itemPedido, ItemValor itemFactura, BigDecimal cantidadFD, Operacion operacionFD, java.util.List<ItemPedido> itemsPedido) {

		// se parte el ítem del pedido
		ItemPedido nuevoIP = (ItemPedido) coreManager.getValorManager().addItemValor(itemPedido.getPedido());
		nuevoIP.copyPropertiesFrom(itemPedido);
		itemsPedido.add(nuevoIP);

		// se cargan los datos de la factura en el nuevo item
		setDatosFactura(nuevoIP, itemFactura, cantidadFD, operacionFD);

		partirCantidades(itemPedido, nuevoIP, operacionFD);
	}


	/**
	 * Cuando haya subfacturación y existan items del pedido donde no se facturó totalmente, se los partirán en dos ítems,
	 * para poder emparejar esas diferencias con futuras FDs
	 */
	private void partirItemPorSubfacturacion(ItemPedido itemPedido, Operacion operacionFD, java.util.List<ItemPedido> itemsPedido) {
		BigDecimal cantARecibir = itemPedido.getCantidadARecibirOCantidad();
		BigDecimal cantFacturada = itemPedido.getCantidadFacturada();

		// If cantARecibir does not exceed cantFacturada, nothing is left to split.
		if (!BigDecimalUtils.biggerThan(cantARecibir, cantFacturada))
			return; // está completa

		// se parte el ítem del pedido
		ItemPedido nuevoIP = (ItemPedido) coreManager.getValorManager().addItemValor(itemPedido.getPedido());
		nuevoIP.copyPropertiesFrom(itemPedido);
		// The split-off part has no invoiced quantity, so it stays pending for later invoices.
		nuevoIP.setCantidadFacturada(null);
		itemsPedido.add(nuevoIP);

		// se cargan los datos del ítem sin completar facturación
		// por ej si tiene precioUnitario y/o monto facturado
		copiarDatosFacturacion(itemPedido, nuevoIP);

		partirCantidades(itemPedido, nuevoIP, operacionFD);
	}

	/**
	 * Moves whatever exceeds the origin's cantidadFacturada into the new item, separately for
	 * cantidad, cantidadARecibir and cantidadRecibida. Example: cantidad 10 and cantidadFacturada
	 * 6 leave origin 6 and new 4. When the origin has no excess, the copied value on the new item
	 * is set to zero so the quantity is not counted twice. Both items are then registered on the
	 * operation.
	 */
	private void partirCantidades(ItemPedido itemPedidoOrigen, ItemPedido itemPedidoNuevo, Operacion operacionFD) {
		BigDecimal cantFacturada = itemPedidoOrigen.getCantidadFacturada();

		if (BigDecimalUtils.biggerThan(itemPedidoOrigen.getCantidad(), cantFacturada)) {
			itemPedidoNuevo.setCantidad(itemPedidoOrigen.getCantidad().subtract(cantFacturada));
			itemPedidoOrigen.setCantidad(cantFacturada);
		} else if (itemPedidoNuevo.getCantidad() != null) {
			itemPedidoNuevo.setCantidad(BigDecimal.ZERO);
		}

		if (BigDecimalUtils.biggerThan(itemPedidoOrigen.getCantidadARecibir(), cantFacturada)) {
			itemPedidoNuevo.setCantidadARecibir(itemPedidoOrigen.getCantidadARecibir().subtract(cantFacturada));
			itemPedidoOrigen.setCantidadARecibir(cantFacturada);
		} else if (itemPedidoNuevo.getCantidadARecibir() != null) {
			itemPedidoNuevo.setCantidadARecibir(BigDecimal.ZERO);
		}

		if (BigDecimalUtils.biggerThan(itemPedidoOrigen.getCantidadRecibida(), cantFacturada)) {
			itemPedidoNuevo.setCantidadRecibida(itemPedidoOrigen.getCantidadRecibida().subtract(cantFacturada));
			itemPedidoOrigen.setCantidadRecibida(cantFacturada);
		} else if (itemPedidoNuevo.getCantidadRecibida() != null) {
			itemPedidoNuevo.setCantidadRecibida(BigDecimal.ZERO);
		}
		operacionFD.addObjetoAdicional(itemPedidoOrigen);
		operacionFD.addObjetoAdicional(itemPedidoNuevo);
	}

	private boolean hayFactura(ItemPedido itemPedido) {
		return itemPedido.isFacturado();
	}

	/**
	 * Calcula la "cantidad del pedido": la cantidad a recibir (o la cantidad) si es positiva;
	 * en otro caso, la cantidad recibida (cero si es nula).
	 */
	public BigDecimal obtenerCantidadPedido(ItemPedido itemPedido) {
		// Example: cantidadARecibirOCantidad 0 and cantidadRecibida 5 give 5, and null values give
		// 0.
		BigDecimal cantidadEsperada = itemPedido.getCantidadARecibirOCantidad();

		if (BigDecimalUtils.positive(cantidadEsperada)) {
			return cantidadEsperada;
		}

		return BigDecimalUtils.nullValue(itemPedido.getCantidadRecibida());
	}

	private java.util.List<ItemPedido> getItemsPedidoMatchedByProduct(Producto producto) {
		java.util.List<ItemPedido> itemsPedidoMatch = new ArrayList<>();

		for (Pedido pedido : pedidos) {
			for (ItemPedido itemPedido : pedido.getItemsPedido()) {
				if (producto.getId().equals(itemPedido.getProducto().getId())) {

					// A null eligible list, as for NO_REUTILIZABLE invoices, lets every item of
					// the product through. Products are compared by id, not by equality.
					if (itemsPedidoElegibles != null && !itemsPedidoElegibles.contains(itemPedido))
						continue;

					itemsPedidoMatch.add(itemPedido);
				}
			}
		}
		return itemsPedidoMatch;
	}

	private java.util.List<ItemPedido> getItemsPedidoMatched(ItemValor itemFactura) {

		return getItemsPedidoMatchedByProduct(itemFactura.getProducto());
	}

	/**
	 * updateItemValorPedido runs first so that getItemValorPedido has an object to write into. The
	 * invoice is taken from the invoice item's valor.
	 */
	private void setDatosFactura(ItemPedido itemPedido, ItemValor itemFactura, BigDecimal cantFD, Operacion operacionFD) {
		itemPedido.updateItemValorPedido(); // por precaución, en caso de que no exista el ItemValorPedido

		ItemValorPedido ivp = itemPedido.getItemValorPedido();
		ivp.setFactura((Factura) itemFactura.getValor());
		ivp.setBaseFacturada(itemFactura.getPrecioUnitario());
		ivp.setNetoFacturado(itemFactura.getMonto());
		itemPedido.setCantidadFacturada(cantFD);

		operacionFD.addObjetoAdicional(itemPedido);
	}

	private void copiarDatosFacturacion(ItemPedido itemPedidoOriginal, ItemPedido itemPedidoNuevo) {
		itemPedidoNuevo.updateItemValorPedido();

		ItemValorPedido ivpOrig = itemPedidoOriginal.getItemValorPedido();
		ItemValorPedido ivpNuevo = itemPedidoNuevo.getItemValorPedido();

		ivpNuevo.copyPropertiesFrom(ivpOrig);
	}

	private void agregarDif(ItemValor itemFactura, BigDecimal cantPed, BigDecimal cantYaFact, BigDecimal cantFD, String mensaje) {

		DiferenciasPedidoFDGridRow dif = new DiferenciasPedidoFDGridRow(itemFactura.getProducto().getNombre(), cantPed,
				cantYaFact, cantFD, mensaje);

		this.rowsDiferencias.add(dif);
	}

	private Map<ItemValor, java.util.List<ItemPedido>> clonar(
			Map<ItemValor, java.util.List<ItemPedido>> mapMatcheoOriginal) {

		// The lists are copied, so removing from the clone leaves the original lists as they are.
		// Keys and order items are shared.
		Map<ItemValor, java.util.List<ItemPedido>> mapClon = new HashMap<>(mapMatcheoOriginal.size());

		for (Entry<ItemValor, java.util.List<ItemPedido>> entry : mapMatcheoOriginal.entrySet()) {
			mapClon.put(entry.getKey(),
					entry.getValue() != null ? new ArrayList<>(entry.getValue()) : null);
		}

		return mapClon;
	}

	private BigDecimal obtenerTotalCantRecPedido(java.util.List<ItemPedido> itemsPedido) {
		BigDecimal total = BigDecimal.ZERO;
		for (ItemPedido itemPedido : itemsPedido) {
			total = total.add(itemPedido.getCantidadARecibirOCantidad());
		}
		return total;
	}

	private BigDecimal obtenerTotalCantFacturada(java.util.List<ItemPedido> itemsPedido) {
		BigDecimal total = BigDecimal.ZERO;

		for (ItemPedido itemPedido : itemsPedido) {
			// Only invoiced items count, and a null quantity adds zero.
			if (!itemPedido.isFacturado())
				continue;

			total = total.add(BigDecimalUtils.nullValue(itemPedido.getCantidadFacturadaConNroFC()));
		}

		return total;
	}

	public java.util.List<DiferenciasPedidoFDGridRow> getRowsDiferencias() {
		return rowsDiferencias;
	}




}
