package com.brinovik.ftpos.valores.receta.modelo;

import java.math.BigDecimal;

/**
 * Captura de la informacion de prescripcion de un item de receta (vinculo a la
 * linea de consulta, prescripcion medica y cantidad prescripta), para poder
 * restaurarla.
 * <br/>
 * Guarda los valores individuales y no una copia del objeto.
 */
public final class PrescripcionDeItem {

    private final String nroLineaConsulta;

    private final String prescripcionMedica;

    private final BigDecimal cantidadPrescripta;

    private PrescripcionDeItem(String nroLineaConsulta, String prescripcionMedica, BigDecimal cantidadPrescripta) {
        this.nroLineaConsulta = nroLineaConsulta;
        this.prescripcionMedica = prescripcionMedica;
        this.cantidadPrescripta = cantidadPrescripta;
    }

    /**
     * Captura la informacion de prescripcion actual del item.
     * @param item
     * 		el item (puede ser nulo).
     * @return
     * 		la captura.
     */
    public static PrescripcionDeItem capturar(ItemReceta item) {
        if (item == null) {
            // A null item captures three nulls. Restoring that capture clears the item's
            // prescription.
            return new PrescripcionDeItem(null, null, null);
        }
        // Stores the current String and BigDecimal values. Both are immutable, so later changes to
        // the item do not alter the capture.
        return new PrescripcionDeItem(item.getNroLineaConsulta(), item.getPrescripcionMedica(),
                item.getCantidadPrescripta());
    }

    /**
     * Vuelve a poner la informacion de prescripcion capturada en el item.
     * @param item
     * 		el item a restaurar (si es nulo no hace nada).
     */
    public void restaurarEn(ItemReceta item) {
        if (item == null) {
            return;
        }
        // All three values are written, nulls included, replacing whatever the item holds now.
        // productoPrescrito is not touched.
        item.setNroLineaConsulta(nroLineaConsulta);
        item.setPrescripcionMedica(prescripcionMedica);
        item.setCantidadPrescripta(cantidadPrescripta);
    }

}
