/*
 * Empty JAXB fault-detail type for the wsmasa TransformerException element; it has no fields to
 * bind.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformerException")
public class TransformerException {

}
