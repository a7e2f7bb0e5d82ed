/*
 * Lists report types; the constructor sets each constant's tipo to text equal to its own name.
 */
package com.brinovik.ftpos.spool.impl.daruma;

public enum EnumTipoRelatorio {
	MF("MF"), MFD("MFD"), TDM("TDM"), NFP("NFP"), NFPTDM("NFPTDM"), SINTEGRA("SINTEGRA"), SPED("SPED"), VIVANOTA("VIVANOTA");
	private String tipo;
	EnumTipoRelatorio(String tipo){
		setTipo(tipo);
	}
	public String getTipo() {
		return tipo;
	}
	void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
