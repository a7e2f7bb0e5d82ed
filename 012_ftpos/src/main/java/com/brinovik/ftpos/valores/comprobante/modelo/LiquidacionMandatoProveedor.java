/*
 * Returns the inherited TipoValor after setting its IVA code to "LI" on each call.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

public class LiquidacionMandatoProveedor extends FacturaCompra {

	private static final long serialVersionUID = -1665556865443598993L;

	@Override
	public TipoValor getTipoValor() {
		TipoValor tv = super.getTipoValor();
		
		tv.setCodigoIva("LI");
		
		return tv;
	}
}
