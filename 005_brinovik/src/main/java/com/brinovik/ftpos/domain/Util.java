/*
 * Stateless static helpers: conversion between arrays, iterators and Vectors; string cleaning and
 * splitting; checking and reordering day-first date text; joining values into comma lists, quoted
 * or not; decimal rounding; and null defaults. Since nothing is shared, the methods can be called
 * in any order; some build on each other, as addIteratorToIterator drains both iterators through
 * iteratorToVector and addIteratorToVector.
 */
package com.brinovik.ftpos.domain;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Clase con metodos comunes.
 */
public class Util
{
	/** Devuelve un iterator a partir de un array. */
	public static Iterator<?> arrayToIterator(Object[] _objetos)
	{
		// The iterator is backed by the array, so it reflects later changes to it and does not
		// support remove.
		return Arrays.asList(_objetos).iterator();
	}

	/** Devuelve un array a partir de un iterator. */
	public static Object[] iteratorToArray(Iterator<?> _iterator)
	{
		return iteratorToVector(_iterator).toArray();
	}

	/** Devuelve un vector a partir de un iterator. */
	public static Vector<Object> iteratorToVector(Iterator<?> _iterator)
	{
		Vector<Object> auxVec = new Vector<Object>();
		while (_iterator.hasNext()) {
			auxVec.add(_iterator.next());
		}
		return auxVec;
	}

	/** Agrega el contenido de un iterator a un vector. */
	public static void addIteratorToVector(Vector<Object> _vector, Iterator<?> _iterator)
	{
		while (_iterator.hasNext()) {
			_vector.add(_iterator.next());
		}
	}

	/** Devuelve un iterator con el contenido de ambos iterators. */
	public static Iterator<?> addIteratorToIterator(Iterator<?> _iteratorUno, Iterator<?> _iteratorDos)
	{
		// Both iterators are drained eagerly and are exhausted on return; elements of the first
		// come before those of the second.
		Vector<Object> auxVec = iteratorToVector(_iteratorUno);
		addIteratorToVector(auxVec, _iteratorDos);
		return auxVec.iterator();
	}

	/** Se fija si un String representa un valor numerico. */
	public static boolean esNumerico(String _valorAVerif)
	{
		boolean resp = true;
		try
		{
			// Double.valueOf trims surrounding whitespace and also accepts forms such as "NaN",
			// "Infinity" and "1e3", so those count as numeric; null or any unparsable text lands
			// in the catch and yields false.
			Double.valueOf(_valorAVerif).doubleValue();
		}
		catch (Exception e)
		{
			resp = false;
		}
		return resp;
	}

	/** Quita un caracter de un String. */
	public static StringBuffer quitaChar(String _cadena, char _char)
	{
		StringBuffer subCadena = new StringBuffer();
		subCadena.append(_char);
		// The char becomes a one-character buffer so the general substring removal does the work
		// on a copy of the input.
		return quitaSubCadena(new StringBuffer(_cadena), subCadena);
	}

	/** Quita un caracter de un StringBuffer. */
	public static StringBuffer quitaChar(StringBuffer _cadena, char _char)
	{
		StringBuffer subCadena = new StringBuffer();
		subCadena.append(_char);
		return quitaSubCadena(_cadena, subCadena);
	}

	/** Quita una subcadena de un StringBuffer. */
	public static StringBuffer quitaSubCadena(StringBuffer _cadena, StringBuffer _subCadena)
	{
		int comienzo = 0, fin = 0;
		// Working copies leave the caller's buffers unchanged.
		StringBuffer cadena = new StringBuffer(_cadena.toString());
		StringBuffer subCadena = new StringBuffer(_subCadena.toString());
		while (comienzo >= 0)
		{
			// Each pass searches from the start again, so text joined by a removal is caught too:
			// removing "ab" from "aabb" gives "ab" and then an empty result; the loop ends when
			// indexOf returns -1.
			comienzo = cadena.toString().indexOf(subCadena.toString());
			if ((comienzo >= 0) && (comienzo < cadena.length()))
			{
				fin = comienzo + subCadena.length();
				cadena.replace(comienzo, fin, "");
			}
		}
		return cadena;
	}

