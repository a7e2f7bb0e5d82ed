/*
 * POS variant of the supplier debit note. Its own TIPO_VALOR of 100 hides the parent's 70 when the
 * constant is referenced through this class.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class NotaDebitoProveedorPos extends NotaDebitoProveedor {


	private static final long serialVersionUID = 5978422915808100422L;

	public NotaDebitoProveedorPos() {
		super();
	
	}

	//***********************************************************************
	//POS
	public static final Long TIPO_VALOR = 100l;
	//***********************************************************************

}
