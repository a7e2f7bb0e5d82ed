/*
 * Grid row for one mail. The annotations show estado, from, to, subject and fechaEnvio as columns
 * in that order, while the other fields hold recipient objects, the source Mensaje and the message
 * being answered. Recipient sets are kept by reference and changed directly by callers. checkpoint
 * copies them into arrays and rollback rebuilds new sets from those arrays. Rows compare equal by
 * id.
 */
package com.brinovik.ftpos.plugin.mail.views;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@Grid
@GridColumnOrder(order = { "estado", "from", "to", "subject", "fechaEnvio" })
public class MailRow {

	private Long id;
	private SegUsuario objFrom;
	private Set<SegGrupo> lstGroupTo;
	private Set<SegUsuario> lstUserTo;
	private Set<Entidad> lstPuestoTo;
	// Snapshots taken by checkpoint; null until it is first called.
	private Entidad[] puestosOrig;
	private SegGrupo[] gruposOrig;
	private SegUsuario[] usuariosOrig;
	// Display text only; it is not recomputed when the recipient sets change.
	private String from;
	private String to;
	private String subject;
	private String body;
	private Calendar fechaEnvio;
	// Numeric estado, kept alongside its description in estado.
	private Long idEstado;
	private String estado;
	// Message the row was built from.
	private Mensaje source;
	// Message being answered; null for new rows.
	private Mensaje reference;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Mensaje getSource() {
		return source;
	}

	public void setSource(Mensaje source) {
		this.source = source;
	}

	public Mensaje getReference() {
		return reference;
	}

	public void setReference(Mensaje reference) {
		this.reference = reference;
	}

	public SegUsuario getObjFrom() {
		return objFrom;
	}

	public void setObjFrom(SegUsuario objFrom) {
		this.objFrom = objFrom;
	}

	public Set<SegUsuario> getUserTo() {
		return lstUserTo;
	}

	public void setUserTo(Set<SegUsuario> lstUserTo) {
		this.lstUserTo = lstUserTo;
	}

	public Set<SegGrupo> getGroupTo() {
		return lstGroupTo;
	}

	public void setGroupTo(Set<SegGrupo> lstGroupTo) {
		this.lstGroupTo = lstGroupTo;
	}

	public Set<Entidad> getPuestoTo() {
		return lstPuestoTo;
	}

	public void setPuestoTo(Set<Entidad> lstPuestoTo) {
		this.lstPuestoTo = lstPuestoTo;
	}

	@GridColumn(label = "De")
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@GridColumn(label = "Para")
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@GridColumn(label = "Motivo", width = 500)
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@GridColumn(label = "Envio", dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaEnvio() {
		return fechaEnvio;
	}

	public void setFechaEnvio(Calendar fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@GridColumn(label = "Estado")
	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Long getIdEstado() {
		return idEstado;
	}

	public void setIdEstado(Long idEstado) {
		this.idEstado = idEstado;
	}

	public MailRow() {

	}

	// The sets are stored as passed, so changes through the getters affect the caller's sets.
	public MailRow(Mensaje source, Mensaje reference, Long id, SegUsuario objFrom,
			Set<SegUsuario> lstUserTo, Set<SegGrupo> lstGroupTo, Set<Entidad> lstPuestoTo,
			String from, String to, String subject, String body,
			Calendar fechaEnvio, Long idEstado, String estado) {
		super();
		this.source = source;
		this.reference = reference;
		this.id = id;
		this.objFrom = objFrom;
		this.lstUserTo = lstUserTo;
		this.lstGroupTo = lstGroupTo;
		this.lstPuestoTo = lstPuestoTo;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.fechaEnvio = fechaEnvio;
		this.idEstado = idEstado;
		this.estado = estado;
	}
	
	// All three recipient sets must be non-null.
	public void checkpoint() {
		puestosOrig = lstPuestoTo.toArray(new Entidad[0]);
		gruposOrig = lstGroupTo.toArray(new SegGrupo[0]);
		usuariosOrig = lstUserTo.toArray(new SegUsuario[0]);
	}
	
	// Throws a NullPointerException if checkpoint was never called. It replaces the set instances,
	// so references obtained earlier from the getters still point to the edited sets.
	public void rollback() {
		lstPuestoTo = new HashSet<Entidad>(Arrays.asList(puestosOrig));
		lstGroupTo = new HashSet<SegGrupo>(Arrays.asList(gruposOrig));
		lstUserTo = new HashSet<SegUsuario>(Arrays.asList(usuariosOrig));
	}
	
	@Override 
	public boolean equals(Object obj) {
		if (obj instanceof MailRow) {
			MailRow row = (MailRow)obj;
			// Two rows with null id are equal, so all unsaved rows match each other.
			if (id == null && row.id == null) {
				return true;
			}
			if (id != null && row.id != null) {
				// Compares the values, so different Long instances holding 5 are equal.
				if (id.longValue() == row.id.longValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
