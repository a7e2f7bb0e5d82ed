/**
 * Places every request class in the API namespace with qualified child elements, declared as the
 * default namespace without a prefix.
 */
@XmlSchema(namespace = "http://www.delsud.com.ar/api", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.delsud.com.ar/api", prefix = ""))
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.request;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
