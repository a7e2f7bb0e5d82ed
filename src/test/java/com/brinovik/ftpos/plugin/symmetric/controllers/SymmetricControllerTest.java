package com.brinovik.ftpos.plugin.symmetric.controllers;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.plugin.symmetric.views.IncomingBatchGroupGridRow;
import com.brinovik.ftpos.plugin.symmetric.views.OutgoingBatchGroupGridRow;
import com.brinovik.ftpos.plugin.symmetric.views.SymmetricView;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The replication monitor shows, when its view opens, the batches that SymmetricDS has not
 * delivered (status other than OK), grouped by node, status and error, outgoing above and incoming
 * below, and its refresh, started when the perspective is activated, outlives a first activation
 * that comes before the view exists. It reads them through the POS's own symmetricManager from a database made from the
 * shipped schema and seed plus SymmetricDS's batch tables (see ApplicationDatabaseTest for the
 * server).
 */
public class SymmetricControllerTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_symmetric";

	private static ClassPathXmlApplicationContext context;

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
			// its own batches in place of those the seed shows a first install
			sql.execute("DELETE FROM sym_outgoing_batch; DELETE FROM sym_incoming_batch");
			sql.execute("INSERT INTO sym_outgoing_batch VALUES (11, '1', 'ER', 1, 'duplicate key', 907, '2024-03-05 10:15'),"
					+ " (12, '1', 'ER', 1, 'duplicate key', 907, '2024-03-05 10:20'), (13, '1', 'OK', 0, null, 0, '2024-03-05 10:30')");
			sql.execute("INSERT INTO sym_incoming_batch VALUES (21, '1', 'LD', 0, null, '2024-03-05 09:00'),"
					+ " (22, '1', 'LD', 0, null, '2024-03-05 11:45'), (23, '1', 'OK', 0, null, '2024-03-05 12:00')");
		}
		// The key the program's own start makes (pos.sh calls it the same way).
		Method clave = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		clave.setAccessible(true);
		System.setProperty("key", (String) clave.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
	}

	@AfterClass
	public static void stopsThePos() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = SymmetricControllerTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void alAbrirseMuestraLosLotesNoEntregadosAgrupados() throws Exception {
		final List<OutgoingBatchGroupGridRow> salientes = new ArrayList<>();
		final List<IncomingBatchGroupGridRow> entrantes = new ArrayList<>();
		SymmetricView view = new SymmetricView() {
			@Override
			public void setRows(List<OutgoingBatchGroupGridRow> rows) {
				salientes.addAll(rows);
				super.setRows(rows);
			}

			@Override
			public void setRows2(List<IncomingBatchGroupGridRow> rows2) {
				entrantes.addAll(rows2);
				super.setRows2(rows2);
			}
		};
		SymmetricController controller = new SymmetricController();
		controller.setSymmetricManager((ISymmetricManager) context.getBean("symmetricManager"));
		controller.setSymmetricView(view);
		controller.init();
		// as at the perspective's first opening, it is activated before its view's part control exists
		controller.onPerspectiveActivated();
		// the controller's own refresh thread, not one that the other test's stop is still ending
		Field hilo = SymmetricController.class.getDeclaredField("timerReload");
		hilo.setAccessible(true);
		Thread refresco = (Thread) hilo.get(controller);
		while (refresco.isAlive() && refresco.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}

		Shell shell = new Shell(Display.getDefault());
		try {
			Fakes.open(view, shell);
		} finally {
			Fakes.close(shell);
		}
		assertTrue("the refresh goes on", refresco.isAlive());
		controller.onPerspectiveDeactivated();

		assertEquals(1, salientes.size());
		OutgoingBatchGroupGridRow saliente = salientes.get(0);
		assertEquals("1|FTW|ER|1|duplicate key|907|2|11|12|05/03/2024 10:15", String.join("|", saliente.getId(),
				saliente.getNode(), saliente.getStatus(), saliente.getError(), saliente.getSqlMessage(), saliente.getFailData(),
				saliente.getCount(), saliente.getMin(), saliente.getMax(), saliente.getFirstBatch()));
		assertEquals(1, entrantes.size());
		IncomingBatchGroupGridRow entrante = entrantes.get(0);
		assertEquals("1|FTW|LD|0||2|21|22|05/03/2024 11:45", String.join("|", entrante.getId(), entrante.getNode(),
				entrante.getStatus(), entrante.getError(), entrante.getSqlMessage(), entrante.getCount(), entrante.getMin(),
				entrante.getMax(), entrante.getFirstBatch()));
	}

	/** A reload that fails ends its thread; the next activation of the perspective starts the refresh again. */
	@Test
	public void trasUnaRecargaFallidaLaSiguienteActivacionVuelveARecargar() throws Exception {
		ISymmetricManager real = (ISymmetricManager) context.getBean("symmetricManager");
		AtomicInteger lecturas = new AtomicInteger();
		ISymmetricManager manager = (ISymmetricManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISymmetricManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("findOutgoingBatchs") && lecturas.getAndIncrement() == 0) {
						throw new IllegalStateException("la consulta falla");
					}
					return method.invoke(real, args);
				});
		SymmetricView view = new SymmetricView() {
			@Override
			public boolean isCreated() {
				return true;
			}

			@Override
			public void setRows(List<OutgoingBatchGroupGridRow> rows) {
			}

			@Override
			public void setRows2(List<IncomingBatchGroupGridRow> rows2) {
			}
		};
		SymmetricController controller = new SymmetricController();
		controller.setSymmetricManager(manager);
		controller.setSymmetricView(view);
		controller.onPerspectiveActivated();
		for (Thread refresco : Thread.getAllStackTraces().keySet()) {
			if (refresco.getName().equals("timerReload")) {
				refresco.join(5000);
			}
		}
		controller.onPerspectiveDeactivated();
		controller.onPerspectiveActivated();
		for (int i = 0; i < 500 && lecturas.get() < 2; i++) {
			Thread.sleep(10);
		}
		controller.onPerspectiveDeactivated();
		assertEquals(2, lecturas.get());
	}
}
