package com.brinovik.ftpos.commons.facturaDigital;

/**
 * Servicio de factura digital online del POS.
 */
public interface IFacturaDigitalWsManager {
}
