/*
 * Lets XStream write Hibernate persistent collections as plain java.util collections. canConvert
 * claims any PersistentCollection class. marshal copies the source into the type chosen by
 * plainType and passes the copy to the converter XStream has for that type. HibernateMapper names
 * the element with the same plainType, so the element name and the content always agree.
 */
package com.brinovik.util.xml;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.hibernate.collection.internal.PersistentSortedMap;
import org.hibernate.collection.internal.PersistentSortedSet;
import org.hibernate.collection.spi.PersistentCollection;

/**
 * Writes a Hibernate collection as a copy in the matching java.util collection, through the
 * converter XStream uses for that type. Its XML (named by {@link HibernateMapper}) reads back
 * as that plain collection, so this converter never unmarshals.
 */
public class HibernateCollectionConverter implements Converter {

	/**
	 * Consulted on every marshal, so the converters registered for TreeMap, HashMap, TreeSet,
	 * HashSet and ArrayList are the ones that actually write the elements.
	 */
	private final ConverterLookup converterLookup;

	public HibernateCollectionConverter(ConverterLookup converterLookup) {
		this.converterLookup = converterLookup;
	}

	/** java.util type written for a Hibernate collection class; any other class is returned as is. */
	static Class<?> plainType(Class<?> type) {
		// Null and non-Hibernate classes pass through unchanged, which lets HibernateMapper call
		// this for any class it names.
		if (type == null || !PersistentCollection.class.isAssignableFrom(type)) {
			return type;
		}
		// The sorted checks must come before the general Map and Set checks, since the sorted
		// persistent types are also Maps or Sets; in the other order a PersistentSortedSet would
		// become a HashSet and lose its ordering.
		if (PersistentSortedMap.class.isAssignableFrom(type)) {
			return TreeMap.class;
		}
		if (PersistentSortedSet.class.isAssignableFrom(type)) {
			return TreeSet.class;
		}
		if (Map.class.isAssignableFrom(type)) {
			return HashMap.class;
		}
		// Any other persistent collection, such as a bag or a list, falls back to ArrayList.
		return Set.class.isAssignableFrom(type) ? HashSet.class : ArrayList.class;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return type != null && PersistentCollection.class.isAssignableFrom(type);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// Each branch must build exactly the class plainType returned, because the converter is
		// looked up for that class; each cast relies on the source implementing the matching
		// interface.
		Class<?> type = plainType(source.getClass());
		Object copy;
		if (type == TreeMap.class) {
			// The TreeMap(SortedMap) and TreeSet(SortedSet) constructors keep the source's
			// comparator, so the copy keeps the same order.
			copy = new TreeMap((SortedMap) source);
		} else if (type == HashMap.class) {
			copy = new HashMap((Map) source);
		} else if (type == TreeSet.class) {
			copy = new TreeSet((SortedSet) source);
		} else if (type == HashSet.class) {
			copy = new HashSet((Collection) source);
		} else {
			copy = new ArrayList((Collection) source);
		}
		// The copy is marshalled instead of the source, so the plain converter never sees a
		// Hibernate class.
		converterLookup.lookupConverterForType(type).marshal(copy, writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		throw new UnsupportedOperationException("Hibernate collections are read back as plain collections");
	}
}
