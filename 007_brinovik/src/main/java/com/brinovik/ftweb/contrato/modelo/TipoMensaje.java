/*
 * Message-type catalog entry extending TipoBasic, which supplies the nombre that ContratoMensaje
 * prints in its audit text. It adds a codificacion string and a set of ContratoMensaje objects,
 * each of which can refer back to a TipoMensaje through its tipoMensaje field.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;
import java.util.Set;

public class TipoMensaje  extends TipoBasic implements Serializable{	
    
    private static final long serialVersionUID = -4216345046161530613L;
    
    private String codificacion;
    /**
     * Stored and returned as given; the setter keeps the caller's Set reference rather than making
     * a copy.
     */
    private Set<ContratoMensaje> contratoMensaje;
    

    public Set<ContratoMensaje> getContratoMensaje() {
		return contratoMensaje;
	}

	public void setContratoMensaje(Set<ContratoMensaje> contratoMensaje) {
		this.contratoMensaje = contratoMensaje;
	}

	/**
     * @return el codificacion
     */
    public String getCodificacion() {
        return codificacion;
    }
    /**
     * @param codificacion el codificacion a establecer
     */
    public void setCodificacion(String codificacion) {
        this.codificacion = codificacion;
    }
    
}
