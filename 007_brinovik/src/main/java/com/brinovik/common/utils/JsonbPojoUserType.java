package com.brinovik.common.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type that stores a POJO in a PostgreSQL jsonb column, written and read with
 * Jackson. Subclasses bind it to one class, e.g. <code>super(RecetaDatosExtra.class)</code>.
 * <p>
 * The JSON holds the fields of the object (those marked with @JsonProperty and the other
 * non-static, non-transient ones); getters are not used, so computed values are not stored.
 * Unknown names in a stored document are ignored. Two values are equal when their JSON is
 * equal, so Hibernate only updates the column when the content changed.
 *
 * @param <T> the class of the stored object
 */
public abstract class JsonbPojoUserType<T> implements UserType {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final Class<T> clazz;

	protected JsonbPojoUserType(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.OTHER };
	}

	@Override
	public Class<T> returnedClass() {
		return clazz;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y)
			return true;
		if (x == null || y == null)
			return false;
		return toJson(x).equals(toJson(y));
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x == null ? 0 : toJson(x).hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		String json = rs.getString(names[0]);
		return json == null ? null : fromJson(json);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			// Types.OTHER lets the server cast the text to jsonb
			st.setObject(index, toJson(value), Types.OTHER);
		}
	}

	/**
	 * A copy made through the JSON, so later changes to the entity's object are seen as dirty.
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value == null ? null : fromJson(toJson(value));
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		return value == null ? null : toJson(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached == null ? null : fromJson((String) cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}

	private String toJson(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new HibernateException("No se pudo escribir " + clazz.getName() + " como JSON", e);
		}
	}

	private T fromJson(String json) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new HibernateException("No se pudo leer " + clazz.getName() + " del JSON: " + json, e);
		}
	}
}
