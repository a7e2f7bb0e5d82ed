/*
 * Ties ComprobanteDatosExtra to the generic JsonbPojoUserType by passing its class to the parent
 * constructor.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.common.utils.JsonbPojoUserType;

public class ComprobanteDatosExtraJsonbType extends JsonbPojoUserType<ComprobanteDatosExtra> {

	public ComprobanteDatosExtraJsonbType() {
		super(ComprobanteDatosExtra.class);
	}

}
