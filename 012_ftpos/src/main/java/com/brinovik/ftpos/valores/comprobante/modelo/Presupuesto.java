/*
 * Quote modelled as a Factura subtype with its own TIPO_VALOR 178. It reuses the inherited item
 * set, typed as ItemPresupuesto, and its initialize also initializes the value type.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import java.util.Set;

import org.hibernate.HibernateException;

/**
 * Modela un Presupuesto a un cliente.
 * @see Nodo
 * @see Valor
 * 
 *
 */
public class Presupuesto extends Factura {
	


	private static final long serialVersionUID = 331251657879904733L;

	
	/******************************************************************************************** 
	 **********VARIABLES SPRING**********/
	
	public static final Long TIPO_VALOR=178L;

	
	/**
	 * The parent initializes first, then the TipoValor; a null TipoValor throws
	 * NullPointerException here.
	 */
	@Override
	public void initialize() throws HibernateException {
		super.initialize();

		super.getTipoValor().initialize();
		return;
	}
	
	@SuppressWarnings("unchecked")
	public Set<ItemPresupuesto> getItemsPresupuesto(){

		return (Set<ItemPresupuesto>) getItemsValor();
	}

	/**
	 * Items are stored in the shared inherited set, so getItemsValor sees the same elements.
	 */
	@SuppressWarnings("unchecked")
	public void setItemsPresupuesto(Set<ItemPresupuesto> itemsPresupuesto){
		 setItemsValor(itemsPresupuesto);
	}	
}
