package com.brinovik.ftpos.plugin.ventas.operacion;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.parametro.manager.IParametroProvider;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController.RutaConfirmacionMasiva;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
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

	/**
	 * Job 170: the controller, set up with the deposits setting on, activates the context Ctrl+K is bound in (#40);
	 * leaving the ventas perspective deactivates it, since its parent's keys (F6...) would answer in the others (#42).
	 */
	@Test
	public void withSeveralDepositsTheDepositsStockKeyIsActive() {
		List<Object> activados = new ArrayList<>();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUsaMultiplesDepositos", a -> true)));
		try {
			OperacionController controller = new OperacionController() {
				@Override
				protected IContextService getContextService() {
					return fake(IContextService.class, Map.of("activateContext", a -> activados.add(a[0]) ? fake(IContextActivation.class) : null,
							"deactivateContext", a -> activados.add("desactivado")));
				}
			};
			controller.setCoreManager(fake(ICoreManager.class));
			controller.init();
			// not while the perspective's beans are being made: the workbench, asked for them then, made them twice
			assertEquals(Collections.emptyList(), activados);
			while (Display.getDefault().readAndDispatch()) {
			}
			assertEquals(Arrays.asList("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController.MultiplesDepositos"), activados);
			PerspectiveSupport.getInstance().perspectiveDeactivated(null, fake(IPerspectiveDescriptor.class,
					Map.of("getId", a -> PerspectiveVentas.class.getName())));
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
		assertEquals("desactivado", activados.get(activados.size() - 1));
	}
}
