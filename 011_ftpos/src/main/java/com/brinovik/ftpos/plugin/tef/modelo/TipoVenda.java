package com.brinovik.ftpos.plugin.tef.modelo;

public enum TipoVenda {
	/**
	 * Define o tipo de opção escolhida para pagamento. Padrão a vista.
	 * */
	AVISTA, PARCELADO_SEM_JUROS, PARCELADO_COM_JUROS
}
