/*
 * Supplies the shared base for the purchase-screen helpers of the compras plugin. It reaches
 * managers and views through an injected ItemValorComprasController, sets up the pedido, items and
 * totals views by asking subclasses for their grids, and provides the default, mostly log-only,
 * keyboard and menu actions. It also builds in-memory operations from pedido valores to render
 * print templates or PDF reports, and runs the family of reception reports chosen in a dialog.
 * Further parts query pending stock for the session node through a web client and resolve which
 * digital-invoice service configuration applies to a pedido, trying the API-PR routes before the
 * normal channels.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.consultaStockPendiente.ConsultaStockPendienteWsClient;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftpos.commons.search.order.GridOrderGridRow;
import com.brinovik.ftpos.commons.search.order.OrderGridSearchDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.plugin.compras.views.PedidoView;
import com.brinovik.ftpos.plugin.compras.views.ReportePedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.ReportePedidoDialogTipoGrupo;
import com.brinovik.ftpos.plugin.compras.views.ReporteRecepcionPedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.SeleccionReclamosSugeridosDialog;
import com.brinovik.ftpos.plugin.compras.views.TotalesComprasView;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager.IDrogueriaBrinovikWSManager;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.stock.manager.IStockPostprocesoManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.compras.ReglasCondicionesPreciosHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.operations.TimeTriggeredProgressMonitorDialog;

/**
 * Nearly every accessor here dereferences the controller, so setController must run before any
 * view, manager or report method is used; otherwise they fail with a NullPointerException.
 */
public abstract class AbstractComprasHelper {
	
	protected final Logger logger = Logger.getLogger(this.getClass());
	
	// controller
	private ItemValorComprasController controller = null;
	
	/**
	 * Remito picked elsewhere for the per-remito reception report; imprimirPedidoTipoGrupo reads
	 * it both to tell the dialog whether a remito exists and to filter items in the Remitos
	 * branch.
	 */
	private Valor rptPorRemito = null;

	protected PedidosBaseGridRow lastPedidoSelectedRow;
	protected ComprasBaseGridRow lastItemSelectedRow;
	
	protected List<ItemPedidoComprasGridRow> lastItemsSelectedRow;
	protected boolean ejecutarSelectionListener = true;
	
	/**
	 * Three-valued outcome for confirmarOperacion; each constant overrides exactly one of
	 * ok/cancel/error to return true, and the other two keep the base false.
	 */
	protected enum Result {
		OK {
			@Override
			public boolean ok() {
				return true;
			}
		},
		CANCEL {
			@Override
			public boolean cancel() {
				return true;
			}
		},
		ERROR {
			@Override
			public boolean error() {
				return true;
			}
		};
		
		public boolean ok() {
			return false;
		}
		
		public boolean cancel() {
			return false;
		}
		
		public boolean error() {
			return false;
		}
	};
	
	public ItemValorComprasController getController() {
		return controller;
	}
	
	/**
	 * The view getters below return whatever the controller currently holds, so they reflect any
	 * grid the controller swapped in.
	 */
	protected PedidoView getPedidoView() {
		return controller.getPedidoView();
	}
	
	public ItemsValorComprasView getItemsValorComprasView() {
		return controller.getItemsValorComprasView();
	}
	
	protected TotalesComprasView getTotalesComprasView() {
		return controller.getTotalesComprasView();
	}
	
	public IProductoManager<Producto, Grupo> getProductoManager() {
		return controller.getProductoManager();
	}
	
	protected INodoPorProductoManager getNodoPorProductoManager() {
		return controller.getNodoPorProductoManager();
	}
	
	public IGrupoDeProductosManager getGrupoManager() {
		return controller.getGrupoManager();
	}
	
	public ITipoBasicManager<TipoGrupo> getTipoGrupoManager() {
		return controller.getTipoGrupoManager();
	}
	
	public IProveedorManager getProveedorManager() {
		return controller.getProveedorManager();
	}
	
	protected ITalonarioManager getTalonarioManager() {
		return controller.getTalonarioManager();
	}

	/**
	 * Resolves the node manager through the core manager rather than the controller directly;
	 * getNodoSesion and several lookups further down depend on this chain.
	 */
	public INodoManager getNodoManager(){
		return controller.getCoreManager().getNodoManager();
	}
	
	public IReportManager getReportManager() {
		return controller.getReportManager();
	}
	
	/**
	 * Returns the static parameter provider, so it works even before a controller is set, unlike
	 * the other getters.
	 */
	public IParametroProvider getParametroManager () {
		return Parametro.getManagerInstance();
	}
	
	protected ITipoBasicManager<TipoTransmision> getTipoTransmisionManager() {
		return controller.getTipoTransmisionManager();
	}
	
	protected ILocalSession getLocalSession() {
		return controller.getLocalSession();
	}
	
	protected Nodo getNodoSesion() {
		return getNodoManager().getNodoSesion();
	}

	public void setController(ItemValorComprasController controller) {
		this.controller = controller;
	}
	
	protected ICoreManager getCoreManager(){
		return controller.getCoreManager();
	}
	
	protected INodoPorEntidadManager getNodoPorEntidadManager()
	{
		return controller.getNodoPorEntidadManager();
	}
	
	protected IOperacionManager getOperacionManager() {
		return getCoreManager().getOperacionManager();
	}
	
	public IValorManager getValorManager() {
		return getCoreManager().getValorManager();
	}
	
	/**
	 * Walks operacion manager, then stock manager, then its post-process manager; each link must
	 * be non-null.
	 */
	protected IStockPostprocesoManager getStockPostprocesoManager() {
		return getOperacionManager().getStockManager().getPostprocesoManager();
	}
	
	public IGenericEntidadManager getGenericEntidadManager() {
		return getCoreManager().getGenericEntidadManager();
	}
	
	/**
	 * Both web-service manager getters delegate unchanged to the controller.
	 */
	protected IDrogueriaDelSudWSManager getDrogueriaDelSudWSManager(){
		return controller.getDrogueriaDelSudWSManager();
	}
	
	protected IDrogueriaBrinovikWSManager getDrogueriaBrinovikWSManager(){
		return controller.getDrogueriaBrinovikWSManager();
	}

	/**
	 * Entry point each concrete helper implements to run its purchase operation.
	 */
	public abstract void runOperation();

	/**
	 * Synchronized so two concurrent triggers cannot append rows to the items view interleaved;
	 * the default adds one blank row.
	 */
	public synchronized void addNewItemCompras() {
		logger.debug("addNewItemCompras: por default agrega una linea limpia a la vista de items. Sobrecargar en cada helper si se necesita hacer algo diferente.");
		this.controller.getItemsValorComprasView().addNewRow();
	}
	
	/**
	 * The default is a no-op with a debug log; subclasses that allow manual pedido rows override
	 * it.
	 */
	public void addNewPedido(){
		logger.debug("addNewPedido: por default no hace nada, lo normal es que en la vista de pedidos no se agreguen manualmente lineas.");
	}
	
	public void fireBuscarProductos(){
		logger.debug("fireBuscarProductos: se debe implementar en el helper correspondiente");
	}
	
	public void fireConsultaMultiplePedidos() {
		logger.debug("fireConsultaMultiplePedidos: se debe implementar en el helper correspondiente");
	}
	
	/**
	 * Subclasses report whether the user confirmed, cancelled or hit an error using the Result
	 * enum.
	 */
	protected abstract Result confirmarOperacion();
	
	public void fireImpresion() {
		logger.debug("fireImpresion: se debe implementar en el helper correspondiente");
	}
	
	public void fireCtrlA() {
		logger.debug("fireCtrlA: se debe implementar en el helper correspondiente");
	}
	
	public void fireCtrlF() {
		logger.debug("fireCtrlF: se debe implementar en el helper correspondiente");
	}
	
	public void fireCtrlD() {
		logger.debug("fireCtrlS: se debe implementar en el helper correspondiente");
	}
	
	public void fireCtrlG() {
		logger.debug("fireCtrlG: se debe implementar en el helper correspondiente");
	}
	
	public void fireCambiarModoTransmision() {
		logger.debug("fireCambiarModoTransmision: se debe implementar en el helper correspondiente");
	}
	
	public void fireReplicarPedido() {
		logger.debug("fireReplicarPedido: se debe implementar en el helper correspondiente");
	}
	
	
	/// HISTORICO DE COMPRAS Y VENTAS
	
	public void firePrecargarHistorico() {
		// Collects the products currently in the items grid; rows without a product are skipped by
		// obtenerProductosGrillaItems.
		List<Producto> productos = obtenerProductosGrillaItems();
		// With no products only an info notification is shown and the history view is not called.
		if (CollectionUtils.isEmpty(productos)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.historico.precargaHistorico", "@@com.brinovik.ftpos.plugin.historico.sinProductos", NotificationType.INFO);
		} else if(productos.size() > 0){
			// The busy indicator is switched off both after the call and in the catch, so a
			// failure in the history query does not leave the UI marked busy.
			try {
				RCPUtils.imBusy(true);
				controller.getHistoricoProductoView().interconsultaHistoricoComprasYVentas(productos);
				RCPUtils.imBusy(false);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
				RCPUtils.imBusy(false);
			}
		}		
	}

	/**
	 * Obtiene la lista de productos de todos los items de la vista de items.
	 * @return
	 */
	public List<Producto> obtenerProductosGrillaItems() {
		List<Producto> productos = new ArrayList<Producto>();
		// Reads the active grid of the items view, so the result depends on which grid the
		// subclass installed in configureItemsValorComprasView.
		for(ComprasBaseGridRow item : this.controller.getItemsValorComprasView().getActiveGrid().getRows()){
			if (item.getProducto() != null){
				productos.add(item.getProducto());
			}
		}
		return productos;
	}
	
	/**
	 * The base returns null; callers need a subclass override to get an actual set of products.
	 */
	public Set<Producto> getProductosInterconsultaStock() {
		logger.debug("getProductosInterconsultaStock: por default no hace nada, se debe implementar en cada helper que se necesite hacer algo diferente");
		return null;
	}

