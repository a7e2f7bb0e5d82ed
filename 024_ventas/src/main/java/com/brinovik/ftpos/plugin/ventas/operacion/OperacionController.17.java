package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.dto.SimpleNodeDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.PermisosDeTanda;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidacionOnlineController;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.stock.manager.IStockModifications;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionController {

	private DatosControlMercaderia datosControlMercaderiaCanastoPendiente;
	private ICoreManager coreManager;
	private INodoManager nodoManager;

	@Autowired
	private IStockManager stockManager;
	private IDepositoManager depositoManager;
	private IInterconsultaStockWsManager interconsultaStockWsManager;

	@Autowired
	private ValidacionOnlineController validacionOnlineController;

	private IProveedorManager proveedorManager;

	Operacion operacionIgnorar;
	private Operacion temporalDeControlParcial;
	private Long diasPeriodo;

	public boolean validarStockPorItem(OperacionModel model) {
		if (model.getOperacion().isReciboACliente() || model.getOperacion().isAnulacionReciboACliente())
			return true;
		if (TipoOperacion.ID_IGNORAR_PRESUPUESTO.equals(model.getOperacion().getTipoOperacion().getId()))
			return true;
		if (TipoOperacion.ID_RETIRAR_VALE.equals(model.getOperacion().getTipoOperacion().getId()))
			return true;

		IParametroProvider parametros = Parametro.getManagerInstance();
		boolean controlaRotacion = parametros.isControlaRotacion();
		if (parametros.ventaStockNegativo())
			return true;
		if (!ItemValorController.getInstance().validaStockNegativo(model))
			return true;
		boolean huboRotacion = false;
		boolean stockNegativo = false;
		// Insertion order keeps the dialog listing products in item order. A product repeated
		// across items appears once, keyed by its id.
		Map<Long, String> sinStock = new LinkedHashMap<>();
		Map<Long, String> conRotacion = new LinkedHashMap<>();
		Nodo nodo = nodoManager.getNodoSesion();
		stockManager.fillStockItems(model.getOperacion().getComprobante().getItemsValor(), nodo, false);
		for (ItemValor itemValor : model.getOperacion().getComprobante().getItemsValor()) {
			Producto prod = itemValor.getProducto();
			boolean reqSegStock = (prod != null && prod.getRequiereSeguimientoStock());
			if (!reqSegStock)
				continue;
			// Only the quantity not left in a voucher counts against stock. For example, a
			// quantity of 10 with 4 in a voucher gives 6; a null voucher quantity goes through
			// nullValue before subtracting.
			BigDecimal cantidadEntregada = itemValor.getCantidad().subtract(
					BigDecimalUtils.nullValue(itemValor.getCantidadEnVale()));
			// The rotation chain is built only when rotation control is on; otherwise huboRotacion
			// receives null.
			List<IStockModifications> rotaciones = controlaRotacion
					? stockManager.generateStockRotationChain(prod, cantidadEntregada, nodo) : null;
			// A product that rotates is checked against each link of its chain, not against its
			// current stock.
			if (stockManager.huboRotacion(rotaciones)) {
				huboRotacion = true;
				conRotacion.put(prod.getId(), descripcionDeProducto(prod));
				if (algunEslabonNegativo(rotaciones)) {
					stockNegativo = true;
					sinStock.put(prod.getId(), descripcionDeProducto(prod));
				}
			} else if (BigDecimalUtils.biggerThan(cantidadEntregada, stockDisponible(prod, itemValor))) {
				stockNegativo = true;
				sinStock.put(prod.getId(), descripcionDeProducto(prod));
			}
		}
		// The rotation authorization is asked before the negative-stock one. The first refusal
		// stops the validation, so the second prompt is never shown.
		if (controlaRotacion && huboRotacion && !autorizadoPorProductos(model, "Venta genera Rotaciones",
				"Rotación de stock para", conRotacion, Acciones.VENTA_ROTA_STOCK))
			return false;
		if (stockNegativo && !autorizadoPorProductos(model, "Venta con Stock Negativo", "Stock insuficiente", sinStock,
				Acciones.VENTA_STOCK_NEGATIVO))
			return false;
		return true;
	}

	// Arma el detalle del exceso de cuenta corriente: cliente, monto de la venta,
	// saldo resultante y límite, todos con formato de pesos. El nombre del cliente
	// se acota para que no desborde el mensaje.
	static String detalleDeExcesoDeCuentaCorriente(String cliente, BigDecimal monto, BigDecimal saldoResultante,
			BigDecimal limite) {
		// A blank client name is shown as "sin identificar".
		String nombre = StringUtils.isBlank(cliente) ? "sin identificar" : StringUtils.abbreviate(cliente, 60);
		return "Cliente: " + nombre + "\n" + "La venta de " + pesos(monto) + " deja el saldo en "
				+ pesos(saldoResultante) + ", y el límite es " + pesos(limite) + ".";
	}

	// Enumera hasta ocho productos; los restantes solo se cuentan.
	static String detalleDeProductos(String titulo, Collection<String> productos) {
		// An empty collection yields null, not an empty text.
		if (productos.isEmpty())
			return null;
		List<String> visibles = new ArrayList<>(productos);
		// For example, 11 products list the first 8 and end with "y 3 productos más"; exactly one
		// hidden product uses the singular.
		int ocultos = visibles.size() - 8;
		if (ocultos > 0)
			visibles = visibles.subList(0, 8);
		String detalle = titulo + ":\n" + String.join("\n", visibles);
		return ocultos <= 0 ? detalle
				: detalle + "\ny " + ocultos + (ocultos == 1 ? " producto más" : " productos más");
	}

	// Descripciones de los productos pendientes de autorizar, en el orden del mapa.
	static List<String> descripcionesDe(Map<Long, String> productos, Set<Long> pendientes) {
		List<String> descripciones = new ArrayList<>();
		for (Map.Entry<Long, String> producto : productos.entrySet()) {
			if (pendientes.contains(producto.getKey()))
				descripciones.add(producto.getValue());
		}
		return descripciones;
	}

	private static String pesos(BigDecimal monto) {
		// Two decimals with half-up rounding, without exponent notation. For example, 1234.565
		// becomes "$ 1234.57".
		return "$ " + BigDecimalUtils.nullValue(monto).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// Stock actual del producto para el valor del ítem; un stock negativo cuenta como cero.
	static BigDecimal stockDisponible(Producto producto, ItemValor itemValor) {
		BigDecimal stock = producto.getStockActual(itemValor.getValor());
		return BigDecimalUtils.negative(stock) ? BigDecimal.ZERO : stock;
	}

	// Indica si algún eslabón de la cadena de rotación queda con total negativo.
	static boolean algunEslabonNegativo(List<IStockModifications> rotaciones) {
		// Every link is checked; a single negative total is enough.
		for (IStockModifications modi : rotaciones)
			if (BigDecimalUtils.negative(modi.total()))
				return true;
		return false;
	}

	// Descripción acotada del producto, con un texto por defecto si no la tiene.
	static String descripcionDeProducto(Producto producto) {
		String descripcion = producto != null ? producto.getDescripcion() : null;
		return StringUtils.isBlank(descripcion) ? "un producto sin descripción" : StringUtils.abbreviate(descripcion, 60);
	}

	private boolean limiteDeCreditoAutorizado(OperacionModel model) {
		Operacion operacion = model.getOperacion();
		// Cancelling vouchers skip the credit-limit check.
		if (operacion.getComprobante().isAnulador())
			return true;

		String exceso = excesoDeCuentaCorriente(operacion);
		// A null excess means the limit is not exceeded, so no authorization is asked.
		if (exceso != null && !autorizado(model, "Límite Crédito", exceso, Acciones.IMPORTEMAXIMOPERMITIDO))
			return false;

		return true;
	}

	private boolean autorizado(OperacionModel model, String titulo, String detalle, Acciones accion) {
		// Repeats the authorization prompt until it is granted. If abandoning leaves no
		// inconsistency, the first refusal returns false. Otherwise the user must confirm leaving
		// the voucher unconfirmed, or is asked again.
		for (;;) {
			if (IdentifyController.isAuthorizedWithDetail(Display.getCurrent().getActiveShell(), titulo, detalle,
					accion.toString()))
				return true;
			if (!model.isAbandonarDejaInconsistencia() || confirmoDejarSinConfirmarElComprobante())
				return false;
		}
	}

	private static boolean confirmoDejarSinConfirmarElComprobante() {
		return OptionDialog.openQuestionDecisionObligatoria(Display.getCurrent().getActiveShell(),
				"@@MassConfirmation", "¿Seguro que desea cancelar?\nEl comprobante NO se confirmará.");
	}

	private boolean autorizadoPorProductos(OperacionModel model, String titulo, String prefijo,
			Map<Long, String> productos, Acciones accion) {
		// With no products, the prompt is shown without a detail text.
		if (productos.isEmpty())
			return autorizado(model, titulo, null, accion);
		PermisosDeTanda permisos = model.getPermisosDeTanda();
		// Products already granted or refused for this action earlier in the batch are left out.
		// If none remain, the method returns true without prompting.
		Set<Long> pendientes = PermisosDeTanda.pendientesDeAutorizar(permisos, accion, productos.keySet());
		if (pendientes.isEmpty())
			return true;
		boolean concedido = autorizado(model, titulo,
				detalleDeProductos(prefijo, descripcionesDe(productos, pendientes)), accion);
		// The outcome is recorded for every pending product, whether or not it was granted, so the
		// batch does not ask again for the same products.
		PermisosDeTanda.registrarConcesion(permisos, accion, pendientes, concedido);
		return concedido;
	}

	/**
	 * Runs only when batch permissions exist. The credit limit is checked before stock, and each
	 * failure reason is added to the mass-confirmation summary.
	 */
	private boolean revalidarControlesQueDependenDeLaTanda(OperacionModel model) {
		if (model.getPermisosDeTanda() == null)
			return true;
		if (!limiteDeCreditoAutorizado(model)) {
			acumularEnConfirmacionMasiva(model, "supera el límite de crédito de la cuenta corriente.");
			return false;
		}
		// Stock is reloaded for the session node before validating, because validarStockPorItem
		// compares against the stock held on the items.
		stockManager.fillStockItems(model.getOperacion().getComprobante().getItemsValor(),
				nodoManager.getNodoSesion(), true);
		if (!validarStockPorItem(model)) {
			acumularEnConfirmacionMasiva(model,
					"el control de stock rechazó la venta y no se autorizó la excepción.");
			return false;
		}
		return true;
	}

	private boolean isAuthorized(String action) {

		Boolean authorized = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				"@@usuario_mayores_privilegios", action, IdentifyController.SHOW_MODE.ALWAYS);
		// A null answer means the dialog produced no decision. That denies silently, while false
		// reports invalid credentials.
		if (authorized == null) {
			return false;
		}
		if (!authorized) {
			NotifierDialog.notify("@@seguridad", MessagesManager.tra("@@usuario_o_contrasena_no_valido"),
					NotificationType.ERROR);
			return false;
		} else {
			return true;
		}
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	private void reponeProductosTx(Operacion operacion) {
		TipoOperacion tipoOperacionTX = (TipoOperacion) coreManager.getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
		// Only branch-transfer operations are affected.
		if (tipoOperacionTX.equals(operacion.getTipoOperacion()) == false)
			return;

		// With the "never" setting the voucher is marked as replenished without asking. With the
		// "ask" setting, answering no does the same. Any other setting leaves the mark untouched.
		if (Parametro.getManagerInstance().isReponerProductoTxNUNCA()) {
			operacion.getComprobante().setRepuesto(true);
			return;
		}

		if (Parametro.getManagerInstance().isReponerProductoTxPREGUNTA()) {
			if (OptionDialog.openQuestion("Transferencia A Sucursal", "¿Desea reponer las unidades?") == false)
				operacion.getComprobante().setRepuesto(true);
			return;
		}
	}

	private void preguntaSiDebePreparar(Operacion operacion, OperacionModel model) {
		operacion.setPreparar(model.getOperacion().isPreparar());
		// A null answer means the preparation question was never answered.
		boolean preguntaContestada = operacion.isPreparar() != null;
		// The user is asked only on reinvoicing and only when the operation applies to
		// preparation. The answer is stored back in the model so it is not asked again.
		if (!preguntaContestada && model.isRefacturacion() && coreManager.getOperacionManager()
				.operacionAplicaPreparacion(operacion)) {
			operacion.setPreparar(OptionDialog.openQuestion(MessagesManager.tra("@@Reinvoicing"),
					MessagesManager.tra("@@IssueDispatchEvent")));
			model.getOperacion().setPreparar(operacion.isPreparar());
		}
	}

	private void cargarCantidadEncargada(Operacion operacion) {
		for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
			// Items without a product are left without an ordered quantity.
			if (iv.getProducto() == null)
				continue;
			iv.setCantidadEncargada(iv.getCantidad());
		}
	}

	public IInterconsultaStockWsManager getInterconsultaStockWsManager() {
		return interconsultaStockWsManager;
	}

	public void setInterconsultaStockWsManager(IInterconsultaStockWsManager interconsultaStockWsManager) {
		this.interconsultaStockWsManager = interconsultaStockWsManager;
	}

	private Operacion getPrimeraOperacion(List<Operacion> operaciones) {
		if (operaciones == null || operaciones.isEmpty()) {
			return null;
		}

		return (Operacion) operaciones.get(0);
	}

	private boolean isPrimeraTipoValor(List<Operacion> operaciones, Long idTipoValor) {
		Operacion primeraOp = getPrimeraOperacion(operaciones);

		if (primeraOp != null && primeraOp.isComprobanteTipoValor(idTipoValor)) {
			return true;
		}

		return false;
	}

	/**
	 * Devuelve la primera y única operación rescatada
	 * 
	 * @param operacionesRescatadas
	 *            , lista de operaciones de rescate. Si no hay operaciones en la
	 *            pila, este parámetro llega vacio. El objetivo de este método es
	 *            evitar un NullPointer cuando la lista es vacia
	 * @return Operacion
	 */
	public Operacion getUnicaOperacionRescatada(List<Operacion> operacionesRescatadas) {
		if (operacionesRescatadas == null || operacionesRescatadas.isEmpty()) {
			return null;
		}

		// More than one rescued operation throws IllegalAccessError. It is an Error, not an
		// Exception, so a catch of Exception does not stop it.
		if (operacionesRescatadas.size() > 1) {
			StringBuffer errorMensaje = new StringBuffer();
			errorMensaje.append("Hay más de una operación rescatada");
			throw new IllegalAccessError(errorMensaje.toString());
		}

		return (Operacion) operacionesRescatadas.get(0);
	}

	protected boolean isModelFacturador(OperacionModel model) {
		if ((model == null) || !model.isFacturador())
			return false;
		return true;
	}

	private IEntidadManager<Caja, EntidadRelacion> cajaManager;

	public IEntidadManager<Caja, EntidadRelacion> getCajaManager() {
		return cajaManager;
	}

	public void setCajaManager(IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}

	public ValidacionOnlineController getValidacionOnlineController() {
		return validacionOnlineController;
	}

	public void setValidacionOnlineController(ValidacionOnlineController validacionOnlineController) {
		this.validacionOnlineController = validacionOnlineController;
	}

	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	public Long getDiasPeriodo() {
		// A null period becomes 0 and is stored, so later calls return 0 until it is set.
		if (diasPeriodo==null)
			diasPeriodo=0L;
		return diasPeriodo;
	}

	public void setDiasPeriodo(Long diasPeriodo) {
		this.diasPeriodo = diasPeriodo;
	}

	private List<Nodo> obtenerListaNodos(List<SimpleNodeDTO> simpleNodoDto) {
		try {
			List<Long> ids = new ArrayList<>();
			// Elements are cast to LinkedHashMap because they arrive as maps with an "id" key, not
			// as SimpleNodeDTO instances.
			for (Object node : simpleNodoDto) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> detNodo = (LinkedHashMap<Object, Object>) node;
				Object valorIdNodo = detNodo.get("id");
				Long idNodo = new Long(Long.parseLong(valorIdNodo.toString()));
				ids.add(idNodo);
			}
			List<Nodo> nodos = coreManager.getNodoManager().findByIds(ids);
			return nodos;
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	private boolean canBeReissued(Operacion opVta, ComprobanteSearchAccion action) {
		// Only reinvoicing is restricted. Credit notes and transfer-cancellation notes are
		// rejected with a notification.
		if (ComprobanteSearchAccion.REFACTURAR.equals(action)) {
			if (TipoValor.ID_NOTA_DE_CREDITO_POS.equals(opVta.getComprobante().getTipoValor().getId())
					|| TipoValor.ID_NOTA_DE_CREDITO_MIPYME.equals(opVta.getComprobante().getTipoValor().getId())
					|| TipoValor.ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA.equals(opVta.getComprobante().getTipoValor().getId())) {
				NotifierDialog.notify("Refacturar", "@@CreditNotesCannotBeReissued",
						NotificationType.ERROR);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copia del estado del rescate, en el modelo y en el controlador, para poder
	 * restaurarlo después.
	 */
	private final class EstadoDelRescate {
		private final Operacion operacion;
		private final List<Operacion> rescatadas;
		private final boolean ignorarRescatada;
		private final boolean clonarTemporal;
		private final Operacion ignorar;
		private final DatosControlMercaderia canastoPendiente;
		private final Operacion temporalDeParcial;

		EstadoDelRescate(OperacionModel model) {
			operacion = model.getOperacion();
			rescatadas = model.getOperacionesRescatadas();
			ignorarRescatada = model.getIgnorarOperacionRescatada();
			clonarTemporal = model.isClonarOperacionTemporal();
			ignorar = operacionIgnorar;
			canastoPendiente = datosControlMercaderiaCanastoPendiente;
			temporalDeParcial = temporalDeControlParcial;
		}

		void restaurar(OperacionModel model) {
			// Compared by identity: the operation is set back only if the model now holds a
			// different instance.
			if (model.getOperacion() != operacion) {
				model.setOperacion(operacion);
			}
			model.setOperacionesRescatadas(rescatadas);
			model.setIgnorarOperacionRescatada(ignorarRescatada);
			model.setClonarOperacionTemporal(clonarTemporal);
			operacionIgnorar = ignorar;
			datosControlMercaderiaCanastoPendiente = canastoPendiente;
			temporalDeControlParcial = temporalDeParcial;
		}
	}

	enum RutaConfirmacionMasiva {
		CONTROL_DE_MERCADERIA, RESCATE_SIN_TIPO_DEFINITIVO, CONFIRMACION_MASIVA
	}

	private static class TEmision extends TipoBasic {

		private static final long serialVersionUID = -2406716481341578305L;
		TipoOperacion.TipoEmision	tipoEmision;

		public TEmision(TipoOperacion.TipoEmision tipoEmision) {
			this.tipoEmision=tipoEmision;
		}

		public TipoOperacion.TipoEmision getTipoEmision() {
			return tipoEmision;
		}

		public static List<TEmision> getList(TipoCentroEmision tce) {
			List<TEmision> list = new ArrayList<TEmision>();
			list.add(new TEmision(TipoOperacion.TipoEmision.MANUAL));
			// Manual is always listed first. A center named "E" adds electronic issuing; any other
			// center, or none, adds normal issuing.
			if (tce != null && "E".equals(tce.getNombre())) {
				list.add(new TEmision(TipoOperacion.TipoEmision.ELECTRONICA));
			} else {
				list.add(new TEmision(TipoOperacion.TipoEmision.NORMAL));
			}
			return list;
		}

		public String getDescripcion() {
			return tipoEmision.toString();
		}
	}
}
