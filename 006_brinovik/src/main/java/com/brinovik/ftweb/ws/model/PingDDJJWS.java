/*
 * Empty JAXB root element that inherits all of its content from AbstractDDJJWS.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class PingDDJJWS extends AbstractDDJJWS {

}
