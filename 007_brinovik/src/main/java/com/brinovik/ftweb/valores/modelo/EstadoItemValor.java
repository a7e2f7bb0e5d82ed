/*
 * Item states with fixed integer ids. The lookup scans values() and returns the matching constant,
 * or null for a null or unknown id such as 3.
 */
package com.brinovik.ftweb.valores.modelo;

public enum EstadoItemValor {

	NORMAL(1), 
	CANCELADO(2);
	
	private Integer id;
	
	EstadoItemValor(Integer id) {
		this.id = id;
	}
	
	public Integer getId() {
		return id;
	}
	
	public static EstadoItemValor getEstadoItemValorPorID(Integer id) {
		if (id != null)
		{
			for (EstadoItemValor eiv : EstadoItemValor.values()) {
				if (eiv.id.equals(id)) {
					eiv.id = id;
					return eiv;
				}
			}
			return null;
		}

		return null;
	}
}
