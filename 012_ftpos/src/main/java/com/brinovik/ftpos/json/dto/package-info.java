/**
 * Gives JAXB-bound classes in this package one qualified XML namespace.
 */
@XmlSchema(namespace = "http://www.distributor.example/api", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brinovik.ftpos.json.dto;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
