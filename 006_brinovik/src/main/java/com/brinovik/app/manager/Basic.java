package com.brinovik.app.manager;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.HibernateException;

/**
 * Base entity of the model: the id and the behaviour of {@link BasicId}, plus the creation and
 * modification dates and users. Equality is by id; subclasses add their own fields after calling
 * super.equals.
 */
@MappedSuperclass
public abstract class Basic extends BasicId {

	private static final long serialVersionUID = 1L;

	private Calendar fechaCreacion;

	private Calendar fechaModificacion;

	private Long usuarioCreacion;

	private Long usuarioModificacion;

	@Column(name = "fecha_creacion")
	public Calendar getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(Calendar fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	@Column(name = "fecha_modificacion")
	public Calendar getFechaModificacion() {
		return fechaModificacion;
	}

	public void setFechaModificacion(Calendar fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}

	/**
	 * Id of the creating user; BasicNodo maps the user itself (getObjUsuarioCreacion).
	 */
	@Transient
	public Long getUsuarioCreacion() {
		return usuarioCreacion;
	}

	public void setUsuarioCreacion(Long usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	@Transient
	public Long getUsuarioModificacion() {
		return usuarioModificacion;
	}

	public void setUsuarioModificacion(Long usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
	}

	/**
	 * Loads the lazy associations the object needs once its session is closed. Nothing here;
	 * subclasses add theirs.
	 */
	public void initialize() throws HibernateException {
	}

	/** True for the light ("Thin") variants of an entity, which map only part of it. */
	@Transient
	public boolean isThinVersion() {
		return false;
	}

	/**
	 * True when both are null or a equals b.
	 */
	protected boolean equalsNull(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return 31 + (getId() == null ? 0 : getId().hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Basic))
			return false;
		return equalsNull(getId(), ((Basic) obj).getId());
	}
}
