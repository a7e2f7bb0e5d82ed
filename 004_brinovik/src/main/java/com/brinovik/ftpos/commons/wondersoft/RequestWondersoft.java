package com.brinovik.ftpos.commons.wondersoft;

/**
 * Contiene todos los atributos de un requerimiento que pueden ser transferidos a un servidor Wondersoft.
 */
public class RequestWondersoft
{

    /**
     * This is a plain holder with no validation. Every field starts null and each setter stores
     * exactly what it is given. Whoever fills the request decides which fields a given proceso
     * needs.
     */
    private WondersoftManager.PROCESO proceso;
    private WondersoftManager.TIPO_OPERACION tipoOperacion;
    /**
     * Amounts, instalments and plan are held as text and nothing here converts or pads them. Any
     * formatting the message requires must be done before they are set.
     */
    private String importe;
    private String cuotas;
    private String planPago;
    private String lineaProducto;
    private String nombreComercio;
    /**
     * The name asks for hyphens, but nothing here checks that format.
     */
    private String cuitFormatoConGuiones;
    private String domicilio;
    private String nroFactura;
    private String moneda;
    /**
     * The original coupon number and date are kept as text, unparsed and unchecked against each
     * other.
     */
    private String nroCuponOriginal;
    private String fechaCuponOriginal;
    private String equipo;
    /**
     * Unlike the string fields, this one and the two enums above can only hold WondersoftManager
     * constants or null.
     */
    private WondersoftManager.TIPO_AUTORIZACION tipoAutorizacion;
    private String codigoAutorizacion;
    private String idCliente;
    private String localidad;

    /**
     * The sale point and company are stored independently of the other identifying fields.
     */
    private String puntoVenta;
    private String empresa;

    /**
     * idCliente2 is a separate field from idCliente, and setting one never changes the other.
     */
    private String idCliente2;

    /**
     * @return the proceso
     */
    public WondersoftManager.PROCESO getProceso()
    {
        // Every getter returns the field exactly as stored, which is null until its setter has
        // been called.
        return proceso;
    }

    /**
     * @param proceso
     *            the proceso to set
     */
    public void setProceso(WondersoftManager.PROCESO proceso)
    {
        this.proceso = proceso;
    }

    /**
     * @return the tipoOperacion
     */
    public WondersoftManager.TIPO_OPERACION getTipoOperacion()
    {
        return tipoOperacion;
    }

    /**
     * @param tipoOperacion
     *            the tipoOperacion to set
     */
    public void setTipoOperacion(WondersoftManager.TIPO_OPERACION tipoOperacion)
    {
        this.tipoOperacion = tipoOperacion;
    }

    /**
     * @return the importe
     */
    public String getImporte()
    {
        return importe;
    }

    /**
     * @param importe
     *            the importe to set
     */
    public void setImporte(String importe)
    {
        this.importe = importe;
    }

    /**
     * @return the cuotas
     */
    public String getCuotas()
    {
        return cuotas;
    }

    /**
     * @param cuotas
     *            the cuotas to set
     */
    public void setCuotas(String cuotas)
    {
        this.cuotas = cuotas;
    }

    /**
     * @return the planPago
     */
    public String getPlanPago()
    {
        return planPago;
    }

    /**
     * @param planPago
     *            the planPago to set
     */
    public void setPlanPago(String planPago)
    {
        this.planPago = planPago;
    }

    /**
     * @return the lineaProducto
     */
    public String getLineaProducto()
    {
        return lineaProducto;
    }

    /**
     * @param lineaProducto
     *            the lineaProducto to set
     */
    public void setLineaProducto(String lineaProducto)
    {
        this.lineaProducto = lineaProducto;
    }

    /**
     * @return the nombreComercio
     */
    public String getNombreComercio()
    {
        return nombreComercio;
    }

    /**
     * @param nombreComercio
     *            the nombreComercio to set
     */
    public void setNombreComercio(String nombreComercio)
    {
        this.nombreComercio = nombreComercio;
    }

    /**
     * @return the cuitFormatoConGuiones
     */
    public String getCuitFormatoConGuiones()
    {
        return cuitFormatoConGuiones;
    }

