/*
 * Holds the data part of a report-sale response: the transaction identifiers, the voucher text
 * lines, the redemption items and a ticket discount, the last two using the request item type.
 * Getters are public but setters are package-private, so code outside this package can only read
 * the values.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response;

import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ItemDTO;

import java.util.List;

public class DataDTO {
    private TransactionDTO transaction;
    /**
     * SiempreModelMapper turns each non-null voucher line into a Linea with an empty label.
     */
    private List<String> voucher;
    private List<ItemDTO> redemptionItems;
    /**
     * When non-null and a Receta already exists, its amount becomes the authorized MedioPago
     * amount.
     */
    private ItemDTO redemptionTicketDiscount;

    public TransactionDTO getTransaction() {
        return transaction;
    }

    void setTransaction(TransactionDTO transaction) {
        this.transaction = transaction;
    }

    public List<String> getVoucher() {
        return voucher;
    }

    void setVoucher(List<String> voucher) {
        this.voucher = voucher;
    }

    public List<ItemDTO> getRedemptionItems() {
        return redemptionItems;
    }

    void setRedemptionItems(List<ItemDTO> redemptionItems) {
        this.redemptionItems = redemptionItems;
    }

    public ItemDTO getRedemptionTicketDiscount() {
        return redemptionTicketDiscount;
    }

    void setRedemptionTicketDiscount(ItemDTO redemptionTicketDiscount) {
        this.redemptionTicketDiscount = redemptionTicketDiscount;
    }
}
