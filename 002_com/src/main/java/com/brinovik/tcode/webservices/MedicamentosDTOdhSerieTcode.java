/*
 * Same inherited content as MedicamentosDTOTcode, bound with field access to the separate XML type
 * medicamentosDTOdhSerieTcode.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "medicamentosDTOdhSerieTcode")
public class MedicamentosDTOdhSerieTcode extends AbstractMedicamento {


}
