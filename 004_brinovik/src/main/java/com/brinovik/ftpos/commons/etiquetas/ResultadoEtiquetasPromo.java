/*
 * Immutable outcome of a gondola-label print request: an emission state, which the constructor
 * requires to be non-null, plus the counts of labels printed with and without a promotion.
 */
package com.brinovik.ftpos.commons.etiquetas;

/**
 * Resultado de una llamada a
 * {@link IEtiquetasPromoFacade#imprimirEtiquetasGondola}.
 */
public class ResultadoEtiquetasPromo {

    private final EstadoEmision estado;
    private final int etiquetasConPromo;
    private final int etiquetasSinPromo;

    public ResultadoEtiquetasPromo(EstadoEmision estado, int etiquetasConPromo, int etiquetasSinPromo) {
        if (estado == null) throw new IllegalArgumentException("estado no puede ser null");
        this.estado = estado;
        this.etiquetasConPromo = etiquetasConPromo;
        this.etiquetasSinPromo = etiquetasSinPromo;
    }

    /**
     * Builds a result that carries only a state, with zero in both counts; for example,
     * de(SIN_DISPOSITIVO) gives counts 0 and 0.
     */
    public static ResultadoEtiquetasPromo de(EstadoEmision estado) {
        return new ResultadoEtiquetasPromo(estado, 0, 0);
    }

    public EstadoEmision getEstado() {
        return estado;
    }

    public int getEtiquetasConPromo() {
        return etiquetasConPromo;
    }

    public int getEtiquetasSinPromo() {
        return etiquetasSinPromo;
    }
}
