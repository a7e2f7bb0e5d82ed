/*
 * Extends the base Tratamiento with two transient Boolean flags for exceeding the line and
 * quantity limits; Java serialization leaves them out, and they stay null until set. toString
 * builds its text from inherited fields only: type, norma, line count, unit count and orden.
 */
package com.brinovik.ftpos.valores.receta.modelo;

public class Tratamiento extends com.brinovik.ftweb.valores.receta.modelo.Tratamiento {

	private static final long serialVersionUID = 689092051347007978L;
	private transient Boolean superaLimiteRenglones;
	private transient Boolean superaLimiteCantidad;

	public Boolean getSuperaLimiteRenglones() {
		return superaLimiteRenglones;
	}

	public void setSuperaLimiteRenglones(Boolean superaLimiteRenglones) {
		this.superaLimiteRenglones = superaLimiteRenglones;
	}

	public Boolean getSuperaLimiteCantidad() {
		return superaLimiteCantidad;
	}

	public void setSuperaLimiteCantidad(Boolean superaLimiteCantidad) {
		this.superaLimiteCantidad = superaLimiteCantidad;
	}

	@Override
	public String toString() {
		return new StringBuilder("Tratamiento { Tipo:").append(tipoTratamiento.toString()).append("; Norma:").append(norma.toString()).append("; Renglones:").append(cantidadRenglones.toString()).append("; Unidades:").append(cantidadUnidades.toString()).append( "; Orden:").append(orden.toString()).append(" }").toString();
	}

}
