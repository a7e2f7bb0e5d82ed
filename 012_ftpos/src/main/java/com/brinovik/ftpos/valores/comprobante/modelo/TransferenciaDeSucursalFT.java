package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

/**
 * Documento de Compra por Transferencia de Mercaderia entre Plantas - POS / Factura de Compra por Salida de Mercaderia entre Sucursales - FT
 * 
 *
 */
public class TransferenciaDeSucursalFT extends TransferenciaDeSucursal {

	private static final long serialVersionUID = -2850066822024637815L;
	
	/**
	 * Hides the parent's POS id. Because it is static, the referenced class decides the value.
	 */
	public static final Long TIPO_VALOR = TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL;
	
}
