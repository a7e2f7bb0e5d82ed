/*
 * Writes objects out as JSON in two ways. The first uses Jackson to dump an object into a named
 * file under the servlet container's base directory, pruning old files there first. The second is
 * a hand-written reflective serializer that builds indented text for debugging snapshots. That
 * path starts at toJson, which calls serializeObject. serializeObject walks every non-static field
 * up the class hierarchy and passes each value to serializeValue, which dispatches to collection,
 * array, map, date or nested-object handling. A shared visited set marks looping references, a
 * level counter caps nesting at seven, and Hibernate proxies or collections that are not loaded
 * are printed as markers instead.
 */
package com.brinovik.ftweb.ws.utils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.app.manager.Tipo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.seguridadHiber.manager.SegBasic;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;

public class JsonUtils {
	private static final Logger logger = Logger.getLogger(JsonUtils.class);

    /**
     * Default retention, in days, for the web-service dump files; anything in the dump directory
     * older than this is deleted before each new write.
     */
    public static final int CANTIDAD_DIAS_LOG = 7;

	/**
	 * Same as the overload below, using the default seven-day retention.
	 */
	public static void convertObjectToJsonAndExportToAFileWS(org.slf4j.Logger logger, Object obj, String pathToLog, String type, String time, Object... parametros) {
		convertObjectToJsonAndExportToAFileWS(logger, CANTIDAD_DIAS_LOG, obj, pathToLog, type, time, parametros);
	}
	
