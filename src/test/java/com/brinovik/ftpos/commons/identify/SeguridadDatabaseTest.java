/*
 * Checks security, auditing and password changes against a real PostgreSQL database rebuilt from
 * schema.sql and seed.sql before the class runs. It then boots the application's Spring context
 * once. All tests share the static context, the users' manager and the local session, so state one
 * test changes stays in the database for the tests after it. Logins go through identified, which
 * identifies an alias with the seed's password and returns the session's secondary user. Writes
 * run inside SUPPORTS-propagation TransactionTemplates.
 */
package com.brinovik.ftpos.commons.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.auditoria.IAuditoriaManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.seguridadHiber.manager.SegHibernateUtilWrapper;
import com.brinovik.seguridadHiber.model.SegCambioClave;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.IObjectManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The permissions that the authorization of an action (IdentifyController) asks the users' manager for, against
 * a database made from the shipped schema and seed: the seed's AUXILIAR may sell but not open the stock
 * perspective, which ADMIN, asked for instead, may; and the audit trail of an authorized action (AuditoriaManager).
 */
public class SeguridadDatabaseTest {

	/**
	 * The system property ftpos.test.db wins over the FTPOS_TEST_DB environment variable, which
	 * wins over the local default. The value ends in a slash so a database name can be appended.
	 */
	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	/**
	 * Perspective ids passed to getPermisos as the action whose permissions are asked for.
	 */
	private static final String VENTAS = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas";
	private static final String STOCK = "com.brinovik.ftpos.plugin.stock.PerspectiveStock";

	private static ClassPathXmlApplicationContext context;
	private static IFTPosUsuarioManager usuarios;
	private static ILocalSession session;

