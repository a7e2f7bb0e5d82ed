/**
 * Binds every result class in this package to the API namespace and qualifies its child elements.
 */
@XmlSchema(namespace = "http://www.delsud.com.ar/api", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
