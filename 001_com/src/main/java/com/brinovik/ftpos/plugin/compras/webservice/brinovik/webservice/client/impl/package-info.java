/**
 * Puts every JAXB-bound element in this package into this namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://www.delsud.com.ar/api", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.client.impl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