	@BeforeClass
	public static void startsTheManagers() throws Exception {
		// Connects to the postgres maintenance database because PostgreSQL cannot drop the
		// database a connection is using. The drop-if-exists makes every run start from the seed
		// alone.
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_seguridad_test");
			sql.execute("CREATE DATABASE ftpos_seguridad_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_seguridad_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		// Driver, URL, user, empty password and CASA_CENTRAL, joined by bars and encrypted with
		// LocalEncrypter, go into the key property before the context is built. stopsTheManagers
		// clears the property again.
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_seguridad_test|postgres||CASA_CENTRAL"));
		// Drops any ParametroProvider instance an earlier test in the same JVM left behind.
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		usuarios = context.getBean(IFTPosUsuarioManager.class);
		session = context.getBean(ILocalSession.class);
	}

	@AfterClass
	public static void stopsTheManagers() {
		// context is null when startsTheManagers failed before building it.
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
		ParametroProvider.setInstanceForTest(null);
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = SeguridadDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Every seeded user here logs in with 1234, except VENDEDOR once
	 * changesAPasswordThatTheLoginThenTakes has set 5678.
	 */
	private static SegUsuario identified(String alias) throws Exception {
		session.identify(alias, "1234");
		return session.getUsuarioSecundario();
	}

	@Test
	public void aUserHasOnlyTheActionsOfItsGroup() throws Exception {
		SegUsuario auxiliar = identified("AUXILIAR");
		// The same AUXILIAR gets a non-empty list for the sales perspective and an empty one for
		// stock. ADMIN gets a non-empty one for stock.
		assertFalse(usuarios.getPermisos(auxiliar, VENTAS).isEmpty());
		assertTrue(usuarios.getPermisos(auxiliar, STOCK).isEmpty());
		assertFalse(usuarios.getPermisos(identified("ADMIN"), STOCK).isEmpty());
	}

	/** An audited change of a configured attribute is saved with the operation; another is not. */
	@Test
	public void theAuditTrailSavesTheChangedPriceWithTheOperation() throws Exception {
		SegUsuario admin = identified("ADMIN");
		IAuditoriaManager auditoria = context.getBean(IAuditoriaManager.class);
		// Two audited changes under the same event code: the unit price and the courtesy
		// percentage. The query below expects exactly one attribute row.
		auditoria.auditar("EDITARUNITARIOBRUTO.1", "EDITARUNITARIOBRUTO", session.getNodoSesion(), admin, admin, null,
				"precioUnitarioBruto", "1.500,00", "1.400,00");
		auditoria.auditar("EDITARUNITARIOBRUTO.1", "EDITARUNITARIOBRUTO", session.getNodoSesion(), admin, admin, null,
				"unitarioGentilezaPorc", "0,00", "10,00");
		Operacion operacion = new Operacion();
		operacion.setId(31001L);
		// Saving with operation 31001 is what writes the pending trail, tied to that operation's
		// id.
		auditoria.save(operacion);
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_seguridad_test", "postgres", "");
				Statement sql = database.createStatement();
				ResultSet rows = sql.executeQuery("SELECT t.operacion, t.usuario_autorizante, a.valor_anterior, a.valor_nuevo"
						+ " FROM audit_transaccion t JOIN audit_evento e ON e.audit_transaccion = t.id"
						+ " JOIN audit_atributo a ON a.audit_evento = e.id")) {
			assertTrue(rows.next());
			assertEquals(31001L, rows.getLong(1));
			// 1 is the id expected for the authorizing user, the admin passed as both users above.
			assertEquals(1L, rows.getLong(2));
			assertEquals("1.500,00 -> 1.400,00", rows.getString(3) + " -> " + rows.getString(4));
			// No second row: the unitarioGentilezaPorc change was not saved.
			assertFalse(rows.next());
		}
	}

	/**
	 * The context's CambioClaveManager (over SegHibernateUtilWrapper, which the context gives its session
	 * factory) refuses a wrong current password and saves the new one, which the login then takes.
	 */
	@Test
	public void changesAPasswordThatTheLoginThenTakes() throws Exception {
		IObjectManager cambios = context.getBean("cambioClaveManager", IObjectManager.class);
		SegCambioClave cambio = (SegCambioClave) cambios.createVirgin(null);
		cambio.setObjUsuario(identified("VENDEDOR"));
		cambio.setClaveBase("4321");
		cambio.setClaveNueva("5678");
		cambio.setReingreseClave("5678");
		// saved returns a ValidationException's message. The wrong current password 4321 is
		// refused, and the success text arrives the same way, as the message of the exception that
		// ends the save.
		assertEquals("La clave actual es incorrecta. Por favor vuelva a ingresarla.", saved(cambios, cambio));
		cambio.setClaveBase("1234");
		assertEquals("El cambio se realizó correctamente.", saved(cambios, cambio));

		// The new password 5678 now opens the session. VENDEDOR keeps it in the shared database
		// for the rest of the class.
		session.identify("VENDEDOR", "5678");
		assertEquals("VENDEDOR", session.getUsuarioSecundario().getAlias());
	}

	/**
	 * Closing the security session (SegHibernateUtilWrapper) commits what its objects changed; a change the database
	 * refuses (AUXILIAR with no alias) fails there, rolled back, instead of passing for saved.
	 */
	@Test
	public void closingTheSecuritySessionFailsOnAChangeTheDatabaseRefuses() throws Exception {
		Long auxiliar = identified("AUXILIAR").getId();
		// SUPPORTS joins an existing transaction but starts none of its own, so the flush happens
		// at closeSession.
		TransactionTemplate supports = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
		supports.setPropagationBehavior(TransactionDefinition.PROPAGATION_SUPPORTS);
		String error = supports.execute(status -> {
			// The session SegHibernateUtilWrapper holds, loaded with AUXILIAR and given a null
			// alias, so closing it must flush and commit.
			Session s = SegHibernateUtilWrapper.currentSession();
			s.setFlushMode(FlushMode.ALWAYS); // as the security objects' saves set it (_RootDAO.saveOrUpdate)
			((SegUsuario) s.get(SegUsuario.class, auxiliar)).setAlias(null);
			try {
				// Returns null only if the close went through. A HibernateException becomes its
				// simple class name for the assertion.
				SegHibernateUtilWrapper.closeSession();
				return null;
			} catch (HibernateException e) {
				return e.getClass().getSimpleName();
			}
		});
		assertEquals("ConstraintViolationException", error);
		// A fresh login still finds the alias AUXILIAR, so the refused change was rolled back.
		assertEquals("AUXILIAR", identified("AUXILIAR").getAlias());
	}

	/** The message the save ends with, in a transaction that a @Transactional(SUPPORTS) caller would give it. */
	private static String saved(IObjectManager cambios, SegCambioClave cambio) {
		// Same SUPPORTS template as above, so the save runs without a transaction of its own.
		TransactionTemplate supports = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
		supports.setPropagationBehavior(TransactionDefinition.PROPAGATION_SUPPORTS);
		return supports.execute(status -> {
			try {
				cambios.save(null, cambio);
				return null;
			} catch (ValidationException e) {
				// Validation messages, both refusal and success, come back as the result. Any
				// other exception is wrapped so it fails the test.
				return e.getMessage();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
