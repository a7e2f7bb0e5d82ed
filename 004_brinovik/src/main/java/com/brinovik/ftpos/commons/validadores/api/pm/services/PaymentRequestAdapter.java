/*
 * Builds the PaymentRequestDTO sent for a regular payment, a cashback or a lookup of an existing
 * payment. The first two share the same first steps: set the terminal id, then copy the node's
 * print-copy count if there is one. After that, each fills its own fields. A regular order takes
 * its amount, one line item, installments and an external reference from the convenio. A cashback
 * puts the amount in the cashback field and the temp auth number in the payment id. The card type
 * is turned into a terminal operation method, and NO_VALUE is the fallback for null or unmapped
 * types.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.pm.dtos.Item;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Adaptador que convierte los datos del sistema interno en PaymentRequestDTO.
 * Encapsula la lógica de transformación de OperacionValorAdapterConvenio y NodoPorEntidad.
 */
public class PaymentRequestAdapter {
    
    private static final String TITLE = "Titulo";
    private static final String DESCRIPTION = "Descripcion";
    private static final String UNITS = "Units";
    /**
     * Produces a 17-digit reference: four-digit year, then month, day, hour, minute, second and
     * milliseconds, with no separators.
     */
    private static final DateTimeFormatter EXTERNAL_REFERENCE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * Crea un PaymentRequestDTO a partir de un convenio.
     * 
     * @param ovaConvenioData Datos del convenio con operacion de valor
     * @param terminalId Identificador del terminal
     * @param cardBrand Marca de la tarjeta
     * @return PaymentRequestDTO configurado
     * @throws IllegalArgumentException si el convenio es nulo
     */
    public PaymentRequestDTO createOrder(OperacionValorAdapterConvenio ovaConvenioData, 
                                        String terminalId, 
                                        String cardBrand) {
        // The check runs first, so a null convenio throws IllegalArgumentException before
        // getEntidad() is dereferenced.
        validateConvenio(ovaConvenioData);
        
        PaymentRequestDTO paymentRequestDTO = new PaymentRequestDTO();
        // The node may be null. setPrintCopies tolerates that, and setPaymentRequestFields then
        // leaves card brand and installments unset.
        NodoPorEntidad nodoPorEntidad = ovaConvenioData.getEntidad().getNodoPorEntidad();
        
        setTerminals(paymentRequestDTO, nodoPorEntidad, terminalId);
        setPrintCopies(paymentRequestDTO, nodoPorEntidad);
        
        // The whole principal amount becomes one item, built before the fields that reference it.
        final List<Item> items = createItems(ovaConvenioData.getMontoPrincipal());
        setPaymentRequestFields(paymentRequestDTO, items, ovaConvenioData, nodoPorEntidad, cardBrand);
        
        return paymentRequestDTO;
    }

    /**
     * Crea un PaymentRequestDTO para cashback.
     * 
     * @param nodoPorEntidad Configuración del nodo
     * @param amount Monto del cashback
     * @param terminalId ID del terminal
     * @param cardBrand Marca de tarjeta
     * @param tempAuthNumber Número temporal de autorización
     * @param tarjetaType Tipo de tarjeta
     * @return PaymentRequestDTO configurado para cashback
     */
    public PaymentRequestDTO createCashBackOrder(NodoPorEntidad nodoPorEntidad,
                                                BigDecimal amount,
                                                String terminalId,
                                                String cardBrand,
                                                String tempAuthNumber,
                                                Tarjeta.TipoTarjeta tarjetaType) {
        
        // Unlike createOrder, there is no null check on any argument here.
        PaymentRequestDTO paymentRequestDTO = new PaymentRequestDTO();
        
        setTerminals(paymentRequestDTO, nodoPorEntidad, terminalId);
        setPrintCopies(paymentRequestDTO, nodoPorEntidad);
        // The node is passed in, but setCashBackRequestFields does not read it; only print copies
        // come from it.
        setCashBackRequestFields(paymentRequestDTO, amount, nodoPorEntidad, cardBrand, tempAuthNumber, tarjetaType);
        
        return paymentRequestDTO;
    }

    /**
     * Crea un PaymentRequestDTO mínimo para obtener un pago existente.
     * 
     * @param tempAuthNumber Número temporal de autorización
     * @return PaymentRequestDTO mínimo para consulta
     */
    public PaymentRequestDTO createGetPaymentOrder(String tempAuthNumber) {
        // Only the external reference is set. It carries the temp auth number the lookup searches
        // by, and every other field keeps its default.
        PaymentRequestDTO paymentRequestDTO = new PaymentRequestDTO();
        paymentRequestDTO.setExternalReference(tempAuthNumber);
        return paymentRequestDTO;
    }

    private void validateConvenio(OperacionValorAdapterConvenio ovaConvenioData) {
        if (ovaConvenioData == null) {
            throw new IllegalArgumentException("No se encuentra convenio");
        }
    }

    private void setTerminals(PaymentRequestDTO paymentRequestDTO, NodoPorEntidad nodoPorEntidad, String terminalId) {
        paymentRequestDTO.setTerminalId(terminalId);
    }

