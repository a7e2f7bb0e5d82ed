/*
 * Reads an error answer, a 4-digit return code followed by a 150-character message, into a
 * Respuesta whose isError returns true. The return code is kept in the header, not in a field of
 * its own.
 */
package com.brinovik.ftpos.commons.osep.model;

import com.ancientprogramming.fixedformat4j.annotation.Field;
import com.ancientprogramming.fixedformat4j.annotation.Record;

@Record
public class RespuestaError extends Respuesta {

	String mensajeError;

	/**
	 * The header must exist before fixedformat4j calls setReturnCode, because that setter writes
	 * into it.
	 */
	public RespuestaError() {
		this.setHeader(new HeaderRta());
	}

	@Override
	public boolean isError() {
		return true;
	}

    @Field(offset = 1, length = 4)
    public Integer getReturnCode() {
        return this.getHeader().getReturnCode();
    }

    public void setReturnCode(Integer returnCode) {
        this.getHeader().setReturnCode(returnCode);
    }


    @Field(offset = 5, length = 150)
    public String getMensajeError() {
        return mensajeError;
    }

    public void setMensajeError(String mensajeError) {
        this.mensajeError = mensajeError;
    }



}
