package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.identify.IdentifyDialog;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.employee.views.RegisterView;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;

import java.io.InputStream;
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
 * The time clock: its view's clock in and clock out, through EmployeeController and the
 * identify dialog, against a database made from the shipped schema and seed (ApplicationDatabaseTest's setup).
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
				"META-INF/spring/ftpos-context.xml", "META-INF/spring/ftpos-employee.xml");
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

	/** Types the user and password into the identify dialog once it shows, and confirms it. */
	private static void identificaCuandoPida(String usuario) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof IdentifyDialog && s.isVisible()) {
						// Typed once the dialog is up, not while it is still opening.
						display.timerExec(300, () -> {
							List<Text> textos = new ArrayList<>();
							juntarTextos(s, textos);
							textos.get(0).setText(usuario);
							textos.get(1).setText("1234");
							((IdentifyDialog) s.getData()).okPressed();
						});
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static void juntarTextos(Composite c, List<Text> textos) {
		for (Control hijo : c.getChildren()) {
			if (hijo instanceof Text) {
				textos.add((Text) hijo);
			} else if (hijo instanceof Composite) {
				juntarTextos((Composite) hijo, textos);
			}
		}
	}

	private static String guardado(long tipoValor) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
				PreparedStatement sql = database.prepareStatement("select o.tipo_operacion || '|' || v.tipo_valor || '|'"
						+ " || v.estado || '|' || v.codificacion || '|' || coalesce(v.observaciones, '') || '|' || u.alias"
						+ " from valor v join operacion_valor ov on ov.valor = v.id join operacion o on o.id = ov.operacion"
						+ " join seg_usuario u on u.usuario = v.usuario_creacion where v.tipo_valor = ?")) {
			sql.setLong(1, tipoValor);
			try (ResultSet rs = sql.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** F5 then F8 on the time clock: each asks who the employee is and saves the clocking with its notes. */
	@Test
	public void fichaElIngresoYElEgresoDeUnEmpleado() throws Exception {
		IdentifyController identify = context.getBean(IdentifyController.class);
		identify.getIdentifyModel().setPuestoVentaSaved(true);
		RegisterView view = (RegisterView) context.getBean("registerView");
		Shell shell = new Shell(Display.getDefault());
		try {
			Fakes.open(view, shell);
			Text notas = (Text) shell.getChildren()[2];
			notas.setText("turno tarde");
			identificaCuandoPida("VENDEDOR");
			view.fireToolbarEvent("in");
			assertEquals("", notas.getText());
			assertEquals("216|169|4|I|turno tarde|VENDEDOR", guardado(169));
			identificaCuandoPida("VENDEDOR");
			view.fireToolbarEvent("out");
			assertEquals("217|170|4|E||VENDEDOR", guardado(170));
		} finally {
			Fakes.close(shell);
		}
	}
}
