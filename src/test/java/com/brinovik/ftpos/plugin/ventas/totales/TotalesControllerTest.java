package com.brinovik.ftpos.plugin.ventas.totales;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesNombreEntidadSelection;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.junit.Test;

/**
 * A sale saved with its payments zoomed (F9, or as an online validation leaves them)
 * starts the next one with its items' row open: the items' reset, which opens no row under a zoomed view, ran before
 * the payments were zoomed out, so the next code typed (7790003) went to the payments and was lost.
 */
public class TotalesControllerTest {

	@Test
	public void theSalesResetZoomsThePaymentsOutBeforeTheItemsOpenTheirRow() throws Exception {
		Map<Object, Object> estados = new HashMap<>();
		IWorkbenchPartReference pagos = fake(IWorkbenchPartReference.class);
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("isPartVisible", a -> true, "getReference", a -> pagos,
				"getPartState", a -> estados.getOrDefault(a[0], IWorkbenchPage.STATE_RESTORED),
				"toggleZoom", a -> estados.put(a[0], Integer.valueOf(IWorkbenchPage.STATE_MAXIMIZED).equals(estados.get(a[0]))
						? IWorkbenchPage.STATE_RESTORED : IWorkbenchPage.STATE_MAXIMIZED)));
		TotalesView view = new TotalesView();
		view.init(fake(IViewSite.class, Map.of("getPage", a -> page)));
		estados.put(pagos, IWorkbenchPage.STATE_MAXIMIZED);
		// the items' controller, made before the payments' (ftpos-ventas.xml), opens its row after the reset
		List<Boolean> zoomedAtTheItemsRow = new ArrayList<>();
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void postEvent(OperacionReset e) {
				zoomedAtTheItemsRow.add(RCPUtils.isZoomed(view));
			}
		});
		TotalesController controller = new TotalesController();
		controller.setTotalesView(view);
		controller.init();

		// off the display, which has no workbench here; the phases and the handlers' order are the program's
		Publisher.pushEvent(new OperacionReset() {
			@Override
			public boolean runInUIThread() {
				return false;
			}
		});
		assertEquals(List.of(false), zoomedAtTheItemsRow);
	}

	/**
	 * A card swiped into the payments' empty row is known by the range of its number: a 15-digit Amex, and a
	 * Naranja-Visa whose range lies inside Visa's, are each looked up under their own brand.
	 */
	@Test
	public void aSwipedCardIsLookedUpUnderTheBrandOfItsNarrowestRange() {
		List<String> buscadas = new ArrayList<>();
		TotalesController controller = new TotalesController() {
			@Override
			protected Tarjeta findTarjeta(String nombreTarjeta) {
				buscadas.add(nombreTarjeta);
				return null;
			}
		};
		for (String track : List.of(";371449635398431=2512101?", ";4117630000001234=2512101?")) {
			OperacionValorGridRow vacia = new OperacionValorGridRow() {
				@Override
				public OperacionValorAdapter getOperacionValor() {
					return null;
				}
			};
			vacia.setConcepto(track);
			controller.parseCardTrack(new TotalesNombreEntidadSelection(vacia));
		}
		assertEquals(List.of("AMEX", "NARANJA-VISA"), buscadas);
	}
}
