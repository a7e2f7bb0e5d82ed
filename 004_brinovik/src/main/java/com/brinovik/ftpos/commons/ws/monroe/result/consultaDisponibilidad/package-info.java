/**
 * Puts this package's JAXB elements in the wsmasa namespace, unprefixed.
 */
@XmlSchema(namespace = "wsmasa", xmlns = @XmlNs(namespaceURI = "wsmasa", prefix = ""))
package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
