/*
 * Checks the print controller end to end against fakes. A Spring context holds the real views and
 * models next to faked managers; the controller is autowired from it and initialised by hand. A
 * cell selection on the device view then makes the controller ask the print manager for ids and
 * read each print. The fake manager records the states it is asked for, fails on the bulk read and
 * fails on one id, so the test sees both the states requested and which rows reach the model.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.plugin.spool.models.DispositivoModel;
import com.brinovik.ftpos.plugin.spool.models.ImpresionModel;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.plugin.spool.views.ImpresionRow;
import com.brinovik.ftpos.plugin.spool.views.ImpresionView;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The spool monitor: choosing a print engine lists its prints still to be done (not printed nor
 * deleted). When the prints cannot be read all at once they are read one by one, and one that
 * cannot be read is left out, with a notice, instead of hiding the others.
 */
public class ImpresionControllerTest {

	private final Shell shell = new Shell(Display.getDefault());
	/**
	 * One entry per getIdsImpresiones call, holding the states array it received; only the first
	 * call is checked.
	 */
	private final List<List<Short>> estadosPedidos = new ArrayList<>();

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/**
	 * Builds a queued print carrying the given id, a type and a sales point; only the id is
	 * asserted on.
	 */
	private static Impresion impresion(long id) {
		TipoImpresion tipo = new TipoImpresion();
		tipo.setDescripcion("TICKET");
		PuestoVentaThin puesto = new PuestoVentaThin();
		puesto.setNombre("PUESTO 1");
		Impresion i = new Impresion();
		i.setId(id);
		i.setTipoImpresion(tipo);
		i.setPuestoVenta(puesto);
		i.setEstadoImpresion(Impresion.ESTADO_ENCOLADO);
		return i;
	}

	@Test
	public void alElegirUnMotorSeListanSusImpresionesPendientesSalteandoLaIlegible() throws Exception {
		Dispositivo motor = new Dispositivo();
		motor.setId(7L);
		motor.setNombre("SPOOL CAJA");
		motor.setEstadoDispositivo((short) 0);
		motor.setTrace(new HashSet<>());
		// The fake answers ids 31, 32 and 33 in that order. It always fails the bulk
		// getImpresiones, so the controller has to read prints one by one, and it fails
		// getImpresion for 32 only. The expected rows are therefore 31 and 33.
		IImpresionManager impresiones = fake(IImpresionManager.class, Map.of(
				"getIdsImpresiones", a -> {
					// The second argument is the states array; Arrays.asList keeps it as a list
					// view for the assertion on the first call.
					estadosPedidos.add(Arrays.asList((Short[]) a[1]));
					return new LinkedHashSet<>(Arrays.asList(31L, 32L, 33L));
				},
				"getImpresiones", a -> { throw new IllegalStateException("a broken print"); },
				"getImpresion", a -> {
					if (a[0].equals(32L)) {
						throw new IllegalStateException("unreadable print 32");
					}
					return impresion((Long) a[0]);
				}));

		ImpresionModel impresionModel = new ImpresionModel();
		ImpresionView impresionView = new ImpresionView();
		DispositivoView dispositivoView = new DispositivoView();
		DispositivoModel dispositivoModel = new DispositivoModel();
		impresionView.setImpresionModel(impresionModel);
		dispositivoView.setDispositivoModel(dispositivoModel);
		Fakes.open(impresionView, shell);
		Fakes.open(dispositivoView, shell);

		// The controller's collaborators come by Spring's autowiring, as in the program.
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.registerBean(ImpresionModel.class, () -> impresionModel);
		spring.registerBean(DispositivoModel.class, () -> dispositivoModel);
		spring.registerBean(ImpresionView.class, () -> impresionView);
		spring.registerBean(DispositivoView.class, () -> dispositivoView);
		spring.registerBean(IImpresionManager.class, () -> impresiones);
		spring.registerBean(IDispositivoManager.class, () -> fake(IDispositivoManager.class, Map.of("findById", a -> motor)));
		spring.registerBean(ILocalSession.class, () -> fake(ILocalSession.class));
		spring.registerBean(ICoreManager.class, () -> fake(ICoreManager.class));
		spring.registerBean(IBasicManager.class, () -> fake(IBasicManager.class));
		// Without the annotation processors, autowireBean below would leave the controller's
		// @Autowired collaborators unset; refresh then creates the registered beans.
		AnnotationConfigUtils.registerAnnotationConfigProcessors(spring);
		spring.refresh();
		ImpresionController controller = new ImpresionController();
		spring.getAutowireCapableBeanFactory().autowireBean(controller);
		// The context does not manage the controller, so nothing else would call init; it runs
		// only after injection.
		controller.init();

		// Selecting the engine's row on column nombre triggers the listing. The wrapped NatTable
		// event carries only coordinates and no layer.
		dispositivoView.selection(new GridCellSelectionEvent<>(new CellSelectionEvent(null, 0, 0, false, false),
				new DispositivoRow(motor), 0, 0, "nombre"));

		// The first lookup must ask for exactly these six states, in this order.
		assertEquals(Arrays.asList((short) 1, (short) 2, (short) 3, (short) 6, (short) 7, (short) 8), estadosPedidos.get(0));
		assertEquals(Arrays.asList(31L, 33L), impresionModel.getRows().stream().map(ImpresionRow::getId).collect(Collectors.toList()));
	}
}
