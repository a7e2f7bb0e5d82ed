/*
 * Turns the invoice held in the inherited factura, storeNode and operationAdapter state into an
 * InvoiceRequestDTO tree for the invoice JSON request. toDto is the only public entry. It builds
 * the merchant header and the sale ticket type, then one InvoiceDTO whose products come from the
 * invoice items, whose payments come from the operation's agreements, and whose IVA entries and
 * other taxes come from the invoice's concept values. Every money field goes through one shared
 * two-decimal formatter. SKUs, descriptions and non-cash payment codes pass through sanitize, so
 * only ASCII letters, digits and single spaces remain. The adapter caches nothing, so each toDto
 * call rebuilds the whole tree.
 */
package com.brinovik.softwareexpress.sitef;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.softwareexpress.sitef.JsonEnums.ArcaTypeEnum;
import com.brinovik.softwareexpress.sitef.JsonEnums.DeliveryMethodEnum;
import com.brinovik.softwareexpress.sitef.JsonEnums.DocumentMerchantTypeEnum;
import com.brinovik.softwareexpress.sitef.JsonEnums.DocumentTypeEnum;
import com.brinovik.softwareexpress.sitef.JsonEnums.PaymentTypeEnum;
import com.brinovik.softwareexpress.sitef.JsonEnums.SaleTicketTypeEnum;
import com.brinovik.softwareexpress.sitef.dto.CustomerDTO;
import com.brinovik.softwareexpress.sitef.dto.InvoiceDTO;
import com.brinovik.softwareexpress.sitef.dto.InvoiceNumberDTO;
import com.brinovik.softwareexpress.sitef.dto.InvoiceRequestDTO;
import com.brinovik.softwareexpress.sitef.dto.IvaDTO;
import com.brinovik.softwareexpress.sitef.dto.MerchantDTO;
import com.brinovik.softwareexpress.sitef.dto.PaymentValueDTO;
import com.brinovik.softwareexpress.sitef.dto.ProductDTO;
import com.brinovik.softwareexpress.sitef.dto.SEVersionDTO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InvoiceRequestAdapter extends CommonAdapter {


    /**
     * Price list name sent on every invoice; buildInvoice never picks another.
     */
    private static final String DEFAULT_PRICE_LIST = "Publico";
    /**
     * Payment code sent for cash (billete) payments instead of the sanitized short name of the
     * entity.
     */
    private final static String CASH_PAYMENT_CODE = "EF";

    /**
     * Sent as the merchant siTefCode, which is separate from merchantId; merchantId is the store's
     * CUIT digits.
     */
    private final String storeId;
    /**
     * Copied unchanged into the request's terminal field.
     */
    private final String terminalId;

    /**
     * Shared by all instances and built once with US symbols, so the decimal mark is '.' whatever
     * the default locale is.
     */
    private final static DecimalFormat moneyFormatter;
    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        // Pattern 0.00 always gives two decimals and no grouping, so 1234.5 becomes 1234.50. It
        // uses DecimalFormat's default HALF_EVEN rounding, so 12.345 becomes 12.34 and 12.355
        // becomes 12.36.
        moneyFormatter = new DecimalFormat("0.00", symbols);
    }

    private String formatMoney(BigDecimal value) {
        return moneyFormatter.format(value);
    }

    /**
     * storeNode must supply the CUIT digits, which are used both as the merchant document and as
     * merchantId; the card-brand map is handed to the superclass.
     */
    public InvoiceRequestAdapter(OperacionAdapter operationAdapter, Nodo storeNode, String storeId, String terminalId, Map<Long, String> mapIdCard2CardBrand) {
        super(operationAdapter, storeNode, mapIdCard2CardBrand);
        this.storeId = storeId;
        this.terminalId = terminalId;
    }

    public InvoiceRequestDTO toDto() {
        return buildInvoiceRequest();
    }

    /**
     * merchantId repeats the CUIT digits already placed in the merchant block. The invoice list is
     * an immutable single-element list, so nothing can be appended to it later.
     */
    private InvoiceRequestDTO buildInvoiceRequest() {
        SEVersionDTO seVersion = buildSEVersion();
        MerchantDTO merchant = buildMerchant();
        SaleTicketTypeEnum saleTicketTypeEnum = getSaleTicketTypeEnum();
        String saleTicketType = saleTicketTypeEnum.name();
        String merchantId = getMerchantId();
        String terminal = terminalId;
        List<InvoiceDTO> invoices = Collections.singletonList(buildInvoice());
        return new InvoiceRequestDTO(seVersion, merchant, saleTicketType, merchantId, terminal, invoices);
    }

    /*
     * SEVersion
     */
    private SEVersionDTO buildSEVersion() {
        return new SEVersionDTO();
    }

    /*
     * Merchant
     */
    private MerchantDTO buildMerchant() {
        String siTefCode = storeId;
        String documentMerchant = storeNode.getCuitSoloNumeros();
        String documentMerchantType = DocumentMerchantTypeEnum.CUIT.name();
        return new MerchantDTO(siTefCode, documentMerchant, documentMerchantType);
    }

    /*
     * SaleTicket type
     */

    private SaleTicketTypeEnum getSaleTicketTypeEnum() {
        // A credit note (Anulador) with no linked comprobante is reported as PARTIALRETURN and one
        // linked to an original as RETURN; anything else is SALE, and CANCELLED is never chosen
        // here.
        if (factura instanceof Anulador) {
            Anulador nc = (Anulador)factura;
            if (nc.getComprobante() == null) {
                return SaleTicketTypeEnum.PARTIALRETURN;
            }
            return SaleTicketTypeEnum.RETURN;
        }
        return SaleTicketTypeEnum.SALE;
    }

    private String getMerchantId() {
        return storeNode.getCuitSoloNumeros();
    }


    /*
     * Invoice
     */
    private InvoiceDTO buildInvoice() {
        // Date and time both come from the same emission timestamp through the inherited
        // formatters. The header discount percentage is always 0.00, while the discount amount
        // combines the general and agreement discounts.
        InvoiceNumberDTO invoiceNumberDTO = buildInvoiceNumber();
        String date = formatDate(factura.getFechaEmision());
        String time = formatTime(factura.getFechaEmision());
        String priceList = DEFAULT_PRICE_LIST;
        CustomerDTO customerDTO = buildCustomer();
        List<ProductDTO> products = buildProducts();
        List<PaymentValueDTO> payments = buildPayments();
        String subTotal = formatMoney(getSubTotal());
        String discountPercentage = formatMoney(getInvoiceDiscountPercentage());
        String discountAmount = formatMoney(calculateInvoiceDiscountAmount());
        List<IvaDTO> listIVA = buildIVAs();
        String otherTaxes = formatMoney(getSumOtherTaxes());
        String amountTotal = formatMoney(getAmountTotal());
        return new InvoiceDTO(invoiceNumberDTO, date, time, priceList, customerDTO, products, payments, subTotal, discountPercentage, discountAmount, listIVA, otherTaxes, amountTotal);
    }

    /*
     * InvoiceNumber
     */
    private InvoiceNumberDTO buildInvoiceNumber() {
        String type = getArcaTypeEnum().name();
        String fiscalPointSaleNumber = obtenerCentroEmisionFormat5();
        String number = obtenerNroComprobanteFormat8();
        DeliveryMethodEnum invoiceDeliveryMethodEnum = getDeliveryMethodEnum();
        String deliveryMethod = invoiceDeliveryMethodEnum.name();
        DocumentTypeEnum documentTypeEnum = getDocumentTypeEnum();
        String documentType = documentTypeEnum.name();
        return new InvoiceNumberDTO(type, fiscalPointSaleNumber, number, deliveryMethod, documentType);
    }

    /**
     * A missing invoice letter defaults to B. Otherwise Enum.valueOf needs an exact,
     * case-sensitive match with A, B, C, M or E and throws IllegalArgumentException for any other
     * letter.
     */
    private ArcaTypeEnum getArcaTypeEnum() {
        if (factura.getLetraFactura() == null) {
            return ArcaTypeEnum.B;
        }
        return ArcaTypeEnum.valueOf(factura.getLetraFactura());
    }

    /**
     * The fiscal flag maps E to electronic invoice and S to fiscal printer; null or any other
     * value falls through to manual invoice. equals is called on the literal, so a null flag does
     * not throw.
     */
    private DeliveryMethodEnum getDeliveryMethodEnum() {
        if ("E".equals(factura.getEsFiscal())) {
            return DeliveryMethodEnum.ELECTRONIC_INVOICE;
        } else if ("S".equals(factura.getEsFiscal())) {
            return DeliveryMethodEnum.FISCAL_PRINTER;
        } else {
            return DeliveryMethodEnum.MANUAL_INVOICE;
        }
    }


    /**
     * The document type depends only on whether the invoice is an Anulador, independent of the
     * delivery method chosen above.
     */
    private DocumentTypeEnum getDocumentTypeEnum() {
        if (factura instanceof Anulador) {
            return DocumentTypeEnum.NC_EFACTURA;
        } else {
            return DocumentTypeEnum.EFACTURA;
        }
    }

    /*
     * Customer
     */
    private CustomerDTO buildCustomer() {
        return new CustomerDTO();
    }

    /*
     * Product
     */
    private List<ProductDTO> buildProducts() {
        // One ProductDTO is built per ItemFactura, in the invoice's item order.
        List<ProductDTO> products = new ArrayList<>(factura.getItemsFactura().size());
        for (ItemFactura itemFactura : factura.getItemsFactura()) {
            products.add(buildProduct(itemFactura));
        }
        return products;
    }

    private ProductDTO buildProduct(ItemFactura itemInvoice) {
        Producto product = itemInvoice.getProducto();
        BigDecimal priceBD = itemInvoice.getPrecioUnitario();
        // Only a discount that BigDecimalUtils.positive accepts is kept; otherwise zero is sent
        // for both the discount amount and the percentage.
        BigDecimal discountBD = BigDecimalUtils.positive(itemInvoice.getDescuento()) ? itemInvoice.getDescuento() : BigDecimal.ZERO;
        BigDecimal discountPercentageBD = BigDecimal.ZERO;
        BigDecimal totalItemBD = itemInvoice.getTotalItem();
        // This guard avoids division by zero. Example: with an item total of 200.00 and a discount
        // of 30.00, the result is 30 * 100 / 200 = 15.00, scale 2, HALF_UP.
        if (BigDecimalUtils.nonZero(totalItemBD) && BigDecimalUtils.nonZero(discountBD)) {
            discountPercentageBD = discountBD.multiply(BigDecimalUtils.BD_100).divide(totalItemBD, 2, BigDecimal.ROUND_HALF_UP);
        }

        // Net line amount: with the 200.00 total and 30.00 discount from the example above, 170.00
        // is sent.
        BigDecimal amountBD = totalItemBD.subtract(discountBD);

        String sku = createProductSKU(product);
        String description = createProductDescription(product);

        // intValue drops any fraction, so a quantity of 2.75 is sent as 2.
        String quantity = Integer.toString(itemInvoice.getCantidad().intValue());
        String price = formatMoney(priceBD);
        String discountAmount = formatMoney(discountBD);
        String discountPercentage = formatMoney(discountPercentageBD);
        String amount = formatMoney(amountBD);
        return new ProductDTO(sku, description, quantity, price, discountPercentage, discountAmount, amount);
    }

    /**
     * Items without a barcode fall back to the product id. A barcode made only of symbols still
     * sanitizes to an empty SKU rather than falling back.
     */
    private String createProductSKU(Producto producto) {
        if (StringUtils.isBlank(producto.getCodigoBarra())) {
            return producto.getId().toString();
        }
        return sanitize(producto.getCodigoBarra());
    }

    private String createProductDescription(Producto producto) {
        return sanitize(producto.getDescripcion());
    }

    /**
     * Accents are stripped first so accented letters survive the ASCII filter. For example, "Ñandú
     * (1kg)" becomes "Nandu  1kg " after the replacement and "Nandu 1kg" after collapsing and
     * trimming.
     */
    private String sanitize(String text) {
        text = StringUtils.stripAccents(text);

        text = text.replaceAll("[^a-zA-Z0-9\\s]", " ");  // Solo letras, numeros y espacios

        text = text.replaceAll("\\s+", " "); // Colapsar espacios

        text = text.trim(); // Quitar espacios del inicio y el final

        return text;
    }


    /*
     * PaymentValues
     */
    private List<PaymentValueDTO> buildPayments() {
        // Agreements are visited in operationAdapter order, and those rejected by the inherited
        // convenioTieneMonto check produce no payment entry.
        List<PaymentValueDTO> paymentValues = new ArrayList<>(operationAdapter.getConvenios().size());

        for (OperacionValorAdapterConvenio ovaConvenio : operationAdapter.getConvenios()) {
            if (!convenioTieneMonto(ovaConvenio)) {
                continue;
            }
            paymentValues.add(buildPaymentValue(ovaConvenio));
        }
        return paymentValues;
    }

    private PaymentValueDTO buildPaymentValue(OperacionValorAdapterConvenio ovaConvenio) {
        // Date, time, currency symbol and payment id all come from the first Convenio of the
        // entry, while the amount is the entry's principal amount.
        Convenio firstAgreement = ovaConvenio.getPrimerConvenio();
        String paymentCode = getPaymentCode(ovaConvenio);
        String paymentDescription = getPaymentDescription(ovaConvenio);

        String cardBrand = obtenerCodigoTarjetaIRSA(ovaConvenio);
        String date = formatDate(firstAgreement.getFechaEmision());
        String time = formatTime(firstAgreement.getFechaEmision());
        String type = getPaymentType(ovaConvenio).getDescription();
        String symbol = getSymbol(firstAgreement);
        String amount = formatMoney(ovaConvenio.getMontoPrincipal());
        String paymentId = getPaymentId(firstAgreement);
        return new PaymentValueDTO(paymentCode, paymentDescription, cardBrand, date, time, type, symbol, amount, paymentId);
    }

    private String getPaymentCode(OperacionValorAdapterConvenio ovaConvenio) {
        Convenio convenio = ovaConvenio.getPrimerConvenio();
        // The cast runs only after isFormaDePago is true, because && short-circuits. Cash uses the
        // fixed EF code, and every other payment uses the sanitized short name of its entity.
        if (convenio.isFormaDePago() && ((AbstractFormaDePago)convenio).isBillete()) {
            return CASH_PAYMENT_CODE;
        }
        return sanitize(ovaConvenio.getEntidad().getNombreCorto());
    }

    private String getPaymentDescription(OperacionValorAdapterConvenio ovaConvenio) {
        return sanitize(ovaConvenio.getDescripcionConcepto(false, false));
    }


    /**
     * Formas de pago are checked in this order: cash, card installment (debit or credit, decided
     * by the inherited isDebito), current account, cheque, then bono. Other agreements are checked
     * as convenio, then receta. Anything else returns null, and TARJETA is never returned here.
     */
    private PaymentTypeEnum getPaymentType(OperacionValorAdapterConvenio ovaConvenio) {
        Convenio convenio = ovaConvenio.getPrimerConvenio();
        if (convenio.isFormaDePago()) {
            AbstractFormaDePago fdp = (AbstractFormaDePago)convenio;
            if (fdp.isBillete()) {
                return PaymentTypeEnum.EFECTIVO;
            } else if (fdp.isCuotaTarjeta()) {
                if (isDebito(ovaConvenio)) {
                    return PaymentTypeEnum.TARJETA_DEBITO;
                } else {
                    return PaymentTypeEnum.TARJETA_CREDITO;
                }
            } else if (fdp.isCuentaCorriente()) {
                return PaymentTypeEnum.CUENTA_CORRIENTE;
            } else if (fdp.isCheque()) {
                return PaymentTypeEnum.CHEQUE;
            } else if (fdp.isBono()) {
                return PaymentTypeEnum.BONO;
            }
        } else {
            if (convenio.isConvenio()) {
                return PaymentTypeEnum.CONVENIO;
            } else if (convenio.isReceta()) {
                return PaymentTypeEnum.RECETA;
            }
        }
        return null;
    }


    private String getSymbol(Convenio convenio) {
        return convenio.getMoneda().getNombre();
    }


    private String getPaymentId(Convenio convenio) {
        return convenio.getId().toString();
    }


    private BigDecimal getSubTotal() {
        return factura.getTotalNetoSinIva();
    }

    private BigDecimal getInvoiceDiscountPercentage() {
        return BigDecimal.ZERO;
    }

    /**
     * Example: a general discount of 10.00 plus agreement discounts of 5.00 and -20.00 sums to
     * -5.00, which is sent as 0.00. The agreement sum covers every convenio, including ones that
     * buildPayments skipped for having no amount.
     */
    private BigDecimal calculateInvoiceDiscountAmount() {
        BigDecimal discountAmount = factura.getDescuentoGeneralSinIva()
                                           .add(calculateSumDiscountsAgreements()); // Tambien sumamos los descuentos de los convenios

        return BigDecimalUtils.positive(discountAmount) ? discountAmount : BigDecimal.ZERO;
    }

    private BigDecimal calculateSumDiscountsAgreements() {
        BigDecimal sumDiscounts = BigDecimal.ZERO;
        for (OperacionValorAdapterConvenio ovaConvenio : operationAdapter.getConvenios()) {
            sumDiscounts = sumDiscounts.add(ovaConvenio.getTotalDescuentosSinIva());
        }
        return sumDiscounts;
    }

    /*
     * IVA
     */

    private List<IvaDTO> buildIVAs() {

        // Entries appear in the fixed order 21, 10.5, 27, and only for rates the invoice has a
        // concept value for; the capacity of 3 matches those three rates.
        List<IvaDTO> ivas = new ArrayList<>(3);

        addIVAIfExists(ConceptoBase.ID_CONCEPTO_IVA_21, TipoAlicuotaIva.Tipos.GRAVADO_21, ivas);
        addIVAIfExists(ConceptoBase.ID_CONCEPTO_IVA_105, TipoAlicuotaIva.Tipos.GRAVADO_10_5, ivas);
        addIVAIfExists(ConceptoBase.ID_CONCEPTO_IVA_27, TipoAlicuotaIva.Tipos.GRAVADO_27, ivas);

        // Sin IVA se envia una entrada en cero
        if (ivas.isEmpty()) {
            IvaDTO iva = new IvaDTO(formatMoney(BigDecimal.ZERO), formatMoney(BigDecimal.ZERO));
            ivas.add(iva);
        }

        return ivas;
    }

    /**
     * The percentage comes from the TipoAlicuotaIva constant, not from the concept value, which
     * supplies only the amount.
     */
    private void addIVAIfExists(Long idConcepto, TipoAlicuotaIva.Tipos tipoIVA, List<IvaDTO> ivas) {
        ValorConcepto vcIVA = factura.buscarValorConcepto(idConcepto);
        if (vcIVA == null) {
            return;
        }
        BigDecimal percentageBD = tipoIVA.getAlicuota();
        BigDecimal amountBD = vcIVA.getMonto();
        String percentage = formatMoney(percentageBD);
        String amount = formatMoney(amountBD);
        IvaDTO iva = new IvaDTO(percentage, amount);
        ivas.add(iva);
    }

    /*
     * Otros Impuestos
     */

    private BigDecimal getSumOtherTaxes() {
       // contains compares ids with Long.equals, so boxed ids match by value; the list is rebuilt
       // on every call.
       List<Long> IDS_OTROS_IMPUESTOS = Arrays.asList(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL,
                                                      ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NO_GRAVADO,
                                                      ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO_105,
                                                      ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO,
                                                      ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB,
                                                      ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL
                                          );
        BigDecimal otherTaxes = BigDecimal.ZERO;
        // Each concept value is matched by the id of its subtype's concept. Values outside the six
        // perception ids are ignored, so an invoice with none of them yields 0.00.
        for(ValorConcepto vc : factura.getValoresConcepto()) {
            Long idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
            if (IDS_OTROS_IMPUESTOS.contains(idConcepto)) {
                otherTaxes = otherTaxes.add(vc.getMonto());
            }
        }

        return otherTaxes;
    }

    /*
     * AmountTotal
     */

    private BigDecimal getAmountTotal() {
        return factura.getMontoPrincipal();
    }
}
