/*
 * A rounding setting made of a step and an adjustment, whose text form also serves as its name and
 * its audit value.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;

public class TipoRedondeo extends Basic {

    private static final long serialVersionUID = 3623562193001483160L;

    private BigDecimal redondeo;	
    private BigDecimal ajuste;
    
    public BigDecimal getRedondeo() {
        return redondeo;
    }
    public void setRedondeo(BigDecimal redondeo) {
        this.redondeo = redondeo;
    }
    public BigDecimal getAjuste() {
        return ajuste;
    }
    public void setAjuste(BigDecimal ajuste) {
        this.ajuste = ajuste;
    }
    @Override
    public String toString() {
    	// With no step the text is empty, so getNombre and valorParaAuditar are built from an
    	// empty string.
    	if(redondeo == null){
    		return "";
    	}
        // floatValue drops trailing zeros: redondeo 0.50 with ajuste 0.10 gives "0.5 (0.1)", and
        // with ajuste 0 it gives just "0.5".
        String floatValue = redondeo.floatValue() + "";
        if(ajuste.compareTo(BigDecimal.ZERO) != 0){
        	floatValue = floatValue + " (" + ajuste.floatValue() + ")"; 
        }
        return floatValue; 
    }
    
    public String getNombre(){
    	return toString();
    }
    
    public void setNombre(String nombre){
    }
    
    @Override
    public String valorParaAuditar(){
        return formatearValorParaAuditar(toString());
    }
}
