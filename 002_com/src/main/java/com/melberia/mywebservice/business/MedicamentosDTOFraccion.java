package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An event for a fraction of a unit, sent by sendMedicamentosFraccion.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "medicamentosDTOFraccion", propOrder = {
    "cantidad"
})
public class MedicamentosDTOFraccion extends MedicamentosDTO {

    protected String cantidad;

    public void setCantidad(String value) {
        this.cantidad = value;
    }

}
