package com.brinovik.ftweb.condicion.modelo;

/**
 * A rule of a condition with the value its expression is evaluated with. rechaza says whether
 * meeting the rule rejects the condition or is required by it. Like CondicionEntidad, it keeps its
 * own id.
 */
public class CondicionRegla {

	private Long id;
	private Condicion condicion;
	private Regla regla;
	private String valor;
	private Boolean rechaza;

	public CondicionRegla() {}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Condicion getCondicion() {
		return condicion;
	}

	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}

	public Regla getRegla() {
		return regla;
	}

	public void setRegla(Regla regla) {
		this.regla = regla;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Boolean getRechaza() {
		return rechaza;
	}

	public void setRechaza(Boolean rechaza) {
		this.rechaza = rechaza;
	}
}
