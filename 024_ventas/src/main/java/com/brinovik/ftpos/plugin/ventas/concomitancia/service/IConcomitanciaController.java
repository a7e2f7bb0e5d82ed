/*
 * Declares the operations a controller offers for a concomitancia sale: loading its perspective,
 * opening and closing the concomitancia, adding and cancelling items, opening, totalling and
 * closing the receipt, printing items and taking payment. Most of them return a boolean, and the
 * interface itself sets no order for the calls.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.service;

import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AdicionarItemConcomitanteEvent;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;

public interface IConcomitanciaController {

	
	void loadPerspective();

	boolean abrirConcomitancia();
	boolean hasPermissionToOpen();
	
	boolean adicionarItem(ItemValor itemValor);
	
	boolean cancelarItem(ItemValor itemValor);

	boolean cancelarVenda();

	boolean abrirCupom();

	boolean fecharCupom();

	boolean imprimirItensComprovante(Valor valor);

	boolean efetuarPagamento();

	void adicionarProduto(AdicionarItemConcomitanteEvent evento);

	boolean fecharConcomitancia();

	/**
	 * Takes the discount total and the values total as two separate amounts, so a caller passes
	 * both rather than a single net figure.
	 */
	boolean totalizarCupom(BigDecimal totalDesconto, BigDecimal totalValores);

	boolean abrirFormasPagamento();

}
