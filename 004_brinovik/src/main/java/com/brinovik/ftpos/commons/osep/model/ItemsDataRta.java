/*
 * Maps one 35-character item line of an OSEP answer onto Integer fields through fixedformat4j.
 * Each @Field on a getter gives the 1-based offset and length of its slice, and the library fills
 * the field through the setter of the same name. Each one-digit field is a status flag, and its
 * Desc method turns the code into a readable Spanish message. porcCobertura, precioUnitario,
 * montoCargoOS and filler carry plain values with no message. A Desc method must be called only
 * after its field has been set.
 */
package com.brinovik.ftpos.commons.osep.model;

import com.ancientprogramming.fixedformat4j.annotation.Field;
import com.ancientprogramming.fixedformat4j.annotation.Record;

/**
 * The trailing numbers on the fields repeat each slice's length. The slices run back to back from
 * offset 1 to offset 35 with no gap.
 */
@Record
public class ItemsDataRta {

	Integer cantUnidades;//1
	Integer codigoFarmaco;//1
	Integer tamFarmaco;//1
	Integer fPorcCobertura;//1
	Integer porcCobertura;//5
	Integer fPrecioUnitario;//1
	Integer precioUnitario;//9
	Integer montoCargoOS;//9
	Integer plan;//1
	Integer filler;//6

    @Field(offset = 1, length = 1)
    public Integer getCantUnidades() {
        return cantUnidades;
    }

    public String getCantUnidadesDesc() {
    	// The switch unboxes the Integer, so a null cantUnidades throws NullPointerException
    	// before any case is tried. Any code other than 0 to 2 falls to the unknown-error text.
    	switch (cantUnidades) {
    	case 0: return "Cant Unidades: OK - Correcto";
    	case 1: return "Cant Unidades: No valido o no legible";
    	case 2: return "Cant Unidades: Las unidades no coinciden con la receta autorizada por OSEP";
    	default: return "Cant Unidades: Error desconocido";
    	}
    }

    @Field(offset = 2, length = 1)
    public Integer getCodigoFarmaco() {
        return codigoFarmaco;
    }
    public String getCodigoFarmacoDesc() {
    	// Codes 0 to 3 have their own text, and a null codigoFarmaco throws on unboxing.
    	switch (codigoFarmaco) {
    	case 0: return "Codigo Farmaco: OK - Correcto";
    	case 1: return "Codigo Farmaco: No existe en vademecum. No Cubierto";
    	case 2: return "Codigo Farmaco: Fuera de norma/No Autorizado";
    	case 3: return "Codigo Farmaco: Farmaco Bloqueado para consumo";
    	default: return "Codigo Farmaco: Error desconocido";
    	}
    }

    @Field(offset = 3, length = 1)
    public Integer getTamFarmaco() {
        return tamFarmaco;
    }

    public String getTamFarmacoDesc() {
    	// Codes 0 to 6 each name a rule on pack size or pack count per prescription; any other
    	// code gets the unknown-error text.
    	switch (tamFarmaco) {
    	case 0: return "Tamaño Farmaco: OK - Correcto";
    	case 1: return "Tamaño Farmaco: Se rechazan las recetas q posean 2 productos en envase grande o mediano";
    	case 2: return "Tamaño Farmaco: Solo pueden venir como maximo 2 envases chicos";
    	case 3: return "Tamaño Farmaco: No se pueden autorizar mas de 6 envases por receta - De cualquier tamaño";
    	case 4: return "Tamaño Farmaco: Los antibioticos Monodosis solo pueden entregarse como maximo 5 por receta";
    	case 5: return "Tamaño Farmaco: Los antibioticos multidosis solo pueden entregarse como maximo 1 por receta";
    	case 6: return "Tamaño Farmaco: No se pueden autorizar 2RP con farmacos de tamaño chico";
    	default: return "Tamaño Farmaco: Error desconocido";
    	}
    }

    @Field(offset = 4, length = 1)
    public Integer getfPorcCobertura() {
        return fPorcCobertura;
    }