	/**
	 * Builds the file name as catalina.base + separator + pathToLog + type, then "_" plus each
	 * extra parameter (null becomes empty), then "_" + time. For example, type "req", parameters
	 * 12 and null, and time "1030" give "req_12__1030". pathToLog is joined straight to type, so
	 * it needs its own trailing separator for the file to land inside the directory. Errors are
	 * logged to the supplied logger, not thrown.
	 */
	public static void convertObjectToJsonAndExportToAFileWS(org.slf4j.Logger logger,int cantDiasLog, Object obj, String pathToLog, String type, String time, Object... parametros) {
		ObjectMapper mapper = new ObjectMapper();

		try {
			
			String destDir = System.getProperty("catalina.base") + System.getProperty("file.separator") + pathToLog;
			File dir = new File(destDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Pruning runs before the new file is written, so the file being created is never a
			// deletion candidate.
			eliminarLogsAnterioresAFecha(cantDiasLog, dir);
			
			String file = destDir+type;
			
			for (Object param: parametros) {
				String paramAdd = param != null ? param.toString() : "";
				file += "_" + paramAdd;
			}
			
			file += "_" + time;

			mapper.writeValue(new File(file), obj);
		} catch (JsonGenerationException e) {
			logger.error("JSON: Error al serializar objeto como una cadena", e);
		} catch (JsonMappingException e) {
			logger.error("JSON: Error al serializar objeto como una cadena", e);
		} catch (IOException e) {
			logger.error("JSON: Error de escritura", e);
		}

	}
	
	/**
	 * Deletes every entry in dir last modified before now minus cantDiasLog days. If the immediate
	 * delete fails, it falls back to deletion at JVM exit. dir.list() returns null when dir is not
	 * a readable directory, which ends the method with nothing removed.
	 */
	private static void eliminarLogsAnterioresAFecha(int cantDiasLog, File dir) {
		String[] archivos = dir.list();
		if (archivos == null)
			return;
		for (String archivo : archivos) {
			File f = new File(dir.getAbsolutePath() + File.separator +archivo);
			
			// The cutoff is taken from the current time for each entry. With 7 days, a file
			// modified more than exactly 168 hours ago is removed.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -cantDiasLog);
			if (FileUtils.isFileOlder(f, cal.getTime())) {
				if (!f.delete())
					f.deleteOnExit();
			}
		}
	}

	/**
	 * Writes the toJson output to a relative path, so the file lands in the process working
	 * directory and is named after the simple class name plus a timestamp. Output that is blank or
	 * exactly "{}" (an object with no non-null, valid fields) is skipped. getBytes() encodes with
	 * the platform default charset.
	 */
	public static void saveSnapshot( Object object ) {
		try {
			String json = toJson( object );
			if( StringUtils.isBlank( json ) || json.equals( "{}" ) )
				return;
			String objName = object.getClass().getSimpleName() + "_" + formatTimestamp( Calendar.getInstance() );
			String fileName = objName + ".json";
			Path path = Paths.get( fileName );
			logger.info( "Se creará el archivo " + path.toAbsolutePath() + ", tamaño: " + json.length() + ". Preview: " + StringUtils.left( json, 100 ) );
			Files.write( path, json.getBytes() );
		} catch( IOException e ) {
			logger.error( "Error generando o guardando un JSON",e );
		}
	}

	/**
	 * Produces names like Pedido_<yyyy-MM-dd.HHmmss.SSS> in the calendar's own time zone. A new
	 * formatter on each call avoids sharing SimpleDateFormat state between threads.
	 */
	private static String formatTimestamp( Calendar calendar ) {
		String pattern = "yyyy-MM-dd.HHmmss.SSS";
		DateFormat formatter = new SimpleDateFormat( pattern );
		formatter.setTimeZone( calendar.getTimeZone() );
		return formatter.format( calendar.getTime() );
	}

	/**
	 * Starts the reflective walk at level 0 with a maximum of 7 and an empty visited set. Any
	 * exception that escapes becomes a one-key error object carrying the exception message.
	 */
	public static String toJson(Object obj) {
		try {
			return serializeObject(obj, new StringBuilder(), new HashSet<>(), 0, 7).toString();
		} catch (Exception e) {
			return "{\"error\": \"Error en serialización: " + e.getMessage() + "\"}";
		}
	}

	/**
	 * Appends into and returns the same builder. The checks run in order: null, then depth, then
	 * cycle, then lazy proxy. Because visited is a HashSet, membership uses equals and hashCode,
	 * so an equal but distinct object already on the current path also prints as a cyclic
	 * reference.
	 */
	private static StringBuilder serializeObject(Object obj, StringBuilder sb, Set<Object> visited,
			int indentLevel, int maxLevel) {
		if (obj == null) {
			return sb.append("null");
		}

		// Control de profundidad
		if (indentLevel >= maxLevel) {
			sb.append("max-level");
			return sb;
		}

		// Control de ciclos
		if (visited.contains(obj)) {
			return sb.append("\"[CYCLIC_REFERENCE]\"");
		}
		// The finally block removes obj again, so the set only holds the current chain of
		// ancestors. An object reached twice through sibling fields is serialized both times; only
		// a true back-reference is marked cyclic.
		visited.add(obj);

		try {
			// Si es un proxy de Hibernate no inicializado, mostrar advertencia
			if (isHibernateProxy(obj) && !isInitialized(obj)) {
				sb.append("\"[LAZY_NOT_INITIALIZED]\"");
				return sb;
			}

			sb.append("{");
			List<Field> allFields = getAllFields(obj.getClass());
			boolean first = true;

			for (Field field : allFields) {
				// Saltar campos estáticos
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}

				// Lets private fields be read. If reading fails, the "Error: ..." string replaces
				// the value and is printed as an ordinary string.
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(obj);
				} catch (Exception e) {
					value = "Error: " + e.getMessage();
				}

				// Omitir valores nulos o no válidos
				if (value == null || !isValid(value)) {
					continue;
				}

				// A comma is written before every entry except the first, so skipped fields never
				// leave a dangling separator.
				if (!first)
					sb.append(",");
				sb.append("\n").append(getIndent(indentLevel + 1));
				first = false;

				sb.append("\"").append(field.getName()).append("\": ");
				serializeValue(value, sb, visited, field.getName(), indentLevel + 1, maxLevel);
			}

			// An object with no printed fields comes out as "{}" with no newline, which is the
			// exact text saveSnapshot checks for.
			if (!first) {
				sb.append("\n").append(getIndent(indentLevel));
			}
			sb.append("}");

		} catch (Exception e) {
			// Output already appended for this object stays in the builder, and the error marker
			// follows it.
			logger.error("Error serializando objeto", e);
			sb.append("\"[ERROR: ").append(escapeJson(e.getMessage())).append("]\"");
		} finally {
			visited.remove(obj);
		}

