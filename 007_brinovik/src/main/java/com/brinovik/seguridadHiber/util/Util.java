/*
 * Static helpers that copy iterators into Vectors and arrays, strip substrings, reformat dates,
 * count days, and join or split delimited strings. Each method works only on its arguments.
 * Several consume the iterators they receive, so callers cannot reuse them afterwards.
 */
package com.brinovik.seguridadHiber.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class Util {

	public static Iterator arrayToIterator(Object [] _objetos) {
		// Returns an iterator over a fixed-size list view of the array. Its remove throws
		// UnsupportedOperationException.
		return Arrays.asList(_objetos).iterator();
	}
	
	public static Object [] iteratorToArray(Iterator _iterator) {
		return iteratorToVector(_iterator).toArray();
	}

	public static Vector iteratorToVector(Iterator _iterator) {
		Vector auxVec = new Vector();
		while (_iterator.hasNext()) {
			auxVec.add(_iterator.next());
		}
		return auxVec;
	}

	public static void addIteratorToVector(Vector _vector, Iterator _iterator) {
		while (_iterator.hasNext()) {
			_vector.add(_iterator.next());
		}
	}

	/**
	 * Drains the first iterator, then the second, into one new Vector. Both inputs are consumed.
	 */
	public static Iterator addIteratorToIterator(Iterator _iteratorUno, Iterator _iteratorDos) {
		Vector auxVec = Util.iteratorToVector(_iteratorUno); 
		Util.addIteratorToVector(auxVec, _iteratorDos);
		return auxVec.iterator();
	}
	
	public static boolean esNumerico(String _valorAVerif) {
		boolean resp = true;
		
		return resp;
	}
	public static StringBuffer quitaChar(String _cadena, char _char) {
		StringBuffer subCadena = new StringBuffer();
		subCadena.append(_char);
		return quitaSubCadena(new StringBuffer(_cadena), subCadena);
	}
	public static StringBuffer quitaChar(StringBuffer _cadena, char _char) {
		StringBuffer subCadena = new StringBuffer();
		subCadena.append(_char);
		return quitaSubCadena(_cadena, subCadena);
	}
	/**
	 * Works on copies, so neither argument is changed. It searches again from the start after each
	 * removal, so removals that form new matches are removed too: "aabb" minus "ab" becomes "ab",
	 * then "".
	 */
	public static StringBuffer quitaSubCadena(StringBuffer _cadena, StringBuffer _subCadena) {
		int comienzo = 0;
		int fin = 0;
		StringBuffer cadena = new StringBuffer(_cadena.toString());
		StringBuffer subCadena = new StringBuffer(_subCadena.toString());
		while (comienzo >= 0) {
			comienzo = cadena.toString().indexOf(subCadena.toString());
			if ((comienzo >= 0) && (comienzo < cadena.length())) {
				fin = comienzo + subCadena.length();
				cadena.replace(comienzo, fin, "");
			}
		}
		return cadena;
	}
	/**
	 * formatFecha fails only on null or on strings shorter than 10 characters, so any other input
	 * returns true.
	 */
	public static boolean esFecha(String dato) {
		try {
			String sFecha = dato.replace('/', '-');
			sFecha = Util.formatFecha(sFecha, "yyyy-mm-dd");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Reads the day, month and year at fixed positions 0-1, 3-4 and 6-9 of a dd?mm?yyyy string. It
	 * then substitutes them for the dd, mm and yyyy tokens in _format, so "yyyy-mm-dd" reorders
	 * the parts into year-month-day.
	 */
	public static String formatFecha(String _fechaOriginal, String _format) {
		String sFecha = _fechaOriginal.replace('/', '-');
		String dia = sFecha.substring(0, 2);
		String mes = sFecha.substring(3, 5);
		String ano= sFecha.substring(6, 10);
		String sResult = _format;
		sResult = sResult.replaceAll("dd", dia);
		sResult = sResult.replaceAll("mm", mes);
		sResult = sResult.replaceAll("yyyy", ano);
		return sResult;
			
	}
	public static String formatDate(Calendar calendar, boolean onlyDate) {
		if (calendar == null) {
			return "";
		}
		SimpleDateFormat formatter;
		if(onlyDate) {
			formatter = new SimpleDateFormat("dd/MM/yyyy");
		}else {
			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		}
		String res = formatter.format(calendar.getTime());
		res = (res == null)? "" : res;
		return res;
	}
	/**
	 * Divides each epoch time by 86,400,000 milliseconds per day and subtracts. It counts UTC day
	 * boundaries crossed, not elapsed 24-hour spans: 23:00 and 01:00 the next day give 1.
	 */
	public static int dateDiffDays(Date d1, Date d2) {
		int diferencia = (int) ((d2.getTime()/86400000) - (d1.getTime()/86400000));
		if(diferencia < 0) {
			diferencia *= -1;
		}
		return diferencia;
	}
	/**
	 * Joins the keys with the separator. Each key must be a String, and an empty enumeration
	 * yields null.
	 */
	public static String stringToIN(Enumeration _enumKeys, String _separador) {
		String in = null;
		while (_enumKeys.hasMoreElements()) {
			String key = (String) _enumKeys.nextElement();
			if (in == null) {
				in = key;
			} else {
				in += _separador + key;
			}
		}
		return in;
	}
	/**
	 * Builds growing prefixes. With separators "." and ",", "a.b.c" goes from "a" to "a,a.b" to
	 * "a,a.b.c". Input with no tokens makes nextToken throw NoSuchElementException.
	 */
	public static String stringToIN(String _str, String _separadorStr, String _separadorIn) {
		StringTokenizer sCodigos = new StringTokenizer(_str, _separadorStr);
		String sIn = sCodigos.nextToken();
		String auxCod = sIn;
		while (sCodigos.hasMoreElements()) {
			auxCod += _separadorStr + sCodigos.nextToken();
			sIn += _separadorIn + auxCod;
		}
		return sIn;
	}
	/**
	 * Same joining as the Enumeration version, so no keys yields null.
	 */
	public static String stringToIN(Iterator _iteKeys, String _separador) {
		String in = null;
		while (_iteKeys.hasNext()) {
			String key = (String) _iteKeys.next();
			if (in == null) {
				in = key;
			} else {
				in += _separador + key;
			}
		}
		return in;
	}
	public static String isNull(String eval, String resul) {
		if (eval == null) {
			return resul;
		} else {
			return eval;
		}
	}
	/**
	 * Lists only fields declared on the runtime class, not inherited ones. Keys are upper-cased,
	 * so names differing only in case overwrite each other.
	 */
	public static Hashtable obtenerCampos(Object obj) {
		Field campos[] = obj.getClass().getDeclaredFields();
		Hashtable ht = new Hashtable(campos.length);
		for (int i = 0; i < campos.length; i++) {
			ht.put(campos[i].getName().toUpperCase(), campos[i]);
		}
		return ht;
	}
	/**
	 * Cuts before each separator character, which then starts the next piece. The check begins at
	 * index 1. For "a,b,c" with {","}, the cuts at 1 and 3 give "a", ",b", ",c". An empty string
	 * gives [""].
	 */
	public static List transformaString(String _cadena, HashSet _separadores) {
		Vector lista = new Vector();
		int j = 0;
		for(int i = 1; i < _cadena.length(); i++) {
			String caracter = _cadena.substring(i, i + 1);
			if(_separadores.contains(caracter)) {
				lista.add(_cadena.substring(j, i));
				j = i;
			}
		}
		lista.add(_cadena.substring(j));
		return lista;
	}

	public static List transformaString(String _cadena, String _separador) {
		// Every character in _separador acts as a delimiter, and empty tokens are dropped.
		StringTokenizer st = new StringTokenizer(_cadena, _separador);			
		Vector v = new Vector();
		v.addAll(Collections.list(st));		
		return v;
	}


	public static List transformaLong(String _cadena, String _separador) {
		StringTokenizer st = new StringTokenizer(_cadena, _separador);			
		Vector v = new Vector();
		while (st.hasMoreElements()){
			// A token that is not a valid long throws NumberFormatException.
			v.add(new Long(st.nextToken()));
		}		
		return v;
	}

	/**
	 * False for a null value or a null or empty array. Otherwise it tests membership with
	 * Long.equals.
	 */
	public static boolean containsNullSafe(Long valueTypeId, Long... valueTypeIdsToCompare){
		if(valueTypeId == null || ArrayUtils.isEmpty(valueTypeIdsToCompare))
			return false;
		else	
			return Arrays.asList(valueTypeIdsToCompare).contains(valueTypeId);
	}
}
