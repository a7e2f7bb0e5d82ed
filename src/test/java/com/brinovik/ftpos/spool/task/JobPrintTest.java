package com.brinovik.ftpos.spool.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.Activator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The spool service's print job, JobPrint, with the spool beans of the POS context against a
 * database made from the shipped schema and seed (the server of ./pos.sh db, as
 * ApplicationDatabaseTest): the POS queues two text reports, the one for the device that saves
 * what it prints comes out as a file, the one for the device whose printer is missing is held.
 */
public class JobPrintTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static ClassPathXmlApplicationContext context;
	private static ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();

	@BeforeClass
	public static void startsTheSpoolBeans() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_spool_test");
			sql.execute("CREATE DATABASE ftpos_spool_test");
		}
		try (Connection database = database(); Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			sql.executeUpdate("UPDATE dispositivo SET carpeta_impresiones = '" + carpeta.getRoot() + "' WHERE id = 901");
		}
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_spool_test|postgres||CASA_CENTRAL"));
		System.setProperty("com.brinovik.ftpos.spool.username", "901");
		System.setProperty("codigoPuesto", "1");
		// the settings holder keeps the first context's provider; this context brings its own
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml", "META-INF/spring/ftpos-spool.xml");
		// the spool bundle's version, which JobPrint writes in the printer's answer
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Bundle-Version", "1.0.0.test");
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> headers);
		Activator.bundleContext = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> bundle);
	}

	@AfterClass
	public static void stopsTheSpoolBeans() {
		pool.shutdownNow();
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
		System.clearProperty("com.brinovik.ftpos.spool.username");
		System.clearProperty("codigoPuesto");
		ParametroProvider.setInstanceForTest(null);
	}

	private static Connection database() throws Exception {
		return DriverManager.getConnection(SERVER + "ftpos_spool_test", "postgres", "");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = JobPrintTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** One run of the device's job, as JobController schedules it. */
	private static void print(long dispositivo) {
		new JobPrint(pool, context.getBean(ILocalSession.class), context.getBean(SpoolController.class),
				context.getBean(IReportManager.class), context.getBean(IPrototipoCoreManager.class),
				context.getBean(ICoreManager.class), dispositivo, 1000000L, 1000000L).run();
	}

	private static String[] impresion(String donde) throws Exception {
		try (Connection database = database(); Statement sql = database.createStatement();
				ResultSet row = sql.executeQuery("SELECT i.estado_impresion, i.respuesta_impresora FROM impresion i"
						+ " LEFT JOIN seg_accion a ON a.accion = i.accion WHERE " + donde)) {
			assertTrue(row.next());
			return new String[] { row.getString(1), row.getString(2) };
		}
	}

	@Test
	public void printsTheQueuedReportToItsFileAndHoldsTheOneWithoutPrinter() throws Exception {
		assertEquals("PUESTO 1", context.getBean(ILocalSession.class).getPuestoVenta().getNombre());
		IReportManager reportManager = context.getBean(IReportManager.class);
		reportManager.print("RPT_RECLAMOS_TXT", "Reclamo 1: 2 unidades vencidas");
		reportManager.print("RPT_PEDIDO_SUGERIDO", "Pedido sugerido: 10 unidades");
		try (Connection database = database(); Statement sql = database.createStatement()) {
			// the suggested order's job goes to the printer kind (5), whose device (902) has no printer
			sql.executeUpdate("UPDATE impresion i SET tipo_impresion = 5 FROM seg_accion a"
					+ " WHERE a.accion = i.accion AND a.alias = 'RPT_PEDIDO_SUGERIDO'");
		}

		print(901);
		print(902);

		File[] archivos = carpeta.getRoot().listFiles();
		assertEquals(1, archivos.length);
		assertTrue(archivos[0].getName(), archivos[0].getName().matches(".*\\.RPT_RECLAMOS_TXT\\.[0-9]+\\.txt"));
		assertEquals("Reclamo 1: 2 unidades vencidas", FileUtils.readFileToString(archivos[0], StandardCharsets.UTF_8));
		String[] impreso = impresion("a.alias = 'RPT_RECLAMOS_TXT'");
		assertEquals("4", impreso[0]);
		assertEquals("Impreso correctamente. Versión Spool:1.0.0.test", impreso[1]);
		String[] retenido = impresion("a.alias = 'RPT_PEDIDO_SUGERIDO'");
		assertEquals("3", retenido[0]);
		assertTrue(retenido[1], retenido[1].contains("No se pudo iniciar el Servicio de Impresión") && retenido[1].contains("Se retiene."));
	}

	/**
	 * While the job of a ticket is held, its copy is held too, and a reprint of the ticket waits, writing
	 * on the held job why; both messages read the other job's voucher, which JobPrint loads first.
	 */
	@Test
	public void aReprintWaitsWhileTheJobsOfItsTicketAreHeldAndSaysWhy() throws Exception {
		try (Connection database = database(); Statement sql = database.createStatement()) {
			sql.executeUpdate("INSERT INTO impresion (id, tipo_impresion, puesto_venta, estado_impresion, copias, realizadas, operacion_valor,"
					+ " reimpresion, padre, nodo_creacion, fecha_creacion) VALUES (43901, 5, 2, 3, 0, 0, 8001, false, NULL, 1, now() - interval '3 minutes'),"
					+ " (43902, 5, 2, 2, 0, 0, 8001, false, 43901, 1, now() - interval '2 minutes'),"
					+ " (43903, 5, 2, 2, 0, 0, 8001, true, NULL, 1, now() - interval '1 minute')");
		}

		print(902);

		assertEquals("3", impresion("i.id = 43902")[0]);
		assertEquals("2", impresion("i.id = 43903")[0]);
		String retenido = impresion("i.id = 43901")[1];
		assertTrue(retenido, retenido.startsWith("Impresiones anteriores Pendientes en PUESTO 1, de $ 2480.50 Nro. 0001-00008001."));
	}
}
