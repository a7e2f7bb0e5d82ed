/*
 * Declares the contract for building, printing and showing reports, together with the PARAM_
 * string constants that name the entries of the parameter maps its methods take.
 */
package com.brinovik.ftpos.commons.report;

import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftweb.spool.ImpresionRaw;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public interface IReportManager {

	public static final String PARAM_TITULO="titulo";
	public static final String PARAM_NODO="nodo";
	public static final String PARAM_USUARIO="usuario";
	public static final String PARAM_VALOR_ID="valor_id";
	public static final String PARAM_VALORES="valores";
	public static final String PARAM_ITEM_VALOR_ID  = "item_valor_id";
	public static final String PARAM_NOMBRE_ENTIDAD = "nombre_entidad";
	public static final String PARAM_TIPO_REPORTE = "tipo_reporte";
	public static final String PARAM_FACTURAS_ID = "facturas_id";
	public static final String PARAM_ORDEN = "orden";
	public static final String PARAM_IS_TICKET ="isTicket" ;
	public static final String PARAM_IS_MUESTRA_STOCK ="isMuestraStock" ;
	public static final String PARAM_ES_RECLAMOS_SUGERIDOS ="esReclamosSugeridos" ;
	public static final String PARAM_TIPO_GRUPO_NOMBRE ="tipoGrupo_name" ;
	public static final String PARAM_TIPO_GRUPO_ID ="tipoGrupo_id" ;
	
	/**
	 * No method declared in this interface takes or returns this enum.
	 */
	public enum ReportFormat {
		PDF,
		TXT,
		CSV
	}
	
	IImpresionManager	getImpresionManager();

	IDispositivoManager getDispositivoManager();

	/**
	 * Each execute overload returns a byte array; the overloads with a rows argument also take a
	 * List of rows alongside the parameter map.
	 */
	byte[] execute(String nombreReporte, Map<?,?> parameters);
	
	byte[] execute(String nombreReporte, Map<?,?> parameters, List<?> rows);
	
	byte[] execute(ImpresionRaw impresionRaw, Map<?,?> initialParameters);
	
	byte[] execute(ImpresionRaw impresionRaw, Map<?,?> initialParameters, List<?> rows);
	
	void print(String nombreReporte, byte[] contenidoRaw);

	void print(String nombreReporte, String parameters);

	/**
	 * maxCopies is a boxed Short, so callers can pass null as well as a number.
	 */
	void print(String nombreReporte, String parameters, Short maxCopies);

	void print(String nombreReporte, Map<?,?> parameters);
	
	void print(ImpresionRaw imp, Map<?,?> parametros);

	/**
	 * Unlike execute and print, the showReport family takes a map typed with String keys and
	 * Object values, plus the Acciones to use.
	 */
	void showReport(Map<String, Object> parameters, Acciones acciones);
	
	void showReport(Map<String, Object> parameters, Acciones acciones,Shell shell);

	void showReportDesc(Map<String, Object> parameters, Acciones acciones,Shell shell);

	/**
	 * Each row is itself an Iterable of Object values, given alongside a separate Iterable of
	 * header strings.
	 */
	void printCsv(String name, Iterable<String> headers, Iterable<Iterable<Object>> rows);
	

}
