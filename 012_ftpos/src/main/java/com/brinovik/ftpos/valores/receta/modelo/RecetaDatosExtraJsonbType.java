/*
 * Binds RecetaDatosExtra to the generic JsonbPojoUserType by passing its class to the parent
 * constructor.
 */
package com.brinovik.ftpos.valores.receta.modelo;

import com.brinovik.common.utils.JsonbPojoUserType;

public class RecetaDatosExtraJsonbType extends JsonbPojoUserType<RecetaDatosExtra> {

	public RecetaDatosExtraJsonbType() {
		super(RecetaDatosExtra.class);
	}

}
