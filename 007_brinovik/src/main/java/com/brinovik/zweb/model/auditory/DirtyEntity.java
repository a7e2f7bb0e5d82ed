package com.brinovik.zweb.model.auditory;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.type.Type;

/**
 * Entidad modificada en un flush, con su estado actual y anterior, a la espera
 * de decidir si se audita.
 * @deprecated
 */
@Deprecated
public class DirtyEntity {

	private final Object entity;
	private final Serializable id;
	private final Object[] currentState;
	private final Object[] previousState;
	private final String[] propertyNames;
	private final Type[] types;

	public DirtyEntity(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		this.entity = entity;
		this.id = id;
		this.currentState = currentState;
		this.previousState = previousState;
		this.propertyNames = propertyNames;
		this.types = types;
	}

	public Object getEntity() {
		return entity;
	}
	public Serializable getId() {
		return id;
	}

	/**
	 * The same entity instance with the same id is the same dirty entity, whatever the states, so
	 * the entry that findDirty registered can be removed with one built later at flush time.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(entity), id);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DirtyEntity))
			return false;
		DirtyEntity other = (DirtyEntity) obj;
		return entity == other.entity && Objects.equals(id, other.id);
	}
}
