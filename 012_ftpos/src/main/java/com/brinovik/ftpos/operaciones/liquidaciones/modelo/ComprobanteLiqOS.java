/*
 * ComprobanteLiquidacion subtype that holds two constants and a per-instance log4j logger. The
 * logger is transient, so it is skipped on serialization. No inherited behaviour is overridden.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import org.apache.log4j.Logger;

/**
 * Comprobante de Liquidación de OS.
 */
public class ComprobanteLiqOS extends ComprobanteLiquidacion {

    public static Long CPTO_VALIDA_RECEPCION_LIQUIDA = new Long(1023);
    
    // logger
    protected transient Logger m_logger = Logger.getLogger(this.getClass());

    private static final Long[] TIPOS_VALOR_ITEMS = new Long[] { new Long(2L) };
}
