package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.FTPosDataSource;
import com.brinovik.lang.LangCL;
import com.ia.wf.forms.MessagesManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * The start of the POS: the messages it loads first, and the database that ./pos.sh db runs (port PGPORT, 54329
 * by default), which the key that Application makes opens through FTPosDataSource.
 */
public class ApplicationStartTest {

	@After
	public void clearKey() {
		System.clearProperty("key");
	}

	@Test
	public void theKeyConnectsToTheDatabaseOfTheStart() throws Exception {
		String url = "jdbc:postgresql://localhost:" + System.getenv().getOrDefault("PGPORT", "54329") + "/ftpos";
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + url, "postgres", "", "CASA_CENTRAL"));

		FTPosDataSource dataSource = new FTPosDataSource();
		try (Connection connection = dataSource.getConnection();
				PreparedStatement nodo = connection.prepareStatement("select count(*) from nodo where nombre = ?")) {
			try (ResultSet rs = connection.createStatement().executeQuery("show bytea_output")) {
				assertTrue(rs.next());
				assertEquals("escape", rs.getString(1));
			}
			nodo.setString(1, dataSource.getNodo());
			try (ResultSet rs = nodo.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			dataSource.close();
		}
	}

	/** The messages the start loads first: its texts, and the date patterns it reads from them. */
	@Test
	public void theMessagesOfTheStartLoad() throws Exception {
		MessagesManager.initialize("com.brinovik.lang.ft.lang_", "brinovik_es_AR", LangCL.class.getClassLoader());

		assertEquals("Tiempo espera agotado verifique llave acceso",
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.TiempoEsperaAgotadoVerifiqueLlaveAcceso"));
		assertEquals("Configuracion postgres hex",
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.configuracionPostgres", new String[] { "hex" }));
		SimpleDateFormat date = new SimpleDateFormat(MessagesManager.tra("@@com.brinovik.ftpos.commons.controls.DateFormat"));
		assertEquals("17/12/2026", date.format(date.parse("17/12/2026")));
		new SimpleDateFormat(MessagesManager.tra("@@com.brinovik.ftpos.commons.controls.ShortDateFormat")).format(new Date());
	}
}
