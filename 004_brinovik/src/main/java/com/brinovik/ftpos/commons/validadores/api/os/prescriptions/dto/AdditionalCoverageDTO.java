/*
 * Maps an ADESFA additional-coverage record into a flat object that holds an order, a nested
 * PrescriptionDTO and a cancellation reference number. The mapping constructor reads the record's
 * header and detail list and passes both to PrescriptionDTO, then copies the trimmed order and
 * reference values. The other two constructors take a PrescriptionDTO that is already built.
 * Setters are protected, so outside code can only read the values through the getters.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AdditionalCoverageDTO {

    private String order;

    private PrescriptionDTO prescription;

    private String cancellationReferenceNumber;



    protected AdditionalCoverageDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param adesfaAc
     */
    public AdditionalCoverageDTO(CoberturaAdicional adesfaAc){
        Receta header = adesfaAc.getEncabezadoReceta();
        // The detail list may be null, and it is passed on as it is.
        List<ItemReceta> detail = adesfaAc.getDetalleReceta() != null ? adesfaAc.getDetalleReceta() : null;

        setPrescription(new PrescriptionDTO(header,detail));
        setOrder(adesfaAc.getOrden());
        setCancellationReferenceNumber(
                adesfaAc.getNroReferenciaCancel() != null ? adesfaAc.getNroReferenciaCancel().trim() : null);
        // This must run after setPrescription, because it writes into the prescription that was
        // just assigned. A null source reference gives null, and a source of spaces only gives an
        // empty string.
        this.prescription.setReferenceNumber(adesfaAc.getNroReferencia() != null ? adesfaAc.getNroReferencia().trim() : null);
    }

    public AdditionalCoverageDTO(String order, PrescriptionDTO prescription) {
        setOrder(order);
        setPrescription(prescription);
    }



    /**
     * Sets only the prescription, so the order and the cancellation reference stay null.
     */
    public AdditionalCoverageDTO(boolean test, PrescriptionDTO prescriptionDto) {

        setPrescription(prescriptionDto);
    }


    public String getOrder() {
        return order;
    }

    protected void setOrder(String order) {
        this.order = StringUtils.trim(order);
    }

    public PrescriptionDTO getPrescription() {
        return prescription;
    }

    protected void setPrescription(PrescriptionDTO prescription) {
        this.prescription = prescription;
    }

    public String getCancellationReferenceNumber() {
        return cancellationReferenceNumber;
    }

    protected void setCancellationReferenceNumber(String cancellationReferenceNumber) {
        this.cancellationReferenceNumber = StringUtils.trim(cancellationReferenceNumber);
    }
}
