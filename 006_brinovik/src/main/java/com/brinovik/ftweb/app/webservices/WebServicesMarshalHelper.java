/*
 * Static helpers and the method and parameter names for web service calls: it converts
 * comma-separated id strings to and from lists, and builds log messages for the start and end of a
 * call.
 */
package com.brinovik.ftweb.app.webservices;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WebServicesMarshalHelper {

	public static final String SUCURSAL_WEB_SERVICE_METHOD = "sucursal";
	/**
	 * Several parameter constants below share the value "idNodo", so they name the same request
	 * parameter.
	 */
	public static final String SUCURSAL_PARAMETRO_ID_NODO = "idNodo";
	
	public static final String HISTORICO_CLIENTE_WEB_SERVICE_METHOD = "historicoCliente";
	public static final String HISTORICO_CLIENTE_PARAMETRO_ID_CLIENTE = "idCliente";
	public static final String HISTORICO_CLIENTE_PARAMETRO_ID_NODO = "idNodo";
	public static final String HISTORICO_CLIENTE_PARAMETRO_CANTIDAD_DIAS = "cantidadDias";
	
	public static final String INTERCONSULTA_STOCK_WEB_SERVICE_METHOD = "interconsultaStock";
	public static final String INTERCONSULTA_STOCK_PARAMETRO_ID_PRODUCTOS = "idProductos";
	public static final String INTERCONSULTA_STOCK_PARAMETRO_ID_NODO = "idNodo";
	public static final String INTERCOSULTA_STOCK_PARAMETRO_NODOS_A_LISTAR = "idNodosListar";
	
	public static final String GENTK_WEB_SERVICE_METHOD = "generadortk";
	public static final String TOKEN_MANAGER_PARAMETRO_ID_USUARIO = "idUsuario";
	public static final String TOKEN_MANAGER_PARAMETRO_ALIAS_EMPRESA = "aliasEmpresa";
	public static final String TOKEN_MANAGER_APP = "tokenManager";

	public static final String HISTORICO_MOVIMIENTOS_WEB_SERVICE_METHOD = "historicoMovimientos";
	public static final String HISTORICO_MOVIMIENTOS_PARAMETRO_ID_PRODUCTOS = "idProductos";
	public static final String HISTORICO_MOVIMIENTOS_PARAMETRO_ID_NODO = "idNodo";
	public static final String HISTORICO_MOVIMIENTOS_PARAMETRO_FECHA_DESDE = "fechaD";
	public static final String HISTORICO_MOVIMIENTOS_PARAMETRO_FECHA_HASTA = "fechaH";
	public static final String HISTORICO_MOVIMIENTOS_RESULT_COMPRA = "C";
	public static final String HISTORICO_MOVIMIENTOS_RESULT_VENTA = "V";
	public static final String HISTORICO_MOVIMIENTOS_DATE_FORMAT = "yyyy-MM-dd";
	
	public static final String PARAMETRO_ID_NODO = "idNodo";
	public static final String PARAMETRO_ALIAS_EMPRESA = "aliasEmpresa";
	public static final String PARAMETRO_ID_USUARIO = "idUsuario";
	public static final String PARAMETRO_ALIAS_USUARIO = "aliasUsuario";
	public static final String PARAMETRO_PUESTO_VENTA = "puestoVenta";
	
	/**
	 * Separator shared by the parsing and joining methods, which keeps their formats compatible.
	 */
	private static final String COMMA = ",";
	
	/**
	 * Splits on commas and parses each piece with Long.valueOf; "3,7" gives [3, 7]. A null input
	 * gives an empty list. An empty string, a leading comma or a space next to a number makes a
	 * piece that Long.valueOf rejects with NumberFormatException, while trailing commas are
	 * dropped by split.
	 */
	public static List<Long> getIDListFromString(String stringIDList) {
		
		List<Long> idList = new ArrayList<Long>();
		
		if (stringIDList != null) {
			String[] stringIDs = stringIDList.split(COMMA);
			for (String stringID : stringIDs) {
				idList.add(Long.valueOf(stringID));
			}
			
			return idList;
		}

		return idList;
	}

	/**
	 * Joins the ids of the products with commas; a separator is added before each element once the
	 * builder is non-empty. A null or empty collection gives "".
	 */
	public static String getStringFromObjectsList(Collection<? extends ProductoBase> objectsList) {
		
		StringBuilder result = new StringBuilder();
		
		if (objectsList != null) {
			for (ProductoBase object : objectsList) {
				
				if (result.length() != 0) {
					result.append(COMMA);
				}
				result.append(object.getId());
			}
		}

		return result.toString();
	}

	/**
	 * Same joining for plain ids: [4, 9] gives "4,9", and a null element is appended as "null".
	 */
	public static String getStringFromObjectsList(List<Long> objectsList) {
		
		StringBuilder result = new StringBuilder();
		
		if (objectsList != null) {
			for (Long object : objectsList) {
				
				if (result.length() != 0) {
					result.append(COMMA);
				}
				result.append(object);
			}
		}

		return result.toString();
	}
	
	/**
	 * Builds a start-of-call log line from the method name and caller details, each passed through
	 * Util.emptyIfNull; every field ends with "; ", including the last one.
	 */
	public static String getInfoEjecucion(String method, String idNodoStr, String	aliasEmpresa,
			String idUsuario, String aliasUsuario, String puestoVenta) {

		String info = "Ejecutando Servicio Web '" + method + "': "; 
		info += "idNodo = " + Util.emptyIfNull(idNodoStr) + "; ";
		info += "aliasEmpresa = " + Util.emptyIfNull(aliasEmpresa) + "; ";
		
		info += "idUsuario = " + Util.emptyIfNull(idUsuario) + "; ";
		info += "aliasUsuario = " + Util.emptyIfNull(aliasUsuario) + "; ";
		info += "puestoVenta = " + Util.emptyIfNull(puestoVenta) + "; ";
		
		return info;
	}
	
	/**
	 * Closing log line to pair with getInfoEjecucion for the same method name.
	 */
	public static String getInfoFinalizacion(String method) {

		return "Finalizando Servicio Web '" + method + "'";
	}
	
}
