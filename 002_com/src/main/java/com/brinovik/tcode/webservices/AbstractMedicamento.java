package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Clase Java para abstractMedicamento complex type.
 * 
 * <p>El siguiente fragmento de código especifica el contenido esperado contenido en esta clase.
 * 
 * <pre>{@code
 * <complexType name="abstractMedicamento">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="apellido" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="calle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="cuit_destino" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="cuit_origen" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="desde_numero_serial" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="direccion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="dpto" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="f_evento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="gln_destino" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="gln_origen" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="gtin" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="h_evento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="hasta_numero_serial" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="id_evento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="id_obra_social" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="localidad" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="lote" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="n_asociado" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="n_documento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="n_factura" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="n_postal" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="n_remito" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="nombres" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="numero" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="numero_serial" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="piso" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="sexo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="telefono" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="tipo_documento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="vencimiento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractMedicamento", propOrder = {
    "apellido",
    "calle",
    "cuitDestino",
    "cuitOrigen",
    "desdeNumeroSerial",
    "direccion",
    "dpto",
    "fEvento",
    "glnDestino",
    "glnOrigen",
    "gtin",
    "hEvento",
    "hastaNumeroSerial",
    "idEvento",
    "idObraSocial",
    "localidad",
    "lote",
    "nAsociado",
    "nDocumento",
    "nFactura",
    "nPostal",
    "nRemito",
    "nombres",
    "numero",
    "numeroSerial",
    "piso",
    "sexo",
    "telefono",
    "tipoDocumento",
    "vencimiento"
})
@XmlSeeAlso({
    // Naming the two subclasses here puts them in any JAXB context built from this type. The class
    // is abstract, so reading XML needs one of them to create an instance; a new subclass sent in
    // its place must be added here too.
    MedicamentosDTOTcode.class,
    MedicamentosDTOdhSerieTcode.class
})
public abstract class AbstractMedicamento {

    // Binding is by field, so these fields, not the getters, define the XML. Every element is an
    // optional string: a missing element leaves its field null, and a null field is left out when
    // marshalling. Nothing here checks format, length or emptiness.
    protected String apellido;
    // Fields without @XmlElement, such as calle, use the field name as the element name, so
    // renaming one renames the element on the wire.
    protected String calle;
    // propOrder above lists the Java name cuitDestino, while the element is cuit_destino. Elements
    // are written in propOrder sequence, which runs alphabetically by wire name: cuit_destino
    // before cuit_origen, and h_evento before hasta_numero_serial because '_' sorts before 'a'.
    // Every bound field must appear in propOrder, or the JAXB context fails to build.
    @XmlElement(name = "cuit_destino")
    protected String cuitDestino;
    @XmlElement(name = "cuit_origen")
    protected String cuitOrigen;
    @XmlElement(name = "desde_numero_serial")
    protected String desdeNumeroSerial;
    protected String direccion;
    protected String dpto;
    // The getter getFEvento would give the JavaBeans name FEvento. The wire name f_evento comes
    // only from this annotation, because access is by field.
    @XmlElement(name = "f_evento")
    protected String fEvento;
    @XmlElement(name = "gln_destino")
    protected String glnDestino;
    @XmlElement(name = "gln_origen")
    protected String glnOrigen;
    // gtin, like every field here, is kept as text, so a value with leading zeros keeps them; it
    // is never parsed as a number.
    protected String gtin;
    @XmlElement(name = "h_evento")
    protected String hEvento;
    @XmlElement(name = "hasta_numero_serial")
    protected String hastaNumeroSerial;
    @XmlElement(name = "id_evento")
    protected String idEvento;
    @XmlElement(name = "id_obra_social")
    protected String idObraSocial;
    protected String localidad;
    protected String lote;
    // nAsociado through nRemito follow the pattern of fEvento: one lower-case letter, then a
    // capital, with getters such as getNAsociado. Their wire names rest on these annotations, so
    // keep them when renaming a field.
    @XmlElement(name = "n_asociado")
    protected String nAsociado;
    @XmlElement(name = "n_documento")
    protected String nDocumento;
    @XmlElement(name = "n_factura")
    protected String nFactura;
    @XmlElement(name = "n_postal")
    protected String nPostal;
    @XmlElement(name = "n_remito")
    protected String nRemito;
    protected String nombres;
    protected String numero;
    @XmlElement(name = "numero_serial")
    protected String numeroSerial;
    protected String piso;
    protected String sexo;
    protected String telefono;
    @XmlElement(name = "tipo_documento")
    protected String tipoDocumento;
    // vencimiento is typed xs:string in the schema, so its format is whatever the sender wrote.
    protected String vencimiento;

