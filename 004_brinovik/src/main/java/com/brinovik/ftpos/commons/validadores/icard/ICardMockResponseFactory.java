/*
 * Builds canned ICard replies, all with codigoRespuesta "0", picking the builder from the reply
 * class requested. Purchase-style replies draw sequence numbers from one shared counter, so
 * repeated calls yield distinct codes, cupones and números únicos. Confirmación replies carry only
 * a code and glosa. Unknown reply types, or types that cannot be instantiated, produce null after
 * a log entry.
 */
package com.brinovik.ftpos.commons.validadores.icard;

import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCompraResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardConfirmacionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardOperacionResponseDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Genera respuestas MOCK de ICard según el tipo de response solicitado,
 * todas con codigoRespuesta "0" (aprobada).
 */
class ICardMockResponseFactory {

    private static final Logger logger = Logger.getLogger(ICardMockResponseFactory.class);

    /**
     * Static, so every factory instance shares one counter starting at 1; both purchase-style
     * builders advance it, so interleaved calls skip numbers in each series.
     */
    private static final AtomicLong mockSequence = new AtomicLong(1L);

    /**
     * Construye una respuesta dummy para el tipo requerido por el cliente.
     * Devuelve {@code null} si el tipo no es un DTO conocido.
     */
    Object buildResponse(final Class<?> responseType) {
        // Exact matches for compra and confirmación are tested before the assignability check, so
        // those two classes always get their dedicated builders; any other subclass of
        // ICardOperacionResponseDTO goes to the reflective builder.
        if (ICardCompraResponseDTO.class.equals(responseType)) {
            return buildCompraResponse();
        }
        if (ICardConfirmacionResponseDTO.class.equals(responseType)) {
            return buildConfirmacionResponse();
        }
        if (ICardOperacionResponseDTO.class.isAssignableFrom(responseType)) {
            return buildOperacionResponse(responseType);
        }
        logger.warn("ICard MOCK: tipo de response no soportado: " + responseType.getSimpleName());
        // Callers receive null for unsupported types and must handle it themselves.
        return null;
    }

    private ICardCompraResponseDTO buildCompraResponse() {
        // With seq 1 the reply gets codigoAutorizacion "000001", nroCupon "1001" and numeroUnico
        // "900001".
        final long seq = mockSequence.getAndIncrement();
        final Date now = new Date();
        // New formatters are created on each call, so no formatter instance is shared between
        // calls.
        final SimpleDateFormat dfFecha = new SimpleDateFormat("yyMMdd");
        final SimpleDateFormat dfHora = new SimpleDateFormat("HHmmss");

        final ICardCompraResponseDTO r = new ICardCompraResponseDTO();
        r.setCodigoRespuesta("0");
        r.setGlosaRta("APROBADA (MOCK)");
        r.setAutorizador("MOCK");
        r.setCodigoAutorizacion(String.format("%06d", seq));
        r.setNroCupon(String.valueOf(1000 + seq));
        r.setNumeroUnico(String.valueOf(900000 + seq));
        r.setNroTerminal("MOCK0001");
        r.setNroComercio("99999999");
        // Lote grows once every ten calls: seq 1 to 9 give "100", seq 12 gives "101".
        r.setNroLote(String.valueOf(100 + (seq / 10)));
        r.setNroDeTarjeta("XXXXXXXXXXXX4242");
        r.setTipoTarjeta("C");
        r.setNroCuotas("1");
        r.setMoneda("P");
        r.setFecha(dfFecha.format(now));
        r.setHora(dfHora.format(now));
        r.setTipoDeAprobacion("ON_LINE");
        r.setTipoDeIngreso("CHIP");
        r.setCodigoTarjeta("160");
        r.setVencimiento("12/29");
        // Both voucher texts embed the nroCuotas already set, so they always show "CUOTAS: 1".
        r.setVoucherComercio("*** VOUCHER COMERCIO (MOCK) ***\nTARJETA XXXX4242\nCUOTAS: " + r.getNroCuotas() + "\nFIRMA: ____________");
        r.setVoucherCliente("*** VOUCHER CLIENTE (MOCK) ***\nTARJETA XXXX4242\nCUOTAS: " + r.getNroCuotas());
        return r;
    }

    /**
     * Only the code and glosa are set; every other field keeps its default.
     */
    private ICardConfirmacionResponseDTO buildConfirmacionResponse() {
        final ICardConfirmacionResponseDTO r = new ICardConfirmacionResponseDTO();
        r.setCodigoRespuesta("0");
        r.setGlosaRta("Confirmacion recibida (MOCK)");
        return r;
    }

    private Object buildOperacionResponse(final Class<?> responseType) {
        final long seq = mockSequence.getAndIncrement();
        final Date now = new Date();
        final SimpleDateFormat dfFecha = new SimpleDateFormat("yyMMdd");
        final SimpleDateFormat dfHora = new SimpleDateFormat("HHmmss");
        try {
            // Needs a no-argument constructor reachable from here; a missing, inaccessible or
            // abstract one raises a ReflectiveOperationException, logged below with null returned.
            final ICardOperacionResponseDTO r = (ICardOperacionResponseDTO)
                    responseType.getDeclaredConstructor().newInstance();
            r.setCodigoRespuesta("0");
            r.setGlosaRta("APROBADA (MOCK)");
            r.setAutorizador("MOCK");
            r.setCodigoAutorizacion(String.format("%06d", seq));
            r.setCodigoAutorizador("MOCK");
            // Offsets 2000, 800000 and 200 keep these identifiers apart from the compra series:
            // seq 1 gives cupón "2001", numeroUnico "800001" and lote "200".
            r.setNroCupon(String.valueOf(2000 + seq));
            r.setNumeroUnico(String.valueOf(800000 + seq));
            r.setNroTerminal("MOCK0001");
            r.setNroComercio("99999999");
            r.setNroLote(String.valueOf(200 + (seq / 10)));
            r.setNroDeTarjeta("XXXXXXXXXXXX4242");
            r.setTipoTarjeta("C");
            r.setNroCuotas("1");
            r.setCodigoTarjeta("160");
            r.setFecha(dfFecha.format(now));
            r.setHora(dfHora.format(now));
            r.setTipoDeAprobacion("ON_LINE");
            r.setTipoDeIngreso("CHIP");
            return r;
        } catch (final ReflectiveOperationException e) {
            logger.error("ICard MOCK: no se pudo crear response para " + responseType.getSimpleName(), e);
            return null;
        }
    }
}
