/*
 * Maps the fixed-width footer of an OSEP reply with fixedformat4j, whose offsets are 1-based. It
 * holds two 9-digit totals in columns 1-18, a 12-character reference in 19-30, a 14-digit
 * timestamp in 31-44 and a 12-character authorization number in 45-56. The *Desc methods only
 * build display labels and are not mapped.
 */
package com.brinovik.ftpos.commons.osep.model;

import com.ancientprogramming.fixedformat4j.annotation.Field;
import com.ancientprogramming.fixedformat4j.annotation.FixedFormatPattern;
import com.ancientprogramming.fixedformat4j.annotation.Record;

import java.util.Date;

@Record
public class FooterRta {

	Integer totalReceta;
	Integer totalOS;

	String codRef;
	Date fechaHora;
	String nroAut;

	@Field(offset = 1, length = 9)
	public Integer getTotalReceta() {
        return totalReceta;
    }
			
	public String getTotalRecetaDesc()  {
		return "Total receta: " + totalReceta;
	}	

	
	@Field(offset = 10, length = 9)
	public Integer getTotalOS() {
        return totalOS;
    }
			
	public String getTotalOSDesc()  {
		return "Total Os" + totalOS;
	}

	

	@Field(offset = 19, length = 12)
	public String getCodRef() {
        return codRef;
    }

	public String getCodRefDesc() {
		return "Codigo Referencia" + codRef;
	}

	
	/**
	 * The annotated getter pairs with setFecha by name, while the value lives in fechaHora. The
	 * pattern reads year, month, day, hour, minute and second as 14 digits.
	 */
	@Field(offset = 31, length = 14)
	@FixedFormatPattern("yyyyMMddHHmmss")
	public Date getFecha() {
		return fechaHora;
	}


	@Field(offset = 45, length = 12)
	public String getNroAut() {
        return nroAut;
    }

	public String getNroAutDesc() {
		return "Numero Autorizacion: " + nroAut;
	}


	public void setTotalReceta(Integer totalReceta) {
		this.totalReceta = totalReceta;
	}


	public void setTotalOS(Integer totalOS) {
		this.totalOS = totalOS;
	}


	public void setCodRef(String codRef) {
		this.codRef = codRef;
	}


	public void setFecha(Date fecha) {
		this.fechaHora = fecha;
	}


	public void setNroAut(String nroAut) {
		this.nroAut = nroAut;
	}
	

}
