package com.brinovik.ftpos.plugin.ventas.totales;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/**
 * The payments' rows are made again at each change of the sale (TotalesController.recargar), and the
 * row of the card typed in (F9, Insert NARANJA Return) was no longer selected; after the terminal refused it (F10),
 * Up, Down and Delete had no row to act on until a click.
 */
public class TotalesViewTest {

	@Test
	public void thePaymentSelectedIsSelectedAgainWhenItsRowsAreMadeAgain() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			TotalesView view = new TotalesView();
			view.init(fake(IViewSite.class, Map.of("getShell", a -> shell, "getPage", a -> fake(IWorkbenchPage.class))));
			view.createPartControl(shell);
			Constructor<OperacionValorAdapter> pago = OperacionValorAdapter.class.getDeclaredConstructor(OperacionAdapter.class,
					ICoreManager.class, Entidad.class, PlanPago.class, OperacionValor.class);
			pago.setAccessible(true);
			OperacionValorAdapter efectivo = pago.newInstance(null, null, null, null, null);
			OperacionValorAdapter naranja = pago.newInstance(null, null, null, null, null);
			List<OperacionValorGridRow> filas = List.of(fila(efectivo, "EFECTIVO"), fila(naranja, "NARANJA"));
			view.setOperacionValorGridRows(filas);
			view.getGridOperacionValor().selectCell(filas.get(1), "concepto");

			view.setOperacionValorGridRows(List.of(fila(efectivo, "EFECTIVO"), fila(naranja, "NARANJA")));
			assertSame(naranja, view.getOperacionValorSeleccionado().getOperacionValor());
		} finally {
			Fakes.close(shell);
		}
	}

	private static OperacionValorGridRow fila(OperacionValorAdapter pago, String concepto) {
		return new OperacionValorGridRow() {
			@Override
			public OperacionValorAdapter getOperacionValor() {
				return pago;
			}

			@Override
			public String getConcepto() {
				return concepto;
			}
		};
	}
}
