package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.DetalleRecetaConsulta;

import java.util.List;

/**
 * The item lines of a queried prescription, as the ADESFA DetalleRecetaConsulta holds them.
 */
public class PrescriptionDetailSearchDTO {

    private List<String> items;

    public PrescriptionDetailSearchDTO() {

    }

    /**
     * A null detail leaves the items null.
     */
    public PrescriptionDetailSearchDTO(DetalleRecetaConsulta detalleReceta) {
        this.items = detalleReceta != null ? detalleReceta.getItems() : null;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
