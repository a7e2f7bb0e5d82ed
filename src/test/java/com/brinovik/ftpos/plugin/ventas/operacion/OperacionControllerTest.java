package com.brinovik.ftpos.plugin.ventas.operacion;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.parametro.manager.IParametroProvider;

import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.identify.IdentifyController.SHOW_MODE;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.IEvent;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController.RutaConfirmacionMasiva;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.junit.Test;

/**
 * Bulk confirmation of sale receipts: goods control first, then rescue of receipts that have no
 * definitive operation type, else confirmation in one go.
 */
public class OperacionControllerTest {

	/** Temporal ticket sales turn into ticket sales; no pending variants. */
	private final TipoOperacionVentaProvider tipos = new TipoOperacionVentaProvider() {
		@Override
		public TipoOperacion getTipoOperacion(Long id) {
			return tipo(id);
		}
	};
	{
		tipos.setMapTemporales(Collections.singletonMap(TipoOperacion.ID_VENTA_CON_TICKET,
				TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL));
		tipos.setMapPendientes(Collections.<Long, Long>emptyMap());
	}

	private static TipoOperacion tipo(Long id) {
		TipoOperacion tipo = new TipoOperacion();
		tipo.setId(id);
		return tipo;
	}

	private static Operacion temporal(Long idTipoOperacion, boolean controlada) {
		Valor ticket = new Valor();
		ticket.setEstado(new EstadoValor(EstadoValor.TEMPORAL));
		Operacion operacion = new Operacion();
		operacion.setTipoOperacion(tipo(idTipoOperacion));
		operacion.addOperacionValor(ticket, true);
		operacion.setControlado(controlada);
		return operacion;
	}

	@Test
	public void laRutaSigueElOrdenControlRescateConfirmacion() {
		Operacion sinControlar = temporal(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL, false);
		Operacion sinTipoDefinitivo = temporal(TipoOperacion.ID_VENTA_CON_TICKET, true);
		Operacion lista = temporal(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL, true);

		assertEquals(RutaConfirmacionMasiva.CONTROL_DE_MERCADERIA, OperacionController
				.resolverRutaConfirmacionMasiva(Arrays.asList(sinTipoDefinitivo, sinControlar), true, tipos));
		// Without forced goods control an uncontrolled temporal is confirmed directly.
		assertEquals(RutaConfirmacionMasiva.CONFIRMACION_MASIVA, OperacionController
				.resolverRutaConfirmacionMasiva(Arrays.asList(sinControlar, lista), false, tipos));
		assertEquals(RutaConfirmacionMasiva.RESCATE_SIN_TIPO_DEFINITIVO, OperacionController
				.resolverRutaConfirmacionMasiva(Arrays.asList(lista, sinTipoDefinitivo), true, tipos));
	}

