/**
 * Makes wsmasa the default XML namespace for JAXB types in this package.
 */
@XmlSchema(namespace = "wsmasa")
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.xml.bind.annotation.XmlSchema;
