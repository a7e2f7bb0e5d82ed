/*
 * Builds the temporal-voucher search dialogs on a fresh shell, with fake managers. The entity
 * search answers an empty list, and the type provider answers no types for any ids. The dialogs
 * are then driven by key events, button ids and a timed close of a prompt. The tests check three
 * things: a digit typed in the filter selects no row; toggling the sums dialog's grids twice with
 * no rows does not throw; and a payment state edited but not saved is restored.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.valor.ComprobanteOpValorGridRow;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The temporal sales' search (Ctrl+R) and the sum of tickets (Ctrl+U), on managers that find nothing. */
public class ComprobanteTemporalSearchDialogTest {

	private final Shell shell = new Shell(Display.getDefault());
	/**
	 * This is read when the instance is built, before setUp swaps in the fake, so tearDown can put
	 * the earlier provider back.
	 */
	private final IParametroProvider parametros = ParametroProvider.getInstance();
	/**
	 * Answers every id list with no operation types.
	 */
	private final TipoOperacionVentaProvider tipos = new TipoOperacionVentaProvider() {
		@Override
		public List<TipoOperacion> getTiposOperaciones(List<Long> ids) {
			return List.of();
		}
	};

	@Before
	public void setUp() {
		// Only getCantidadComprobantes is given an answer, 20.
		ParametroProvider.setInstanceForTest(Fakes.fake(IParametroProvider.class, Map.of("getCantidadComprobantes", a -> 20)));
	}

	@After
	public void tearDown() {
		// Disposes the shell and then restores the provider saved in parametros, leaving no fake
		// behind for later tests.
		Fakes.close(shell);
		ParametroProvider.setInstanceForTest(parametros);
	}

	/** A digit selects the first vouchers of a sale point that asks the amount paid, but one typed in the filter is the filter's. */
	@Test
	public void aDigitTypedInTheFilterSelectsNoVoucher() {
		ComprobanteTemporalConVueltoSearchDialog<ComprobanteTemporalSearchGridRow> dialog = new ComprobanteTemporalConVueltoSearchDialog<>(shell,
				Fakes.fake(ICoreManager.class), Fakes.fake(IPuestoVentaManager.class), Fakes.fake(IFTPosUsuarioManager.class),
				new PuestoVentaThin(), new ArrayList<>(), tipos, Fakes.fake(ILocalSession.class), Fakes.fake(IEntidadManager.class, Map.of("findForSearchs", a -> List.of())));
		dialog.create();
		// The row wraps an empty Operacion with a null Valor and starts unselected.
		ComprobanteTemporalSearchGridRow row = new ComprobanteTemporalSearchGridRow(new OperacionValor(new Operacion(), null));
		dialog.getSearchGrid().setGridRows(List.of(row));

		Event key = new Event();
		key.character = '1';
		// The KeyUp carrying '1' goes to the filter's own text field, not to the grid.
		dialog.getFilter().getTextField().notifyListeners(SWT.KeyUp, key);

		// The digit belongs to the filter, so the listed row stays unselected.
		assertFalse(row.isSelected());
	}

	/** F5 goes to the totals and back to the tickets; with no ticket listed it threw (row 0 of none). */
	@Test
	public void theSumsF5GoesBackToNoTickets() {
		SumaComprobantesDialog<ComprobanteTemporalSearchGridRow> suma = new SumaComprobantesDialog<>(shell, Fakes.fake(ICoreManager.class),
				Fakes.fake(IPuestoVentaManager.class), Fakes.fake(IFTPosUsuarioManager.class), new PuestoVentaThin(), new ArrayList<>(), tipos,
				Fakes.fake(ILocalSession.class), Fakes.fake(IEntidadManager.class));
		suma.create();

		// The first call moves to the totals and the second moves back to the tickets, whose grid
		// is empty. The test passes if neither call throws.
		suma.resolveCustomButtonPressed(SumaComprobantesDialog.ID_TOGGLE_GRIDS);
		suma.resolveCustomButtonPressed(SumaComprobantesDialog.ID_TOGGLE_GRIDS);
	}

	/** A state changed in the payments' grid and not saved ("¿Desea guardar los cambios?" closed) is the payment's again. */
	@Test
	public void aStateNotSavedGoesBack() {
		var dialog = new ComprobanteTemporalSearchDialog<ComprobanteTemporalSearchGridRow>(shell, Fakes.fake(ICoreManager.class),
				Fakes.fake(IPuestoVentaManager.class), Fakes.fake(IFTPosUsuarioManager.class), new PuestoVentaThin(), new ArrayList<>(),
				tipos, Fakes.fake(ILocalSession.class), Fakes.fake(IEntidadManager.class, Map.of("findForSearchs", a -> List.of()))) {
			// Gives the test the dialog's gridOV, the payments' grid, so it can fill it directly.
			GridAnnotatedBuilder<ComprobanteOpValorGridRow> pagos() {
				return gridOV;
			}
		};
		dialog.create();
		EstadoValor enFarmacia = new EstadoValor(EstadoValor.EN_FARMACIA);
		Valor efectivo = new Valor();
		efectivo.setEstado(enFarmacia);
		ComprobanteOpValorGridRow pago = new ComprobanteOpValorGridRow(new OperacionValor(new Operacion(), efectivo));
		// The row remembers EN_FARMACIA as its original state. The Valor is then moved to TEMPORAL
		// and the row is marked edited, as an unsaved grid change leaves it.
		pago.setEstadoOriginal(enFarmacia);
		efectivo.setEstado(new EstadoValor(EstadoValor.TEMPORAL));
		pago.setEditado(true);
		dialog.pagos().setGridRows(List.of(pago));

		// The timer runs on the display thread while the save question's event loop spins. After
		// 500 ms it closes the first child shell, unanswered.
		Display.getDefault().timerExec(500, () -> dialog.getShell().getShells()[0].close());
		// This call blocks in the save question until the timer closes it.
		dialog.validarCrearOperacionEdicionFormasPago(null);

		// Closing without saving puts back the very EstadoValor object kept as the original.
		assertSame(enFarmacia, efectivo.getEstado());
	}
}
