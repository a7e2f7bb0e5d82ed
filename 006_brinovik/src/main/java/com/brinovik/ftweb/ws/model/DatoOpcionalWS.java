/*
 * Pairs an optional-data kind with its string value; each kind carries the identifier sent for it,
 * so FCE_CBU_EMISOR yields "2101" from getIdAfip. The dato field is read and written through
 * getOpcion and setOpcion.
 */
package com.brinovik.ftweb.ws.model;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class DatoOpcionalWS {
	public static enum DatoEnum { 
		FCE_CBU_EMISOR("2101"), 					//CBU del emisor
		FCE_ALIAS_EMISOR("2102"), 					//Alias del emisor
		FCE_ANULACION("22"), 						//Para informar que el comprobante está ANULADO
		FCE_REFERENCIA_COMERCIAL("23"),
		FCE_SISTEMA_TRANSMISION("27");
		
		//Obtiene el codigo o ID de AFIP para Opcionales en un Comprobante
		String idAfip;
		
		DatoEnum(String id){
			this.idAfip = id;
		}
		
		public String getIdAfip(){
			return this.idAfip;
		}
	}
	
	private DatoEnum dato;
	private String valor;

	protected DatoOpcionalWS(){
	}

	public DatoOpcionalWS(DatoEnum opcion, String valor){
		this.dato = opcion;
		this.valor = valor;
	}
	
	public DatoEnum getOpcion() {
		return dato;
	}

	public void setOpcion(DatoEnum opcion) {
		this.dato = opcion;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DatoOpcional [");
		builder.append(dato);
		builder.append(" = ");
		builder.append(valor);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		// Hashes only the kind, which stays consistent with equals since equal objects share a
		// kind; entries differing only in valor get the same hash.
		return Objects.hash(dato);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DatoOpcionalWS other = (DatoOpcionalWS) obj;
		// StringUtils.equals treats two null values as equal and null against any text as
		// different.
		if(	dato == other.dato &&  
			StringUtils.equals(valor, other.valor) ) return true;
		return false;
	}

	@Override
	public DatoOpcionalWS clone(){
		return new DatoOpcionalWS(dato, valor);
	}
}
