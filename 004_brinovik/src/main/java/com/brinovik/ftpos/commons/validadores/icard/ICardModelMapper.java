package com.brinovik.ftpos.commons.validadores.icard;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardConfirmacionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardTransactionResponseDTO;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Maps ICard response DTOs onto the Mensaje model.
 */
public class ICardModelMapper {

    /**
     * unpackReferencia splits at the first occurrence. A numeroUnico containing ":" would be split
     * wrongly, while a nroCupon may contain it.
     */
    static final String REF_SEPARATOR = ":";

    /**
     * Construye y popula un {@link Mensaje} del modelo comercial a partir de
     * una respuesta de transacción del webservice ICard.
     */
    public Mensaje toMensaje(final ICardTransactionResponseDTO response) {

        final Mensaje mensaje = createBaseMensaje();
        final EncabezadoMensaje encabezado = mensaje.getEncabezadoMensaje();

        encabezado.setRta(createRespuesta(
                response.getCodigoRespuesta(),
                response.getGlosaRta()));

        // NroReferencia is set only for code "0" with both parts present. The guard ensures
        // packReferencia never throws from here; otherwise the field stays unset.
        if ("0".equals(response.getCodigoRespuesta())) {

            if (StringUtils.isNotBlank(response.getNumeroUnico())
                && StringUtils.isNotBlank(response.getNroCupon())) {
                encabezado.setNroReferencia(packReferencia(response.getNumeroUnico(), response.getNroCupon()));
            }

        }

        // These three fields are copied whatever the response code, so a rejection still carries
        // them, possibly null.
        encabezado.setNroReferenciaCancel(response.getCodigoAutorizacion());
        encabezado.setVersionMsj(response.getNroLote());
        encabezado.setTipoMsj(response.getNroDeTarjeta());


        // Without a terminal number the header's terminal stays unset.
        if (response.getNroTerminal() != null) {
            final Terminal terminal = new Terminal();
            terminal.setNumero(response.getNroTerminal());
            encabezado.setTerminal(terminal);
        }

        // Never null here, because createBaseMensaje always creates inicioTrx.
        final FechaHora fechaHora = encabezado.getInicioTrx();
        fechaHora.setFecha(response.getFecha());
        fechaHora.setHora(response.getHora());

        return mensaje;
    }

    /**
     * Construye un {@link Mensaje} a partir de la respuesta de confirmación.
     * Solo se mapean el código y la glosa de respuesta.
     */
    public Mensaje toMensaje(final ICardConfirmacionResponseDTO response) {

        final Mensaje mensaje = createBaseMensaje();
        final EncabezadoMensaje encabezado = mensaje.getEncabezadoMensaje();

        encabezado.setRta(createRespuesta(
                response.getCodigoRespuesta(),
                response.getGlosaRta()));

        return mensaje;
    }

    /**
     * Creates every nested object up front. toMensaje depends on getInicioTrx() being non-null.
     */
    private Mensaje createBaseMensaje() {
        final Mensaje mensaje = new Mensaje();
        mensaje.setEncabezadoMensaje(new EncabezadoMensaje());
        mensaje.setEncabezadoReceta(new Receta());
        mensaje.getEncabezadoReceta().setCredencial(new Credencial());
        mensaje.getEncabezadoReceta().setBeneficiario(new Beneficiario());
        mensaje.setDetalleReceta(new DetalleReceta());
        mensaje.getEncabezadoMensaje().setInicioTrx(new FechaHora());
        mensaje.getEncabezadoReceta().setRtaAdicional(new ArrayList<>());
        return mensaje;
    }

    /**
     * Empaqueta {@code numeroUnico} + {@code nroCupon} de ICard en un único String
     * con el formato {@code numeroUnico:nroCupon}.
     */
    public static String packReferencia(final String numeroUnico, final String nroCupon) {
        // Blank parts are rejected so that unpackReferencia always finds two parts. "900001" and
        // "1001" give "900001:1001".
        if (StringUtils.isBlank(numeroUnico) || StringUtils.isBlank(nroCupon)) {
            throw new IllegalArgumentException("numeroUnico y nroCupon son obligatorios en la respuesta de ICard");
        }
        return numeroUnico + REF_SEPARATOR + nroCupon;
    }

    /**
     * Desempaqueta un {@code codigoReferencia} previamente generado por
     * {@link #packReferencia(String, String)} y devuelve sus dos componentes
     * en un objeto inmutable.
     *
     * @throws IllegalArgumentException si el String es {@code null}, vacío o no
     *         contiene el separador esperado.
     */
    public static ICardReferencia unpackReferencia(final String codigoReferencia) {
        // Throws, instead of returning empty parts, so a refund cannot be built without the
        // original ICard codes.
        if (StringUtils.isBlank(codigoReferencia)) {
            throw new IllegalArgumentException(
                    "codigoReferencia es null o vacío — la compra original no persistió los códigos ICard");
        }
        final int sep = codigoReferencia.indexOf(REF_SEPARATOR);
        if (sep < 0) {
            throw new IllegalArgumentException(
                    "codigoReferencia sin separador — formato esperado: numeroUnico:nroCupon");
        }
        // Only the whole string is checked for blankness. ":1001" yields an empty
        // nroUnicoOriginal, and "a:b:c" yields "a" and "b:c".
        return new ICardReferencia(codigoReferencia.substring(0, sep), codigoReferencia.substring(sep + 1));
    }

    /**
     * Par {@code numeroUnico + nroCupon} desempaquetado de un código de referencia.
     */
    public static final class ICardReferencia {

        private final String nroUnicoOriginal;
        /**
         * Holds the nroCupon part of the reference.
         */
        private final String ticketOriginal;

        ICardReferencia(final String nroUnicoOriginal, final String ticketOriginal) {
            this.nroUnicoOriginal = nroUnicoOriginal;
            this.ticketOriginal = ticketOriginal;
        }

        /** Número único retornado por ICard al autorizar la compra original. */
        public String getNroUnicoOriginal() { return nroUnicoOriginal; }

        /** Número de cupón retornado por ICard al autorizar la compra original. */
        public String getTicketOriginal() { return ticketOriginal; }
    }

    private Respuesta createRespuesta(final String codigoRespuesta, final String glosaRta) {
        // ICard usa "0" para aprobada; el adaptador usa "00".
        final String codRta = "0".equals(codigoRespuesta) ? "00" : codigoRespuesta;
        return new Respuesta(codRta, glosaRta, null);
    }
}
