/*
 * Describes a transition between two value states, tied to an operation type and a value subtype
 * and guarded by a condition script. Equality considers only the operation type and the two
 * states. The audit text is built only from associations Hibernate has already loaded.
 */
package com.brinovik.ftweb.circuitosestado.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import java.io.Serializable;

import org.hibernate.Hibernate;

public class CambioEstado extends Basic 

implements Serializable {
	private static final long serialVersionUID = -203141342490527366L;
	
	/**
	 * The condition script is stored here as text and plays no part in equality or the audit text.
	 */
	private String scriptCondicion;

	private EstadoValor estadoOrigen;
	private EstadoValor estadoDestino;
	private SubTipoValorBase subTipoValor;	
	
	private TipoOperacionBase tipoOperacion;
	
	public EstadoValor getEstadoOrigen() {
		return estadoOrigen;
	}
	public void setEstadoOrigen(EstadoValor estado) {
		this.estadoOrigen = estado;
	}
	public EstadoValor getEstadoDestino() {
		return estadoDestino;
	}
	public void setEstadoDestino(EstadoValor estado) {
		this.estadoDestino = estado;
	}
	public TipoOperacionBase getTipoOperacion() {
		return tipoOperacion;
	}
	public void setTipoOperacion(TipoOperacionBase tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}
	public String getScriptCondicion() {
		return scriptCondicion;
	}
	public void setScriptCondicion(String scriptCondicion) {
		this.scriptCondicion = scriptCondicion;
	}

	public SubTipoValorBase getSubTipoValor() {
		return subTipoValor;
	}
	public void setSubTipoValor(SubTipoValorBase subTipoValor) {
		this.subTipoValor = subTipoValor;
	}
	
	public boolean equals(Object o){
		boolean result = false;
		try{		
			// scriptCondicion and subTipoValor are ignored, so two transitions that differ only in
			// them compare equal. A non-CambioEstado argument fails the cast and a null one fails
			// on the getter call; both exceptions are caught and give false.
			result = equalsNull(getTipoOperacion(), ((CambioEstado)o).getTipoOperacion()) && 
						equalsNull(getEstadoOrigen(), ((CambioEstado)o).getEstadoOrigen()) && 
						equalsNull(getEstadoDestino(), ((CambioEstado)o).getEstadoDestino());
		}catch(Exception e){}
		return result;
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = new String();

		// Hibernate.isInitialized is checked first so that building the audit text never triggers
		// a lazy load of an unloaded proxy; each part is skipped when the association is null or
		// has no name.
		if(Hibernate.isInitialized(getEstadoOrigen()) && getEstadoOrigen()!=null && getEstadoOrigen().getNombre()!=null)
			toString += "origen=" + getEstadoOrigen().getNombre();
		
		if(Hibernate.isInitialized(getEstadoDestino()) && getEstadoDestino()!=null && getEstadoDestino().getNombre()!=null){
			// Adds a ", " separator only after an earlier part, so origin A and destination B give
			// "origen=A, destino=B".
			toString += (toString.equals("")?"":", ") + "destino=" + getEstadoDestino().getNombre();
		}
			
		if(Hibernate.isInitialized(getTipoOperacion()) && getTipoOperacion()!=null && getTipoOperacion().getNombre()!=null){
			toString += (toString.equals("")?"":", ") +"tipoOp=" + getTipoOperacion().getNombre();
		}
		
		if(Hibernate.isInitialized(getSubTipoValor()) && getSubTipoValor()!=null && getSubTipoValor().getNombre()!=null){
			toString += (toString.equals("")?"":", ") + "subTipoValor="+getSubTipoValor().getNombre();
		}
		
		return formatearValorParaAuditar(toString);
	}
	
}
