/*
 * Adds no members to AbstractMedicamento; it gives that content the XML type name
 * medicamentosDTOTcode, with field access.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "medicamentosDTOTcode")
public class MedicamentosDTOTcode extends AbstractMedicamento {

}
