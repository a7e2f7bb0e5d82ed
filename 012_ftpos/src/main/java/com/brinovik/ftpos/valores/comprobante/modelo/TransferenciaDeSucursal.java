package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

/**
 * Documento de Compra por Transferencia de Mercaderia entre Plantas - POS / Factura de Compra por Salida de Mercaderia entre Sucursales - FT
 * 
 *
 */
public class TransferenciaDeSucursal extends FacturaCompra {


	private static final long serialVersionUID = 2146011423602489989L;
	
	
	/**
	 * The POS id from TipoValor; TransferenciaDeSucursalFT hides it with
	 * ID_TRANSFERENCIA_DE_SUCURSAL.
	 */
	public static final Long TIPO_VALOR = TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS;
	
}
