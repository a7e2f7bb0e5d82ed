package com.brinovik.ftpos.commons.validadores.api.pm.services;

import java.util.Map;

/**
 * Manejador específico para la gestión de referencias externas.
 * Responsable de actualizar y mantener las referencias externas de pagos y devoluciones.
 */
public class ExternalReferenceHandler {

    private final ZDataPmService zDataService;

    public ExternalReferenceHandler(ZDataPmService zDataService) {
        this.zDataService = zDataService;
    }

    /**
     * Actualiza la referencia externa en los parámetros.
     *
     * @param params Mapa de parámetros donde se almacena la referencia
     * @param newReference Nueva referencia a establecer
     */
    public void updateReference(Map<String, String> params, String newReference) {
        // Delegates to ZDataPmService. PaymentService calls this before each client call that must
        // target a specific payment id.
        zDataService.updateExternalReference(params, newReference);
    }
}