    private void setPrintCopies(PaymentRequestDTO paymentRequestDTO, NodoPorEntidad nodoPorEntidad) {
        // If the node or its coupon-copy value is null, printCopies stays unset; otherwise the
        // number is stored as text, for example 2 becomes "2".
        Optional.ofNullable(nodoPorEntidad)
                .map(NodoPorEntidad::getCopiaCupon)
                .ifPresent(copies -> paymentRequestDTO.setPrintCopies(copies.toString()));
    }

    /**
     * With quantity ONE, unit price and total are both the amount. For 150.00, the single item has
     * unit price 150.00, total 150.00 and quantity 1.
     */
    private List<Item> createItems(BigDecimal amount) {
        final Item item = new Item();
        item.setDescription("Productos");
        item.setCategory("");
        item.setQuantity(BigDecimal.ONE);
        item.setTitle("Productos");
        item.setTotalAmount(amount);
        item.setUnitMeasure(UNITS);
        item.setUnitPrice(amount);

        final List<Item> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    private void setPaymentRequestFields(PaymentRequestDTO paymentRequestDTO,
                                        List<Item> items,
                                        OperacionValorAdapterConvenio ovaConvenioData,
                                        NodoPorEntidad nodoPorEntidad,
                                        String cardBrand) {
        
        // Either the convenio's existing codification or a fresh timestamp; see
        // generateExternalReference.
        final String externalReference = generateExternalReference(ovaConvenioData);
        // The convenio's entity is cast to Tarjeta to read its card type. An entity of another
        // class throws ClassCastException here.
        final Tarjeta tarjeta = (Tarjeta) (Object) ovaConvenioData.getEntidad();
        
        paymentRequestDTO.setExternalReference(externalReference);
        paymentRequestDTO.setTitle(TITLE);
        paymentRequestDTO.setDescription(DESCRIPTION);
        paymentRequestDTO.setAmount(ovaConvenioData.getMontoPrincipal());
        paymentRequestDTO.setItems(items);
        // The convenio's own card type decides the method; cashback instead receives the type as a
        // parameter.
        paymentRequestDTO.setTerminalOperationMethod(mapTerminalOperationMethod(tarjeta.getTipoTarjetaEnum()));

        // Card brand and installments are set only when the node exists, so without one the
        // request carries neither.
        if (nodoPorEntidad != null) {
            paymentRequestDTO.setCardBrand(cardBrand);
            // Installments are set only when a payment plan exists; its cuotasValidar is narrowed
            // with intValue(), so 3 becomes 3.
            Optional.ofNullable(ovaConvenioData.getPlanPago())
                    .map(planPago -> planPago.getCuotasValidar().intValue())
                    .ifPresent(paymentRequestDTO::setInstallmentsNumber);
        }
    }

    private void setCashBackRequestFields(PaymentRequestDTO paymentRequestDTO,
                                         BigDecimal amount,
                                         NodoPorEntidad nodoPorEntidad,
                                         String cardBrand,
                                         String tempAuthNumber,
                                         Tarjeta.TipoTarjeta tarjetaType) {
        
        // Cashback always gets a fresh timestamp reference and never reuses a convenio
        // codification.
        final String externalReference = LocalDateTime.now().format(EXTERNAL_REFERENCE_FORMAT);
        
        paymentRequestDTO.setExternalReference(externalReference);
        paymentRequestDTO.setTitle(TITLE);
        paymentRequestDTO.setDescription(DESCRIPTION);
        // The amount goes into the cashback field, not into amount, and no items are sent.
        paymentRequestDTO.setCashBack(amount);
        paymentRequestDTO.setItems(null);
        paymentRequestDTO.setCardBrand(cardBrand);
        // PaymentService.processCashBack treats a non-null payment id as a cue to look up an
        // existing cashback before creating one.
        paymentRequestDTO.setPaymentId(tempAuthNumber);
        paymentRequestDTO.setTerminalOperationMethod(mapTerminalOperationMethod(tarjetaType));
    }

    private String generateExternalReference(OperacionValorAdapterConvenio ovaConvenioData) {
        // getValorUnico() must return non-null, or this throws NullPointerException.
        final String codificacion = ovaConvenioData.getValorUnico().getCodificacion();
        
        // The codification is reused unless it is null, "-" or contains the "****" mask.
        // "1234****5678" falls back to a timestamp, while "A17" is kept as is.
        return Optional.ofNullable(codificacion)
                .filter(cod -> !"-".equals(cod) && !CardNumberMask.isMasked(cod))
                .orElseGet(() -> LocalDateTime.now().format(EXTERNAL_REFERENCE_FORMAT));
    }

    private PaymentRequestDTO.TerminalOperationMethod mapTerminalOperationMethod(Tarjeta.TipoTarjeta tipoTarjeta) {
        // Null is handled before the switch, because switching on a null enum throws
        // NullPointerException.
        if (tipoTarjeta == null) {
            return PaymentRequestDTO.TerminalOperationMethod.NO_VALUE;
        }
        
        switch (tipoTarjeta) {
            case CREDITO:
                return PaymentRequestDTO.TerminalOperationMethod.CREDIT_CARD;
            case DEBITO:
                return PaymentRequestDTO.TerminalOperationMethod.DEBIT_CARD;
            case QR:
                return PaymentRequestDTO.TerminalOperationMethod.QR_CODE;
            // Any card type other than CREDITO, DEBITO or QR maps to NO_VALUE.
            default:
                return PaymentRequestDTO.TerminalOperationMethod.NO_VALUE;
        }
    }
}
