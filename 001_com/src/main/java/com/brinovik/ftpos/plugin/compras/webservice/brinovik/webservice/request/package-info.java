/**
 * Qualifies every element of the request classes with this namespace and declares it the default
 * one, so elements carry no prefix.
 */
@XmlSchema(namespace = "http://www.delsud.com.ar/api", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.delsud.com.ar/api", prefix = ""))
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.request;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
