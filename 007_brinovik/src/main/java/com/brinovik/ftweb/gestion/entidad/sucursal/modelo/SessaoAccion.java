/*
 * Records one cash movement made in a session, with its amount. The kind is a free String, so this
 * class itself accepts any code, not only the two named in its Javadoc.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;

/**
 * Cash withdrawal (sangria, tipo "1") or supply (suprimento, tipo "2") made during a cash
 * session.
 */
public class SessaoAccion extends Basic {

	private static final long serialVersionUID = 4218867129514207350L;

	private Sessao sessao;
	private String tipo;
	/**
	 * BigDecimal keeps the amount exact, with no binary rounding.
	 */
	private BigDecimal valor;

	public Sessao getSessao() {
		return sessao;
	}

	public void setSessao(Sessao sessao) {
		this.sessao = sessao;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
