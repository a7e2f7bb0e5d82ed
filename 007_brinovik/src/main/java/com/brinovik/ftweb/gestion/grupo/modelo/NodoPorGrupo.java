package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.gestion.INodoHabilitado;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

/**
 * Esta clase mantiene la relacion entre un Nodo y un Grupo
 * 
 */
public class NodoPorGrupo extends NodoPorGrupoAbstract implements INodoHabilitado {

	private static final long serialVersionUID = 1085681053340160934L;

	public static final String NODO_POR_GRUPO = "nodoPorGrupo";
	
	private String observacion;
	
	private Boolean habilitado;

	/**
	 * Constructor por defecto
	 */
	public NodoPorGrupo(){
		super();
		// Both constructors start a link as enabled.
		setHabilitado(Boolean.TRUE);
	}
	
	/**
	 * Constructor
	 * @param grupo
	 * @param nodo
	 */
	public NodoPorGrupo(AbstractGrupo grupo, Nodo nodo) {
		super(grupo, nodo);
		setHabilitado(Boolean.TRUE);
	}
	
	@Override
	public String getPropertyName(Object value) {
		return NODO_POR_GRUPO;
	}
	
	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	
	public Boolean getHabilitado() {
		// A null field is replaced by FALSE and stored, so getEstaHabilitado never unboxes null.
		if (this.habilitado == null)
			this.habilitado = Boolean.FALSE;
		return habilitado;
	}
	
	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public AbstractGrupo getGrupo() {
		return grupo;
	}

	public void setGrupo(AbstractGrupo grupo) {
		this.grupo = grupo;
	}
	
	/**
	 * Getter de campo calculado para visualizacion.
	 * @return estaHabilitado
	 */
	public String getEstaHabilitado() {
		return (getHabilitado()) ? "SI" : "NO";
	}
	
	@Override
	public String toString() {
		
		// Reads the field directly, so it can show null where getHabilitado would report false.
		return "NxG [g=" + getGrupo() + ", h=" + this.habilitado + "]"; 
	}
	
	/**
	 *  Genera un string apropiado para ser incluido en una auditoria,
	 *  tomado del contenido entre corchetes de toString().
	 * @return
	 */
	public String valorParaAuditar() {
		String toString = toString();
		// Keeps the text between the first "[" and the last "]". For example, "NxG [g=G1, h=true]"
		// becomes "g=G1, h=true".
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}
	
}
