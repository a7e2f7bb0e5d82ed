/**
 * Places the package's JAXB types in the validartarjetans namespace with qualified local elements.
 */
@XmlSchema(namespace = "validartarjetans", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
