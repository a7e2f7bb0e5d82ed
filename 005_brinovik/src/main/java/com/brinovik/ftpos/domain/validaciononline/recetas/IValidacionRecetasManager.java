package com.brinovik.ftpos.domain.validaciononline.recetas;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Builds the messages exchanged with the validating entity for an operation: authorization,
 * declaration, query, reversal and return.
 */
public interface IValidacionRecetasManager {

	/**
	 * Only three message kinds are listed here; reverso and devolucion have no constant of their
	 * own.
	 */
	public static enum TipoMensaje {AUTORIZACION, DECLARACION, CONSULTA};

	public Long getIdTipoFormato();
	
	/**
	 * Define si la operación necesita validar con el ente    
	 */
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter);

	public Long getIdTipoFormatoSelected(OperacionValorAdapterConvenio operacion);

	
	/**
	 * Genera el mensaje de autorizacion
	 */
	public Mensaje autorizacion(OperacionValorAdapterConvenio operacion) throws Exception;
	
	/**
	 * Genera el mensaje de declaracion
	 */
	public Mensaje declaracion(OperacionValorAdapterConvenio operacion) throws Exception;
	
	/**
	 * Genera el mensaje de consulta
	 */
	public Mensaje consulta(OperacionValorAdapterConvenio operacion) throws Exception;
	
	/**
	 * Genera el mensaje de reverso
	 */	
	public Mensaje reverso(OperacionValorAdapterConvenio operacion) throws Exception;

	public void cancelar(Valor v);

	/**
	 * Si 'order' es true, entonces asume que es la operacion de la orden de atencion
	 */
	public void fillEnteValidador(OperacionValorAdapterConvenio operacionValorAdapter, boolean order);

	/**
	 * parseDecimal throws ParseException on text it cannot read. The format methods turn
	 * BigDecimal and Calendar values into message text.
	 */
	public BigDecimal parseDecimal(String valor) throws ParseException;
	
	public String formatDecimal(BigDecimal valor);
	
	public String formatInteger(BigDecimal valor);

	public String formatDate(Calendar valor);
	
	public String formatTime(Calendar valor);

	/**
	 * Tells whether this implementation offers devolucion.
	 */
	public boolean supportsDevolutions();
	
	public Mensaje devolucion(OperacionValorAdapterConvenio operacion) throws Exception;

	public Entidad.PisarPrecioPorValidacion getPisarPreciosPorValidacion(OperacionValorAdapterConvenio operacion);

	public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor);

	public NodoPorEntidad getNodoPorEntidadVersionesAdesfa(Valor valor);
}
