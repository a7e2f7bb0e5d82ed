/*
 * Builds a MailRow addressed to one user and a two-member group, asks MailModel how many messages
 * it needs, and has buildMensajesFromRow fill that many blank Mensaje objects. Then it checks that
 * each of the three users gets exactly one message with the sender, subject and body of the row.
 */
package com.brinovik.ftpos.plugin.mail.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.plugin.mail.views.MailRow;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegGrupoUsuario;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MailModelTest {

	private static SegUsuario usuario(String alias) {
		SegUsuario usuario = new SegUsuario();
		usuario.setAlias(alias);
		return usuario;
	}

	/**
	 * Links the membership both ways: the member record names its group and user, and it is added
	 * to the group's own set, which is where the recipient count finds it.
	 */
	private static void agregarMiembro(SegGrupo grupo, SegUsuario usuario) {
		SegGrupoUsuario miembro = new SegGrupoUsuario();
		miembro.setObjGrupo(grupo);
		miembro.setObjUsuario(usuario);
		grupo.getObjGrupoUsuario().add(miembro);
	}

	@Test
	public void sendingToAUserAndAGroupGivesEachRecipientOneMessage() {
		SegUsuario remitente = usuario("JEFE");
		SegUsuario ana = usuario("ANA");
		SegUsuario beto = usuario("BETO");
		SegUsuario caro = usuario("CARO");
		SegGrupo grupo = new SegGrupo();
		agregarMiembro(grupo, beto);
		agregarMiembro(grupo, caro);

		MailRow row = MailModel.createNewRow(new Mensaje(), remitente);
		row.getUserTo().add(ana);
		row.getGroupTo().add(grupo);
		row.setSubject("Turnos");
		row.setBody("Cambia el horario");

		// The group counts as its members: ANA plus BETO and CARO make 3.
		int cantidad = MailModel.getCantidadDestinatarios(row);
		assertEquals(3, cantidad);
		List<Mensaje> mensajes = new ArrayList<Mensaje>();
		// The caller supplies exactly as many empty messages as the count; buildMensajesFromRow
		// fills them in place and creates none.
		for (int i = 0; i < cantidad; i++) {
			mensajes.add(new Mensaje());
		}
		MailModel.buildMensajesFromRow(row, mensajes);

		Set<SegUsuario> usuarios = new HashSet<SegUsuario>();
		for (Mensaje m : mensajes) {
			usuarios.add(m.getDestinatarioUsuario());
			assertSame(remitente, m.getRemitente());
			assertEquals("Turnos", m.getSubject());
			assertEquals("Cambia el horario", m.getBody());
		}
		Set<SegUsuario> esperados = new HashSet<SegUsuario>();
		esperados.add(ana);
		esperados.add(beto);
		esperados.add(caro);
		// Three messages and a set of three distinct users means no one got two messages and no
		// one was skipped.
		assertEquals(esperados, usuarios);
	}
}
