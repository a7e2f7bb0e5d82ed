package com.brinovik.ftpos.plugin.ventas.model;

/**
 * Callers call beforeElementsAdded, add the whole batch, then call elementsAdded once with the
 * index of the last element added.
 */
public interface ListListener{
	//El uso de estos metodos previenen un continuo disparo de eventos agregando de a un elemento por vez
	
	//Indica que se van a comenzar a agregar une elementos
	void beforeElementsAdded();
	
	//Indica que ya se finalizo de agregar los elementos
	void elementsAdded(int lastIndex);	
}