    /**
     * Obtiene el valor de la propiedad apellido.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApellido() {
        // Accessors only read and write the field. JAXB does not call them under field access, so
        // any check or conversion added here is bypassed when XML is read or written.
        return apellido;
    }

    /**
     * Define el valor de la propiedad apellido.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApellido(String value) {
        // Any value, null included, is stored as given; null drops the element on the next
        // marshal.
        this.apellido = value;
    }

    /**
     * Obtiene el valor de la propiedad calle.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCalle() {
        return calle;
    }

    /**
     * Define el valor de la propiedad calle.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCalle(String value) {
        this.calle = value;
    }

    /**
     * Obtiene el valor de la propiedad cuitDestino.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCuitDestino() {
        return cuitDestino;
    }

    /**
     * Define el valor de la propiedad cuitDestino.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCuitDestino(String value) {
        this.cuitDestino = value;
    }

    /**
     * Obtiene el valor de la propiedad cuitOrigen.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCuitOrigen() {
        return cuitOrigen;
    }

    /**
     * Define el valor de la propiedad cuitOrigen.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCuitOrigen(String value) {
        this.cuitOrigen = value;
    }

    /**
     * Obtiene el valor de la propiedad desdeNumeroSerial.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesdeNumeroSerial() {
        return desdeNumeroSerial;
    }

    /**
     * Define el valor de la propiedad desdeNumeroSerial.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesdeNumeroSerial(String value) {
        this.desdeNumeroSerial = value;
    }

    /**
     * Obtiene el valor de la propiedad direccion.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDireccion() {
        return direccion;
    }

    /**
     * Define el valor de la propiedad direccion.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDireccion(String value) {
        this.direccion = value;
    }

    /**
     * Obtiene el valor de la propiedad dpto.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDpto() {
        return dpto;
    }

    /**
     * Define el valor de la propiedad dpto.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDpto(String value) {
        this.dpto = value;
    }

    /**
     * Obtiene el valor de la propiedad fEvento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFEvento() {
        return fEvento;
    }

    /**
     * Define el valor de la propiedad fEvento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFEvento(String value) {
        this.fEvento = value;
    }

    /**
     * Obtiene el valor de la propiedad glnDestino.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlnDestino() {
        return glnDestino;
    }

    /**
     * Define el valor de la propiedad glnDestino.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlnDestino(String value) {
        this.glnDestino = value;
    }

    /**
     * Obtiene el valor de la propiedad glnOrigen.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlnOrigen() {
        return glnOrigen;
    }

    /**
     * Define el valor de la propiedad glnOrigen.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlnOrigen(String value) {
        this.glnOrigen = value;
    }

    /**
     * Obtiene el valor de la propiedad gtin.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGtin() {
        return gtin;
    }

    /**
     * Define el valor de la propiedad gtin.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGtin(String value) {
        this.gtin = value;
    }

    /**
     * Obtiene el valor de la propiedad hEvento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHEvento() {
        return hEvento;
    }

    /**
     * Define el valor de la propiedad hEvento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHEvento(String value) {
        this.hEvento = value;
    }

    /**
     * Obtiene el valor de la propiedad hastaNumeroSerial.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHastaNumeroSerial() {
        return hastaNumeroSerial;
    }

    /**
     * Define el valor de la propiedad hastaNumeroSerial.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHastaNumeroSerial(String value) {
        this.hastaNumeroSerial = value;
    }

    /**
     * Obtiene el valor de la propiedad idEvento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdEvento() {
        return idEvento;
    }

    /**
     * Define el valor de la propiedad idEvento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdEvento(String value) {
        this.idEvento = value;
    }

    /**
     * Obtiene el valor de la propiedad idObraSocial.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdObraSocial() {
        return idObraSocial;
    }

    /**
     * Define el valor de la propiedad idObraSocial.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdObraSocial(String value) {
        this.idObraSocial = value;
    }

    /**
     * Obtiene el valor de la propiedad localidad.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalidad() {
        return localidad;
    }

    /**
     * Define el valor de la propiedad localidad.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalidad(String value) {
        this.localidad = value;
    }

    /**
     * Obtiene el valor de la propiedad lote.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLote() {
        return lote;
    }

    /**
     * Define el valor de la propiedad lote.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLote(String value) {
        this.lote = value;
    }

    /**
     * Obtiene el valor de la propiedad nAsociado.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNAsociado() {
        return nAsociado;
    }

    /**
     * Define el valor de la propiedad nAsociado.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNAsociado(String value) {
        this.nAsociado = value;
    }

    /**
     * Obtiene el valor de la propiedad nDocumento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNDocumento() {
        return nDocumento;
    }

    /**
     * Define el valor de la propiedad nDocumento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNDocumento(String value) {
        this.nDocumento = value;
    }

    /**
     * Obtiene el valor de la propiedad nFactura.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNFactura() {
        return nFactura;
    }

    /**
     * Define el valor de la propiedad nFactura.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNFactura(String value) {
        this.nFactura = value;
    }

    /**
     * Obtiene el valor de la propiedad nPostal.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNPostal() {
        return nPostal;
    }

    /**
     * Define el valor de la propiedad nPostal.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNPostal(String value) {
        this.nPostal = value;
    }

    /**
     * Obtiene el valor de la propiedad nRemito.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNRemito() {
        return nRemito;
    }

    /**
     * Define el valor de la propiedad nRemito.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNRemito(String value) {
        this.nRemito = value;
    }

    /**
     * Obtiene el valor de la propiedad nombres.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNombres() {
        return nombres;
    }

    /**
     * Define el valor de la propiedad nombres.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNombres(String value) {
        this.nombres = value;
    }

    /**
     * Obtiene el valor de la propiedad numero.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumero() {
        return numero;
    }

    /**
     * Define el valor de la propiedad numero.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumero(String value) {
        this.numero = value;
    }

    /**
     * Obtiene el valor de la propiedad numeroSerial.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumeroSerial() {
        return numeroSerial;
    }

    /**
     * Define el valor de la propiedad numeroSerial.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumeroSerial(String value) {
        this.numeroSerial = value;
    }

    /**
     * Obtiene el valor de la propiedad piso.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPiso() {
        return piso;
    }

    /**
     * Define el valor de la propiedad piso.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPiso(String value) {
        this.piso = value;
    }

    /**
     * Obtiene el valor de la propiedad sexo.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSexo() {
        return sexo;
    }

    /**
     * Define el valor de la propiedad sexo.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSexo(String value) {
        this.sexo = value;
    }

    /**
     * Obtiene el valor de la propiedad telefono.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelefono() {
        return telefono;
    }

    /**
     * Define el valor de la propiedad telefono.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTelefono(String value) {
        this.telefono = value;
    }

    /**
     * Obtiene el valor de la propiedad tipoDocumento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTipoDocumento() {
        return tipoDocumento;
    }

    /**
     * Define el valor de la propiedad tipoDocumento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTipoDocumento(String value) {
        this.tipoDocumento = value;
    }

    /**
     * Obtiene el valor de la propiedad vencimiento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVencimiento() {
        return vencimiento;
    }

    /**
     * Define el valor de la propiedad vencimiento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVencimiento(String value) {
        this.vencimiento = value;
    }

}
