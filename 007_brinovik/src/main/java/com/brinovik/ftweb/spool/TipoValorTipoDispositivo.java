/*
 * Ties a value type to a device type through a clave and valor string pair, so a setting can
 * differ for each value type on a given device type. buscarValor looks up a setting in a loaded
 * collection, and valorParaAuditar renders the row for auditing without touching associations that
 * were never loaded.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Collection;

import org.hibernate.Hibernate;

public class TipoValorTipoDispositivo extends Basic {

	private static final long serialVersionUID = -601762373267180870L;

	/**
	 * Lists the keys accepted by buscarValor. The stored clave must equal the constant's name
	 * exactly, and the comparison is case-sensitive.
	 */
	public static enum Claves {
		AUTONUMERA 
	}

	private TipoValorBase tipoValor;
	private TipoDispositivo tipoDispositivo;
	private String clave;
	private String valor;

	public TipoValorBase getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}

	public TipoDispositivo getTipoDispositivo() {
		return tipoDispositivo;
	}

	public void setTipoDispositivo(TipoDispositivo tipoDispositivo) {
		this.tipoDispositivo = tipoDispositivo;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * Returns the valor of the first entry whose clave equals clave.toString() and whose tipoValor
	 * equals tipoValorBase. It returns null when lista is null or no entry matches. A null clave
	 * or tipoValorBase throws NullPointerException once the list has at least one element.
	 */
	public static String buscarValor(Claves clave, Collection<TipoValorTipoDispositivo> lista, TipoValorBase tipoValorBase) {
		if (lista == null) return null;
		for (TipoValorTipoDispositivo tvtd : lista) {
			if (clave.toString().equals(tvtd.getClave()) && tipoValorBase.equals(tvtd.getTipoValor()) )
				return tvtd.getValor();
		}		
		return null;
	}
	
	@Override
	public String valorParaAuditar(){
		String auditar = new String();
		// isInitialized is checked before getNombre, so an unloaded lazy association is left out
		// rather than loaded.
		if (Hibernate.isInitialized(getTipoValor()) && getTipoValor() != null && getTipoValor().getNombre() != null) auditar += "tipoValor=" + getTipoValor().getNombre();
		if (valor != null) {
			// A separator goes in only after earlier text. With no tipoValor, valor "S" and a
			// device named X, the result is "valor=S, tipoDispositivo=X" before formatting.
			auditar += auditar.equals("") ? "" : ", "; 
			auditar += "valor=" + valor;
		}
		if (Hibernate.isInitialized(getTipoDispositivo()) && getTipoDispositivo() != null && getTipoDispositivo().getNombre() != null){
			auditar += auditar.equals("") ? "" : ", "; 
			auditar += "tipoDispositivo=" + getTipoDispositivo().getNombre(); 
		}
		return formatearValorParaAuditar(auditar);
	}
	

}
