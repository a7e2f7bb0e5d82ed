/*
 * Renders a property path of an object as fixed-width text. A spec such as
 * "cliente.items[2].nombre,20" is split into a dotted path and an optional width. getValue walks
 * the path by calling getters reflectively, and the value is then padded according to its type and
 * cut to the width.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import org.apache.log4j.Logger;

public class SerializeUtil {

	private static Logger logger = Logger.getLogger(SerializeUtil.class);
	
	private SerializeUtil() {
	}
	
	public static String getStringValue(Object object, String properties) {
		String stringValue = null;
		String[] property_len = properties.split("\\,");
		// Without exactly one comma the width is -1. With -1, no padding is added and no cut is
		// made.
		int len = (property_len.length == 2) ? Integer.parseInt(property_len[1]) : -1;
		Object value = getValue(object, property_len[0].split("\\."));
		
		if(value == null) {
			// A missing value, or a break anywhere in the path, becomes a field of blanks.
			stringValue = spaces(len);
		}
		else if(value instanceof BigDecimal) {
			BigDecimal v = (BigDecimal) value;
			
			if(v.compareTo(BigDecimal.ZERO) == 0) {
				// A zero amount prints as blank. Amounts are right-aligned by prefixing spaces.
				stringValue = "";
			}
			else {
				stringValue = ApplicationConfigurationsFormatters.formatDecimal(v).trim();
			}
			
			stringValue = spaces(len - stringValue.length()) + stringValue;
		}
		else if(value instanceof Calendar) {
			Calendar c = (Calendar) value;
			stringValue = ApplicationConfigurationsFormatters.formatDateTime(c);
			// Dates, strings and other values are left-aligned by appending spaces.
			stringValue += spaces(len - stringValue.length());
		}
		else if(value instanceof String) {
			stringValue = (String) value;
			
			if(len > 0 && stringValue.length() > len) {
				stringValue.substring(0, len);
			}
			
			stringValue += spaces(len - stringValue.length());
		}
		else {
			stringValue = value.toString();
			stringValue += spaces(len - stringValue.length());
		}
		
		// Padding has already brought the text to at least len characters, so this cut returns
		// exactly len.
		if(len > 0) {
			return stringValue.substring(0, len);
		}
		else {
			return stringValue;
		}
	}
	
	private static Object getValue(Object object, String[] properties) {
		if(object == null) {
			return null;
		}
		else if(properties == null) {
			return object;
		}
		else {
			int len = properties.length;
			int last = len - 1;
			Object target = null;
			
			// All segments but the last are resolved first by recursion. For ["a","b"], the code
			// gets a from object and then b from that result.
			if(len > 1) {
				target = getValue(object, Arrays.copyOf(properties, len - 1));
				if(target == null) {
					return null;
				}
			}
			else {
				target = object;
			}
			
			// "items[2]" splits into the name "items" and index 2, which selects the third element
			// of the collection's toArray order.
			String[] nameindex = properties[last].split("\\[|\\]");
			String name = nameindex[0];
			int index = (nameindex.length > 1) ? Integer.parseInt(nameindex[1]) : -1;
			
			for (Method m : target.getClass().getMethods()) {
				// Only public methods are searched, and "get" plus the name is matched ignoring
				// case. If a getter throws, or an index is given but the result is not a
				// collection, the loop goes on to the next method.
				if(m.getName().equalsIgnoreCase("get" + name)) {
					try {
						Object r = m.invoke(target);
						
						if(index < 0) {
							return r;
						}
						else if(r instanceof Collection<?>){
							Collection<?> c = (Collection<?>) r;
							Object[] elements =  c.toArray();
							if(index < elements.length) {
								return elements[index];
							} else {
								return null;
							}
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			
			// Reached when no getter yields a value.
			return null;
		}
	}
	
	private static String spaces(int len) {
		// A zero or negative count, as when the text already fills the width, adds nothing.
		if(len < 1) {
			return "";
		}
		else {
			char[] aux = new char[len];
			Arrays.fill(aux, ' ');
			return new String(aux);
		}
	}
}