	/** Divide la cadena en partes, cortando antes de cada caracter separador. */
	public static List<?> transformaString(String _cadena, HashSet<?> _separadores)
	{
		Vector<Object> lista = new Vector<Object>();
		int j = 0;
		// Scanning starts at index 1, so a separator in the first position makes no empty leading
		// piece; each separator stays at the front of the piece after it, so "a,b,c" with {","}
		// gives "a", ",b", ",c".
		for (int i = 1; i < _cadena.length(); i++)
		{
			String caracter = _cadena.substring(i, i+1);
			// Each character is tested as a one-character String, so the set must hold Strings,
			// not Characters, to match.
			if (_separadores.contains(caracter))
			{
				lista.add(_cadena.substring(j, i));
				j = i;
			}
		}
		// The tail after the last cut is always added, so an empty input yields one empty string.
		lista.add(_cadena.substring(j));
		return lista;
	}

	public static List<?> transformaString(String _cadena, String _separador)
	{
		// StringTokenizer treats every character of _separador as a delimiter and skips empty
		// tokens, so "a,,b" with "," gives "a" and "b".
		StringTokenizer st = new StringTokenizer(_cadena, _separador);
		Vector<Object> v = new Vector<Object>();
		v.addAll(Collections.list(st));
		return v;
	}

	public static List<?> transformaLong(String _cadena, String _separador)
	{
		StringTokenizer st = new StringTokenizer(_cadena, _separador);
		Vector<Object> v = new Vector<Object>();
		while (st.hasMoreElements())
			v.add(new Long(st.nextToken()));
		return v;
	}

