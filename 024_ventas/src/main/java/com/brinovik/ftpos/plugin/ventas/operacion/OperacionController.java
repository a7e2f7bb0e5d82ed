package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.auditoria.AuditoriaResetEvent;
import com.brinovik.ftpos.commons.auditoria.AuditoriaSaveEvent;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.consultaSucursales.ConsultaSucursalesWsClient;
import com.brinovik.ftpos.commons.device.DeviceErrorNotifierHelper;
import com.brinovik.ftpos.commons.dialog.HistoricoClienteDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.StockDepositosDialog;
import com.brinovik.ftpos.commons.dialog.StockIntersucursalDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.event.SelectTipoEmisionEvent;
import com.brinovik.ftpos.commons.historicoVentas.HistoricoVentasWsClient;
import com.brinovik.ftpos.commons.identify.IdentifyController.SHOW_MODE;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicAsyncProvider;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.CargarTzItemComprobanteEvent;
import com.brinovik.ftpos.commons.search.valor.ComprobanteItemGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.commons.ws.facturaelectronica.IAfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.ICondicionCierreManager;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.json.dto.SimpleNodeDTO;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterPreciosPatagonicos;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion.FormaCierre;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaTicket;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteReciboEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.cliente.event.HistoricoClienteEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ObservacionTickets;
import com.brinovik.ftpos.plugin.ventas.cliente.event.PrintPreviewEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.SumaTicketsEvent;
import com.brinovik.ftpos.plugin.ventas.compromisos.CompromisoPedidoPendienteHandler;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteAdd;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteGridRow;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteSearchDialog;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewRecargar;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFechaVencimientoPresupuestoDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.ComprobanteManualDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.ConfirmacionMasivaDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.NotaManualDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.ObservacionTicketsDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.PrintPreviewDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.ControlMercaderiaDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.DevolucionesDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.PostCMPOrigen;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorErrorFocus;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.TipoPrecioVentaConfiguradoChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.PermisosDeTanda;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.AbrirVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ModoManualChanged;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionCambiarFechaVencimiento;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConsultarComprobante;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionSelection;
import com.brinovik.ftpos.plugin.ventas.operacion.event.RescateOperacionTemporal;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ResolveCommand;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.producto.event.ConsultaStockDepositosEvent;
import com.brinovik.ftpos.plugin.ventas.producto.event.InterconsultaStockEvent;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchResult;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalConVueltoSearchDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalSearchDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.ReciboComprobanteSearchGridRow;
import com.brinovik.ftpos.plugin.ventas.search.valor.ReciboComprobantesDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.SumaComprobantesDialog;
import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;
import com.brinovik.ftpos.plugin.ventas.totales.event.OperacionValorGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoDeleted;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidacionOnlineController;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.stock.manager.IStockModifications;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ControlMercaderiaHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.comprobante.modelo.EnvioDomicilioHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.HistoricoClienteWebServiceClient;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros.Trazabilidad;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.PerfilPAFECF;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.IComprobanteConVencimientoOPeriodo;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.seguridadHiber.model.SegAccion;
import com.brinovik.seguridadHiber.model.SegUsuario;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.hibernate.collection.internal.PersistentSet;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registers the sale-screen handlers on the Publisher. A preEvent cancels through e.cancelar(),
 * but it never returns early, so every later check in the same preEvent still runs.
 * <p>
 * Drives the sales screen's operation changes: building customer receipts, asking for
 * manual-voucher data and required dates, and switching tickets to invoices.
 * <p>
 * Controller for the sales operation screen: print preview, branch-transfer checks, command lookup
 * and the stock query across branches. All state is read from and written to modelFacturador.
 * <p>
 * Sales controller for stock lookup by deposit, client history, comprobante dates and choosing the
 * operation type.
 * <p>
 * Runs the actions chosen on a sales receipt and loads the resulting operation into
 * modelFacturador. Methods that build a new operation set it on the model before publishing
 * OperacionLoad, so listeners read the new operation.
 */
public class OperacionController {
	private static final String LIMITE_DE_CREDITO = "L\u00edmite Cr\u00e9dito";
	private static final int MAX_PRODUCTOS_EN_EL_DETALLE = 8;
	private static final int MAX_LARGO_DESCRIPCION = 60;
	private static final boolean INCOMPATIBILIDADES_YA_CONFIRMADAS = true;
	private static final boolean INCOMPATIBILIDADES_SIN_CONFIRMAR = false;
	private static final boolean SIN_ENTREGAS_POSTERIORES = false;
	private transient Logger logger = Logger.getLogger(OperacionController.class);
	private OperacionModel modelFacturador;
	private DatosControlMercaderia datosControlMercaderiaCanastoPendiente;
	private ICoreManager coreManager;
	private INodoManager nodoManager;
	private IPuestoVentaManager puestoVentaManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;
	private ILocalSession localSession;
	private IImpresionManager impresionManager;
	private IECFController ecfController;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;
	@Autowired
	private IStockManager stockManager;
	private IDepositoManager depositoManager;
	private IBasicManager<Entidad> abstractEntidadManager;
	/**
	 * Cliente Web Service de interconsulta de stock
	 */
	private InterconsultaStockWebServiceClient interconsultaStockWebServiceClient;
	/**
	 * Cliente Web Service de histórico de clientes
	 */
	private HistoricoClienteWebServiceClient historicoClienteWebServiceClient;
	private ISucursalWebServiceDelegate sucursalWebServiceDelegate;
	private IInterconsultaStockWsManager interconsultaStockWsManager;
	@Autowired
	private IAfipFacturaElectronicaWSManager afipFacturaElectronicaWsManager;
	@Autowired
	private ValidacionOnlineController validacionOnlineController;
	@Autowired
	private IValidadorOnline simpleReciboTarjetaValidator;
	@Autowired
	private IValidadorOnline validadorOnlineMedioDePagoWebService;
	@Autowired
	private ICondicionCierreManager condicionCierreManager;
	private IProveedorManager proveedorManager;
	private CompromisoPedidoPendienteHandler compromisoPedidoPendienteHandler;
	//Variable boolean que controla si el método Fiscal utilizado es el de Brasil de Control Concomitante o nó.
	/**
	 * Read once when the controller is built; later parameter changes are not seen.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	/**
	 * Holds actions queued to run later. Voiding with refacturar-after-void enabled replaces its
	 * whole content with a single REFACTURAR.
	 */
	private List<AccionPendiente> operacionesPendientes;
	Operacion operacionIgnorar;
	/**
	 * Referencia al temporal original de un control parcial que se está trabajando. Se la usa para detectar que el usuario
	 * quiere regrabar ese temporal como temporal: en ese caso se descarta el control parcial y se regraba el temporal
	 * original, con los items que se agregaron.
	 */
	private Operacion temporalDeControlParcial;
	private static final int SIN_BOTON_POR_DEFECTO = -1;
	public static final String CONTEXT_ID_MULTIPLES_DEPOSITOS = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController";
	protected String contextIdMultiplesDepositos = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController.MultiplesDepositos";
	private IContextActivation contextMultiplesDepositos = null;
	private static OperacionController INSTANCE;
	private Long diasPeriodo;
	private boolean isCancelaRecibo = false;

	public OperacionController() {
		// Each construction replaces the shared instance; getInstance returns null until the first
		// constructor runs.
		OperacionController.INSTANCE = this;
	}

	public static OperacionController getInstance() {
		return OperacionController.INSTANCE;
	}

