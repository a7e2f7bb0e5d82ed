package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * 
 * Permite indicar a los plugins que tienen venda concomitante
 *  que abran el plugin de su respectivo código de barra.
 * 
 */
public class AbrirVendaConcomitanteEvent extends Event<Object> {

	private boolean prevenda;

	/**
	 * Carries no source; the only payload is the prevenda flag, which stays mutable so handlers
	 * can change it.
	 */
	public AbrirVendaConcomitanteEvent(boolean prevenda) {
		super(null);
		this.prevenda = prevenda;
	}

	public boolean isPrevenda() {
		return prevenda;
	}
	
	public void setPrevenda(boolean prevenda) {
		this.prevenda = prevenda;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + 
				(getSource()!=null? "(source=" + getSource() + ")" : "") +
				" prevenda= "+prevenda +
				", Id = "+getIdEvento();
	}
	
}
