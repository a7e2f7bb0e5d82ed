package com.brinovik.ftpos.web.service.client.arba;

import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteExternoDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteRequestDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteResponseDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.DeclaracionJuradaDTO;

import java.util.List;

/**
 * Cliente del servicio ARBA para A-122R.
 */
public interface ArbaA122RClient {

    /** Actividad del régimen general. */
    int ACTIVIDAD_REGIMEN_GENERAL = 6;

    /** Sucursal única del agente. */
    String SUCURSAL_UNICA = "0001";

    /** Inicia la Declaración Jurada del período indicado. */
    DeclaracionJuradaDTO iniciarDeclaracionJurada(ArbaCredentials credenciales, Integer actividadId, PeriodoArba periodo);

    /** Obtiene o inicia la Declaración Jurada del período indicado. */
    DeclaracionJuradaDTO obtenerOIniciarDeclaracionJurada(ArbaCredentials credenciales, Integer actividadId, PeriodoArba periodo);

    /** Da de alta un comprobante de retención A-122R. */
    ComprobanteResponseDTO altaComprobante(ArbaCredentials credenciales, ComprobanteRequestDTO comprobante);

    /** Descarga el PDF del comprobante. */
    byte[] getComprobantePdf(ArbaCredentials credenciales, Integer comprobanteId);

    /** Obtiene una Declaración Jurada existente, sin iniciarla. */
    DeclaracionJuradaDTO consultarDeclaracionJurada(ArbaCredentials credenciales, Integer actividadId, PeriodoArba periodo);

    /** Consulta los comprobantes ingresados por el agente en un período. */
    List<ComprobanteExternoDTO> consultarComprobantes(ArbaCredentials credenciales, PeriodoArba periodo);

    /** Descarga como texto el TXT de los comprobantes ingresados en un período. */
    String consultarComprobantesTxt(ArbaCredentials credenciales, PeriodoArba periodo);

    /** Da de baja un comprobante. */
    void bajaComprobante(ArbaCredentials credenciales, Integer comprobanteId);
}
