package com.brinovik.ftpos.plugin.spool;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.plugin.spool.models.AsignacionModel;
import com.brinovik.ftpos.plugin.spool.views.AsignacionGridHelper;
import com.brinovik.ftpos.plugin.spool.views.AsignacionRow;
import com.brinovik.ftpos.plugin.preparacion.cuponpreparacion.CuponPreparacionManager;
import com.brinovik.ftpos.plugin.spool.controllers.CierreController;
import com.brinovik.ftpos.plugin.spool.views.CierreView;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.spool.NodoPorImpresion;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The spool administration perspective through the managers its controllers call, against a
 * database made from the shipped schema and seed (as ApplicationDatabaseTest, database ftpos_test_spool).
 */
public class SpoolAdminDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_spool";

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsThePos() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		Method clave = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		clave.setAccessible(true);
		System.setProperty("key", (String) clave.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		// the settings of this context, not those an earlier test's context left as the global provider
		ParametroProvider.registerInstance(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
		session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void stopsThePos() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = SpoolAdminDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	private static void execute(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement()) {
			statement.execute(sql);
		}
	}

	/** ADMIN may open the perspective, whose monitor lists the devices of the session's node. */
	@Test
	public void theMonitorListsTheDevicesOfTheNode() throws Exception {
		assertTrue(IdentifyController.isAuthorized(PerspectiveSpool.ID));
		IDispositivoManager dispositivos = context.getBean(IDispositivoManager.class);
		assertEquals("ARCHIVO|IMPRESORA|IMPRESORA DE PRUEBA|IMPRESORA FISCAL|IMPRESORA FISCAL 2G|IMPRESORA FISCAL EPSON|IMPRESORA FISCAL EPSON 2G", dispositivos.getDispositivos(session.getNodoSesion()).stream()
				.map(Dispositivo::getNombre).collect(Collectors.joining("|")));
	}

	/** The queue of a device lists its pending jobs; purging it marks them deleted. */
	@Test
	public void purgingADeviceDeletesItsPendingJobs() throws Exception {
		for (int i = 0; i < 2; i++) {
			execute("INSERT INTO impresion (id, tipo_impresion, puesto_venta, estado_impresion, copias, prioridad, accion,"
					+ " plantilla, reimpresion, nodo_creacion, fecha_creacion) SELECT nextval('impresion_sq'), r.tipo_impresion,"
					+ " 2, 2, 0, r.prioridad, r.accion, 'Reclamo', false, 1, now() FROM impresion_raw r WHERE r.id = 901");
		}
		IImpresionManager impresiones = context.getBean(IImpresionManager.class);
		IDispositivoManager dispositivos = context.getBean(IDispositivoManager.class);
		Dispositivo archivo = dispositivos.findById(901L);
		Short[] pendientes = { Impresion.ESTADO_ENCURSO, Impresion.ESTADO_ENCOLADO, Impresion.ESTADO_RETENIDO };
		assertEquals(2, impresiones.getIdsImpresiones(archivo.getId(), pendientes).size());
		assertEquals(2, impresiones.purge(archivo));
		assertTrue(impresiones.getIdsImpresiones(archivo.getId(), pendientes).isEmpty());
		assertEquals("5", query("select string_agg(distinct estado_impresion::text, '|') from impresion where operacion_valor is null"));
	}

	/** The Cierres view's controller, made in the perspective's context as Spring wires it, with the device chosen in the monitor. */
	private static CierreController cierres(GenericApplicationContext perspectiva, long id) {
		Dispositivo dispositivo = context.getBean(IDispositivoManager.class).getDispositivos(session.getNodoSesion()).stream()
				.filter(d -> d.getId() == id).findFirst().get();
		perspectiva.registerBean(DispositivoView.class, DispositivoView::new);
		perspectiva.registerBean(CierreView.class, CierreView::new);
		AnnotationConfigUtils.registerAnnotationConfigProcessors(perspectiva);
		perspectiva.refresh();
		CierreController cierres = new CierreController();
		perspectiva.getAutowireCapableBeanFactory().autowireBean(cierres);
		cierres.selection(new GridCellSelectionEvent<>(new CellSelectionEvent(null, 0, 0, false, false), new DispositivoRow(dispositivo), 0, 0, "nombre"));
		return cierres;
	}

	/**
	 * A Z closing asked for from the Cierres view, by the controller as Spring wires it, is queued
	 * as a fiscal closing (print kind 4) for the fiscal printer chosen in the monitor (device 903).
	 */
	@Test
	public void aZClosingIsQueuedForTheChosenFiscalPrinter() throws Exception {
		GenericApplicationContext perspectiva = new GenericApplicationContext(context);

		cierres(perspectiva, 903L).saveCierreFiscal('Z', null, null);

		assertEquals("77|52|903|4|2", query("select o.tipo_operacion || '|' || v.tipo_valor || '|' || i.dispositivo_redireccionado"
				+ " || '|' || i.tipo_impresion || '|' || i.estado_impresion from impresion i join operacion_valor ov"
				+ " on ov.id = i.operacion_valor join valor v on v.id = ov.valor join operacion o on o.id = ov.operacion"
				+ " where o.tipo_operacion = 77"));
		perspectiva.close();
	}

	/** An X closing without "Modifica Fecha/Hora" carries no date, so the spool leaves the printer's clock alone. */
	@Test
	public void aClosingWithoutADateChangeCarriesNoDate() throws Exception {
		GenericApplicationContext perspectiva = new GenericApplicationContext(context);

		cierres(perspectiva, 903L).saveCierreFiscal('X', null, null);

		assertEquals("249|none", query("select o.tipo_operacion || '|' || coalesce(v.fecha_vencimiento::text, 'none') from operacion_valor ov"
				+ " join valor v on v.id = ov.valor join operacion o on o.id = ov.operacion where o.tipo_operacion = 249"));
		perspectiva.close();
	}

	/**
	 * The weekly AFIP report and the reprint of a Z by number, asked for from the Cierres view
	 * with the Hasar 2G chosen, are queued for it as fiscal closings (operations 511 and 251).
	 */
	@Test
	public void theAfipReportAndAZReprintAreQueuedForTheChosenPrinter() throws Exception {
		GenericApplicationContext perspectiva = new GenericApplicationContext(context);
		CierreController cierres = cierres(perspectiva, 29001L);

		cierres.saveReimpresion('A', false, null, 1, 1, null, null);
		cierres.saveReimpresion('Z', false, null, 1, 1, null, null);

		assertEquals("251|43002|1-1|29001|4, 511|43001|1-1|29001|4", query("select string_agg(o.tipo_operacion || '|' || v.tipo_valor || '|'"
				+ " || v.observaciones || '|' || i.dispositivo_redireccionado || '|' || i.tipo_impresion, ', ' order by o.tipo_operacion)"
				+ " from impresion i join operacion_valor ov on ov.id = i.operacion_valor join valor v on v.id = ov.valor"
				+ " join operacion o on o.id = ov.operacion where o.tipo_operacion in (511, 251)"));
		perspectiva.close();
	}

	/** The reports (print kind 5) of PUESTO 1 are assigned to the device ARCHIVO instead of IMPRESORA. */
	@Test
	public void aPrintKindIsAssignedToAnotherDevice() throws Exception {
		IImpresionManager impresiones = context.getBean(IImpresionManager.class);
		List<DispositivoPuesto> asignaciones = impresiones.getAsignacion(session.getNodoSesion());
		DispositivoPuesto informes = asignaciones.stream().filter(a -> a.getTipoImpresion().getId() == 5L).findFirst().get();
		assertEquals("IMPRESORA", informes.getDispositivo().getNombre());
		informes.setDispositivo(context.getBean(IDispositivoManager.class).getDispositivos(session.getNodoSesion()).stream()
				.filter(d -> d.getNombre().equals("ARCHIVO")).findFirst().get());

		impresiones.setAsignacion(Arrays.asList(informes));

		assertTrue(!impresiones.hasExceptions());
		assertEquals("901", query("select dispositivo from dispositivo_puesto where puesto_venta = 2 and tipo_impresion = 5"));
	}

	/**
	 * The column header of the assignment grid, as the Asignación view's rows build it, is made over a body of
	 * the node's sale points with one column per print kind.
	 */
	@Test
	public void theAssignmentGridsHeaderIsMadeOverItsSalePointsAndPrintKinds() throws Exception {
		AsignacionModel modelo = new AsignacionModel();
		modelo.setListDispositivoPuesto(context.getBean(IImpresionManager.class).getAsignacion(session.getNodoSesion()));
		AsignacionGridHelper grilla = new AsignacionGridHelper();
		Shell shell = new Shell(Display.getDefault());
		try {
			grilla.crearGrilla(shell, modelo.getRows());
			String[] columnas = new String[(int) modelo.getRows().stream().map(AsignacionRow::getTipoImpresion).distinct().count() + 1];
			Arrays.fill(columnas, "");

			grilla.new ColumnHeaderLayerStack(new DefaultColumnHeaderDataProvider(columnas));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The Cantidad de impresiones view's Importar turns the former setting into print rules of the
	 * session's node (copias + 1 prints), which its Confirmar saves under new ids of the sequence.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void theOldConfigurationBecomesTheNodesPrintRules() throws Exception {
		List<NodoPorImpresion> reglas = context.getBean(IImpresionManager.class).createConfigsFromOldModel(session.getNodoSesion());
		IBasicManager<NodoPorImpresion> nodoPorImpresionManager = (IBasicManager<NodoPorImpresion>) context.getBean("nodoPorImpresionManager");

		nodoPorImpresionManager.save(reglas);
		nodoPorImpresionManager.flush();

		// the ticket's (2 prints), the invoice's of the former setting (1) and of the mailed invoices (2)
		assertEquals("1|2|true,2|1|true,2|2|true", query("select string_agg(tipo_impresion || '|' || impresiones || '|' || (id > 1000),"
				+ " ',' order by tipo_impresion, impresiones) from nodo_por_impresion where nodo = 10"));
	}

	/**
	 * The sale point's background service finds the active preparation coupon rule of the node and renders
	 * its template after the rules' session is gone.
	 */
	@Test
	public void theCouponRuleOfTheNodeCarriesItsTemplate() throws Exception {
		CuponPreparacionManager cupones = context.getBean(CuponPreparacionManager.class);

		assertTrue(cupones.existeReglaActiva());
		assertEquals("CUPON_PREPARACION|1", cupones.buscarReglasFiltradas().stream()
				.map(r -> r.getPlantilla().getNombre() + "|" + r.getPlantilla().getVersion()).collect(Collectors.joining(",")));
	}
}