    /**
     * @param cuitFormatoConGuiones
     *            the cuitFormatoConGuiones to set
     */
    public void setCuitFormatoConGuiones(String cuitFormatoConGuiones)
    {
        this.cuitFormatoConGuiones = cuitFormatoConGuiones;
    }

    /**
     * @return the domicilio
     */
    public String getDomicilio()
    {
        return domicilio;
    }

    /**
     * @param domicilio
     *            the domicilio to set
     */
    public void setDomicilio(String domicilio)
    {
        this.domicilio = domicilio;
    }

    /**
     * @return the nroFactura
     */
    public String getNroFactura()
    {
        return nroFactura;
    }

    /**
     * @param nroFactura
     *            the nroFactura to set
     */
    public void setNroFactura(String nroFactura)
    {
        this.nroFactura = nroFactura;
    }

    /**
     * @return the moneda
     */
    public String getMoneda()
    {
        return moneda;
    }

    /**
     * @param moneda
     *            the moneda to set
     */
    public void setMoneda(String moneda)
    {
        this.moneda = moneda;
    }

    /**
     * @return the nroCuponOriginal
     */
    public String getNroCuponOriginal()
    {
        return nroCuponOriginal;
    }

    /**
     * @param nroCuponOriginal
     *            the nroCuponOriginal to set
     */
    public void setNroCuponOriginal(String nroCuponOriginal)
    {
        this.nroCuponOriginal = nroCuponOriginal;
    }

    /**
     * @return the fechaCuponOriginal
     */
    public String getFechaCuponOriginal()
    {
        return fechaCuponOriginal;
    }

    /**
     * @param fechaCuponOriginal
     *            the fechaCuponOriginal to set
     */
    public void setFechaCuponOriginal(String fechaCuponOriginal)
    {
        this.fechaCuponOriginal = fechaCuponOriginal;
    }

    /**
     * @return the equipo
     */
    public String getEquipo()
    {
        return equipo;
    }

    /**
     * @param equipo
     *            the equipo to set
     */
    public void setEquipo(String equipo)
    {
        this.equipo = equipo;
    }

    /**
     * @return the tipoAutorizacion
     */
    public WondersoftManager.TIPO_AUTORIZACION getTipoAutorizacion()
    {
        return tipoAutorizacion;
    }

    /**
     * @param tipoAutorizacion
     *            the tipoAutorizacion to set
     */
    public void setTipoAutorizacion(WondersoftManager.TIPO_AUTORIZACION tipoAutorizacion)
    {
        this.tipoAutorizacion = tipoAutorizacion;
    }

    /**
     * @return the codigoAutorizacion
     */
    public String getCodigoAutorizacion()
    {
        return codigoAutorizacion;
    }

    /**
     * @param codigoAutorizacion
     *            the codigoAutorizacion to set
     */
    public void setCodigoAutorizacion(String codigoAutorizacion)
    {
        this.codigoAutorizacion = codigoAutorizacion;
    }

    /**
     * @return the idCliente
     */
    public String getIdCliente()
    {
        return idCliente;
    }

    /**
     * @param idCliente
     *            the idCliente to set
     */
    public void setIdCliente(String idCliente)
    {
        this.idCliente = idCliente;
    }

    /**
     * @return the localidad
     */
    public String getLocalidad()
    {
        return localidad;
    }

    /**
     * @param localidad
     *            the localidad to set
     */
    public void setLocalidad(String localidad)
    {
        this.localidad = localidad;
    }

    /**
     * @return the puntoVenta
     */
    public String getPuntoVenta()
    {
        return puntoVenta;
    }

    /**
     * @param puntoVenta
     *            the puntoVenta to set
     */
    public void setPuntoVenta(String puntoVenta)
    {
        this.puntoVenta = puntoVenta;
    }

    /**
     * @return the empresa
     */
    public String getEmpresa()
    {
        return empresa;
    }

    /**
     * @param empresa
     *            the empresa to set
     */
    public void setEmpresa(String empresa)
    {
        this.empresa = empresa;
    }

    /**
     * @return the idCliente2
     */
    public String getIdCliente2()
    {
        return idCliente2;
    }

    /**
     * @param idCliente2
     *            the idCliente2 to set
     */
    public void setIdCliente2(String idCliente2)
    {
        this.idCliente2 = idCliente2;
    }

}
