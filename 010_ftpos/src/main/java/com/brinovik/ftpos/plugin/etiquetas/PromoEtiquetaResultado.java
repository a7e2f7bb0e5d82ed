package com.brinovik.ftpos.plugin.etiquetas;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * DTO con resultado de resolución de promoción para una etiqueta.
 * 
 * Contiene toda la información necesaria para imprimir en etiqueta,
 * incluyendo cantidad pack y precio total del pack.
 * 
 */
public class PromoEtiquetaResultado {

    private Calendar vigenciaDesde;
    /**
     * Copied from the chosen promo without conversion.
     */
    private Calendar vigenciaHasta;
    /**
     * This is a two-decimal percentage. For pack promos it is derived from the average unit price,
     * so 50% off one of three units shows 16.67.
     */
    private BigDecimal porcentajeDescuento;
    /**
     * For pack promos this holds the average unit price over the whole pack, not the price of the
     * single discounted unit.
     */
    private BigDecimal precioConDescuento;   // Precio unitario con promo
    private BigDecimal precioSinDescuento;   // Precio unitario sin promo
    private String observacion;
    private String tipoAplicacion;
    
    /** Cantidad total de productos en el pack. Default: 1 */
    private int cantidadPack = 1;
    
    /** 
     * Precio total del pack completo aplicando la promoción.
     * 
     */
    private BigDecimal precioPackEtiqueta;

    public Calendar getVigenciaDesde() {
        return vigenciaDesde;
    }

    public void setVigenciaDesde(Calendar vigenciaDesde) {
        this.vigenciaDesde = vigenciaDesde;
    }

    public Calendar getVigenciaHasta() {
        return vigenciaHasta;
    }

    public void setVigenciaHasta(Calendar vigenciaHasta) {
        this.vigenciaHasta = vigenciaHasta;
    }

    public BigDecimal getPorcentajeDescuento() {
        return porcentajeDescuento;
    }

    public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
        this.porcentajeDescuento = porcentajeDescuento;
    }

    public BigDecimal getPrecioConDescuento() {
        return precioConDescuento;
    }

    public void setPrecioConDescuento(BigDecimal precioConDescuento) {
        this.precioConDescuento = precioConDescuento;
    }

    public BigDecimal getPrecioSinDescuento() {
        return precioSinDescuento;
    }

    public void setPrecioSinDescuento(BigDecimal precioSinDescuento) {
        this.precioSinDescuento = precioSinDescuento;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getTipoAplicacion() {
        return tipoAplicacion;
    }

    public void setTipoAplicacion(String tipoAplicacion) {
        this.tipoAplicacion = tipoAplicacion;
    }
    
    /**
     * Never below 1 when filled by PrecioPromoEtiquetaManager, which always sets it.
     */
    public int getCantidadPack() {
        return cantidadPack;
    }
    
    public void setCantidadPack(int cantidadPack) {
        this.cantidadPack = cantidadPack;
    }
    
    /**
     * Null when the chosen promo yields no positive effective price.
     */
    public BigDecimal getPrecioPackEtiqueta() {
        return precioPackEtiqueta;
    }
    
    public void setPrecioPackEtiqueta(BigDecimal precioPackEtiqueta) {
        this.precioPackEtiqueta = precioPackEtiqueta;
    }
}
