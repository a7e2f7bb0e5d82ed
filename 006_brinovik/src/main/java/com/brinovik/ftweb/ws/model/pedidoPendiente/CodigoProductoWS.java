/*
 * Holds one product code for XML binding: the code text and a tipo_codigo telling which of the
 * three enum kinds it is; JAXB binds only the two annotated fields, and binds the enum as its
 * constant name.
 */
package com.brinovik.ftweb.ws.model.pedidoPendiente;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class CodigoProductoWS {

    public enum CodigoEnum {CODIGO_ALFABETA, CODIGO_TROQUEL,CODIGO_BARRA}
	@XmlElement
    private CodigoEnum tipo_codigo;
    @XmlElement
    private String codigo;

    protected CodigoProductoWS(){

    }


    /**
     * Prints e.g. Concepto [CODIGO_BARRA = $123]; a null field shows as null.
     */
    public String toString(){
        return new StringBuilder("Concepto [").append(this.tipo_codigo).append(" = $").append(this.codigo).append("]").toString();

    }


    public CodigoEnum getTipo_codigo() {
        return tipo_codigo;
    }

    public void setTipo_codigo(CodigoEnum tipo_codigo) {
        this.tipo_codigo = tipo_codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
