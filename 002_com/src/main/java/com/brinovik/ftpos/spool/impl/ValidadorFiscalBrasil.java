/*
 * Adds an open-coupon flag that only subclasses can write, and a plain string message list kept
 * separate from the inherited ValidatorMessage buffer.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.util.ArrayList;

public abstract class ValidadorFiscalBrasil extends ValidadorFiscalDLL {

	protected boolean cupomAberto = false;
	private final ArrayList<String> msgList = new ArrayList<>();

	public ValidadorFiscalBrasil(Dispositivo dispositivo) {
		super(dispositivo);
	}

	public boolean isCupomAberto() {
		return cupomAberto;
	}

	public void addMensagem(String msg) {
		msgList.add(msg);
	}

	public ArrayList<String> getMsgList() {
		return msgList;
	}

	/**
	 * Does not call super, so only the string list is emptied; the inherited buffer keeps its
	 * messages until pop.
	 */
	@Override
	public void clear() {
		msgList.clear();
	}

}
