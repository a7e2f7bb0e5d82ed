package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * Fiscal printer movement recorded for a cash session and an operation.
 */
public class MovimentoECF extends Basic {

	private static final long serialVersionUID = 6090157374123510287L;

	private Sessao sessao;
	private Long operacion;

	public Sessao getSessao() {
		return sessao;
	}

	public void setSessao(Sessao sessao) {
		this.sessao = sessao;
	}

	public Long getOperacion() {
		return operacion;
	}

	public void setOperacion(Long operacion) {
		this.operacion = operacion;
	}
}
