package com.brinovik.ftpos.impl.spool.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Job 114 (#32): the ECF perspective lists the ECF printers of the session's sale point (PDV 1 - BRASIL of the
 * node FARMACIA_BRASIL) with their model and maker, and takes one offline.
 */
public class ECFDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsTheSession() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_ecf_test");
			sql.execute("CREATE DATABASE ftpos_ecf_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_ecf_test|postgres||FARMACIA_BRASIL"));
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		session = context.getBean(ILocalSession.class);
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta((PuestoVentaThin) session.getPuestoVentaManager().findById(32002L));
	}

	@AfterClass
	public static void stopsTheSession() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
		ParametroProvider.setInstanceForTest(null);
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = ECFDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void listsTheSalePointsECFsAndTakesOneOffline() {
		IECFManager ecfManager = context.getBean("ecfManager", IECFManager.class);
		List<ImpressoraECF> ecfs = ecfManager.getEcfs(session.getPuestoVenta());
		assertEquals(2, ecfs.size());
		ImpressoraECF daruma = ecfManager.getEcf(session.getPuestoVenta());
		assertEquals("MACH02", daruma.getEcfModelo().getNome());
		assertEquals("DARUMA", daruma.getEcfModelo().getEcfFabricante().getNome());

		ecfManager.offline(daruma);

		assertFalse(ecfManager.hasExceptions());
		assertEquals(0, ecfManager.getEcfsAtivas().size());
	}
}
