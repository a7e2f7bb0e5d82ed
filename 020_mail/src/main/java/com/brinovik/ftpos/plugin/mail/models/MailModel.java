/*
 * Converts between Mensaje entities and MailRow grid rows in both directions. buildRows turns the
 * held message list into rows one at a time. The static helpers build blank, reply and response
 * rows. They also copy a row back into one or more Mensaje objects, one per recipient.
 * getCantidadDestinatarios counts recipients, expanding each group to its members.
 * buildMensajesFromRow needs a list with exactly that many messages.
 */
package com.brinovik.ftpos.plugin.mail.models;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.plugin.mail.views.MailRow;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegGrupoUsuario;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Convierte los mensajes en MailRows y viceversa
 * 
 */
public class MailModel {

	/**
	 * Must be set before buildRows, which iterates it directly.
	 */
	private List<Mensaje> mensajes;
	private String usuario;

	public List<Mensaje> getMensajes() {
		return mensajes;
	}

	public void setMensajes(List<Mensaje> mensajes) {
		this.mensajes = mensajes;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * Adds puestos, direct users and the member count of every group. A user who is also a group
	 * member is counted twice. For example, 1 puesto, 2 users and one group of 3 give 6.
	 */
	public static int getCantidadDestinatarios(MailRow row) {
		int retval = 0;
		retval += row.getPuestoTo().size();
		retval += row.getUserTo().size();
		for (SegGrupo g : row.getGroupTo()) {
			retval += g.getObjGrupoUsuario().size();
		}
		return retval;
	}

	public static void buildMensajesFromRow(MailRow row, List<Mensaje> mensajes) {
		// Recipients are pushed in the order puestos, users, group members. Pop takes from the
		// end, so group members are assigned first and puestos last.
		Stack<Object> stackTo = new Stack<Object>();
		stackTo.addAll(row.getPuestoTo());
		stackTo.addAll(row.getUserTo());
		for (SegGrupo g : row.getGroupTo()) {
			for (SegGrupoUsuario miembro : g.getObjGrupoUsuario()) {
				stackTo.add(miembro.getObjUsuario());
			}
		}
		for (Mensaje m : mensajes) {
			// Pop throws EmptyStackException once the list has more messages than recipients. If
			// there are fewer messages, the leftover recipients get no message.
			Object to = stackTo.pop();
			// An Entidad that is not a puesto de venta, or any other type, leaves the destination
			// unset, but sender, subject, body and date are still copied.
			if (to instanceof SegUsuario) {
				m.setDestinatarioUsuario((SegUsuario) to);
			} else if (to instanceof Entidad
					&& ((Entidad) to).isTipoEntidadPuestoVenta()) {
				m.setDestinatarioPuestoVenta((Entidad) to);
			}
			m.setRemitente(row.getObjFrom());
			m.setSubject(row.getSubject());
			m.setBody(row.getBody());
			m.setFechaEnvio(row.getFechaEnvio());
		}
	}

	/**
	 * Takes the first element of the user set, so an empty set throws
	 * ArrayIndexOutOfBoundsException. Which user counts as first depends on the set's iteration
	 * order.
	 */
	public static Mensaje buildReply(Mensaje m, MailRow row) {
		m.setRemitente(row.getObjFrom());
		m.setDestinatarioUsuario((SegUsuario) row.getUserTo().toArray()[0]);
		m.setSubject(row.getSubject());
		m.setBody(row.getBody());
		m.setFechaEnvio(row.getFechaEnvio());
		return m;
	}

	/**
	 * When a message has both a user and a puesto destination, the To text shows the puesto name
	 * because it is assigned last. The group set is always empty here. The remitente and estado
	 * must be non-null.
	 */
	private MailRow buildRowFromModel(Mensaje m) {
		final Set<SegGrupo> lstGroupTo = new HashSet<SegGrupo>();
		final Set<SegUsuario> lstUserTo = new HashSet<SegUsuario>();
		String txtTo = null;
		if (m.getDestinatarioUsuario() != null) {
			lstUserTo.add(m.getDestinatarioUsuario());
			txtTo = m.getDestinatarioUsuario().getAlias();
		}
		final Set<Entidad> lstPuestoTo = new HashSet<Entidad>();
		if (m.getDestinatarioPuestoVenta() != null) {
			lstPuestoTo.add(m.getDestinatarioPuestoVenta());
			txtTo = m.getDestinatarioPuestoVenta().getNombre();
		}
		return new MailRow(m, null, m.getId(), m.getRemitente(), lstUserTo,
				lstGroupTo, lstPuestoTo, m.getRemitente().getAlias(), txtTo,
				m.getSubject(), m.getBody(), m.getFechaEnvio(), m.getEstado()
						.getId(), m.getEstado().getDescripcion());
	}

	/**
	 * Blank row addressed to nobody, dated now, with estado id 0 and no reference message.
	 */
	public static MailRow createNewRow(Mensaje mensaje, SegUsuario from) {
		return new MailRow(mensaje, null, mensaje.getId(), from,
				new HashSet<SegUsuario>(), new HashSet<SegGrupo>(),
				new HashSet<Entidad>(), from.getAlias(), "", "", "",
				Calendar.getInstance(), 0L, "");
	}

	public static MailRow buildResponseRow(Mensaje mensaje, Mensaje reference,
			SegUsuario from) {
		Set<SegUsuario> lstUserTo = new HashSet<SegUsuario>();
		lstUserTo.add(reference.getRemitente());
		// The body opens with three blank lines, then a separator, a De/Para/Enviado header and
		// the quoted original body. Para is the replying user's alias, since that user received
		// the original.
		String body = String
				.format("\n\n\n%s\nDe: %s\nPara: %s\nEnviado: %s\n\n%s",
						"-----------------------------------------------------------------",
						reference.getRemitente().getAlias(), from.getAlias(),
						ApplicationConfigurationsFormatters
								.formatDateTimeShort(reference.getFechaEnvio()
										.getTime()), reference.getBody());
		// The recipient is the original sender and the subject is prefixed, so "Stock" becomes
		// "RE: Stock".
		return new MailRow(mensaje, reference, mensaje.getId(), from,
				lstUserTo, new HashSet<SegGrupo>(), new HashSet<Entidad>(),
				from.getAlias(), reference.getRemitente().getAlias(), new StringBuilder("RE: ").append(
						reference.getSubject()).toString(), body,
				Calendar.getInstance(), 0L, "");
	}

	/**
	 * Rows keep the same order as the messages.
	 */
	public List<MailRow> buildRows() {
		List<MailRow> rows = new ArrayList<MailRow>(mensajes.size());
		for (Mensaje m : mensajes) {
			rows.add(buildRowFromModel(m));
		}
		return rows;
	}
}
