package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The time clock (job 133): a clocking in and a clocking out saved as EmployeeController.register
 * saves them, against a database made from the shipped schema and seed (setup of
 * ApplicationDatabaseTest; the identify dialog is replaced by the session's identify).
 */
public class RelojEmpleadosDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void startsThePos() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_test");
			sql.execute("CREATE DATABASE ftpos_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + "ftpos_test", "postgres", "",
				"CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null);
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
		try (InputStream in = RelojEmpleadosDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The steps of EmployeeController.register: a zero value of the clocking's kind, saved by its operation. */
	private static Valor fichar(boolean ingreso, SegUsuario usuario, ILocalSession session) throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IValorManager valores = core.getValorManager();
		IOperacionManager operaciones = core.getOperacionManager();
		Valor valor = valores.crearValor((TipoValor) valores.getTipoValorManager().findById(ingreso ? 169L : 170L));
		valores.setSubTipoValorDefault(valor);
		core.getGenericEntidadManager().setEntidadValor(valor, session.getNodoSesion());
		valor.setMontoPrincipal(BigDecimal.ZERO);
		valor.setObservaciones(ingreso ? "in" : "out");
		valor.setObjUsuarioCreacion(usuario);
		valor.setUsuarioCreacion(usuario.getId());
		valor.setCodificacion(ingreso ? "I" : "E");
		Operacion operacion = operaciones.obtenerOperacion((TipoOperacion) operaciones.getTipoOperacionManager()
				.findById(ingreso ? TipoOperacionBase.ID_INGRESO_PERSONAL : TipoOperacionBase.ID_EGRESO_PERSONAL), valor);
		operacion.setObjUsuarioCreacion(usuario);
		operacion.setUsuarioCreacion(usuario.getId());
		operaciones.save(operacion);
		operaciones.flush();
		return valor;
	}

	private static String guardado(Valor valor) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
				PreparedStatement sql = database.prepareStatement("select o.tipo_operacion || '|' || v.tipo_valor || '|'"
						+ " || v.estado || '|' || v.codificacion from valor v join operacion_valor ov on ov.valor = v.id"
						+ " join operacion o on o.id = ov.operacion where v.id = ?")) {
			sql.setLong(1, valor.getId());
			try (ResultSet rs = sql.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void fichaElIngresoYElEgresoDeUnEmpleado() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("VENDEDOR", "1234");
		SegUsuario empleado = session.getUsuarioSecundario();
		assertEquals("216|169|4|I", guardado(fichar(true, empleado, session)));
		assertEquals("217|170|4|E", guardado(fichar(false, empleado, session)));
	}
}
