package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.sftpdds.manager.IDrogueriaDelSudSftpManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The file exchange with Droguería Del Sud as the POS's background task runs it, against a database
 * of its own (ftpos_test_sftpdds) made from the shipped schema and seed, logged in as ADMIN at a node of the seed, and
 * a local SFTP server. Needs the server of ./pos.sh db (-Dftpos.test.db or FTPOS_TEST_DB).
 */
public class SftpDdsDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_sftpdds";

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void makesTheDatabase() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			sql.execute("UPDATE parametro SET valor = '" + Files.createTempDirectory("dds") + "' WHERE id = 25701");
		}
	}

	/** Logs in as ADMIN at the node the key names, on the sale point given. */
	private static void logsIn(String nodo, long puesto) throws Exception {
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + DB, "postgres", "", nodo));
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(puesto));
	}

	@After
	public void logsOff() {
		if (context != null) {
			context.close();
			context = null;
		}
		System.clearProperty("key");
	}

	/** The background task's exchange with a local SFTP server of the folder given. */
	private static void exchanges(Path carpeta) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(carpeta.resolveSibling(carpeta.getFileName() + ".key")));
		sshd.setPasswordAuthenticator((usuario, clave, sesion) -> "dds".equals(usuario) && "dds".equals(clave));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(carpeta));
		sshd.start();
		IDrogueriaDelSudSftpManager dds = context.getBean("drogueriaDelSudSftpManager", IDrogueriaDelSudSftpManager.class);
		try {
			dds.initialize("sftp://dds:dds@localhost:" + sshd.getPort() + "/", false);
			dds.processSftpFiles();
		} finally {
			dds.disconnect();
			sshd.stop(true);
		}
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = SftpDdsDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	/**
	 * The distributor's stock file becomes an inventory (279) of the rows whose barcode is a product's and whose
	 * quantity differs from its stock (IBUPROFENO 50 → 33; PARACETAMOL keeps its 30), a product's rows summed even when
	 * the first equals its stock (ALCOHOL GEL 20 + 5 → 25); the active order to the
	 * distributor (0001-00025710) goes to the server as an order file and is pending (71).
	 */
	@Test
	public void readsTheStockFileAndSendsTheActiveOrder() throws Exception {
		logsIn("CASA_CENTRAL", 2L);
		Path carpeta = Files.createTempDirectory("sftpdds");
		Files.write(carpeta.resolve("STOCK_25790.TXT"), (String.format("D%-18s%10d%18d0001%n", "7790001", 33, 100001)
				+ String.format("D%-18s%10d%18d0001%n", "7790002", 30, 100002) + "F\n").getBytes(StandardCharsets.US_ASCII));
		Files.write(carpeta.resolve("STOCK_25791.TXT"), (String.format("D%-18s%10d%18d0001%n", "7790003", 20, 100003)
				+ String.format("D%-18s%10d%18d0001%n", "7790003", 5, 100003) + "F\n").getBytes(StandardCharsets.US_ASCII));
		exchanges(carpeta);
		assertEquals("1 33.0000", query("SELECT string_agg(i.producto || ' ' || i.cantidad, ',') FROM valor v"
				+ " JOIN operacion_valor ov ON ov.valor = v.id JOIN operacion o ON o.id = ov.operacion"
				+ " JOIN item_valor i ON i.valor = v.id WHERE o.tipo_operacion = 279 AND v.codificacion = 'STOCK_25790.TXT'"));
		assertEquals("3 25.0000", query("SELECT string_agg(i.producto || ' ' || i.cantidad, ',') FROM valor v JOIN item_valor i"
				+ " ON i.valor = v.id WHERE v.codificacion = 'STOCK_25791.TXT'"));
		assertTrue(Files.exists(carpeta.resolve("00002001873050000001725710.PO")));
		assertEquals("71", query("SELECT estado FROM valor WHERE id = 25710"));
	}

	/**
	 * At the warehouse DEPOSITO DEL SUD (000.025.001), whose third parent node's nodes hold the pharmacies' client codes
	 * at the distributor: a remit to the account of FARMACIA DEL SUD 1 (code 25820) becomes a remit (254) to its
	 * customer 25821; the answer to the budget 0001-00025850 (its id's last ten digits) puts it "preparado" (116);
	 * a stock movement of 711 adds its units to the warehouse's stock in an inventory, two of one product both (4 + 2);
	 * the budget 0001-00025860 issued to that customer goes to the server as a distribution order (.PED, the pharmacy's
	 * code in its name) and is taken.
	 */
	@Test
	public void exchangesTheDistributionFilesAtTheWarehouse() throws Exception {
		logsIn("DEPOSITO_DEL_SUD", 25812L);
		Path carpeta = Files.createTempDirectory("sftpdds");
		Files.write(carpeta.resolve("REMITO_25891.TXT"), String.format("C%nD00000258200000025850202612170001R00025891"
				+ "0000000001000010%-18s%10d601%18d%nF%n", "7790001", 10, 100001).getBytes(StandardCharsets.US_ASCII));
		Files.write(carpeta.resolve("0000200187258200000025850.res"), String.format("C%nD000002%-18s%18s%-18sEA%-18s%10d%10d%-2s"
				+ "%-10s202812310001500000100000000010001500000000000001%nF%n", 100002, "", "7790002", "DROGA", 5, 3, "D", "L25")
				.getBytes(StandardCharsets.US_ASCII));
		Files.write(carpeta.resolve("MOVIMIENTOS_STOCK_25890.TXT"), String.format("D%-18s000002571000000000010001%-18s%10d711%18d%-18s%nF%n",
				"30500000017", "7790001", 7, 100001, "DOC").getBytes(StandardCharsets.US_ASCII));
		Files.write(carpeta.resolve("MOVIMIENTOS_STOCK_25892.TXT"), String.format("D%-18s000002571000000000010001%-18s%10d711%18d%-18s%n"
				+ "D%1$-18s000002571000000000010002%2$-18s%6$10d711%4$18d%5$-18s%nF%n", "30500000017", "7790003", 4, 100003, "DOC", 2)
				.getBytes(StandardCharsets.US_ASCII));
		exchanges(carpeta);
		assertEquals("25821 1 10.0000", query("SELECT v.entidad || ' ' || string_agg(i.producto || ' ' || i.cantidad, ',') FROM valor v"
				+ " JOIN item_valor i ON i.valor = v.id WHERE v.tipo_valor = 27 AND v.codificacion = '0001-00025891' GROUP BY v.entidad"));
		assertEquals("116", query("SELECT estado FROM valor WHERE id = 100010000000025850"));
		assertEquals("1 7.0000", query("SELECT string_agg(i.producto || ' ' || i.cantidad, ',') FROM valor v JOIN item_valor i ON i.valor = v.id"
				+ " WHERE v.codificacion = 'MOVIMIENTOS_STOCK_25890.TXT'"));
		assertEquals("3 6.0000", query("SELECT string_agg(i.producto || ' ' || i.cantidad, ',') FROM valor v JOIN item_valor i ON i.valor = v.id"
				+ " WHERE v.codificacion = 'MOVIMIENTOS_STOCK_25892.TXT'"));
		assertTrue(Files.exists(carpeta.resolve("0000200187258200000025860.PED")));
		assertEquals("110", query("SELECT estado FROM valor WHERE id = 100010000000025860"));
	}
}
