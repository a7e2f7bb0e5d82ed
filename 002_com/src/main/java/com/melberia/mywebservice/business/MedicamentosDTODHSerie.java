/*
 * Extends the event with a serial range; propOrder lists only the two new fields, which JAXB
 * writes after all the inherited ones.
 */
package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An event for a range of serial numbers, from desde to hasta, sent by sendMedicamentosDHSerie.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "medicamentosDTODHSerie", propOrder = {
    "desdeNumeroSerial",
    "hastaNumeroSerial"
})
public class MedicamentosDTODHSerie extends MedicamentosDTO {

    // Written as desde_numero_serial; the Java name in propOrder and this wire name must change
    // together.
    @XmlElement(name = "desde_numero_serial")
    protected String desdeNumeroSerial;
    @XmlElement(name = "hasta_numero_serial")
    protected String hastaNumeroSerial;

    public void setDesdeNumeroSerial(String value) {
        this.desdeNumeroSerial = value;
    }

    public void setHastaNumeroSerial(String value) {
        this.hastaNumeroSerial = value;
    }

}
