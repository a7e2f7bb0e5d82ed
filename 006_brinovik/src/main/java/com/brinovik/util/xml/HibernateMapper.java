package com.brinovik.util.xml;

import com.thoughtworks.xstream.mapper.MapperWrapper;

import org.hibernate.proxy.HibernateProxy;

/**
 * Writes Hibernate's collection and proxy classes under the names of the plain types they stand
 * for, so the XML reads back without a session.
 */
public class HibernateMapper extends MapperWrapper {

	public HibernateMapper(MapperWrapper next) {
		super(next);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String serializedClass(Class type) {
		if (type != null && HibernateProxy.class.isAssignableFrom(type)) {
			type = type.getSuperclass();
		}
		return super.serializedClass(HibernateCollectionConverter.plainType(type));
	}
}