    public String getfPorcCoberturaDesc() {
    	// This flag's messages concern the coverage percentage carried in porcCobertura, the slice
    	// right after it. Codes 0 to 3 are known.
    	switch (fPorcCobertura) {
    	case 0: return "Porcentaje Cobertura: OK - Correcto";
    	case 1: return "Porcentaje Cobertura: No valido, no legible, o fuera de rango";
    	case 2: return "Porcentaje Cobertura: Receta ambulatoria pero se especifica porcentaje mayor al permitido por OSEP";
    	case 3: return "Porcentaje Cobertura: El porcentaje no coincide con la receta autorizada por OSEP";
    	default: return "Porcentaje Cobertura: Error desconocido";
    	}
    }

    /**
     * Five digits at offsets 5 to 9, read as is with no message of its own.
     */
    @Field(offset = 5, length = 5)
    public Integer getPorcCobertura() {
        return porcCobertura;
    }


    @Field(offset = 10, length = 1)
    public Integer getfPrecioUnitario() {
        return fPrecioUnitario;
    }


    public String getfPrecioUnitarioDesc() {
    	// This flag's messages concern the unit price in the next slice. Only 0 to 2 are known.
    	switch (fPrecioUnitario) {
    	case 0: return "Precio Unitario: OK - Correcto";
    	case 1: return "Precio Unitario: No valido, no legible";
    	case 2: return "Precio Unitario: No coincide el precio con el Vademecum OS";
    	default: return "Precio Unitario: Error desconocido";
    	}
    }

    /**
     * Nine digits at offsets 11 to 19. The largest value, 999999999, still fits in an Integer,
     * whose limit is 2147483647, and the same holds for montoCargoOS.
     */
    @Field(offset = 11, length = 9)
    public Integer getPrecioUnitario() {
        return precioUnitario;
    }


    @Field(offset = 20, length = 9)
    public Integer getMontoCargoOS() {
        return montoCargoOS;
    }

    @Field(offset = 29, length = 1)
    public Integer getPlan() {
        return plan;
    }

    public String getPlanDesc() {
    	// Only 0, 1, 3, 6 and 9 have their own text. A plan of 2, 4, 5, 7 or 8 falls to the
    	// unknown-error message like any other code.
    	switch (plan) {
    	case 0: return "Plan: OK - Correcto";
    	case 1: return "Plan: No valido, no legible";
    	case 3: return "Plan: No especificado, no existe en el listado de planes";
    	case 6: return "Plan: No se encontro en Planes Especiales la autorizacion pendiente de consumo";
    	case 9: return "Plan: Existe el farmaco autorizado en planes especiales pero con otro plan";
    	default: return "Plan: Error desconocido";
    	}
    }

    /**
     * Maps the record's last six characters, offsets 30 to 35.
     */
    @Field(offset = 30, length =6)
    public Integer getFiller() {
        return filler;
    }

    /**
     * fixedformat4j calls these setters when loading. Each setter must keep the name that pairs
     * with its annotated getter, such as setfPorcCobertura for getfPorcCobertura.
     */
    public void setCantUnidades(Integer cantUnidades) {
        this.cantUnidades = cantUnidades;
    }

    public void setCodigoFarmaco(Integer codigoFarmaco) {
        this.codigoFarmaco = codigoFarmaco;
    }

    public void setTamFarmaco(Integer tamFarmaco) {
        this.tamFarmaco = tamFarmaco;
    }

    public void setfPorcCobertura(Integer fPorcCobertura) {
        this.fPorcCobertura = fPorcCobertura;
    }

    public void setPorcCobertura(Integer porcCobertura) {
        this.porcCobertura = porcCobertura;
    }

    public void setfPrecioUnitario(Integer fPrecioUnitario) {
        this.fPrecioUnitario = fPrecioUnitario;
    }

    public void setPrecioUnitario(Integer precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    public void setMontoCargoOS(Integer montoCargoOS) {
        this.montoCargoOS = montoCargoOS;
    }

    public void setPlan(Integer plan) {
        this.plan = plan;
    }

    public void setFiller(Integer filler) {
        this.filler = filler;
    }


}
