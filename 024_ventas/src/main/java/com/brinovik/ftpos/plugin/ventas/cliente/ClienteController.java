/*
 * Connects the sales screen's client panel, map and current operation to the event publisher.
 * `init` registers handlers for several kinds of event: entity changes, agreement links, operation
 * load, reset and type change, client actions, add/edit requests and balance queries. It also adds
 * listeners on the client view and centers the map on the session node. Two private paths serve
 * most handlers: `setEntidadComprobante` puts an entity on the operation and the map, and
 * `mostrarInicializarCliente` loads a client's related data before the view shows it.
 * Collaborators arrive through setters or autowiring, and `init` uses `clienteView`, `mapView` and
 * `coreManager` right away, so those must be set before it runs.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.arca.IArcaPadronPersonasWsManager;
import com.brinovik.ftpos.commons.dialog.BrowserDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.IPublisherListener;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftpos.commons.views.ClienteView;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.commons.ws.cliente.IClienteWsManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.actions.ActionCliente;
import com.brinovik.ftpos.plugin.ventas.actions.ActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteActionEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteAltaModActionEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteConsultaSaldoEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteSetDefault;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteAdd;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.tarjeta.TarjetaValidacionView;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.TokenFromZWebServiceClient;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class ClienteController {

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Set through the setters at the end of the class. `model`, `clienteManager` and
	 * `localSession` are only read inside handlers, so they only need to be set before the first
	 * event arrives.
	 */
	private ICoreManager coreManager;
	private VentasClienteView clienteView;
	private VentasMapView mapView;
	private OperacionModel model;
	private IEntidadManager<Cliente, EntidadRelacion> clienteManager;
	private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;
	private IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager;
	private ITipoBasicManager<Provincia> provinciaManager;
	private ILocalSession localSession;
	private TokenFromZWebServiceClient tokenFromZWebServiceClient;
	private TarjetaValidacionView tarjetaValidacionView;

	/**
	 * Both web-service managers are only passed on to `ClienteDialog`.
	 */
	private IClienteWsManager clienteWSManager;
	private IArcaPadronPersonasWsManager clienteArcaCuitClienteWsManager;

	/**
	 * The autowired managers below are only handed to `ClienteDialog` when a client is added or
	 * edited.
	 */
	@Autowired
	private ITipoBasicManager<TipoTelefono> tipoTelefonoManager;

	@Autowired
	private ITipoBasicManager<TipoEntidadTrazabilidad> tipoEntidadTrazabilidadManager;
	@Autowired
	protected ITipoBasicManager<TipoRelacion> tipoRelacionManager;

	@Autowired
	private IGrupoDireccionesManager grupoDireccionesManager;

	@Autowired
	protected IBasicManager<TipoGrupoDeEntidades> tipoGrupoDeEntidadesManager;
	@Autowired
	protected IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager;


	public TarjetaValidacionView getTarjetaValidacionView() {
		return tarjetaValidacionView;
	}

	public void setTarjetaValidacionView(TarjetaValidacionView tarjetaValidacionView) {
		this.tarjetaValidacionView = tarjetaValidacionView;
	}

	/**
	 * Registers every handler and listener. Each call adds a new set, so calling it twice would
	 * make each event run twice.
	 */
	public void init() {
		// The entity is always stored on the operation and map. The client panel is reloaded only
		// when the entity is a client and the event is marked as coming from an external source.
		Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {
			@Override
			public void runEvent(EntidadComprobanteChange e) {
				EntidadComercial entidad = e.getSource();
				setEntidadComprobante(entidad);
				if (entidad.isTipoEntidadCliente() && e.isExternalSource()) {
					logger.info("Se modificó el cliente a "+entidad.getNombre());
					mostrarInicializarCliente((Cliente)entidad);
				}
			}
		});

		// Links the agreement's secondary account to the principal client. The principal is then
		// republished as an external change so that the handler above stores it and shows it.
		Publisher.addHandler(new EventHandler<ConvenioClienteAdd>(ConvenioClienteAdd.class) {
			@Override
			public void runEvent(ConvenioClienteAdd e) {
				Entidad entidadRelacion = e.getSource().getEntidadRelacion();
				if (entidadRelacion.isTipoEntidadCliente()) {
					final Cliente cuentaPrincipal = clienteManager.findById(entidadRelacion.getId());
					Cliente cuentaSecundaria = clienteManager.findById(e.getSource().getEntidad().getId());
					// The secondary account's grouping entity is loaded before it is attached to
					// the principal.
					clienteManager.initialize(cuentaSecundaria, cuentaSecundaria.getEntidadAgrupadora());
					cuentaPrincipal.setCuentaSecundaria(cuentaSecundaria);
					// The change event is pushed from the listener's `done` callback, not inline,
					// so it waits until the publisher signals completion.
					Publisher.addListener(new IPublisherListener() {
						@Override
						public void done() {
							Publisher.pushEvent(new EntidadComprobanteChange(cuentaPrincipal, true));
						}
					});
				}
			}
		});

		// The default client is pushed as an external change, so the `EntidadComprobanteChange`
		// handler both stores it on the operation and displays it.
		Publisher.addHandler(new EventHandler<ClienteSetDefault>(ClienteSetDefault.class) {
			@Override
			public void runEvent(ClienteSetDefault e) {
				Cliente clienteDefault = getClienteDefault();
				Publisher.pushEvent(new EntidadComprobanteChange(clienteDefault, true));
			}
		});

		// Walks operation, then voucher, then entity, logging and stopping at the first missing
		// link. A client is displayed. A node is shown through `mostrarNodo` without being stored
		// again on the operation. Any other entity type is ignored.
		Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {
			@Override
			public void runEvent(OperacionLoad e) {
				Operacion operacion = e.getSource().getOperacion();
				if (operacion == null) {
					logger.error("¡Operación nula!");
					return;
				}
				Valor comprobante = operacion.getComprobante();
				if (comprobante == null) {
					logger.error("¡Operación sin comprobante!");
					return;
				}
				Entidad entidad = comprobante.getEntidadHeavy();
				if (entidad == null) {
					logger.error("¡Comprobante sin entidad!");
					return;
				}
				if (entidad.isTipoEntidadCliente()) {
					mostrarInicializarCliente((Cliente)entidad);
				} else if (entidad.isTipoEntidadNodo()) {
					mostrarNodo((Nodo)entidad);
				}
			}
		});

		// Runs in the post phase. The default client is stored on the operation first and only
		// then displayed. `getClienteDefault` is called twice, so the manager is queried twice.
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void postEvent(OperacionReset e) {
				setEntidadComprobante(getClienteDefault());
				mostrarInicializarCliente(getClienteDefault());
			}
		});

		// In rescue mode the current entity is kept. Any other operation type falls back to the
		// default client.
		Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {
			@Override
			public void postEvent(TipoOperacionChanged e) {
				if (!model.isRescate()) {
					setEntidadComprobante(getClienteDefault());
					mostrarInicializarCliente(getClienteDefault());
				}
			}
		});

		// Actions are cancelled unless the client view is zoomed. `INSERT` is turned into an
		// `ALTACLIENTE` request, which then passes that handler's own checks. `DELETE` opens the
		// web client screen and `INSERTNODE` opens the branch search. Other actions do nothing.
		Publisher.addHandler(new EventHandler<ClienteActionEvent>(ClienteActionEvent.class) {
			@Override
			public void preEvent(ClienteActionEvent e) {
				if (!RCPUtils.isZoomed(clienteView)) {
					e.cancelar();
				}
			}
			@Override
			public void runEvent(ClienteActionEvent e) {
				Action<?> a = e.getSource();
				if (ActionCliente.INSERT.equals(a)) {
					Publisher.pushEvent(new ClienteAltaModActionEvent(Acciones.ALTACLIENTE));
				} else if (ActionCliente.DELETE.equals(a)) {
					browserZWEB();
				} else if (ActionCliente.INSERTNODE.equals(a)) {
					insertNode();
				}
			}
		});

		// When the view is created with no model, voucher or voucher entity, the default client is
		// only displayed, not stored on the operation. Otherwise a client is stored and displayed,
		// and a node is only displayed. The search is hidden in every case.
		clienteView.addCreationListener(new ICreateViewPartListener<ClienteView>() {
			@Override
			public void viewCreated(ClienteView viewPart) {
				if (model == null || model.getComprobante() == null || model.getComprobante().getEntidad()==null) {
					mostrarInicializarCliente(getClienteDefault());
				} else {
					Entidad entidad = model.getComprobante().getEntidadHeavy();
					if (entidad.isTipoEntidadCliente()) {
						setEntidadComprobante((Cliente)entidad);
						mostrarInicializarCliente((Cliente)entidad);
					} else if (entidad.isTipoEntidadNodo()) {
						mostrarNodo((Nodo)entidad);
					}
				}
				clienteView.setClienteSearchVisible(false);
			}
		});

		// The client search shows only while the model allows editing the client or node and the
		// view is zoomed. It is hidden again whenever the part is deactivated.
		clienteView.addActionRequiredListener(new ActionVentaListener() {
			@Override
			public void onActivation() {
				clienteView.setClienteSearchVisible(model.permiteEditarClienteONodo() && RCPUtils.isZoomed(clienteView));
			}
		});
		clienteView.addPartListener(new IPartListener() {
			public void partOpened(IWorkbenchPart part) {}
			public void partDeactivated(IWorkbenchPart part) {
				clienteView.setClienteSearchVisible(false);
			}
			public void partClosed(IWorkbenchPart part) {}
			public void partBroughtToTop(IWorkbenchPart part) {}
			public void partActivated(IWorkbenchPart part) {}
		});

		// The map's default center is whichever address the session node's set yields first. With
		// no addresses, the center is left unchanged.
		Nodo nodo = coreManager.getNodoManager().getNodoSesion();
		Set<Direccion> direcciones = nodo.getDirecciones();
		if (direcciones != null && !direcciones.isEmpty()) {
			mapView.setDefaultMapCenterAddress(direcciones.iterator().next());
		}

		// Only `MODIFICACIONCLIENTE` preloads the client now on display. Any other action, such as
		// `ALTACLIENTE`, opens the dialog with a null client. The action's `toString` is the
		// action name checked for authorization under "Clientes".
		Publisher.addHandler(new EventHandler<ClienteAltaModActionEvent>(ClienteAltaModActionEvent.class) {
			@Override
			public void runEvent(ClienteAltaModActionEvent e) {
				Cliente cliente = null;
				String accion = e.getSource().toString();
				if (Acciones.MODIFICACIONCLIENTE.equals(e.getSource())) {
					cliente = clienteView.getClienteMostrado();
				}
				if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Clientes", accion, IdentifyController.SHOW_MODE.ALWAYS)) {
					// The secondary user's unencrypted password is handed to the dialog together
					// with all the managers.
					String contrasena = localSession.getUsuarioSecundario().getClaveSinEncriptar();
					ClienteDialog cd = new ClienteDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						localSession,
						coreManager,
						clienteManager,
						provinciaManager, 
						clienteWSManager, 
						tipoTelefonoManager,
						tipoEntidadTrazabilidadManager, 
						tipoRelacionManager, 
						contrasena, 
						cliente,
						grupoDireccionesManager,
						tipoGrupoDeEntidadesManager,
						grupoDeEntidadesManager,
						clienteManager.getNodoPorEntidadManager(),
						obraSocialManager,
						planObraSocialManager,
						clienteArcaCuitClienteWsManager
					);
					cd.open();
					// A non-null result from the dialog becomes the view's new selection. A null
					// result leaves the view as it was.
					if (cd.getClienteResultado() != null) {
						clienteView.selectionChanged(cd.getClienteResultado());
					}
				}
			}
			// Any request is cancelled when the view is not zoomed. An add is also cancelled when
			// the model forbids editing. An edit is not checked against the model here.
			@Override
			public void preEvent(ClienteAltaModActionEvent e) {
				if (!RCPUtils.isZoomed(clienteView)) {
					e.cancelar();
				}
				if (Acciones.ALTACLIENTE.equals(e.getSource()) && !model.permiteEditarClienteONodo()) {
					e.cancelar();
				}
			}
		});

		// The balance query is delegated to `tarjetaValidacionView`, which must have been set
		// through its setter before this event arrives.
		Publisher.addHandler(new EventHandler<ClienteConsultaSaldoEvent>(
				ClienteConsultaSaldoEvent.class) {
			@Override
			public void runEvent(ClienteConsultaSaldoEvent e) {
				Cliente cliente = e.getSource();
				tarjetaValidacionView.consultarSaldo(cliente);
			}
		});

	}

	/**
	 * Lists the commercial-entity records of branches that share the session node's creation node.
	 * It loads the matching nodes and copies each record's data onto its node, then removes nodes
	 * whose branch transfer is `NOAPLICA`. The user picks one branch from the rest. Any exception
	 * is printed and swallowed.
	 */
	protected void insertNode() {
		try {
			if (!model.permiteEditarClienteONodo()) {
				return;
			}
			INodoManager nodoManager = coreManager.getNodoManager();
			List<NodoEntidadComercial> list = nodoManager.getNodoEntidadComercialManager().find(
					nodoManager.map(new Object[]{"nodoCreacion", nodoManager.getNodoSesion()
							.getNodoCreacion()}));
			// Records are indexed by id, so each node is matched to the record with the same id.
			Map<Long, NodoEntidadComercial> nodosEC = new HashMap<Long, NodoEntidadComercial>();
			for (NodoEntidadComercial nodoEC : list) {
				nodosEC.put(nodoEC.getId(), nodoEC);
			}
			List<Nodo> listNodos = nodoManager.findByIds(nodoManager.getIds(list));
			List<Nodo> listNodosARemover = new ArrayList<Nodo>();
			for (Nodo nodo : listNodos) {
				NodoEntidadComercial ec = nodosEC.get(nodo.getId());
				// Addresses and phones are loaded before `copyTo`, so the node receives
				// initialized collections.
				nodoManager.initialize(ec, ec.getDirecciones());
				nodoManager.initialize(ec, ec.getTelefonos());
				ec.copyTo(nodo);
				if (EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum())) {
					listNodosARemover.add(nodo);
				}
			}
			// Removal happens after the loop, which avoids changing `listNodos` while it is being
			// iterated.
			listNodos.removeAll(listNodosARemover);
			NodoSearchDialog ns = new NodoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), listNodos, "Búsqueda de sucursales", SWT.NONE, null) ;
			// A single match still waits for the user instead of being confirmed automatically.
			ns.setConfirmWhenUniqueResult(false);
			NodoSearchGridRow row = ns.show();
			if (row != null) {
				Nodo nodo = row.getNodo();
				// The node-per-entity data is filled before the view shows the chosen branch.
				nodoManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(nodo), nodoManager.getNodoSesion());
				clienteView.mostrarNodo(nodo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the three-state result of the identity dialog. A null result gives false with no
	 * message. False shows an invalid user or password error and gives false. Only true passes.
	 */
	private boolean isAuthorized(String action) {
		Boolean authorized = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Ingreso ZWEB", action, IdentifyController.SHOW_MODE.ALWAYS);
		if (authorized == null) {
			return false;
		}
		if (!authorized) {
			NotifierDialog.notify("@@seguridad", MessagesManager.tra("@@usuario_o_contrasena_no_valido"), NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Asks for authorization first, then gets a web token for the secondary user and the session's
	 * creation node name. It opens the client search page of the web system in an embedded
	 * browser.
	 */
	protected void browserZWEB() {
		final String urlZWEB = Parametro.getManagerInstance().getUrlFtweb();
		if (!isAuthorized(Acciones.ALTADECLIENTES.toString())) {
			return;
		}
		try {
			String token = getToken(localSession.getUsuarioSecundario().getId(), localSession.getNodoSesion().getNodoCreacion().getNombre());
			String abmCliente = "/loginToken?_token="+token+"&_fwdservlet=eventhandler&_event=initsearch&_form_name=abmCliente";
			// Adds a slash only when the base lacks one. A base of "base" or "base/" both yield
			// "base/" followed by the `loginToken` path.
			String url = urlZWEB + (urlZWEB.endsWith("/") ? "" : "/") + abmCliente;
			BrowserDialog bd = new BrowserDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), url);
			bd.open();
		} catch (ClientProtocolException e) {
			NotifierDialog.notify("@@Login", "@@ErrorInTheCommunicationWithZWeb", NotificationType.ERROR);
			logger.error("@@ErrorInTheCommunicationWithZWeb",e);
		} catch (IOException e) {
			NotifierDialog.notify("@@Login", "@@ErrorInTheCommunicationWithZWeb", NotificationType.ERROR);
			logger.error("@@ErrorInTheCommunicationWithZWeb",e);
		}
	}


	/**
	 * Delegates to the token web-service client. Its exceptions reach `browserZWEB`.
	 */
	private String getToken(Long idUsuario, String aliasEmpresa) throws ClientProtocolException, IOException  {
		return tokenFromZWebServiceClient.execute(idUsuario, aliasEmpresa);
	}

	/**
	 * Loads the entity's addresses and its node-per-entity data for the session node. It redraws
	 * the map and, only if the operation and its voucher value adapter both exist, stores the
	 * entity on the operation.
	 */
	private void setEntidadComprobante(EntidadComercial entidad) {
		clienteManager.initialize(entidad, entidad.getDirecciones());
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList((Entidad)entidad), coreManager.getNodoManager().getNodoSesion());
		Set<Direccion> direcciones = entidad.getDirecciones();
		// The map is reset in both branches. When addresses exist, one marker is added at the
		// first address the set yields, keyed by the entity id.
		if (direcciones != null && !direcciones.isEmpty()) {
			mapView.reset();
			Direccion direccion = direcciones.iterator().next();
			mapView.addMarker(entidad.getId().toString(), direccion);
		} else {
			mapView.reset();
		}
		Operacion operacion = model.getOperacion();
		final OperacionValorAdapter ovaComprobante = model.getOperacionAdapter().getOperacionValorComprobante();
		if (operacion != null && ovaComprobante != null) {
			coreManager.getOperacionManager().setEntidadComprobante(operacion, entidad);
			// For clients, the secondary account, which may be null, is set on the voucher's
			// single value.
			if (entidad.isTipoEntidadCliente()) {
				Cliente cuentaSecundaria = ((Cliente)entidad).getCuentaSecundaria();
				coreManager.getGenericEntidadManager().setEntidadSecundariaValor(ovaComprobante.getValorUnico(), cuentaSecundaria);
			}
			// The `PrototipoValorSelection` event is pushed from a new thread after
			// `RCPUtils.doEvents` and a 900 ms pause, so this method returns before the event
			// fires. An interruption is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						RCPUtils.doEvents();
						Thread.sleep(900);
						Publisher.pushEvent(new PrototipoValorSelection(model, ovaComprobante, true));
					} catch (InterruptedException e) {e.printStackTrace();}
				}
			}).start();
		}
	}


	/**
	 * Phones, addresses, grouping entity, default node and balance are loaded, and the address
	 * groups filled, before the view receives the client.
	 */
	private void mostrarInicializarCliente(Cliente cliente) {
		// The balance is computed for the session node and stored on the client before anything is
		// shown.
		cliente.setObjSaldoActual(clienteManager.getSaldoActual(cliente, coreManager.getNodoManager().getNodoSesion()));
		clienteManager.initialize(cliente, cliente.getTelefonos());
		clienteManager.initialize(cliente, cliente.getDirecciones());
		clienteManager.initialize(cliente, cliente.getEntidadAgrupadora());
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList((Entidad)cliente), coreManager.getNodoManager().getNodoSesion());
		clienteManager.initialize(cliente, cliente.getNodoDefault());

		// Address groups are filled after the addresses were initialized just above.
		grupoDireccionesManager.fillGrupoDireccion(cliente.getDirecciones(), coreManager.getNodoManager().getNodoSesion());

		// The client is set on the view before the view is asked to display it.
		clienteView.setCliente(cliente);
		clienteView.mostrarCliente(cliente);
	}

	/**
	 * Fills the node's commercial-entity data, places the node on the view, then deactivates the
	 * view.
	 */
	private void mostrarNodo(Nodo nodo) {
		coreManager.getNodoManager().fillNodoEntidadComercial(nodo, true, true, true);
		clienteView.setNodo(nodo);
		clienteView.onDeactivation();
	}

	/**
	 * The default client comes from the client manager, and every caller uses it to reset the
	 * panel.
	 */
	private Cliente getClienteDefault() {
		return clienteManager.getEntidadDefault();
	}

	/**
	 * Plain setters for the collaborators that are not autowired. They must all run before `init`
	 * and before events are published.
	 */
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setModel(OperacionModel model) {
		this.model = model;
	}

	public void setClienteView(VentasClienteView clienteView) {
		this.clienteView = clienteView;
	}

	public void setMapView(VentasMapView mapView) {
		this.mapView = mapView;
	}

	public void setClienteManager(
			IEntidadManager<Cliente, EntidadRelacion> clienteManager) {
		this.clienteManager = clienteManager;
	}

	public void setProvinciaManager(ITipoBasicManager<Provincia> provinciaManager) {
		this.provinciaManager = provinciaManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}


	public void setTokenFromZWebServiceClient(
			TokenFromZWebServiceClient tokenFromZWebServiceClient) {
		this.tokenFromZWebServiceClient = tokenFromZWebServiceClient;
	}

	public void setClienteWSManager(IClienteWsManager clienteWSManager) {
		this.clienteWSManager = clienteWSManager;
	}

	public void setClienteArcaCuitClienteWsManager(IArcaPadronPersonasWsManager clienteArcaCuitClienteWsManager) {
		this.clienteArcaCuitClienteWsManager = clienteArcaCuitClienteWsManager;
	}

	public void setObraSocialManager(IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager) {
		this.obraSocialManager = obraSocialManager;
	}

	public void setPlanObraSocialManager(
			IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager) {
		this.planObraSocialManager = planObraSocialManager;
	}

}
