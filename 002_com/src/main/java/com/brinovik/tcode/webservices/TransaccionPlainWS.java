/*
 * Holds one flat transaction record as eighteen elements, which JAXB binds field by field in the
 * order given by propOrder. Each field has an explicit element name that starts with an
 * underscore, so the Java names and the XML names differ. The accessors only get and set; nothing
 * is validated, converted or derived.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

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

    // The leading underscore belongs to the XML element name and is not part of the field name.
    @XmlElement(name = "_id_transaccion")
    protected String idTransaccion;
    @XmlElement(name = "_id_transaccion_global")
    protected String idTransaccionGlobal;
    // Date values such as this one, fTransaccion and vencimiento are kept as plain strings; no
    // date parsing or format check happens here.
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
    // One of the only two Long fields, with idEstado; both stay null when their element is absent.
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

    public String getIdTransaccion() {
        return idTransaccion;
    }

    public void setIdTransaccion(String value) {
        this.idTransaccion = value;
    }

    public String getIdTransaccionGlobal() {
        return idTransaccionGlobal;
    }

    public void setIdTransaccionGlobal(String value) {
        this.idTransaccionGlobal = value;
    }

    // Because fields are bound directly, this accessor's capitalised name has no effect on the
    // XML, which still uses _f_evento.
    public String getFEvento() {
        return fEvento;
    }

    public void setFEvento(String value) {
        this.fEvento = value;
    }

    public String getFTransaccion() {
        return fTransaccion;
    }

    public void setFTransaccion(String value) {
        this.fTransaccion = value;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String value) {
        this.gtin = value;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String value) {
        this.lote = value;
    }

    public String getNumeroSerial() {
        return numeroSerial;
    }

    public void setNumeroSerial(String value) {
        this.numeroSerial = value;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String value) {
        this.nombre = value;
    }

    public Long getIdDetalleEvento() {
        return idDetalleEvento;
    }

    public void setIdDetalleEvento(Long value) {
        this.idDetalleEvento = value;
    }

    public String getDEvento() {
        return dEvento;
    }

    public void setDEvento(String value) {
        this.dEvento = value;
    }

    public Long getIdEstado() {
        return idEstado;
    }

    public void setIdEstado(Long value) {
        this.idEstado = value;
    }

    public String getGlnOrigen() {
        return glnOrigen;
    }

    public void setGlnOrigen(String value) {
        this.glnOrigen = value;
    }

    public String getRazonSocialOrigen() {
        return razonSocialOrigen;
    }

    public void setRazonSocialOrigen(String value) {
        this.razonSocialOrigen = value;
    }

    public String getGlnDestino() {
        return glnDestino;
    }

    public void setGlnDestino(String value) {
        this.glnDestino = value;
    }

    public String getRazonSocialDestino() {
        return razonSocialDestino;
    }

    public void setRazonSocialDestino(String value) {
        this.razonSocialDestino = value;
    }

    // As with the other accessors, the value passes through unchanged, so an empty string and null
    // remain distinct: the first writes an empty element, the second omits it.
    public String getNRemito() {
        return nRemito;
    }

    public void setNRemito(String value) {
        this.nRemito = value;
    }

    public String getNFactura() {
        return nFactura;
    }

    public void setNFactura(String value) {
        this.nFactura = value;
    }

    public String getVencimiento() {
        return vencimiento;
    }

    // Last field in propOrder, so _vencimiento is always written as the final child element.
    public void setVencimiento(String value) {
        this.vencimiento = value;
    }

}
