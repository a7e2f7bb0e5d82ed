package com.brinovik.ftpos.commons.trazabilidad;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.plugin.trazabilidad.validator.tcode.TCodeValidator;
import com.brinovik.ftpos.plugin.trazabilidad.validator.test.TestValidator;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The traceability queue through its manager, against a database made from the shipped schema and seed (the
 * server of ./pos.sh db, as ApplicationDatabaseTest): the seed's sale 8001 has two events to report, sale 8002 one
 * that ANMAT refused. Reported first, then retried.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrazabilidadManagerTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;
	private static ITrazabilidadManager manager;

	@BeforeClass
	public static void startsTheManager() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_traza_test");
			sql.execute("CREATE DATABASE ftpos_traza_test");
		}
		try (Connection database = database(); Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_traza_test|postgres||CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(ILocalSession.class);
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		manager = context.getBean(ITrazabilidadManager.class);
	}

	@AfterClass
	public static void stopsTheManager() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
		ParametroProvider.setInstanceForTest(null);
	}

	private static Connection database() throws Exception {
		return DriverManager.getConnection(SERVER + "ftpos_traza_test", "postgres", "");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = TrazabilidadManagerTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String eventos() throws Exception {
		try (Connection database = database(); Statement sql = database.createStatement();
				ResultSet row = sql.executeQuery("SELECT string_agg(id || ':' || estado || ':' || coalesce(numero_autorizacion, '')"
						+ " || ':' || coalesce(mensaje_respuesta, ''), '|' ORDER BY id) FROM evento_trazabilidad"
						+ " WHERE id BETWEEN 8000 AND 8999")) { // the seeded sales' events of this node (other sections' are of others)
			row.next();
			return row.getString(1);
		}
	}

	/** The events of a printed sale are reported together and take the validator's transaction number; the sale is kept as its print operation. */
	@Test
	public void reportsThePendingEventsOfAPrintedSale() throws Exception {
		manager.setValidator(new TestValidator());
		manager.sendPendingTransactions(true, true, true, true);
		assertEquals("8001:I:10001:|8002:I:10001:|8003:R::10: GTIN 07790001000018 inexistente", eventos());
		try (Connection database = database(); Statement sql = database.createStatement(); // its ticket's print operation
				ResultSet row = sql.executeQuery("SELECT count(*) FROM operacion o JOIN operacion_valor ov ON ov.operacion = o.id"
						+ " WHERE o.tipo_operacion = 414 AND ov.valor = 8001")) {
			row.next();
			assertEquals(1, row.getInt(1));
		}
	}

	/** TCODE takes one unit per call, so a sale of two traced units is refused before it is sent. */
	@Test
	public void sendsOneUnitPerCallThroughTcode() throws Exception {
		try (Connection database = database(); Statement sql = database.createStatement()) {
			sql.executeUpdate("UPDATE evento_trazabilidad SET estado = 'A', numero_autorizacion = NULL WHERE id IN (8001, 8002)"); // sale 8001's, now of its print operation
		}
		manager.setValidator(new TCodeValidator("http://localhost:1/tcode?wsdl", "casacentral", "traza1234"));
		manager.sendPendingTransactions(true, true, true, true);
		String[] eventos = eventos().split("\\|8002:");
		assertEquals("8001:R::java.lang.IllegalAccessError: ¡En TCODE no es posible enviar en una única transacción una lista de medicamentos!",
				eventos[0].split("\n")[0].trim());
	}

	/** Retrying the failed events puts the rejected one back to report, its answer cleared. */
	@Test
	public void retriesTheRejectedEvents() throws Exception {
		manager.reintentarFallidos();
		assertEquals("A::", eventos().replaceAll(".*8003:", ""));
	}

	/** A reception confirms the units that carry ANMAT's transaction; one without it stays as lacking data. */
	@Test
	public void theReceivedUnitWithoutATransactionStaysLackingData() throws Exception {
		try (Connection database = database(); Statement sql = database.createStatement()) {
			sql.executeUpdate("UPDATE evento_trazabilidad SET estado = 'A', cod_movimiento_traz = 'R', numero_autorizacion = NULL,"
					+ " mensaje_respuesta = NULL, id_transaccion = CASE id WHEN 8001 THEN '555' END WHERE id IN (8001, 8002)");
		}
		manager.setValidator(new TestValidator());
		manager.sendPendingTransactions(true, true, true, true);
		assertEquals("8001:I:|8002:?:", eventos().replaceAll("(?s)^(8001:\\w:)\\d*:.*?(\\|8002:[^:]*:).*", "$1$2"));
	}
}
