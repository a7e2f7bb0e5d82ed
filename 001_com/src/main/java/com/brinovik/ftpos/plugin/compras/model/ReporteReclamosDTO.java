package com.brinovik.ftpos.plugin.compras.model;

import java.math.BigDecimal;

/**
 * Flat report row for claims. Every field is stored exactly as given, with no validation and no
 * derived values.
 */
public class ReporteReclamosDTO {
    private String proveedor;
    private String nroReclamo;
    private String tipoReclamo;     
    /**
     * Held as text, so no date type or format is enforced here.
     */
    private String fechaGeneracion;
    private String origen;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean informado;
    private String observaciones;
    private String estado;
    private String producto;
    /**
     * Quantity and unit amount are independent of the total below. Nothing here multiplies them.
     */
    private BigDecimal cantidadReclamada;
    private BigDecimal importePorUnidad;
    /**
     * Not computed from the other amounts. With 3 units at 10.00 the total is not forced to 30.00,
     * so whoever fills the row must set it.
     */
    private BigDecimal importeTotal;
    private String comprobanteResolucion;
    private String codigoBarra;

    /**
     * @return the proveedor
     */
    public String getProveedor() {
        return proveedor;
    }

    /**
     * @param proveedor the proveedor to set
     */
    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    /**
     * @return the nroReclamo
     */
    public String getNroReclamo() {
        return nroReclamo;
    }

    /**
     * @param nroReclamo the nroReclamo to set
     */
    public void setNroReclamo(String nroReclamo) {
        this.nroReclamo = nroReclamo;
    }

    /**
     * @return the tipoReclamo
     */
    public String getTipoReclamo() {
        return tipoReclamo;
    }

    /**
     * @param tipoReclamo the tipoReclamo to set
     */
    public void setTipoReclamo(String tipoReclamo) {
        this.tipoReclamo = tipoReclamo;
    }

    /**
     * @return the fechaGeneracion
     */
    public String getFechaGeneracion() {
        return fechaGeneracion;
    }

    /**
     * @param fechaGeneracion the fechaGeneracion to set
     */
    public void setFechaGeneracion(String fechaGeneracion) {
        this.fechaGeneracion = fechaGeneracion;
    }

    /**
     * @return the origen
     */
    public String getOrigen() {
        return origen;
    }

    /**
     * @param origen the origen to set
     */
    public void setOrigen(String origen) {
        this.origen = origen;
    }

    /**
     * @return the informado
     */
    public Boolean getInformado() {
        return informado;
    }

    /**
     * @param informado the informado to set
     */
    public void setInformado(Boolean informado) {
        this.informado = informado;
    }

    /**
     * @return the observaciones
     */
    public String getObservaciones() {
        return observaciones;
    }

    /**
     * @param observaciones the observaciones to set
     */
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * @return the estado
     */
    public String getEstado() {
        return estado;
    }

    /**
     * @param estado the estado to set
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * @return the producto
     */
    public String getProducto() {
        return producto;
    }

    /**
     * @param producto the producto to set
     */
    public void setProducto(String producto) {
        this.producto = producto;
    }

    /**
     * @return the cantidadReclamada
     */
    public BigDecimal getCantidadReclamada() {
        return cantidadReclamada;
    }

    /**
     * @param cantidadReclamada the cantidadReclamada to set
     */
    public void setCantidadReclamada(BigDecimal cantidadReclamada) {
        this.cantidadReclamada = cantidadReclamada;
    }

    /**
     * @return the importePorUnidad
     */
    public BigDecimal getImportePorUnidad() {
        return importePorUnidad;
    }

    /**
     * @param importePorUnidad the importePorUnidad to set
     */
    public void setImportePorUnidad(BigDecimal importePorUnidad) {
        this.importePorUnidad = importePorUnidad;
    }

    /**
     * @return the importeTotal
     */
    public BigDecimal getImporteTotal() {
        return importeTotal;
    }

    /**
     * @param importeTotal the importeTotal to set
     */
    public void setImporteTotal(BigDecimal importeTotal) {
        this.importeTotal = importeTotal;
    }

    /**
     * @return the comprobanteResolucion
     */
    public String getComprobanteResolucion() {
        return comprobanteResolucion;
    }

    /**
     * @param comprobanteResolucion the comprobanteResolucion to set
     */
    public void setComprobanteResolucion(String comprobanteResolucion) {
        this.comprobanteResolucion = comprobanteResolucion;
    }

    /**
     * @return the codigoBarra
     */
    public String getCodigoBarra() {
        return codigoBarra;
    }

    /**
     * @param codigoBarra the codigoBarra to set
     */
    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

}
