package com.brinovik.ftpos.plugin.ventas.cliente;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.contexts.IContextService;
import org.junit.Test;

/**
 * A customer with an account shown in the sale (F6 GOMEZ MARIA) turns on the contexts of its
 * receipt (F4) and balance (Ctrl+S), children of the ventas one; while another perspective is active they are off, or
 * every ventas key answered there (the product query's F4 ran the sale's receipt, the caja's F6 opened the sale's
 * customer), and on again when the sale comes back.
 */
public class VentasClienteViewTest {

	@Test
	public void theCustomersKeysAreOffOutsideTheSale() throws Exception {
		Set<String> activos = new TreeSet<>();
		VentasClienteView view;
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		try {
			view = new VentasClienteView() {
				@Override
				protected IContextService getContextService() {
					return Fakes.contextService(activos);
				}
			};
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
		view.setEnabledBtnReciboCliente(true);
		view.setEnabledBtnSaldoCliente(true);
		Set<String> delCliente = Set.of("com.brinovik.ftpos.plugin.ventas.cliente.ventasclienteview.Recibo",
				"com.brinovik.ftpos.plugin.ventas.cliente.ventasclienteview.ConsultaSaldo");
		assertEquals(delCliente, activos);

		Field porPerspectiva = PerspectiveSupport.class.getDeclaredField("listeners");
		porPerspectiva.setAccessible(true);
		List<?> deVentas = (List<?>) ((Map<?, ?>) porPerspectiva.get(PerspectiveSupport.getInstance())).get(PerspectiveVentas.ID);
		IPerspectiveListener4 ventas = (IPerspectiveListener4) deVentas.get(deVentas.size() - 1);
		ventas.perspectiveDeactivated(null, null);
		assertEquals(Set.of(), activos);
		ventas.perspectiveActivated(null, null);
		assertEquals(delCliente, activos);
	}
}
