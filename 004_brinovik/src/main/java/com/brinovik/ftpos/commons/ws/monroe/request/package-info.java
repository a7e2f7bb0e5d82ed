/**
 * Makes wsmasa the package's default namespace, declared without a prefix.
 */
@XmlSchema(namespace = "wsmasa", xmlns = @XmlNs(namespaceURI = "wsmasa", prefix = ""))
package com.brinovik.ftpos.commons.ws.monroe.request;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
