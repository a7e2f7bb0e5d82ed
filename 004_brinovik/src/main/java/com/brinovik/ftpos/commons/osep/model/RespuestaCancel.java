/*
 * Maps an 89-character answer line onto a return code, a date-time, two 25-character names and a
 * 12-character transaction code. fixedformat4j reads the line through the annotated getters and
 * fills the fields through their setters. getReturnCodeDesc turns the return code into a message.
 */
package com.brinovik.ftpos.commons.osep.model;

import com.ancientprogramming.fixedformat4j.annotation.Field;
import com.ancientprogramming.fixedformat4j.annotation.FixedFormatPattern;
import com.ancientprogramming.fixedformat4j.annotation.Record;

import java.util.Date;

/**
 * The slices run back to back from offset 1 to offset 89. filler1 sits between the return code and
 * the date.
 */
@Record
public class RespuestaCancel  {

	Integer returnCode;
	Integer filler1;
	Date fechaHora;
	String apellidoNombreBenef;
	String apellidoNombrePrestador;
	String codTrx;

    @Field(offset = 1, length = 4)
    public Integer getReturnCode() {
        return returnCode;
    }

    public String getReturnCodeDesc() {
    	// Only 0 and 1000 are known codes, and any other value gives the generic text. A null
    	// returnCode throws NullPointerException on unboxing.
    	switch(returnCode) {
    	case 0: return "OK - La Trx graba datos en el server. Consultar flags por posibles discrepancias";
    	case 1000: return "Transaccion No Valida - No Actualizo datos en el servidor.";
    	default: return "Error Desconocido";
    	}
    }


    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    @Field(offset = 5, length = 9)
    public Integer getFiller1() {
        return filler1;
    }

    public void setFiller1(Integer filler1) {
        this.filler1 = filler1;
    }

    /**
     * The date takes fourteen characters in the pattern ddMMyyyyHHmmss: day, month, year, hours,
     * minutes, seconds. The getter and setter are named Fecha though the field is fechaHora, and
     * the library pairs them by the method name.
     */
    @Field(offset = 14, length = 14)
    @FixedFormatPattern(value = "ddMMyyyyHHmmss")
    public Date getFecha() {
        return fechaHora;
    }

    public void setFecha(Date fecha) {
        this.fechaHora = fecha;
    }


    @Field(offset = 28, length = 25)
    public String getApellidoNombreBenef() {
        return apellidoNombreBenef;
    }

    public void setApellidoNombreBenef(String apellidoNombreBenef) {
        this.apellidoNombreBenef = apellidoNombreBenef;
    }

    @Field(offset = 53, length = 25)
    public String getApellidoNombrePrestador() {
        return apellidoNombrePrestador;
    }

    public void setApellidoNombrePrestador(String apellidoNombrePrestador) {
        this.apellidoNombrePrestador = apellidoNombrePrestador;
    }

    @Field(offset=78, length = 12)
    public String getCodTrx() {
		return codTrx;
	}

	public void setCodTrx(String codTrx) {
		this.codTrx = codTrx;
	}

}
