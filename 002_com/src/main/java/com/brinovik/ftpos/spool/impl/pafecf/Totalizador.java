package com.brinovik.ftpos.spool.impl.pafecf;

/**
 * A partial totalizer of a Z reduction (R03 record): its code and accumulated value, kept as text.
 */
public class Totalizador {

	private String codigo;
	private String valor;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
