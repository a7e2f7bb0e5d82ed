/**
 * Binds every JAXB type in this package to the service's XML namespace, with namespace-qualified
 * elements.
 */
@XmlSchema(namespace = "http://www.delsud.com.ar/api", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.impl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
