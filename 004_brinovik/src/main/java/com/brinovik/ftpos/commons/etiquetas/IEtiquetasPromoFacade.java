package com.brinovik.ftpos.commons.etiquetas;

/**
 * API pública para imprimir etiquetas de góndola desde el POS.
 */
public interface IEtiquetasPromoFacade {

    /**
     * Imprime las etiquetas de góndola para el pedido recibido.
     *
     * @param pedido puestoVenta + lineas producto/precio/copias
     * @return resumen del estado de emisión + cantidades impresas con/sin promo
     */
    ResultadoEtiquetasPromo imprimirEtiquetasGondola(PedidoEtiquetasGondola pedido);
}