	/** A copy of a receipt (refacturar, evento futuro) asks whether to update the prices; a Yes refreshes them. */
	@Test
	public void theAnswerToUpdateThePricesReachesTheItems() {
		List<Object> actualizar = new ArrayList<>();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		try {
			OperacionController controller = new OperacionController();
			controller.setCoreManager(fake(ICoreManager.class, Map.of("getItemValorManager",
					a -> fake(IItemValorManager.class, Map.of("inicializarPrecios", b -> actualizar.add(b[1]))))));
			controller.initializeOperacionData(temporal(TipoOperacion.ID_VENTA_CON_TICKET, true), true);
			assertEquals(List.of(true), actualizar);
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
	}

	/**
	 * With the deposits setting on, the context Ctrl+K is bound in is active while the ventas perspective
	 * is, not while its beans are made (the workbench, asked for them then, made them twice), and leaving it gives the
	 * context back: a child of the ventas context, it kept the ventas keys on in every perspective (the product query's
	 * F7 opened the sale's product view instead of its labels).
	 */
	@Test
	public void withSeveralDepositsTheDepositsStockKeyIsActiveInTheVentasPerspective() throws Exception {
		List<Object> activados = new ArrayList<>();
		List<Object> desactivados = new ArrayList<>();
		IContextActivation activacion = fake(IContextActivation.class);
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUsaMultiplesDepositos", a -> true)));
		try {
			OperacionController controller = new OperacionController() {
				@Override
				protected IContextService getContextService() {
					return fake(IContextService.class, Map.of("activateContext", a -> activados.add(a[0]) ? activacion : null,
							"deactivateContext", a -> desactivados.add(a[0])));
				}
			};
			controller.setCoreManager(fake(ICoreManager.class));
			controller.init();
			assertEquals(Collections.emptyList(), activados);

			// the listener init registered for the ventas perspective, activated twice as the window opens
			Field porPerspectiva = PerspectiveSupport.class.getDeclaredField("listeners");
			porPerspectiva.setAccessible(true);
			List<?> deVentas = (List<?>) ((Map<?, ?>) porPerspectiva.get(PerspectiveSupport.getInstance())).get(PerspectiveVentas.ID);
			IPerspectiveListener4 ventas = (IPerspectiveListener4) deVentas.get(deVentas.size() - 1);
			ventas.perspectiveActivated(null, null);
			ventas.perspectiveActivated(null, null);
			assertEquals(Arrays.asList("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController.MultiplesDepositos"), activados);
			assertEquals(Collections.emptyList(), desactivados);
			ventas.perspectiveDeactivated(null, null);
			assertEquals(Arrays.asList(activacion), desactivados);
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
	}

	/**
	 * A confirm that a check before it had refused (the first F10, that shows "Promociones aplicadas")
	 * asked "Límite Crédito" all the same: the supervisor's user and password went for nothing, no "Confirmar
	 * operación", nothing saved. The limit is asked of a confirm that can go on.
	 */
	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void aRefusedConfirmAsksNoCreditLimit() throws Exception {
		List<String> pedidos = new ArrayList<>();
		Display.getDefault(); // the sale's thread, whose window the prompt asks in
		Field identificacion = IdentifyController.class.getDeclaredField("instance");
		identificacion.setAccessible(true);
		Object anterior = identificacion.get(null);
		identificacion.set(null, new IdentifyController() {
			@Override
			public SegUsuario doIsAuthorized(Shell shell, String title, String detalle, String action, SegUsuario sugerido,
					SHOW_MODE show, boolean askPassword, boolean auditar) {
				pedidos.add(title);
				return null;
			}
		});
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		try {
			OperacionController controller = new OperacionController() {
				@Override
				protected boolean validarLimitesComprobante(Operacion operacion) {
					return false;
				}
			};
			controller.setCoreManager(fake(ICoreManager.class));
			controller.init();
			Cliente gomez = new Cliente();
			gomez.setNombre("GOMEZ ANA");
			gomez.setLimiteCredito(new BigDecimal(2000));
			Valor ticket = new Valor();
			ticket.setEntidadHeavy(gomez);
			ticket.setEntidadThin(new EntidadThin());
			CuentaCorriente cuenta = new CuentaCorriente();
			cuenta.setMontoPrincipal(new BigDecimal("2863.35"));
			Operacion venta = new Operacion() {
				@Override
				public Valor getComprobante() {
					return ticket;
				}

				@Override
				public List<AbstractFormaDePago> getFormasDePago() {
					return List.of(cuenta);
				}
			};
			OperacionModel model = new OperacionModel() {
				@Override
				public Operacion getOperacion() {
					return venta;
				}
			};
			Field instancia = Publisher.class.getDeclaredField("instance"), handlers = Publisher.class.getDeclaredField("handlers");
			instancia.setAccessible(true);
			handlers.setAccessible(true);
			OperacionPreConfirm confirm = new OperacionPreConfirm(model, false);
			EventHandler<OperacionPreConfirm> preConfirm = null;
			for (EventHandler h : new ArrayList<EventHandler>((List<EventHandler>) handlers.get(instancia.get(null)))) {
				preConfirm = h.handle(confirm) ? h : preConfirm; // the one init just registered
			}
			Method pre = EventHandler.class.getDeclaredMethod("_preEvent", IEvent.class);
			pre.setAccessible(true);
			pre.invoke(preConfirm, confirm);

			assertTrue(confirm.cancelado());
			assertEquals(List.of(), pedidos);
		} finally {
			identificacion.set(null, anterior);
			ParametroProvider.setInstanceForTest(null);
		}
	}
}
