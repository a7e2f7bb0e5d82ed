/*
 * Maps a `RecetaConsulta` entry into a search result holding the prescription number, the
 * prescriber, a form DTO and a detail DTO. The public setters store values as given, without the
 * trimming the other DTOs here apply.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.RecetaConsulta;

public class PrescriptionSearchDTO {

    private String prescriptionNumber;
    private String prescriber;
    private FormDTO form;
    private PrescriptionDetailSearchDTO prescriptionDetail;


    public PrescriptionSearchDTO() {

    }

    /**
     * Expects a non-null source. Both nested wrappers are always created from the source's form
     * and detail, so `form` and `prescriptionDetail` are not left null by this constructor.
     */
    public PrescriptionSearchDTO(RecetaConsulta prescriptionRequest) {

        setPrescriptionNumber(prescriptionRequest.getNroReceta());
        setPrescriber(prescriptionRequest.getPrescriptor());
        FormDTO formDTO = new FormDTO(prescriptionRequest.getFormulario());
        setForm(formDTO);
        PrescriptionDetailSearchDTO prescriptionDetailSearchDTO = new PrescriptionDetailSearchDTO(prescriptionRequest.getDetalleReceta());
        setPrescriptionDetail(prescriptionDetailSearchDTO);

    }

    public String getPrescriptionNumber() {
        return prescriptionNumber;
    }

    public void setPrescriptionNumber(String prescriptionNumber) {
        this.prescriptionNumber = prescriptionNumber;
    }

    public String getPrescriber() {
        return prescriber;
    }

    public void setPrescriber(String prescriber) {
        this.prescriber = prescriber;
    }

    public FormDTO getForm() {
        return form;
    }

    public void setForm(FormDTO form) {
        this.form = form;
    }

    public PrescriptionDetailSearchDTO getPrescriptionDetail() {
        return prescriptionDetail;
    }

    public void setPrescriptionDetail(PrescriptionDetailSearchDTO prescriptionDetail) {
        this.prescriptionDetail = prescriptionDetail;
    }
}
