/*
 * Customer receipt built on ComprobanteLiquidacion. The customer is stored as the inherited
 * entity, and initialize also initializes the value type. The gross total is recomputed from the
 * principal amount and the general discount.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import java.math.BigDecimal;

import org.hibernate.HibernateException;

public class ReciboCliente extends ComprobanteLiquidacion {
	
	private static final long serialVersionUID = 4699625281843364590L;

	public ReciboCliente() {
		super();


	}
	
	public void setCliente(Cliente _cliente){
		setEntidad(_cliente);
	}

	/******************************************************************************************** 
	 **********VARIABLES SPRING**********/
	
	
	public static final Long TIPO_VALOR = new Long(19);

	
	/**
	 * The parent initializes first, then the TipoValor; a null TipoValor throws
	 * NullPointerException.
	 */
	@Override
	public void initialize() throws HibernateException {
		super.initialize();

		super.getTipoValor().initialize();
		return;
	}
	
	/**
	 * Devuelve el importe bruto total
	 * <br>totalBruto = montoPrincipal + descuentoGeneral
	 * */
	@Override
	public BigDecimal getTotalBruto(){

		// With montoPrincipal 100 and descuentoGeneral -10 this gives 90; a null from either
		// getter makes add throw NullPointerException.
		BigDecimal calculaTotal = getMontoPrincipal().add(getDescuentoGeneral());//ojo que el DescuentoGeneral viene negativo
		return calculaTotal;
	}

}