		return sb;
	}

	/**
	 * Only ValorConcepto is filtered; every other value, including null, counts as valid here.
	 */
	private static boolean isValid( Object object ) {
		if( object instanceof ValorConcepto ) {
			ValorConcepto vc = (ValorConcepto) object;
			if( BigDecimalUtils.nullOrZero( vc.getMonto() ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two spaces per level, so level 3 gives six spaces.
	 */
	private static String getIndent(int level) {
		return StringUtils.repeat("  ", level);
	}

	/**
	 * The order of checks decides the output. Domain types in the first group print as their
	 * quoted toString and are never walked field by field. A lazy PersistentCollection is tested
	 * before Collection so it is never iterated. Dates are tested before the recursive fallback so
	 * their internal fields are not dumped.
	 */
	private static void serializeValue(Object value, StringBuilder sb, Set<Object> visited,
			String fieldName, int indentLevel, int maxLevel) {
		if (value == null) {
			sb.append("null");
			return;
		}

		// Tipos primitivos, String y entidades que se muestran con toString
		if (isPrimitiveOrString(value) || value instanceof Tipo || value instanceof Entidad || value instanceof ProductoBase ||
			value instanceof SegBasic || value instanceof SubTipoValorCpto || value instanceof ValorConcepto ||
			value instanceof Logger) {
			String sValue;
			try {
				sValue = value.toString();
			} catch( Exception e ) {
				sValue = "Error: " + e.getMessage();
			}
			sb.append("\"").append(escapeJson( sValue )).append("\"");
			return;
		}

		if (value instanceof IPrecioCalculado) {
			IPrecioCalculado pc = (IPrecioCalculado) value;
			sb.append("\"").append(escapeJson(pc.getReglaAplicacion())).append("\"");
			return;
		}

		if (value instanceof PersistentCollection && !isInitialized(value)) {
			// fieldName is only used in these lazy markers; items inside collections, arrays and
			// maps pass fixed labels instead.
			sb.append("\"[LAZY_NOT_INITIALIZED: ").append(fieldName).append("]\"");
			return;
		}

		// Colecciones
		if (value instanceof Collection) {
			serializeCollection((Collection<?>) value, sb, visited, indentLevel, maxLevel);
			return;
		}

		// Arrays
		if (value.getClass().isArray()) {
			serializeArray(value, sb, visited, indentLevel, maxLevel);
			return;
		}

		// Maps
		if (value instanceof Map) {
			serializeMap((Map<?, ?>) value, sb, visited, indentLevel, maxLevel);
			return;
		}

		// Fechas
		if (isDateType(value)) {
			sb.append(formatDate(value));
			return;
		}

		// Objetos complejos (recursivo)
		if (isHibernateProxy(value) && !isInitialized(value)) {
			sb.append("\"[LAZY_NOT_INITIALIZED: ").append(fieldName).append("]\"");
		} else {
			serializeObject(value, sb, visited, indentLevel, maxLevel);
		}
	}

	/**
	 * Items sit one level deeper than the list itself, so the depth cap is checked here too. Items
	 * that fail isValid are skipped without leaving a comma.
	 */
	private static void serializeCollection(Collection<?> collection, StringBuilder sb,
			Set<Object> visited, int indentLevel, int maxLevel) {
		if (indentLevel >= maxLevel) {
			sb.append("max-level");
			return;
		}

		sb.append("[");
		boolean first = true;
		for (Object item : collection) {
			if (!isValid(item))
				continue;

			if (!first)
				sb.append(",");
			sb.append("\n").append(getIndent(indentLevel + 1));
			first = false;
			serializeValue(item, sb, visited, "collection_item", indentLevel + 1, maxLevel);
		}

		if (!first) {
			sb.append("\n").append(getIndent(indentLevel));
		}
		sb.append("]");
	}

	/**
	 * Unlike collections, array items are not filtered by isValid. Array.get boxes primitive
	 * elements, so they take the primitive-or-string path.
	 */
	private static void serializeArray(Object array, StringBuilder sb, Set<Object> visited,
			int indentLevel, int maxLevel) {
		if (indentLevel >= maxLevel) {
			sb.append("max-level");
			return;
		}

		sb.append("[");
		int length = Array.getLength(array);
		boolean first = true;
		for (int i = 0; i < length; i++) {
			if (!first)
				sb.append(",");
			sb.append("\n").append(getIndent(indentLevel + 1));
			first = false;
			Object item = Array.get(array, i);
			serializeValue(item, sb, visited, "array_item", indentLevel + 1, maxLevel);
		}

		if (!first) {
			sb.append("\n").append(getIndent(indentLevel));
		}
		sb.append("]");
	}

	/**
	 * Keys come from toString, and a null key prints as "null". Null values are printed through
	 * serializeValue rather than skipped.
	 */
	private static void serializeMap(Map<?, ?> map, StringBuilder sb, Set<Object> visited,
			int indentLevel, int maxLevel) {
		if (indentLevel >= maxLevel) {
			sb.append("max-level");
			return;
		}

		sb.append("{");
		boolean first = true;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (!first)
				sb.append(",");
			sb.append("\n").append(getIndent(indentLevel + 1));
			first = false;

			String key = entry.getKey() != null ? entry.getKey().toString() : "null";
			sb.append("\"").append(escapeJson(key)).append("\": ");
			serializeValue(entry.getValue(), sb, visited, "map_value", indentLevel + 1, maxLevel);
		}

		if (!first) {
			sb.append("\n").append(getIndent(indentLevel));
		}
		sb.append("}");
	}

	/**
	 * Collects fields from the class itself first, then each superclass, stopping before Object. A
	 * field hidden by a same-named field in a subclass appears twice, giving a repeated key.
	 */
	private static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		Class<?> currentClass = clazz;

		while (currentClass != null && currentClass != Object.class) {
			Field[] declaredFields = currentClass.getDeclaredFields();
			fields.addAll(Arrays.asList(declaredFields));
			currentClass = currentClass.getSuperclass();
		}

		return fields;
	}

	/**
	 * Besides the HibernateProxy interface, any object whose class name contains "HibernateProxy"
	 * or "javassist" counts as a proxy.
	 */
	private static boolean isHibernateProxy(Object obj) {
		return obj instanceof HibernateProxy || (obj != null &&
				(obj.getClass().getName().contains("HibernateProxy") ||
						obj.getClass().getName().contains("javassist")));
	}

	/**
	 * For ordinary objects that are neither proxies nor persistent collections,
	 * Hibernate.isInitialized reports true, so they are walked normally.
	 */
	private static boolean isInitialized(Object obj) {
		if (obj instanceof PersistentCollection) {
			PersistentCollection pc = (PersistentCollection) obj;
			return pc.wasInitialized();
		}
		return Hibernate.isInitialized(obj);
	}

	private static boolean isPrimitiveOrString(Object value) {
		return value instanceof String ||
				value instanceof Number ||
				value instanceof Boolean ||
				value instanceof Character ||
				value instanceof Enum;
	}

	/**
	 * Backslashes are replaced first so the backslashes added by the later replacements are not
	 * doubled. A null input yields the text null.
	 */
	private static String escapeJson(String str) {
		if (str == null)
			return "null";
		return str.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\t", "\\t")
				.replace("/", "\\/");
	}

	/**
	 * Subclasses of Date, such as the java.sql types, also match through instanceof.
	 */
	private static boolean isDateType(Object value) {
		return value instanceof Date ||
				value instanceof Calendar ||
				value instanceof LocalDate ||
				value instanceof LocalDateTime ||
				value instanceof ZonedDateTime ||
				value instanceof Instant;
	}

	/**
	 * Any exception in the specific formatters falls back to the quoted, escaped toString.
	 */
	private static String formatDate(Object dateObj) {
		if (dateObj == null)
			return "null";

		try {
			if (dateObj instanceof Date) {
				Date date = (Date) dateObj;
				return formatDate(date);
			} else if (dateObj instanceof Calendar) {
				Calendar calendar = (Calendar) dateObj;
				return formatCalendar(calendar);
			} else if (dateObj instanceof Temporal) {
				return formatTemporal(dateObj);
			}
		} catch (Exception e) {
			// En caso de error, usar toString
		}

		return "\"" + escapeJson(dateObj.toString()) + "\"";
	}

	/**
	 * Converts through a Calendar in the JVM default zone, so the time-of-day test below uses that
	 * zone.
	 */
	private static String formatDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return formatCalendar(cal);
	}

	/**
	 * Picks the date-only form when every time field is zero. For example, 00:00:00.000 prints as
	 * a date, while 00:00:00.001 prints as a date-time.
	 */
	private static String formatCalendar(Calendar calendar) {
		boolean hasTime = hasTimeComponent(calendar);

		if (hasTime) {
			return "\"" + DateUtils.formatDateTime( calendar ) + "\"";
		} else {
			return "\"" + DateUtils.formatDate( calendar ) + "\"";
		}
	}

	/**
	 * LocalDate uses dd/MM/yyyy. The others use dd/MM/yyyy HH:mm:ss, which drops sub-second digits
	 * and any zone. An Instant is first placed in the system default zone.
	 */
	private static String formatTemporal(Object temporal) {
		try {

			if (temporal instanceof LocalDate) {
				LocalDate localDate = (LocalDate) temporal;
				return "\"" + localDate.format(DateTimeFormatter.ofPattern( "dd/MM/yyyy" )) + "\"";
			} else if (temporal instanceof LocalDateTime) {
				LocalDateTime localDateTime = (LocalDateTime) temporal;
				return "\"" + localDateTime.format(DateTimeFormatter.ofPattern( "dd/MM/yyyy HH:mm:ss" )) + "\"";
			} else if (temporal instanceof ZonedDateTime) {
				ZonedDateTime zonedDateTime = (ZonedDateTime) temporal;
				return "\"" + zonedDateTime.format(DateTimeFormatter.ofPattern( "dd/MM/yyyy HH:mm:ss" )) + "\"";
			} else if (temporal instanceof Instant) {
				Instant instant = (Instant) temporal;
				ZonedDateTime zdt = instant.atZone(ZoneId.systemDefault());
				return "\"" + zdt.format(DateTimeFormatter.ofPattern( "dd/MM/yyyy HH:mm:ss" )) + "\"";
			}
		} catch (Exception e) {
			// En caso de error, usar toString
		}

		return "\"" + escapeJson(temporal.toString()) + "\"";
	}

	/**
	 * Fields are read in the calendar's own time zone.
	 */
	private static boolean hasTimeComponent(Calendar cal) {
		return cal.get(Calendar.HOUR_OF_DAY) != 0 ||
				cal.get(Calendar.MINUTE) != 0 ||
				cal.get(Calendar.SECOND) != 0 ||
				cal.get(Calendar.MILLISECOND) != 0;
	}


}
