/*
 * Wraps a list of Sucursal so JAXB can marshal it as a root element with one sucursal child per
 * entry.
 */
package com.brinovik.ftweb.ws.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Sucursales {

    /**
     * FIELD access binds this field directly, so the mismatched accessor names getSucursales and
     * setList do not affect the XML.
     */
    @XmlElement(name="sucursal")
    private List<Sucursal> sucursales;
    
    public Sucursales(List<Sucursal> sucursales) {
    	this.sucursales = sucursales;
    }
    
    /**
     * JAXB needs this no-argument constructor to unmarshal; the list stays null until it is set.
     */
    public Sucursales() {
	}

	public List<Sucursal> getSucursales() {
    	return sucursales;
    }
    
    public void setList(List<Sucursal> sucursales) {
    	this.sucursales = sucursales;
    }
    
}
