package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Adds a product to the concomitant sale. The source is the product code as typed; quantidade is
 * the number of units.
 */
public class AdicionarItemConcomitanteEvent extends Event<String> {

	private int quantidade;

	public AdicionarItemConcomitanteEvent(String codigoProduto) {
		super(codigoProduto);
	}

	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
}
