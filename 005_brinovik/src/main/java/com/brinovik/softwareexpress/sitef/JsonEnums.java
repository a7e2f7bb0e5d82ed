/*
 * Groups the enumerations whose constant names InvoiceRequestAdapter writes as strings into the
 * invoice request. PaymentTypeEnum differs: its readable description, not its name, is sent as the
 * payment type.
 */
package com.brinovik.softwareexpress.sitef;

public interface JsonEnums {

    enum SaleTicketTypeEnum {
        SALE,
        RETURN,  // Anulacion Total
        PARTIALRETURN,
        CANCELLED
    }

    enum DocumentMerchantTypeEnum {
        CUIT,
        DNI;
    }

    @SuppressWarnings("SpellCheckingInspection")
    enum ArcaTypeEnum {
        A,
        B,
        C,
        M,
        E
    }

    enum DeliveryMethodEnum {
        ELECTRONIC_INVOICE,
        FISCAL_PRINTER,
        MANUAL_INVOICE
    }

    enum DocumentTypeEnum {
        EFACTURA,
        NC_EFACTURA
    }

    enum PaymentTypeEnum {
        CONVENIO("Convenio"),
        RECETA("Receta"),
        TARJETA_DEBITO("Tarjeta de Debito"),
        TARJETA_CREDITO("Tarjeta de Credito"),
        TARJETA("Tarjeta de Credito/Debito"),
        EFECTIVO("Efectivo"),
        CUENTA_CORRIENTE("Cuenta Corriente"),
        CHEQUE("Cheque"),
        BONO("Bono");

        private final String description;


        PaymentTypeEnum(String description) {
            this.description = description;
        }

        String getDescription() {
            return description;
        }

        /**
         * TARJETA counts as a card alongside the debit and credit constants, even though
         * InvoiceRequestAdapter never assigns it.
         */
        boolean isCard() {
            if ((TARJETA_DEBITO.equals(this)) || (TARJETA_CREDITO.equals(this)) || (TARJETA.equals(this))) {
                return true;
            }
            return false;
        }
    }
}
