package com.brinovik.ftpos.commons.etiquetas;

/**
 * Estados posibles al intentar imprimir etiquetas de góndola desde el POS.
 */
public enum EstadoEmision {
    /**
     * Reported through ResultadoEtiquetasPromo. ResultadoEtiquetasPromo.de pairs any state with
     * zero printed counts.
     */
    OK,
    PLANTILLA_SIMPLE_FALTANTE,
    PLANTILLA_PROMO_FALTANTE,
    SIN_DISPOSITIVO,
    ERROR_CONFIGURACION,
    SIN_PRODUCTOS
}
