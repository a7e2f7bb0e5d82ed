/*
 * Receives one listed transaction from an ANMAT reply. JAXB fills the protected fields directly
 * while unmarshalling, and Java code reads them only through the getters. The order in propOrder
 * is not alphabetical and follows the element sequence of the reply.
 */
package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One traceability transaction as the ANMAT service lists it (pending or own transactions).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transaccionPlainWS", propOrder = {
    "idTransaccion",
    "idTransaccionGlobal",
    "fEvento",
    "fTransaccion",
    "gtin",
    "lote",
    "numeroSerial",
    "nombre",
    "idDetalleEvento",
    "dEvento",
    "idEstado",
    "glnOrigen",
    "razonSocialOrigen",
    "glnDestino",
    "razonSocialDestino",
    "nRemito",
    "nFactura",
    "vencimiento"
})
public class TransaccionPlainWS {

    // Every wire name starts with an underscore, so an element named without it, such as
    // id_transaccion, is not bound and its field stays null.
    @XmlElement(name = "_id_transaccion")
    protected String idTransaccion;
    @XmlElement(name = "_id_transaccion_global")
    protected String idTransaccionGlobal;
    // Dates arrive as Strings, exactly as the service sends them, and nothing here parses them.
    @XmlElement(name = "_f_evento")
    protected String fEvento;
    @XmlElement(name = "_f_transaccion")
    protected String fTransaccion;
    @XmlElement(name = "_gtin")
    protected String gtin;
    @XmlElement(name = "_lote")
    protected String lote;
    @XmlElement(name = "_numero_serial")
    protected String numeroSerial;
    @XmlElement(name = "_nombre")
    protected String nombre;
    // idDetalleEvento and idEstado are the only Long fields; absent elements leave them null, so
    // unboxing them to long can throw NullPointerException.
    @XmlElement(name = "_id_detalle_evento")
    protected Long idDetalleEvento;
    @XmlElement(name = "_d_evento")
    protected String dEvento;
    @XmlElement(name = "_id_estado")
    protected Long idEstado;
    @XmlElement(name = "_gln_origen")
    protected String glnOrigen;
    @XmlElement(name = "_razon_social_origen")
    protected String razonSocialOrigen;
    @XmlElement(name = "_gln_destino")
    protected String glnDestino;
    @XmlElement(name = "_razon_social_destino")
    protected String razonSocialDestino;
    @XmlElement(name = "_n_remito")
    protected String nRemito;
    @XmlElement(name = "_n_factura")
    protected String nFactura;
    @XmlElement(name = "_vencimiento")
    protected String vencimiento;

    // Only getters are declared, so code outside this package and its subclasses cannot change a
    // bound instance, because the fields are protected.
    public String getIdTransaccion() {
        return idTransaccion;
    }

    public String getIdTransaccionGlobal() {
        return idTransaccionGlobal;
    }

    // Named getFEvento rather than getfEvento; under FIELD access JAXB ignores getters, so this
    // spelling has no effect on binding.
    public String getFEvento() {
        return fEvento;
    }

    public String getFTransaccion() {
        return fTransaccion;
    }

    public String getGtin() {
        return gtin;
    }

    public String getLote() {
        return lote;
    }

    public String getNumeroSerial() {
        return numeroSerial;
    }

    public String getNombre() {
        return nombre;
    }

    public Long getIdDetalleEvento() {
        return idDetalleEvento;
    }

    public String getDEvento() {
        return dEvento;
    }

    public Long getIdEstado() {
        return idEstado;
    }

    public String getGlnOrigen() {
        return glnOrigen;
    }

    public String getRazonSocialOrigen() {
        return razonSocialOrigen;
    }

    public String getGlnDestino() {
        return glnDestino;
    }

    public String getRazonSocialDestino() {
        return razonSocialDestino;
    }

    public String getNRemito() {
        return nRemito;
    }

    public String getNFactura() {
        return nFactura;
    }

    public String getVencimiento() {
        return vencimiento;
    }

}