	public static boolean esFecha(String dato)
	{
		try
		{
			// Slashes become dashes, then the day-first text is reordered to year-month-day, the
			// form java.sql.Date.valueOf reads; null, short input or text valueOf rejects all end
			// in the catch and return false.
			String sFecha = dato.replace('/', '-');
			sFecha = formatFecha(sFecha, "yyyy-mm-dd");
			Date.valueOf(sFecha);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String formatFecha(String _fechaOriginal, String _format)
	{
		String sFecha = _fechaOriginal.replace('/', '-');
		// Fixed positions assume a dd-mm-yyyy layout, day at 0-1, month at 3-4, year at 6-9;
		// shorter input throws StringIndexOutOfBoundsException. With format "yyyy-mm-dd" the
		// pieces come out in year-month-day order.
		String dia = sFecha.substring(0,2);
		String mes = sFecha.substring(3,5);
		String anio = sFecha.substring(6,10);
		String sResult = _format;
		sResult = sResult.replaceAll("dd", dia);
		sResult = sResult.replaceAll("mm", mes);
		sResult = sResult.replaceAll("yyyy", anio);

		return sResult;
	}
	/**
	 * Dadas dos fechas las diferencia y devuelve la diferencia de dias.
	 * d1 < d2 devuelve positivo
	 * d1 > d2 devuelve negativo
	 * d1 == d2 devuelve 0
	 */
	public static int dateDiffDays(java.util.Date d1, java.util.Date d2) {
		//diferencia en horas
		java.util.TimeZone tz = java.util.TimeZone.getDefault();
		// Adding each instant's own zone offset turns both into local wall-clock milliseconds, so
		// a daylight-saving shift between the dates neither loses nor adds an hour.
		long t1 = d1.getTime() + tz.getOffset(d1.getTime());
		long t2 = d2.getTime() + tz.getOffset(d2.getTime());
		// Hours and then days are truncated toward zero: 47 hours gives 1 day, and -47 hours gives
		// -1.
		int diferencia = (int) ( (t2 - t1) / (1000 * 60 * 60) );
		//en dias
		diferencia = diferencia / 24;
		return diferencia;

	}


	public static Hashtable<String, Field> obtenerCampos(Object obj) {
		// getDeclaredFields returns only fields declared by the runtime class itself, not
		// inherited ones.
		Field[] campos = obj.getClass().getDeclaredFields();

		Hashtable<String, Field> ht = new Hashtable<String, Field>(campos.length);
		for(int i=0; i<campos.length; i++) {
			// Keys are upper-cased for case-insensitive lookup; two fields differing only by case
			// share a key and the later one wins.
			ht.put(campos[i].getName().toUpperCase(), campos[i]);
		}

		return ht;
	}

	public static boolean isObligaFiltro(Class<?> _clase) throws Exception
	{
		// getMethod finds only public methods, inherited ones included, and invoking with a null
		// target requires the method to be static; a missing method throws NoSuchMethodException
		// and a null result fails on unboxing.
		Method isObligaFiltro = _clase.getMethod("isObligaFiltro");
		Boolean result = (Boolean)isObligaFiltro.invoke(null);
		return result.booleanValue();
	}

	/**
	 * Convert a Iterator to String separated by the separator provided.
	 */
	public static String stringToIN(Iterator<?> _iteKeys, String _separador)
	{
		String in = null;

		while (_iteKeys.hasNext())
		{
			Object key = _iteKeys.next();
			// in stays null until the first element, so an empty iterator returns null rather than
			// an empty string.
			if (in == null)
				in = key.toString();
			else
				in = in + _separador + key.toString();
		}
		return in;
	}

	public static double restaSegura(double op1, double op2, int precision) {
		// Both operands are scaled and rounded to whole longs before subtracting, avoiding binary
		// fraction error: 0.3 - 0.1 with precision 2 becomes (30 - 10) / 100 = 0.2 instead of
		// 0.19999999999999998.
		long mult = (long) Math.pow(10, precision);
		return ((double) Math.round(op1 * mult) - Math.round(op2 * mult)) / mult;
	}

	public static String stringToIN(String _str, String _separadorStr, String _separadorIn) {

		StringTokenizer sCodigos = new StringTokenizer(_str, _separadorStr);
		// The first token is taken unconditionally, so input with no tokens throws
		// NoSuchElementException; "1;2;3" with ";" and "," gives "1,2,3".
		String sIn = sCodigos.nextToken();
		while (sCodigos.hasMoreElements()) {
			sIn += _separadorIn + sCodigos.nextToken();
		}

		return sIn;
	}

	public static String formatDate(Calendar calendar, boolean onlyDate){
		if (calendar == null){
			return "";
		}
		DateFormat formatter;
		if (onlyDate){
			formatter = ApplicationConfigurationsFormatters.DATE_FORMAT;
		}else {
			formatter = ApplicationConfigurationsFormatters.DATE_TIME_FORMAT;
		}
		String res = formatter.format(calendar.getTime());
		if (res==null) return "";
		return res;
	}

	public static java.util.Date toDate(String dateString, String format) {
        if (dateString == null) return null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        ParsePosition pos = new ParsePosition(0);
        // Parsing with a ParsePosition returns null instead of throwing when nothing matches, and
        // stops at the end of the match, so trailing text is ignored.
        return formatter.parse(dateString, pos);
    }

	public static double round(double value, int decimalPlace) {
		   double power_of_ten = java.lang.Math.pow(10D, decimalPlace);
		   // Math.round rounds halves upward: round(3.14159, 2) scales to 314.159, rounds to 314
		   // and divides back to 3.14.
		   return ((double) Math.round (value * power_of_ten)) / power_of_ten;
	}

	public static String vectorToIN(Collection<?> inPadres)
	{
		String in = null;
		Iterator<?> iter =  inPadres.iterator();
		while ( iter.hasNext() ) {
			// Elements are cast to String, so any other type throws ClassCastException; each is
			// wrapped in single quotes, so ["A", "B"] becomes 'A','B', and an empty collection
			// returns null.
			String key = (String) iter.next();
			if (in == null)
				in = "'" + key.toString() + "'";
			else
				in = in + ",'" + key.toString() + "'";
		}
		return in;
	}

	public static String vectorToLongIN(Collection<?> inPadres)
	{
		String in = null;
		Iterator<?> iter =  inPadres.iterator();
		while ( iter.hasNext() ) {
			// Elements are joined by toString without quotes, as in 1,2,3; an empty collection
			// returns null.
			Object key = iter.next();
			if (in == null)
				in = key.toString();
			else
				in = in + "," + key.toString();
		}
		return in;
	}

	public static String timestampToStrFull(Timestamp t){
    	if (t==null) return "";
    	String s = t.toString();
    	// Timestamp.toString yields yyyy-mm-dd hh:mm:ss.fffffffff, so this builds ddmmyyyy from
    	// the date fields and appends everything after the space, fractional seconds included,
    	// with no separator between them.
    	return s.substring(8,10) + s.substring(5,7) + s.substring(0,4) + s.substring(11, s.length());
    }

	public static String emptyIfNull(String value){
		if (value==null) return "";
        return value;
	}

	public static String coalesce(String value, String anothervalue){
		if (value==null){
			return anothervalue;
		}
		return value;
	}

	public static String coalesce(Object value, String anothervalue){
		if (value==null){
			return anothervalue;
		}
		return value.toString();
	}

	//NullOrEmpty("") -> true
	//NullOrEmpty(null) -> true
	//NullOrEmpty("abc") -> false
	public static boolean NullOrEmpty(String value){
        if (value == null || value.equals("")){
        	return true;
        }

        return false;
	}

	public static boolean isTrue(Boolean operando)
	{
		// A null argument gives false instead of failing on unboxing.
		if (operando != null && Boolean.TRUE.equals(operando))
			return true;
		else
			return false;
	}

}
