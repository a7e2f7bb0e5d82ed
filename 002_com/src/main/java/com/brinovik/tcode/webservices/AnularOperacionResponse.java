package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Clase Java para anularOperacionResponse complex type.
 * 
 * <p>El siguiente fragmento de código especifica el contenido esperado contenido en esta clase.
 * 
 * <pre>{@code
 * <complexType name="anularOperacionResponse">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="return" type="{http://webservices.tcode.brinovik.com/}webServiceResultTcode" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "anularOperacionResponse", propOrder = {
    "_return"
})
public class AnularOperacionResponse {

    // The field is named _return because return is a Java keyword. @XmlElement restores the
    // element name return, which @WebResult(name = "return") in Dispatcher expects, while
    // propOrder must name the field itself, _return.
    @XmlElement(name = "return")
    protected WebServiceResultTcode _return;

    /**
     * Obtiene el valor de la propiedad return.
     * 
     * @return
     *     possible object is
     *     {@link WebServiceResultTcode }
     *     
     */
    public WebServiceResultTcode getReturn() {
        // Null when the reply carried no return element, which minOccurs 0 allows.
        return _return;
    }

    /**
     * Define el valor de la propiedad return.
     * 
     * @param value
     *     allowed object is
     *     {@link WebServiceResultTcode }
     *     
     */
    public void setReturn(WebServiceResultTcode value) {
        this._return = value;
    }

}
