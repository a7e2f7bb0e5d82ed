package com.brinovik.ftpos.spool.impl.pafecf;

/**
 * The state consumer campaign a fiscal coupon is closed under. PADRAO is the plain closing; the
 * drivers add each campaign's lines to the closing message, and Paraíba Legal also prints the
 * message set by the sale.
 */
public enum Campanha {
	PADRAO, MINAS_LEGAL, CUPOM_MANIA, NOTA_LEGAL, PARAIBA_LEGAL;

	private String mensagem;

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
