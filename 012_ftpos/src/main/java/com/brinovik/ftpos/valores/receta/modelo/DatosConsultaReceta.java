package com.brinovik.ftpos.valores.receta.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Datos devueltos en la consulta de recetas.
 *
 */
public class DatosConsultaReceta extends BasicId {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DatosConsultaReceta.class);

	/** Fecha de la consulta. */
	@JsonProperty
	private Calendar fecha;
	
	/** El numero de referencia de la consulta. */
	@JsonProperty
	private String nroReferencia;

	/** Las lineas devueltas en la consulta. */
	@JsonProperty
	private List<LineaConsultaReceta> lineas;

	/**
	 * Constructor para Json.
	 */
	protected DatosConsultaReceta() {
		
	}
	
	/**
	 * Datos de la consulta, sin lineas.
	 * @param fecha
	 * @param nroReferencia
	 */
	public DatosConsultaReceta(Calendar fecha, String nroReferencia) {
		// The lines stay null, so getLineas returns an empty list and tieneLineas returns false.
		this(fecha, nroReferencia, null);
	}

	/**
	 * Crea con copia defensiva y advertencia sobre numeros de linea duplicados.
	 * @param fecha
	 * @param nroReferencia
	 * @param lineas lineas devueltas por la consulta
	 */
	public DatosConsultaReceta(Calendar fecha, String nroReferencia, List<LineaConsultaReceta> lineas) {
		super();
		this.fecha = fecha;
		this.nroReferencia = nroReferencia;
		// A null list and an empty list are both stored as null, so getLineas and tieneLineas
		// treat them the same. The list is copied, so later changes to the caller's list do not
		// reach it, but the line objects are shared.
		this.lineas = CollectionUtils.isEmpty(lineas) ? null : new ArrayList<LineaConsultaReceta>(lineas);
		// Runs on the stored copy. It only logs and never removes or rejects a repeated line.
		advertirNrosDeLineaDuplicados(this.lineas);
	}

	/**
	 * Si la consulta de receta devolvio el mismo numero de linea mas de una vez,
	 * ese numero deja de ser una llave unica y la linea repetida no va a poder
	 * relacionarse con certeza con ningun item. Se advierte en el log.
	 * @param lineas
	 */
	private static void advertirNrosDeLineaDuplicados(List<LineaConsultaReceta> lineas) {
		if (CollectionUtils.isEmpty(lineas)) {
			return;
		}
		Set<String> vistos = new HashSet<String>();
		for (LineaConsultaReceta linea : lineas) {
			if (linea == null) {
				continue;
			}
			// Numbers are trimmed, so " 1" and "1" count as the same number. Null or blank numbers
			// are never reported.
			String nroLinea = StringUtils.trimToNull(linea.getNroLinea());
			// add returns false for a number already seen. There is one warning per repeat: three
			// lines numbered "2" give two warnings.
			if (nroLinea != null && !vistos.add(nroLinea)) {
				logger.warn(new StringBuilder("La consulta de receta devolvi\u00f3 el n\u00famero de l\u00ednea ")
						.append(nroLinea).append(" m\u00e1s de una vez: la l\u00ednea repetida no va a poder "
								+ "vincularse a un \u00edtem.").toString());
			}
		}
	}
	
	public Calendar getFecha() {
		return fecha;
	}

	void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public String getNroReferencia() {
		return nroReferencia;
	}

	void setNroReferencia(String nroReferencia) {
		this.nroReferencia = nroReferencia;
	}

	/**
	 * Devuelve las lineas devueltas en la consulta.
	 * @return
	 * 		una lista no modificable; vacia si no se obtuvo ninguna linea.
	 */
	public List<LineaConsultaReceta> getLineas() {
		return lineas != null ? Collections.unmodifiableList(lineas) : Collections.<LineaConsultaReceta>emptyList();
	}

	/**
	 * Indica si se devolvieron lineas en la consulta.
	 * @return
	 * 		true si se devolvieron.
	 */
	public boolean tieneLineas() {
		return CollectionUtils.isNotEmpty(this.lineas);
	}

	@Override
	public String toString() {
		// A null date prints as empty text, not "null".
		String fechaFormateada = fecha != null ? DateUtils.formatDateTime(fecha) : "";
		return String.format("DatosConsultaReceta [fecha=%s, nroReferencia=%s, lineas=%s]", fechaFormateada, nroReferencia,
				lineas);
	}

}
