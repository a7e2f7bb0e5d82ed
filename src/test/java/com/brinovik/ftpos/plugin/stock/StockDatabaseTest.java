package com.brinovik.ftpos.plugin.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The operations of the stock perspective through the managers the program wires, logged in as ADMIN on
 * PUESTO 1, against a database of its own (ftpos_test_stock) made from the shipped schema and seed. Needs the
 * PostgreSQL server that ./pos.sh db starts: -Dftpos.test.db or FTPOS_TEST_DB give its JDBC URL without the
 * database name.
 */
public class StockDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_stock";

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void logsIn() throws Exception {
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
		// the -Dkey the program's own Application.getCryptedKey makes, as ./pos.sh does
		Method key = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		key.setAccessible(true);
		System.setProperty("key", (String) key.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
		session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta((PuestoVentaThin) session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void logsOut() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = StockDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	/** Job 18: F3 offers the six stock operations, in their order, each one ADMIN may open, as may the perspective. */
	@Test
	public void offersTheSixStockOperationsToAdmin() throws Exception {
		TipoOperacionProvider provider = new TipoOperacionProvider() {
		};
		provider.setTipoOperacionManager(context.getBean("tipoOperacionManager", ITipoOperacionManager.class));
		provider.setOperaciones(Arrays.asList(277L, 279L, 285L, 571L, 579L, 590L));
		provider.init();
		List<OperacionStock> ofrecidas = new ArrayList<>();
		for (TipoOperacion tipo : provider.getTiposOperaciones()) {
			ofrecidas.add(OperacionStock.getById(tipo.getId()));
			assertTrue(IdentifyController.isAuthorized(OperacionStock.getById(tipo.getId()).getSegKey()));
		}
		assertEquals(Arrays.asList(OperacionStock.values()), ofrecidas);
		assertTrue(IdentifyController.isAuthorized(PerspectiveStock.class.getName()));
	}
}