	public void init() {

		addHandlerForOperacionSelection();
		addHandlerForTipoOperacionChanged();
		addHandlerForOperacionReset();
		addHandlersParaConfirmacion();
		addHandlerForValidacionOnlineRequest();
		addHandlerForOperacionLoad();
		addHandlerForOperacionPartChange();
		addHandlerForOperacionConsultarComprobante();
		addHandlerForCargarTzItemComprobanteEvent();
		addHandlerForOperacionCambiarFechaVencimiento();
		addHandlerForCloseEvent();
		addHandlerForInterconsultaStockEvent();
		addHandlerForConsultaStockDepositosEvent();
		addHandlerForHistoricoClienteEvent();
		addHandlerForSumaTicketsEvent();
		addHandlerForObservacionTickets();
		addHandlerForResolveCommand();
		addHandlerForEntidadComprobanteChange();
		addHandlerForClienteReciboEvent();
		addHandlerForRescateOperacionTemporal();
		addHandlerForPrintPreviewEvent();
		addHandlerForSelectTipoEmisionEvent();
		addHandlerForOperacionValorGridRowAdd();
		addHandlerForTotalesFormaPagoDeleted();
		addHandlerForTotalesMontoPrincipalChange();
		addHandlerForTipoPrecioVentaConfiguradoChange();

		// Built after the handlers are registered. It needs coreManager, proveedorManager and
		// nodoManager set before init runs.
		this.compromisoPedidoPendienteHandler = new CompromisoPedidoPendienteHandler(
				this.coreManager.getValorManager(), this.coreManager.getItemValorManager(), this.proveedorManager,
				this.nodoManager, this.coreManager.getOperacionManager().getTalonarioManager());

		// Ctrl+K (the deposits' stock) is bound in this context, active while the setting is on and the ventas
		// perspective is: a child of the ventas context, it keeps the ventas keys (F7, Ctrl+A...) on where it stays
		PerspectiveSupport.getInstance().addPerspectiveListener(new PerspectiveAdapter() {
			@Override
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				// activated again as the window opens: a second call would deactivate it
				if (contextMultiplesDepositos == null) {
					activateMultiplesDepositosContext();
				}
			}

			@Override
			public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				deactivateMultiplesDepositosContext();
			}
		}, PerspectiveVentas.ID);
	}

	private void addHandlerForCargarTzItemComprobanteEvent() {
		Publisher.addHandler(new EventHandler<CargarTzItemComprobanteEvent>(CargarTzItemComprobanteEvent.class) {
			@Override
			public void runEvent(final CargarTzItemComprobanteEvent e) {

				final ItemValor iv = (ItemValor) e.getSource();
				final int numeroOcurrencia = iv.getNumeroOcurrencia();

				final Valor valor = iv.getValor();
				final List<? extends OperacionValor> ovs = OperacionController.this.coreManager
						.getOperacionValorManager().find(valor);
				Operacion ope = null;
				// Only the first OperacionValor marked as comprobante is used; with none, the
				// event does nothing.
				for (final OperacionValor opValor : ovs) {
					if (opValor.getComprobante()) {
						ope = opValor.getOperacion();
						break;
					}
				}
				if (ope != null) {
					OperacionController.this.coreManager.getOperacionManager().initializeAll(ope);
					ItemValor item = null;
					// The entity creation node of every value is initialized, even after the item
					// is found. The item is matched by occurrence number, so the instance that is
					// edited and saved belongs to the loaded operation.
					for (final OperacionValor ov : ope.getOperacionesValor()) {
						OperacionController.this.coreManager.getGenericEntidadManager()
								.initializeAll(ov.getValor().getEntidad().getNodoCreacion(), true, true);
						if (item == null) {
							for (final ItemValor iv2b : ov.getValor().getItemsValor()) {
								if (iv2b.getNumeroOcurrencia() == numeroOcurrencia) {
									item = iv2b;
									break;
								}
							}
						}
					}
					// No item with that occurrence number: nothing is pushed or saved.
					if (item == null) {
						return;
					}
					// Copy the trace events before the events fire, because the comparison
					// afterwards reads item.getEventosTrazabilidad() again; without a copy both
					// sides could be the same set. TreeSet without a comparator needs
					// EventoTrazabilidad to be Comparable, and elements that compare equal
					// collapse into one.
					final Set<EventoTrazabilidad> etAntes = new TreeSet<EventoTrazabilidad>();
					for (final EventoTrazabilidad et : item.getEventosTrazabilidad()) {
						etAntes.add(et);
					}

					boolean hayDatosadicionales = false;
					OperacionController.this.coreManager.getOperacionManager().initialize(item,
							item.getDatosAdicionales());
					for (final PrototipoDatoAdicionalItemValor pdaIV : item.getDatosAdicionales()) {
						final Set<? extends PrototipoDatoAdicionalDetalle> detalleIV = pdaIV.getDetalle();
						OperacionController.this.coreManager.getOperacionManager().initialize(pdaIV, detalleIV);
						hayDatosadicionales = true;
					}

					// The handlers of the two events below see the definitive type mapped from a
					// temporary one. The original type is restored before saving, so the stored
					// operation keeps its temporary type.
					final TipoOperacion topOriginal = ope.getTipoOperacion();
					final TipoOperacion topVenta = obtTipoOperacionFinal(topOriginal);
					ope.setTipoOperacion(topVenta);

					Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(ope, item, null, Arrays.asList(item),
							null, true, item.getEsDesdeLectorBarras()));
					Publisher.pushEvent(new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false,
							false, ope));
					ope.setTipoOperacion(topOriginal);

					final Set<EventoTrazabilidad> etDespues = item.getEventosTrazabilidad();
					// Additional data added by the handlers also counts as a change that requires
					// saving.
					if (!hayDatosadicionales) {
						for (final PrototipoDatoAdicionalItemValor pdaIV : item.getDatosAdicionales()) {
							hayDatosadicionales = true;
							break;
						}
					}
					// Saves only when there is additional data or the trace events changed. A
					// ValidationException is printed and the save is dropped.
					if (hayDatosadicionales || hayCambiosET(etAntes, etDespues)) {
						try {
							OperacionController.this.coreManager.getOperacionManager().saveSinGuardarEventosAInformar(ope);
						} catch (final ValidationException e1) {
							e1.printStackTrace();
						}
					}
				}
			}

			// Maps a temporary type to its definitive one. Both temporary invoice types map to the
			// POS invoice, and both temporary ticket types map to the POS ticket. Any other type
			// is returned unchanged, without a lookup.
			private TipoOperacion obtTipoOperacionFinal(final TipoOperacion topOriginal) {

				Long idTipoOperacion = null;
				if (TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_POS;
				} else if (TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_POS;
				} else if (TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_TICKET_POS;
				} else if (TipoOperacion.ID_VENTA_CON_TICKET_POS_P_TEMP.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_TICKET_POS;
				} else if (TipoOperacion.ID_EMITIR_VALE_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_EMITIR_VALE;
				} else if (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL;
				} else {
					return topOriginal;
				}

				final TipoOperacion tipoOperacion = OperacionController.this.coreManager
						.getOperacionManager().getTipoOperacionManager().findById(idTipoOperacion);
				return tipoOperacion;
			}

			private boolean hayCambiosET(final Set<EventoTrazabilidad> etAntes,
					final Set<EventoTrazabilidad> etDespues) {
				// Example: two events before and two after, but one id replaced. The sizes match,
				// the old id finds no partner so existe stays false, and the result is true. Lot
				// and serie compare ignoring case; quantity, GTIN and expiry must be equal.
				if (etAntes.size() != etDespues.size()) {
					return true;
				}
				for (final EventoTrazabilidad antes : etAntes) {
					boolean existe = false;
					for (final EventoTrazabilidad despues : etDespues) {
						if (antes.getId().equals(despues.getId())) {
							existe = true;
							if (!antes.getCantidad().equals(despues.getCantidad())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getLote()
									.equalsIgnoreCase(despues.getUnidadTrazable().getLote())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getGtin().equals(despues.getUnidadTrazable().getGtin())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getSerie()
									.equalsIgnoreCase(despues.getUnidadTrazable().getSerie())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getVencimiento()
									.equals(despues.getUnidadTrazable().getVencimiento())) {
								return true;
							}
						}
					}
					if (!existe) {
						return true;
					}
				}
				return false;
			}
		});
	}

	protected void addHandlerForOperacionSelection() {
		Publisher.addHandler(new EventHandler<OperacionSelection>(OperacionSelection.class) {
			@Override
			public void preEvent(final OperacionSelection e) {
				OperacionController.this.modelFacturador.permiteEditarItems();
			}

			@Override
			public void runEvent(final OperacionSelection e) {
				// The search dialog receives the current operation as its only element, which may
				// be null.
				openTipoOperacionSearchDialog(false, OperacionController.this.modelFacturador.isRescate(), false,
						Arrays.asList(OperacionController.this.modelFacturador.getOperacion()));
			}
		});
	}

	protected void addHandlerForTipoOperacionChanged() {
		Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {
			@Override
			public void preEvent(final TipoOperacionChanged e) {
				final OperacionModel model = OperacionController.this.modelFacturador;
				final TipoOperacion newTipoOperacion = e.getSource();
				final Operacion operacionOld = model.getOperacion();
				Operacion operacionNew = null;

				if (operacionOld != null) {
					OperacionValor operacionValor = operacionOld.getOperacionValorComprobante();
					final Valor valor = operacionValor.getValor();

					for (final ItemValor iv : valor.getItemsValor()) {
						if (iv.getCantidad().equals(iv.getCantidadControlada())) {
							System.out.println("NO HAY PROBLEMAS!");
						}
					}
				}

				// The emission type is settled on the new type before any operation is created or
				// copied from it.
				OperacionController.this.coreManager.getOperacionManager().getTipoOperacionManager()
						.setTipoEmisionSiCorresponde(newTipoOperacion, newTipoOperacion.getTipoEmision());

				if (!model.isRescate()) {
					try {
						if (operacionOld == null) {
							OperacionController.this.crearOperacion(newTipoOperacion, false);
						} else {
							// With an existing operation the event is cancelled, and the operation
							// is replaced by a copy only if the type id actually changes; picking
							// the same type keeps the current operation.
							e.cancelar();
							if (!operacionOld.getTipoOperacion().getId().equals(newTipoOperacion.getId())) {
								operacionNew = OperacionController.this.coreManager.getOperacionManager()
										.obtenerCopiaOperacion(operacionOld, newTipoOperacion, null, true, true, true,
												true);
								model.setOperacion(operacionNew);
								Publisher.pushEvent(new OperacionLoad(model));
							}
						}
						// Runs in both non-rescue cases, after the operation was created or
						// copied.
						pedirDatosComprobanteManual(model, true);
					} catch (final Exception e1) {
						OperacionController.this.logger.error("Imposible crear operacion", e1);
					}
				} else if (OperacionController.this.brasil
						&& newTipoOperacion.getDescripcion().equals("Confirmar Prevenda")) {
					e.cancelar();
					// Drain the SWT display queue (readAndDispatch returns false once nothing is
					// left) so pending UI events are processed before the ECF state is queried.
					while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
						Thread.yield();
					}
					// A concomitant sale opens only when no earlier Z reduction is pending, the
					// fiscal day is open and the current Z has not been emitted; every other case
					// shows the same error.
					if (OperacionController.this.getEcfController().isRZMovimentoAnteriorPendente()) {
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "Redu\u00e7\u00e3o Z pendente!",
								NotificationType.ERROR);
					} else if (OperacionController.this.getEcfController().isDiaFiscalAberto()
							&& !OperacionController.this.getEcfController().isRZMovimentoAtualEmitida()) {
						Publisher.pushEvent(new AbrirVendaConcomitanteEvent(true));
					} else {
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "Redu\u00e7\u00e3o Z pendente!",
								NotificationType.ERROR);
					}
				} else {
					// In rescue mode, whether prices are refreshed is decided from the first
					// rescued operation, and the same flag is passed to inicializarPrecios.
					final boolean actualizarPrecios = debeActualizarPrecios(
							model.getPrimeraOperacionRescatada());

					operacionNew = cambiarTipoOperacionRescate(newTipoOperacion,
							actualizarPrecios);
					e.cancelar();
					// Called before the null check, so it also runs when
					// cambiarTipoOperacionRescate returns null.
					aplicarDatosControlMercaderiaCanasto(operacionNew);

					if (operacionNew != null) {
						OperacionController.this.coreManager.getItemValorManager().inicializarPrecios(
								operacionNew.getComprobante().getItemsValor(),
								actualizarPrecios);

						OperacionController.this.coreManager.getOperacionManager().initializeAll(operacionNew);

						// a temporal sale's promotions and agreements are applied again, as a mass confirmation does, and
						// those of one whose prices were updated (the office fee priced again)
						if (operacionNew.isRescateTemporal() || actualizarPrecios) {
							Publisher.pushEvent(new ConvenioViewRecargar());
						}
						Publisher.pushEvent(new OperacionLoad(OperacionController.this.modelFacturador));
					}
				}

				if ((operacionOld != null) && (operacionNew != null)) {
					try {
						final Long idTipoOperacionOrigen = operacionOld.getTipoOperacion().getId();
						final Long idTipoOperacionDestino = operacionNew.getTipoOperacion().getId();
						if (!idTipoOperacionOrigen.equals(idTipoOperacionDestino)) {
							boolean borroUT = false;
							// When the destination type doesn't trace, the trace events of every
							// comprobante item are cleared and one warning is shown if any were
							// removed. Exceptions here are only printed and don't undo the type
							// change.
							if (operacionNoTraza(idTipoOperacionDestino)) {
								for (final OperacionValor ov : operacionNew.getOperacionesValor()) {
									if (ov.getComprobante()) {
										final Valor v = ov.getValor();
										for (final ItemValor iv : v.getItemsValor()) {
											if (!iv.getEventosTrazabilidad().isEmpty()) {
												iv.getEventosTrazabilidad().clear();
												borroUT = true;
											}
										}
									}
								}
							}

							if (borroUT) {
								final String nombreOperacionNew = operacionNew.getTipoOperacion().getDescripcion();
								NotifierDialog.notify(nombreOperacionNew, "Se eliminaron los eventos de trazabilidad",
										NotificationType.WARN);
							}
						}
					} catch (final Exception e2) {
						e2.printStackTrace();
					}
				}

				// If operacionNew is null, as it is after creating a fresh operation, keeping the
				// same type or taking the Brasil branch, this loop throws and the empty catch
				// leaves hayIVDestino false. Prototype selection and tzEntregaVales therefore run
				// only when a copied or rescued operation has at least one comprobante item.
				boolean hayIVDestino = false;
				try {
					for (final OperacionValor ov : operacionNew.getOperacionesValor()) {
						if (ov.getComprobante()) {
							final Valor v = ov.getValor();
							for (final ItemValor iv : v.getItemsValor()) {
								hayIVDestino = true;
								break;
							}
						}
					}
				} catch (final Exception e2) {
				}

				if (hayIVDestino) {
					// Uses the model's adapter rather than operacionNew directly.
					Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante()));
					OperacionController.this.tzEntregaVales(model);
				}

			}
		});
	}


	/**
	 * Returns true only for the five presupuesto operation types. Any other id, including null,
	 * gives false.
	 */
	protected boolean operacionNoTraza(Long idTipoOperacion) {
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_TC.equals(idTipoOperacion)
				|| TipoOperacion.ID_GENERAR_PRESUPUESTO_INTERNO.equals(idTipoOperacion)
				|| TipoOperacion.ID_PRESUPUESTO_INTERNO.equals(idTipoOperacion)) {
			return true;
		}
		return false;
	}

	protected void addHandlerForOperacionReset() {
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void preEvent(OperacionReset e) {

				OperacionModel model = modelFacturador;

				// EN CASO DE SER UN PUESTO CONCOMITANTE
				// NO SE PERMITE ELIMINAR UNA OPERACIÓN EN CURSO

				if (localSession.getPuestoVenta().isConcomitante()
						&& coreManager.getOperacionManager().validarCantidadItems(model.getOperacion())) {
					// Cancelling does not stop here. The pending-operations question below can
					// still appear for the same reset.
					e.cancelar();
					NotifierDialog.notify(MessagesManager.tra("@@OperationNotAllowed"),
							MessagesManager.tra(
									"@@ThisPositionIsConcomitantYouCannotCancelAnOperationInProgress"),
							NotificationType.ERROR);
				}

				// PERMITO REINICIAR SI HAY OPERACIONES PENDIENTES
				// SIEMPRE QUE SE CONFIRME
				if (operacionesPendientes != null && !operacionesPendientes.isEmpty()) {
					if (OptionDialog.openQuestion("Comprobantes",
							"Aún quedan operaciones sin confirmar. ¿Desea ignorarlas?")) {
						// Accepting drops the whole pending list so the reset goes ahead.
						// Declining cancels the reset and keeps the list.
						operacionesPendientes.clear();
						operacionesPendientes = null;
					} else {
						e.cancelar();
					}
				}
			}

			@Override
			public void runEvent(OperacionReset e) {
				// LIMPIO LA OPERACION
				resetOperacion();
			}

			@Override
			public void postEvent(OperacionReset e) {
				// The audit reset event is pushed after resetOperacion() has cleared the
				// operation.
				Publisher.pushEvent(new AuditoriaResetEvent());
			}

		});
	}

	@SuppressWarnings("unchecked")
	protected void addHandlersParaConfirmacion() {
		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
			@Override
			public void preEvent(OperacionPreConfirm e) {

				logger.debug("PRE Confirmar operación");

				OperacionModel model = e.getSource();
				Operacion operacion = model.getOperacion();

				// APLICAR PROMOCIONES, SI CORRE Y SE APLICARON
				// AUTOMATICAMENTE LOS DESCUENTOS SE DEBE MOSTRAR
				// SEGUN CORRESPONDA UN POPUP INFORMATIVO
				if (e.isMostrarPopupPromociones() && PromocionManager.debeCalcularPromociones(operacion)) {
					// When the applied promotions changed, the first confirm is cancelled so the
					// user sees the popup. The snapshot is copied at the same time, so confirming
					// again with no change goes through.
					boolean mostroPromociones = mostrarPromocionesAplicadasAlConfirmarPrimeraVez(model.getOperacionAdapter());
					if (mostroPromociones) {
						e.cancelar();
					}
				}

				// LLAMAMOS AL VALIDAR LIMITES DE COMPROBANTES
				if(!validarLimitesComprobante(operacion)) {
					e.cancelar();
				}

				// SI DEBE PEDIR AUTORIZACION EN LA TANDA LO VALIDO DESPUES; a confirm already refused (the
				// promotions' popup) saves nothing, so the supervisor is asked when it can
				if (!e.cancelado() && model.getPermisosDeTanda() == null && !limiteDeCreditoAutorizado(model)) {
					e.cancelar();
				}

				if(!validarStockPorItem(model)) {
					e.cancelar();
				}

				if(!validarReciboPorComprobante(model)) {
					e.cancelar();
				}

				// Se controla si hay que seleccionar un prototipo sino se valida si tiene prototipos
				Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante()));

				tzEntregaVales(model);
			}

			private boolean validarReciboPorComprobante(OperacionModel model) {
				Operacion operacion = model.getOperacion();

				// A receipt cancelled by comprobantes is always rejected here, so that id never
				// reaches the item loop below.
				if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "No se permite Cancelar un Recibo Por Comprobantes.");
					NotifierDialog.notify("@@ConfirmarOperacion",
							MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "No se permite Cancelar un Recibo Por Comprobantes.",
							NotificationType.ERROR);
					return false;
				}

				if (operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()
						|| TipoOperacion.ID_ANULAR_RECIBO_CLIENTE.equals(operacion.getTipoOperacion().getId())
						|| TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					// Every item must have a null product name or exactly "MONTO CUENTA
					// CORRIENTE". Items checked before the first mismatch have already had their
					// quantity set to 1.
					for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
						if (itemValor.getProducto().getNombre() != null &&
						!"MONTO CUENTA CORRIENTE".equals(itemValor.getProducto().getNombre())) {
							logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "El nombre del Producto NO corresponde a un RECIBO.");
							NotifierDialog.notify("@@ConfirmarOperacion",
									MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "El nombre del Producto NO corresponde a un RECIBO.",
									NotificationType.ERROR);
							return false;
						}

						// Receipt lines always count as one unit, whatever quantity was entered.
						itemValor.setCantidad(BigDecimal.ONE);
					}
				}

				try {
					if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					}

				} catch (Exception e) {

				}

				return true;
			}

			@Override
			public void runEvent(OperacionPreConfirm e) {

				logger.debug("Preparar confirmación");

				// syncExec runs on the SWT UI thread and blocks the caller until it ends. A
				// RuntimeException there is logged and turns into a cancel.
				Display.getDefault().syncExec(() -> {

					try {

						// GENERAMOS LOS DATOS DE LA OPERACION Y LOS
						// COMPROBANTES PARA SU CONFIRMACION BASICA
						if (!prepararConfirmacion(e.getSource(), e.getFormaCierre())) {
							e.cancelar();
						}

					} catch (RuntimeException ex) {
						logger.error("Error al preparar la confirmación", ex);
						e.cancelar();
					}
				});

			}

		});

		Publisher.addHandler(new EventHandler<OperacionConfirm>(OperacionConfirm.class) {

			@Override
			public void preEvent(OperacionConfirm e) {

				logger.debug("PRE grabado de la operación");

				// Throwable is caught so that even an Error cancels the save instead of letting it
				// proceed.
				try {

					OperacionModel model = e.getSource();
					if (!revalidarControlesQueDependenDeLaTanda(model)) {
						e.cancelar();
					}

				} catch (Throwable ex) {
					logger.error("Error al revalidar los controles de la tanda", ex);
					e.cancelar();
				}

			}

			@Override
			public void runEvent(OperacionConfirm e) {

				logger.debug("Confirmar operación");

				Display.getDefault().syncExec(() -> {
					if (!grabarConfirmacionPreparada(e.getSource(), e.getFormaCierre(), e.isGuardarEventosAInformar())) {
						e.cancelar();
					}
				});
			}

			@Override
			public void postEvent(OperacionConfirm e) {

				logger.debug("POST Confirmar operación");
				System.gc();

				// The next pending operation is processed only when the confirmed model is this
				// controller's facturador model.
				if (isModelFacturador(e.getSource())) {
					procesarSiguienteOperacionPendiente();
				}
			}

		});
	}

	private void tzEntregaVales(OperacionModel model) {
		try {
			Operacion operacion = model.getOperacion();
			if (TipoOperacion.ID_ENTREGAR_VALE.equals(operacion.getTipoOperacion().getId())) {

				// BUSCO ITEMS VALORES SIN EVENTOS DE TRAZABILIDAD
				for (ItemValor iv : model.getOperacionAdapter().getOperacionValorComprobante().getItemsValor()) {

					// This counts the traceability events, one unit each. For example, quantity 3
					// with 2 events triggers loading, while 2 with 2 does not.
					BigDecimal cantidad = BigDecimal.ZERO;
					for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
						cantidad = cantidad.add(BigDecimal.ONE);
					}

					// BigDecimal.equals also compares scale. The count has scale 0, so only a
					// quantity with scale 0 can match it.
					if (!iv.getCantidad().equals(cantidad)) {

						iv.setCargadoDesdeControlMercaderia(true);

						// SI EL ITEM NO CARGO TRAZABILIDAD LANZO EVENTO PARA CARGARLA
						Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(model.getOperacion(), iv, null, Arrays.asList(iv), null,
								true, iv.getEsDesdeLectorBarras()));

						// MARCAMOS LAS UT COMO UTILIZADAS

						Set<EventoTrazabilidad> eventosTrazabilidad = iv.getEventosTrazabilidad();

						for (EventoTrazabilidad et : eventosTrazabilidad) {
							UnidadTrazable ut = et.getUnidadTrazable();
							// Only units whose GTIN is longer than 5 characters are marked
							// dispensed, get stock zero, and get a movement of -1.
							if (ut != null && ut.getGtin() != null && ut.getGtin().length() > 5) {
								et.setEstado("A");

								ut.setDispensada(true);
								ut.setStock(BigDecimal.ZERO);

								// GUARDO LOS DATOS PARA TRAZA
								et.setOperacion(operacion);
								et.setCodMovimientoTraz("E");
								et.setMovimiento(BigDecimal.ONE.negate());

							}
						}

					}

				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the rest of the pre-confirmation still runs.
			e.printStackTrace();
		}

	}

	private boolean mostrarPromocionesAplicadasAlConfirmarPrimeraVez(OperacionAdapter operacionAdapter) {

		// Returns true only when the promotions changed since the last snapshot. No context or no
		// promotion calculation means false with no snapshot taken.
		if(!PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion()))
			return false;

		if(operacionAdapter.getContextoPromocion() == null)
			return false;

		boolean mostroPromociones = false;

		// SE DEBE VER SI DEBEMOS MOSTRAR EL ESTADO DE LAS PROMOCIONES AL CONFIRMAR
		operacionAdapter.getContextoPromocion().actualizarHuboCambiosPromocionesAplicadas(operacionAdapter.getContextoPromocion());

		if(operacionAdapter.getContextoPromocion().huboCambiosPromocionesAplicadas()) {
			mostrarPromocionesAplicadas(operacionAdapter.getContextoPromocion());
			mostroPromociones = true;
		}

		// COPIO LAS PROMOCIONES ACTUALES A PROMOCIONES ANTERIORES
		if(operacionAdapter.getContextoPromocion() != null)
			operacionAdapter.getContextoPromocion().copiarPromocionesActualesAPromocionesAnteriores();

		return mostroPromociones;
	}

	private void mostrarPromocionesAplicadas(ContextoPromocion contextoPromocion) {

		List<String> mensajes = PromocionManager.obtenerMensajesPromocionesAplicadas(contextoPromocion);
		if(!mensajes.isEmpty()) {
			StringBuffer sbPromosAplicadas = new StringBuffer();

			for (String mensajePromo : mensajes) {
				// Each message ends with "\n\r" in the popup text.
				sbPromosAplicadas.append(mensajePromo + "\n\r");
			}

			OptionDialog.openInformation("Promociones aplicadas", sbPromosAplicadas.toString());
		}

	}

	protected void addHandlerForValidacionOnlineRequest() {

		Publisher.addHandler(new EventHandler<ValidacionOnlineRequest>(ValidacionOnlineRequest.class) {
			@Override
			public void preEvent(ValidacionOnlineRequest e) {

				// If any link from row to operation is null, the limit check is skipped and the
				// request is not cancelled.
				if(e != null && e.getSource() != null && e.getSource().getOperacionValor() != null &&
						e.getSource().getOperacionValor().getOperacionAdapter() != null &&
						e.getSource().getOperacionValor().getOperacionAdapter().getOperacion() != null) {

					// VALIDAMOS QUE NO HAYAN SALTADO LIMITES
					if(!validarLimitesComprobante(e.getSource().getOperacionValor().getOperacionAdapter().getOperacion()))
						e.cancelar();
				}

			}
		});
	}

	protected void addHandlerForOperacionLoad() {

		Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {

			@Override
			public void runEvent(OperacionLoad evt) {

				// APLICAR O NO IIBB SIN NOTIFICACION
				aplicarPercepcionIIBB();

				Operacion operacion = evt.getSource().getOperacion();

				// SI EL ITEM VALOR ES UNA RECETA DEBO APLICAR SU TIPO DE VENTA VÁLIDO
				for (OperacionValor ov : operacion.getOperacionesValor()) {

					Valor valor = ov.getValor();

					// Only the first Receta, or the first Factura with PPP price, fires the
					// price-type change. The loop then stops.
					if (valor instanceof Receta) {
						Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(valor.getEntidad()));
						break;
					} else if (valor instanceof Factura
							&& coreManager.getOperacionManager().tienePrecioPPP(operacion)) {
						Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(valor.getCliente()));
						break;
					}

				} // FIN FOR

				// Mandatory dates are requested after the price type has been set.
				pedirFechasObligatorias(operacion);

			}
		});

	}

	@SuppressWarnings("unused")
	private boolean esNotaCreditoDirectaElectronica(Valor comprobante) {
		// SI ES NC sin comprobante y es electronica
		if (comprobante.isAnulador() && comprobante.getComprobante() == null && "E".equals(comprobante.getEsFiscal())) {
			return true;
		}
		return false;
	}

	protected void addHandlerForOperacionPartChange() {

		Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {

			@Override
			public void preEvent(OperacionPartChange e) {

				// For an anulacion, every part change except a reset is cancelled. The close user
				// is still cleared below, even when cancelled.
				if (!(e instanceof OperacionReset) && modelFacturador.getOperacion().isAnulacion()) {
					e.cancelar();
				}

				// A payment-form edition keeps the close user. Any other change requires it again.
				if (!(e instanceof FormaDePagoEdition)) {
					localSession.setUsuarioCierre(null);
				}

			}

			@Override
			public void runEvent(OperacionPartChange e) {

				// APLICAR O NO IIBB SIN NOTIFICACION
				aplicarPercepcionIIBB();

			}

			@Override
			public void postEvent(OperacionPartChange e) {

				// VERIFICAR MONTO OBLIGADO PARA FACTURA DE CREDITO ELECTRONICA
				verificarMontoObligadoFCE();

			}

		});
	}

	protected void addHandlerForOperacionConsultarComprobante() {

		Publisher.addHandler(new EventHandler<OperacionConsultarComprobante>(OperacionConsultarComprobante.class) {

			@Override
			public void runEvent(OperacionConsultarComprobante evt) {
				// Passes null to consultarComprobantes.
				consultarComprobantes(null);
			}

			@Override
			public void preEvent(OperacionConsultarComprobante evt) {

				// NO PERMITO SELECCIONAR OPERACIONES SI HAY VALIDACIONES PENDIENTES
				Operacion operacion = modelFacturador.getOperacion();
				if (existenValidacionesPendientes(operacion)) {

					NotifierDialog.notify("@@OnlineValidation",
							MessagesManager.tra("@@ThereAreUnreversedTransactions"),
							NotificationType.WARN);

					evt.cancelar();
				}

			}

		});

	}

	protected void addHandlerForOperacionCambiarFechaVencimiento() {

		Publisher.addHandler(new EventHandler<OperacionCambiarFechaVencimiento>(OperacionCambiarFechaVencimiento.class) {

			@Override
			public void runEvent(OperacionCambiarFechaVencimiento evt) {

				OperacionModel model = modelFacturador;

				// SI HAY SERVICIOS SE CAMBIAN LAS FECHAS CON EL RANGO DE SERVICIO

				boolean hayServicios = model.getComprobante().isTipoServicio();
				// Service comprobantes change dates whatever the operation type or state. The
				// dialog result is not checked, so the event is never cancelled in this branch.
				if (hayServicios) {
					cambiarFechasComprobante(model.getOperacion(), CambioFechaVencimientoPresupuestoDialog.RangoFechas.SERVICIO);
				}
				// SI NO HAY SERVICIOS SOLO SE PERMITE EN OPERACIONES NUEVAS
				// QUE ADMITEN PEDIR FECHA DE VENCIMIENTO
				else if (permitePedirFechaVencimiento(model.getOperacion()) && model.getOperacion().esNuevo()) {
					// Only a new operation of a type allowed by permitePedirFechaVencimiento
					// reaches here. A false result cancels the event.
					if (!cambiarFechasComprobante(model.getOperacion(), CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO)) {
						evt.cancelar();
					}
				} else {
					// The event is only notified here, not cancelled.
					NotifierDialog.notify("@@CambiarFechaVencimientoPresupuesto",
							"@@EstaFuncionAplicaSoloParaPresupuestosNuevos",
							NotificationType.ERROR);
				}

			}

		});

	}

	/**
	 * Only these four operation types may ask for a due date.
	 */
	private boolean permitePedirFechaVencimiento(Operacion operacion) {
		List<Long> idsOperacion = Arrays.asList(TipoOperacion.ID_EMITIR_PRESUPUESTO,
				TipoOperacion.ID_EMITIR_EVENTO,
				TipoOperacion.ID_VENTA_CON_FACTURA_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME);
		return idsOperacion.contains(operacion.getTipoOperacion().getId());
	}

	@SuppressWarnings("unused")
	private boolean requiereAutorizacionParaPedirFechaVencimiento(Operacion operacion) {
		List<Long> idsOperacion = Arrays.asList(TipoOperacion.ID_EMITIR_PRESUPUESTO,
				TipoOperacion.ID_EMITIR_EVENTO);
		return idsOperacion.contains(operacion.getTipoOperacion().getId());
	}

	private boolean isFechaVencimientoObligatoria(Operacion operacion) {
		// A due date is mandatory only for MiPyME invoice sales.
		return TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME.equals(operacion.getTipoOperacion().getId());
	}

	protected void addHandlerForCloseEvent() {

		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {

			@Override
			public void preEvent(CloseEvent e) {

				OperacionModel model = modelFacturador;
				Operacion operacion = model.getOperacion();
				fillLimitesOperacion(operacion);

				// Only an unsaved operation (null id) that could still be confirmed blocks
				// closing. Its last warnings are shown first.
				if (operacion != null && operacion.getId() == null && model.isConfirmPossible()) {

					if (!model.getLastWarnings().isEmpty()) {
						NotifierDialog.notify("@@Attention", model.getLastWarnings(),
								NotificationType.WARN);
					}

					e.addProblem("Ventas: " + operacion.getTipoOperacion().toString() + " sin confirmar.");
				}
			}

		});

	}

	
	protected void addHandlerForInterconsultaStockEvent() {
		Publisher.addHandler(new EventHandler<InterconsultaStockEvent>(InterconsultaStockEvent.class) {
			@Override
			public void runEvent(InterconsultaStockEvent e) {
				// The stock query runs off the event thread. The busy flag is set and cleared on
				// that worker thread, around the query.
				new Thread(() -> {
					RCPUtils.imBusy(true);
					interconsultaStock();
					RCPUtils.imBusy(false);
				}, "Invocador de Interconsulta de Stock").start();
			}
		});
	}

	
	public void activateMultiplesDepositosContext() {
		boolean usaMultiplesDepositos = Parametro.getManagerInstance().getUsaMultiplesDepositos();
		// Activates only when the parameter is on, nothing is active yet, and the id keeps its
		// expected prefix. Any other case deactivates, so repeated calls never stack activations.
		if (usaMultiplesDepositos && contextMultiplesDepositos == null && contextIdMultiplesDepositos != null
				&& contextIdMultiplesDepositos.startsWith("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController")) {
			contextMultiplesDepositos = getContextService().activateContext(contextIdMultiplesDepositos);
		} else {
			deactivateMultiplesDepositosContext();
		}
	}

	
	private void deactivateMultiplesDepositosContext() {
		if (contextMultiplesDepositos != null) {
			getContextService().deactivateContext(contextMultiplesDepositos);
			// The handle is cleared so a later call to activateMultiplesDepositosContext can
			// activate again.
			contextMultiplesDepositos = null;
		}
	}

	
	protected IContextService getContextService() {
		return PlatformUI.getWorkbench().getService(IContextService.class);
	}

	
	protected void addHandlerForConsultaStockDepositosEvent() {
		Publisher.addHandler(new EventHandler<ConsultaStockDepositosEvent>(ConsultaStockDepositosEvent.class) {
			@Override
			public void runEvent(ConsultaStockDepositosEvent e) {
				consultaStockDepositos();
			}
		});
	}

	
	protected void addHandlerForHistoricoClienteEvent() {
		Publisher.addHandler(new EventHandler<HistoricoClienteEvent>(HistoricoClienteEvent.class) {
			@Override
			public void runEvent(HistoricoClienteEvent e) {
				historicoCliente();
			}
		});
	}

	
	protected void addHandlerForSumaTicketsEvent() {
		Publisher.addHandler(new EventHandler<SumaTicketsEvent>(SumaTicketsEvent.class) {
			@Override
			public void runEvent(SumaTicketsEvent e) {
				sumarTickets();
			}
		});
	}

	
	protected void addHandlerForObservacionTickets() {
		Publisher.addHandler(new EventHandler<ObservacionTickets>(ObservacionTickets.class) {
			@Override
			public void runEvent(ObservacionTickets e) {
				observacionTickets();
			}
		});
	}

	
	protected void addHandlerForResolveCommand() {
		Publisher.addHandler(new EventHandler<ResolveCommand>(ResolveCommand.class) {
			@Override
			public void runEvent(ResolveCommand event) {
				// The event source carries the command text, and the result is written back onto
				// the same event for the sender to read.
				boolean validCommand = resolveCommand((String) event.getSource());
				event.setValidCommand(validCommand);
			}
		});
	}

	
	protected void addHandlerForEntidadComprobanteChange() {
		Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {
			@Override
			public void runEvent(EntidadComprobanteChange e) {
				verificarTX(e.getSource());
			}

			@Override
			public void postEvent(EntidadComprobanteChange e) {
				OperacionModel model = modelFacturador;
				EntidadRelacion convenio = null;
				List<EntidadRelacion> convenios = obtenerConvenios(e.getSource());
				ItemValorView itemValorView = (ItemValorView) RCPUtils.findView(ItemValorView.ID);
				// Auto focus stays off while the convenio selection and price updates run, and is
				// turned back on only at the end of the normal path.
				itemValorView.setAutoFocus(false);
				logger.info("Se desactiva el AutoFoco en ITEM VALOR VIEW");
				logger.info("El foco lo tiene: " + RCPUtils.getFocusControl());
				// This defaults to true and becomes false only when the customer's node says
				// "never". Any failure to read the node keeps the default.
				boolean compraCtaCte = true;
				try {
					EntidadComercial cliente = e.getSource();
					if (NodoPorEntidad.CompraCuentaCorriente.isNunca(cliente.getNodoPorEntidad().getCompraCuentaCorriente()))
						compraCtaCte = false;
				} catch (Exception e1) {
					// si no se puede determinar, se asume que compra en cuenta corriente
				}
				// Cleared before elegirConveniosCliente, which can set it. A value left over from
				// an earlier event would otherwise reset this operation.
				isCancelaRecibo = false;
				convenio = elegirConveniosCliente(convenios, compraCtaCte);
				// Pending UI events are flushed before the reset, and the remaining customer setup
				// is skipped.
				if (isCancelaRecibo) {
					RCPUtils.doEvents();
					Publisher.pushEvent(new OperacionReset(true));
					return;
				}
				// Order matters: the convenio is applied first, then delivery, the price-type
				// change, IIBB perception, and finally the switch to factura.
				agregarConvenioCliente(convenio);
				envioDomicilio(model.getOperacion());
				Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange((Entidad) e.getSource()));
				aplicarPercepcionIIBB();
				cambiarAFactura();
				RCPUtils.doEvents();
				itemValorView.setAutoFocus(true);
				logger.info("Se activa el AutoFoco en ITEM VALOR VIEW");
				logger.info("El foco lo tiene: " + RCPUtils.getFocusControl());
			}
		});
	}

	
	protected void addHandlerForClienteReciboEvent() {
		Publisher.addHandler(new EventHandler<ClienteReciboEvent>(ClienteReciboEvent.class) {
			@Override
			public void runEvent(ClienteReciboEvent e) {
				EntidadComercial entidadComercialCliente = e.getSource();
				generarRecibo(entidadComercialCliente, e);
			}
		});
	}

	
	protected void addHandlerForRescateOperacionTemporal() {
		Publisher.addHandler(new EventHandler<RescateOperacionTemporal>(RescateOperacionTemporal.class) {
			@Override
			public void runEvent(RescateOperacionTemporal evt) {
				// Limits are filled before the confirmation check, even when no operation exists.
				Operacion operacion = modelFacturador.getOperacion();
				fillLimitesOperacion(operacion);
				boolean pedirTT = false;
				// con una operación en curso se pide confirmación antes de rescatar
				if (operacion != null && operacion.getId() == null && modelFacturador.isConfirmPossible()) {
					if (OptionDialog.openConfirm(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.ExistenOperacionesCurso"),
							MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.rescate.DeseaContinuarRescate")))
						pedirTT = true;
				} else {
					pedirTT = true;
				}
				if (pedirTT) {
					// With no current operation, the dialog is opened without a sub-type filter.
					SubTipoValor stv = operacion == null ? null
							: modelFacturador.getOperacion().getComprobante().getSubTipoValor();
					ComprobanteTemporalSearchDialog dialog = obtenerComprobanteTemporalSearchDialog();
					ComprobanteSearchResult res = dialog.show(stv);
					if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
						confirmacionMasiva(res);
					} else if (esAccionControlProductosMultiple(res)) {
						PostCMPOrigen origenAccion = esAccionRescate(res.getAction())
								? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS;
						realizarAccionComprobanteControlProductosMultiple(res.getRows(), true, origenAccion);
					} else {
						ComprobanteSearchAccion accionRes = res.getAction();
						// Any earlier pending list is replaced. Every selected row gets the same
						// action, and the rows are processed one at a time.
						operacionesPendientes = res.getRows().stream()
								.map(row -> new AccionPendiente(row, accionRes)).collect(Collectors.toList());
						procesarSiguienteOperacionPendiente();
					}
				}
			}

			// Runs before runEvent. Cancelling here keeps the rescue dialog from opening while
			// online validations are still unreversed.
			@Override
			public void preEvent(RescateOperacionTemporal evt) {
				Operacion operacion = modelFacturador.getOperacion();
				if (existenValidacionesPendientes(operacion)) {
					NotifierDialog.notify("@@OnlineValidation", MessagesManager.tra("@@ThereAreUnreversedTransactions"),
							NotificationType.WARN);
					evt.cancelar();
				}
			}
		});
	}

	
	protected void addHandlerForPrintPreviewEvent() {
		Publisher.addHandler(new EventHandler<PrintPreviewEvent>(PrintPreviewEvent.class) {
			@Override
			public void runEvent(PrintPreviewEvent evt) {
				showPrintPreview(evt.getSource());
			}
		});
	}

	
	protected void addHandlerForSelectTipoEmisionEvent() {
		Publisher.addHandler(new EventHandler<SelectTipoEmisionEvent>(SelectTipoEmisionEvent.class) {
			@Override
			public void runEvent(SelectTipoEmisionEvent e) {
				openTipoEmisionSearchDialog(e.getSource());
			}
		});
	}

	
	protected void addHandlerForOperacionValorGridRowAdd() {
		Publisher.addHandler(new EventHandler<OperacionValorGridRowAdd>(OperacionValorGridRowAdd.class) {
			@Override
			public void postEvent(OperacionValorGridRowAdd event) {
				// Only unsaved values with a non-zero amount trigger cloning. A row whose valor
				// already has an id, or whose amount is zero or absent, is skipped.
				if (event.getSource().getOperacionValor().getValorUnico().getId() != null)
					return;
				OperacionValorAdapter operacionValor = event.getSource().getOperacionValor();
				if (BigDecimalUtils.zero(operacionValor != null ? operacionValor.getMontoPrincipal() : BigDecimal.ZERO))
					return;
				clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTotalesFormaPagoDeleted() {
		Publisher.addHandler(new EventHandler<TotalesFormaPagoDeleted>(TotalesFormaPagoDeleted.class) {
			@Override
			public void postEvent(TotalesFormaPagoDeleted event) {
				clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTotalesMontoPrincipalChange() {
		Publisher.addHandler(new EventHandler<TotalesMontoPrincipalChange>(TotalesMontoPrincipalChange.class) {
			@Override
			public void runEvent(TotalesMontoPrincipalChange e) {
				// Only an unsaved Billete with a non-zero amount counts as a change to the rescued
				// receipt.
				Valor billete = e.getSource().getOperacionValor().getValorUnico();
				if (billete instanceof Billete && billete.getId() == null
						&& BigDecimalUtils.nonZero(billete.getMontoPrincipal()))
					clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTipoPrecioVentaConfiguradoChange() {
		Publisher.addHandler(new EventHandler<TipoPrecioVentaConfiguradoChange>(TipoPrecioVentaConfiguradoChange.class) {
			@Override
			public void postEvent(TipoPrecioVentaConfiguradoChange e) {
				// Base-price recipes are only needed for the sale-plus-base-price recipe price
				// type.
				if (NodoPorEntidad.TipoPrecio.isVentaMasRecPB(modelFacturador.getOperacion().getTipoPrecioVentaConfigurado()))
					crearOActualizarRecetaPrecioBase(modelFacturador);
			}
		});
	}

  /**
   * Takes a copy of a rescued temporary operation and swaps it into the model, so the receipt that
   * was loaded is treated as replaced rather than edited in place. It does nothing unless there is
   * a comprobante, it is TEMPORAL, the rescued operation is not being ignored, and no clone has
   * been made yet.
   */
  public void clonarOperacionIgnorandoTemporalAnterior(OperacionModel model) {
		try {
			
			if (model.getComprobante() == null)
				return;
			
			if(!model.getComprobante().isEstadoTEMPORAL())
				return;
			

			if (model.getIgnorarOperacionRescatada())
				return;

			
			if (model.isClonarOperacionTemporal())
				return;
			
			Operacion operacion = model.getOperacion();
			
			// The copy is taken from the current operation before any later step changes the
			// model. If the checks below return early, the copy is simply dropped.
			Operacion opCopia = 
					coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, operacion.getTipoOperacion(), null, true, false, true, true);
			
			
			// Cloning only applies when exactly one operation was rescued and it has been saved,
			// meaning it has an id.
			if(model.getUnicaOperacionRescatada() == null 
					|| model.getUnicaOperacionRescatada().getId() == null
					)
				return;
			
			Operacion operacionRescatada = coreManager.getOperacionManager().findById(
				model.getUnicaOperacionRescatada().getId());
				
			// SI LA OPERACION RESCATADA ES DE TIPO GENERAR CANASTO NO SE CLONA
			if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionRescatada.getTipoOperacion().getId()))
				return;
			
			
			coreManager.getOperacionManager().initializeAll(operacionRescatada);
			// The list of rescued operations is replaced by this freshly loaded and fully
			// initialized instance.
			model.setOperacionesRescatadas(Arrays.asList(operacionRescatada));
						
			coreManager.getOperacionManager().reasociarValoresInformativos(operacionRescatada, opCopia);						
			noPisarDatosCreacion(opCopia);					
			opCopia.setRescateTemporal(true);
				
			// This sets the clone flag, so later calls return at the isClonarOperacionTemporal
			// check and the copy is made at most once per rescue.
			clonarTemporal(model);
				
			model.setOperacion(opCopia);
				
			// Only the facturador model announces the reload. Other models are updated without an
			// event.
			if (isModelFacturador(model))
				Publisher.pushEvent(new OperacionLoad(model));
				
					
		}
		
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		
	}
 

	
	/**
	 * Shows the warning only once per model, because the flag is set before the notice. The model
	 * must have a first rescued operation with a comprobante.
	 */
	protected void ignorarRescatada(OperacionModel model) {
		if (model.getIgnorarOperacionRescatada())
			return;
		
		model.setIgnorarOperacionRescatada(true);
		NotifierDialog.notify("@@Receipt", 				                       MessagesManager.tra(
			"@@DueToTheChangesTheOriginalReceiptWillBeReversed", 
				 new String[]{model.getPrimeraOperacionRescatada().getComprobante().toString()}), 
				 NotificationType.WARN);
	}
	
	
	/**
	 * Same one-time rule as ignorarRescatada, but it marks the operation for cloning. Requires a
	 * first rescued operation with a comprobante.
	 */
	protected void clonarTemporal(OperacionModel model) {

		if (model.isClonarOperacionTemporal())
			return;
		
		model.setClonarOperacionTemporal(true);
		
		NotifierDialog.notify("@@Receipt",
			MessagesManager.tra(
				"@@DueToTheChangesTheOriginalReceiptWillBeReversed", 
				new String[]{model.getPrimeraOperacionRescatada().getComprobante().toString()}), 
				NotificationType.WARN);
		
	}
	
	
	/**
	 * Adds at most one base-price recipe per recipe entity. Existing RecetaPrecioBase values are
	 * kept out of the loop by the second instanceof check.
	 */
	private void crearOActualizarRecetaPrecioBase(OperacionModel model) {
		
		for (OperacionValor ov: model.getOperacion().getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof Receta 
					&& !(valor instanceof RecetaPrecioBase)) {
				Receta receta = (Receta) valor;
				RecetaPrecioBase recetaPrecioBase = buscarRecetaPrecioBase(model, receta);	

				if (recetaPrecioBase == null) 
					crearRecetaPrecioBase(model, receta);
			}
		}
		
	}

	
	/**
	 * Matching is by entidad id. Operation values are searched first and then patagonic-price
	 * convenios, and the first match wins. Returns null when neither has one.
	 */
	private RecetaPrecioBase buscarRecetaPrecioBase(OperacionModel model, Receta receta) {
		
		
		for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof RecetaPrecioBase
					&& valor.getEntidad().getId().equals(receta.getEntidad().getId())) {
				return (RecetaPrecioBase) valor;
			}
		}
		
		// La receta precio base también puede estar cargada como convenio de precios patagónicos
		for (OperacionValorAdapterConvenio ovac : model.getOperacionAdapter().getConvenios()) {
			if (ovac instanceof OperacionValorAdapterPreciosPatagonicos) {
				OperacionValorAdapterPreciosPatagonicos ovaPP = (OperacionValorAdapterPreciosPatagonicos) ovac;
				if (ovaPP.getOVARecetaPrecioBase()!=null
						&& ovaPP.getOVARecetaPrecioBase().getEntidad().getId().equals(receta.getEntidad().getId()))
					return (RecetaPrecioBase) ovaPP.getOVARecetaPrecioBase().getConvenioUnico();
			} 
		}
		return null;
	}
	
	
	/**
	 * The new value copies the recipe's properties and items and is attached to the adapter of the
	 * recipe's operation value. That adapter must be an OperacionValorAdapterPreciosPatagonicos,
	 * or the cast fails.
	 */
	private void crearRecetaPrecioBase(OperacionModel model, Receta receta) {
		RecetaPrecioBase recPB = 
				(RecetaPrecioBase)coreManager.getValorManager().crearValor(TipoValor.ID_RECETA_PRECIO_BASE);
		recPB.copyPropertiesFrom(receta);
		coreManager.getOperacionManager().copiarItems(recPB, receta.getItemsReceta(), true, false);
		
		
		OperacionValor ovReceta =  model.getOperacion().getOperacionValor(receta);
		OperacionValorAdapterPreciosPatagonicos ovaPP = 
				(OperacionValorAdapterPreciosPatagonicos) model.getOperacionAdapter().find(ovReceta);		
		ovaPP.setRecetaPrecioBase(recPB, true);
	}
	
	private static class TEmision extends TipoBasic{

		private static final long serialVersionUID = -2406716481341578305L;
		TipoOperacion.TipoEmision tipoEmision;
		public TEmision(TipoOperacion.TipoEmision tipoEmision) {
			this.tipoEmision = tipoEmision;
		}
		public TipoOperacion.TipoEmision getTipoEmision() {
			return tipoEmision;
		}
		/**
		 * MANUAL is always offered first. A centre type named "E" adds only ELECTRONICA; any other
		 * type, or none, adds NORMAL.
		 */
		public static List<TEmision> getList(TipoCentroEmision tce) {
			List<TEmision> l=new ArrayList<TEmision>();
			l.add(new TEmision(TipoOperacion.TipoEmision.MANUAL));			
			if(tce!=null && "E".equals(tce.getNombre())) {
				l.add(new TEmision(TipoOperacion.TipoEmision.ELECTRONICA));
				return l;
			}
			l.add(new TEmision(TipoOperacion.TipoEmision.NORMAL));			
			return l;
		}

		@Override
		public String getDescripcion() {
			return tipoEmision.toString();
		}
	}

	/**
	 * Only a Cliente or a Nodo gets a receipt; any other entity returns before anything changes.
	 */
	private void generarRecibo(
			EntidadComercial entidadComercialCliente, 
			OperacionPartChange evento) {
		List<Valor> valoresCtaCte=null;
		String nombreTipoEntidad=
			entidadComercialCliente instanceof Cliente?"cliente":
			entidadComercialCliente instanceof Nodo?"nodo":
			null;
		if(nombreTipoEntidad==null){			
			return;
		}
		try{
			TipoOperacion tipoOperacion=null;
			boolean isRecibosPorComprobante=false;
			
			// Per-voucher receipts are possible only through a grouping entity, loaded in full to
			// read its flag.
			if (entidadComercialCliente.getEntidadAgrupadora()!=null) {
				EntidadAgrupadora ea=(EntidadAgrupadora)getCoreManager().getGenericEntidadManager().findHeavyById(entidadComercialCliente.getEntidadAgrupadora().getId(),entidadComercialCliente.getEntidadAgrupadora().getTipoEntidad());
				isRecibosPorComprobante=ea.isRecibosPorComprobante();
			}
			
			if (isRecibosPorComprobante) {
				tipoOperacion=coreManager.
				getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES);
			}else {
				tipoOperacion=coreManager.
				getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE);
			}
			
			
			
			Operacion operacionRecibo=
				coreManager.getOperacionManager()
				.obtenerOperacion(
						tipoOperacion, 
						true);
			ItemValor itemValor= crearReciboCliente(
					entidadComercialCliente,
					nombreTipoEntidad, 
					operacionRecibo);

			operacionRecibo.setItemsEditables(Boolean.TRUE);
			// The event is cancelled so the change that triggered it is replaced by the receipt.
			evento.cancelar();
			
			BigDecimal montoCtaCtes=BigDecimal.ZERO;
			if (entidadComercialCliente.getEntidadAgrupadora()!=null) {
				if (isRecibosPorComprobante) {
					List<ReciboComprobanteSearchGridRow> list =cobroPorComprobante(entidadComercialCliente);
					if (list!=null && !list.isEmpty()) {
						
						// Once vouchers are chosen, the amount comes from them, so the items are
						// locked.
						operacionRecibo.setItemsEditables(Boolean.FALSE);
						valoresCtaCte = new ArrayList<Valor>();
						for (ReciboComprobanteSearchGridRow comprobante : list) {
							// Vouchers marked "R" count against the total: 100 and 30 with "R"
							// give 70.
							if ("R".equals(comprobante.getAnulacion())) {
								montoCtaCtes=montoCtaCtes.subtract(comprobante.getMonto());
							}else {
								montoCtaCtes=montoCtaCtes.add(comprobante.getMonto());
							}							
							valoresCtaCte.add(comprobante.getValorComprobante());
							comprobante.getValorComprobante().setEstado(new EstadoValor(EstadoValor.COBRADO));
						}
						
						// A total of zero or below stops here, and no OperacionLoad is pushed.
						if(!BigDecimalUtils.positive(montoCtaCtes)) {
							NotifierDialog.notify(
									"@@CurrentAccount",
									"No se permiten recibos con importe negativo o cero",
									NotificationType.ERROR);
							return;
						}
						
						agregarItemsLiquidacion(valoresCtaCte, operacionRecibo);
						operacionRecibo.getComprobante().addObjetosAdicionales(valoresCtaCte);
					}
					
					
					// Zero here means nothing was chosen or the dialog returned nothing; a
					// negative total already returned above.
					if(BigDecimalUtils.nonZero(montoCtaCtes)) {
						itemValor.setPrecioUnitario(montoCtaCtes);
					}else {
						
						// Declining a receipt without vouchers resets the whole operation.
						if( !validarReciboSinComprobantes()) {
							Publisher.pushEvent(new OperacionReset(true));
							return;
						}else{
							// Accepting rebuilds the receipt as the plain type, with editable
							// items and the price taken from the voucher's principal amount.
							tipoOperacion=
								coreManager.
								getOperacionManager().getTipoOperacionManager()
								.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE);
							operacionRecibo=
								coreManager.getOperacionManager()
								.obtenerOperacion(
										tipoOperacion, 
										true);
							itemValor= crearReciboCliente(
									entidadComercialCliente,
									nombreTipoEntidad, 
									operacionRecibo);
							operacionRecibo.setItemsEditables(Boolean.TRUE);
							evento.cancelar();
							itemValor.setPrecioUnitario(operacionRecibo.getComprobante().getMontoPrincipal());
						}					
					}
				}
			}						
			
			// Reached by every path that builds a receipt, including ones without a grouping
			// entity, where the item price is left as created.
			Publisher.pushEvent(new OperacionLoad(modelFacturador));
		}catch(Exception e1){
			logger.error("Error al cambiar la Operacion",e1);
			NotifierDialog.notify("@@Receipt", "@@ErrorWhenChangingTheOperation", NotificationType.ERROR);
		}
	}

	/**
	 * Binds the customer, makes this the model's current operation and leaves the voucher with one
	 * item of quantity 1.
	 */
	private ItemValor crearReciboCliente(
			EntidadComercial entidadComercialCliente,
			String nombreTipoEntidad, 
			Operacion operacionRecibo) {
		getCoreManager().getGenericEntidadManager().setEntidadValor(operacionRecibo.getComprobante(), entidadComercialCliente);
		modelFacturador.setOperacion(operacionRecibo);
		// Clearing first keeps the created item as the only one.
		operacionRecibo.getComprobante().getItemsValor().clear();
		Producto producto = new Producto();
		producto.setNombre("MONTO CUENTA CORRIENTE");
		TipoAlicuotaIva taiExento=coreManager.getItemValorManager()
				.getProductoManager().getTipoAlicuotaIvaManager().findById(TipoAlicuotaIva.ID_EXENTO);
		producto.setTipoAlicuotaIva(taiExento);
		ItemValor itemValor = coreManager.getValorManager()
				.addItemValor(operacionRecibo.getComprobante(), producto);
		itemValor.setCantidad(BigDecimal.ONE);
		itemValor.setNumeroOcurrencia((short)1);
		if(entidadComercialCliente.getNodoPorEntidad()!=null) {
			NodoPorEntidad.CompraCuentaCorriente compraCuentaCorriente = 
					entidadComercialCliente.getCompraCuentaCorriente();
			// The notice is informative only; the receipt is still returned and used.
			if (NodoPorEntidad.CompraCuentaCorriente.isNunca(compraCuentaCorriente)) {
				NotifierDialog.notify("@@CurrentAccountSale",
						MessagesManager.tra("@@Can'tBeSoldIntoACheckingAccount", 
								new String[] { nombreTipoEntidad }),
						NotificationType.INFO);
			}
		}
		return itemValor;
	}
	
	private boolean validarReciboSinComprobantes() {
		// The dialog result is unboxed, so it must never be null.
		boolean valor = OptionDialog.
				openQuestion("Cliente configurado con Recibo por Comprobantes", "¿Desea realizar un Recibo sin Comprobantes?");
		return valor;

	}
	
	/**
	 * Returns the rows the user picked; the caller treats null and empty alike.
	 */
	private List<ReciboComprobanteSearchGridRow> cobroPorComprobante(Entidad entidadComercialCliente) {
		ReciboComprobantesDialog dialog= new ReciboComprobantesDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				coreManager, 
				puestoVentaManager, 
				getLocalSession().getUsuarioManager(), 
				null, 
				getSubTipoValorCC(), 
				tipoOperacionProvider, 
				localSession, 
				entidadComercialCliente,
				cajaManager);
		return dialog.myShow();
	}
	
	/**
	 * Each item settles one current-account value for its principal amount. The set is attached
	 * only when the voucher is a liquidation voucher; otherwise it is discarded.
	 */
	private void agregarItemsLiquidacion(List<Valor> valoresCtaCte,Operacion operacionRecibo) {
		Set<ItemLiquidacion> itemsLiquidacion=new HashSet<ItemLiquidacion>();
		if (valoresCtaCte!=null) {
			for (Valor valorCtaCte : valoresCtaCte) {
				ItemLiquidacion  il=new ItemLiquidacion();
				il.setComprobanteLiquidacion(operacionRecibo.getComprobante());
				il.setValorPresentado(valorCtaCte);
				il.setMonto(valorCtaCte.getMontoPrincipal());
				itemsLiquidacion.add(il);
			}	
			
			if (operacionRecibo.getComprobante().isComprobanteLiquidacion()) {
				ComprobanteLiquidacion comprobanteLiquidacion=(ComprobanteLiquidacion)operacionRecibo.getComprobante();
				comprobanteLiquidacion.setItemsLiquidacion(itemsLiquidacion);
			}
		}		
	}
	
	/**
	 * Only current-account subtypes visible to the session's node are returned.
	 */
	private List<SubTipoValor> getSubTipoValorCC() {
		List<SubTipoValor> subTiposValor = new ArrayList<SubTipoValor>();
		TipoValor tipoValorCC=coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_CUENTA_CORRIENTE);
		subTiposValor.addAll(tipoValorCC.getSubTiposValor());
		subTiposValor=coreManager.getFiltroPorNodoManager()
				.filtrarPorNodo(subTiposValor, coreManager.getNodoManager().getNodoSesion());		
		return subTiposValor;
	}

	private void openTipoEmisionSearchDialog(
			TipoOperacionSearchGridRow tipoOperacionSearchGridRow) {
		TipoBasicSearchGridRow<TEmision> searchGridRow = new TipoBasicSearchGridRow<>(null);
		// Without an emission centre the type stays null and the list offers MANUAL and NORMAL.
		EntidadThin centroEmisionThin = getLocalSession().getPuestoVenta().getCentroEmisionThin();
		TipoCentroEmision tce = null;
		if(centroEmisionThin!=null) {
			Entidad findHeavyById = coreManager.getGenericEntidadManager().findHeavyById(centroEmisionThin.getId(),
				centroEmisionThin.getTipoEntidad());
			tce=((CentroEmision)findHeavyById).getTipoCentroEmision();
		}		
		List<TEmision> list=TEmision.getList(tce);
		
		TipoBasicSearchDialog<TEmision> dialog = new TipoBasicSearchDialog<TEmision>(
				(Class<? extends TipoBasicSearchGridRow<TEmision>>) searchGridRow.getClass(), 
				new TipoBasicAsyncProvider<TEmision>(list),
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Tipo de Emisión",
				"");
		TipoBasicSearchGridRow<TEmision> row= dialog.show();
		// A null row means the dialog was dismissed, and the operation type is left unchanged.
		if (row!=null){
			// The manager call and the direct setter both run, so the choice takes effect on this
			// instance whether or not the manager applies it.
			coreManager.getOperacionManager().getTipoOperacionManager()
				.setTipoEmisionSiCorrespondeGuardandoEnCache(
						tipoOperacionSearchGridRow.getTipo(),
						row.getTipo().getTipoEmision());
			tipoOperacionSearchGridRow.getTipo().setTipoEmision(row.getTipo().getTipoEmision());
		}
	}
	
	protected void pedirDatosComprobanteManual(OperacionModel model, boolean forzarPedirDatos) {
		// Mass confirmation never opens dialogs, and operations that ignore a quote are skipped
		// too.
		if(model.isProcessingFromConfirmacionMasiva()) {
			return;
		}
		Operacion operacion = model.getOperacion();
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		if(TipoOperacionBase.ID_IGNORAR_PRESUPUESTO.equals(tipoOperacion.getId())) {
			return;
		}
		// Only manual emission asks; forzarPedirDatos asks again even when number and date are
		// already set.
		if(tipoOperacion.isTipoEmisionManual() &&
				(forzarPedirDatos || !datosComprobanteManualCargados(operacion))) {			
			ComprobanteManualDialog dialog = new ComprobanteManualDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					operacion.getComprobante().getCodificacion(),operacion.getComprobante().getFechaEmision(), coreManager.getValorManager());
			// A return of 0 is the JFace OK code; any other result keeps the old data and
			// publishes nothing.
			if(dialog.open()==0) {
				operacion.getComprobante().setCodificacion(dialog.getNumeroComprobante());
				operacion.getComprobante().setFechaEmision(dialog.getFechaEmision());
				Publisher.pushEvent(new ModoManualChanged(model));
			}
		}
	}
	
	private boolean datosComprobanteManualCargados(Operacion operacion) {
		// Both a non-blank number and an issue date are needed.
		if(StringUtils.isBlank(operacion.getComprobante().getCodificacion()) || 
				operacion.getComprobante().getFechaEmision()==null) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when the required dates are present, either already or after the dialog; false if still
	 * missing. The dialog opens only when something is missing.
	 */
	private boolean pedirFechasObligatorias(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		boolean fechaVencObligatoria=isFechaVencimientoObligatoria(operacion);
		// A date range is required only for service vouchers.
		CambioFechaVencimientoPresupuestoDialog.RangoFechas rangoFechas = comprobante.isTipoServicio()?
				CambioFechaVencimientoPresupuestoDialog.RangoFechas.SERVICIO:CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO;
		boolean rangoFechasObligatorio = !CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO.equals(rangoFechas);
		boolean pedirFechas = false;
		if(fechaVencObligatoria && comprobante.getFechaVencimiento()==null) {
			pedirFechas = true;
		}
		if(rangoFechasObligatorio && !isRangoFechasValido(comprobante)) {
			pedirFechas = true;
		}
		if(!pedirFechas) {
			return true;
		}
		cambiarFechasComprobante(operacion, rangoFechas);
		// only the dates that are mandatory have to be filled in
		if(!fechaVencObligatoria || comprobante.getFechaVencimiento()!=null) {
			if(!rangoFechasObligatorio || isRangoFechasValido(comprobante)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Vouchers without a period always count as invalid, so requiring a range for them can never
	 * succeed.
	 */
	private boolean isRangoFechasValido(Valor	 comprobante) {
		if(comprobante instanceof IComprobanteConVencimientoOPeriodo) {
			IComprobanteConVencimientoOPeriodo factura = (IComprobanteConVencimientoOPeriodo)comprobante;
			return factura.isPeriodoValido();			
		}
		return false;
	}

	protected void cambiarAFactura() {
		OperacionModel model=modelFacturador;
		// Only ticket sales to a Cliente switch, and only for VAT codes "I" and "E"; any other
		// code keeps the ticket.
		if(!(model.getOperacion() instanceof OperacionVentaTicket)) {
			return;
		}
		Entidad entidad = model.getOperacion().getComprobante().getEntidadHeavy();
		if(!(entidad instanceof Cliente)) {
			return;
		}		
		Cliente cliente=(Cliente)entidad;
		String descripcionSituacionIVA = "";
		if("I".equals(cliente.getObjSituacionIVA().getCodigoExterno())) {
			descripcionSituacionIVA="Responsable Inscripto";
		}else if("E".equals(cliente.getObjSituacionIVA().getCodigoExterno())) {
			descripcionSituacionIVA="Exento";
		}else {
			return;
		}
		TipoOperacion tipoOperacionFC=coreManager
				.getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_VENTA_CON_FACTURA_POS);
		NotifierDialog.notify(
				"@@Client", 
				MessagesManager.tra("@@ClientChangedToSaleWithInvoice", new String[] {descripcionSituacionIVA}),
				NotificationType.WARN);
		// The switch goes through an event so listeners reload the new type, and the warning is
		// shown before it.
		Publisher.pushEvent(new TipoOperacionChanged(tipoOperacionFC));
	}

	// ============================================================
	// Impresión
	// ============================================================

	/**
	 * Muestra la vista previa de impresión
	 */
	protected void showPrintPreview(TipoOperacion.FormaCierre formaCierre) {
		// Any exception in the preview is printed and logged only. No dialog is opened in that
		// case.
		try {
						
			// Clonar modelo para la simulación de confirmación
			OperacionModel modelClone = (OperacionModel) modelFacturador.clone();
			
			// Chequear si es posible confirmar
			boolean confirmPossible = modelClone.isConfirmPossible();
			
			// Mostrar los errores y advertencias previos
			if (!modelClone.getLastErrors().isEmpty() || !modelClone.getLastWarnings().isEmpty()) {
				// Problems never stop the preview. If confirming is still possible they are shown
				// as a warning, otherwise as an error, and the preview is built either way.
				if (confirmPossible) {
					OptionDialog.openWarning("Problemas", modelClone.getLastErrors() + modelClone.getLastWarnings());
				} else {
					OptionDialog.openError("Errores", modelClone.getLastErrors() + modelClone.getLastWarnings());
				}
			}
			
			/**
			 * Obtener los dispositivos de impresión y confeccionar el título de la vista previa
			 */
			
			StringBuffer titulo = new StringBuffer();
			
			// Confeccionar TEMPLATE
			List<Operacion> operaciones = generarOperacionesParaGrabar(formaCierre, modelClone);
			
			List<String> templates = new ArrayList<String>();
			
			// Runs once before the devices of the generated operations are filled.
			coreManager.getOperacionManager().clear();
			
			for (Operacion operacion : operaciones) {
				coreManager.getOperacionManager().fillDispositivo(operacion);
				for(OperacionValor ov : operacion.getOperacionesValor()){
					Entidad e = ov.getValor().getEntidad();
					if(e.isTipoEntidadEntidadComercial()){
						EntidadComercial ec =  (EntidadComercial) coreManager.getGenericEntidadManager().findHeavyById(e.getId(), e.getTipoEntidad());
						ov.getValor().setEntidadHeavy(ec);
					
						// Carga de datos del cliente
						EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
						if (cliente instanceof Cliente) {
							// Setearle el saldo al cliente
							Nodo nodoSesion = coreManager.getClienteManager().getNodoManager().getNodoSesion();
							cliente.setObjSaldoActual(coreManager.getClienteManager().getSaldoActual((Cliente) cliente, nodoSesion));
							
							// Failures loading client data are only printed, and the preview
							// continues.
							try {
								coreManager.getClienteManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), nodoSesion);
								coreManager.getClienteManager().initialize(cliente, cliente.getNodosPorEntidad());
								coreManager.getOperacionManager().initialize(cliente, cliente.getNodosPorEntidad());
								coreManager.getOperacionManager().initialize(ec, cliente.getNodosPorEntidad());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
						// Node entities are filled through the node manager. For other entities,
						// phones, addresses and nodes per entity each have their own try, so one
						// failure does not skip the rest.
						if(ec.isTipoEntidadNodo()){
							coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) ec, true, true, true);
						}else{
							// Telefonos
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getTelefonos());
							} catch (Exception ex) {
								logger.error(ex);
							}
							
							// Direcciones
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getDirecciones());
							} catch (Exception ex) {
								logger.error(ex);
							}
							
							// Nodos por entidad
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getNodosPorEntidad());
							} catch (Exception ex) {
								logger.error(ex);
							}
						}
						
					}
					// This runs for every value, whether or not its entity is commercial.
					coreManager.getNodoManager().fillNodoEntidadComercial(ov.getValor().getNodoCreacion(), true, true, true);

					// Prescriptions need the plan, its health insurer, the plan's nodes and the
					// prescribed products loaded before rendering.
					if(ov.getValor() instanceof Receta){
						Receta receta = (Receta) ov.getValor();
						PlanObraSocial plan = receta.getPlanOS();
						coreManager.getNodoManager().initialize(plan, plan.getObraSocial());
						coreManager.getGenericEntidadManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(plan), receta.getNodoCreacion());
						coreManager.getOperacionManager().getConvenioManager().fillProductosPrescriptos(receta);
					}
					// Carga los prototipos de valores
					coreManager.getValorManager()
							.getPrototipoCoreManager()
							.agregarPrototipos(operacion, ov.getValor(), true, true);
					
					// Values without a print device add neither a title entry nor a template.
					Dispositivo dispositivoImpresion = ov.getValor().getDispositivoImpresion();
					if (dispositivoImpresion == null) {
						continue;
					}
					
					// Escribe el dispositivo para mostrarlo como título de la vista previa
					titulo.append("Dispositivo: " + dispositivoImpresion);
					
					// Plantilla
					Plantilla plantilla = impresionManager.getPlantilla(dispositivoImpresion,
							ov.getValor().getTipoValor());
					// Si tengo plantilla muestro la vista preliminar
					if (plantilla != null && plantilla.getContenido() != null) {							
						// Escribe la plantilla en el título para el modal de la vista preliminar
						titulo.append(" - Plantilla: " + plantilla);
						
						StringBuffer sb = new StringBuffer();
						sb.append("<" + ov.getValor().getTipoValor().getDescripcion() + ">" + "\n");
						
						OperacionAdapter operacionAdapter = new OperacionAdapter(ov.getOperacion(), coreManager);
						OperacionValorAdapter ova = operacionAdapter.find(ov);
						// With no adapter for this value, nothing is added to the preview for it.
						if (ova != null) {
							// Obtengo el ticket completo multiplicado por las cADs
							String rta = "";
							// If rendering fails, rta stays empty, so the preview shows only the
							// value type header.
							try {
								rta = TemplateUtil.render(plantilla, ova, dispositivoImpresion, null);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							sb.append(rta);
							// Salto de línea final
							sb.append("\n");
							templates.add(sb.toString());
						}
					}
				}
			}
			
			// The dialog opens even when no template was produced.
			PrintPreviewDialog dialog = new PrintPreviewDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Vista previa Impresión" + " - " + titulo.toString(), templates);
			dialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Decides whether the current operation becomes a branch transfer or goes back from transfer
	 * to POS ticket sale. Remittances and receipt entries are never changed.
	 */
	private void verificarTX(EntidadComercial entidadComercial) {
			
		boolean cambiarATx = false;
		
		OperacionModel model = modelFacturador;
		Operacion operacion = model.getOperacion();
		
		// No se valida la transferencia a sucursal si es un remito o un ingreso de recibo
		if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId()) || operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()) return;
		
		// Solo se valida si la entidad comercial es un cliente o un nodo
		if(entidadComercial.isTipoEntidadCliente() || entidadComercial.isTipoEntidadNodo()){
			
			Operacion operacionNew = null;
			
			// The same CUIT as the creating node always forces a transfer and warns the user.
			// Otherwise the entity's TransferenciaSucursal setting decides: PREGUNTA asks, SIEMPRE
			// forces, and any other value means no transfer.
			if(entidadComercial.tieneMismoCuit(operacion.getNodoCreacion())){
				cambiarATx = true;
				NotifierDialog.notify("@@Operation", MessagesManager.tra("@@OperationChangedToTransferIntersucursal"), NotificationType.WARN);
				
			} else {
				EntidadComercial.TransferenciaSucursal confTx = entidadComercial.getTransferenciaSucursalEnum();
				
				// With no setting this returns before the revert branch, so an operation that is
				// already a transfer stays one.
				if(confTx == null) return;
				
				if(EntidadComercial.TransferenciaSucursal.PREGUNTA.equals(confTx)){
					if (OptionDialog.openQuestion("Transferencia A Sucursal", "¿Desea realizar una transferencia a sucursal?")){
						cambiarATx = true;
					}
				} else if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(confTx)){
					cambiarATx = true;
				}
			}
			
			TipoOperacion tipoOperacionTX = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
			
			if(cambiarATx && !model.getOperacion().getTipoOperacion().isTipoOperacionTransferenciaSucursal()){
				// When nothing was rescued, the current operation is set as the only rescued one
				// for the type change and cleared afterwards. An existing rescued list is left as
				// it was.
				boolean eraRescate = model.getOperacionesRescatadas()!=null && !model.getOperacionesRescatadas().isEmpty();
				if(!eraRescate){
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}
				operacionNew =cambiarTipoOperacionRescate(tipoOperacionTX, false);
				if(!eraRescate){
					model.setOperacionesRescatadas(null);
				}
			}else if(!cambiarATx && tipoOperacionTX.equals(model.getOperacion().getTipoOperacion())){
				TipoOperacion tipoOperacionDefault = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_VENTA_CON_TICKET_POS);
				
				boolean eraRescate = model.getOperacionesRescatadas() != null && !model.getOperacionesRescatadas().isEmpty();
				if (!eraRescate) {
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}
				operacionNew = cambiarTipoOperacionRescate(tipoOperacionDefault, false);
				if (!eraRescate) {
					model.setOperacionesRescatadas(null);
				}
			}
			// OperacionLoad is published only when a type change produced a new operation.
			if(operacionNew!=null){
				Publisher.pushEvent(new OperacionLoad(modelFacturador));
			}
		}
	}

	// ============================================================
	// Command Resolver
	// ============================================================
	/**
	 * Resolver comando desde el caja blanca
	 */
	protected boolean resolveCommand(String command) {
		// Returns true only when an operation with this code exists. Only then are its documents
		// queried.
		boolean afirmative = false;
		
		// Resolver comando desde el caja blanca
		Operacion operacionVenta = coreManager.getOperacionManager().findByCodigo(command);			
		if (operacionVenta != null) {			
			consultarComprobantes(operacionVenta);
		}
					
		if (operacionVenta != null) {
			afirmative = true;
		}			
		return afirmative;
	}
	
	// ==================================================
	// Preguntar imprimir Ticket
	// ==================================================
	
	/**
	 * Preguntar al usuario si imprime el valor no fiscal. Confirma también si es
	 * posible la impresión del valor no fiscal.
	 */
	private void validarImprimirTicket(Operacion operacion) {
		
		// Leer el parametro 'imprime ticket, si es posible
		Boolean imprimeTicketParam = null;
		// A null parameter is treated as false, so the user is not asked.
		imprimeTicketParam = Parametro.getManagerInstance().getImprimeTicket();
		
		// Si debo preguntar
		if (imprimeTicketParam != null && imprimeTicketParam
				&& !isComprobanteFiscal(operacion)) {
			
			// Pregunto si desea imprimir el comprobante
			if (OptionDialog.openQuestion("Imprime Comprobante", "¿Desea imprimir el Comprobante?")) {
				
				// Chequear si hay plantillas disponibles para imprimir
				Plantilla plantilla = obtenerPlantilla(operacion);
				// A missing template only notifies. The non-fiscal print flag is left unchanged.
				if (plantilla == null) {
					NotifierDialog.notify("@@ErrorEnLaConfiguracion",
							"@@NoSeEncontraronPlantillasParaEsteComprobante", NotificationType.WARN);
				}
			} else {
				// Pongo en falso el flag de impresión del comprobante
				operacion.setImprimeNoFiscales(false);
			}
		}
	}

	/**
	 * Obtiene la plantilla correspondiente si la hubiere
	 * 
	 * @return la plantilla del comprobante, o null si no se pudo obtener
	 */
	private Plantilla obtenerPlantilla(Operacion operacion) {
		Plantilla plantilla = null;

			try {
				TipoValor tipoValor = operacion.getComprobante().getTipoValor();;
				OperacionValor operacionValor = operacion.getOperacionValorComprobante();

				PuestoVenta puestoVenta = operacion.getPuestoVenta();
				Dispositivo dispositivo = impresionManager.getDispositivo((PuestoVentaThin) puestoVenta, operacionValor);
				// An annulment with no device of its own borrows the device of the original
				// operation's comprobante, looked up on the same sales point.
				if(dispositivo==null && operacion.isAnulacion()) {
					Long idOperacionOriginal = operacion.getIdOperacionOriginal();
					
					if(idOperacionOriginal!=null) {
						Operacion operacionOriginal = coreManager.getOperacionManager().findById(idOperacionOriginal);
						if(operacionOriginal!=null) {
							OperacionValor operacionValorOriginal = operacionOriginal.getOperacionValorComprobante();
							dispositivo = impresionManager.getDispositivo((PuestoVentaThin) puestoVenta, operacionValorOriginal);
						}
					}
				}
				
				// The device may still be null here. Any exception in the lookup is logged at
				// debug level and the method returns null.
				plantilla = impresionManager.getPlantilla(dispositivo, tipoValor);

			} catch (Exception e) {
				logger.debug("Error obteniendo la plantilla", e);

			}

		return plantilla;
	}

	/**
	 * Verifica si el comprobante es fiscal para saber si se pregunta por la
	 * impresion
	 */
	private boolean isComprobanteFiscal(Operacion operacion) {
		// Fills the operation's devices as a side effect. If the check fails, false is returned so
		// the user is still asked about printing.
		try {
			IOperacionManager operacionManager = coreManager.getOperacionManager();
			operacionManager.fillDispositivo(operacion);
			if (operacionManager.getImpresionManager().isAutonumeraValor(operacion.getComprobante())) {
				return true;
			}
		} catch (Exception e) {
			logger.debug("Error buscando los dipositivos mientras se confirmaba el comprobante fiscal", e);
			// si tengo una imnposibilidad de chequearlo mejor pregunto
			return false;
		}
		return false;
	}

	// ============================================================
	// Interconsulta de Stock 
	// ============================================================
	
	@Deprecated
	private InterconsultaStockResult interConsultaStockHttpClient(Set<Producto> productos, List<Long> nodosIds) {
		return interconsultaStockWebServiceClient.execute(nodoManager.getNodoSesion(), productos, nodosIds);
	}
	
	/**
	 * Falls back to the deprecated HTTP client when the response is null or not ok.
	 */
	private InterconsultaStockResult interConsultaStockRestTemplate(Set<Producto> productos, List<Long> nodosIds) {
		InterconsultaStockResponseWS respuesta = interconsultaStockWsManager.interconsultaStock(nodoManager.getNodoSesion().getId(), productos, nodosIds);
        if (respuesta != null && respuesta.isOk()) {
        	return new InterconsultaStockResult(respuesta.getStockProductosSucursales());
        }
        return interConsultaStockHttpClient(productos, nodosIds);
	}

	/**
	 * Collects the distinct products of the valid items, in item order. With no products the
	 * method does nothing and shows nothing.
	 */
	private void interconsultaStock() {
		// 1- Obtener Productos de la operacion
		Set<Producto> productos = new LinkedHashSet<Producto>();
		for (ItemValor itemValor : modelFacturador.getOperacion().getComprobante().getItemsValor()) {
			if (coreManager.getItemValorManager().isValid(itemValor)) {
				productos.add(itemValor.getProducto());
			}
		}
		
		if (!productos.isEmpty()) {
			try {
				// 2- Obtener Sucursales mediante WS
				List<Nodo> sucursales = obtenerSucursales();
				
				// obtenerSucursales has already notified the user when it returns null.
				if (sucursales == null) {
					return;
				}
								
				// 3- Obtener nodos de la empresa a la cual pertenece el nodo del usuario logeado
				List<String> nodosStr = Parametro.getManagerInstance().getNodosInterconsultaStock();
				
				// Branches are queried again and the list is replaced only by a non-empty answer.
				// If the list is still null or empty, the sucursal web service delegate is used.
				ConsultaSucursalesWsClient cswc = new ConsultaSucursalesWsClient(localSession);
		    				
				Nodo nodoSesionSucursal = nodoManager.getNodoSesion();
				List<SimpleNodeDTO> simpleNodoDto = cswc.consultaSucursales(nodoSesionSucursal.getId());
		    	if (simpleNodoDto != null && !simpleNodoDto.isEmpty()) {
		    		sucursales = obtenerListaNodos(simpleNodoDto);
		    	}

		    	if (sucursales == null || sucursales.isEmpty()) {
					sucursales = sucursalWebServiceDelegate.getSucursales();
					if (sucursales == null) {
			    		logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");
			            // The notification is posted to the display thread with asyncExec.
			            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",
								"@@NoSePudoRealizarConsultaSucursales", NotificationType.ERROR));
			    	    return;
			    	}
			    }
		    	
				List<Nodo> nodos = nodoManager.getNodosPorNombreSucursal(nodosStr, sucursales);
				
				// If no node matches the configured names, the last-level nodes of the branches
				// are queried instead.
				if (nodos.size() == 0) {
					nodos = nodoManager.getNodosUltimoNivel(sucursales);
				}
				
				nodoManager.fillNodoEntidadComercial(nodos, false, false, false);	
				
				// The API client is tried first. RestTemplate is used when the API gives no
				// details or its result cannot be transformed.
				boolean statusOK = ejecutarInterconsultaConApi(nodos, productos);
				
				if(!statusOK) {
					ejecutarInterconsultaConRestTemplate(nodos, productos);
				}
			} catch (Exception e) {
				logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.", e);
				PlatformUI.getWorkbench().getDisplay().asyncExec( () -> NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR));
				return;
			}
		}
	}
	
	/**
	 * Returns true only when results were shown.
	 */
	private boolean ejecutarInterconsultaConApi(List<Nodo> nodos, Set<Producto> productos) {
		
		Nodo nodoSesion = nodoManager.getNodoSesion();
		InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(localSession);
		
		List<DetallesPorNodoJS> detallesPorNodoJS = icswc.interconsultaStockConApi(nodoSesion, productos, nodos);
		
		if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
			
			InterconsultaStockResult resultados = icswc.transformJSAPI(detallesPorNodoJS);
			
			if (resultados == null) {
				return false;
			}

			// Mostrar resultados
			mostrarResultadosInterconsultaStock(productos, nodos, resultados);
			return true;
		}
		return false;
	}
	
	private void ejecutarInterconsultaConRestTemplate(List<Nodo> nodos, Set<Producto> productos) {
		
		logger.warn("Enviando Interconsulta de Stock con RestTemplate");
		List<Long> nodosIds = nodoManager.getIds(nodos);		
		
		InterconsultaStockResult resultados = interConsultaStockRestTemplate(productos, nodosIds);

		if (resultados == null) {
			logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
			NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
			return;
		}

		// Mostrar resultados
		mostrarResultadosInterconsultaStock(productos, nodos, resultados);
		System.out.println("Interconsulta de Stock con RestTemplate : OK!");
	}
	
	/**
	 * A null result is ignored. The dialog is shown asynchronously on the display thread.
	 */
	private void mostrarResultadosInterconsultaStock(Set<Producto> productos, List<Nodo> nodos, InterconsultaStockResult interconsultaStockResult) {
		if (interconsultaStockResult == null) {
			return;
		}
		// Mostrar resultados
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> 
						new StockIntersucursalDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								productos, nodos, interconsultaStockResult).show());
	}
	
	/**
	 * Returns null when the service answers null or empty, after logging and notifying the user.
	 */
	private List<Nodo> obtenerSucursales() {
		List<Nodo> sucursales = null;
		ConsultaSucursalesWsClient cswc = new ConsultaSucursalesWsClient(localSession);
		Nodo nodoSesionSucursal = nodoManager.getNodoSesion();
		List<SimpleNodeDTO> simpleNodoDto = cswc.consultaSucursales(nodoSesionSucursal.getId());
    	if (simpleNodoDto != null && !simpleNodoDto.isEmpty()) {
    		sucursales = obtenerListaNodos(simpleNodoDto);
    	}
		if (sucursales == null) {
    		logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");	            	    		
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",  "@@NoSePudoRealizarConsultaSucursales", NotificationType.ERROR));
    	    return null;
    	}
		return sucursales;
	}
	
	/**
	 * Si es con multiples depósitos habilitado se muestra la consultaDepositos se obtienen para cada producto que contiene el comprobante
	 * los items de la entidad depósito visibles y ademas el depósito actual en el que se esta loggeado, aunque sea no visible para tener
	 * noción del stock en el propio por más que este no sea visible.
	 */
	private void consultaStockDepositos() {
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()){			
			Set<Producto> productos = new LinkedHashSet<Producto>();
			for(ItemValor itemValor : modelFacturador.getOperacion().getComprobante().getItemsValor()){
				if (coreManager.getItemValorManager().isValid(itemValor)) {
					productos.add(itemValor.getProducto());
				}
			}
			
			if(!productos.isEmpty()){
				try {
					Nodo nodoPropio = getNodoManager().getNodoSesion();
					List<Deposito> depositos = depositoManager.findDepositosVisibles(nodoPropio);
					
					//Se agrega el depósito propio para que se pueda obtener su stock
					String miDeposito = getLocalSession().getDepositoOrDefault1().toString();
					List<Deposito> depositosNoVisibles = getDepositoManager().findDepositosNoVisibles(nodoPropio);
					for( Deposito miDepositoNoVisible: depositosNoVisibles ){
						if(miDepositoNoVisible.getCodigo().equals(miDeposito)){
							//Agrego depósito
							depositos.add(miDepositoNoVisible);
							break;
						}
					}
					
					Collections.sort(depositos, (d1, d2) -> {
					    // Deposit codes must parse as integers. A non-numeric code throws, the
					    // catch below only prints it, and no dialog is shown.
					    int compareDeposito = Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
					    if (compareDeposito != 0) {
					        return compareDeposito;
					    }
					    return Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
					});
					
										
					Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes = obtenerStockProductosDepositos(productos, nodoPropio, depositos);
					if(consultaDepositoStockRes != null){
						// Dialogs go through asyncExec so they run on the display thread, not on
						// the thread running this query.
						PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
							new StockDepositosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),productos,depositos,consultaDepositoStockRes).show();
						});
					} else {
						logger.error("Error al acceder al servicio de consulta de depósitos de stock.");
						PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
							NotifierDialog.notify("Error en Consulta", "No se pudo realizar la consulta de Depósitos de Stock", NotificationType.ERROR);
						});					
					}									
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private Map<Long,Map<Short,BigDecimal>> obtenerStockProductosDepositos(Set<Producto> productos, Nodo nodoPropio, List<Deposito> depositos) {
		Map<Long,Map<Short,BigDecimal>> productoDepositoStockMap = new HashMap<Long,Map<Short,BigDecimal>>();
		for(Producto producto : productos){
			Map<Short,BigDecimal> depositoStockMap = new HashMap<Short, BigDecimal>();
			for(Deposito deposito : depositos){
				// The stock value is saved before the per-deposit fill and restored after it, so
				// each product leaves the loop with the value it came in with, whatever the fill
				// call left in it.
				String stockActualyAcumulado = producto.getStockActualyAcumulado();
				coreManager.getValorManager().getItemValorManager().getProductoManager().fillStockAPI(Arrays.asList(producto), nodoPropio, Arrays.asList(deposito.getIdCodigo()), false, false);
				// Each fill asks for a single deposit, so the stock read here belongs to that
				// deposit alone. One product with three deposits makes three fill calls.
				BigDecimal stockActualDeposito = producto.getStockActual(Arrays.asList(deposito.getIdCodigo()));
				depositoStockMap.put(deposito.getIdCodigo(), stockActualDeposito);
				producto.setStockActualyAcumulado(stockActualyAcumulado);
				
				if(producto.getNodoPorProductoMasCercano()!= null && producto.getNodoPorProductoMasCercano().getStockPendiente()!=null) {
					System.out.println(producto.getNombre() + "- Pendiente = " + producto.getNodoPorProductoMasCercano().getStockPendiente());
				}
			}
			// The TreeMap orders each product's stock by deposit id code. Codes entered as 5, 2, 9
			// come out as 2, 5, 9.
			TreeMap<Short, BigDecimal> ordenado = new TreeMap<Short, BigDecimal>(depositoStockMap);
			productoDepositoStockMap.put(producto.getId(), ordenado);
		}	
		return productoDepositoStockMap;
	}
	
	/**
	 * Consulta el histórico de compras del cliente.
	 */
	private void historicoCliente() {
		EntidadThin cliente = modelFacturador.getOperacion().getComprobante().getEntidadThin();
		
		// The default client has no history to show, so neither service is called for it.
		if (!cliente.getId().equals(coreManager.getClienteManager().getIdEntidadDefault())) {
			
			List<HistoricoCompraCliente> historicoCompraCliente = null;
			
			try{
				//intentar primero con los service FT
				HistoricoVentasWsClient hvwc = new HistoricoVentasWsClient(localSession);
				// A failure here is only printed, and the code falls through to the second
				// service.
				historicoCompraCliente = hvwc.consultaHistoricoVentasCliente(cliente.getId());
			}catch (Exception e) {
				System.out.println("Error " + e.getMessage());
			}
			
			// The fallback runs on an empty result as well as on a failure.
			if (historicoCompraCliente == null || historicoCompraCliente.isEmpty()) {
				//si aún no hay resultados, probar con el web service de histórico de clientes
				historicoCompraCliente = historicoClienteWebServiceClient.execute(cliente.getId());
			}

			if (historicoCompraCliente != null && !historicoCompraCliente.isEmpty()) {
				new HistoricoClienteDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), historicoCompraCliente).show();
			}
		}
	}
	
	private boolean cambiarFechasComprobante(final Operacion operacion, final CambioFechaVencimientoPresupuestoDialog.RangoFechas rangoFechas) {

		
		final boolean pedirAutorizacion = requiereAutorizacionParaPedirFechaVencimiento(operacion);
		final boolean fechaVencimientoObligatoria = isFechaVencimientoObligatoria(operacion);
		
		Valor comprobante = operacion.getComprobante();

		// Comprobantes without expiry or period need no change and count as success. This check
		// comes before any authorization prompt.
		if (!(comprobante instanceof IComprobanteConVencimientoOPeriodo)) {
			return true;
		}
		// False is returned only when authorization is denied. A cancelled dialog still returns
		// true.
		if (pedirAutorizacion && !isAuthorized(operacion, "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas", operacion.getTipoOperacion().getNombre())) {
			return false;
		}

		final IComprobanteConVencimientoOPeriodo comp = (IComprobanteConVencimientoOPeriodo) comprobante;

		final Calendar fechaVenc;

		if (comp.getFechaVencimiento() != null) {
			fechaVenc = comp.getFechaVencimiento();
		} else {
			// With no expiry date stored, the dialog starts from now.
			fechaVenc = Calendar.getInstance();
		}
		Calendar perFecDesde = comp.getPeriodoFechaDesde();
		Calendar perFecHasta = comp.getPeriodoFechaHasta();
		
		//Fecha actual formateada en mes/año
		final SimpleDateFormat myFmt = new SimpleDateFormat("MM/yyyy");
		final String mesAnioActual = myFmt.format(Calendar.getInstance().getTime());
		
		if (perFecDesde == null) {
			try {
				// With no start date, the period starts on the first day of the current month. If
				// parsing fails it stays null and is passed to the dialog as null.
				perFecDesde = DateUtils.getFirstDayFromMonthWithFormatMonthYearSlash(mesAnioActual);
			} catch (ParseException e) {
				logger.error(e);
			}
		}
		
		if (perFecHasta == null) {
			perFecHasta = Calendar.getInstance();
		}

		final CambioFechaVencimientoPresupuestoDialog cpd = new CambioFechaVencimientoPresupuestoDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell(), fechaVenc, perFecDesde, perFecHasta, fechaVencimientoObligatoria, rangoFechas);

		if (!cpd.show()) {
			// Se apretó cancelar, termino de laburar.
			return true;
		}
		final Calendar fechaVencimiento = cpd.getFechaVencimiento();
		// This is stored even when null, so the dialog can clear the expiry date. The notice is
		// shown only for a non-null date.
		comp.setFechaVencimiento(fechaVencimiento);

		if(fechaVencimiento != null){
			final String tvDesc = operacion.getComprobante().getTipoValor().getDescripcion();

			NotifierDialog.notify("@@ChangeOfExpirationDate", MessagesManager.tra("@@ExpirationDateHasBeenChanged",
				new String[] { tvDesc, ApplicationConfigurationsFormatters.formatDate(fechaVencimiento) }), NotificationType.INFO);
		}
		// The period dates are always overwritten with the dialog's values once it is accepted.
		comp.setPeriodoFechaDesde(cpd.getFechaDesde());
		comp.setPeriodoFechaHasta(cpd.getFechaHasta());
		
		return true;
	}

	private void openTipoOperacionSearchDialog(boolean readOnly, boolean esRescate, boolean rescatando, List<Operacion> operaciones) {
		
		Operacion primeraOperacion = null;
		// Paths that read primeraOperacion's comprobante (rescue, rescatando, readOnly) need a
		// non-empty list, or they fail on null.
		if(operaciones!= null && !operaciones.isEmpty()){
			primeraOperacion = operaciones.get(0);
		}
		List<TipoOperacion> tipoOperacionesVisibles = null;
		if (brasil) {
			IECFController ecf = getEcfController();
			if (!ecf.isConcomitante()) {
				if (esRescate) {
					//Mientras no estén los métodos fiscales implementados tiene excepción propia en rescate
					tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
				} else {
					//Mientras no estén los métodos fiscales implementados permite todo excepto rescate propio 
					tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
				}
				// Without concomitant control, manual notes are never offered.
				eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
			} else {
				if (esRescate) {
					if (!ecf.isImpressoraCarregada()) {
						// A rescue cannot go on without the printer loaded: the user sees an error
						// and no dialog opens.
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "ECF não carregado ou não operacional!", NotificationType.ERROR);
						return;
					}
					//Mientras no estén los métodos fiscales implementados tiene excepción propia en rescate
					if (ecf.isDiaFiscalAberto() && ecf.isRZMovimentoAtualEmitida()) {
						tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
					} else {
						//Solo permite la confirmación, lo rescata operación habitual
						tipoOperacionesVisibles = new ArrayList<TipoOperacion>();
						//Prevenda
						TipoOperacion tipoPrevenda = new TipoOperacion();
						tipoPrevenda.setId(TipoOperacion.ID_VENTA_CON_TICKET_POS);
						tipoPrevenda.setDescripcion("Confirmar Prevenda");
						tipoPrevenda.setCodigoRapido("P");
						tipoOperacionesVisibles.add( tipoPrevenda );
					}
				//Operacion Habitual
				} else {
					tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
					
					//Si no está cargada la impresora o no hay rz o dia fiscal abierto se quita la nota manual
					if (!(ecf.isImpressoraCarregada() && ecf.isRZMovimentoAtualEmitida() && ecf.isDiaFiscalAberto())) {
						eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
					}
				}
			}			
		} else {
			//De momento tx diferida no stricto sensu a traves de tooglebutton "rescatando"
			if (rescatando) {
				tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
				// Events cannot be emitted while rescuing.
				eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_EMITIR_EVENTO);
			} else { 
				tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
			}
			// Outside Brasil, manual notes are always removed, whichever list was used.
			eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
			
			if (primeraOperacion != null) {
				eliminarTiposOperaciones(tipoOperacionesVisibles, primeraOperacion);
			}
		}

		if (readOnly) {
			// The visible list must be mutable. In readOnly mode it shrinks to the first
			// operation's own type.
			tipoOperacionesVisibles.clear();
			tipoOperacionesVisibles.add(primeraOperacion.getTipoOperacion());
		}
		TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoOperacionesVisibles);
		if (readOnly) {
			dialog.setConfirmWhenUniqueResult(false);
		}
		final OperacionModel model = modelFacturador;
		final TipoOperacionSearchGridRow row = dialog.show();
		if (row != null) {
			final TipoOperacion tipoOp = row.getTipo();

			// The change is refused only when all three hold: the type is not a definitive ticket,
			// factura or transfer, the model forbids editing items, and it is not a canasto to
			// remito step.
			if (!esTkFcTxDefinitivo(tipoOp)
					&& !model.permiteEditarItems() 
					&& !esCanastoRemito(primeraOperacion, row)) {
				NotifierDialog.notify("@@ChangeOperation", "@@ThereArePreviousValidationsOperationChangeNotAllowed", NotificationType.WARN);
				
				return ;
			}
			
			//Se fija el tipo de emisión si corresponde.
			this.coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
			
			if (!validarPermisosOperacion(primeraOperacion, tipoOp, model.isRescate())) {
				return;
			}
			
			if (primeraOperacion != null) {
				// The model keeps its current operation when there is no first operation.
				model.setOperacion(primeraOperacion);
			}
			
			// The event is published last, only after permissions pass and the model is updated.
			Publisher.pushEvent(new TipoOperacionChanged(tipoOp));
		}
	}

	/**
	 * Si es una NC directa y no es un rescate, debe autorizar.<br>
	 * Si es un Presupuesto o un Encargo (a cliente, interno o por demanda no satisfecha) debe autorizar.
	 * 
	 * @param operacion
	 *            la operación de origen, puede ser null
	 * @param tipoOp
	 *            el tipo de operación
	 * @param esRescate
	 *            true si es un rescate de comprobante o false en caso contrario
	 * @return true si puede usar la operación
	 */
	private boolean validarPermisosOperacion(final Operacion operacion, final TipoOperacion tipoOp, boolean esRescate) {
		if (TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(tipoOp.getId())) {
			if (!esRescate) { // No autoriza la NC Directa en caso de que sea un rescate
				// pido permisos si el IDComprobante = null = NC Directa
				if ((operacion == null || operacion.getComprobante() == null || operacion.getComprobante().getComprobante() == null) &&
						!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Nota de crédito", Acciones.NOTADECREDITODIRECTA.toString())) {
					return false;
				}
			}
			
		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(tipoOp.getId())) {
			// Display.getCurrent() is set only on the UI thread, so these checks must run there.
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Presupuesto", Acciones.EDITARPRESUPUESTO.toString())) {
				return false;
			}
			
		} else if (TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Cliente", Acciones.PEE.toString())) {
				return false;
			}
			
		} else if (TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Interno", Acciones.PEEI.toString())) {
				return false;
			}
			
		}else if (TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Demanda no satisfecha", Acciones.PEED.toString())) {
				return false;
			}
		}
		
		// Types not listed here need no authorization.
		return true;
	}

	/**
	 * Si se genera canasto y luego se quiere emitir remito del mismo
	 */
	private boolean esCanastoRemito(Operacion opOrigen, TipoOperacionSearchGridRow row) {
		
		// With no origin operation this can never be a canasto to remito step.
		if (opOrigen == null) {
			return false;
		}
		if (TipoOperacion.ID_GENERAR_CANASTO.equals(opOrigen.getTipoOperacion().getId())
				&& TipoOperacion.ID_EMITIR_REMITO.equals(row.getTipo().getId())) {
			return true;
		}
		
		return false;
	}

	/**
	 * Filtra los tipos de operación según la configuración de TransferenciaSucursal de la entidad del comprobante:
		- Si es SIEMPRE se quitan las operaciones fiscales de venta
		- Si es NUNCA se quitan las transferencias a sucursal
	 * @param tipoOperacionesVisibles
	 * @param primeraOperacion
	 */
	private void eliminarTiposOperaciones(List<TipoOperacion> tipoOperacionesVisibles, Operacion primeraOperacion) {
		Valor comprobante = primeraOperacion.getComprobante();
		if (comprobante == null) {
			return;
		}
		EntidadComercial ec = comprobante.getEntidadComercial();
		// A client or node with the same CUIT as the creating node keeps every type.
		if (ec != null && (ec.isTipoEntidadCliente() || ec.isTipoEntidadNodo()) && ec.tieneMismoCuit(primeraOperacion.getNodoCreacion())) {
			//Entidad con el mismo CUIT que el nodo de creación: no se filtra
			return;
		} 
		
		EntidadComercial.TransferenciaSucursal confTx = getConfTxDeOperacion(primeraOperacion);
		
		if (confTx == null) {
			return;
		}
		// Values other than SIEMPRE and NUNCA leave the list unchanged.
		if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(confTx)) {
			tipoOperacionesVisibles.removeIf(TipoOperacionBase::isTipoOperacionFiscalVenta);
		} else if (EntidadComercial.TransferenciaSucursal.NUNCA.equals(confTx)) {
			tipoOperacionesVisibles.removeIf(TipoOperacionBase::isTipoOperacionTransferenciaSucursal);
		}
	}

	private EntidadComercial.TransferenciaSucursal getConfTxDeOperacion(Operacion operacion) {
		// The caller has already checked that the comprobante is not null.
		EntidadComercial ec = operacion.getComprobante().getEntidadComercial();
		// Only client and node entities carry this setting; any other entity type gets null, which
		// means no filtering.
		if (ec == null || !(ec.isTipoEntidadCliente() || ec.isTipoEntidadNodo())) {
			return null;
		}
		return ec.getTransferenciaSucursalEnum();
	}

	private boolean esTkFcTxDefinitivo(TipoOperacion tipoOp) {
		if (TipoOperacionBase.ID_VENTA_CON_FACTURA_POS.equals(tipoOp.getId()) 
				|| TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME.equals(tipoOp.getId())
				|| TipoOperacionBase.ID_VENTA_CON_TICKET_POS.equals(tipoOp.getId())
				|| TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(tipoOp.getId())
				) {
			return true;
		}
		return false;
	}

	private List<TipoOperacion> getOperacionesPosibles(final boolean rescate, final Operacion operacion) {

		final List<TipoOperacion> tipoOperacionesVisibles;
		if (rescate) {
			// In a rescue, operacion must not be null.
			tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(operacion.getComprobante());	
		} else {
			tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
		}

		return tipoOperacionesVisibles;
	}

	/**
	 * Elimina el tipo de operación con el id pasado por parámetro.
	 * 
	 * @param listaTipoOperacion
	 *            la lista de tipos de operación
	 * @param id
	 *            el id del tipo de operación a eliminar
	 * 
	 * @return true si se eliminó el tipo de operación o false sino existe en la lista
	 */
	private boolean eliminarTipoOperacion(List<TipoOperacion> listaTipoOperacion, Long id) {

		// The id must not be null, since the comparison unboxes it. Negative ids and empty lists
		// are left untouched.
		if (listaTipoOperacion != null && !listaTipoOperacion.isEmpty() && id >= 0) {

			for (int i = 0; i < listaTipoOperacion.size(); i++) {
				if (listaTipoOperacion.get(i).getId().equals(id)) {
					// Only the first match is removed; a list holding the id twice keeps the
					// second.
					listaTipoOperacion.remove(i);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Retorna true si existen validaciones pendientes.
	 * @param opVta la operación a revisar, o null para usar la del modelo
	 */
	private boolean existenValidacionesPendientes(Operacion opVta) {

		final Operacion operacion = opVta != null ? opVta : modelFacturador.getOperacion();
		if (operacion == null) {
			return false;
		}

		if (operacion.isOperacionValidadaOnline()) {
			// Hay validaciones pendientes
			return true;

		} else if (!operacion.isValidadaOnline()) {
			// No existen validaciones pendientes
			return false;
		}

		// Reached only when the operation is validadaOnline but not operacionValidadaOnline. The
		// warning is always shown, yet a temporary rescue still returns false.
		NotifierDialog.notify("@@OnlineValidation", MessagesManager.tra("@@ThereAreUnreversedTransactions"), NotificationType.WARN);
		return !operacion.isRescateTemporal();
	}

	// ---------------------------------------------------------------------------
	//  ENUM: RutaConfirmacionMasiva
	// ---------------------------------------------------------------------------

	/**
	 * Cuál ruta de acción debe ejecutarse tras el filtro de incompatibilidades
	 * en {@link #confirmacionMasiva(ComprobanteSearchResult)}.
	 */
	enum RutaConfirmacionMasiva {
		/** Hay TEMPORALs que se deben controlar de mercadería. */
		CONTROL_DE_MERCADERIA,
		/**
		 * No se deben controlar, pero al menos una operación tiene tipo de
		 * operación definitiva nulo → se rescata una a una.
		 */
		RESCATE_SIN_TIPO_DEFINITIVO,
		/** Todas las operaciones están listas para confirmación masiva directa. */
		CONFIRMACION_MASIVA
	}

	// ---------------------------------------------------------------------------
	//  CONSULTA / BÚSQUEDA DE COMPROBANTES
	// ---------------------------------------------------------------------------

	/**
	 * Abre el diálogo de búsqueda de comprobantes y delega la acción elegida
	 * por el usuario al flujo correspondiente.
	 *
	 * <p>Si {@code opVta} es {@code null} se toma el último comprobante guardado
	 * del modelo; si no, se considera leída por código de barras y, cuando es
	 * TEMPORAL, se abre el diálogo de comprobantes temporales.
	 *
	 * @param opVta operación a consultar, o {@code null}
	 */
	private void consultarComprobantes(Operacion opVta) {
		OperacionModel model = modelFacturador;

		boolean codBarras = false;
		// Se siguen los flujos para la búsqueda de valores.
		if (opVta == null) {
			// En este caso la operacion fue creada y guardada con
			// anterioridad. Se obtiene a partir del modelo
			// de FTPos.
			if (model.getUltimoComprobanteGuardado() != null) {
				Long idOperacion = model.getUltimoComprobanteGuardado().getId();
				if (idOperacion != null) {
					// Without an id, the saved voucher is not reloaded and opVta stays null.
					opVta = coreManager.getOperacionManager().findById(idOperacion);
				}
			}
		} else {
			// Se recupera la operacion-valor y los Items-Valor.
			List<? extends OperacionValor> operacionesValor = coreManager.getOperacionValorManager().find(opVta);
			// A LinkedHashSet keeps the order returned by find and drops entries that are equal.
			opVta.setOperacionesValor(new LinkedHashSet<OperacionValor>(operacionesValor));
			coreManager.getOperacionManager().initialize(opVta.getComprobante(), opVta.getComprobante().getItemsValor());
			codBarras = true;
		}
		// The model keeps whatever was found. When the last saved voucher has no id, it is set to
		// null, and the general dialog opens with no initial operation.
		model.setUltimoComprobanteGuardado(opVta);
		ComprobanteSearchResult res;
		// The temporal dialog is used only for an operation read by barcode. One taken from the
		// model always goes to the general dialog, even when it is TEMPORAL.
		if (opVta != null && opVta.getComprobante().isEstadoTEMPORAL() && codBarras) {


			ComprobanteTemporalSearchDialog dialog = obtenerComprobanteTemporalSearchDialog();
			dialog.setOperacionSelected(opVta);
			dialog.setCodigoBarras(true);
			res = dialog.show(opVta.getComprobante().getSubTipoValor());
		} else {
			ComprobanteSearchDialog dialog = obtenerComprobanteSearchDialog();
			dialog.setOperacionInicial(model.getUltimoComprobanteGuardado());
			res = dialog.showDialog();
		}
		if (facturarJuntos(res)) {
			return;
		}
		if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
			// The single-row condition keeps a multi-row selection from being confirmed twice. For
			// two or more rows, facturarJuntos has already run confirmacionMasiva and returned
			// false, so this branch confirms only a lone row and otherwise just ends the flow.
			if (!CollectionUtils.isEmpty(res.getRows()) && res.getRows().size() == 1) {
				confirmacionMasiva(res);
			}
			return;
		}

		if(esAccionControlProductosMultiple(res)) {
			// A rescue action uses the INDIVIDUAL origin; any other action uses AMBOS.
			PostCMPOrigen  origenAccion = esAccionRescate(res.getAction())? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS;
			realizarAccionComprobanteControlProductosMultiple(res.getRows(), esAccionRescate(res.getAction()), origenAccion);
			return;
		}

        final ComprobanteSearchAccion accionRes = res.getAction();
        // This replaces any earlier queue with one entry per selected row, all carrying the same
        // action, so three rows give three entries. Only the first starts here; the rest wait for
        // later calls to procesarSiguienteOperacionPendiente. An empty selection queues nothing.
        operacionesPendientes = res.getRows().stream()
                                           .map(row -> new AccionPendiente(row, accionRes))
                                           .collect(Collectors.toList());

		procesarSiguienteOperacionPendiente();
	}

	/**
	 * Intenta rescatar juntos los comprobantes seleccionados.
	 *
	 * <p>Con dos o más filas: si la acción es de confirmación masiva, la
	 * ejecuta y retorna {@code false}; si es RESCATAR y todos los comprobantes
	 * son remitos a cliente del mismo tipo, del mismo cliente y del mismo
	 * presupuesto, los rescata en conjunto. Si no, avisa (cuando corresponde)
	 * y deja seguir el flujo uno a uno.
	 *
	 * @param res resultado del diálogo de búsqueda
	 * @return {@code true} si el rescate conjunto se realizó; {@code false} si
	 *         debe continuar la ruta normal
	 */
	private boolean facturarJuntos(ComprobanteSearchResult res) {

		// With null rows or a single row, this returns false and leaves the caller's normal flow
		// untouched.
		if (res.getRows() != null && res.getRows().size() >= 2) {
			if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
				confirmacionMasiva(res);
				// Returning false lets the caller reach its own CONFIRMACION_MASIVA check. That
				// check acts only on exactly one row, so it ends the flow here without repeating
				// the confirmation.
				return false;
			}
			if (ComprobanteSearchAccion.RESCATAR.equals(res.getAction())) {
				ComprobanteSearchGridRow row1 = res.getRows().get(0);
				Valor valor1 = row1.getBaseEntity().getValor();
				Long idTV1 = valor1.getTipoValor().getId();
				// Rescate agrupado solo para remito a cliente.
				// Los demás tipos caen al flujo individual sin mostrar ningún aviso.
				if (!TipoValor.ID_REMITO_A_CLIENTE.equals(idTV1)) {
					return false;
				}
				// The first row's client is the reference. The loop also checks the first row
				// against itself, which always matches.
				Long idCliente = valor1.getEntidad().getId();
				Valor presupuesto = null;
				for (ComprobanteSearchGridRow row : res.getRows()) {
					if (!idTV1.equals(row.getBaseEntity().getValor().getTipoValor().getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@ReceiptsOfDifferentTypesWereSelectedTheyWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
					if (!idCliente.equals(row.getBaseEntity().getValor().getEntidad().getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@SelectedVouchersFromDifferentClientsWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
					Valor nuevoPR = (Valor) row.getBaseEntity().getOperacion()
							.getValor(TipoValor.ID_PRESUPUESTO);
					// Rows without a budget never split the group. The first budget found becomes
					// the reference, and only a later row with a different budget id stops the
					// joint rescue. Budget ids null, 7, null, 7 stay together; 7 then 9 are split.
					if (presupuesto == null) {
						presupuesto = nuevoPR;
					} else if (nuevoPR != null && !presupuesto.getId().equals(nuevoPR.getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@SelectedRemittancesFromDifferentBudgetsWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
				}
				List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
				coreManager.getOperacionManager().clear();
				// Operations are reloaded by id and fully initialized, rather than taken from the
				// grid rows, before the joint rescue.
				for (ComprobanteSearchGridRow row : res.getRows()) {
					Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
					coreManager.getOperacionManager().initializeAll(operacion);
					operaciones.add(operacion);
				}
				try {
					realizarAccionComprobanteRescatar(operaciones);
					return true;
				} catch (Exception e) {
					// A failure is only logged. The method then returns false, so
					// consultarComprobantes goes on to process the same selection row by row.
					logger.error(e.getMessage(), e);
				}
			}
		}
		return false;

	}

	// ---------------------------------------------------------------------------
	//  CONFIRMACIÓN MASIVA: helpers y resolución de ruta de acción
	// ---------------------------------------------------------------------------

	/**
	 * Ejecuta una confirmación masiva de los comprobantes seleccionados.
	 *
	 * <p>El flujo es:
	 * <ol>
	 *   <li>Si hay tipos de comprobantes incompatibles, pregunta al usuario si
	 *       desea continuar uno a uno. Si cancela, reinicia la operación y
	 *       retorna; si acepta, rescata las operaciones por separado.</li>
	 *   <li>Si hay clientes incompatibles y el usuario cancela, retorna.</li>
	 *   <li>Inicializa las operaciones completas en el core.</li>
	 *   <li>Resuelve la ruta con {@link #resolverRutaConfirmacionMasiva}:
	 *       <ul>
	 *         <li><b>CONTROL_DE_MERCADERIA</b>: delega
	 *             {@code abrirControlProductosMultiple}.</li>
	 *         <li><b>RESCATE_SIN_TIPO_DEFINITIVO</b>: delega
	 *             {@code realizarAccionComprobanteRescatar}.</li>
	 *         <li><b>CONFIRMACION_MASIVA</b>: delega
	 *             {@code realizarAccionComprobanteConfirmacionMasiva}.</li>
	 *       </ul>
	 *   </li>
	 * </ol>
	 *
	 * @param res resultado del grid de búsqueda con una o más filas seleccionadas;
	 *            si no tiene filas, retorna {@code false} de inmediato
	 * @return {@code true} si alguna de las ramas de procesamiento se completó con
	 *         éxito; {@code false} si el usuario canceló o si hubo un error
	 */
	private boolean confirmacionMasiva(ComprobanteSearchResult res) {
		if (CollectionUtils.isEmpty(res.getRows())) {
			return false;
		}
		// Query statistics restart with a label carrying the row count, for example "Inicio V-CMP
		// confirmacionMasiva 3 comprobante(s)" for three rows.
		QueryStats.reset("Inicio V-CMP confirmacionMasiva " + res.getRows().size() + " comprobante(s)");
		final ComprobanteSearchGridRow row1 = res.getRows().get(0);
		final Valor valor1 = row1.getBaseEntity().getValor();
		// The first row's type and client are the reference for both compatibility checks.
		final Long idTV1 = valor1.getTipoValor().getId();
		final Long idCliente = valor1.getEntidad().getId();
		// Types are checked before clients, so when types clash the client question is never
		// asked.
		if (hayTiposIncompatibles(res.getRows(), idTV1)) {
			if (!OptionDialog.openQuestion("@@MassConfirmation", "@@DifferentTypesSelectedContinueOneByOne")) {
				Publisher.pushEvent(new OperacionReset());
				return false;
			}
			// El usuario aceptó: se rescatan los temporales uno a uno en vez de
			// confirmarlos masivamente.
			coreManager.getOperacionManager().clear();
			List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
			for (ComprobanteSearchGridRow row : res.getRows()) {
				Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
				if (operacion == null) {
					logger.warn("No se encontró operación con id " + row.getOperacion().getId());
					continue;
				}
				coreManager.getOperacionManager().initializeAll(operacion);
				operaciones.add(operacion);
			}
			try {
				realizarAccionComprobanteRescatar(operaciones);
				return true;
			} catch (Exception e) {
				logger.error("Error al rescatar temporales uno a uno", e);
				// On failure, an OperacionReset is published and false returned.
				Publisher.pushEvent(new OperacionReset());
				return false;
			}
		}
		// Varios clientes: advertir y preguntar si se continúa.
		if (hayClientesIncompatibles(res.getRows(), idCliente)) {
			boolean continuar = OptionDialog.openQuestion("@@MassConfirmation",
					"@@SelectedVouchersFromDifferentClientsDoYouWantToContinue");
			if (!continuar) {
				// Unlike declining the type question, declining here returns without publishing
				// OperacionReset.
				return false;
			}
		}
		// Se recuperan las operaciones completas.
		List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
		coreManager.getOperacionManager().clear();
		// Each row's operation is reloaded by id and fully initialized. The route checks below
		// read these operations, not the grid entities.
		for (ComprobanteSearchGridRow row : res.getRows()) {
			Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
			coreManager.getOperacionManager().initializeAll(operacion);
			operaciones.add(operacion);
		}

		// Resolución de la ruta de confirmación masiva, en orden de prioridad:
		//   1. CONTROL_DE_MERCADERIA
		//   2. RESCATE_SIN_TIPO_DEFINITIVO
		//   3. CONFIRMACION_MASIVA (default)
		switch (resolverRutaConfirmacionMasiva(operaciones, Parametro.getManagerInstance().forzarControlMercaderia(), tipoOperacionProvider)) {
			case CONTROL_DE_MERCADERIA:
				abrirControlProductosMultiple(operaciones, true, PostCMPOrigen.CMT, true);
				return true;
			case RESCATE_SIN_TIPO_DEFINITIVO:
				try {
					realizarAccionComprobanteRescatar(operaciones);
					return true;
				} catch (Exception e) {
					logger.error("Error al rescatar operaciones sin tipo definitivo", e);
					Publisher.pushEvent(new OperacionReset());
					return false;
				}
			default:
				return realizarAccionComprobanteConfirmacionMasiva(operaciones);
		}
	}

	/**
	 * Determina cuál ruta de acción aplicar en la confirmación masiva, evaluando
	 * los predicados en orden de prioridad y devolviendo la primera que resulte
	 * {@code true}.
	 *
	 * <p>Orden de evaluación: primero se comprueba si alguna operación debe pasar
	 * por el control de mercadería; si no, se comprueba si alguna no tiene tipo de
	 * operación definitiva; por último se devuelve la confirmación masiva directa.
	 *
	 * @param operaciones              operaciones completas que participan en
	 *                                 la confirmación masiva
	 * @param configControlProductos   si se fuerza el control de mercadería
	 * @param tipoOperacionProvider    provee el tipo de operación definitiva de
	 *                                 cada operación
	 * @return la ruta de confirmación masiva que debe ejecutarse
	 */
	static RutaConfirmacionMasiva resolverRutaConfirmacionMasiva(
			List<Operacion> operaciones,
			boolean configControlProductos,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		// The order of these checks decides the route when several apply. A list holding both a
		// TEMPORAL that must be controlled and an operation without definitive type goes to
		// CONTROL_DE_MERCADERIA. An empty list matches neither check and yields
		// CONFIRMACION_MASIVA.
		if (requiereControlDeMercaderia(operaciones, configControlProductos)) {
			return RutaConfirmacionMasiva.CONTROL_DE_MERCADERIA;
		}
		if (algunaSinTipoDefinitivo(operaciones, tipoOperacionProvider)) {
			return RutaConfirmacionMasiva.RESCATE_SIN_TIPO_DEFINITIVO;
		}
		return RutaConfirmacionMasiva.CONFIRMACION_MASIVA;
	}

	/**
	 * Indica si al menos una operación de la lista es un TEMPORAL que debe pasar
	 * por el flujo de control de mercadería en la confirmación masiva.
	 *
	 * @param operaciones              operaciones completas a evaluar
	 * @param configControlProductos   si se fuerza el control de mercadería
	 * @return {@code true} si el control está forzado y al menos una operación
	 *         TEMPORAL debe controlarse
	 */
	static boolean requiereControlDeMercaderia(List<Operacion> operaciones, boolean configControlProductos) {
		// This short-circuits: when control is not forced, debeControlar is never called. An empty
		// list gives false.
		return configControlProductos
				&& operaciones.stream().anyMatch(op -> op.getComprobante().isEstadoTEMPORAL() && debeControlar(op));
	}

	/**
	 * Indica si al menos una operación de la lista no tiene tipo de
	 * operación definitiva.
	 *
	 * @param operaciones              operaciones completas a evaluar
	 * @param tipoOperacionProvider    provee el tipo de operación definitiva
	 * @return {@code true} si al menos una operación necesita rescate individual
	 */
	static boolean algunaSinTipoDefinitivo(
			List<Operacion> operaciones,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		return operaciones.stream().anyMatch(
				op -> tipoOperacionProvider.getTipoOperacionDefinitiva(op.getTipoOperacion().getId()) == null);
	}

	/**
	 * Decide el origen del post-control para una selección de control de
	 * productos múltiple.
	 *
	 * <p>Si alguna operación exige tratarse una a una en F10 (ver
	 * {@link #exigeBotonIndividualEnF10}), devuelve
	 * {@link PostCMPOrigen#INDIVIDUAL_F10}; si no, el origen propuesto.
	 *
	 * @param operaciones           operaciones que participan en el control
	 * @param origenPropuesto       origen que propone la acción
	 * @param tipoOperacionProvider provee el tipo de operación definitiva
	 * @return el origen con el que se invocará el post-control
	 */
	static PostCMPOrigen origenDelControl(
			List<Operacion> operaciones,
			PostCMPOrigen origenPropuesto,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		// The first operation that needs individual treatment decides the result. An empty list
		// keeps the proposed origin.
		for (Operacion operacion : operaciones) {
			if (exigeBotonIndividualEnF10(operacion, tipoOperacionProvider)) {
				return PostCMPOrigen.INDIVIDUAL_F10;
			}
		}
		return origenPropuesto;
	}

	/**
	 * Indica si una operación obliga a que la selección se trate, en F10, una a una:
	 * es una operación cruzada, está PENDIENTE o no tiene tipo de operación definitiva.
	 */
	private static boolean exigeBotonIndividualEnF10(Operacion operacion,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		Valor comprobante = operacion.getComprobante();
		// The conditions are evaluated in this order, so the provider is consulted only for
		// operations that are neither crossed nor PENDIENTE.
		return comprobante.isOperacionCruzada()
				|| comprobante.isEstadoPENDIENTE()
				|| tipoOperacionProvider.getTipoOperacionDefinitiva(operacion.getTipoOperacion().getId()) == null;
	}

	/**
	 * Indica si las operaciones contienen tipos de comprobantes que no pueden
	 * procesarse juntos. Son compatibles los del mismo tipo, y los que son ambos
	 * de venta caja CMT o ambos de transferencia CMT.
	 *
	 * @param operaciones lista de operaciones a validar
	 * @return {@code true} si alguna operación tiene un tipo incompatible con
	 *         el de la primera
	 */
	private boolean hayTiposIncompatiblesEnOperaciones(List<Operacion> operaciones) {
		if (operaciones.isEmpty()) {
			return false;
		}
		// Every operation is compared only with the first, not with each other. Two different
		// types still count as compatible when both this one and the first are venta caja CMT, or
		// both are transferencia CMT.
		Long idTV1 = operaciones.get(0).getComprobante().getTipoValor().getId();
		for (Operacion op : operaciones) {
			Long idTV = op.getComprobante().getTipoValor().getId();
			boolean mismoTipo = idTV1.equals(idTV);
			boolean ambosVentaCaja = TipoValorBase.isTipoValorVentaCajaCMT(idTV1)
					&& TipoValorBase.isTipoValorVentaCajaCMT(idTV);
			boolean ambosTransferencia = TipoValorBase.isTipoValorTransferenciaCMT(idTV1)
					&& TipoValorBase.isTipoValorTransferenciaCMT(idTV);
			if (!mismoTipo && !ambosVentaCaja && !ambosTransferencia) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si las operaciones pertenecen a más de una entidad.
	 *
	 * @param operaciones lista de operaciones a validar
	 * @return {@code true} si hay operaciones de distintas entidades
	 *         o si alguna operación no tiene entidad asignada
	 */
	private boolean hayClientesIncompatiblesEnOperaciones(List<Operacion> operaciones) {
		if (operaciones.isEmpty()) {
			return false;
		}
		Entidad entidad0 = operaciones.get(0).getComprobante().getEntidad();
		// A first operation without entity makes even a one-element list count as incompatible.
		if (entidad0 == null) {
			return true;
		}
		Long idCliente = entidad0.getId();
		for (Operacion op : operaciones) {
			Entidad entidad = op.getComprobante().getEntidad();
			if (entidad == null || !idCliente.equals(entidad.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si alguna fila pertenece a un cliente distinto de {@code idCliente}.
	 */
	private boolean hayClientesIncompatibles(List<ComprobanteSearchGridRow> rows, Long idCliente) {
		// The client id comes from the caller, taken from the first row. An empty list gives
		// false.
		for (ComprobanteSearchGridRow row : rows) {
			if (!idCliente.equals(row.getBaseEntity().getValor().getEntidad().getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si alguna fila tiene un tipo de comprobante incompatible con
	 * {@code idTV1}, con el mismo criterio que
	 * {@link #hayTiposIncompatiblesEnOperaciones(List)}.
	 */
	private boolean hayTiposIncompatibles(List<ComprobanteSearchGridRow> rows, Long idTV1) {
		// An empty list gives false. The reference row also passes through the loop and always
		// matches itself.
		for (ComprobanteSearchGridRow row : rows) {
			Long idTV = row.getBaseEntity().getValor().getTipoValor().getId();
			boolean mismoTipo = idTV1.equals(idTV);
			boolean ambosVentaCaja = TipoValorBase.isTipoValorVentaCajaCMT(idTV1)
					&& TipoValorBase.isTipoValorVentaCajaCMT(idTV);
			boolean ambosTransferencia = TipoValorBase.isTipoValorTransferenciaCMT(idTV1)
					&& TipoValorBase.isTipoValorTransferenciaCMT(idTV);
			if (!mismoTipo && !ambosVentaCaja && !ambosTransferencia) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	//  OPERACIONES PENDIENTES
	// ---------------------------------------------------------------------------

	/**
	 * Indica si la lista de operaciones pendientes todavía tiene
	 * elementos para procesar.
	 */
        private boolean hayOperacionesPendientes() {
			// The queue is null before the first search and empty after its last entry. Both mean
			// there is nothing to process.
			if(operacionesPendientes != null && !operacionesPendientes.isEmpty())
				return true;
			else
				return false;
	}

	/**
	 * Quita la primera operación pendiente y realiza su acción.
	 * Si no hay más pendientes, no hace nada.
	 */
	private void procesarSiguienteOperacionPendiente() {
		if(hayOperacionesPendientes()) {
		    // The entry is removed before its action runs. A call back into this method from that
		    // action therefore starts the next row instead of repeating this one, and rows run in
		    // grid order.
		    AccionPendiente siguiente = operacionesPendientes.remove(0);
		    realizarAccionComprobante(siguiente);
		}
	}

	// ---------------------------------------------------------------------------
	//  DIÁLOGOS DE BÚSQUEDA Y HELPERS DE PROVEEDOR DE DATOS
	// ---------------------------------------------------------------------------

	/** Crea e inicializa un nuevo {@link ComprobanteSearchDialog} con el puesto y usuario actuales. */
	private ComprobanteSearchDialog obtenerComprobanteSearchDialog() {
		PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		IFTPosUsuarioManager usuarioManager = getLocalSession().getUsuarioManager();
		ComprobanteSearchDialog dialog = new ComprobanteSearchDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
			puestoVentaManager, usuarioManager, puestoVenta,
			getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		return dialog;
	}

	/**
	 * Devuelve la lista de subtipos de valor que se usan como filtro en
	 * el diálogo de búsqueda de comprobantes.
	 *
	 * <p>La lista se obtiene la primera vez desde el manager de operaciones
	 * a partir de los tipos de operación disponibles y queda cacheada en el
	 * modelo. Las llamadas posteriores retornan directamente el caché.
	 *
	 * @return lista de subtipos de valor para el filtro de búsqueda
	 */
	private List<SubTipoValor> getSubTiposValorComprobante() {
		OperacionModel model = modelFacturador;
		// Only a null cache triggers the load. If the manager returns null, the load repeats on
		// every call.
		if (model.getSubTiposValorComprobante() == null) {
			List<TipoOperacion> tiposOperacionTyS = tipoOperacionProvider.getTiposOperaciones();
			model.setSubTiposValorComprobante(
				coreManager.getOperacionManager().getTipoOperacionManager().getSubTiposValorComprobante(tiposOperacionTyS));
		}
		return model.getSubTiposValorComprobante();
	}

	/**
	 * Crea e inicializa un nuevo {@link ComprobanteTemporalSearchDialog}.
	 *
	 * <p>Si el puesto de venta pide el importe abonado, se instancia la
	 * variante {@link ComprobanteTemporalConVueltoSearchDialog}.
	 *
	 * @return instancia lista para mostrar
	 */
	private ComprobanteTemporalSearchDialog obtenerComprobanteTemporalSearchDialog() {
		PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		IFTPosUsuarioManager usuarioManager = getLocalSession().getUsuarioManager();

		ComprobanteTemporalSearchDialog dialog;
		// A null flag counts as false and gives the plain temporal dialog.
		if(BooleanUtils.isTrue(localSession.getPuestoVenta().getPideImporteAbonado())) {
			dialog = new ComprobanteTemporalConVueltoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
				puestoVentaManager, usuarioManager, puestoVenta,
				getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		} else {
			dialog = new ComprobanteTemporalSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
				puestoVentaManager, usuarioManager, puestoVenta,
				getSubTiposValorComprobante(), tipoOperacionProvider, localSession, true, cajaManager);
		}
		return dialog;
	}

	private void realizarAccionComprobanteAnulacion(Operacion operacion, ComprobanteSearchAccion accion)
			throws Exception {
		try {

			Valor comprobante = operacion.getComprobante();

			if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId())) {
				NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"),
						MessagesManager.tra("@@ImpossibleToConfirmOperation") +
						MessagesManager.tra("@@YouCantOverrideAReferral"),
						NotificationType.ERROR);
				throw new IllegalArgumentException("No se puede anular un Remito.");
			}

			if (comprobante.isAnulado() || comprobante.isAnulador()) {
				NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"),
						MessagesManager.tra("@@ImpossibleToConfirmOperation") +
						MessagesManager.tra("@@YouCannotVoidAValueThatHasAlreadyBeenVoidedOrACreditNote"),
						NotificationType.ERROR);
				throw new IllegalArgumentException("No se puede anular un Valor ya anulado o una Nota de Credito.");
			}

			if (Parametro.getManagerInstance().getRefacturarLuegoDeAnular()) {
				// Any earlier pending actions are dropped, and reissuing the same operation is
				// queued.
				operacionesPendientes.clear();
				operacionesPendientes.add(new AccionPendiente(ComprobanteSearchAccion.REFACTURAR, operacion));
			}

			for (OperacionValor  operacionValor : operacion.getOperacionesValor()) {
				Valor valor = operacionValor.getValor();

				// A POS voucher still in INGRESADO state blocks voiding the whole operation.
				if (TipoValor.ID_VALE_POS.equals(valor.getTipoValor().getId()) && valor.isEstadoINGRESADO()) {
					NotifierDialog.notify("@@ErrorDatos",
							MessagesManager.tra("@@ValeSinEntregar",
									new String[]{valor.toString(), valor.getEstado().toString()}),
							NotificationType.ERROR);
					throw new ValidationException("", new Exception(
							"El Valor " + valor + " no puede estar en estado " + valor.getEstado()));
				}
			}

			// Obtener operacion anulacion
			Operacion opAnul;
			// Temporary or presupuesto operations get a plain operation of the returned void type,
			// flagged as a void that ignores the temporary mode. All others take the void path
			// below.
			TipoOperacion tipoOperacionAnulacion = obtenerOperacionAnulacionTemporalOrPresupuesto(operacion);

			if (tipoOperacionAnulacion != null) {
				opAnul = coreManager.getOperacionManager().obtenerOperacion(operacion, tipoOperacionAnulacion);
				opAnul.setAnulacion(true);
				opAnul.setIgnoraTemporal(true);

			} else {
				Long idOperacionAnulacion = null;
				Long id = operacion.getTipoOperacion().getId();
				TipoOperacion tipoOpAnulacion = tipoOperacionProvider.getTipoOperacionAnulacion(id);

				if (tipoOpAnulacion != null) {
					idOperacionAnulacion = tipoOpAnulacion.getId();
				} else {
					// With no void type configured, a POS credit note is used.
					idOperacionAnulacion = TipoOperacion.ID_NOTA_DE_CREDITO_POS;
				}
				boolean setEstadosDestino = false;
				opAnul = coreManager.getOperacionManager().obtenerOperacionAnulacion(operacion, idOperacionAnulacion,
						setEstadosDestino);

				// A receipt void carries one non-editable item for the whole amount. For example,
				// a principal of 1500 becomes 1 x 1500.
				if (operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()) {

					opAnul.setItemsEditables(Boolean.FALSE);

					// The unit price set below reads this principal, so this copy must happen
					// before the item is added.
					opAnul.getOperacionValorComprobante().getValor().setMontoPrincipal(
							operacion.getOperacionValorComprobante().getValor().getMontoPrincipal());

					Valor recibo = operacion.getComprobante();
					recibo.getItemsValor().clear(); // se eliminan todos los items

					Producto producto = new Producto();
					producto.setNombre("MONTO CUENTA CORRIENTE");
					TipoAlicuotaIva taiExento = coreManager.getItemValorManager().getProductoManager().getTipoAlicuotaIvaManager().findById(TipoAlicuotaIva.ID_EXENTO);
					producto.setTipoAlicuotaIva(taiExento);

					ItemValor itemValor = coreManager.getValorManager().addItemValor(opAnul.getComprobante(), producto);

					itemValor.setCantidad(BigDecimal.ONE);
					itemValor.setNumeroOcurrencia((short)1);
					itemValor.setPrecioUnitario(opAnul.getComprobante().getMontoPrincipal());
				}
			}

			// Links the void back to the operation it cancels.
			opAnul.setIdOperacionOriginal(operacion.getId());

			initializeOperacionData(opAnul, false);

			// The cash refund is applied only after the void has been initialized.
			if (ComprobanteSearchAccion.NC_REINTEGRO_EFECTIVO.equals(accion)) {
				coreManager.getOperacionManager().reintegrarEnEfectivo(opAnul);
			}

			modelFacturador.setOperacion(opAnul);
			Publisher.pushEvent(new OperacionLoad(modelFacturador));

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteValeProducto(List<ComprobanteItemGridRow> itemsGrilla, Operacion operacion)
			throws Exception {
		try {
			// If authorization is denied, the method returns without emitting or notifying.
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Vale Producto", Acciones.VALEDEPRODUCTO.toString())) {

				Operacion operacionEmitirVale = emitirValeProductos(itemsGrilla, operacion);

				// A null result means no voucher was emitted. Nothing is saved and pending
				// commitments are left untouched.
				if (operacionEmitirVale != null) {
					coreManager.getOperacionManager().save(operacionEmitirVale, true, true, true);
					modelFacturador.setUltimoComprobanteGuardado(operacionEmitirVale);
					NotifierDialog.notify(
							MessagesManager.tra("@@ConfirmacionExitosa"),
							MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"),
							NotificationType.SUCCESS);

					// Pending commitments are processed only after the voucher was saved.
					compromisoPedidoPendienteHandler.procesarItemsValeEmitido(itemsGrilla);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionSetCantidadAReponer(List<ComprobanteItemGridRow> itemsGrilla) throws Exception {
		try {
			List<ItemValor> itemsComprobanteParaActualizar = new ArrayList<ItemValor>();

			for (ComprobanteItemGridRow comprobanteItemGridRow : itemsGrilla) {
				// Reemplazo el ItemValor y me aseguro de que este asociado y actualizado en
				// BBDD
				ItemValor ivComprobante =
						coreManager.getItemValorManager().merge(comprobanteItemGridRow.getItemValor());

				BigDecimal cantAReponer = comprobanteItemGridRow.getCantidadAReponer();

				// Only rows with a quantity that is zero or positive are saved. Other rows are
				// still merged. Saving and the success notice happen even when no row qualifies.
				if (BigDecimalUtils.positiveOrZero(cantAReponer)) {
					ivComprobante.setCantidadAReponer(cantAReponer);
					itemsComprobanteParaActualizar.add(ivComprobante);
				}
			}

			coreManager.getItemValorManager().save(itemsComprobanteParaActualizar);

			NotifierDialog.notify(
					MessagesManager.tra("@@ConfirmacionExitosa"),
					MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"),
					NotificationType.SUCCESS);

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteRescatar(List<Operacion> operaciones) throws Exception {
		try {
			// The list must not be empty. Only the first operation's voucher state is checked, and
			// it labels the notices for all of them.
			Operacion primeraOperacion = operaciones.get(0);
			Valor comprobante = primeraOperacion.getComprobante();

			// Un vale solo se puede rescatar si esta INGRESADO o ENTREGADO
			if (TipoValor.isTipoValorVale(comprobante.getTipoValor().getId()) &&
					!(comprobante.isEstadoINGRESADO() || comprobante.isEstadoENTREGADO())) {
				NotifierDialog.notify("@@ErrorVale",
						MessagesManager.tra("@@ValeEstadoNoRescatable",
								new String[]{ comprobante.toString(), comprobante.getEstado().toString() }),
						NotificationType.ERROR);

				throw new ValidationException("",
						new Exception(
								"El Vale " + comprobante.getCodificacion() + " no se puede rescatar en estado " + comprobante.getEstado().getDescripcion()));
			}

			if (operaciones.size() > 1) {
				// Joins the codes with commas, for example "0001-5,0001-6".
				StringBuffer sb = new StringBuffer();
				for (Operacion o : operaciones) {
					if (sb.length() > 0)
						sb.append(',');
					sb.append(o.getComprobante().getCodificacion());
				}
				logger.debug("Rescatando operaciones " + primeraOperacion.getTipoOperacion().getDescripcion() + ", "
						+ comprobante.getTipoValor().getDescripcion() + " Nros " + sb.toString());
				NotifierDialog.notify("@@RescuingVouchers",
						comprobante.getTipoValor().getDescripcion() + " Nº " + sb.toString(), NotificationType.INFO);

			} else {
				logger.debug("Rescatando operación " + primeraOperacion.getTipoOperacion().getDescripcion() + ", "
						+ comprobante.getTipoValor().getDescripcion() + " Nro " + comprobante.getCodificacion());
				NotifierDialog.notify("@@RescuingVoucher",
						comprobante.getTipoValor().getDescripcion() + " Nº " + comprobante.getCodificacion(),
						NotificationType.INFO);
			}

			// Every rescued operation is initialized before it is stored in the model and the type
			// dialog opens.
			for (Operacion o : operaciones) {
				initializeOperacionData(o, false);
			}

			modelFacturador.setOperacionesRescatadas(operaciones);
			openTipoOperacionSearchDialog(false, true, true, operaciones);

		} catch (Exception e) {
			throw e;
		}
	}

	private boolean realizarAccionComprobanteConfirmacionMasiva(List<Operacion> operaciones) {
		// A one-element array lets the lambda write the result. showWhile runs it synchronously,
		// so the value is final when read. An exception counts as not confirmed.
		boolean[] result = new boolean[]{true};
		BusyIndicator.showWhile(Display.getCurrent(), () -> {
			try {
				ConfirmacionMasivaDialog dialog = new ConfirmacionMasivaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						operaciones,
						coreManager,
						tipoOperacionProvider,
						getValidacionOnlineController()
				);
				result[0] = dialog.open() == Window.OK;
			} catch (Exception e) {
				result[0] = false;
				logger.error(e.getMessage(), e);
			}
		});

		return result[0];
	}

	/*
	 * Determina si el usuario decide actualizar los precios para una operacion desde un comprobante
	 */
	private boolean debeActualizarPrecios(final Operacion operacion) {
		// The user is asked only when the operation requests it. Otherwise the flag already stored
		// on the operation decides.
		if (operacion.preguntarSiActualizaPrecios()) {
			operacion.setActualizarPrecios(OptionDialog.openQuestion(
					"Confirmación",
					"¿Desea actualizar los precios de los productos?"));
		}
		return operacion.debeActualizarPrecios();
	}

	private void realizarAccionComprobanteRefacturar(Operacion operacion) throws Exception {
		try {
			Operacion opCopia = null;
			// The definitive operation type is used when one is configured. Otherwise this is a
			// plain copy of the same type.
			TipoOperacion tipoOpDef = tipoOperacionProvider.getTipoOperacionDefinitiva(operacion.getTipoOperacion().getId());
			if (tipoOpDef != null) {
				opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, tipoOpDef, null, true,
						false, false, false);
			} else {
				opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, false, false);
			}

			boolean actualizarPrecios = debeActualizarPrecios(opCopia);

			initializeOperacionData(opCopia, actualizarPrecios);
			opCopia.setRefacturacion(true);
			modelFacturador.setOperacion(opCopia);
			modelFacturador.setRefacturacion(true);

			// When confirming is not yet possible, the agreement view reloads before the operation
			// loads.
			if (!modelFacturador.isConfirmPossible()) {
				Publisher.pushEvent(new ConvenioViewRecargar());
			}
			Publisher.pushEvent(new OperacionLoad(modelFacturador));

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteCuponCambio(Operacion operacion) throws Exception {
		try {
			Valor comprobante = operacion.getComprobante();
			Long tipoValor = comprobante.getTipoValor().getId();
			// Change coupons are allowed only for sales invoices, sales tickets and deposit
			// tickets.
			if (!(tipoValor.equals(TipoValor.ID_FACTURA_DE_VENTA_POS) || tipoValor.equals(TipoValor.ID_TICKET_DE_VENTA_POS)
					|| tipoValor.equals(TipoValor.ID_TICKET_SENA))) {

				NotifierDialog.notify("@@OperationNotAllowed", "@@OnlyForSalesReceipts", NotificationType.WARN);
			} else if (comprobante.isCodificacionNroCpbteDefault()) {

				NotifierDialog.notify("@@OperationNotAllowed", "@@TheTaxReceiptHasNotYetBeenPrinted",
						NotificationType.WARN);
			} else {

				Map<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
				buttonData.put("C&upón único", new int[] { SWT.CTRL, 117 }); // Ctrl+u
				buttonData.put("Un Cupón por &art.", new int[] { SWT.CTRL, 97 }); // Ctrl+a
				buttonData.put("ESC Cancelar", new int[] { -1, SWT.ESC });

				OptionDialog ms = new OptionDialog("@@ChangeCoupon", null,
						"@@SelectCouponType", MessageDialog.QUESTION, buttonData, 0);

				// Button index 0 gives a single coupon and 1 gives one coupon per unit. Escape or
				// any other result issues nothing.
				int result = ms.open();

				Set<? extends ItemValor> itemsCupon = comprobante.getItemsValor();
				List<List<? extends ItemValor>> itemsXCupon = new ArrayList<List<? extends ItemValor>>();
				switch (result) {
				case 0: // Unico
					itemsXCupon.add(new ArrayList<ItemValor>(itemsCupon));
					emitirCuponesDeCambio(operacion, itemsXCupon);
					break;
				case 1: // Uno por articulo
					List<ItemValor> itmCupon;
					int canCup = 0;
					for (ItemValor iv : itemsCupon) {
						// Quantities are truncated to whole units. For example, 2.5 gives 2
						// coupons and 0.5 gives none. Each copy keeps only the product, the unit
						// price and a quantity of 1.
						for (int i = 0; i < iv.getCantidad().intValue(); i++) {
							itmCupon = new ArrayList<ItemValor>();
							ItemValor ivCopia = new ItemValor();
							ivCopia.setProducto(iv.getProducto());
							ivCopia.setPrecioUnitario(iv.getPrecioUnitario());
							ivCopia.setCantidad(BigDecimal.ONE);
							itmCupon.add(ivCopia);
							itemsXCupon.add(itmCupon);
							canCup++;
						}
					}
					// Items of 6 and 5 units make 11 coupons, which exceeds the limit, so no
					// coupon is issued and the user is told to choose a single coupon.
					if (canCup <= 10) { // hasta 10 cupones
						emitirCuponesDeCambio(operacion, itemsXCupon);
					} else {
						NotifierDialog.notify("@@TooManyCouponsForThisVoucher",
								"@@SelectTheOptionSingleCoupon", NotificationType.WARN);
					}
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionEventoFuturo(Operacion operacion) throws Exception {
		try {
			// The future event is always a copy using the emitir-evento type, whatever the
			// original operation type was.
			TipoOperacion tipoOpDef = coreManager.getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacionBase.ID_EMITIR_EVENTO);
			Operacion opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, tipoOpDef, null,
					true, false, false, false);

			boolean actualizarPrecios = debeActualizarPrecios(opCopia);

			initializeOperacionData(opCopia, actualizarPrecios);

			Valor valorOriginal = operacion.getOperacionValorComprobante().getValor();

			// The original receipt value is attached only after the copy has been initialized.
			opCopia.addOperacionValor(valorOriginal);

			opCopia.setRefacturacion(true);
			modelFacturador.setOperacion(opCopia);
			modelFacturador.setRefacturacion(true);

			if (!modelFacturador.isConfirmPossible()) {
				Publisher.pushEvent(new ConvenioViewRecargar());
			}
			Publisher.pushEvent(new OperacionLoad(modelFacturador));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Every exception raised here is logged and swallowed, so callers never learn that an action
	 * failed.
	 */
	private void realizarAccionComprobante(AccionPendiente accionPendiente) {
		try {
			ComprobanteSearchAccion accion = accionPendiente.getAccion();

			// Restarts query statistics, labelled with the action that is about to run.
			QueryStats.reset("Inicio V-Accion " + accion);

			Operacion operacion;
			// A preloaded action uses the operation object as given. Otherwise the manager is
			// cleared and the full operation is read again by id before use.
			if (accionPendiente.isPreloaded()) {
				operacion = accionPendiente.getOperacion();
			} else {
				// Se recarga la operacion completa desde la base
				coreManager.getOperacionManager().clear();
				operacion = coreManager.getOperacionManager().findById(accionPendiente.getOperacion().getId());
				coreManager.getOperacionManager().initializeAll(operacion);
			}

			// This control check runs before any dispatch. When it applies, product control runs
			// instead of the requested action, which is then skipped.
			if (requiereControlEnRescateIndividual(operacion, esAccionRescate(accion),
					Parametro.getManagerInstance().forzarControlMercaderia(), ApplicationConfigurations.Modo.TEMPORAL.equals(ApplicationConfigurations.getModo()))) {
				realizarAccionComprobanteControlProductos(operacion, true, accionPendiente.isPreloaded());
				return;
			}

			if (ComprobanteSearchAccion.ANULACION.equals(accion) || ComprobanteSearchAccion.NC_REINTEGRO_EFECTIVO.equals(accion)) {
				realizarAccionComprobanteAnulacion(operacion, accion);

			} else if (ComprobanteSearchAccion.VALE_PRODUCTO.equals(accion)) {
				realizarAccionComprobanteValeProducto(accionPendiente.getItemsGrilla(), operacion);

			} else if (ComprobanteSearchAccion.CANTIDAD_A_REPONER.equals(accion)) {
				realizarAccionSetCantidadAReponer(accionPendiente.getItemsGrilla());

			} else if (esAccionRescate(accion)) {
				realizarAccionComprobanteRescatar(Arrays.asList(operacion));

			} else if (ComprobanteSearchAccion.REIMPRIMIR.equals(accion)) {
				coreManager.getOperacionManager().reimprimir(operacion);

			} else if (ComprobanteSearchAccion.REFACTURAR.equals(accion)) {
				// Reissuing runs only when canBeReissued allows it. Otherwise nothing happens.
				if (canBeReissued(operacion, accion)) {
					realizarAccionComprobanteRefacturar(operacion);
				}

			} else if (ComprobanteSearchAccion.CUPON_CAMBIO.equals(accion)) {
				realizarAccionComprobanteCuponCambio(operacion);

			} else if (ComprobanteSearchAccion.CONTROL_PRODUCTOS.equals(accion)) {
				realizarAccionComprobanteControlProductos(operacion, false, accionPendiente.isPreloaded());

			} else if (ComprobanteSearchAccion.EVENTO_FUTURO.equals(accion)) {
				realizarAccionEventoFuturo(operacion);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

    /**
     * Indica si la acción corresponde a un rescate: abarca tanto el rescate
     * como la confirmación individual.
     */
    private boolean esAccionRescate(ComprobanteSearchAccion accion) {
        return ComprobanteSearchAccion.RESCATAR.equals(accion)
                || ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL.equals(accion);
    }

    /**
     * Indica si la búsqueda activó el control de mercadería multi-comprobante.
     *
     * Requiere al menos 2 filas y uno de dos caminos:
     * 1) Acción explícita {@code CONTROL_PRODUCTOS}.
     * 2) Rescate con el parámetro global {@code forzarControlMercaderia}
     * activo y todos los seleccionados en estado TEMPORAL.
     */
    private boolean esAccionControlProductosMultiple(ComprobanteSearchResult res) {
        List<ComprobanteSearchGridRow> rows = res.getRows();
        // A null or single-row result never counts as multiple, whatever the action.
        if (rows == null || rows.size() < 2) {
            return false;
        }
        ComprobanteSearchAccion accion = res.getAction();
        if (ComprobanteSearchAccion.CONTROL_PRODUCTOS.equals(accion)) {
            return true;
        }
        if (esAccionRescate(accion)
                && Parametro.getManagerInstance().forzarControlMercaderia()
                && rows.stream().allMatch(row -> row.getOperacion().getComprobante().isEstadoTEMPORAL())) {
            return true;
        }
        return false;
    }

    /**
     * Abre el control de productos para los comprobantes seleccionados en la
     * búsqueda, cargándolos previamente desde la base.
     */
    private void realizarAccionComprobanteControlProductosMultiple(
            List<ComprobanteSearchGridRow> rows,
            boolean isRescate,
            PostCMPOrigen origen) {
        QueryStats.reset("Inicio V-CMP controlProductosMultiple " + rows.size() + " comprobante(s)");
        List<Operacion> operaciones = cargarOperacionesParaCmp(rows);
        abrirControlProductosMultiple(operaciones, isRescate, origen, false);
    }

    /**
     * Control de mercadería multi-comprobante.
     *
     * Si ninguno de los seleccionados tiene productos sin controlar, se informa y
     * se corta sin abrir ningún diálogo. Los anuladores se controlan en un
     * DevolucionesDialog; si además hay no-anuladores, se continúa con un
     * ControlMercaderiaDialog para las entregas. Cancelar cualquiera de los
     * diálogos aborta el control completo.
     */
    private void abrirControlProductosMultiple(
            List<Operacion> operaciones,
            boolean isRescate,
            PostCMPOrigen origen,
            boolean incompatibilidadesYaConfirmadas) {

        // Notificar si ningún comprobante tiene productos para controlar.
        boolean alguno = operaciones.stream()
                .anyMatch(op -> tieneProductosSinControlar(op.getComprobante()));
        // Checked before any incompatibility question, so a group with nothing left to check never
        // prompts about types or clients.
        if (!alguno) {
            NotifierDialog.notify("@@ProductControl", "@@AllProductsHaveAlreadyBeenChecked", NotificationType.INFO);
            return;
        }

        // Tipos de operación incompatibles: se ofrece continuar uno a uno.
        if (!incompatibilidadesYaConfirmadas && hayTiposIncompatiblesEnOperaciones(operaciones)) {
            if (!OptionDialog.openQuestion("@@ProductControl",
                    "@@DifferentTypesSelectedContinueOneByOne")) {
                Publisher.pushEvent(new OperacionReset());
                return;
            }
            // Once the user accepts, the group is handed to the one-by-one rescue and this method
            // ends. A failure resets the operation instead of propagating.
            try {
                realizarAccionComprobanteRescatar(operaciones);
            } catch (Exception e) {
                logger.error("Error al rescatar temporales uno a uno", e);
                Publisher.pushEvent(new OperacionReset());
            }
            return;
        }

        // Clientes distintos: se pide confirmación para continuar con todos.
        if (!incompatibilidadesYaConfirmadas && hayClientesIncompatiblesEnOperaciones(operaciones)) {
            if (!OptionDialog.openQuestion("@@ProductControl",
                    "@@SelectedVouchersFromDifferentClientsDoYouWantToContinue")) {
                // Declining here only returns; unlike the type question, no OperacionReset is
                // published.
                return;
            }
        }

        PostCMPOrigen origenEfectivo = origenDelControl(operaciones, origen, tipoOperacionProvider);

        // Separar anuladores de no-anuladores.
        List<Operacion> anuladores = new ArrayList<>();
        List<Operacion> noAnuladores = new ArrayList<>();
        // Each list keeps the selection order of its operations.
        for (Operacion op : operaciones) {
            (op.getComprobante().isAnulador() ? anuladores : noAnuladores).add(op);
        }

        // Sin anuladores: solo control de entregas.
        if (anuladores.isEmpty()) {
            abrirControlEntregas(noAnuladores, isRescate, Collections.emptyMap(), origenEfectivo);
            return;
        }

        // Fase 1: DevolucionesDialog para comprobantes anuladores.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Cobertura de los no-anuladores del grupo por producto (suma de cantidades).
        Map<Long, BigDecimal> fcCoverage = computarCoberturaPorProducto(noAnuladores);
        DevolucionesDialog devDialog = new DevolucionesDialog(
                shell, coreManager, anuladores, fcCoverage, tipoOperacionProvider,
                isRescate, !noAnuladores.isEmpty(),
                noAnuladores.isEmpty() ? origenEfectivo : PostCMPOrigen.CMT);
        devDialog.open();
        // Cancelling the returns dialog opens no delivery dialog and leaves the pending audit data
        // unchanged.
        if (!devDialog.isOk()) {
            return;
        }

        // Phase 1 audit data; if deliveries follow, it is replaced by the delivery dialog's data.
        datosControlMercaderiaCanastoPendiente = devDialog.getDatosAuditoriaControl();
        List<Operacion> devResultados = devDialog.getOperacionesResultado();

        // Solo anuladores: se resuelven los resultados sin abrir el control de entregas.
        if (noAnuladores.isEmpty()) {
            try {
                rescatarResultados(devResultados, devDialog.getReturnCode(), devDialog.getOriginalesAIgnorarPorResultado());
            } catch (Exception e) {
                // Pending audit data is dropped on failure so it cannot be applied to a later
                // operation.
                datosControlMercaderiaCanastoPendiente = null;
                logger.error(e.getMessage(), e);
            }
            return;
        }

        // Cantidades no controladas en las devoluciones, por producto y valor.
        Map<Long, Map<ValorBase, BigDecimal>> ncReductions = devDialog.getUncontrolledByProductAndValor();

        // Fase 2: ControlMercaderiaDialog para no-anuladores.
        ControlMercaderiaDialog entregasDialog = new ControlMercaderiaDialog(
                shell, coreManager, noAnuladores, tipoOperacionProvider, isRescate, " (Entregas)", ncReductions, origenEfectivo);
        entregasDialog.open();
        if (!entregasDialog.isOk()) {
            return;
        }

        try {
            datosControlMercaderiaCanastoPendiente = entregasDialog.getDatosAuditoriaControl();

            // Merge: resultados de ambas fases, junto con los originales a ignorar
            // alineados con esos resultados.
            List<Operacion> todos = new ArrayList<>(devResultados);
            todos.addAll(entregasDialog.getOperacionesResultado());
            List<Operacion> todosAIgnorar = new ArrayList<>(
                    devDialog.getOriginalesAIgnorarPorResultado());
            todosAIgnorar.addAll(entregasDialog.getOriginalesAIgnorarPorResultado());

            rescatarResultados(todos, entregasDialog.getReturnCode(), todosAIgnorar);
        } catch (Exception e) {
            datosControlMercaderiaCanastoPendiente = null;
            logger.error(e.getMessage(), e);
        }
    }

    /** Carga operaciones frescas de DB y las inicializa; usada por los paths multi-cmp. */
    private List<Operacion> cargarOperacionesParaCmp(List<ComprobanteSearchGridRow> rows) {
        List<Operacion> operaciones = new ArrayList<>();
        coreManager.getOperacionManager().clear();
        for (ComprobanteSearchGridRow row : rows) {
            Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
            coreManager.getOperacionManager().initializeAll(operacion);
            operaciones.add(operacion);
        }
        return operaciones;
    }

    /**
     * Suma la cantidad vendida por producto sobre los no anuladores
     * (entregas) del grupo.
     */
    private Map<Long, BigDecimal> computarCoberturaPorProducto(List<Operacion> noAnuladores) {
        // Keeps products in the order they first appear.
        Map<Long, BigDecimal> coverage = new LinkedHashMap<>();
        for (Operacion op : noAnuladores) {
            for (ItemValor iv : op.getComprobante().getItemsValor()) {
                coverage.merge(iv.getProducto().getId(), iv.getCantidad(), BigDecimal::add);
            }
        }
        return coverage;
    }

    /**
     * Abre ControlMercaderiaDialog para las operaciones no-anuladoras del grupo
     * y resuelve sus resultados.
     */
    private void abrirControlEntregas(
            List<Operacion> noAnuladores,
            boolean isRescate,
            Map<Long, Map<ValorBase, BigDecimal>> ncReductions,
            PostCMPOrigen origen) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ControlMercaderiaDialog entregasDialog = new ControlMercaderiaDialog(
                shell, coreManager, noAnuladores, tipoOperacionProvider, isRescate, " (Entregas)", ncReductions, origen);
        entregasDialog.open();
        if (!entregasDialog.isOk()) {
            return;
        }
        try {
            datosControlMercaderiaCanastoPendiente = entregasDialog.getDatosAuditoriaControl();
            rescatarResultados(entregasDialog.getOperacionesResultado(),
                    entregasDialog.getReturnCode(),
                    entregasDialog.getOriginalesAIgnorarPorResultado());
        } catch (Exception e) {
            datosControlMercaderiaCanastoPendiente = null;
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Resuelve las operaciones resultado de un control de mercadería.
     *
     * RC 101: se encolan como CONFIRMACION_INDIVIDUAL y se procesan una a una
     * mediante {@link #procesarSiguienteOperacionPendiente}.
     *
     * Otro RC: se preparan todas y se confirman en lote.
     */
    private void rescatarResultados(List<Operacion> resultados, int cmpReturnCode, List<Operacion> originalesAIgnorar) throws Exception {
        // With return code 101 the results are queued one by one as CONFIRMACION_INDIVIDUAL. This
        // replaces any earlier pending list, and only the first item is processed here.
        if (cmpReturnCode == ControlMercaderiaDialog.RETURN_INDIVIDUAL) {
            operacionesPendientes = resultados.stream()
                    .map(op -> AccionPendiente.preloaded(
                            ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL, op))
                    .collect(Collectors.toList());
            procesarSiguienteOperacionPendiente();
        } else {
            List<OperacionParaConfirmar> paraConfirmar = new ArrayList<>();
            // Results and originals are paired by index. If the originals list is shorter or null,
            // the unmatched results get null, and their ignore flag is false.
            for (int i = 0; i < resultados.size(); i++) {
                Operacion opResult = resultados.get(i);
                Operacion aIgnorar = originalAIgnorar(originalesAIgnorar, i);
                // Only a persisted voucher whose type is not GENERAR_CANASTO takes the reload
                // path. Everything else goes through type selection in
                // prepararOperacionNulaParaCMT.
                if (opResult.getComprobante().getId() != null
                        && !TipoOperacion.ID_GENERAR_CANASTO.equals(opResult.getTipoOperacion().getId())) {
                    // Comprobante persistido: se recarga y se copia al tipo definitivo.
                    coreManager.getOperacionManager().clear();
                    Operacion fresh = coreManager.getOperacionManager().findById(opResult.getId());
                    coreManager.getOperacionManager().initializeAll(fresh);
                    // Control data is read from the dialog's result, not from the reloaded
                    // operation, and is copied onto whichever operation is finally confirmed.
                    DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(opResult.getComprobante());
                    TipoOperacion tipoOpDef = tipoOperacionProvider.getTipoOperacionDefinitiva(fresh.getTipoOperacion().getId());
                    Operacion aConfirmar = fresh;
                    // With no definitive type, the reloaded operation itself is confirmed.
                    if (tipoOpDef != null) {
                        aConfirmar = coreManager.getOperacionManager().obtenerCopiaOperacion(
                                fresh, tipoOpDef, fresh.getComprobante(), true, true, false, false);
                    }
                    if (datosControl != null) {
                        ControlMercaderiaHelper.set(aConfirmar.getComprobante(), datosControl);
                    }
                    // The reloaded operation goes in the second slot, not the paired original. The
                    // flag still records whether an original existed.
                    paraConfirmar.add(new OperacionParaConfirmar(aConfirmar, fresh, aIgnorar != null));
                } else {
                    // Sin comprobante persistido o canasto: se elige el tipo de operación.
                    Operacion opDef = prepararOperacionNulaParaCMT(opResult);
                    if (opDef != null) {
                        paraConfirmar.add(new OperacionParaConfirmar(opDef, aIgnorar, aIgnorar != null));
                    }
                }
            }
            // If every result was dropped (no possible type, cancelled selection or missing
            // permission), nothing is confirmed.
            if (!paraConfirmar.isEmpty()) {
                realizarAccionComprobanteConfirmacionMasivaPreparada(paraConfirmar);
            }
        }
    }

    /**
     * Devuelve el original pareado con el resultado del índice dado, o
     * {@code null} si la lista es nula o no tiene ese índice.
     */
    static Operacion originalAIgnorar(List<Operacion> originalesAIgnorar, int indice) {
        if (originalesAIgnorar == null || indice >= originalesAIgnorar.size()) {
            return null;
        }
        return originalesAIgnorar.get(indice);
    }

    /**
     * Indica si una operación debe ser sometida a control de productos en el flujo de rescate
     * individual: rescate de un TEMPORAL no controlado, con control forzado y fuera de modo temporal.
     */
    static boolean requiereControlEnRescateIndividual(
            Operacion operacion,
            boolean esRescate,
            boolean forzarControlMercaderia,
            boolean modoTemporal) {
        // All five conditions must hold. esRescate is checked first, so the voucher is not read at
        // all when this is not a rescue.
        return esRescate
                && operacion.getComprobante().isEstadoTEMPORAL()
                && forzarControlMercaderia
                && !modoTemporal
                && debeControlar(operacion);
    }

    private static boolean debeControlar(Operacion operacion) {
        return !operacion.isControlado();
    }

    /**
     * Instancia el diálogo adecuado para el control individual: si la operación
     * es anuladora, {@link DevolucionesDialog}; de lo contrario
     * {@link ControlMercaderiaDialog}.
     */
    private ControlMercaderiaDialog crearDialogoControlIndividual(Operacion operacion, boolean isRescate, PostCMPOrigen cmpOrigen) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        List<Operacion> unaOperacion = Collections.singletonList(operacion);
        // A cancelling voucher gets the returns dialog with empty coverage and no second phase. It
        // is returned through the ControlMercaderiaDialog type, like the delivery dialog.
        if (operacion.getComprobante().isAnulador()) {
            return new DevolucionesDialog(shell, coreManager, unaOperacion, 
                    Collections.emptyMap(), tipoOperacionProvider, isRescate, false, cmpOrigen);
        }
        return new ControlMercaderiaDialog(shell, coreManager, unaOperacion, tipoOperacionProvider, isRescate, cmpOrigen);
    }

    /**
     * Control de productos de un único comprobante. Al terminar, descarta los
     * eventos de trazabilidad con cantidad nula, cero o negativa.
     */
    private void realizarAccionComprobanteControlProductos(Operacion operacion, boolean isRescate, boolean requiereCargaLocal) {
        if (requiereCargaLocal) {
            //CONTROL PRODUCTOS BOTON
            coreManager.getOperacionManager().initialize(operacion.getComprobante(), operacion.getComprobante().getItemsValor());
            Nodo nodoSession = getNodoManager().getNodoSesion();
            coreManager.getItemValorManager().getProductoManager().fillProductos(nodoSession, coreManager.getItemValorManager().getProductos(
                operacion.getComprobante().getItemsValor()), ProductoResultado.crear().conPrecios().conGrupos());
            for (ItemValor iv: operacion.getComprobante().getItemsValor()) {
                coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
            } 
        }

        if (tieneProductosSinControlar(operacion.getComprobante())) {
            // The base origin is INDIVIDUAL for a rescue and AMBOS otherwise; origenDelControl
            // then derives the effective one.
            PostCMPOrigen cmpOrigen = origenDelControl(Collections.singletonList(operacion),
                    isRescate ? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS,
                    tipoOperacionProvider);
            ControlMercaderiaDialog controlMercaderiaDialog = crearDialogoControlIndividual(
                    operacion, isRescate, cmpOrigen);
            controlMercaderiaDialog.open();
            if (controlMercaderiaDialog.isOk()) {
                try {
                    // The rescued operation is marked to be ignored before the result is resolved.
                    if (controlMercaderiaDialog.isIgnorarOperacionOriginal()) {
                        operacionIgnorar = operacion;
                        modelFacturador.setIgnorarOperacionRescatada(true);
                    }
                    datosControlMercaderiaCanastoPendiente = controlMercaderiaDialog.getDatosAuditoriaControl();
                    Operacion operacionResultado = controlMercaderiaDialog.getOperacionResultado();
                    // Resultado sin comprobante persistido con RC 101: se carga en edición
                    // recordando el temporal de origen; en otro caso se resuelve el resultado.
                    if (operacionResultado.getComprobante().getId() == null
                            && controlMercaderiaDialog.getReturnCode() == ControlMercaderiaDialog.RETURN_INDIVIDUAL) {
                        temporalDeControlParcial = operacion;
                        cargarOperacionForzandoRecalculoConvenios(operacionResultado);
                    } else {
                        rescatarResultados(Collections.singletonList(operacionResultado),
                                controlMercaderiaDialog.getReturnCode(),
                                controlMercaderiaDialog.getOriginalesAIgnorarPorResultado());
                    }
                } catch (Exception e) {
                    datosControlMercaderiaCanastoPendiente = null;
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            NotifierDialog.notify("@@ProductControl", "@@AllProductsHaveAlreadyBeenChecked", NotificationType.INFO);
        }
        // Runs whether or not the dialog was opened or confirmed, including after the "already
        // checked" notice. The trace events are initialized again before they are counted and
        // filtered.
        for (ItemValor iv: operacion.getComprobante().getItemsValor()) {
            coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
            if (iv.getEventosTrazabilidad().isEmpty()) {
                System.out.println("SIN TRAZA");
                continue;
            }
            System.out.println("Cantidad de Unidades de Venta: " + iv.getCantidad());
            // The sold quantity minus the sum of the traced quantities. For example, a sale of 5
            // with events of 2 and 2 leaves 1, which is nonzero, so the mismatch is printed.
            // Filtering still runs after this.
            BigDecimal cantidad = iv.getCantidad();
            for (EventoTrazabilidad et: iv.getEventosTrazabilidad()) {
                System.out.println("Cantidad de Unidades Trazadas: " + et.getCantidad());
                cantidad = cantidad.subtract(et.getCantidad());
            }
            if (BigDecimalUtils.nonZero(cantidad)) {
                System.out.println("FALTAN O SOBRAN TRAZAS");
            }
            boolean clearETz = false;
            // Removing from the set inside the for-each would invalidate its iterator, so each
            // removal breaks out and the scan restarts on the current set. The loop ends only
            // after a full pass removes nothing.
            while (!clearETz) {
                Set<EventoTrazabilidad> eventosTrazabilidad = iv.getEventosTrazabilidad();
                clearETz = true;
                for (EventoTrazabilidad et: eventosTrazabilidad) {
                    // Only strictly positive quantities survive. For example, events with 3, 0,
                    // null and -1 leave just the event with 3.
                    if (!BigDecimalUtils.nullOrZero(et.getCantidad()) && !BigDecimalUtils.negative(et.getCantidad())) {
                        continue;
                    }
                    //DESCARTAR LAS DE CANTIDAD NULA, CERO O NEGATIVA
                    iv.removeEventoTrazabilidad(et);
                    iv.clearEventosTrazabilidadEliminados();
                    clearETz = false;
                    break;
                }
            }
            
        }
    }
    /**
     * Aplica los datos de auditoría pendientes del control de mercadería sobre
     * el comprobante de la operación y los descarta.
     */
    private void aplicarDatosControlMercaderiaCanasto(Operacion operacion) {
        // The field is cleared before any check, so pending data is consumed exactly once, even
        // when it is discarded for lack of a target operation.
        DatosControlMercaderia datos = datosControlMercaderiaCanastoPendiente;
        datosControlMercaderiaCanastoPendiente = null;
        if (datos == null) {
            return;
        }
        if (operacion == null) {
            logger.warn("Datos de auditoría de control de mercadería descartados: operación canasto sin comprobante destino.");
            return;
        }
        ControlMercaderiaHelper.set(operacion.getComprobante(), datos);
    }

    /**
     * Prepara la operación definitiva a confirmar a partir de un resultado sin
     * comprobante persistido o de canasto: elige el tipo de operación (la
     * transferencia a sucursal si la configuración lo exige, o por selector),
     * valida permisos y copia los datos de control de mercadería.
     * Devuelve {@code null} si no hay tipo posible, el usuario cancela la
     * selección o no tiene permisos.
     */
    private Operacion prepararOperacionNulaParaCMT(Operacion opParcial) throws Exception {
        List<TipoOperacion> tipos = tipoOperacionProvider.getOperacionesPosibles(opParcial.getComprobante());
        // Emitting an event and a manual note are never offered from this path.
        eliminarTipoOperacion(tipos, TipoOperacion.ID_EMITIR_EVENTO);
        eliminarTipoOperacion(tipos, TipoOperacion.ID_NOTA_MANUAL);
        eliminarTiposOperaciones(tipos, opParcial);
        if (tipos.isEmpty()) {
            return null;
        }
        TipoOperacion tipoOp = null;
        // The branch transfer is chosen automatically only when the configuration is SIEMPRE and
        // that type is among the possible ones. Otherwise the selector is shown.
        if (EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(getConfTxDeOperacion(opParcial))) {
            tipoOp = tipos.stream()
                    .filter(t -> TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(t.getId()))
                    .findFirst()
                    .orElse(null);
        }
        if (tipoOp == null) {
            TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipos);
            TipoOperacionSearchGridRow row = dialog.show();
            // A null row means the user cancelled the selection.
            if (row == null) {
                return null;
            }
            tipoOp = row.getTipo();
        }
        // The emission type is set before the permission check, which therefore sees the final
        // type.
        coreManager.getOperacionManager().getTipoOperacionManager()
                .setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
        if (!validarPermisosOperacion(opParcial, tipoOp, false)) {
            return null;
        }
        initializeOperacionData(opParcial, false);
        // Un temporal se clona salvo que el tipo elegido reutilice sus valores.
        boolean debeClonar = opParcial.getComprobante().isEstadoTEMPORAL()
                && !coreManager.getOperacionManager().reutilizaValores(tipoOp, opParcial.getComprobante());
        Operacion opDef = coreManager.getOperacionManager().obtenerCopiaOperacion(
                opParcial, tipoOp, opParcial.getComprobante(), true, true, debeClonar, false);
        opDef.addObjetosAdicionales(opParcial.getObjetosAdicionales());
        // Every operation returned from here is flagged as the rescue of a temporal.
        opDef.setRescateTemporal(true);
        DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(opParcial.getComprobante());
        if (datosControl != null) {
            ControlMercaderiaHelper.set(opDef.getComprobante(), datosControl);
        }
        return opDef;
    }
	
	
	private boolean realizarAccionComprobanteConfirmacionMasivaPreparada(List<OperacionParaConfirmar> operacionesPreparadas) {
		// A one-element array lets the lambda passed to BusyIndicator hand its result back to this
		// method.
		final boolean[] resultado = { true };
		BusyIndicator.showWhile(Display.getCurrent(), () -> {
			try {
				ConfirmacionMasivaDialog dialog = new ConfirmacionMasivaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), operacionesPreparadas, 
						OperacionController.this.coreManager, getValidacionOnlineController());
				// Only a return code of 0 counts as accepted; any exception while building or
				// opening the dialog also yields false.
				resultado[0] = dialog.open() == 0;
			} catch (Exception e) {
				resultado[0] = false;
				logger.error(e.getMessage(), e);
			}
		});
		
		return resultado[0];
	}
	
	private void cargarOperacionForzandoRecalculoConvenios(Operacion operacion) {
		// Pending canasto control data is cleared before another operation is loaded.
		this.datosControlMercaderiaCanastoPendiente = null;
		List<TipoOperacion> tipoOperacionesVisibles = this.tipoOperacionProvider.getOperacionesPosibles(operacion.getComprobante());
		
		eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_EMITIR_EVENTO);
		eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
		eliminarTiposOperaciones(tipoOperacionesVisibles, operacion);
		
		TipoOperacion tipoOp = null;
		
		// When the configuration is SIEMPRE, the branch-transfer type is chosen without asking. If
		// that type is not among the visible ones, the user is still asked to pick one.
		if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(getConfTxDeOperacion(operacion))) {
			tipoOp = tipoOperacionesVisibles.stream().filter(t -> TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(t.getId())).findFirst().orElse(null);
		}
		
		if(tipoOp == null) {
			// With no selectable types the load ends silently.
			if(tipoOperacionesVisibles.isEmpty()) return;
			
			TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoOperacionesVisibles);
			TipoOperacionSearchGridRow row = (TipoOperacionSearchGridRow) (Object) dialog.show();
			
			// A cancelled dialog leaves the current operation untouched.
			if(row == null) return;
			
			tipoOp = (TipoOperacion) (Object) row.getTipo();
		}
		
		coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
		
		if(!validarPermisosOperacion(operacion, tipoOp, false)) return;
		
		initializeOperacionData(operacion, false);
		modelFacturador.setOperacion(operacion);
		
		// The extra objects and the goods-control data are read from the incoming operation before
		// the type-change event is processed. They are then reapplied to whatever operation the
		// model holds once the events have run.
		Collection<Object> objetosAdicionales = operacion.getObjetosAdicionales();
		
		DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(operacion.getComprobante());
		
		Publisher.pushEvent(new TipoOperacionChanged(tipoOp));
		
		RCPUtils.doEvents();
		
		modelFacturador.getOperacion().addObjetosAdicionales(objetosAdicionales);
		
		if(datosControl != null) {
			ControlMercaderiaHelper.set(modelFacturador.getOperacion().getComprobante(), datosControl);
		}
		
		Publisher.pushEvent(new FormaDePagoEdition<>());
	}
	
	private boolean tieneProductosSinControlar(Valor comprobante) {
		for(ItemValor item: comprobante.getItemsValor()) {
			// An item is uncontrolled when its controlled quantity is null or zero, or below its
			// quantity. For example, quantity 5 with 3 controlled returns true. An empty
			// comprobante returns false.
			if(BigDecimalUtils.nullOrZero(item.getCantidadControlada()) || BigDecimalUtils.lowerThan(item.getCantidadControlada(), item.getCantidad())) {
				return true;
			}
		}
		
		return false;
	}
	
	private TipoOperacion obtenerOperacionAnulacionTemporal(Operacion operacion, boolean clonar) {
		if(operacion == null || operacion.getComprobante() == null) {
			return null;
		}
		
		Valor comprobante = operacion.getComprobante();
		
		// Only TEMPORAL or PENDIENTE comprobantes with a known type get a type here. With clonar
		// set, the clone type is returned, otherwise the annulment type.
		if ((comprobante.isEstadoTEMPORAL() || comprobante.isEstadoPENDIENTE()) && operacion.getTipoOperacion() != null && this.tipoOperacionProvider != null) {
			Long idTipoOperacion = operacion.getTipoOperacion().getId();
			
			if (idTipoOperacion == null) {
				return null;
			}
			
			return clonar ? this.tipoOperacionProvider.getTipoOperacionClonarTempPend(idTipoOperacion) : this.tipoOperacionProvider.getTipoOperacionAnulacion(idTipoOperacion);
		} else {
			return null;
		}
	}
	
	private TipoOperacion obtenerOperacionAnulacionTemporalOrPresupuesto(Operacion operacion) {
		TipoOperacion operacionAnulacionTemporal = obtenerOperacionAnulacionTemporal(operacion, false);

		if (operacionAnulacionTemporal != null) {
			return operacionAnulacionTemporal;
		}
		
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		
		// A budget gets its annulment type whatever the comprobante state.
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)) {
			return this.tipoOperacionProvider.getTipoOperacionAnulacion(idTipoOperacion);
		} else {
			return null;
		}
	}
	
	protected void initializeOperacionData(Operacion operacion, boolean actualizarPrecios) {
		this.coreManager.getOperacionManager().initializeAll(operacion);
		this.coreManager.getItemValorManager().inicializarPrecios(operacion.getComprobante().getItemsValor(), actualizarPrecios);
	}
	
	private Operacion emitirValorOperacion(Operacion operacion, Set<? extends ItemValor> itemsValor, TipoOperacion.FormaCierre formaCierre, Long idtipoOperacion) throws Exception {
		Valor comprobanteAnterior = operacion.getComprobante();
		// No vale is built from an annulling comprobante.
		if(comprobanteAnterior.isAnulador()){
			return null;
		}
		
		TipoOperacion tipoOperacion = this.getOperacionParaFormaCierre(formaCierre, idtipoOperacion);
		
		// When the closing form yields no specific type, the type given by id is used.
		if (tipoOperacion == null) {
			tipoOperacion = this.coreManager.getOperacionManager().getTipoOperacionManager().findById(idtipoOperacion);
		}
		
		Operacion nuevaOperacion = this.coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, false);
					
		Valor valor = nuevaOperacion.getComprobante();
		valor.addAllItemValor(itemsValor);
		// Concepts are filled and recalculated only after the items are added, so the totals
		// include them.
		this.coreManager.getConceptoManager().fillValoresConcepto(valor);
		
		
		this.coreManager.getConceptoManager().recalcularValoresConcepto(valor);
		
		OperacionValor ovValor = this.coreManager.getOperacionManager().createOperacionValor(operacion, valor);
		nuevaOperacion.addObjetoAdicional(ovValor);
		
		// The new comprobante takes the entity of the comprobante it comes from.
		this.coreManager.getGenericEntidadManager().setEntidadValor(valor, comprobanteAnterior.getEntidad());

		this.setearEntidadVales(operacion, nuevaOperacion, valor);

		return nuevaOperacion;
	}
			
	private void setearEntidadVales(Operacion operacion, Operacion nuevaOperacion, Valor valor) {
		// An existing secondary entity is kept, and only vale operations, temporary or not, are
		// touched.
		if(valor.getEntidadSecundaria() != null){
			return;
		}
		
		if( !TipoOperacion.ID_EMITIR_VALE.equals(nuevaOperacion.getTipoOperacion().getId())
				&& !TipoOperacion.ID_EMITIR_VALE_TEMPORAL.equals(nuevaOperacion.getTipoOperacion().getId()) ){
			return;
		}
		
		Entidad e = null;
		Entidad es = null;
		// Only the first Receta among the operation's values is used.
		for(OperacionValor ov: operacion.getOperacionesValor()){
			Valor v = ov.getValor();
			if(v instanceof Receta){
				e = v.getEntidad();
				es = v.getEntidadSecundaria();
				break;
			}
		}
		// The receta's secondary entity is preferred. Otherwise the receta's entity becomes the
		// secondary one, unless it is the same instance already set as the vale's entity.
		if(es != null){
			this.coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valor, es);
		} else if(e != null){
			if( valor.getEntidad() == e ) {
				return;
			}
			this.coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valor, e);
		}
	}
	
	/**
	 * emite vale para los productos del comprobante que tengan vale
	 * cargado distinto de 0 en la grilla de productos del comprobante
	 * @param itemsGrilla
	 * @param operacion
	 * @throws Exception
	 */
	private Operacion emitirValeProductos(List<ComprobanteItemGridRow> itemsGrilla, Operacion operacion) throws Exception {
		Set<ItemValor> itemsVale = new HashSet<ItemValor>();
		final List<Object> itemsComprobanteParaActualizar = new ArrayList<>();

		/**
		 * Buscamos que items del comprobante tienen asociado un valor en la columna "Vale"
		 * al tener asociado un valor, ese item se crea en el vale con la cantidad ingresada en la grilla
		 */
		for (ComprobanteItemGridRow comprobanteItemGridRow : itemsGrilla) {
			
			ItemValor ivComprobante = this.coreManager.getItemValorManager().merge(comprobanteItemGridRow.getItemValor());
			BigDecimal cantValeAEmitir = comprobanteItemGridRow.getVale();

			//Si la cantidades ingresadas son invalidos se notifica y se cancela el proceso de emision
			if(BigDecimalUtils.biggerThan(cantValeAEmitir, ivComprobante.getCantidad().subtract(BigDecimalUtils.nullValue(ivComprobante.getCantidadEnVale())))){
				
				NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + MessagesManager.tra("@@InvalidAmountsOfUnitsHaveBeenEnteredinVale"), NotificationType.ERROR);	
				
				return null;
			}
			
			// Rows with a zero, negative or null vale quantity are skipped.
			if(BigDecimalUtils.positive(cantValeAEmitir)){
				this.coreManager.getItemValorManager().initialize(ivComprobante,ivComprobante.getEventosTrazabilidad());

				// Items carrying traceability events cannot go into a vale.
				if( ! ivComprobante.getEventosTrazabilidad().isEmpty()){
					NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + "\n" + MessagesManager.tra("@@VouchersCannotBeMadeWithoutBatchOrTraceability"), NotificationType.ERROR);	
					return null;
				}
				
				IPrototipoCoreManager.TipoTrazabilidad tipoTZ=null;
				ItemValor itemValorOriginal= null;
				this.coreManager.getItemValorManager().initialize(ivComprobante.getProducto(),ivComprobante.getProducto().getGrupos());

				// For a product without groups, traceability is checked on the matching item of
				// the operation's comprobante. If no item matches, tipoTZ stays null and the check
				// passes.
				if((ivComprobante.getProducto().getGrupos()==null)||(ivComprobante.getProducto().getGrupos().isEmpty())) {
					OperacionValor comprobante = operacion.getOperacionValorComprobante();
					
					Set<? extends ItemValor> itemsValor = comprobante.getValor().getItemsValor();
					for(ItemValor itemValor : itemsValor) {
						if(ivComprobante.equals(itemValor)) {
							itemValorOriginal=itemValor;
						};
					}
					if(itemValorOriginal != null) {			
						tipoTZ=this.coreManager.getValorManager().getPrototipoCoreManager().isProductoTrazable(itemValorOriginal, operacion.getTipoOperacion(), itemValorOriginal.getValor().getSubTipoValor());										
					}
				}else {
					tipoTZ=this.coreManager.getValorManager().getPrototipoCoreManager().isProductoTrazable(ivComprobante, operacion.getTipoOperacion(), ivComprobante.getValor().getSubTipoValor());		
				}
				if(tipoTZ!=null && !IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ) ) {
					NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + "\n" + MessagesManager.tra("@@VouchersCannotBeMadeWithoutBatchOrTraceability"), NotificationType.ERROR);	
					return null;
				}
								
				ItemValor ivVale = crearItemValor(ivComprobante, cantValeAEmitir, TipoValor.ID_VALE_POS);
				
				// For example, 3 new units on top of 4 already in vale store 7.
				BigDecimal nuevaCantidadEnVale = cantValeAEmitir.add(ivComprobante.getCantidadEnVale() != null ? ivComprobante.getCantidadEnVale() : BigDecimal.ZERO);

				ivComprobante.setCantidadEnVale(nuevaCantidadEnVale);
				
				// The updated comprobante items travel with the vale operation as extra objects.
				itemsComprobanteParaActualizar.add(ivComprobante);
				itemsVale.add(ivVale);
			} 
			
		}
		
		// If no row had a positive vale quantity, nothing is emitted.
		if(itemsVale.isEmpty()){
			NotifierDialog.notify("@@ConfirmarOperacion", "@@DebeIngresarUnidadesValeParaGenerarElValeCorrespondiente", NotificationType.WARN);
			
			return null;
		}
		
		TipoOperacion.FormaCierre formaCierre = ApplicationConfigurations.getFormaCierre();
		
		// A temporary comprobante forces a TEMPORAL close whatever the configured closing form.
		if(operacion.getComprobante().isEstadoTEMPORAL()){
			formaCierre = TipoOperacion.FormaCierre.TEMPORAL;
		}
		
		// emitimos el vale
		Operacion operacionEmitirVale = this.emitirValorOperacion(operacion, itemsVale, formaCierre, TipoOperacion.ID_EMITIR_VALE);
		if (operacionEmitirVale == null) {
			return null;
		}
		operacionEmitirVale.addObjetosAdicionales(itemsComprobanteParaActualizar);
		
		OperacionAdapter ovEmitirVale = new OperacionAdapter(operacionEmitirVale, this.coreManager);
		
		Publisher.pushEvent(new PrototipoValorSelection(modelFacturador, ovEmitirVale.getOperacionValorComprobante(), true));
		
		for(ItemValor item: operacionEmitirVale.getComprobante().getItemsValor()){
			// intValue drops any fraction, so 2.5 units are published as 2.
			Publisher.pushEvent(new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false, false, operacionEmitirVale));
		}
		
		return operacionEmitirVale;
	}
	/**
	 * Devuelve un ItemValor nuevo, contruido con los datos pasados por parámetros
	 * 
	 * @param itemValorComprobante
	 * @param cantidadValor
	 * @param tipoValor
	 * @return
	 */
	private ItemValor crearItemValor(ItemValor itemValorComprobante, java.math.BigDecimal cantidadValor, Long tipoValor) {
		// The new item copies product, price, discount and occurrence number from the comprobante
		// item. Its quantity comes only from cantidadValor.
		Producto producto = itemValorComprobante.getProducto();
		BigDecimal precio = itemValorComprobante.getPrecio();
		BigDecimal descuento = itemValorComprobante.getDescuento();
		Short numeroOcurrencia = itemValorComprobante.getNumeroOcurrencia();
		
		TipoValor tipoValorValePos = coreManager.getValorManager().getTipoValorManager().findById(tipoValor);
		ItemValor iv = coreManager.getItemValorManager().crearItemValor(tipoValorValePos);
		

		iv.setCantidad(cantidadValor);
		iv.setProducto(producto);
		iv.setPrecioUnitarioYOriginal(precio);
		iv.setDescuento(descuento);
		iv.setNumeroOcurrencia(numeroOcurrencia);
		
		copiarPrototipoProductoNoDefinido(iv, itemValorComprobante);
		
		return iv;
	}
	
	/**
	 * Emite el aviso de que una operación que se intentó grabar falló. Si la operación proviene de la
	 * Confirmación Masiva, no se abre el diálogo pop-up, sino que el aviso se acumula en la operación.<br/>
	 * @param titulo: es un breve resumen de que se dejó avisado.<br/>
	 * @param mensaje: es la descripción del problema, que podría ir vacío.
	 * @param esError: indica si debe emitir un error o un warning.
	 * */
	private void avisarDelFalloAlGrabar(final OperacionModel model, final String titulo, final String mensaje, final boolean esError) {
		// During mass confirmation a blank mensaje is replaced by the titulo, and no dialog is
		// opened.
		if(acumularEnConfirmacionMasiva(model, (StringUtils.isBlank(mensaje) ? titulo : mensaje))) return;
		
		if(esError) {
			OptionDialog.openError(titulo, mensaje);
		} else {
			OptionDialog.openWarning(titulo, mensaje);
		}
	}
	
	static boolean acumularEnConfirmacionMasiva(final OperacionModel model, final String mensaje) {
		// Outside mass confirmation false is returned, so the caller shows the dialog.
		if(!model.isProcessingFromConfirmacionMasiva()) return false;
		
		// A blank message, or a model with no operation, is only logged. True is still returned so
		// no dialog opens.
		if(StringUtils.isBlank(mensaje) || (model.getOperacion() == null)) {
			Logger.getLogger(OperacionController.class).warn("No se pudo acumular el aviso de la Confirmación Masiva: " + mensaje);
			return true;//Como estamos en el caso de la Confirmación Masiva, tampoco se puede abrir un OptionDialog.
		}
		
		model.getOperacion().addWarningPopUp(mensaje);
		return true;
	}


    private boolean grabarOperacion(OperacionModel model, TipoOperacion.FormaCierre formaCierre, boolean guardarEventosAInformar) {
        final int MAX_RETRIES = 4;

        boolean esRecibo = model.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo();
        boolean esAnulaRecibo = model.getOperacion().isAnulacionReciboACliente();
        esRecibo = esRecibo || esAnulaRecibo;
        // Recibos and recibo anulaciones are saved without their items valor.
        boolean grabarItemsValor = !esRecibo;

        // Done once, before the retry loop: the transfer's client is replaced by the one returned
        // for its relation with the nodo.
        if (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(model.getOperacion().getTipoOperacion().getId())) {
            Entidad cliente = model.getComprobante().getEntidadHeavy();
            cliente = getCoreManager().getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(cliente);
            model.getComprobante().setEntidadHeavy(cliente);
        }
        int retries = 0;
        boolean entidadesIntercambiadas = false;
        // Up to five attempts, since retries runs from 0 to MAX_RETRIES inclusive. A
        // ValidationException stops at once. A concurrency failure on the last attempt is reported
        // and ends the loop. Any other failure waits and tries again.
        while (retries <= MAX_RETRIES) {
            // The memento is taken again on every attempt, so a failed attempt is rolled back to
            // the state it started from, not to the state before the first attempt.
            final OperacionModel state = model.saveToMemento();
            List<Operacion> operaciones = null;
            try {
                operaciones = generarOperacionesParaGrabar(formaCierre, model);
                if (operaciones == null || operaciones.isEmpty()) {
                    return false;
                }

                if (esRecibo) {
	                OperacionValorAdapter ovaComp = model.getOperacionAdapter().getOperacionValorComprobante();
	                boolean seValidoContraCtaCteZWeb = validadorOnlineMedioDePagoWebService.aplicaValidador(ovaComp) || simpleReciboTarjetaValidator.aplicaValidador(ovaComp);
	                if (seValidoContraCtaCteZWeb) {
	                    // Exchanges the main and secondary entidad of the comprobante's single
	                    // valor before saving when either online validator applies to it.
	                    swapEntidadesOperacion();
	                    entidadesIntercambiadas = true;
	                }
                }

                coreManager.getOperacionManager().save(operaciones, grabarItemsValor, true, true, guardarEventosAInformar);

                // Mostrar los warning o warningPopUp generados
                boolean esConfirmacionMasiva = model.isProcessingFromConfirmacionMasiva();
                for (Operacion operacion : operaciones) {
                    StringBuilder msgW = new StringBuilder();
                    StringBuilder msgWPop = new StringBuilder();
                    // Plain warnings are joined without separators into one notification. Pop-up
                    // warnings are collected for confirmación masiva and shown in a dialog only
                    // outside it.
                    if (operacion.getWarning().size() > 0) {
                        for (String w : operacion.getWarning()) {
                            msgW.append(w);
                        }
                        NotifierDialog.notify("@@Operation", msgW.toString(), NotificationType.WARN);
                    }
                    if (operacion.getWarningPopUp().size() > 0) {
                        for (String w : operacion.getWarningPopUp()) {
                            msgWPop.append(w).append("\n");
                            acumularEnConfirmacionMasiva(model, w);
                        }
                        if (!esConfirmacionMasiva) {
                            OptionDialog.openWarning("@@Operation", msgWPop.toString());
                        }
                    }
                }
                Publisher.pushEvent(new AuditoriaSaveEvent(model.getOperacion()));
                if (impresionManager.hasExceptions()) {
                    StringBuilder msg = new StringBuilder();
                    List<Exception> exceptions = impresionManager.getExceptions();
                    for (Exception e : exceptions) {
                        msg.append(e.getMessage());
                    }
                    NotifierDialog.notify("@@NoChangesSaved", msg.toString(), NotificationType.ERROR);
                }
                // When the first operation is an anulación of an ignored or modified comprobante
                // (put at index 0 further down), the second one is the new comprobante. That one
                // is used for printer errors and as the last saved comprobante.
                Operacion operacion = operaciones.get(0);

                if ((operacion.getComprobante().isEstadoIGNORADO() || operacion.getComprobante().isEstadoMODIFICADO())
                        && operaciones.size() > 1) {
                    operacion = operaciones.get(1);
                }
                DeviceErrorNotifierHelper.notifyPrinterErrors(operacion, coreManager.getOperacionManager());

                // Rescue and clone flags are cleared only after a successful save.
                model.setRescate(false);
                model.setIgnorarOperacionRescatada(false);
                temporalDeControlParcial = null;
                model.setClonarOperacionTemporal(false);

                if (operacion instanceof OperacionVenta
                        || TipoOperacionBase.ID_EMITIR_PRESUPUESTO_LICITACION.equals(operacion.getTipoOperacion().getId())) {
                    model.setUltimoComprobanteGuardado(operacion);
                }

                Long idTipoOperacion = model.getOperacion().getTipoOperacion().getId();
                // Pedido generation runs only on a definitive close of a branch transfer or a POS
                // ticket or invoice sale.
                if (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)
                        && (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(idTipoOperacion)
                                || TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(idTipoOperacion)
                                || TipoOperacion.ID_VENTA_CON_FACTURA_POS.equals(idTipoOperacion))) {
                    // Hubo inserts, mando a generar el pedido y los eventos.
                    intentarGenerarPedidoNodoPendienteRecepcion(operacion, model.getPrimeraOperacionRescatada());
                }

                return true;

            } catch (Exception e) {
                // A failed attempt gives the receipt back its entidades before anything is restored.
                if (entidadesIntercambiadas) {
                    swapEntidadesOperacion();
                    entidadesIntercambiadas = false;
                }
                // No grabo, restauro el estado de las operaciones
                if (operaciones != null) {
                    for (Operacion o : operaciones) {
                        coreManager.getOperacionManager().restaurar(o, true);
                    }
                }
                // Operations are restored before the model, so the model gets back the snapshot
                // taken before this attempt changed them.
                model.restoreFromMemento(state);

                // Se vuelven a buscar las operaciones rescatadas para que queden managed
                List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
                if (operacionesRescatadas != null && !operacionesRescatadas.isEmpty()) {
                    List<Operacion> operacionesRescatadasNew = new ArrayList<Operacion>(operacionesRescatadas.size());
                    for (Operacion operacionRescatada : operacionesRescatadas) {
                        if (operacionRescatada.getId() != null) {
                            Operacion or = coreManager.getOperacionManager().findById(operacionRescatada.getId());
                            coreManager.getOperacionManager().initializeAll(or);
                            operacionesRescatadasNew.add(or);
                        }
                    }
                    model.setOperacionesRescatadas(operacionesRescatadasNew);
                }

                logger.error(e.getMessage(), e);
                if (e instanceof ValidationException) {
                    ValidationException v = (ValidationException) e;
                    String serror = v.getMessage() != null ? v.getMessage() : "";
                    // Each nested error is cast to ValidationException and its message is appended
                    // after the main one.
                    for (Object obj : v.getErrors()) {
                        serror += ((ValidationException) obj).getMessage();
                    }
                    avisarDelFalloAlGrabar(model, "Errores", serror, false);
                    break;

                } else if (ConcurrencyException.isConcurrencyException(e) && retries >= MAX_RETRIES) {
                    avisarDelFalloAlGrabar(model, "Error: ",
                            "Se detectaron registros actualizados simultáneamente desde otro puesto."
                                    + (model.isRescate() ? " Rescate el comprobante nuevamente."
                                            : " Repita la operación y si el problema persiste, reinicie la aplicación."),
                            true);
                } else {
                    // Espero y reintento
                    try {
                        // Waits a random 100 to 299 ms (nextInt(200) gives 0..199, plus 100)
                        // before the next attempt, so stations retrying together are less likely
                        // to collide again.
                        Thread.sleep(new Random(System.currentTimeMillis()).nextInt(200) + 100);
                    } catch (InterruptedException e1) {
                    }
                }
                retries++;
            }
        }

        // Pusheo un evento a todos los controllers para que se entere de que se grabo la operacion
        if (isModelFacturador(model)) {
            // Also reached only after every attempt failed or validation stopped the loop.
            Publisher.pushEvent(new OperacionLoad(model));
        }

        return false;
    }

    /**
     * Works on modelFacturador, not on the model being saved. The secondary entidad is read before
     * either setter runs, so a second call puts both entidades back where they were.
     */
    private void swapEntidadesOperacion() {
        OperacionValorAdapter comp = modelFacturador.getOperacionAdapter().getOperacionValorComprobante();
        Valor unico = comp.getValorUnico();
        Entidad ent2 = unico.getEntidadSecundariaHeavy();
        coreManager.getGenericEntidadManager().setEntidadSecundariaValor(unico, unico.getEntidad());
        coreManager.getGenericEntidadManager().setEntidadValor(unico, ent2);
    }

    /**
     * Si se modificó un comprobante de ventas y tiene rescate temporal, se blanquean
     * las cantidades controladas tanto en Cantidad Controlada como Cantidad Controlada Actual
     *
     * @param operacion operación modificadora
     * @param formaCierre expcetiva: TipoOperacion.FormaCierre.TEMPORAL
     */
    static void limpiarCantidadesControladasSiRegrabaTemporal(Operacion operacion,TipoOperacion.FormaCierre formaCierre) {
        // Clears controlled quantities only when a temporary rescue is saved again as TEMPORAL.
        // Every other combination leaves the items unchanged.
        if (!TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) || !operacion.isRescateTemporal()) {
            return;
        }
        for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
            itemValor.setCantidadControlada(null);
            itemValor.setCantidadControladaActual(null);
        }
    }

    /**
     * Returns null when the closing operation or the billing adjustment valor cannot be created.
     * The caller treats null like an empty list and reports no save. The list starts with the main
     * operation, followed by any vale, confirmed vales and new encargo. An anulación goes first or
     * last.
     */
    protected List<Operacion> generarOperacionesParaGrabar(TipoOperacion.FormaCierre formaCierre, OperacionModel model)
            throws ValidationException, Exception {
        List<Operacion> operaciones = new ArrayList<Operacion>();

        Operacion operacion = model.getOperacion();

        if (TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(operacion.getTipoOperacion().getId())) {
        }

        PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
        EntidadThin caja = puestoVenta.getCajaThin();

        // se eliminan los datos invalidos de la operacion
        coreManager.getOperacionManager().eliminarDatosInvalidos(operacion, formaCierre);

        // busco el tipo operacion temporal
        Long idTipoOperacionDefinitiva = operacion.getTipoOperacion().getId();
        TipoOperacion tipoOperacion = null;
        if (TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre)) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionTemporal(idTipoOperacionDefinitiva);
        } else if (TipoOperacion.FormaCierre.PENDIENTE.equals(formaCierre)) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionPendiente(idTipoOperacionDefinitiva);
        } else if (operacion.getComprobante().isEnvioDomicilio()) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionConEnvioDomicilio(idTipoOperacionDefinitiva);
        }

        // A null tipo means a definitive close without home delivery. Only then are the rendición
        // number and the rendición's caja applied to sales and client recibos or their
        // anulaciones.
        if (tipoOperacion == null) {
        	if ((operacion instanceof OperacionVenta) || 
	        			(operacion.getComprobante() != null && operacion.getComprobante().getTipoValor().getId().equals(TipoValor.ID_RECIBO_A_CLIENTE)) ||
	        			(operacion.getComprobante() != null && operacion.getComprobante().getTipoValor().getId().equals(TipoValor.ID_ANULACION_RECIBO_CLIENTE))) {
                if (localSession.getRendicion() != null) {
                    String nroRendicion = localSession.getRendicion().getCodificacion();
                    operacion.setNumeroRendicion(nroRendicion);
                    operacion.getComprobante().setNumeroRendicion(nroRendicion);
                    caja = localSession.getRendicion().getEntidadThin();
                }
            }
        } else {
            try {
                coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOperacion,
                        operacion.getTipoOperacion().getTipoEmision());
                // obtenerOperacion returns the operation for the closing tipo, so the
                // temporary-rescue flag is read first and copied onto it.
                boolean rescateTemporal = operacion.isRescateTemporal();
                operacion = coreManager.getOperacionManager().obtenerOperacion(operacion, tipoOperacion);
                operacion.setRescateTemporal(rescateTemporal);
            } catch (Exception e) {
                logger.error("Error al crear la operación de cierre " + formaCierre, e);
                OptionDialog.openError("Error al crear la operación de cierre " + formaCierre, e.getMessage());
                return null;
            }
        }

        // Runs after the closing operation has been obtained, so it sees the temporary-rescue flag
        // copied onto it.
        limpiarCantidadesControladasSiRegrabaTemporal(operacion, formaCierre);

        actualizarObjetosAdicionales(operacion, model.getOperacion());

        pisarDatosCreador(formaCierre, operacion);

        actualizarCantidadEnVale(operacion);

        marcarParaTrazar(operacion, formaCierre);

        preciosPatagonicos(model.getOperacionAdapter(), operacion);

        preguntaSiDebePreparar(operacion, model);

        asignarNumeroDeTurno(operacion);

        operaciones.add(operacion);
        if (caja != null) {
            operacion.setCajaThin(caja);
        } else {
            NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager
                    .tra("@@TheStationDoesNotHaveAConfiguredBox", new String[] { puestoVenta.getNombre() }),
                    NotificationType.WARN);
        }
        if (puestoVenta.getCentroEmisionThin() == null) {
            NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager
                    .tra("@@TheStationDoentHaveAConfiguredBroadcastCenter", new String[] { puestoVenta.getNombre() }),
                    NotificationType.WARN);
        }

        List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
        boolean rescate = CollectionUtils.isNotEmpty(operacionesRescatadas);

        // Rescued comprobantes are prepared only when the operation keeps its own tipo or is a
        // home delivery, not for temporary or pending closes.
        if (rescate && (tipoOperacion == null || operacion.getComprobante().isEnvioDomicilio())) {
            // Se limpia el listado de items a rescatar
            ItemValorController.getInstance().desasociarItemsValorOrigen();
            for (Operacion opResc : operacionesRescatadas) {
                coreManager.getOperacionManager().prepararRescateOperacion(operacion, opResc.getComprobante());
                prepararRescateSiRescataTemporal(operacion, opResc, model);
            }

        }

        cambiarOperacionEventosTrazables(operacion, operacionesRescatadas);

        if (!operacion.isAnulacion()) {
            // Creacion de vales
            List<Valor> valesRescatados = operacion.buscarValoresAsociados(TipoValor.ID_VALE_POS);
            // A new vale is built only when no POS vale is already linked. Linked vales are
            // confirmed only on a definitive close.
            if (valesRescatados.isEmpty()) {
                Set<ItemValor> valeProductos = creacionDeVales(operacion);
                if (valeProductos != null && valeProductos.size() > 0) {
                    // emitir Vale
                    Operacion operacionVale = emitirValorOperacion(operacion, valeProductos, formaCierre,
                            TipoOperacion.ID_EMITIR_VALE);
                    if (operacionVale != null) {
                        prototiposVale(model, operacionVale);
                        // Invalid data is removed from the main operation again after the vale is
                        // emitted from it.
                        coreManager.getOperacionManager().eliminarDatosInvalidos(operacion, formaCierre);
                        asignarNumeroDeTurno(operacionVale);
                        operaciones.add(operacionVale);
                    }
                }
            } else {
                if (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)) {
                    List<Operacion> valesConfirmados = confirmarVales(valesRescatados,
                            operacion.getComprobante());
                    asignarNumeroDeTurno(valesConfirmados);
                    operaciones.addAll(valesConfirmados);
                }
            }

            if (rescate) {
				// A differences encargo is generated only when the first rescued comprobante is a
				// client encargo.
				if (isPrimeraTipoValor(operacionesRescatadas, TipoValor.ID_ENCARGO_CLIENTE_POS)) {
					Operacion nuevoEncargo = generaEncargoDiferencias(model.getOperacionAdapter(),
							getUnicaOperacionRescatada(operacionesRescatadas).getComprobante(), formaCierre);
					if (nuevoEncargo != null) {
						asignarNumeroDeTurno(nuevoEncargo);
						operaciones.add(nuevoEncargo);
					}
				}

        		if ((isPrimeraTipoValor(operacionesRescatadas, TipoValor.ID_REMITO_A_CLIENTE) || rescateTemporalConRemito(model)) 
        				&& TipoValor.isTipoValorVentaPos(operacion.getComprobante().getTipoValor().getId())) {
	        		// If the adjustment valor cannot be created, the whole list is discarded and
	        		// null is returned.
	        		Valor ajustePositivo = coreManager.getValorManager().crearValor(TipoValor.ID_AJUSTE_FACTURACION_REMITO_SUMA);
	        		if (ajustePositivo == null) {
	        			return null;
	        		}
	        		coreManager.getValorManager().inicializar(ajustePositivo);
	        		coreManager.getGenericEntidadManager().setEntidadValor(ajustePositivo, localSession.getNodoSesion());
	        		
	        		for (ItemValor ivOrig : operacion.getComprobante().getItemsValor()) {
	            		BigDecimal cantidadRemitida = buscarCantidadRemitida(ivOrig, operacionesRescatadas); 
            			
	            		// Only products with a positive remitted quantity become items of the
	            		// adjustment. Zero, negative or null quantities are skipped.
	            		if (BigDecimalUtils.positive(cantidadRemitida)) {
	            			ItemValor ivRemito = coreManager.getValorManager().addItemValor(ajustePositivo, ivOrig.getProducto());
	            			ivRemito.setCantidad(cantidadRemitida);
	            		}
	            	}
	            	
	        		coreManager.getOperacionManager().addOperacionValor(operacion, ajustePositivo);					
				}
            }
        }

        if (model.getIgnorarOperacionRescatada() || model.isClonarOperacionTemporal()) {

            Operacion operacionAIgnorar = model.getUnicaOperacionRescatada();

            // A pending operacionIgnorar takes the place of the single rescued operation and is
            // consumed here, so it applies to one save only.
            if (operacionIgnorar != null) {
                operacionAIgnorar = operacionIgnorar;
                operacionIgnorar = null;
            }

            boolean clonar = false;
            if (model.isClonarOperacionTemporal()) {
                clonar = true;
            }

            if (operacionAIgnorar != null && operacionAIgnorar.getId() != null) {
                coreManager.getOperacionManager().initializeAll(operacionAIgnorar);
            }

            TipoOperacion tipoOperacionAnulacion = obtenerOperacionAnulacionTemporal(operacionAIgnorar, clonar);

            if (tipoOperacionAnulacion != null) {
                coreManager.getOperacionManager().eliminarDatosInvalidos(operacionAIgnorar, null);

                Operacion opAnul = coreManager.getOperacionManager().obtenerOperacion(operacionAIgnorar, tipoOperacionAnulacion);

                // Se limpia el archivo de validacion de los convenios de la anulacion
                for (OperacionValor ov : opAnul.getOperacionesValor()) {
                    Valor v = ov.getValor();
                    if (v instanceof Convenio) {
                        ((Convenio) v).setIdArchivoValidacion(null);
                    }
                }

                opAnul.setAnulacion(true);
                asignarNumeroDeTurno(opAnul);

                if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionAIgnorar.getTipoOperacion().getId())) {
                    // limpio los ov no válidos y la anulacion va al final
                    eliminarOVNoValidas(opAnul);
                    operaciones.add(opAnul);
                } else {
                    // The anulación normally goes first. For canasto it goes last, after its
                    // invalid OperacionValor entries are removed.
                    operaciones.add(0, opAnul);
                }
            }
        }

        return operaciones;
    }
	
    private void asignarNumeroDeTurno(Operacion operacion) {
    	asignarNumeroDeTurno(Arrays.asList(operacion));
    }

    /**
     * Numeros de turno se pueden asignar solo cuando modelFacturador configura el mismo.
     *
     * @param operaciones
     */
    private void asignarNumeroDeTurno(List<Operacion> operaciones) {
        // No current turn number in modelFacturador means no operation gets one. Operations that
        // already carry a turn number keep it.
        if (StringUtils.isBlank(modelFacturador.getNumeroTurnoActual())){
            return;
        }
        for (Operacion operacion : operaciones ) {
            if (StringUtils.isNotBlank(operacion.getComprobante().getNumeroDeTurno()) ){
                continue;
            }
            operacion.getComprobante().setNumeroDeTurno(modelFacturador.getNumeroTurnoActual());
        }
    }

	/**
	 * Copies the additional objects only when the client's node is a different entity, the source
	 * has some and the destination has none. Any failure is only printed.
	 */
	private void actualizarObjetosAdicionales(Operacion operacionDestino, Operacion operacionOrigen)
	{
		try 
		{
			Entidad cliente = this.coreManager.getGenericEntidadManager().findThinById(operacionOrigen.getComprobante().getEntidad().getId());
			Long idCliente = cliente.getId();
			Entidad nodoCliente = this.coreManager.getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithCliente(cliente);
			Long idNodo = nodoCliente.getId();
			if (
				!idCliente.equals(idNodo) &&
				operacionOrigen.getObjetosAdicionales() != null	&& !operacionOrigen.getObjetosAdicionales().isEmpty()
			)
			{
				if (
					operacionDestino.getObjetosAdicionales() == null ||	operacionDestino.getObjetosAdicionales().isEmpty()
				)
				{
					operacionDestino.addObjetosAdicionales(operacionOrigen.getObjetosAdicionales());
				}
			}
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * True only for a temporal rescue that is not a canasto and whose first rescued operation
	 * carries a remito to the client.
	 */
	private boolean rescateTemporalConRemito(OperacionModel model) {
		if (model.getOperacion().isRescateTemporal() && !model.isRescateCanasto(model.getPrimeraOperacionRescatada())
				&& model.getPrimeraOperacionRescatada().getValor(TipoValor.ID_REMITO_A_CLIENTE) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the remito if there is one, and otherwise the presupuesto. Item origin relations are
	 * filled before the rescue is prepared. With neither value, or for a canasto rescue, nothing
	 * happens.
	 */
	private void prepararRescateSiRescataTemporal(Operacion operacion, Operacion opResc, OperacionModel model)
			throws ValidationException {

		if (operacion.isRescateTemporal() && !model.isRescateCanasto(model.getPrimeraOperacionRescatada())) {
			Valor valorOrig = (Valor) opResc.getValor(TipoValor.ID_REMITO_A_CLIENTE);
			if (valorOrig == null) {
				valorOrig = (Valor) opResc.getValor(TipoValor.ID_PRESUPUESTO);
			}
			if (valorOrig != null) {
				coreManager.getItemValorManager().fillItemsValorRelacionOrigen(operacion.getComprobante().getItemsValor());
				coreManager.getOperacionManager().prepararRescateOperacion(operacion, valorOrig);
			}
		}
	}

	/**
	 * Only for entregar vale. Each vale item gets its cantidadEnVale reset to zero and is attached
	 * to the item as an additional object.
	 */
	private void actualizarCantidadEnVale(Operacion operacion) {
		boolean entregarVale = operacion.getTipoOperacion().getId().equals(TipoOperacionBase.ID_ENTREGAR_VALE);
		if (entregarVale) {
			for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
				ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv);
				ivVta.setCantidadEnVale(BigDecimal.ZERO);
				iv.addObjetoAdicional(ivVta);
			}
		}
	}

	/**
	 * Adds up the related quantities across all rescued operations. For example, relations of 2
	 * and 3 give 5. Operations with no relation to ivVenta add nothing, and an empty list gives
	 * zero.
	 */
	private BigDecimal buscarCantidadRemitida(ItemValor ivVenta, List<Operacion> operacionesRescatadas) {
		BigDecimal cantidadRemitidaTotal = BigDecimal.ZERO;
		for (Operacion opR : operacionesRescatadas) {
			ItemValorRelacion ivrRemito = ivVenta.findItemValorRelacionOrigen(opR.getComprobante());
			if (ivrRemito != null) {
				cantidadRemitidaTotal = cantidadRemitidaTotal.add(ivrRemito.getCantidad());
			}
		}

		return cantidadRemitidaTotal;
	}

	/**
	 * Only precios-patagónicos adapters get preSave. The others are skipped.
	 */
	private void preciosPatagonicos(OperacionAdapter operacionAdapter, Operacion operacion) {
		for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
			if (ova instanceof OperacionValorAdapterPreciosPatagonicos) {
				OperacionValorAdapterPreciosPatagonicos ovaPP = (OperacionValorAdapterPreciosPatagonicos) ova;
				ovaPP.preSave(operacion);
			}
		}
	}

	/**
	 * The comprobante selection is published before its items. intValue drops the fraction, so 2.5
	 * is sent as 2.
	 */
	private void prototiposVale(OperacionModel model, Operacion operacionVale) {
		OperacionAdapter ovVale = new OperacionAdapter(operacionVale, coreManager);
		Publisher.pushEvent(new PrototipoValorSelection(model, ovVale.getOperacionValorComprobante(), true));

		for (ItemValor item : operacionVale.getComprobante().getItemsValor()) {
			Publisher.pushEvent(
					new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false, false, operacionVale));
		}
	}

	/**
	 * Only temporal and pendiente closes are affected. Among the values, only the comprobante and
	 * any Convenio are marked.
	 */
	private void pisarDatosCreador(FormaCierre formaCierre, Operacion operacion) {
		if (FormaCierre.TEMPORAL.equals(formaCierre) || FormaCierre.PENDIENTE.equals(formaCierre)) {
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				if (!ov.getComprobante() && !(valor instanceof Convenio)) {
					continue;
				}
				valor.setPisarDatosCreacion(true);
			}
		}
	}

	/**
	 * Compares the rescued items with the current comprobante by occurrence number and product id.
	 * If several items match, the last one wins. Returns null when nothing needs to go to an
	 * encargo.
	 */
	private Operacion generaEncargoDiferencias(OperacionAdapter operacionAdapter, Valor valorRescatado,
			FormaCierre formaCierre) throws Exception {
		Operacion operacionValor = null;
		Valor comprobante = operacionAdapter.getOperacion().getComprobante();
		Set<? extends ItemValor> items = comprobante.getItemsValor();
		Set<? extends ItemValor> itemsRescatados = valorRescatado.getItemsValor();

		Set<ItemValor> itemsEncargo = new HashSet<ItemValor>();
		for (ItemValor ivr : itemsRescatados) {
			ItemValor itemValor = null;
			for (ItemValor iv : items) {
				if (iv.getNumeroOcurrencia().equals(ivr.getNumeroOcurrencia())
						&& iv.getProducto().getId().equals(ivr.getProducto().getId())) {
					itemValor = iv;
				}
			}
			if (itemValor != null) {
				// Worked example: 5 rescued and 3 sold puts 2 on an encargo. With 3 rescued and 5
				// sold, the item records 3 as encargada. Equal quantities change nothing.
				if (BigDecimalUtils.biggerThan(ivr.getCantidad(), itemValor.getCantidad())) {
					ItemValor ivVale = crearItemValor(ivr, ivr.getCantidad().subtract(itemValor.getCantidad()),
							TipoValor.ID_ENCARGO_CLIENTE_POS);
					itemsEncargo.add(ivVale);
				} else if (BigDecimalUtils.biggerThan(itemValor.getCantidad(), ivr.getCantidad())) {
					itemValor.setCantidadEncargada(ivr.getCantidad());
				}
			} else {
				// A rescued item that is missing from the comprobante goes to the encargo in full.
				ItemValor ivVale = crearItemValor(ivr, ivr.getCantidad(), TipoValor.ID_ENCARGO_CLIENTE_POS);
				itemsEncargo.add(ivVale);
			}
		}
		if (!itemsEncargo.isEmpty()) {
			operacionValor = emitirValorOperacion(operacionAdapter.getOperacion(), itemsEncargo, formaCierre,
					TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE);
		}
		return operacionValor;
	}

	/**
	 * Estado is "A" when the close is definitive and the user did not decline to inform. It is "N"
	 * when the close is definitive but informing was declined or the type is one of the two
	 * ignorar-venta types. Any other close gives "D".
	 */
	private void marcarParaTrazar(Operacion operacion, FormaCierre formaCierre) {
		boolean informa = true;
		if (TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(operacion.getTipoOperacion().getId())) {
			if (Trazabilidad.TRAZAINFORMA.equals(Parametro.getManagerInstance().getTrazabilidad())) {
				if (FormaCierre.DEFINITIVA.equals(formaCierre)) {
					if(tieneEventosTrazables(operacion)){
						// The question is shown only for a branch transfer, under TRAZAINFORMA, on
						// a definitive close, with at least one trazaTodo event.
						if (!OptionDialog.openQuestion("Trazabilidad", "\u00bfDesea informar la trazabilidad?")) {
							informa = false;
						}
					}
				}
			}
		}

		String estado = "N";

		if (FormaCierre.DEFINITIVA.equals(formaCierre)) {
			if (TipoOperacionBase.ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE
					.equals(operacion.getTipoOperacion().getId())
					|| TipoOperacionBase.ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE
							.equals(operacion.getTipoOperacion().getId())) {
				informa = false;
			} 
				
			if (informa)
			{
				estado = "A";
			}
			else
			{
				estado = "N";
			}
		} 
		else 
		{
			estado = "D";
		}
		// The vale item found for an item is used in place of the item itself. Every event gets
		// the operation, but only trazaTodo events get estado and dispensada. Dispensada is false
		// only for an anulación.
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						et.getUnidadTrazable().setDispensada(!operacion.isAnulacion());
						et.setEstado(estado);
					}
					et.setOperacion(operacion);
				}
			} else {
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						et.getUnidadTrazable().setDispensada(!operacion.isAnulacion());
						et.setEstado(estado);
					}
					et.setOperacion(operacion);
				}
			}
		}
	}
	
	/**
	 * Looks events up the same way as marcarParaTrazar and stops at the first trazaTodo event.
	 */
	private boolean tieneEventosTrazables(Operacion operacion) {
		boolean tieneET = false;
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						tieneET = true;
						break;
					}
				}
			}else{
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
					if (et.isTrazaTodo()) {
						tieneET = true;
						break;
					}
				}
			}
			if(tieneET){
				break;
			}
		}
		return tieneET;
	}

	private void cambiarOperacionEventosTrazables(Operacion operacion, List<Operacion> operacionesRescatadas) {
		for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValor);
			if (ivVta != null) {
				actualizarDatosTz(operacion, operacionesRescatadas, ivVta);
			} else {
				actualizarDatosTz(operacion, operacionesRescatadas, itemValor);
			}
		}
	}

	/**
	 * Links each trace event to this operation and reloads its UT from storage when it has an id.
	 * It then moves that UT's stock by the event quantity minus what the rescued comprobantes
	 * already related. Events with a null or zero quantity only get the operation, the movement
	 * code and the reloaded UT.
	 */
	private void actualizarDatosTz(Operacion operacion, List<Operacion> operacionesRescatadas, ItemValor itemValor) {
		coreManager.getItemValorManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
		for (EventoTrazabilidad pt : itemValor.getEventosTrazabilidad()) {
			pt.setOperacion(operacion);
			// "A" marks an anulling comprobante and "V" any other.
			pt.setCodMovimientoTraz(operacion.getComprobante().isAnulador() ? "A" : "V");

			UnidadTrazable utDB = null;
			// A UT without an id is kept as is and utDB stays null. In that case the rescued
			// items' events are left unchanged.
			if (pt.getUnidadTrazable() != null && pt.getUnidadTrazable().getId() != null) {
				utDB = obtenerUnidadTrazable(pt);
				pt.setUnidadTrazable(utDB);
			}

			/*
			 * El valor cantidad va a estar completo por unidad trazable y se relaciona
			 * contra los items existentes en una o mas remitos por la UT involucrada, esto
			 * se logra al momento de recuperar el comprobante original, ya que el mismo ya
			 * tiene cargada la relacion y se realiza el get de la relacion del item. La
			 * sumatoria de la relacion en el item de la operacion, sabe que cargo y las
			 * cantidades que diminuyen a las unidades trazables involucradas en la misma,
			 * por eso tambie mete el signo cambiado justamente al momento de hacer el set.
			 * 
			 * En los eventos de trazabilidad de la operacion se guarda eso, los datos
			 * completos por unidad trazable, pero en la sumatorio de la relacion se
			 * "tildara de rojo"
			 */
			// aca cantidad pendiente es la cantidad facturada, o la negativa debido a una
			// anulacion
			if (!BigDecimalUtils.nullOrZero(pt.getCantidad())) {

				// For a remito, the whole traced quantity stays pending.
				if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId())) {
					pt.setCantidadPendiente(pt.getCantidad());
				}

				BigDecimal cantidadDescontada = BigDecimal.ZERO;
				if (operacionesRescatadas != null && !operacionesRescatadas.isEmpty()) {
					boolean primerRegistro = true;
					for (Operacion opResc : operacionesRescatadas) {

						// Rescued presupuestos never discount quantity or touch trace units.
						if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(opResc.getTipoOperacion().getId())) {
							continue;
						}
						// Canasto operations are not discounted. Their items lose their trace
						// events instead. Any exception is only printed, and it stops the clearing
						// for the rest of that operation.
						if (TipoOperacion.ID_GENERAR_CANASTO.equals(opResc.getTipoOperacion().getId())) {
							try {
								Set<OperacionValor> opsV = opResc.getOperacionesValor();
								for (OperacionValor ov : opsV) {
									Set<? extends ItemValor> its = ov.getValor().getItemsValor();
									for (ItemValor iv : its) {
										Set<EventoTrazabilidad> ets = iv.getEventosTrazabilidad();	
										for (EventoTrazabilidad et : ets) {
											System.out.println(et.getLote());
											System.out.println(et.getVencimiento());		
										}
										iv.setEventoTrazabilidad(null);
									}
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
							continue;
						}

						Valor compResc = opResc.getComprobante();
						this.coreManager.getItemValorManager().initialize(compResc, compResc.getItemsValor());
						coreManager.getItemValorManager().fillItemsValorRelacionOrigen(compResc.getItemsValor());
						Set<? extends ItemValor> itemsRescatados = compResc.getItemsValor();
						for (ItemValor ivr : itemsRescatados) {
							// Only the first rescued item with an origin relation in this
							// comprobante sets cantidadDescontada. Every other rescued item only
							// gets its matching UT replaced. The event becomes "N" unless that
							// relation is presupuesto-remito.
							if (primerRegistro) {
								ItemValorRelacion ivrOrigen = operacion.getComprobante()
										.findItemValorRelacionOrigen(ivr);
								if (ivrOrigen != null) {
									cantidadDescontada = ivrOrigen.getCantidad();

									if (!TipoRelacionItem.ID_PRESUPUESTO_REMITO
											.equals(ivrOrigen.getTipoRelacionItem().getId()))
										pt.setEstado("N");

									primerRegistro = false;
								}
							}

							actualizarUTRelacionado(ivr, utDB);
						}
					}
				}
				if (pt.getUnidadTrazable() != null) {
					BigDecimal cantDescontar = BigDecimal.ZERO;
					BigDecimal cantSigno = BigDecimal.ZERO;
					TipoOperaValor tipoOperaValor = coreManager.getOperacionManager().getTipoOperacionManager()
							.findTipoOperaValor(operacion.getComprobante().getTipoValor(), operacion.getTipoOperacion());
					// Worked example: cantidad 10 with 4 already related gives cantDescontar -6
					// and movimiento +6, so a stock of 5 becomes 11. If tipoOperaValor is null or
					// changes stock neither way, both stay zero and the stock is left as it is.
					if (tipoOperaValor != null && (TipoOperacion.AUMENTA.equals(tipoOperaValor.getModificaStock())
							|| TipoOperacion.AUMENTA_NEW.equals(tipoOperaValor.getModificaStock()))) {
						/*
						 * Si el comprobante aumenta stock, como es parte del objeto valor por ahi tiene
						 * relacionado otro objeto valor en la relacion, en este bloque se "resta" ese
						 * item de la cantidad relacionada para disminuir al stock real logicamente, y a
						 * su vez modificar los eventos de trazabilidad.
						 */
						cantDescontar = pt.getCantidad().subtract(cantidadDescontada).negate();
						cantSigno = pt.getCantidad().subtract(cantidadDescontada);
					} else if (tipoOperaValor != null
							&& (TipoOperacion.DISMINUYE.equals(tipoOperaValor.getModificaStock())
									|| TipoOperacion.DISMINUYE_NEW.equals(tipoOperaValor.getModificaStock()))) {
						// Worked example: cantidad 10 with 4 already related gives cantDescontar 6
						// and movimiento -6, so a stock of 8 becomes 2.
						cantDescontar = pt.getCantidad().subtract(cantidadDescontada);
						cantSigno = cantDescontar.negate();
					}
					pt.setMovimiento(cantSigno);

					logger.debug(new StringBuilder("Producto: ").append(pt.getUnidadTrazable().getProducto().getNombre())
							.append(" Stock anterior UT: ").append(pt.getUnidadTrazable().getStock())
							.append(" Cantidad a descontar: ").append(cantDescontar).append(" Id UT: ")
							.append(pt.getUnidadTrazable().getId()).toString());

					if (pt.getUnidadTrazable().getStock() == null)
						pt.getUnidadTrazable().setStock(BigDecimal.ZERO);
					// The stock is clamped at zero instead of going negative. For example, 5 - 6
					// leaves 0, not -1. A null stock counts as zero.
					BigDecimal stock = pt.getUnidadTrazable().getStock().subtract(cantDescontar);
					if (BigDecimalUtils.biggerOrEquals(stock, BigDecimal.ZERO)) {
						pt.getUnidadTrazable().setStock(pt.getUnidadTrazable().getStock().subtract(cantDescontar));
					} else {
						pt.getUnidadTrazable().setStock(BigDecimal.ZERO);
					}
				}
			}
		}
	}

	/**
	 * Rescued items point their events at the same reloaded UT instance as the operation. Stock
	 * changes made here then apply to one object. It does nothing when utDB is null.
	 */
	private void actualizarUTRelacionado(ItemValor iv, UnidadTrazable utDB) {
		if (iv != null && iv.getEventosTrazabilidad() != null) {
			for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
				if (et.getUnidadTrazable() != null && utDB != null && utDB.getId().equals(et.getUnidadTrazable().getId())) {
					et.setUnidadTrazable(utDB);
				}
			}
		}
	}

	private UnidadTrazable obtenerUnidadTrazable(EventoTrazabilidad et) {
		return coreManager.getItemValorManager().getProductoManager().getUnidadTrazableManager()
				.findById(et.getUnidadTrazable().getId());
	}

	/**
	 * Only vales that allow EMITIR_VALE are confirmed. An exception stops the loop and returns the
	 * vales confirmed so far.
	 */
	private List<Operacion> confirmarVales(List<Valor> valesRescatados, Valor comprobante) {
		List<Operacion> vales = new ArrayList<Operacion>();

		Long idtipoOperacion = TipoOperacion.ID_EMITIR_VALE;

		IOperacionManager operacionManager = this.coreManager.getOperacionManager();
		TipoOperacion tipoOperacion = operacionManager.getTipoOperacionManager()
				.findById(idtipoOperacion);
		try {

			for (Valor valor : valesRescatados) {
				if (isOperacionPosible(valor, tipoOperacion)) {
					Operacion operacionVale = operacionManager.obtenerOperacion(tipoOperacion, valor);

					operacionManager.addOperacionValor(operacionVale, comprobante);
					vales.add(operacionVale);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vales;
	}

	private boolean isOperacionPosible(Valor valor, TipoOperacion tipoOperacion) {
		Set<TipoOperacion> tipoOperacionPosibles = coreManager.getOperacionManager().getOperacionesPosibles(valor);
		for (TipoOperacion toPosible : tipoOperacionPosibles) {
			if (tipoOperacion.getId().equals(toPosible.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a definitive close and for any other form besides temporal or pendiente.
	 */
	private TipoOperacion getOperacionParaFormaCierre(FormaCierre formaCierre, Long idTipoOperacionDefinitiva) {
		TipoOperacion tipoOperacionCierre = null;
		if (FormaCierre.TEMPORAL.equals(formaCierre)) {
			tipoOperacionCierre = tipoOperacionProvider.getTipoOperacionTemporal(idTipoOperacionDefinitiva);
		} else if (FormaCierre.PENDIENTE.equals(formaCierre)) {
			tipoOperacionCierre = tipoOperacionProvider.getTipoOperacionPendiente(idTipoOperacionDefinitiva);
		}
		return tipoOperacionCierre;
	}
	
	private Set<ItemValor> creacionDeVales(Operacion operacion) throws ValidationException 
	{

		// Returns null when the operation type cannot issue POS vales. Otherwise it returns a set
		// that is empty when no item has a positive vale quantity.
		TipoValor tipoValorValePos = coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_VALE_POS);
		//veo si se puede emitir vale con operacion.getTipoOperacion()
		if (!coreManager.getOperacionManager().getTipoOperacionManager().perteneceTipoOperaValor(tipoValorValePos,operacion.getTipoOperacion()))
		{
			return null;
		}
		
		Valor comprobante = operacion.getComprobante();
		Set<ItemValor> itemsVale = new HashSet<ItemValor>();
		for (ItemValor iv : comprobante.getItemsValor()) 
		{
			if (iv.getCantidadEnVale() != null)
			{
				// Any item with more units in vale than invoiced aborts the whole creation. Vale
				// items built for earlier items are dropped.
				if (BigDecimalUtils.biggerThan(iv.getCantidadEnVale(),iv.getCantidad()))
				{
					NotifierDialog.notify("@@ErrorDatos", "@@NoMasUnidadesValeQueFacturadas", NotificationType.ERROR);
					throw new ValidationException("",new ValidationException("No se puede tener más Unidades en Vale que las facturadas"));
				}
				
				// A null or zero vale quantity creates no vale item.
				if (BigDecimalUtils.positive(iv.getCantidadEnVale()))
				{
					ItemValor ivVale = crearItemValor(iv, iv.getCantidadEnVale(), TipoValor.ID_VALE_POS);
					itemsVale.add(ivVale);
				}
			}
		}
		return itemsVale;
	}

	private void copiarPrototipoProductoNoDefinido(ItemValor ivVale, ItemValor ivOrig)
	{
		Set<PrototipoDatoAdicionalItemValor> daOrig = ivOrig.getDatosAdicionales();
		// Lazy Hibernate sets are loaded through the manager before they are iterated.
		if (daOrig instanceof PersistentSet)
		{
			coreManager.getItemValorManager().initialize(ivOrig, daOrig);
		}
		for (PrototipoDatoAdicionalItemValor pdaIVOrig : daOrig)
		{
			Set<? extends PrototipoDatoAdicionalDetalle> detalleOrig = pdaIVOrig.getDetalle();
			if (detalleOrig instanceof PersistentSet)
			{
				coreManager.getItemValorManager().initialize(pdaIVOrig, detalleOrig);
			}
			for (PrototipoDatoAdicionalDetalle pdaDetalle : detalleOrig)
			{
				// Only PRODUCTO_NO_DEFINIDO details are carried to the vale item. Each matching
				// detail adds its own additional-data entry with the original line number.
				if (pdaDetalle.getPrototipoDetalle().getDatoCodificado().getId().equals(PrototipoDatoCodificado.PRODUCTO_NO_DEFINIDO_ID))
				{
					PrototipoDatoAdicionalItemValor pdaIVVale = ivVale.addDatoAdicional(pdaIVOrig.getPrototipo());
					pdaIVVale.setNumeroLinea(pdaIVOrig.getNumeroLinea());
					
					CommonDataProvider.getInstance().setCommonData(pdaIVVale);
					
					pdaIVVale.addDatoAdicionalDetalle(pdaDetalle.getPrototipoDetalle(), pdaDetalle.getDato());
					
				}
			}
		}
	}
	
	/**
	 * Indica si se está regrabando como temporal un comprobante que venía de un control parcial.
	 * En ese caso, regrabar como temporal implica descartar el control parcial y regrabar el temporal original,
	 * con los items que se agregaron.
	 *
	 * @param formaCierre forma de cierre elegida
	 * @param temporalOriginal temporal del que proviene el control parcial (puede ser null)
	 * @param operacionActual operación tal cual está en el modelo
	 * @return true si se debe descartar el control parcial y pedir confirmación al usuario
	 */
	static boolean debeDescartarControlParcial(FormaCierre formaCierre, Operacion temporalOriginal, Operacion operacionActual) {
	    // This is true only when closing as TEMPORAL while a partial control's temporal is held
	    // and the current comprobante has no id yet. Any null along the way gives false.
	    if (FormaCierre.TEMPORAL.equals(formaCierre) && temporalOriginal != null && operacionActual != null && operacionActual.getComprobante() != null && operacionActual.getComprobante().getId() == null) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Devuelve los items del comprobante del control parcial que no existen en el temporal original, comparando por producto.
	 *
	 * @param temporalOriginal comprobante del temporal que se descartaría
	 * @param comprobanteActual comprobante tal cual está en el modelo
	 * @return los items agregados después del control parcial
	 */
	static List<ItemValor> itemsAgregadosTrasControlParcial(Valor temporalOriginal, Valor comprobanteActual) {
	    // Items are matched only by product id, and items without a product are ignored on both
	    // sides. A product that was already in the temporal never counts as added, even if its
	    // quantity changed. Every current item with a new product is returned, including repeated
	    // ones.
	    Set<Long> productosDelOriginal = new HashSet<Long>();
	    for (ItemValor itemOriginal : temporalOriginal.getItemsValor()) {
	        if (itemOriginal.getProducto() != null) {
	            productosDelOriginal.add(itemOriginal.getProducto().getId());
	        }
	    }
	    List<ItemValor> agregados = new ArrayList<ItemValor>();
	    for (ItemValor item : comprobanteActual.getItemsValor()) {
	        if (item.getProducto() != null && !productosDelOriginal.contains(item.getProducto().getId())) {
	            agregados.add(item);
	        }
	    }
	    return agregados;
	}
	
	private boolean confirmarDescarteDeControlParcial() {
	    return OptionDialog.openQuestion("Regrabar temporal", "El comprobante viene de un control parcial."
	            + " Al grabarlo como temporal se descarta ese control y todo lo cargado sobre él, incluidas las formas de pago"
	            + " y los cobros ya realizados: el temporal original se regraba completo, con los productos agregados;"
	            + " las modificaciones hechas sobre los productos que ya tenía se pierden.\n¿Desea continuar?", -1);
	}
	
	/**
	 * Descarta el control parcial y regraba el temporal original desde la base, con el tipo de operación del control parcial.
	 *
	 * @param model modelo de la UI
	 * @param operacionParcial operación del control parcial que se descarta
	 * @return la operación lista para confirmarse como temporal, o null si falló (en ese caso el estado del modelo queda como antes)
	 */
	private Operacion descartarControlParcial(OperacionModel model, Operacion operacionParcial) {
	    // The snapshot is taken before anything is changed, so the catch block can put the model
	    // back as it was when any later step fails.
	    EstadoDelRescate estadoPrevio = new EstadoDelRescate(model);
	    Operacion temporal = temporalDeControlParcial;
	    // The reference is cleared before the rescue starts. Later confirmations then no longer
	    // treat this operation as coming from a partial control, whether or not the rescue
	    // succeeds.
	    temporalDeControlParcial = null;
	    try {
	        // The operation manager is cleared before findById, so the temporal is read again from
	        // the base rather than reused in the state the partial control left it.
	        coreManager.getOperacionManager().clear();
	        Operacion original = coreManager.getOperacionManager().findById(temporal.getId());
	        coreManager.getOperacionManager().initializeAll(original);
	        initializeOperacionData(original, false);
	        // items agregados tras el control parcial, identificados contra el comprobante original ANTES de sobreescribirlo
	        List<ItemValor> agregados = itemsAgregadosTrasControlParcial(original.getComprobante(), operacionParcial.getComprobante());
	        operacionIgnorar = null;
	        datosControlMercaderiaCanastoPendiente = null;
	        model.setIgnorarOperacionRescatada(false);
	        model.setClonarOperacionTemporal(false);
	        model.setOperacionesRescatadas(Arrays.asList(original));
	        model.setOperacion(original);
	        // The original is converted to the partial control's operation type. If that returns
	        // nothing, the original itself is confirmed.
	        Operacion operacion = cambiarTipoOperacionRescate(operacionParcial.getTipoOperacion(), false);
	        if (operacion == null) {
	            // si no se obtuvo otra operación, se confirma el original
	            operacion = original;
	        }
	        coreManager.getItemValorManager().inicializarPrecios(operacion.getComprobante().getItemsValor(), false);
	        coreManager.getOperacionManager().initializeAll(operacion);
	        Valor comprobante = operacion.getComprobante();
	        for (ItemValor agregado : agregados) {
	            // The order matters here. The item is created on the comprobante first, then the
	            // user's values are copied, and only then does it get the next occurrence number,
	            // so that number is the one that stays.
	            ItemValor item = coreManager.getValorManager().addItemValor(comprobante, agregado.getProducto());
	            // se copian las propiedades que el usuario cargó sobre el agregado
	            item.copyPropertiesFrom(agregado);
	            comprobante.asignarSiguienteNumeroOcurrencia(item);
	            coreManager.getOperacionManager().copiarDatosAdicionales(item, agregado);
	            coreManager.getOperacionManager().copiarUnidadesTrazables(item, agregado, false);
	            CommonDataProvider.getInstance().setCommonData(item);
	        }
	        // The load event refreshes the UI with the regrabbed operation. Pending events are
	        // processed before payment editing is opened again.
	        Publisher.pushEvent(new OperacionLoad(model));
	        RCPUtils.doEvents();
	        Publisher.pushEvent(new FormaDePagoEdition());
	        return operacion;
	    } catch (Exception e) {
	        logger.error("Error al descartar el control parcial para regrabar el temporal", e);
	        estadoPrevio.restaurar(model);
	        OptionDialog.openError("Regrabar temporal", e.getMessage());
	        return null;
	    }
	}
	
	private boolean prepararConfirmacion(OperacionModel model, FormaCierre formaCierre)
	{
	    
		Operacion operacion = model.getOperacion();
		
		// regrabar como temporal un comprobante de un control parcial implica descartar
		// el control parcial y regrabar el temporal original
		if (debeDescartarControlParcial(formaCierre, temporalDeControlParcial, operacion)) {
			if (!confirmarDescarteDeControlParcial()) {
				return false;
			}
			operacion = descartarControlParcial(model, operacion);
			if (operacion == null) {
				return false;
			}
		}
		
		/*
		 * Se corre el chequeo de convenio plan obra social y se verifica si alguna obra social asociada al convenio
		 * exige que se emita una transferencia (TX) en vez de una venta.
		 */
		if (!operacion.getTipoOperacion().isTipoOperacionTransferenciaSucursal()) {
			IConvenioManager convenioManager = coreManager.getOperacionManager().getConvenioManager();
			// Only the first convenio whose entity is a plan obra social decides. With no such
			// convenio, no transfer is forced.
			boolean forzarTx = operacion.getConveniosOV().stream()
					.filter(ov -> ov.getValor() != null && ov.getValor().getEntidad() != null
							&& ov.getValor().getEntidad().isTipoEntidadPlanObraSocial())
					.findFirst()
					.map(ov -> convenioManager.isForzarTx(ov.getValor().getEntidad()))
					.orElse(false);

			if (forzarTx) {
				TipoOperacion tipoOperacionTX = coreManager
						.getOperacionManager()
						.getTipoOperacionManager()
						.findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);

				// The type change works on the rescued operations list. When this was not a
				// rescue, the current operation is put there only for the call, and the finally
				// block restores the previous value even if the change throws.
				List<Operacion> operacionesRescatadasOriginales = model.getOperacionesRescatadas();
				boolean eraRescate = operacionesRescatadasOriginales != null && !operacionesRescatadasOriginales.isEmpty();
				if (!eraRescate) {
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}

				try {
					cambiarTipoOperacionRescate(tipoOperacionTX, false);
				} finally {
					if (!eraRescate) {
						model.setOperacionesRescatadas(operacionesRescatadasOriginales);
					}
				}

				// The converted operation is read back from the model, since the value returned by
				// the change is not used.
				operacion = model.getOperacion();
				NotifierDialog.notify("@@Operation",MessagesManager.tra("@@OperationChangedToTransferIntersucursal"),NotificationType.WARN);
				Publisher.pushEvent(new OperacionLoad(model));
			}
		}



		// A PENDIENTE close skips the current account, home delivery and "abona con" checks.
		// Entity, condition, emission center and permission checks run for every close.
		if (!TipoOperacion.FormaCierre.PENDIENTE.equals(formaCierre))
		{
			if (!validarCuentaCorriente(operacion))
			{
				return false;
			}
			if (!validarDatosEnvioDomicilio(operacion, model.getPrimeraOperacionRescatada()))
			{
				return false;
			}
			if (!validarOPedirAbonaCon(operacion))
			{
				return false;
			}
		}
		if (!entidadesAutorizadas(operacion, formaCierre))
		{
			return false;
		}
		if (!validaCondicion(operacion, formaCierre))
		{
			return false;
		}
		if (!validaCentroEmisionElectronicoTipoOp(operacion))
		{
			return false;
		}
		
		String permisoAutNC = getPermisoConfirmacion(operacion, formaCierre);
		
		if (!isAuthorized(operacion, permisoAutNC, operacion.getTipoOperacion().toString(), formaCierre, "Confirmar operación"))
		{
			return false;
		}
		validarImprimirTicket(operacion);
		//pedir datos comprobante manual		
		pedirDatosComprobanteManual(model,false);
		if (!pedirFechasObligatorias(operacion))
		{
			return false;
		}
		
		reponeProductosTx(operacion);
		
		if (brasil) {
			//Pedido Brasil, si es NotaManual y USA_TOUCH_AND_SALE_BRASIL=true:  pedir num nota
			if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_NOTA_MANUAL)){
				//La sig linea parece innecesaria (ya deberia estar null), por si acaso
				operacion.getComprobante().setCodificacion(null);
				
				NotaManualDialog notaManualDialog = new NotaManualDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), coreManager.getValorManager());
				notaManualDialog.open();
				String numeroNotaManual = notaManualDialog.getNumeroNotaManual();
		        if (numeroNotaManual == null || numeroNotaManual.isEmpty()) {
		        	return false;
		        }

				//seteo nota manual a la operación
		        operacion.getComprobante().setCodificacion(numeroNotaManual);
			}
		}
		return isOperationValid(operacion);
	}
	
	private boolean grabarConfirmacionPreparada(OperacionModel model, FormaCierre formaCierreOriginal, boolean guardarEventosAInformar)
	{
		Operacion operacion = model.getOperacion();
		FormaCierre formaCierre = formaCierreOriginal;
		fillLimitesOperacion(operacion);
		
		// Agregado de 5 centavos al valor en efectivo
		coreManager.getOperacionManager().agregar5CentavosAEfectivo(model.getOperacionAdapter());
		
		operacion.getComprobante().calcularSumaDescuentosItems();

		boolean confirmPossible = model.isConfirmPossible();

		// Saving as PENDIENTE is offered only when there are inconsistency errors but no last
		// errors, and never during mass confirmation. On acceptance, the close form becomes
		// PENDIENTE and invalid items are removed.
		if (!confirmPossible && !model.getErroresInconsistencia().isEmpty() && model.getLastErrors().isEmpty() && !model.isProcessingFromConfirmacionMasiva())
		{
			String errors = model.getErroresInconsistencia();
			if (OptionDialog.openQuestion("@@ConfirmarOperacion", "Se han producido los siguientes errores ¿desea guardar el comprobante como Pendiente?\n" + errors))
			{
				confirmPossible = true;
				formaCierre = TipoOperacion.FormaCierre.PENDIENTE;
				borrarItemsInvalidos(model);
			}
		}
		if (!model.getLastWarnings().isEmpty())
		{
			NotifierDialog.notify("@@Attention", model.getLastWarnings(), NotificationType.WARN);
		}

		// The save is attempted only when confirmation is possible.
		boolean result = confirmPossible
				&& grabarOperacion(model, formaCierre, guardarEventosAInformar);

		// For a Brasil nota manual on a profile other than Y or Z, the saved operation is turned
		// into a cupom fiscal operation and saved a second time. A failure there marks the result
		// false, but the first save has already been done.
		if(result && brasil) {
			if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_NOTA_MANUAL)) {
				PerfilPAFECF perfilLocal = localSession.getNodoSesion().getPerfilPAFECF();
				// signifca que no es un PAF
				if(perfilLocal != PerfilPAFECF.PERFIL_Y && perfilLocal != PerfilPAFECF.PERFIL_Z) {
					try {
						//Si TouchAndSale, operacion tiene tipo de operacion Nota no fiscal, debo cambiarla a Cupom fiscal
						operacion = coreManager.getOperacionManager().obtenerOperacion(operacion, coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL));						
						model.setOperacion(operacion);
						//ahora llamo a guardar nuevamente
						coreManager.getOperacionManager().save(model.getOperacion(), true, true, true);
					} catch (Exception e) {
						result=false;
					}
				}				
			}
		}
		
		if (result)
		{
			model.setConfirmed(true);
			NotifierDialog.notify(MessagesManager.tra("@@ConfirmacionExitosa"), MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"), NotificationType.SUCCESS);
			operacion.setItemsEditables(Boolean.TRUE);
			// Commitments are processed with the close form actually used, which may have been
			// switched to PENDIENTE above.
			compromisoPedidoPendienteHandler.procesarCompromisos(operacion, formaCierre);

			// The full reset event is published only for the facturador model when no operations
			// are pending. Otherwise only the facturador model gets a new operation.
			if (!hayOperacionesPendientes() && isModelFacturador(model))
				Publisher.pushEvent(new OperacionReset(true));
			else
				resetOperacionModel();
		}
		else
		{
			String errors = model.getLastErrors();
			String errorsInconsistencia = model.getErroresInconsistencia();
			
			// For example, errors "A" and no inconsistency errors give ":\nA". With both empty,
			// the message is just the base text.
			String errores = ((!errors.isEmpty())?":\n"+errors:"")+((!errorsInconsistencia.isEmpty())?":\n"+errorsInconsistencia:"");
			
			logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion")+errores);
			NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImposibleConfirmarOperacion")+errores, NotificationType.ERROR);
			if (isModelFacturador(model))
			{
				Publisher.pushEvent(new ItemValorErrorFocus());
			}
		}
		return result;
	}
	/**
	 * Resetea el modelo del facturador con una operación nueva del tipo por defecto
	 *
	 */
	private void resetOperacionModel()
	{
		try
		{
			Operacion operacionReset = null;
			// A new operation of the default type replaces the facturador's current one. If
			// creating it fails, the error is only logged and the model keeps its previous
			// operation.
			operacionReset = coreManager.getOperacionManager().obtenerOperacion(getTipoOperacionDefault(), true);
			operacionReset.setObservaciones("");
			operacionReset.setRefacturacion(true);
			modelFacturador.setOperacion(operacionReset);	
		}
		catch (Exception e)
		{
			logger.error("Imposible crear operacion", e);
		}
	}

	private boolean validaCentroEmisionElectronicoTipoOp(Operacion operacion) {
		// A ticket POS sale is rejected when the node is an electronic emission center.
		if (centroEmisionElectronico() && TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(operacion.getTipoOperacion().getId()))
		{
			NotifierDialog.notify("@@ElectronicEmissionCenter", "@@InvalidOperationType", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Realiza las validaciones de las condiciones
	 * @param operacion
	 * @return True si se cumplieron las validaciones. False en caso contrario
	 */
	private boolean validaCondicion(Operacion operacion, FormaCierre formaCierre) {
		// A null map means no conditions apply to this close. Each action with a non-blank alias
		// needs an authorized user, and the first refusal stops the check.
		Map<SegAccion, List<Condicion>> mapAccionCondiciones = condicionCierreManager.obtenerAccionCondicion(operacion, formaCierre);		
		if (mapAccionCondiciones == null) { 
			return true; // no hay condiciones aplicables al cierre
		}

		for (Entry<SegAccion, List<Condicion>> accionCond : mapAccionCondiciones.entrySet()) {
			String accion = accionCond.getKey().getAlias();
			if (StringUtils.isNotBlank(accion)) {
				List<Condicion> condiciones = accionCond.getValue();
				// The title lists each condition name on its own line under the heading.
				String title = "Autorización al cierre \n";				
				if(condiciones.size()>0){
					String listaCondiciones="";
					for(Condicion e : condiciones){
						listaCondiciones+=e.getNombre().trim()+"\n";
					}
					title+=listaCondiciones;
				}

				SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), title, accion, null, SHOW_MODE.WHEN_NEEDED, true, true);
				if (usuarioAutorizado == null) {
					NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
					return false;
				}
			}
		}

		return true;
	}

	private boolean entidadesAutorizadas(Operacion operacion, FormaCierre formaCierre)
	{
		List<Entidad> entidadesProtegidas = getCoreManager().getOperacionManager().entidadesProtegidas(operacion);
		if (entidadesProtegidas.size() > 0)
		{
			String listaEntidadesProtegidas="";
			for(Entidad e : entidadesProtegidas){
				listaEntidadesProtegidas+=e.getNombre().trim()+", ";
			}
			// This removes the trailing ", ". The list is never empty here, so "A, B, " becomes
			// "A, B".
			listaEntidadesProtegidas=listaEntidadesProtegidas.substring(0, listaEntidadesProtegidas.length()-2);
			String title = "Entidades Protegidas: " + listaEntidadesProtegidas;
			SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), title, Acciones.ENTIDADES_PROTEGIDAS.toString(), null, SHOW_MODE.WHEN_NEEDED, true, true);
			if (usuarioAutorizado == null)
			{
				NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
				
				return false;
			}
			return true;
		}
		return true;
	}
   
    
    /**
     * Removes each inconsistent item from the item lists of all non-comprobante operation values.
     * Comprobante values keep their items.
     */
    private void borrarItemsInvalidos(OperacionModel model) {
        for (ItemValor itemInconsistente : model.getItemsInconsistentes()) {
            for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
                if (!ov.getComprobante() && ov.getValor().getItemsValor().contains(itemInconsistente)) {
                    ov.getValor().getItemsValor().remove(itemInconsistente);
                }
            }
        }
    }
       
    /**
     * CONFIRMAROPERACIONVENTA is the default. Only POS or MIPYME credit notes can need
     * AUTORIZAR_NOTA_DE_CREDITO, and never when the parameter is NUNCA.
     */
    private String getPermisoConfirmacion(Operacion operacion, TipoOperacion.FormaCierre formaCierre) {
        String permiso = Acciones.CONFIRMAROPERACIONVENTA.toString();
        boolean isNC = TipoValor.ID_NOTA_DE_CREDITO_POS.equals(operacion.getComprobante().getTipoValor().getId())
                || TipoValor.ID_NOTA_DE_CREDITO_MIPYME.equals(operacion.getComprobante().getTipoValor().getId());
        IParametroProvider parMan = Parametro.getManagerInstance();
        if (isNC && !parMan.isCuandoAutorizaNotaDeCreditoNUNCA()) {
            boolean autorizaNCSIEMPRE = parMan.isCuandoAutorizaNotaDeCreditoSIEMPRE();
            boolean autorizaNCTEMPORAL = parMan.isCuandoAutorizaNotaDeCreditoTEMPORAL();
            boolean autorizaNCDEFINITIVA = parMan.isCuandoAutorizaNotaDeCreditoDEFINITIVA();
            // On a DEFINITIVA close, a credit note whose comprobante has no id always needs
            // authorization, even when the DEFINITIVA parameter is off.
            if (autorizaNCSIEMPRE || (TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) && autorizaNCTEMPORAL)
                    || (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre) && (autorizaNCDEFINITIVA || operacion.getComprobante().getId() == null))) {
                permiso = Acciones.AUTORIZAR_NOTA_DE_CREDITO.toString();
            }
            return permiso;
        }
        return permiso;

    }
    
    // Según el parámetro, genera un pedido a nodo pendiente de recepción en la sucursal destino.
    
    private void intentarGenerarPedidoNodoPendienteRecepcion(Operacion operacion, Operacion operacionRescatada) {
      // Only NUNCA, SIEMPRE and PREGUNTA are handled. Any other value leaves invocarWS false, so
      // nothing is generated.
      boolean invocarWS = false;
      
        Parametros.GenerarOperacionIntersucursal generarOI = this.getCoreManager().getOperacionManager()
            .debeGenerarOperacionIntersucursal(operacionRescatada, operacion.getComprobante());
        if (Parametros.GenerarOperacionIntersucursal.NUNCA.equals(generarOI)) {
        	return;
        }   
        
        if (Parametros.GenerarOperacionIntersucursal.SIEMPRE.equals(generarOI)) {
        	invocarWS = true;
        } else if (Parametros.GenerarOperacionIntersucursal.PREGUNTA.equals(generarOI)
				&& OptionDialog
						.openQuestion(
								"Operación Intersucursal",
								new StringBuilder(
										"¿Desea generar automáticamente un Pedido a Nodo Pendiente de Recepción en la sucursal destino ")
										.append(TipoValor.getDescripcionTipoValorAGenerarEnOperacionIntersucursal(operacion.getComprobante().getTipoValor().getId()))
										.append(" actual?").toString())) {
        	invocarWS = true;
        }             
        
        // The web service is not called here. A motor event is saved for the operation. If saving
        // it fails, the user gets a warning only and the sale still goes on.
        if (invocarWS) {
			// genera el evento para la llamada al WS.
			boolean graboOkEventoInvocarWS = this
					.getCoreManager()
					.getOperacionManager()
					.saveEventoMotor(
							operacion,
							FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION);

			if (!graboOkEventoInvocarWS) {
				NotifierDialog
						.notify("@@OperacionIntersucursal",
								MessagesManager
										.tra("@@OrderToNodePendingReceiptCouldNotBeGeneratedAtTargetNodeOfTheTX",
												new String[] { operacion
														.getComprobante().getEntidad().toString() }),
								NotificationType.WARN);
			} 
		}
    }
    
  
    /**
     * When only current account is allowed, any other payment method with a positive principal
     * amount fails. Zero or negative amounts in other methods pass.
     */
    private boolean validarCuentaCorriente(Operacion operacion) {
        if (coreManager.getOperacionManager().requiereSoloCuentaCorriente(operacion)) {
            for (AbstractFormaDePago formaPago : operacion.getFormasDePago()) {
                if ((Object) formaPago instanceof CuentaCorriente) {
                    continue;
                } else if (BigDecimalUtils.positive(formaPago.getMontoPrincipal())) {
                    NotifierDialog.notify("@@CurrentAccount", "@@NoPaymentMethodOtherThanCurrentAccountIsAllowed", NotificationType.ERROR);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The return is never null, despite the Boolean type. Annulments and anulador comprobantes
     * skip every delivery dialog.
     */
    private Boolean validarDatosEnvioDomicilio(Operacion operacion, Operacion operacionRescatada) {
        Valor comprobante = operacion.getComprobante();
        Set<Direccion> direcciones = null;
        if (comprobante.getEntidadHeavy() instanceof Cliente) {
            Cliente cliente = (Cliente) comprobante.getEntidadHeavy();
            this.coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
            direcciones = cliente.getDirecciones();
        } else if (comprobante.getEntidadHeavy() instanceof Nodo) {
            Nodo nodo = (Nodo) comprobante.getEntidadHeavy();
            this.coreManager.getNodoManager().fillNodoEntidadComercial(nodo, true, false, false);
            direcciones = nodo.getDirecciones();
        }
        // This must run before pedirDireccionConGln. When the entity has exactly one address with
        // a GLN, it is stored on the comprobante here, so hasDireccion is true and no prompt is
        // shown.
        this.autoSeleccionaUnicaDireccionGln(operacion, operacionRescatada, direcciones);
        boolean pideDireccionTz = this.pedirDireccionConGln(operacion, operacionRescatada, direcciones);
                
        // envioDomicilio runs only when tipoEnvio is still null, because of short-circuit
        // evaluation. It may show dialogs and it sets tipoEnvio. When tipoEnvio is already set,
        // that whole step is skipped.
        if (comprobante.getTipoEnvio() == null && !envioDomicilio(operacion) && !pideDireccionTz) {
            return false;
        }
        
        // null means no dialog applied. Like TRUE, it lets validation pass. Only an explicit
        // FALSE, such as a cancelled dialog, stops the operation.
        Boolean envioDomicilioOk = null;
        
        if (!operacion.isAnulacion() && !operacion.getComprobante().isAnulador()) {
            // Delivery data is asked for again only when the amount paid with ("abona con") is
            // below the principal amount of the cash payment.
            if (comprobante.isEnvioDomicilio() && !validarAbonaCon(operacion)) {
                envioDomicilioOk = pedirDatosEnvioDomicilio(operacion, false);
            } else if (pideDireccionTz) {
                envioDomicilioOk = pedirDatosEnvioDomicilio(operacion, true);
            }
        } else {
            envioDomicilioOk = Boolean.TRUE;
        }
        
        if (envioDomicilioOk != null && !envioDomicilioOk) {
            return false;
        }
        
        return true;
    }
    
    /**
     * True only when a GLN address is required, the comprobante has no address, and the entity
     * does not have exactly one GLN address to pick automatically.
     */
    private boolean pedirDireccionConGln(Operacion operacionNueva, Operacion operacionRescatada, Set<Direccion> direcciones) {
        if (!this.requiereDireccionConGln(operacionNueva, operacionRescatada)) {
            return false;
        }
        if (EnvioDomicilioHelper.hasDireccion(operacionNueva.getComprobante())) {
            return false;
        }
        if (this.buscarUnicaDireccionConGln(direcciones) == null) {
            return true;
        }
        return false;
    }
    
    /**
     * No GLN address is required when the rescued operation is a remito.
     */
    private boolean requiereDireccionConGln(Operacion operacionNueva, Operacion operacionRescatada) {
        if (!this.tieneEventosTrazables(operacionNueva)) {
            return false;
        }
        if (operacionRescatada != null && operacionRescatada.isComprobanteRemito()) {
            return false;
        }
        return true;
    }
    
    /**
     * Blank GLNs are ignored. Zero matches, or two or more, give null. For example, GLNs "", null
     * and "7790" give the one address with "7790".
     */
    private Direccion buscarUnicaDireccionConGln(Set<Direccion> direcciones) {
        if (CollectionUtils.isEmpty(direcciones)) {
            return null;
        }
        Direccion direccionGlnUnica = null;
        int glnCount = 0;
        for (Direccion d : direcciones) {
            if (StringUtils.isNotBlank(d.getGln())) {
                glnCount++;
                direccionGlnUnica = d;
            }
        }
        if (glnCount != 1) {
            return null;
        }
        return direccionGlnUnica;
    }

    private void autoSeleccionaUnicaDireccionGln(Operacion operacion, Operacion operacionRescatada, Set<Direccion> direcciones) {
        if (!this.requiereDireccionConGln(operacion, operacionRescatada)) {
            return;
        }
        Valor comprobante = operacion.getComprobante();
        if (EnvioDomicilioHelper.hasDireccion(comprobante)) {
            return;
        }
        Direccion unicaDireccionConGln = this.buscarUnicaDireccionConGln(direcciones);
        if (unicaDireccionConGln == null) {
            return;
        }
        EnvioDomicilioHelper.set(comprobante, unicaDireccionConGln);
    }

    /**
     * With no cash payment there is nothing to check. Otherwise abonaCon must be at least the
     * principal amount. For example, 100 against 80 passes and 50 against 80 fails.
     */
    private boolean validarAbonaCon(Operacion operacion) {
        Billete billete = coreManager.getOperacionManager().getBillete(operacion);
        if (billete == null) {
            return Boolean.TRUE;
        }
        return BigDecimalUtils.biggerOrEquals(billete.getAbonaCon(), billete.getMontoPrincipal());
    }

    private boolean validarOPedirAbonaCon(Operacion operacion) {
        Billete billete = coreManager.getOperacionManager().getBillete(operacion);
        if (billete == null) {
            return Boolean.TRUE;
        }
        boolean operacionValida = isOperacionConAbonaCon(operacion);
        boolean pedirAbonaCon = BooleanUtils.isTrue(this.localSession.getPuestoVenta().getPideImporteAbonado());
        // Concept values are filled before abonaCon is read.
        this.coreManager.getConceptoManager().fillValoresConcepto(billete);
        // The dialog opens only for the operation types in getOperacionesAbonaCon. It also needs
        // the post to ask for the paid amount, or a positive abonaCon already entered.
        if (operacionValida && (pedirAbonaCon || BigDecimalUtils.positive(billete.getAbonaCon()))) {
            ObservacionTicketsDialog dialog = new ObservacionTicketsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    getCoreManager().getConceptoManager(), operacion.getComprobante().getObservacionesSinTurno(), billete);
            dialog.show();
            // If the dialog is cancelled, the operation stops and the observations stay unchanged.
            if (dialog.getReturnCode() != 0) {
                return Boolean.FALSE;
            }
            operacion.getComprobante().setObservacionesSinTurno(dialog.getObservaciones());
        }
        return Boolean.TRUE;

    }

    private boolean isOperacionConAbonaCon(Operacion operacion) {
        return getOperacionesAbonaCon().contains(operacion.getTipoOperacion().getId());
    }

    /**
     * A new set is built on every call.
     */
    private Set<Long> getOperacionesAbonaCon() {
        Set<Long> operacionesValidas = new HashSet<Long>();
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_POS);
        operacionesValidas.add(TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
        operacionesValidas.add(TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL);
        return operacionesValidas;
    }    
    
    private boolean isOperationValid(Operacion operacion) {
        ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
        TipoOperacion tipoOperacion = operacion.getTipoOperacion();
        Long idTipoOperacion = tipoOperacion.getId();
        // In CONSULTA or BLOQUEADO mode, only operation types allowed in consulta mode pass. Other
        // types show a warning and are rejected.
        if (ApplicationConfigurations.Modo.CONSULTA.equals(modo) || ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
            if (!tipoOperacionProvider.isPermitidaModoConsulta(idTipoOperacion)) {
                NotifierDialog.notify("@@NotAllowed",
                        MessagesManager.tra("@@OperationNotAllowedIn", new String[] { tipoOperacion.toString(), modo.toString() }),
                        NotificationType.WARN);
                return false;
            }
        }
        return true;
    }

    /**
     * Define el tipo de envío del comprobante según el cliente y el puesto,
     * pidiendo los datos de envío cuando corresponde. Retorna false si la
     * operación no puede continuar.
     * @param operacion
     * @return  boolean
     */
    private boolean envioDomicilio(Operacion operacion){
        Valor comprobante = operacion.getComprobante();
        Entidad entidad = comprobante.getEntidadHeavy();
        if (entidad.isTipoEntidadCliente()) {
            Cliente cliente = (Cliente) entidad;
            Cliente.EnvioDomicilio clienteEnvioDomicilio = Cliente.EnvioDomicilio.NUNCA;
            // A null or empty client setting counts as NUNCA.
            if (cliente.getEnvioDomicilio() != null && !cliente.getEnvioDomicilio().isEmpty()) {
                clienteEnvioDomicilio = Cliente.EnvioDomicilio.get(cliente.getEnvioDomicilio());
            }
            boolean puestoEnviaDomicilio = puestoPermiteEnvioDomicilio();
            // Every call first puts the comprobante back to counter delivery. For a Factura it
            // clears the address and sets abonaCon to zero, so an earlier delivery choice never
            // lingers.
            comprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());
            if (comprobante instanceof Factura) {
            	EnvioDomicilioHelper.reset(comprobante);
            }
            Billete billete = coreManager.getOperacionManager().getBillete(operacion);
            if (billete!= null) {
                billete.setAbonaCon(BigDecimal.ZERO);
                this.coreManager.getConceptoManager().recalcularValoresConcepto(billete);
            }
            if (puestoEnviaDomicilio) {
                if (Cliente.EnvioDomicilio.PERMITE.equals(clienteEnvioDomicilio)) {
                    // Annulments copy the tipoEnvio of the original comprobante, when it has one,
                    // without asking.
                    if (operacion.isAnulacion() || operacion.getComprobante().isAnulador()) {
                        if (operacion.getComprobante().getComprobante() != null && operacion.getComprobante().getComprobante().getTipoEnvio() != null) {
                            comprobante.setTipoEnvio(operacion.getComprobante().getComprobante().getTipoEnvio());
                        }
                        return true;
                    }
                    if (OptionDialog.openQuestion("Envío a domicilio", "¿Desea realizar envío a domicilio?")) {
                        comprobante.setTipoEnvio(ValorBase.TipoEnvio.DOMICILIO.toString());
                        Boolean preguntaOk = pedirDatosEnvioDomicilio(operacion, false);
                        // A null result means the comprobante or entity takes no delivery data. It
                        // is treated as success.
                        if (preguntaOk != null && !preguntaOk.booleanValue()) {
                            return false;
                        }
                    }
                } else if (Cliente.EnvioDomicilio.SIEMPRE.equals(clienteEnvioDomicilio)) {
                    comprobante.setTipoEnvio(ValorBase.TipoEnvio.DOMICILIO.toString());
                    if (operacion.isAnulacion() || operacion.getComprobante().isAnulador()) {
                        return true;
                    }
                    NotifierDialog.notify("@@HomeDelivery", "@@ItWillBeSentToTheCustomer'sAddress", NotificationType.INFO);
                    Boolean preguntaOk = pedirDatosEnvioDomicilio(operacion, false);
                    if (preguntaOk != null && !preguntaOk.booleanValue()) {
                        return false;
                    }
                }
            } else {
                if (Cliente.EnvioDomicilio.SIEMPRE.equals(clienteEnvioDomicilio)) {
                    NotifierDialog.notify("@@HomeDelivery", "@@TheCustomerRequiresHomeDeliveryWhichIsNotEnabledInThisPost", NotificationType.ERROR);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Informa si en el puesto está habilitada el envío a domicilio.
     * @return boolean
     */
    private boolean puestoPermiteEnvioDomicilio() {
        boolean puestoEnviaDomicilio = false;
        Boolean enviaDomicilio = localSession.getPuestoVenta().getEnviaDomicilio();
        if(enviaDomicilio != null){
            puestoEnviaDomicilio = enviaDomicilio.booleanValue();
        }
        return puestoEnviaDomicilio;
    }

	/**
	 * Returns null when the comprobante is neither Factura nor Remito, or the entity is neither
	 * Cliente nor Nodo. Returns FALSE on cancel and TRUE once the address and phone are stored.
	 */
	private Boolean pedirDatosEnvioDomicilio(Operacion operacion,
			boolean soloDireccion) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();

		boolean isFactura = comprobante instanceof Factura;
		boolean isRemito = (Object) comprobante instanceof Remito;

		if (!isFactura && !isRemito) {
			return null;
		}

		Billete billete = coreManager.getOperacionManager().getBillete(
				operacion);
		Set<Direccion> direcciones = null;
		Set<Telefono> telefonos = null;
		if (entidad instanceof Cliente) {
			Cliente cliente = (Cliente) entidad;
			// The phone and address collections are initialized before they are handed to the
			// dialog, which reads them.
			this.coreManager.getClienteManager().initialize(cliente,
					cliente.getTelefonos());
			this.coreManager.getClienteManager().initialize(cliente,
					cliente.getDirecciones());
			direcciones = cliente.getDirecciones();
			telefonos = cliente.getTelefonos();
		} else if (entidad instanceof Nodo) {
			Nodo nodo = (Nodo) entidad;
			this.coreManager.getNodoManager().fillNodoEntidadComercial(nodo,
					true, true, false);
			direcciones = nodo.getDirecciones();
			telefonos = nodo.getTelefonos();
		} else {
			return null;
		}

		DatosClienteDialog datosClienteDialog = new DatosClienteDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				this.coreManager.getConceptoManager(), telefonos, direcciones,
				comprobante.getObservacionesSinTurno(), billete,
				soloDireccion);

		// Pending UI events are processed before the modal dialog opens.
		RCPUtils.doEvents();
		datosClienteDialog.show();

		if (datosClienteDialog.getReturnCode() != 0) {
			return Boolean.FALSE;
		}

		Direccion direccion = datosClienteDialog.getDireccion();
		Telefono telefono = datosClienteDialog.getTelefono();

		EnvioDomicilioHelper.set(comprobante, direccion, telefono);

		String observaciones = datosClienteDialog.getObservaciones();
		// A null result keeps the observations already on the comprobante.
		if (observaciones != null) {
			comprobante.setObservacionesSinTurno(observaciones);
		}

		return Boolean.TRUE;
	}

    /**
     * The secondary user goes back to the session user and the closing user is cleared. Then a
     * default operation is created with a full model reset.
     */
    private void resetOperacion() {
        localSession.setUsuarioSecundario(localSession.getUsuarioSesion());
        localSession.setUsuarioCierre(null);
        crearOperacion(getTipoOperacionDefault(), true);
    }
    
    private TipoOperacion getTipoOperacionDefault() {
        // An electronic emission center defaults to a sale with factura. Otherwise it defaults to
        // a sale with ticket.
        Long idOpVentaPos = centroEmisionElectronico() ? TipoOperacion.ID_VENTA_CON_FACTURA_POS : TipoOperacion.ID_VENTA_CON_TICKET_POS;
        return tipoOperacionProvider.getTipoOperacion(idOpVentaPos);
    }
             
    /**
     * Synchronized so that two creations do not interleave on the shared model.
     */
    protected synchronized void crearOperacion(TipoOperacion tipoOperacion, boolean reset){    	
    	
    	// This is cleared first, so it stays null even if creation fails below.
    	temporalDeControlParcial = null;
        
        try {
            OperacionModel model = modelFacturador;
            Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, true);    
            operacion.setObservaciones("");
            if (reset) {
                // The model is reset before the new operation is assigned to it.
                model.reset();
            }
            // Actualiza el modelo de la tabla
            model.setOperacion(operacion);

            // Rescued operations from the previous sale are dropped.
            model.setOperacionesRescatadas(null);

        } catch (Exception e) {
            logger.error("Imposible crear operacion", e);
        }
    }

    private Operacion cambiarTipoOperacionRescate(TipoOperacion tipoOperacion, final boolean actualizarPrecios) {
        try {
            OperacionModel model = modelFacturador;

            boolean multiple = model.isRescateMultiple();

            Operacion primeraOperacionRescatada = model.getPrimeraOperacionRescatada();

            if (primeraOperacionRescatada == null) {
                return null;
            }

            Valor comprobanteRescatado = primeraOperacionRescatada.getComprobante();

            boolean isRescatePresupuesto = TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(primeraOperacionRescatada
                    .getTipoOperacion().getId());
            boolean isNuevoPresupuesto = TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(tipoOperacion.getId());
            boolean isNuevoRemito = TipoOperacion.ID_EMITIR_REMITO.equals(tipoOperacion.getId());
            boolean isRescateCanasto = TipoOperacion.ID_GENERAR_CANASTO.equals(primeraOperacionRescatada
                    .getTipoOperacion().getId());

            // The budget checks come before the same-type check. Otherwise re-budgeting a budget
            // would hit the early return for an unchanged type and never reach the re-invoice
            // path.
            if (isRescatePresupuesto && isNuevoPresupuesto) {
                if (multiple) {
                    OptionDialog.openWarning("Operación inválida",
                            "No se pueden represupuestar múltiples Presupuestos. Debe hacerse de a uno.");
                    return null;
                }

                ignorarRescatada(model);
                // Re-budgeting is handed to the re-invoice action, and no operation is built here,
                // so null is returned on purpose.
                realizarAccionComprobanteRefacturar(primeraOperacionRescatada);
                return null;
            } else if (isRescatePresupuesto && isNuevoRemito
                    && coreManager.getClienteManager().isEntidadDefault(comprobanteRescatado.getEntidad())) {
                OptionDialog.openWarning("Operación inválida",
                        "No se pueden emitir Remitos si el Presupuesto fue a Consumidor Final.");
                return null;
            }

            if (primeraOperacionRescatada.getTipoOperacion().equals(tipoOperacion)) {
                return null;
            }

            boolean copiarUT = false;
            boolean isRescateTkTemporal = TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(model
                    .getPrimeraOperacionRescatada().getTipoOperacion().getId());
            // A temporary-ticket rescue on an electronic emission center is switched to a POS
            // invoice, and traceable units are copied.
            if (isRescateTkTemporal && centroEmisionElectronico()) {
                tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager()
                        .findById(TipoOperacion.ID_VENTA_CON_FACTURA_POS);
                copiarUT = true;
                NotifierDialog.notify("@@Invoice", "@@ChangedToSaleWithInvoice", NotificationType.WARN);
            }

            // Cloning applies only to a temporary voucher that the target type does not reuse.
            // Unless the rescued operation is controlled, it is then dropped from the rescue.
            boolean debeClonar = comprobanteRescatado.isEstadoTEMPORAL()
                    && !coreManager.getOperacionManager().reutilizaValores(tipoOperacion, comprobanteRescatado);
            if (debeClonar && !primeraOperacionRescatada.isControlado()) {
                ignorarRescatada(model);
            }

            // Multiple rescues build one sale from all rescued remitos. Any earlier
            // ignorarRescatada call has already run by this point.
            if (multiple) {
                return crearOperacionRescateMultiple(tipoOperacion);
            }
            Operacion unicaOperacionRescatada = model.getUnicaOperacionRescatada();

            // Rescues from remitos, budgets, canastos or temporary remitos always carry their
            // traceable units into the new operation.
            if (TipoOperacion.ID_EMITIR_REMITO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_GENERAR_CANASTO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_POS_EMITIR_REMITO_TEMPORAL.equals(unicaOperacionRescatada.getTipoOperacion()
                            .getId())) {
                copiarUT = true;
            }

            Operacion operacionNew = coreManager.getOperacionManager().obtenerCopiaOperacion(unicaOperacionRescatada,
                    tipoOperacion, comprobanteRescatado, true, true, debeClonar, copiarUT);
            operacionNew.addObjetosAdicionales(unicaOperacionRescatada.getObjetosAdicionales());

            coreManager.getOperacionManager().facturarRemitoDePresupuesto(operacionNew, unicaOperacionRescatada,
                    actualizarPrecios);

            /**
             * Descuenta de la cantidad de cada ítem lo encargado y pone en
             * cero la cantidad encargada
             */
            for (ItemValor iv : operacionNew.getComprobante().getItemsValor()) {
                // For example, quantity 5 with 2 ordered leaves 3. The ordered quantity is zeroed
                // even when it is not positive.
                if (BigDecimalUtils.positive(iv.getCantidadEncargada())) {
                    iv.setCantidad(iv.getCantidad().subtract(iv.getCantidadEncargada()));
                }
                iv.setCantidadEncargada(BigDecimal.ZERO);
            }

            if (operacionNew.getTipoOperacion().getId().equals(TipoOperacionBase.ID_ENTREGAR_VALE)) {
                operacionNew.getComprobante().setRepuesto(false);
            }

            coreManager.getOperacionManager().descontarCantidadesAlFacturarRemPre(unicaOperacionRescatada, operacionNew);

            operacionNew.setObservaciones("");
            if (comprobanteRescatado.isEstadoTEMPORAL()) {
                operacionNew.setRescateTemporal(true);
            }
            // The operation is set on the model before the convenio sync, which works through the
            // model's adapter.
            model.setOperacion(operacionNew);

            // sincroniza los ítems de los convenios con los del comprobante
            model.getOperacionAdapter().sincronizarItemsConvenio(false);

            // Creation data is preserved only for cloned vouchers, and never when the rescued
            // operation was a canasto.
            if (debeClonar && !isRescateCanasto) {
                noPisarDatosCreacion(operacionNew);
            }

            return operacionNew;
        } catch (Exception e) {
            logger.error("Imposible crear operación", e);
        }
        return null;
    }

    private void eliminarOVNoValidas(final Operacion operacionNew) {
        // se quita la OV del presupuesto
        ValorBase valorPresupuesto = operacionNew.getValor(TipoValor.ID_PRESUPUESTO);
        if (valorPresupuesto != null) {
            OperacionValor OVPresupuesto = (OperacionValor) operacionNew.getOperacionValor(valorPresupuesto);
            operacionNew.removeOperacionValor(OVPresupuesto);
        }
    }

    /**
     * Marca el comprobante y los convenios de la operación para que no se
     * pisen sus datos de creación.
     */
    private void noPisarDatosCreacion(final Operacion operacionNew) {
        // Only the voucher and convenio values are marked. All other values are skipped.
        for (OperacionValor ov : operacionNew.getOperacionesValor()) {
            Valor valor = ov.getValor();
            if (!ov.getComprobante() && !(valor instanceof Convenio)) {
                continue;
            }
            valor.setPisarDatosCreacion(false);
        }
    }

    /**
     * This returns true only when the sale point has an emission center whose type name is "E".
     */
    private boolean centroEmisionElectronico() {
        EntidadThin centroEmisionThin = getLocalSession().getPuestoVenta().getCentroEmisionThin();
        if (centroEmisionThin != null) {
            Entidad findHeavyById = coreManager.getGenericEntidadManager().findHeavyById(centroEmisionThin.getId(),
                    centroEmisionThin.getTipoEntidad());
            TipoCentroEmision tce = ((CentroEmision) findHeavyById).getTipoCentroEmision();
            if (tce != null && "E".equals(tce.getNombre())) {
                return true;
            }
        }
        return false;
    }

    private Operacion crearOperacionRescateMultiple(final TipoOperacion tipoOperacion) throws Exception {
        OperacionModel model = modelFacturador;
        List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
        List<ItemValor> itemsRemitos = new ArrayList<ItemValor>();
        Valor presupuesto = null;
        for (Operacion opR : operacionesRescatadas) {
            // The first budget found among the rescued operations is used. Items are collected
            // from every rescued operation.
            if (presupuesto == null) {
                Valor pr = (Valor) opR.getValor(TipoValor.ID_PRESUPUESTO);
                if (pr != null) {
                    presupuesto = pr;
                }
            }
            itemsRemitos.addAll(opR.getComprobante().getItemsValor());
        }

        Operacion operacionPresupuesto = coreManager.getOperacionManager().findOperacionCreadora(presupuesto,
                EstadoValor.INGRESADO);
        Operacion operacionVenta;
        // Copying from the budget's creating operation keeps its convenios. The budget itself is
        // then unlinked from the sale.
        if (operacionPresupuesto != null) {
            operacionVenta = coreManager.getOperacionManager().obtenerCopiaOperacion(operacionPresupuesto, tipoOperacion,
                    presupuesto, false, true, false, false);

            OperacionValor ovPR = operacionVenta.getOperacionValor(presupuesto);
            operacionVenta.removeOperacionValor(ovPR); // desvincula el presupuesto de la operación
        } else {
            operacionVenta = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, true);
            Entidad entidadComprobanteOriginal = model.getPrimeraOperacionRescatada().getComprobante()
                    .getEntidad();
            // A new operation takes the rescued voucher's entity only when the voucher type allows
            // that entity type.
            if (coreManager.getValorManager().permiteTipoEntidad(operacionVenta.getComprobante().getTipoValor(),
                    entidadComprobanteOriginal.getTipoEntidad())) {
                coreManager.getOperacionManager().setEntidadComprobante(operacionVenta,
                        model.getPrimeraOperacionRescatada().getComprobante().getEntidad());
            }
        }
        Factura factura = (Factura) operacionVenta.getComprobante();
        // If the sale still has the default entity, the first rescued voucher's entity is set
        // without the type check above.
        if (coreManager.getClienteManager().isEntidadDefault(factura.getEntidad())) {
            coreManager.getOperacionManager().setEntidadComprobante(operacionVenta,
                    model.getPrimeraOperacionRescatada().getComprobante().getEntidad());
        }

        // The sale's items are rebuilt from scratch from the remito items below.
        factura.setItemsValor(new LinkedHashSet<ItemValor>());

        // This map is keyed by budget occurrence number and is a TreeMap, so the condition pass
        // below walks lines in that order.
        Map<Short, ItemValor> mapItemsVtaPRXNroOcu = new TreeMap<>();
        Map<Long, ItemValor> mapItemsVtaDefaultXProd = new LinkedHashMap<>();

        // The order matters. A new sale line is stored in both maps, so a later remito item for
        // the same product merges into it. Handling budget items first means their lines exist
        // before unrelated items of that product are merged in.
        ordenarItemsRemitos(itemsRemitos, presupuesto);

        for (ItemValor ivRM : itemsRemitos) {
            if (coreManager.getItemValorManager().isNotValid(ivRM)) {
                continue;
            }
            // Only the part not yet invoiced or remitted is billed, with null treated as zero. For
            // example, 10 with 4 done gives 6. Results of zero or less are skipped.
            BigDecimal cantidadAFacturar = ivRM.getCantidad().subtract(
                    BigDecimalUtils.nullValue(ivRM.getCantidadFacturadaORemitida()));
            if (!BigDecimalUtils.positive(cantidadAFacturar)) {
                continue;
            }
            ItemValor ivVta = null;
            ItemValorRelacion ivrRM2PR = ivRM.findItemValorRelacionOrigen(presupuesto);
            if (ivrRM2PR != null) {
                ivVta = mapItemsVtaPRXNroOcu.get(ivrRM2PR.getItemValorOrigen().getNumeroOcurrencia());
            }
            if (ivVta == null) {
                ivVta = mapItemsVtaDefaultXProd.get(ivRM.getProducto().getId());
            }
            if (ivVta == null) {
                ivVta = coreManager.getValorManager().addItemValor(factura, ivRM.getProducto());
                mapItemsVtaDefaultXProd.put(ivRM.getProducto().getId(), ivVta);
            }
            if (ivrRM2PR != null) {
                ItemValor ivCompPR = presupuesto.findItemValor(ivRM.getNumeroOcurrencia());
                ivVta.setNumeroOcurrencia(ivRM.getNumeroOcurrencia()); // aprovecho nro ocurrencia del remito
                mapItemsVtaPRXNroOcu.put(ivCompPR.getNumeroOcurrencia(), ivVta);
            } else {
                factura.asignarSiguienteNumeroOcurrencia(ivVta);
                // A line with no budget origin gets the next occurrence number and the product's
                // current node sale price.
                ivVta.setPrecio(ivVta.getProducto().getPrecioVentaNodo());
            }
            // Quantities accumulate across remitos. Two remitos of 3 and 2 for the same product
            // give one line of 5.
            ivVta.setCantidad(cantidadAFacturar.add(ivVta.getCantidad()));
            coreManager.getOperacionManager().copiarUnidadesTrazables(ivVta, ivRM, false);

            // This records how much of the remito item this sale line invoices.
            coreManager.getItemValorManager().addItemValorOrigen(ivRM, ivVta, cantidadAFacturar);
        }

        for (ItemValor ivVta : mapItemsVtaPRXNroOcu.values()) {
            ItemValor ivCompPR = presupuesto.findItemValor(ivVta.getNumeroOcurrencia());
            // Full budget conditions are copied only when the accumulated quantity reaches the
            // budget quantity. For example, budget 10 and invoiced 6 carries over only the
            // occurrence number and unit price.
            boolean copiarCondiciones = BigDecimalUtils.biggerOrEquals(ivVta.getCantidad(), ivCompPR.getCantidad());
            for (OperacionValor ovConvVta : operacionVenta.getOperacionesValor()) {
                boolean esComprobante = ovConvVta.getComprobante();
                Valor vConvPR;
                Valor vConvVta = ovConvVta.getValor();
                if (esComprobante) {
                    vConvPR = operacionPresupuesto.getComprobante();
                } else if (vConvVta instanceof Convenio) {
                    vConvPR = (Valor) operacionPresupuesto.getValor(vConvVta.getTipoValor().getId(),
                            vConvVta.getEntidad());
                    if (vConvPR == null) {
                        continue;
                    }
                } else {
                    continue;
                }
                ItemValor ivConvPR = vConvPR.findItemValor(ivVta.getNumeroOcurrencia());
                BigDecimal cantidadAFacturar = null;
                ItemValor ivConvVta;
                if (esComprobante) {
                    ivConvVta = ivVta;
                    cantidadAFacturar = ivVta.getCantidad();
                } else {
                    // A convenio line is created only when the budget's convenio has an item with
                    // the same occurrence number.
                    if (ivConvPR == null) {
                        continue;
                    }
                    ivConvVta = coreManager.getValorManager().addItemValor(vConvVta, ivVta.getProducto());
                }
                if (copiarCondiciones) {
                    // ivConvVta se copia completamente
                    ivConvVta.copyPropertiesFrom(ivConvPR);
                    coreManager.getOperacionManager().copiarDatosAdicionales(ivConvVta, ivConvPR);
                    CommonDataProvider.getInstance().setCommonData(ivConvVta);
                    if (esComprobante) {
                        // The quantity captured before the copy is restored, so the sale keeps the
                        // invoiced amount instead of the budget line's. For example, budget 10 and
                        // invoiced 12 keeps 12.
                        ivConvVta.setCantidad(cantidadAFacturar);
                    }
                } else {
                    ivConvVta.setNumeroOcurrencia(ivConvPR.getNumeroOcurrencia());
                    ivConvVta.setPrecioUnitario(ivConvPR.getPrecioUnitario());
                }
            }
        }

        /**
         * Descuenta de la cantidad de cada ítem lo encargado y pone en cero
         * la cantidad encargada
         */
        for (ItemValor iv : operacionVenta.getComprobante().getItemsValor()) {
            if (BigDecimalUtils.positive(iv.getCantidadEncargada())) {
                iv.setCantidad(iv.getCantidad().subtract(iv.getCantidadEncargada()));
            }
            iv.setCantidadEncargada(BigDecimal.ZERO);
        }

        // vincula los comprobantes de los remitos rescatados a la venta
        for (Operacion operacionRM : operacionesRescatadas) {
            coreManager.getOperacionManager().addOperacionValor(operacionVenta, operacionRM.getComprobante());
        }
        operacionVenta.setObservaciones("");
        model.setOperacion(operacionVenta);

        // sincroniza los ítems de los convenios con los del comprobante
        model.getOperacionAdapter().sincronizarItemsConvenio(false);

        return operacionVenta;
    }

    private void ordenarItemsRemitos(final List<ItemValor> itemsRemitos, final Valor presupuesto) {
        // ordena pasando primero los que tienen orígen en presupuesto ordenados por su nro ocurrencia
        coreManager.getItemValorManager().fillItemsValorRelacionOrigen(itemsRemitos);
        // Items whose origin is in the budget rank 1 and the rest rank 2, so budget items come
        // first, ordered by occurrence number. Rank-2 items compare equal, and since
        // Collections.sort is stable they keep their collection order.
        Collections.sort(itemsRemitos, new Comparator<ItemValor>() {
            @Override
            public int compare(final ItemValor iv1, final ItemValor iv2) {
                Integer iv1tienePresupuesto = 2;
                Integer iv2tienePresupuesto = 2;
                if (iv1.findItemValorRelacionOrigen(presupuesto) != null) {
                    iv1tienePresupuesto = 1;
                }
                if (iv2.findItemValorRelacionOrigen(presupuesto) != null) {
                    iv2tienePresupuesto = 1;
                }
                if (!iv1tienePresupuesto.equals(iv2tienePresupuesto)) {
                    return iv1tienePresupuesto.compareTo(iv2tienePresupuesto);
                }
                if (iv1tienePresupuesto.equals(2)) {
                    return 0;
                }
                return iv1.getNumeroOcurrencia().compareTo(iv2.getNumeroOcurrencia());
            }
        });
    }

    /**
     * Pide identificación de usuario si es necesario
     * cuando se está por confirmar la operación
     *
     * @return true si está autorizado
     */
    private boolean isAuthorized(final Operacion operacion, final String action, final String descripcionOperacion) {
        return isAuthorized(operacion, action, descripcionOperacion, TipoOperacion.FormaCierre.DEFINITIVA,
                "Confirmar operación");
    }

    /**
     * Pide identificación del usuario si es necesario para la forma de
     * cierre indicada
     *
     * @return true si está autorizado
     */
    private boolean isAuthorized(final Operacion operacion, final String action, final String descripcionOperacion,
            final TipoOperacion.FormaCierre formaCierre, final String titulo) {

        // Once a closing user is stored, confirming a sale skips the prompt.
        if (Acciones.CONFIRMAROPERACIONVENTA.toString().equals(action) && localSession.getUsuarioCierre() != null) {
            return true;
        }

        Parametros.AccionAlConfirmar accionAlConfirmar;
        Short seguridad = localSession.getPuestoVenta().getSeguridad();
        // The sale point's security setting overrides the global parameter.
        if (seguridad != null) {
            accionAlConfirmar = Parametros.AccionAlConfirmar.getById(seguridad);
        } else {
            accionAlConfirmar = Parametro.getManagerInstance().getAccionAlConfirmar();
        }

        String descripcion;
        if (!TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)) {
            descripcion = descripcionOperacion + " (" + formaCierre + ")";
        } else {
            descripcion = descripcionOperacion;
        }

        String title = titulo + " " + descripcion;
        IdentifyController.SHOW_MODE showMode = IdentifyController.SHOW_MODE.ALWAYS;
        // The prompt is skipped when not needed only under the logged-user setting. Every other
        // setting always shows it.
        if (Parametros.AccionAlConfirmar.USAR_USUARIO_LOGUEADO.equals(accionAlConfirmar)) {
            showMode = IdentifyController.SHOW_MODE.WHEN_NEEDED;
        }

        boolean pedirClave = Parametros.AccionAlConfirmar.PEDIR_USUARIO_Y_CLAVE.equals(accionAlConfirmar);
        // en notas de crédito se fuerza que pida clave salvo que el parámetro sea NUNCA
        boolean isNC = TipoValor.ID_NOTA_DE_CREDITO_POS.equals(operacion.getComprobante().getTipoValor().getId())
                || TipoValor.ID_NOTA_DE_CREDITO_MIPYME.equals(operacion.getComprobante().getTipoValor().getId());
        // Credit notes force the password unless the parameter is NEVER.
        if (isNC && !Parametro.getManagerInstance().isCuandoAutorizaNotaDeCreditoNUNCA()) {
            pedirClave = true;
        }

        String loginTitle = title;
        SegUsuario usuarioSugerido = null;
        boolean pedirVendedorNC = (operacion.isAnulacion() || operacion.getComprobante().isAnulador())
                && Parametro.getManagerInstance().permiteModificarVendedorAnulacion();
        // Annulments that allow changing the seller always prompt and suggest the user who created
        // the original voucher.
        if (pedirVendedorNC) {
            showMode = IdentifyController.SHOW_MODE.ALWAYS;
            loginTitle = "Ingrese usuario vendedor";
            if (operacion.getComprobante().getComprobante() != null) {
                usuarioSugerido = operacion.getComprobante().getComprobante().getObjUsuarioCreacion();
            }
        }

        SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
                loginTitle, action, usuarioSugerido, showMode, pedirClave, true);

        if (usuarioAutorizado == null) {
            NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return false;
        }
        // Storing the user makes later sale-confirmation checks return true at the first
        // condition.
        localSession.setUsuarioCierre(usuarioAutorizado);
        if (pedirVendedorNC) {
            CommonDataProvider.getInstance().setCommonData(operacion.getComprobante(), Calendar.getInstance(), false,
                    false, true);
        }

        return true;
    }

    public Calendar getCurrentTimeStamp() {
        return Calendar.getInstance();
    }

    public void setTipoOperacionProvider(TipoOperacionVentaProvider tipoOperacionProvider) {
        this.tipoOperacionProvider = tipoOperacionProvider;
    }

    public TipoOperacionVentaProvider getTipoOperacionProvider() {
        return tipoOperacionProvider;
    }

    public OperacionModel getModelFacturador() {
        return modelFacturador;
    }

    public void setModel(OperacionModel modelFacturador) {
        this.modelFacturador = modelFacturador;
    }

    public ICoreManager getCoreManager() {
        return coreManager;
    }

	public IStockManager getStockManager() {
		return stockManager;
	}

	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
		// The node manager is taken from the core manager, so this setter needs a non-null
		// argument.
		this.nodoManager = coreManager.getNodoManager();
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public void setHistoricoClienteWebServiceClient(HistoricoClienteWebServiceClient historicoClienteWebServiceClient) {
		this.historicoClienteWebServiceClient = historicoClienteWebServiceClient;
	}

	public void setInterconsultaStockWebServiceClient(InterconsultaStockWebServiceClient interconsultaStockWebServiceClient) {
		this.interconsultaStockWebServiceClient = interconsultaStockWebServiceClient;
	}

	public void setAbstractEntidadManager(IBasicManager<Entidad> abstractEntidadManager) {
		this.abstractEntidadManager = abstractEntidadManager;
	}


	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	/**
	 * The first list fills the comprobante the new operation already has. Each later list gets a
	 * new valor of the same type, attached to the operation. With an empty list the operation is
	 * saved with its initial comprobante left unfilled.
	 */
	private boolean emitirCuponesDeCambio(Operacion operacion, List<List<? extends ItemValor>> itemsXCupon) throws Exception {
		try {
			TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CUPON_CAMBIO_POS);
			Operacion operacionCuponCambio = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, false);

			Valor cupon1 = operacionCuponCambio.getComprobante();
			Valor comprobanteVta = operacion.getComprobante();

			boolean primero = true;
			for (List<? extends ItemValor> list : itemsXCupon) {
				Valor cupon;
				if (primero) {
					primero = false;
					cupon = cupon1;
				} else {
					cupon = coreManager.getValorManager().crearValor(cupon1.getTipoValor());
					coreManager.getOperacionManager().addOperacionValor(operacionCuponCambio, cupon);
				}
				// Every coupon takes the entity and codificacion of the sale receipt.
				coreManager.getGenericEntidadManager().setEntidadValor(cupon, comprobanteVta.getEntidad());
				cupon.setCodificacion(comprobanteVta.getCodificacion());

				for (ItemValor itemValor : list) {
					ItemValor itemCupon = coreManager.getValorManager().addItemValor(cupon, itemValor.getProducto());
					itemCupon.setCantidad(itemValor.getCantidad());
					itemCupon.setPrecioUnitario(itemValor.getPrecioUnitario());
				}
			}

			// The sale receipt is linked to the coupon operation only after all coupons exist,
			// just before the save.
			coreManager.getOperacionManager().addOperacionValor(operacionCuponCambio, comprobanteVta);
			coreManager.getOperacionManager().save(operacionCuponCambio, true, true, true);
			NotifierDialog.notify("@@Notice", "@@TheChangeCouponWasSuccessfullyCreated", NotificationType.SUCCESS);
			return true;
		} catch (Exception e) {
			logger.error("Imposible crear cupones", e);
			return false;
		}
	}

	protected void aplicarPercepcionIIBB() {
		final OperacionModel model = modelFacturador;
		// Called before the invoicing model or its operation exists; logs and does nothing in that
		// case.
		if (model == null) {
			logger.warn("model aún nulo");
			return;
		}
		if (model.getOperacion() == null) {
			logger.warn("model aún sin operación");
			return;
		}
		aplicarPercepcionIIBB(model);
	}

	@SuppressWarnings("cast")
	private void verificarMontoObligadoFCE() {

		// solo para emisión electrónica
		if (!modelFacturador.getOperacion().getTipoOperacion().isTipoEmisionELECTRONICA()) {
			return;
		}

		BigDecimal montoObligadoFCE = Parametro.getManagerInstance().getFEMontoObligadoRecepcionFCE();

		final Valor comprobante = modelFacturador.getComprobante();

		// el comprobante no alcanza el monto obligado
		if (BigDecimalUtils.lowerThan(comprobante.getMontoPrincipal(), montoObligadoFCE)) {
			return;
		}

		// solo aplica a entidades comerciales
		if (!(comprobante.getEntidadHeavy() instanceof EntidadComercial)) {
			return;
		}

		// no aplica si es consumidor final
		boolean esClienteCF = coreManager.getClienteManager().isEntidadDefault(comprobante.getEntidad());
		if (esClienteCF) {
			return;
		}

		// The warning is shown at most once per model, and so is the web service query that
		// follows.
		if (modelFacturador.isEmitirFCEmostrado()) {
			return;
		}

		EntidadComercial ec = (EntidadComercial) comprobante.getEntidadHeavy();
		if (StringUtils.isBlank(ec.getCuit())) {
			OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEnoCUIT"));
			return;
		}

		// consultar web service!!
		NotifierDialog.notify(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCErequestingToAPI"), NotificationType.INFO);
		RCPUtils.doEvents();
		BigDecimal montoFCEparaEsteCUIT = afipFacturaElectronicaWsManager.getMontoObligadoRecepcionFCE(ec.getCuitSoloNumeros());

		// A failed query is also marked as shown, so it is not retried for this model.
		if (montoFCEparaEsteCUIT == null) {
			OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEWsFailed"));
			modelFacturador.setEmitirFCEmostrado(true);
			return;
		}

		// monto 0
		if (BigDecimalUtils.zero(montoFCEparaEsteCUIT)) {
			return;
		}

		// no alcanza el monto
		if (BigDecimalUtils.lowerThan(comprobante.getMontoPrincipal(), montoFCEparaEsteCUIT)) {
			return;
		}

		OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEAmountReached",
				new String[] { ec.getCuit(), montoFCEparaEsteCUIT.stripTrailingZeros().toPlainString() }));
		modelFacturador.setEmitirFCEmostrado(true);
	}

	/**
	 * Implementaci&oacute;n para obligatoriedad de percepci&oacute;n para IIBB
	 */
	protected void aplicarPercepcionIIBB(final OperacionModel model) {
		logger.debug("OperacionController.aplicarPercepcionIIBB(operacion)");
		final Operacion operacion = model.getOperacion();
		if (operacion == null) {
			logger.warn("no se informó operación");
			return;
		}
		if (operacion.getComprobante() == null) {
			logger.warn("operación sin comprobante");
			return;
		}
		// The cast is outside the try, so an entity that is not an EntidadComercial fails before
		// any perception work.
		EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();

		try {
			// The node's IIBB situation and the client's addresses are loaded before perceptions
			// are applied, since the calculation reads them.
			coreManager.fillSituacionIIBBparaNodo(operacion);
			if (cliente != null) {
				coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
			}
			AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercepcionIIBBParaJurisdiccionesAplicadas = coreManager.getRetencionPercepcionManager().aplicarPercepcionesIIBB(operacion);
			if (alicuotasPercepcionIIBBParaJurisdiccionesAplicadas != null) {
				// Service errors returned in the result do not stop the sale; they are only shown
				// so the user can retry or enter the data by hand.
				if (StringUtils.isNotBlank(alicuotasPercepcionIIBBParaJurisdiccionesAplicadas.getErrorMessagesAsString())) {
					NotifierDialog.notify(
							"@@ServiceError",
							MessagesManager.tra("@@TryAgainOrYouMustBlockTheIIBBFormulasAndEnterTheDataManually", new String[] { alicuotasPercepcionIIBBParaJurisdiccionesAplicadas
									.getErrorMessagesAsString() }), NotificationType.ERROR);
				}
			}
		} catch (Exception e) {
			logger.error("¡Error en servicio ARBA! No se pudo obtener la alícuota de Percepción de IIBB.", e);
			NotifierDialog.notify("@@ErrorInServiceARBA", "@@ErrorWhenObtainingThePerceptionAliquotOfIIBB", NotificationType.ERROR);
		}
	}

	protected void agregarConvenioCliente(EntidadRelacion convenio) {
		if (convenio != null) {
			// The related entity is replaced by the full entity loaded by id before the event is
			// published.
			Entidad erHeavy = abstractEntidadManager.findById(convenio.getEntidadRelacion().getId());
			convenio.setEntidadRelacion(erHeavy);
			Publisher.pushEvent(new ConvenioClienteAdd(convenio));
		}
	}

	protected EntidadRelacion elegirConveniosCliente(List<EntidadRelacion> convenios, boolean compraCtaCte) {

		if (convenios != null && !convenios.isEmpty()) {

			List<EntidadRelacion> reciboCliente = new ArrayList<EntidadRelacion>();
			// para Pagar Recibos solo se deben cargar tarjetas, para evitar pagar un recibo con otro.
			try {
				// For client receipts only card agreements are offered. If the client has none,
				// the full list is shown instead.
				if (TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE.equals(modelFacturador.getOperacion().getTipoOperacion().getId())) {
					for (EntidadRelacion recibo : convenios) {
						if (TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS.equals(recibo.getEntidadRelacion().getTipoEntidad().getId())) {
							final EntidadRelacion r = recibo;
							reciboCliente.add(r);
						}
					}
				}
			} catch (Exception e) {
			}

			if (!reciboCliente.isEmpty()) {
				convenios = reciboCliente;
			}

			// buscar dialog con todos los convenios
			ConvenioClienteSearchDialog dialog = new ConvenioClienteSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), convenios);
			RCPUtils.doEvents();
			ConvenioClienteGridRow row = dialog.show();

			// Cancelling with exactly one card agreement marks the receipt as cancelled and
			// disables the receipt's entity.
			if (row == null && reciboCliente.size() == 1) {
				isCancelaRecibo = true;
				modelFacturador.getComprobante().getEntidad().setHabilitado(false);
			}
			// Null means the dialog was cancelled or the client has no agreements.
			return row != null ? row.getBaseEntity() : null;

		} else {
			// no tiene convenios
			return null;
		}
	}

	protected List<EntidadRelacion> obtenerConvenios(EntidadComercial source) {

		// Non-client entities get an immutable empty list; a null list from the client manager is
		// returned as null.
		if (source.isTipoEntidadCliente()) {
			List<EntidadRelacion> listER = coreManager.getClienteManager().findEntidadRelaciones((Cliente) source, null);
			if (listER != null) {
				for (EntidadRelacion er : listER) {
					// Each related entity is swapped for its heavy version so callers see its full
					// data.
					Entidad entidadRelacionada = coreManager.getGenericEntidadManager().findHeavyById(er.getEntidadRelacion().getId(), er.getEntidadRelacion().getTipoEntidad(), true);
					er.setEntidadRelacion(entidadRelacionada);
				}
				return listER;
			} else {
				return listER;
			}
		} else {
			return Collections.emptyList();
		}
	}

	public ISucursalWebServiceDelegate getSucursalWebServiceDelegate() {
		return sucursalWebServiceDelegate;
	}

	public void setSucursalWebServiceDelegate(ISucursalWebServiceDelegate sucursalWebServiceDelegate) {
		this.sucursalWebServiceDelegate = sucursalWebServiceDelegate;
	}

	protected void observacionTickets() {

		logger.info("OBSERVACION del TICKET");

		OperacionModel model = modelFacturador;

		Billete billete = coreManager.getOperacionManager().getBillete(model.getOperacion());
		ObservacionTicketsDialog dialog = new ObservacionTicketsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				coreManager.getConceptoManager(), model.getComprobante().getObservacionesSinTurno(), billete);
		RCPUtils.doEvents();

		dialog.open();
		// Observations change only when the dialog closes with OK.
		if (dialog.getReturnCode() != Window.OK) {
			return;
		}
		model.getComprobante().setObservacionesSinTurno(dialog.getObservaciones());

	}

	/**
	 * Permite sumar distintos comprobantes a un comprobante nuevo
	 */
	protected void sumarTickets() {

		SumaComprobantesDialog dialog = new SumaComprobantesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager, puestoVentaManager, getLocalSession()
				.getUsuarioManager(), getLocalSession().getPuestoVenta(), getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		try {
			dialog.getOperacionSuma();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IECFController getEcfController() {
		return ecfController;
	}

	public void setEcfController(IECFController ecfController) {
		this.ecfController = ecfController;
	}

	private void fillLimitesOperacion(Operacion operacion) {
		if (operacion == null) {
			return;
		}

		// Without a print device, or with a non-fiscal one, all limits are set to zero.
		BigDecimal importeMaximo = BigDecimal.ZERO;
		int maxCanLineas = 0;
		BigDecimal maxCanUniLinea = BigDecimal.ZERO;
		// The print device must be resolved before it is read from the comprobante.
		coreManager.getOperacionManager().fillDispositivo(operacion);
		Dispositivo dispositivo = operacion.getComprobante().getDispositivoImpresion();
		if (dispositivo != null) {
			if (Dispositivo.isFiscal(dispositivo)) {
				ControladorFiscalBase<?> cf = ControladorFiscalBase.controladorFiscalFactory(dispositivo);
				importeMaximo = cf.getImporteFiscalMaximo(operacion);
				maxCanLineas = cf.getCantidadLineasPorComprobante();
				maxCanUniLinea = cf.getCantidadUnidadesPorLinea();
			}
		}
		operacion.setImporteMaximo(importeMaximo);
		operacion.setCantMaximaItems(maxCanLineas);
		operacion.setCantMaximaUnidadesPorItem(maxCanUniLinea);

	}

	/**
	 * Valida los límites generales del comprobante.
	 * @param operacion
	 * @return
	 */
	protected boolean validarLimitesComprobante(Operacion operacion) {
		// Limits are filled first because the manager validates against the values stored on the
		// operation.
		fillLimitesOperacion(operacion);
		StringBuffer errores = new StringBuffer();
		coreManager.getOperacionManager().validarLimitesComprobante(operacion, errores);
		String errors = errores.toString();
		if (StringUtils.isNotBlank(errors)) {
			logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + (!errors.isEmpty() ? ":\n" + errors : ""));
			NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImposibleConfirmarOperacion") + (!errors.isEmpty() ? ":\n" + errors : ""), NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Returns null when there is no positive current-account payment, when the entity is not a
	 * client, when the limit is not positive, or when the total stays within the limit.
	 */
	private String excesoDeCuentaCorriente(Operacion operacion) {
		boolean hayCteCte = false;
		BigDecimal montoCtaCte = BigDecimal.ZERO;
		for (final Iterator iterator = operacion.getFormasDePago().iterator(); iterator.hasNext();) {
			final AbstractFormaDePago formaPago = (AbstractFormaDePago) iterator.next();
			if ((Object) formaPago instanceof CuentaCorriente) {
				// Only positive amounts are summed, so zero or negative current-account lines
				// neither trigger the check nor lower the total.
				if (BigDecimalUtils.positive(formaPago.getMontoPrincipal())) {
					hayCteCte = true;
					montoCtaCte = montoCtaCte.add(formaPago.getMontoPrincipal());
				}
			}
		}

		if (!hayCteCte) {
			// sin cuenta corriente no hay exceso
			return null;
		}

		final Entidad entidadComprobante = operacion.getComprobante().getEntidadHeavy();
		if (entidadComprobante != null) {
			if (entidadComprobante.isTipoEntidadCliente()) {
				final BigDecimal limiteCtaCte = ((Cliente) entidadComprobante).getLimiteCredito();
				// A zero, negative or missing credit limit means no limit check for this client.
				if (BigDecimalUtils.positive(limiteCtaCte)) {
					operacion.getComprobante().getEntidad().getObjSaldoActual();
					final Saldo saldoActual = coreManager.getOperacionManager().getSaldoManager().getSaldoActual(entidadComprobante, operacion.getComprobante().getNodoCreacion());
					// With no stored balance the client is taken to owe nothing, so only this
					// sale's amount counts against the limit.
					final BigDecimal saldoReal = saldoActual != null ? saldoActual.getSaldo() : BigDecimal.ZERO;
					// Over the limit only when the result is negative; landing exactly on it
					// passes. Example: limit 1000, balance 700, current-account amount 400 gives
					// 1000 - 1100 = -100, which is reported as excess. A 300 amount gives 0 and
					// passes.
					if (!BigDecimalUtils.positiveOrZero(limiteCtaCte.subtract(saldoReal.add(montoCtaCte)))) {
						return detalleDeExcesoDeCuentaCorriente(entidadComprobante.getNombre(), montoCtaCte, saldoReal.add(montoCtaCte), limiteCtaCte);
					}
				}
			}
		}
		return null;
	}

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
		int ocultos = visibles.size() - MAX_PRODUCTOS_EN_EL_DETALLE;
		if (ocultos > 0)
			visibles = visibles.subList(0, MAX_PRODUCTOS_EN_EL_DETALLE);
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
		return StringUtils.isBlank(descripcion) ? "un producto sin descripción" : StringUtils.abbreviate(descripcion, MAX_LARGO_DESCRIPCION);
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
		TipoOperacion tipoOperacionTX = coreManager.getOperacionManager().getTipoOperacionManager()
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

		return operaciones.get(0);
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

		return operacionesRescatadas.get(0);
	}

	protected boolean isModelFacturador(OperacionModel model) {
		if ((model == null) || !model.isFacturador())
			return false;
		return true;
	}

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
			return coreManager.getNodoManager().findByIds(ids);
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
}
