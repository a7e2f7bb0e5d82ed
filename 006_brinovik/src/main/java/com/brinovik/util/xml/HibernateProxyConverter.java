/*
 * Lets XStream write a Hibernate proxy as the entity behind it. canConvert claims every class that
 * implements HibernateProxy, and marshal asks the proxy's lazy initializer for the real
 * implementation and passes that object to the ordinary reflection-based marshalling.
 */
package com.brinovik.util.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import org.hibernate.proxy.HibernateProxy;

// Serializa la implementación real en lugar del proxy de Hibernate.
public class HibernateProxyConverter extends ReflectionConverter  {

	public HibernateProxyConverter(Mapper mapper,
			ReflectionProvider reflectionProvider) {
    	super(mapper, reflectionProvider);
    }

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class clazz) {
    	// isAssignableFrom walks the type hierarchy, so any subclass of a proxy class matches too.
    	return HibernateProxy.class.isAssignableFrom(clazz);
    }

    @Override
    public void marshal(Object obj, HierarchicalStreamWriter writer,
    		MarshallingContext context) {
    	super.marshal(
    		((HibernateProxy)obj).getHibernateLazyInitializer().getImplementation(),
    		writer, context);
    }
}
