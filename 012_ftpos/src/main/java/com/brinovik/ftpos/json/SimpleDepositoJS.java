package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

/**
 * Flat view of a Deposito: id, nombre and codigo.
 */
public class SimpleDepositoJS extends BasicIdJS {

	private String nombre;
	private String codigo;

	protected SimpleDepositoJS() {
	}

	/**
	 * deposito must not be null, because its getters are called right after super.
	 */
	public SimpleDepositoJS(Deposito deposito) {
		super(deposito);
		this.nombre = deposito.getNombre();
		this.codigo = deposito.getCodigo();
	}

	public String getNombre() {
		return nombre;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getCodigo() {
		return codigo;
	}

	protected void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