	/**
	 * Order matters only in that each view is configured independently; the totals view is the one
	 * that receives the active operation.
	 */
	public void configureViews(OperacionCompras operacionActiva) {
		configurePedidosView();
    	configureItemsValorComprasView();
    	configureTotalesComprasView(operacionActiva);
	}
	
	public void configurePedidosView() {
		// replaceGrid receives the subclass grid built on the pedido view's parent composite;
		// listeners are attached only when a grid comes back non-null.
		GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid = getPedidoView().replaceGrid(createGridPedidos(getPedidoView().getParent()));
		if (pedidosGrid != null) {
			addKeyListenerGrillaPedidos(pedidosGrid);
		}
	}

	protected abstract GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent);
	
	protected void addKeyListenerGrillaPedidos(GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid){
		logger.debug("addKeyListener: por default no hace nada, se debe implementar en cada helper que se necesite hacer algo diferente");
	}	
	
	public void configureItemsValorComprasView() {
		// The items grid is built first so the bar-code reader helper can be bound to that same
		// grid instance before both are handed to replaceGrid together.
		Composite parent = getItemsValorComprasView().getParent();
		
		GridAnnotatedBuilder<? extends ComprasBaseGridRow> createdGridItemsValorcompras = createGridItemsValorcompras(parent);
		
		// The base createComprasCodeBarReaderHelper returns null, so helpers without bar-code
		// reading pass a null reader to replaceGrid.
		ComprasCodeBarReaderHelper<? extends ComprasBaseGridRow> createdCodeBarReader = createComprasCodeBarReaderHelper(parent, createdGridItemsValorcompras);
		
		GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid = getItemsValorComprasView().replaceGrid(createdGridItemsValorcompras, createdCodeBarReader);
		
		// Key listeners are added before the other listeners, and neither is added when
		// replaceGrid returns null.
		if (itemsValorComprasGrid != null) {
			addKeyListenerGrillaItemsValorCompras(itemsValorComprasGrid);
			addListenersGrillaItemsValorCompras(itemsValorComprasGrid);
		}
		
	}
	
	/**
	 * Metodo para cada Helper que extienden esta clase se implemente 
	 * todo el codigo necesario para la grilla de Items Valor Compras.
	 * */
	protected abstract void addListenersGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid);
	
	protected abstract GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent);	

	/**
	 * Default hook returning null; a subclass overrides it to tie a bar-code reader to the given
	 * items grid.
	 */
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(
			Composite parent, GridAnnotatedBuilder<T> createdGridItemsValorcompras)
	{
		logger.debug("createComprasCodeBarReaderHelper: por default no hace nada, se debe implementar en cada helper que se necesite hacer algo diferente");
		return null;
	}

	protected void addKeyListenerGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> pedidosGrid){
		logger.debug("addKeyListener: por default no hace nada, se debe implementar en cada helper que se necesite hacer algo diferente");
	}
	
	/**
	 * Only passes the active operation to the totals view; no grid is replaced here.
	 */
	public void configureTotalesComprasView(OperacionCompras operacionActiva) {
		getTotalesComprasView().setOperacionActiva(operacionActiva);
	}
	
	/**
	 * Convenience overload that always produces a PDF.
	 */
	public void report(Map<String, Object> params, Acciones accion) {
		report(params, accion, IReportManager.ReportFormat.PDF);
	}

	/**
	 * Genera un reporte y lo muestra en un cuadro de dialogo.
	 * 
	 * @param params - Parametros para el reporte
	 * @param accion - Reporte que se quiere generar
	 * @param format - formato del reporte (PDF o TXT)
	 */
	public void report(Map<String, Object> params, Acciones accion, IReportManager.ReportFormat format) {
		
		logger.debug("Se envia a generar el reporte");
		
		// PDF path: the report manager renders bytes for the action name with the given params,
		// and innerReport shows them.
		if (IReportManager.ReportFormat.PDF.equals(format)){
			byte[] raw = getReportManager().execute(accion.toString(), params);
			innerReport(params, accion, raw);
		} else if (IReportManager.ReportFormat.TXT.equals(format)) {
			// TXT path: builds a throwaway operation from params "valores"; a missing or empty
			// list makes it null and ends the method silently.
			Operacion opPS = crearOperacionPSParaPlantilla(params);
			if (opPS == null) return;
			
			// The user picks a template in a dialog filtered by device and comprobante type;
			// cancelling, or a template with blank content, ends the method without printing.
			Plantilla plantilla = elegirPlantilla(accion, opPS.getComprobante().getTipoValor());
			if (plantilla == null || StringUtils.isBlank(plantilla.getContenido())) return;
			
			String texto = ejecutarPlantilla(opPS, plantilla);
			
			/*
			 * En caso de que la plantilla sea de versión 5, se eliminan
			 * los marcadores de pdf del texto
			 */
			if(plantilla.getVersion() != null && plantilla.getVersion().intValue() == 5){
				texto = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(texto);
			}

			// Passes null bytes so innerReport takes its plain-text branch.
			innerReport(params, accion, null, texto);
			
			
		}
	}
	
	/**
	 * Same flow as the overload above, but the caller supplies the operation and template, so no
	 * template dialog is shown and params "valores" is not read.
	 */
	public void report(Map<String, Object> params, Acciones accion, IReportManager.ReportFormat format, Operacion OpPed ,Plantilla plantilla) {
		
		logger.debug("Se envia a generar el reporte");
		
		if (IReportManager.ReportFormat.PDF.equals(format)){
			byte[] raw = getReportManager().execute(accion.toString(), params);
			innerReport(params, accion, raw);
		} else if (IReportManager.ReportFormat.TXT.equals(format)) {
			
			// A null or blank template is the only early exit in the TXT branch.
			if (plantilla == null || StringUtils.isBlank(plantilla.getContenido())) return;
			
			String texto = ejecutarPlantilla(OpPed, plantilla);
			
			/*
			 * En caso de que la plantilla sea de versión 5, se eliminan
			 * los marcadores de pdf del texto
			 */
			if(plantilla.getVersion() != null && plantilla.getVersion().intValue() == 5){
				texto = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(texto);
			}

			innerReport(params, accion, null, texto);
			
			
		}
	}
	
	
	
	
	/**
	 * Crea un objeto Operacion con sus valores a partir de una colección dada
	 * de valores. No se guarda nada, no se crean CTAs, no se postprocesa.
	 * Se usa para tener una llamada evolucionada de {@link TemplateUtil}.
	 * Versión alternativa al metodo que usa Map<String, Object>.
	 * 
	 * @param valores
	 * @param idTipoValor
	 * @return
	 */
	protected Operacion crearOperacionParaPlantilla(List<Valor> valores, Long idTipoValor) {
		// Returns null for a null or empty list, or when anything in the build throws; callers
		// treat null as "nothing to print".
		try {
			if (CollectionUtils.isEmpty(valores)) return null;
			
			Operacion operacion = new Operacion();
			// A new valor of the requested type becomes the operation's comprobante, which
			// collects every copied item.
			operacion.addOperacionValor(getValorManager().crearValor(idTipoValor), true);
			
			Valor comp = operacion.getComprobante();
			// The comprobante gets order "1" as its fixed ordering value.
			comp.setOrden("1");
			
			// Crea una copia de los items de los pedidos para la plantilla
			for (Valor ped : valores) {
				// Items of all source valores are merged into one comprobante; for two pedidos
				// with 3 and 2 items, the comprobante ends up holding 5.
				for (ItemValor ip : ped.getItemsValor()) {
					/*
					 * Usamos ipNew para poder filtrar desde la plantilla directamente usando itemsValor.
					 */
					ItemValor ipNew = getValorManager().addItemValor(comp, ip.getProducto());
					ipNew.copyPropertiesFrom(ip);	
					// The source id is carried over so that filtrarItemsImpresion can later match
					// these items against the ids the caller asked to print.
					ipNew.setId(ip.getId());
				}
			}
			return operacion;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		
		return null;
	}
	
	/**
	 * Crea un objeto Operacion de tipo Pedido Sugerido con sus valores a partir de una colección dada
	 * de valores. No se guarda nada, no se crean CTAs, no se postprocesa.
	 * Se usa para tener una llamada evolucionada de {@link TemplateUtil}.
	 * @param params
	 * @return
	 */
	private Operacion crearOperacionPSParaPlantilla(Map<String, Object> params) {
		// Expects params "valores" to hold a List of Valor; the unchecked cast throws
		// ClassCastException otherwise, which the catch turns into a null result.
		try {
			List<Valor> valores = (List<Valor>)params.get("valores");
			if (CollectionUtils.isEmpty(valores)) return null;
			
			// Obtains an operation of the ARMAR_REPOSICION_CONTINUA type and binds it to the
			// session's point of sale before items are copied into its comprobante.
			TipoOperacion toPS = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_REPOSICION_CONTINUA);
			Operacion opPS = getOperacionManager().obtenerOperacion(toPS, true);
			opPS.setPuestoVenta(getLocalSession().getPuestoVenta());
			
			Valor psComp = opPS.getComprobante();
			
			// Crea una copia de los items de los pedidos para la plantilla
			for (Valor ps : valores) {
				// Unlike crearOperacionParaPlantilla, item ids are not copied here, and the
				// template sees only copied properties.
				for (ItemValor ip : ps.getItemsValor()) {
					ItemValor ipNew = getValorManager().addItemValor(psComp, ip.getProducto());
					ipNew.copyPropertiesFrom(ip);
				}
			}
			return opPS;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		
		return null;
	}
	
	private Plantilla elegirPlantilla(Acciones accion, TipoValor tipoValor) {
		// The print setup for the action gives a print type; the device registered for that type
		// at the session's point of sale decides the device type used to filter templates, and it
		// stays null when no device exists.
		ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(accion.toString());
		TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
		Dispositivo dispositivo = getReportManager().getImpresionManager().getDispositivo(getLocalSession().getPuestoVenta(),
				tipoImpresion);
		TipoDispositivo tipoDispositivo = null;
		if (dispositivo != null) {
		   tipoDispositivo = dispositivo.getTipoDispositivo();
		}
    	
    	IBasicReadOnlyManager<Plantilla> plantillaManager = controller.getPlantillaManager();
    	
    	PlantillaSearchDialog dialog = new PlantillaSearchDialog(
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
    		plantillaManager, tipoDispositivo, tipoValor);
		
    	// A null row means the dialog was closed without a choice, and null is passed back to the
    	// caller.
    	PlantillaSearchGridRow row = dialog.show();
		if (row == null) {
			return null; // cancelado por el usuario
		}
		
		return row.getPlantilla();
	}
	
	private String ejecutarPlantilla(Operacion operacion, Plantilla plantilla) {
		StringBuffer sb = new StringBuffer();
		
		// Templates render against an OperacionValorAdapter wrapping the comprobante, with the
		// comprobante's print device passed along.
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, getCoreManager());
		OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();

		Dispositivo dispositivoImpresion = operacion.getOperacionValorComprobante().getValor().getDispositivoImpresion();

					String rta = "";
					// A rendering exception is printed and swallowed, leaving rta empty, so the
					// method then returns just a newline and innerReport treats that as blank
					// text.
					try {
						rta = TemplateUtil.render(plantilla, ova, dispositivoImpresion, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					sb.append(rta);
					sb.append("\n");

		List<String> templates = new ArrayList<String>();
		
		templates.add(sb.toString());
		return sb.toString();
	}
	
	/**
	 * Variant for reports fed by an explicit datasource list instead of a query driven only by
	 * params.
	 */
	public void report(Map<String, Object> params, Acciones accion, List<?> datasource) {
		byte[] raw = getReportManager().execute(accion.toString(), params, datasource);
		innerReport(params, accion, raw);
	}
	
	/**
	 * Byte-only shortcut; the null text makes the plain-text branch unreachable for this call.
	 */
	public void innerReport(Map<String, Object> params, Acciones accion, byte[] raw) {
		innerReport(params, accion, raw, null);
	}
	
	public void innerReport(final Map<String, Object> params, final Acciones accion, final byte[] raw, final String textoPlano) {
		// params "titulo" wins as the dialog title; when absent, the title configured on the
		// action's print setup is used.
		Object tituloParam = params.get("titulo");
		String titulo = tituloParam != null ? tituloParam.toString() : null;
		ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(accion.toString());
		if (titulo == null) {
			titulo = impresionRaw.getTitle();
		}
		
		// Bytes take precedence: when both raw and text are given, only the PDF dialog is shown.
		if (raw != null) {
			ReportDialog productoDialog = new ReportDialog(null, titulo);
			
			// Printing happens only from the dialog's print button, and it sends the same bytes
			// that were displayed.
			productoDialog.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Imprime
					if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
						getController().printReport(accion, raw);
					}
				}
			});
	
			logger.debug("Mostrando ReportDialog");
			productoDialog.showRaw(raw);
		} else if (StringUtils.isNotBlank(textoPlano)) {
			
			// The full text is shown inside the confirm dialog; declining returns without
			// printing.
			if (!OptionDialog.openConfirm(
    			titulo, "¿Confirma impresión?\n" + textoPlano)) {
				return;
			}
			
			 getController().printReport(accion, textoPlano);
		} else {
			logger.error("No se informó ni contenido PDF ni texto plano.");
		}
	}
	
	/**
	 * Crea y muestra un cuadro de dialogo para formato del reporte.
	 * 
	 * @param valores - Lista de valores
	 * @param idsValores - Ids de los valores
	 * @param idsItemsValor - Ids de los items a imprimir
	 * @param tituloDialog - Titulo del cuadro de dialog
	 * @param accion - Accion Ejemplo: RPT_ITEM_COMPROBANTE_CONSULTA
	 * @param idTipoValor - Id del tipo de valor
	 */
	public void imprimirPedido(
			List<Valor> valores,
			String idsValores,
			List<Long> idsItemsValor,
			String tituloDialog,
			Acciones accion,
			Long idTipoValor) {
		
		// The map starts empty and is filled differently for the TXT and PDF routes below.
		Map<String, Object> params = new HashMap<String, Object>();	
		
		// The operation exists only to feed templates and to give the comprobante type to the
		// dialog; nothing is saved.
		Operacion opPed = crearOperacionParaPlantilla(valores, idTipoValor);
		if (opPed == null) return;
		
		// Same device lookup as in elegirPlantilla, here for the accion passed in; the device type
		// narrows which templates the dialog offers.
		ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(accion.toString());
		TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
		Dispositivo dispositivo = getReportManager().getImpresionManager().getDispositivo(getLocalSession().getPuestoVenta(),
				tipoImpresion);
		TipoDispositivo tipoDispositivo = null;
		if (dispositivo != null) {
		   tipoDispositivo = dispositivo.getTipoDispositivo();
		}
    	
    	IBasicReadOnlyManager<Plantilla> plantillaManager = controller.getPlantillaManager();
    	
		ReportePedidoDialog rpsd = new ReportePedidoDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
			tituloDialog,
			tipoDispositivo,
			opPed.getComprobante().getTipoValor(),
			plantillaManager);
		
		ReportePedidoDialog.Resultado resultado = rpsd.show();
		
		// A null result means the dialog was cancelled and nothing is printed.
		if (resultado == null) return;
		
		// Items of the in-memory comprobante whose ids are not in idsItemsValor are dropped; a
		// null or empty list keeps all items.
		if (idsItemsValor != null && idsItemsValor.size() > 0) {
			filtrarItemsImpresion(opPed.getComprobante().getItemsValor(), idsItemsValor);
		}
		
		params.put("titulo", tituloDialog);
		
		// The condition reduces to "not PDF and TXT", so the plain-text route runs only when TXT
		// is chosen without PDF; any other choice goes to the PDF branch.
		if (!resultado.isaPDF() && (resultado.isaPDF() || resultado.isaTXT())) {
			params.put("valores", valores);
			report(params, accion, IReportManager.ReportFormat.TXT, opPed, resultado.getPlantilla());
		} else {
			
			params.put("valor_id", idsValores);
			params.put("item_valor_id", idsItemsValor);
			params.put("isTicket", resultado.isListadoTicket());
			params.put("isMuestraStock", resultado.isMuestraStock());
			
			// Sort clauses are passed as text under params "orden"; the default "nombre" also
			// covers the case where no order option is selected.
			String orden = "nombre";
		
			if (resultado.isOrdenDescripcion()) {
				orden = "nombre";
			} else if (resultado.isOrdenFabricante()) {
				orden = "fabricante,nombre";
			} else if (resultado.isOrdenUbicacion()) {
				// The location order falls back to short name, then maker, then name for ties.
				orden = "ubicacion, nombreCorto,fabricante,nombre";
			} else if (resultado.isOrdenPantalla()) {
				orden = "numero_ocurrencia";
			}
			
			params.put("orden", orden);
			
			// The PDF call also passes the operation and template, though the PDF branch of that
			// overload uses only params.
			report(params, accion, IReportManager.ReportFormat.PDF, opPed, resultado.getPlantilla());
		}
	}
	
	
	/**
	 * Works on the given set in place; the removals are collected first and applied afterwards,
	 * since removing while iterating the set would throw ConcurrentModificationException.
	 */
	private void filtrarItemsImpresion(Set<? extends ItemValor> itemsValor,
			List<Long> idsItemsValor) {
		List<ItemValor> itemsValorRemove = new ArrayList<ItemValor>();
		
		for (ItemValor ivOriginal : itemsValor) {
			// contains relies on Long.equals, so a null id is kept only when the list itself
			// contains null.
			if (!(idsItemsValor.contains(ivOriginal.getId())))
				itemsValorRemove.add(ivOriginal);
		}
		
		itemsValor.removeAll(itemsValorRemove);
	}


	/**
	 * Delegates entirely to the product manager.
	 */
	protected List<Producto> getProductos(Collection<? extends com.brinovik.ftweb.valores.modelo.ItemValor> itemsValor) {
		return getProductoManager().getProductos(itemsValor);
	}
	
	/**
	 * Keeps the product of each checked row in grid order; unchecked rows are skipped.
	 */
	protected List<Producto> getProductoSeleccionados(List<? extends ProductoMultipleSearchGridRow> datos){
		List<Producto> productosSeleccionados = new ArrayList<Producto>();
		
		for (ProductoMultipleSearchGridRow row : datos){
			if (row.isSelected()){
				productosSeleccionados.add(row.getProducto());
			}
		}
		
		return productosSeleccionados;
	}
	
	/**
	 * Lives as long as the helper instance and is never cleared here, so later valores reuse
	 * products cached from earlier ones.
	 */
	protected final Map<Long, Producto> cacheProductos = new HashMap<Long, Producto>();

	/**
	 * Unifica a una misma instancia los productos de los items de igual id. Cuando
	 * se trabaja con valores de distintas fuentes es posible que un mismo producto
	 * se instancie muchas veces.
	 * 
	 * @param valor un valor ya cargado
	 */
	protected void unificarProductos(Valor valor){
		// Every item must have a product with an id; a null product throws NullPointerException on
		// getId.
		for (ItemValor iv : valor.getItemsValor()) {
			Producto p = iv.getProducto();
			Long id = p.getId();
			
			// The first product seen for an id becomes the canonical instance; later items holding
			// a different object with the same id are pointed at the cached one.
			if (cacheProductos.containsKey(id)) {
				Producto productoCacheado = cacheProductos.get(id);
				if (iv.getProducto() != productoCacheado) {
					iv.setProducto(productoCacheado);
				}
			} else {
				cacheProductos.put(id, p);
			}
		}
	}

	public void fireOrdenarColumna() {
		
    	// Dispatches on the id of the active workbench part, so the sort applies to whichever
    	// compras view has focus; any other part does nothing.
    	IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
    	String activePartId = activePart.getSite().getId();
    	
    	if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview")) {
    		getItemsValorComprasView().ordenarGridColumnaSeleccionada();
    	} 
    	
    	if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.pedidoview")) {
    		getPedidoView().ordenarGridColumnaSeleccionada();
    	}
	}
	
	public void fireOrdenarMultiplesColumnas() {
    	
    	// Four preset multi-column orders; each label maps to the grid property names sorted in
    	// sequence.
    	List<GridOrderGridRow> ordenesPS = new ArrayList<GridOrderGridRow>();
    	ordenesPS.add(new GridOrderGridRow(("A - Fabricante - Producto"), 
    			Arrays.asList("fabricante", "nombreProducto")));
    	ordenesPS.add(new GridOrderGridRow(("B - Ubicación - Producto"), 
    			Arrays.asList("ubicacion", "nombreProducto")));
    	ordenesPS.add(new GridOrderGridRow(("C - Ubicación - Fabricante - Producto"), 
    			Arrays.asList("ubicacion", "fabricante", "nombreProducto")));
    	ordenesPS.add(new GridOrderGridRow(("D - Proveedor - Producto"), 
    			Arrays.asList("proveedorNombre", "nombreProducto")));
    	
    	OrderGridSearchDialog orderDialog = new OrderGridSearchDialog(
    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ordenesPS);
        
        // A null row means the dialog was cancelled; otherwise the items view sorts by the chosen
        // property list.
        GridOrderGridRow resultadoRow = orderDialog.show(); 
        if (resultadoRow != null) {
        	getItemsValorComprasView().ordenarGridColumnasSeleccionadas(resultadoRow.getColumnas());
        }
	}
	
	protected void obtenerReclamosDePedido(){
		// Requires a selected row in the pedido view; without one getSelectedRow().getValor()
		// fails.
		Valor pedido = controller.getPedidoView().getSelectedRow().getValor(); 
		List<Valor> reclamos = controller.getDevolucionesManager().getReclamosAsociadosAlPedido(pedido);
		
		// With claims, a selection dialog opens over them; with none, a notice quotes the pedido's
		// codificacion.
		if (reclamos.size() > 0) {
			SeleccionReclamosSugeridosDialog dialogReclamos = new SeleccionReclamosSugeridosDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reclamos, null);
			
			dialogReclamos.open();
		} else {
			NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.consulta.titulo"), 
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.consulta.nada", new String[]{pedido.getCodificacion()}), NotificationType.INFO);
		}
	}
	
	
	/// REPORTES
	
	private String getItemValorIds(List<ItemValor> items){
		// Builds a comma-separated id list for report queries: ids 5 and 7 give "5,7", and an
		// empty list gives "0" so the query still receives a valid value.
		String ids = "";
		
		for(ItemValor item : items){
			ids += item.getId() + ",";
		}

		return ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "0";
	}
	
	private String getIdsFacturas(List<ItemValor> items){
		String itemsIds = "";
		
		// Only invoiced items contribute, and each factura is added once, compared with equals; an
		// invoiced item whose ItemValorPedido is null throws here.
		List<Valor> facturas = new ArrayList<Valor>();
		for(ItemValor item: items){
			ItemValorPedido ivp = item.getItemValorPedido();
			if (item.isFacturado() && !facturas.contains(ivp.getFactura())){
				facturas.add(ivp.getFactura());
			}
		}
		
		for(Valor f : facturas){
			itemsIds += f.getId() + ",";							
		}
		
		// Same convention as getItemValorIds: "0" stands in when no factura was found.
		return itemsIds.length() > 0 ? itemsIds.substring(0, itemsIds.length() - 1) : "0";
	}
	
	public Map<String, Object> mapReportes(String items, String facturas, String proveedor, String rptTodos){
		// Shared parameter map for all reception reports; the title comes from getTituloReporte,
		// which subclasses override because the base returns null.
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("titulo", getTituloReporte());
		params.put("nodo", this.getNodoSesion().getNombre());
		// Requires the local session to have a creation user; a null user throws
		// NullPointerException on toString.
		params.put("usuario", this.getLocalSession().getUsuarioCreacion().toString());
		params.put("item_valor_id", items);
		params.put("nombre_entidad", MessagesManager.tra("@@proveedor") + ": " + proveedor);
		params.put("tipo_reporte", rptTodos);
		params.put("facturas_id", facturas);
		
		return params;
	}
	
	protected String getTituloReporte(){
		logger.error("¡Método no implementado!");
		return null;
	}
	
	/**
	 * Each selected valor is cast to Pedido, so it throws ClassCastException if a selected row
	 * holds another kind of valor.
	 */
	public List<Pedido> getPedidosSeleccionados(){
		List<Pedido> pedidos = new ArrayList<Pedido>();
		
		for (Valor v : this.getValoresSeleccionados()){
			pedidos.add((Pedido) v);
		}
		
		return pedidos;
	}
	
	
	/**
	 * Collects the valores of checked rows from getGridsRows in grid order.
	 */
	public List<Valor> getValoresSeleccionados(){
		List<Valor> pedidos = new ArrayList<Valor>();
		
		for (PedidosBaseGridRow row : this.getGridsRows()){
			if (row.isSelected()){
					pedidos.add(row.getValor());
			} 
		}
		
		return pedidos;
	}
	
	/**
	 * getValoresSeleccionados iterates whatever this returns; the base only logs an error and
	 * returns null.
	 */
	protected List<? extends PedidosBaseGridRow> getGridsRows(){
		logger.error("¡Método no implementado!");
		return null;
	}
	
	/**
	 * Builds the ids from the given items and prints the received-only variant of the reception
	 * report.
	 */
	public void impresionReporteSoloRecibidos(List<ItemValor> items, String proveedor){
		String itemsIds = this.getItemValorIds(items);
		String facturasIds = this.getIdsFacturas(items);
		
		Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_SOLO_RECIB);		
		this.report(params, Acciones.RPT_PEDIDO_RECIBIDO);
	}
	
	public void seleccionReporteConTipoGrupo(){
		boolean continuaImpresion = true;
		// The report dialog reopens after each report or notice, and the loop ends only when
		// imprimirPedidoTipoGrupo returns false, which happens when the dialog is cancelled or the
		// in-memory operation cannot be built.
		while (continuaImpresion){
			List<Valor> valores = new ArrayList<Valor>();
			// The operation is built from the pedido-view selected row only, while the items below
			// come from every checked row.
			valores.add(getPedidoView().getSelectedRow().getValor());
			
			String idsValores = getPedidoView().getSelectedRow().getValor().getId().toString();
			
			List<Long> itemsId = new ArrayList<Long>();
			List<Valor> pedidosId = getValoresSeleccionados();
			
			for(Valor pedido : pedidosId){
				for (ItemValor item : pedido.getItemsValor()){
					itemsId.add(item.getId());
				}
			}
			
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			List<Valor> pedidos = getValoresSeleccionados();
			
			for(Valor pedido : pedidos){
				for (ItemValor item : pedido.getItemsValor()){
					items.add(item);
				}
			}
			
			// With no items in any checked pedido, a notice is shown and the loop ends at once.
			if (CollectionUtils.isEmpty(items)) {				
				NotifierDialog.notify("¡ATENCIÓN!", "Sin Productos para Imprimir", NotificationType.INFO);
				return;
			}
			
			String itemsIds = this.getItemValorIds(items);			
			String facturasIds = this.getIdsFacturas(items);
			// The supplier name is taken from the first checked pedido and assumed to hold for all
			// of them.
			String proveedor = pedidos.get(0).getEntidad().getNombre();
			
			Map<String, Object> parametros = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_TIPO_GRUPO);
			continuaImpresion = imprimirPedidoTipoGrupo(valores,idsValores,null,"Reporte de Recepción de Pedidos",TipoValor.ID_PEDIDO_A_PROVEEDOR,parametros);
		}
	}
	
	public boolean imprimirPedidoTipoGrupo(
			List<Valor> valores, 
			String idsValores, 
			List<Long> idsItemsValor,
			String tituloDialog,
			Long idTipoValor, Map<String, Object> parametros) {
		
		// Returning false tells seleccionReporteConTipoGrupo to stop looping; true means "show the
		// dialog again".
		Operacion opPed = crearOperacionParaPlantilla(valores, idTipoValor);
		if (opPed == null) return false;
		
		// The device type is always resolved for the RPT_PEDIDO_RECIBIDO print setup, whatever
		// report is later chosen.
		ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(Acciones.RPT_PEDIDO_RECIBIDO.toString());
		TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
		Dispositivo dispositivo = getReportManager().getImpresionManager().getDispositivo(getLocalSession().getPuestoVenta(),
				tipoImpresion);
		
		TipoDispositivo tipoDispositivo = null;
		if (dispositivo != null) {
		   tipoDispositivo = dispositivo.getTipoDispositivo();
		}
		
		IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager = controller.getTipoGrupoManager();
		
		ReportePedidoDialogTipoGrupo rptg = new ReportePedidoDialogTipoGrupo(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				tituloDialog,
				tipoDispositivo,
				opPed.getComprobante().getTipoValor(),
				tipoGrupoManager
			);
		
		Valor remito = getRptPorRemito();
		// The dialog is told whether a remito was preselected; the Remitos branch below reads that
		// same remito.
		rptg.setHayRemito(remito != null);
		ReportePedidoDialogTipoGrupo.Resultado resultadoTG = rptg.show();
		
		if (resultadoTG == null) return false;
		
		// The TXT choice is rejected with a notice, and returning true brings the dialog back.
		if(resultadoTG.isaTXT()) {
			NotifierDialog.notify("¡ATENCION!", "No existen plantillas para Recepción de Pedidos", NotificationType.INFO);
			return true;
		}
		
		// Detailed listing and group-type ordering cannot be combined; the user is sent back to
		// the dialog.
		if(resultadoTG.isDetallado() && resultadoTG.getTipoGrupo() != null) {
			NotifierDialog.notify("¡ATENCION!", "El Listado Detallado NO es compatible con el Orden por Tipo de Grupo", NotificationType.INFO);
			return true;
		}
		
		boolean isOrdenTipoGrupo = false;
		
		// With none of the three named orders chosen, the choice is group-type ordering, which
		// needs a group type; when none is picked the dialog reopens.
		if(!resultadoTG.isOrdenDescripcion() && !resultadoTG.isOrdenFabricante() && !resultadoTG.isOrdenPantalla()) {
			if(resultadoTG.getTipoGrupo() != null) {
				//Ordena por tipo de grupo
				isOrdenTipoGrupo = true;
			} else {
				NotifierDialog.notify("¡ATENCION!", "En la selección orden Tipo de Grupo pero no se optó por un Tipo.", NotificationType.INFO);
				return true;
			}
		} 
		
		// The report kinds are tested in a fixed order and the first true flag wins; each branch
		// collects items, renumbers them, saves the pedidos, and prints.
		if(resultadoTG.isTodosLosProductos()) {
			List<Pedido> pedidos = getPedidosSeleccionados();
			
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado de Productos", NotificationType.INFO);
				return true;
			}
			
			List<ItemValor> items = new ArrayList<ItemValor>();
			for (Valor pedido : pedidos) {									
				for (ItemValor item : pedido.getItemsValor()){
					// Traceability is adjusted before items are collected, so the saved pedidos
					// and the report both carry the restored events.
					ajustarTrazaLote(item);					
					items.add(item);
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
				
			String itemsIds = this.getItemValorIds(items);			
			String facturasIds = this.getIdsFacturas(items);
			String proveedor = pedidos.get(0).getEntidad().getNombre();
			
			// Group-type ordering prints the group-type report instead of the plain one and ends
			// here.
			if(isOrdenTipoGrupo){
				imprimirReporteTipoGrupo(resultadoTG, itemsIds, facturasIds, proveedor);
				return true; 
			}
			
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_TODOS);
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO);
			return true;				
		}
		
		if(resultadoTG.isSoloRecibidos()) {
			List<Pedido> pedidos = getPedidosSeleccionados();
			
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado de Productos Recibidos", NotificationType.INFO);
				return true;
			}
			
			String proveedor = pedidos.get(0).getEntidad().getNombre();
			
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			for (Pedido pedido : pedidos){			
				for (ItemPedido item : pedido.getItemsPedido()){
					
					ajustarTrazaLote(item);					
										
					// Only items with a strictly positive received quantity are kept; null, zero
					// or negative are skipped.
					if (BigDecimalUtils.positive(item.getCantidadRecibida()))
						items.add(item);					
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			String itemsIds = this.getItemValorIds(items);
			String facturasIds = this.getIdsFacturas(items);
			
			if(isOrdenTipoGrupo){
				imprimirReporteTipoGrupo(resultadoTG, itemsIds, facturasIds, proveedor);
				return true; 
			}
			
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_SOLO_RECIB);
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO);
			return true;
		}
		
		if(resultadoTG.isNoRecibidos()) {
			List<Pedido> pedidos = getPedidosSeleccionados();
			
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado de Productos NO Recibidos", NotificationType.INFO);
				return true;
			}
			
			String proveedor = pedidos.get(0).getEntidad().getNombre();
		
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			for (Pedido pedido : pedidos){			
				for (ItemPedido item : pedido.getItemsPedido()){
					
					ajustarTrazaLote(item);					
					
					// The complement of the received-only filter: null, zero or negative received
					// quantities count as not received.
					if ((BigDecimalUtils.nullOrZero(item.getCantidadRecibida()) || BigDecimalUtils.negative(item.getCantidadRecibida())))
						items.add(item);					
				}		
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			String itemsIds = this.getItemValorIds(items);			
			String facturasIds = this.getIdsFacturas(items);
			
			if(isOrdenTipoGrupo){
				imprimirReporteTipoGrupo(resultadoTG, itemsIds, facturasIds, proveedor);
				return true; 
			}
			
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_SOLO_NO_RECIB);
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO);
			return true;
		}
		
		if(resultadoTG.isFaltas()) {
			List<Pedido> pedidos = getPedidosSeleccionados();
			
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado de Faltas", NotificationType.INFO);
				return true;
			}
			
			String proveedor = pedidos.get(0).getEntidad().getNombre();
		
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			for (Pedido pedido : pedidos){			
				for (ItemPedido item : pedido.getItemsPedido()){
					
					ajustarTrazaLote(item);					
					
					// An item is a shortage when some quantity is still pending or when hayFaltas
					// reports a shortage.
					if (BigDecimalUtils.positive(item.getCantidadPendienteDeRecibir()) || item.hayFaltas())
						items.add(item);
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			String itemsIds = this.getItemValorIds(items);			
			String facturasIds = this.getIdsFacturas(items);
			
			if(isOrdenTipoGrupo){
				imprimirReporteTipoGrupo(resultadoTG, itemsIds, facturasIds, proveedor);
				return true; 
			}
			
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_SOLO_FALTAS);
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO);
			return true;						
		}
		
		// Detailed and totals listings ignore group-type ordering and go to their own report
		// actions.
		if(resultadoTG.isDetallado()) {
			List<Pedido> pedidos = getPedidosSeleccionados();

			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado Detallado", NotificationType.INFO);
				return true;
			}

			List<ItemValor> items = new ArrayList<ItemValor>();

			for (Valor pedido : pedidos) {	
				for (ItemValor item : pedido.getItemsValor()){
					ajustarTrazaLote(item);					
					items.add(item);
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			String itemsIds = this.getItemValorIds(items);		
			String facturasIds = this.getIdsFacturas(items);
			String proveedor = pedidos.get(0).getEntidad().getNombre();
					
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_DETALLADO);
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO_DETALLADO);
			return true;
		}
		
		if(resultadoTG.isTotales()) {
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			List<Pedido> pedidos = getPedidosSeleccionados();
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado de sólo Totales", NotificationType.INFO);
				return true;
			}
			for (Valor pedido : pedidos) {									
				for (ItemValor item : pedido.getItemsValor()){
					ajustarTrazaLote(item);					
					items.add(item);
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			String itemsIds = this.getItemValorIds(items);			
			String facturasIds = this.getIdsFacturas(items);
			String proveedor = pedidos.get(0).getEntidad().getNombre();
			
			Map<String, Object> params = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_TOTALES);			
			this.report(params, Acciones.RPT_PEDIDO_RECIBIDO_TOTALES);
			return true;
		}
		
		// Lists the received items of the selected remito; the report is fed the remito's number
		// in place of the factura ids and its id as "valor_id".
		if(resultadoTG.isRemitos()) {
			
			
			List<Pedido> pedidos = getPedidosSeleccionados();			
			
			if (CollectionUtils.isEmpty(pedidos)) {
				NotifierDialog.notify("¡ATENCIÓN!", "Sin listado por Remitos", NotificationType.INFO);
				return true;
			}
			
			String proveedor = pedidos.get(0).getEntidad().getNombre();
			
			List<ItemValor> items = new ArrayList<ItemValor>();
			
			
			for (Pedido pedido : pedidos) {
				for (ItemPedido item : pedido.getItemsPedido()){
					
					/* 
					 * Descartamos los Items No Recibidos.
					 * */
					if(!item.isRecibido()) continue;
					
					/*
					 * Extraemos del Item la información de Remito asignado.
					 * */
					String nroRemito = item.getItemValorPedido().getRemito().getCodificacion();
					
					/*
					 * Descartamos los Items Que Su NroRemito o CantidadRecibida sea Inválida.
					 * */
					if(StringUtils.isBlank(nroRemito) 
							|| !BigDecimalUtils.positive(item.getCantidadRecibida()))
						continue;					
					
					/*
					 * Descartamos los Items Que No correspondan al REMITO seleccionado en la ventana.
					 * */
					if (!remito.getCodificacion().equals(nroRemito))
						continue;
					
					ajustarTrazaLote(item);					
					
					items.add(item);
					
				}
			}
			
			ordenarPorNombreFabricantePantalla(resultadoTG, items, pedidos);
			
			// Any failure while building or printing the remito report is logged, and returning
			// true shows the dialog again.
			try {
								
				String itemsIds = this.getItemValorIds(items);			
				String numeroRemito = remito.getCodificacion();
				String idRemito = remito.getId().toString();
				
				Map<String, Object> params = mapReportes(itemsIds, numeroRemito, proveedor, ReporteRecepcionPedidoDialog.RPT_POR_REMITOS);					
				params.put("valor_id", idRemito);
				
				this.report(params, Acciones.RPT_PEDIDO_RECIBIDO_POR_REMITO);	
				return true;
			} catch (Exception e) {
				logger.error("Error "+e.getMessage(), e);
				return true;
			}															
		}		
		
		return true;
	}
	
	private void ajustarTrazaLote(ItemValor item) {
		    /**
			* En caso que tenga modificado el nro de traza lo tomo como el mas reciente
			* para que aparesca informado en el reporte.
			*/
			if (item.getEventosTrazabilidadEliminados().size() > 0){
				item.getEventosTrazabilidad().addAll(item.getEventosTrazabilidadEliminados());
				item.clearEventosTrazabilidadEliminados();
				item.clearObjetosAdicionalesParaEliminar();
			}
		
	}

	private void imprimirReporteTipoGrupo(ReportePedidoDialogTipoGrupo.Resultado resultadoTG, String itemsIds, String facturasIds, String proveedor) {
		// Builds the group-type report params; the order reuses the dialog flags, defaulting to
		// "nombre".
		Map<String, Object> paramsTG = mapReportes(itemsIds, facturasIds, proveedor, ReporteRecepcionPedidoDialog.RPT_TIPO_GRUPO);
		
		String orden = "nombre";
		if (resultadoTG.isOrdenDescripcion()) {
			orden = "nombre";
		} else if (resultadoTG.isOrdenFabricante()) {
			orden = "fabricante,nombre";
		}else if (resultadoTG.isOrdenPantalla()) {
			orden = "numero_ocurrencia";
		}
		
		paramsTG.put("orden", orden);
		
		String tg_nombre = "";
		String tg_id = "";
		
		if(resultadoTG.getTipoGrupo() != null){
			tg_nombre = resultadoTG.getTipoGrupo().getNombre();
			// The group type's description stands in when its name is blank.
			if(StringUtils.isBlank(tg_nombre)) tg_nombre = resultadoTG.getTipoGrupo().getDescripcion();
			tg_id = resultadoTG.getTipoGrupo().getId().toString();
		}
		
		paramsTG.put("tipoGrupo_name", tg_nombre);
		paramsTG.put("tipoGrupo_id", tg_id);
		
		// Without both a name and an id nothing is printed, though the params were already built.
		if (StringUtils.isBlank(tg_nombre) || StringUtils.isBlank(tg_id)) return;
		
		report(paramsTG, Acciones.RPT_PEDIDO_RECIBIDO_TIPO_GRUPO);
	}

	/**
	 * Ordena los items segun el orden seleccionado, reasigna "numeroOcurrencia"
	 * y guarda los cambios en los pedidos seleccionados.
	 * @param resultadoTG - Datos del orden seleccionado
	 * @param items - Lista de items seleccionados
	 * @param pedidos - Lista de pedidos seleccionados
	 */
	private void ordenarPorNombreFabricantePantalla(
			ReportePedidoDialogTipoGrupo.Resultado resultadoTG,
			List<ItemValor> items, List<Pedido> pedidos) {
		
		if (resultadoTG.isOrdenDescripcion()) {
			try {
				// The comparators run inside try blocks: a null short name or maker throws out of
				// the sort, which is logged as a warning and then numbering proceeds on the list
				// as left.
				Collections.sort(items, new Comparator<ItemValor>() {
					@Override
					public int compare(ItemValor o1, ItemValor o2) {
						return o1.getNombreCortoImprimible().compareToIgnoreCase(o2.getNombreCortoImprimible());
					}
				});
			} catch(Exception e) {
				logger.warn("Productos sin Nombre Corto Imprimible", e);
			}
			
			// Numbering restarts at 1 in the new order, for example three sorted items get 1, 2
			// and 3; this is what the "numero_ocurrencia" report order reads.
			Short numeroOcurrencia = 1;
			for(ItemValor iv : items) {
				iv.setNumeroOcurrencia(numeroOcurrencia++);
			}
		} else if (resultadoTG.isOrdenFabricante()) {
			try {
				Collections.sort(items, new Comparator<ItemValor>() {
					@Override
					public int compare(ItemValor o1, ItemValor o2) {
						return o1.getFabricante().compareToIgnoreCase(o2.getFabricante());
					}
				});
			} catch (Exception e) {			
				logger.warn("Productos sin Fabricante", e);
			}
						
			Short numeroOcurrencia = 1;
			for(ItemValor iv : items) {
				iv.setNumeroOcurrencia(numeroOcurrencia++);
			}				
		} else if (resultadoTG.isOrdenPantalla()) {
			Short numeroOcurrencia = 1;
			// On-screen order numbers the items of the received-items grid in row order rather
			// than the collected list, so they must be the same item objects for the report to see
			// the numbers.
			for(ItemPedidoRecibidoGridRow rowPed : getItemsValorComprasView().getItemPedidoRecibidoGrid().getRows()) {
				ItemValor itemValor = rowPed.getItemValor();
				itemValor.setNumeroOcurrencia(numeroOcurrencia++);
			}
		}
		
		// Every selected pedido is saved so the new numbers reach the data the report queries; a
		// validation failure is logged per pedido and the others are still saved.
		for (Valor pedido : pedidos) {
			try {
				getController().save(pedido, true, false);
			} catch (ValidationException e) {
				logger.error("Error al guardar pedido ordenado ID=" + (pedido.getId() != null ? pedido.getId() : "sin ID"), e);
			}
		}
	}

	/**
	 * Empty by default; subclasses that keep pending edits override it.
	 */
	public void guardarCambios(boolean lastPedido)
	{
	}

	/**
	 * Both mode checks delegate to the controller; the second avoids showing the locked-mode
	 * message.
	 */
	public Boolean modoConsulta() {
		return controller.modoBloqueado();
	}
	
	public Boolean modoConsultaSinMensaje() {
		return controller.modoBloqueadoSinMensaje();
	}
	
	/**
	 * Applies the four purchase conditions in sequence, each to the result of the previous one,
	 * starting from the base price.
	 */
	protected BigDecimal aplicarDescuentos(final ComprasBaseGridRow item) {
		BigDecimal precio = item.getPrecioBase(); 
      	
		precio = ReglasCondicionesPreciosHelper.aplicarDescuento(precio, item.getCondicionCompra1());
	  	precio = ReglasCondicionesPreciosHelper.aplicarDescuento(precio, item.getCondicionCompra2());
	  	precio = ReglasCondicionesPreciosHelper.aplicarDescuento(precio, item.getCondicionCompra3());
	  	precio = ReglasCondicionesPreciosHelper.aplicarDescuento(precio, item.getCondicionCompra4());
	  	
	  	//  Redondea a 2 decimales
	  	return precio.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * The base offers no report options and returns null; subclasses supply label-to-method pairs.
	 */
	protected List<KeyValuePair<String, Method>> getOpcionesReporte() {
        return null;
    }
	
	public void aplicarSeleccionTz(
			List<TZItemsPendientesGridRow> listSeleccionados,
			List<TZItemsPendientesGridRow> listNoSeleccionados) {
	}
	
	public void ingresoPorRobot(){
	}
	
	public void impresionReporteSoloRecibidos(){
	}
	
	/**
	 * Rutina generica que ejecuta en un cuadro de progreso (progress bar)
	 * dado un objeto runnable (la clase que implementa IRunnableWithProgress
	 * la dejaremos usualmente como nested class). El metodo run de esta clase 
	 * debe implemetar el progreso del proceso a realizar.
	 * 
	 * @param runInBackground - booleano que indica si ejecutamos en modo background (es necesario correrlo asi cuando bloquea la UI)
	 * @param cancelable - booleano que indica si es cancelable o no
	 * @param runnable - clase que implementa IRunnableWithProgress
	 * @param title - titulo para el cuadro de progreso
	 * @param logger - un objeto de tipo logger
	 * @param parentShell - objeto de tipo Shell sobre el cual se abrira este cuadro
	 */
	public static void runRunnableWithProgressBar(boolean runInBackground, boolean cancelable, IRunnableWithProgress runnable, final String title, Logger logger, Shell parentShell){
		try {
			// The dialog is opened before run so its shell exists and can take the title; run then
			// blocks until the runnable finishes.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(parentShell);
			dialog.open();
			Shell shell = dialog.getShell();
			shell.setText(title);
			shell.update();
			
			dialog.run(runInBackground, cancelable, runnable);
			shell.dispose();
			dialog.close();
			dialog = null;
		} catch (Exception e) {
			logger.error("Error, proceso "+ title +" interrumpido", e);
			OptionDialog.openWarning("Error", e.toString());
		}
	}
	
	protected static void runRunnableWithProgressBarForLongProcesss(boolean runInBackground, boolean cancelable, IRunnableWithProgress runnable, final String title, final ItemsValorComprasView itemsView, Logger logger){
		
		IWorkbenchWindow workbenchWindow = itemsView.getSite().getWorkbenchWindow();
		
		// The time-triggered dialog only appears after the workbench's long-operation time, so
		// short tasks show nothing; open is overridden so the title is set whenever the dialog
		// actually opens.
		TimeTriggeredProgressMonitorDialog progressDialog = 
				new TimeTriggeredProgressMonitorDialog(workbenchWindow.getShell(), 
						workbenchWindow.getWorkbench().getProgressService().getLongOperationTime()) {
			    public int open() {
			      int ret= super.open();
			      Shell shell= getShell();
			      shell.setText(title);
			      shell.update();        
			      return ret;
			    }
		  };
			
		try {
			progressDialog.run(runInBackground, cancelable, runnable);
		} catch (InvocationTargetException e) {
			// The wrapped cause is logged when there is one, otherwise the wrapper itself.
			e.printStackTrace();
			Throwable t= e.getTargetException();
			if (t == null) {
			    logger.error(e);
			} else {
				logger.error(t);
			}
		} catch (InterruptedException e) {
			// proceso interrumpido
		} catch (OperationCanceledException e) {
			// User pressed Cancel in the progress dialog
		} finally {
			progressDialog.close();
			progressDialog = null;
		}
	}
	
	protected BigDecimal obtenerStockPendienteDesdeAPI(Producto producto) {

		// Zero is returned for a null product, an empty or null API answer, or any error while
		// reading it.
		BigDecimal stockPendiente = BigDecimal.ZERO;
		
		if (producto==null)
			return stockPendiente;
		
  		ConsultaStockPendienteWsClient cspwc = new ConsultaStockPendienteWsClient(getLocalSession());
  		Nodo nodoSesion = getNodoSesion();

  		// The query is limited to the session node, which is also passed as the requesting node.
  		List<Long> nodosIds = Arrays.asList(nodoSesion.getId());
  		
  		Collection<? extends ProductoBase> productos = Arrays.asList(producto);
		List<ProductoPorNodoJS> productosPorNodoJS = cspwc.consultaStockPendienteConApi(nodoSesion.getId(), productos, nodosIds);

		if( productosPorNodoJS == null || productosPorNodoJS.isEmpty() )
			return stockPendiente;
				
		try {
		    // With several answers, the last one that carries details wins, because each one
		    // overwrites stockPendiente.
		    for (ProductoPorNodoJS productoPorNodoJS : productosPorNodoJS) {
			    DetallesPorNodoJS detalles = productoPorNodoJS.getDetalles();
			    // Se recuperan los detalles del stock pendiente  
			    if (detalles != null) {
			    	stockPendiente = obtBigDecNoNull(detalles.getStockPendiente());
			    }
		    }
				
		    return stockPendiente;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return stockPendiente;
	}

	protected Map<Long, BigDecimal> obtenerStockPendienteDesdeAPI(Collection<? extends ProductoBase> productos) {

		Map<Long, BigDecimal> mapStockPendiente = new HashMap<Long, BigDecimal>();
		
		// A null or empty collection yields an empty map without calling the web service.
		if ( productos==null || productos.isEmpty() || productos.size()<=0 )
			return mapStockPendiente;
		  		
		ConsultaStockPendienteWsClient cspwc = new ConsultaStockPendienteWsClient(getLocalSession());
  		Nodo nodoSesion = getNodoSesion();

  		List<Long> nodosIds = Arrays.asList(nodoSesion.getId());
  		
		List<ProductoPorNodoJS> productosPorNodoJS = cspwc.consultaStockPendienteConApi(nodoSesion.getId(), productos, nodosIds);

		if( productosPorNodoJS == null || productosPorNodoJS.isEmpty() )
			return mapStockPendiente;
				
		try {
		    for (ProductoPorNodoJS productoPorNodoJS : productosPorNodoJS) {
		    	BigDecimal stockPendiente = BigDecimal.ZERO;
		    	
		    	// obtengo el id del producto
		    	String valorIdProducto = productoPorNodoJS.getIdProducto();
		    	// The product id comes back as text and is parsed; a null id becomes 0, and a
		    	// non-numeric one throws NumberFormatException, which the catch logs while
		    	// returning the entries gathered so far.
		    	Long idProducto = obtLongNoNull(valorIdProducto);
		    	
		    	if (idProducto!=null) {
			    
			    	DetallesPorNodoJS detalles = productoPorNodoJS.getDetalles();
				    // Se recuperan los detalles del stock pendiente  
				    if ( detalles!=null )	  
				    	stockPendiente = obtBigDecNoNull(detalles.getStockPendiente());

				    // Products without details are still mapped, with zero pending stock; a
				    // repeated id keeps the last value.
				    mapStockPendiente.put(idProducto, stockPendiente);
		    	}
		    }
				
		    return mapStockPendiente;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return mapStockPendiente;
	}

	/**
	 * Parses through toString, so any object whose text is a valid long works; a null gives 0.
	 */
	private Long obtLongNoNull(Object valor) {
		if (valor!=null)
			return new Long(valor.toString());
		return 0L;
	}	
	
	/**
	 * Same pattern for decimals; a null gives BigDecimal.ZERO and unparsable text throws
	 * NumberFormatException.
	 */
	private BigDecimal obtBigDecNoNull(Object valor) {
		if (valor!=null)
			return new BigDecimal(valor.toString());
		return BigDecimal.ZERO;
	}	
	
	public Valor getRptPorRemito() {
		return rptPorRemito;
	}
	
	public void setRptPorRemito(Valor rptPorRemito) {
		this.rptPorRemito = rptPorRemito;
	}

	/**
	 * Obtiene el servicio de Factura Digital generado por el servicio Api-Pr.
	 * 
	 * BUSCO POR EL SERVICIO API-PR PARA VERIFICAR QUE SE CORRESPONDA POR CÓDIGO
	 * 
	 * @param pedido
	 * @param muestraMensajes
	 * @return
	 */
	public FacturaDigitalDatosNodo obtenerServicioApiPr(Pedido pedido, boolean muestraMensajes) {
		NodoPorEntidad nxev;
		Entidad proveedorFull;
		// Loads the pedido's heavy entity before it is read, since the node lookups below need the
		// full supplier.
		getNodoPorEntidadManager().initialize(pedido, pedido.getEntidadHeavy());
		
		proveedorFull = pedido.getEntidadHeavy();
		if (proveedorFull == null) {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}
		// Each failed step below returns null and, only when muestraMensajes is set, shows the
		// same "not configured" warning.
		List<NodoPorEntidad> nodosPorProveedor = new ArrayList<NodoPorEntidad>(getNodoPorEntidadManager().findAllByNode(proveedorFull, getNodoSesion()));
		if (nodosPorProveedor != null && !nodosPorProveedor.isEmpty()) {
			// When the supplier has node records for the session node, the validating entity's
			// node record is taken from the convenio manager.
			nxev = getCoreManager().getOperacionManager().getConvenioManager().getNodoPorEntidadValidadora(proveedorFull);
		} else {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}		
		
		Entidad evEnteValidador;
		if(nxev != null && nxev.getEntidad() != null)
			evEnteValidador = nxev.getEntidad();
		else{
			//NO VALIDADO 
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
			
		}
		
		List<NodoPorEntidad> nodosPorEntidad = new ArrayList<NodoPorEntidad>(getNodoPorEntidadManager().findAllByNode(evEnteValidador, getNodoSesion()));

		if(nodosPorEntidad == null || nodosPorEntidad.isEmpty()){
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}
			
		// The last node record of the validator supplies the service code, and the first supplies
		// the entity code, URL, directory and user; with a single record both come from it.
		NodoPorEntidad nxeFtw = nodosPorEntidad.get(nodosPorEntidad.size() - 1);
		if (nxeFtw == null) {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}
		
		// The code is initialized before it is read, and a blank code ends the lookup.
		getNodoPorEntidadManager().initialize(nxeFtw, nxeFtw.getCodigo());
		String servicio = nxeFtw.getCodigo();
		
		if (StringUtils.isBlank(servicio)) {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}
			
		
		NodoPorEntidad nxeFarmacia = nodosPorEntidad.get(0);
		if (nxeFarmacia == null) {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN);
			return null;
		}
		
		FacturaDigitalDatosNodo fdDatosNodo = new FacturaDigitalDatosNodo();
		
		fdDatosNodo.setServicio(servicio);
		fdDatosNodo.setCodigoEntidad(nxeFarmacia.getCodigo());
		fdDatosNodo.setNombreEntidad(proveedorFull.getNombre());
		// The command comes from the validator's node record nxev, while the other connection data
		// come from nxeFarmacia.
		fdDatosNodo.setComando(nxev.getComando());
		fdDatosNodo.setUrl(nxeFarmacia.getUrl());
		fdDatosNodo.setDirectorio(nxeFarmacia.getDirectorio());
		fdDatosNodo.setUsuario(nxeFarmacia.getUsuario());
		fdDatosNodo.setNodoxEntidad(nxeFarmacia);
		fdDatosNodo.setUsaApiPr(Boolean.TRUE);
		
		return fdDatosNodo;
	}	
	
	/**
	 * Obtiene el servicio de Factura Digital generado por canales normales.
	 * 
	 * @param pedido
	 * @param muestraMensajes
	 * @return
	 */
	public FacturaDigitalDatosNodo obtenerServicioNormalFD(Pedido pedido, boolean muestraMensajes) {
		FacturaDigitalDatosNodo fdDatosNodo = new FacturaDigitalDatosNodo();
		
		EntidadThin proveedor = pedido.getEntidad();
		// The first candidate is the validator node record for the supplier; its format decides
		// whether the fallback below runs.
		NodoPorEntidad nxeFD = getNodoPorEntidadFacturaDigital(proveedor);
		TipoFormato tipoFormatoFD = (nxeFD != null) ? nxeFD.getTipoFormato() : null;
		if (tipoFormatoFD == null) {
			try {
				NodoPorEntidad nxeZWeb = null;
				
				// Fallback: a synthetic FCWEB node record is built, keyed by the related node
				// entity when there is one of node type, otherwise by the supplier id.
				Entidad proveedorDes = getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithProveedor(proveedor);
				if (proveedorDes != null && proveedorDes.isTipoEntidadNodo()) {
					nxeZWeb = getNodoPorEntidadFormatoFCWEB(proveedorDes.getId(), proveedor);
				}
				
				if (nxeZWeb == null) {
					nxeZWeb = getNodoPorEntidadFormatoFCWEB(proveedor.getId(), proveedor);
				}
				
				// getNodoPorEntidadFormatoFCWEB always builds an object, so a missing validator
				// record is replaced by the synthetic one; an existing record with no format stays
				// and leads to the null return below.
				if(nxeFD == null && nxeZWeb != null)
				{
					nxeFD = nxeZWeb;
					tipoFormatoFD = nxeFD.getTipoFormato();
				}
				
				Nodo nodoSesion = getNodoSesion();
				Entidad clienteDes = getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(nodoSesion);
				// The entity code is the id of the client entity related to the session node, or
				// an empty string when that id is null.
				fdDatosNodo.setCodigoEntidad(clienteDes.getId() == null ? "" : clienteDes.getId().toString());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}		
		
		if (tipoFormatoFD == null) {
			if(muestraMensajes)
				NotifierDialog.notify("@@DigitalInvoice", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.ERROR);
			return null;
		}

		fdDatosNodo.setNodoxEntidad(nxeFD);		
		return fdDatosNodo;
	}

	/**
	 * Obtiene el servicio de Factura Digital generado por el servicio Api-Pr.
	 * 
	 * BUSCO POR EL SERVICIO API-PR PRIMERO, Y ACTUALMENTE EL NOMBRE DE LA ENTIDAD PARA DETERMINAR EL CÓDIGO
	 * 
	 * @param pedido
	 * @param entValFacDigital
	 * @param muestraMensajes
	 * @return
	 */
	public FacturaDigitalDatosNodo obtenerServicioApiPrValidador(Pedido pedido, EntidadThin entValFacDigital, boolean muestraMensajes) {		
		// Only the first node record with the ADESFA_PR format is used; without one the method
		// returns null.
		List<NodoPorEntidad> nodosPorEntidad = new ArrayList<NodoPorEntidad>(getNodoPorEntidadManager().findAllByNode(entValFacDigital, getNodoSesion()));
		
		if(CollectionUtils.isNotEmpty(nodosPorEntidad)){
			
			for (NodoPorEntidad nxe : nodosPorEntidad) {
					if(nxe.getTipoFormato() != null && 	TipoFormato.ADESFA_PR.equals(nxe.getTipoFormato().getId())){
						
						String nombre= entValFacDigital.getNombre();
						// The service name defaults to "???" and is replaced when the pedido's
						// entity name contains one of four fixed supplier names, tested in order
						// so the first match wins.
						String servicio = "???";
		if (pedido.getEntidad() != null && pedido.getEntidad().getNombre() != null){
							// When the pedido's entity has a name, it replaces the validator name
							// used as the entity name.
							nombre= pedido.getEntidad().getNombre();
							
							if(nombre.contains("MONROE"))
								servicio="MONROE";
							else
								if(nombre.contains("SUIZO"))
									servicio="SUIZO";
								else
									if(nombre.contains("DELSUD"))
										servicio="DELSUD";
									else
										if(nombre.contains("DISVAL"))
											servicio="DISVAL";
					}
						pedido.getEntidad().getNombre();
						pedido.getEntidadComercial();
						
						FacturaDigitalDatosNodo fdDatosNodo = new FacturaDigitalDatosNodo();
						
						fdDatosNodo.setServicio(servicio);
						fdDatosNodo.setNombreEntidad(nombre);
						fdDatosNodo.setCodigoEntidad(nxe.getCodigo());
						fdDatosNodo.setComando(nxe.getComando());
						fdDatosNodo.setUrl(nxe.getUrl());
						fdDatosNodo.setDirectorio(nxe.getDirectorio());
						fdDatosNodo.setUsuario(nxe.getUsuario());
						fdDatosNodo.setNodoxEntidad(nxe);
						fdDatosNodo.setUsaApiPr(Boolean.TRUE);					
						
						return fdDatosNodo;
					}
		}
			
		}					
		return null;
	}
	
	/**
	 * Returns the supplier's digital-invoice validator, or null when the pedido has no entity or
	 * no validator.
	 */
	public EntidadThin proveedorConFacturaDigital(Pedido pedido) {
		EntidadThin entValFacDigital = null;
		EntidadThin proveedor = pedido.getEntidad();		
		if (proveedor != null) {
			entValFacDigital = getProveedorManager().getEnteValidadorFacturaDigital(proveedor);
		}
		return entValFacDigital;
	}
	
	protected NodoPorEntidad getNodoPorEntidadFacturaDigital(EntidadThin proveedor) {
		EntidadThin evFDThin = getProveedorManager().getEnteValidadorFacturaDigital(proveedor);
		if (evFDThin == null) {
			return null;
		}
	
		// The thin validator is reloaded in full and cast to EnteValidador; its node record for
		// the session node is then filled in before it is read.
		EnteValidador evFDHeavy = (EnteValidador)getCoreManager().getGenericEntidadManager().findHeavyById(evFDThin.getId(), evFDThin.getTipoEntidad());
		getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(new EnteValidador[]{evFDHeavy}), getNodoSesion());
		NodoPorEntidad nxEVFD = evFDHeavy.getNodoPorEntidad();
	
		return nxEVFD;
	}
    
	/**
	 * Obtiene el servicio de Factura Web Brinovik
	 * 
	 * @param id
	 * @param proveedor
	 * @return
	 */
	public NodoPorEntidad getNodoPorEntidadFormatoFCWEB(Long id, EntidadThin proveedor) {
		// Builds an unsaved, enabled node record for the web invoice folders, tied to the session
		// node, with the given id and the supplier's code.
		NodoPorEntidad nxeZWeb = new NodoPorEntidad();
		
		nxeZWeb.setId(id);
		nxeZWeb.setHabilitado(Boolean.TRUE);
		nxeZWeb.setTipoFormato(getTipoFormatoFCWEB());
		nxeZWeb.setNodo(getNodoSesion());
		nxeZWeb.setEntidad(proveedor);
		nxeZWeb.setCodigo(proveedor.getCodigo());
		
		return nxeZWeb;
	}
	
	/**
	 * Crea un formato dummy para la las carpetas de facturas web.
	 * @return Formato de BrinovikWeb
	 */
	public TipoFormato getTipoFormatoFCWEB() {
		Nodo nodo = getNodoSesion();
		// The format is created in memory only; the session node is set as owner, creator and
		// modifier.
		TipoFormato tipoFormato = new TipoFormato(TipoFormato.FACWEB_BRINOVIK);
		tipoFormato.setDescripcion("");
		tipoFormato.setNodo(nodo);
		tipoFormato.setNodoCreacion(nodo);
		tipoFormato.setNodoModificacion(nodo);
		
		//TODO: Agregar etiqueta.
		tipoFormato.setNombre("FACTURAS ZWEB");
		
		return tipoFormato;
	}
	
	/**
	 * @param pedido
	 * @return
	 */
	public NodoPorEntidad obtenerServicioGeneracionPedidosAProveedor(Pedido pedido) {
		// Delegates to the supplier manager using the pedido's entity.
		return getProveedorManager().getServicioGeneracionPedidosAProveedor(pedido.getEntidad());
	}
	
	/**
	 * Obtiene el servicio de Factura Digital. El método primero intenta buscar por el servicio API-PR; si no encuentra,
	 * prueba por canales normales.
	 * 
	 * @param pedido
	 * @return
	 */
	public FacturaDigitalDatosNodo obtenerServicioConsultaFacturaDigital(Pedido pedido){
		
		FacturaDigitalDatosNodo fdDatosNodo = null;
		EntidadThin entValFacDigital = proveedorConFacturaDigital(pedido);		
		// Messages are off for the whole chain, so a failed lookup here only shows up in the debug
		// log.
		boolean muestraMensajes = false;
		
		// With a validator for the supplier, its ADESFA_PR record is tried; otherwise the
		// supplier's node-record route is tried, and the normal channels are the fallback for
		// both.
		if (entValFacDigital != null) {
			// si existe un validador de factura digital para el proveedor
			fdDatosNodo = obtenerServicioApiPrValidador(pedido, entValFacDigital, muestraMensajes);
			if (fdDatosNodo != null)
				logger.debug("Por Api-Pr");
		}else{
			
			fdDatosNodo = obtenerServicioApiPr(pedido, muestraMensajes);
			if (fdDatosNodo != null)
				logger.debug("Por Api-Pr");
		}
		
		if (fdDatosNodo == null) {
			fdDatosNodo = obtenerServicioNormalFD(pedido, muestraMensajes);
			if (fdDatosNodo == null)
			{
				logger.debug("No se encontró configuración de servicio");
				return null;
			}
			else 
				logger.debug("Por canales normales");
		}
		
		return fdDatosNodo;
	}
	
	/**
	 * Verfica si el nodo actual tiene nodos para interconsultar el stock. 
	 * Si no tiene nodos no se habilita la opción de Interconsulta de Stock
	 * en la pantalla de pedidos.
	 * 
	 * @return boolean
	 */
	public boolean isConsultaStockSucursales() {
		
		// Node names come from the interconsulta parameter and are matched against the sucursales
		// the web service reports.
		List<String> nodosStr = Parametro.getManagerInstance().getNodosInterconsultaStock();	
		
		List<Nodo> sucursales = getController().getSucursalWebServiceDelegate().getSucursales();
		// A null list means the sucursal service could not be reached; the option is then
		// disabled.
		if (sucursales == null) {
			logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");
			return false;
		}
		
		List<Nodo> nodos= getNodoManager().getNodosPorNombreSucursal(nodosStr, sucursales);
		if (CollectionUtils.isEmpty(nodos)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Abre un cuadro de dialogo para seleccionar uno de los nodos habilitados
	 * como sucursales.
	 * 
	 * @return
	 */
	public EntidadThin seleccionarProveedorNodo() {		
		try {
			
			// Loads the commercial node entities that share the session node's creating node, then
			// indexes them by id to pair them with their Nodo records.
			List<NodoEntidadComercial> list = getNodoManager().getNodoEntidadComercialManager().find(
					getNodoManager().map(new Object[]{"nodoCreacion", getNodoSesion().getNodoCreacion()}));
			
			Map<Long, NodoEntidadComercial> nodosEC = new HashMap<Long, NodoEntidadComercial>();
			for (NodoEntidadComercial nodoEC : list){
				nodosEC.put(nodoEC.getId(), nodoEC);
			}
	
			List<Nodo> listNodos = getNodoManager().findByIds(getNodoManager().getIds(list));
			
			List<Nodo> listNodosARemover = new ArrayList<Nodo>();
			
			for (Nodo nodo : listNodos){
				NodoEntidadComercial ec = nodosEC.get(nodo.getId());
				// Addresses and phones are initialized before copyTo so the copied Nodo carries
				// them; a Nodo with no matching entry makes ec null and throws, ending in the
				// catch.
				getNodoManager().initialize(ec, ec.getDirecciones());
				getNodoManager().initialize(ec, ec.getTelefonos());
				ec.copyTo(nodo);				
				// Sucursales whose transfer setting is NOAPLICA are left out of the dialog.
				if (EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum())){
					listNodosARemover.add(nodo);
				}
			}
			
			listNodos.removeAll(listNodosARemover);
			
			NodoSearchDialog ns = new NodoSearchDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), listNodos, "Búsqueda de sucursales", 0, null);
			ns.setConfirmWhenUniqueResult(false);
			NodoSearchGridRow nodoRow = ns.show();
			
			if (nodoRow != null) {
				Nodo nodo = nodoRow.getNodo();
				// The chosen node is returned as its thin entity; cancelling, or any error,
				// returns null.
				return getGenericEntidadManager().findThinById(nodo.getId()); 
			}
		} catch(Exception e){
			logger.error(e);
		}
		return null;
	}
}
