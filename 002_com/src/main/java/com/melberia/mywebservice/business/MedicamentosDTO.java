/*
 * Carries one traceability event to ANMAT through JAXB. The setters fill the fields, and JAXB,
 * using FIELD access, writes each non-null field as an element in propOrder order. No getters are
 * needed because JAXB reads the fields directly. Values go out exactly as set, with no checks or
 * formatting.
 */
package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * One traceability event of a product unit, sent to ANMAT by sendMedicamentos; the subclasses
 * add what their operations need.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "medicamentosDTO", propOrder = {
    "apellido",
    "cuitDestino",
    "cuitOrigen",
    "depto",
    "direccion",
    "fEvento",
    "fechaNacimiento",
    "glnDestino",
    "glnOrigen",
    "gtin",
    "hEvento",
    "idEvento",
    "idMotivoDevolucion",
    "idObraSocial",
    "localidad",
    "lote",
    "nDocumento",
    "nFactura",
    "nPostal",
    "nRemito",
    "nombres",
    "nroAsociado",
    "numero",
    "numeroSerial",
    "otroMotivoDevolucion",
    "piso",
    "provincia",
    "sexo",
    "telefono",
    "tipoDocumento",
    "vencimiento"
})
@XmlSeeAlso({
    // Listing the two subclasses puts them in any JAXBContext built from this class, which lets
    // JAXB marshal them with xsi:type when they sit in a list typed by this class.
    MedicamentosDTODHSerie.class,
    MedicamentosDTOFraccion.class
})
public class MedicamentosDTO {

    // A field without @XmlElement is written under its own Java name, so renaming apellido, depto,
    // gtin or any other bare field changes the XML.
    protected String apellido;
    // propOrder names Java fields while @XmlElement gives the wire name, so renaming cuitDestino
    // means changing propOrder too, or JAXB rejects the class when the context is built.
    @XmlElement(name = "cuit_destino")
    protected String cuitDestino;
    @XmlElement(name = "cuit_origen")
    protected String cuitOrigen;
    protected String depto;
    protected String direccion;
    // Dates and times travel as Strings, so the caller decides their format and JAXB copies the
    // text as given.
    @XmlElement(name = "f_evento")
    protected String fEvento;
    @XmlElement(name = "fecha_nacimiento")
    protected String fechaNacimiento;
    @XmlElement(name = "gln_destino")
    protected String glnDestino;
    @XmlElement(name = "gln_origen")
    protected String glnOrigen;
    protected String gtin;
    @XmlElement(name = "h_evento")
    protected String hEvento;
    @XmlElement(name = "id_evento")
    protected String idEvento;
    // The only numeric field; as a Long it may stay null, and then no id_motivo_devolucion element
    // is written.
    @XmlElement(name = "id_motivo_devolucion")
    protected Long idMotivoDevolucion;
    @XmlElement(name = "id_obra_social")
    protected String idObraSocial;
    protected String localidad;
    protected String lote;
    @XmlElement(name = "n_documento")
    protected String nDocumento;
    @XmlElement(name = "n_factura")
    protected String nFactura;
    @XmlElement(name = "n_postal")
    protected String nPostal;
    @XmlElement(name = "n_remito")
    protected String nRemito;
    protected String nombres;
    @XmlElement(name = "nro_asociado")
    protected String nroAsociado;
    protected String numero;
    @XmlElement(name = "numero_serial")
    protected String numeroSerial;
    @XmlElement(name = "otro_motivo_devolucion")
    protected String otroMotivoDevolucion;
    protected String piso;
    protected String provincia;
    protected String sexo;
    protected String telefono;
    @XmlElement(name = "tipo_documento")
    protected String tipoDocumento;
    // Last in propOrder; subclass elements such as cantidad follow it, because JAXB writes
    // superclass properties first.
    protected String vencimiento;

    public void setApellido(String value) {
        this.apellido = value;
    }

    public void setCuitDestino(String value) {
        this.cuitDestino = value;
    }

    public void setCuitOrigen(String value) {
        this.cuitOrigen = value;
    }

    public void setDepto(String value) {
        this.depto = value;
    }

    public void setDireccion(String value) {
        this.direccion = value;
    }

    // A bean reader would call this property FEvento, but under FIELD access JAXB ignores setters,
    // so only the field name fEvento has to match propOrder.
    public void setFEvento(String value) {
        this.fEvento = value;
    }

    public void setFechaNacimiento(String value) {
        this.fechaNacimiento = value;
    }

    public void setGlnDestino(String value) {
        this.glnDestino = value;
    }

    public void setGlnOrigen(String value) {
        this.glnOrigen = value;
    }

    public void setGtin(String value) {
        this.gtin = value;
    }

    public void setHEvento(String value) {
        this.hEvento = value;
    }

    public void setIdEvento(String value) {
        this.idEvento = value;
    }

    public void setIdMotivoDevolucion(Long value) {
        this.idMotivoDevolucion = value;
    }

    public void setIdObraSocial(String value) {
        this.idObraSocial = value;
    }

    public void setLocalidad(String value) {
        this.localidad = value;
    }

    public void setLote(String value) {
        this.lote = value;
    }

    public void setNDocumento(String value) {
        this.nDocumento = value;
    }

    public void setNFactura(String value) {
        this.nFactura = value;
    }

    public void setNPostal(String value) {
        this.nPostal = value;
    }

    public void setNRemito(String value) {
        this.nRemito = value;
    }

    public void setNombres(String value) {
        this.nombres = value;
    }

    public void setNroAsociado(String value) {
        this.nroAsociado = value;
    }

    public void setNumero(String value) {
        this.numero = value;
    }

    public void setNumeroSerial(String value) {
        this.numeroSerial = value;
    }

    public void setOtroMotivoDevolucion(String value) {
        this.otroMotivoDevolucion = value;
    }

    public void setPiso(String value) {
        this.piso = value;
    }

    public void setProvincia(String value) {
        this.provincia = value;
    }

    public void setSexo(String value) {
        this.sexo = value;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }

    public void setTipoDocumento(String value) {
        this.tipoDocumento = value;
    }

    public void setVencimiento(String value) {
        this.vencimiento = value;
    }

}
