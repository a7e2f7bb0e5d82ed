/*
 * Input request: the inherited input fields plus a SetPickingIndicator flag and ArticleRequest
 * children that list the packs.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class InputRequest extends Input {

	/**
	 * Primitive boolean, so it is written on every marshal and defaults to false when the
	 * attribute is absent.
	 */
	@XmlAttribute(name = "SetPickingIndicator")
	public boolean setPickingIndicator;
	
	@XmlElement(name = "Article")
	public List<ArticleRequest> articles;
	
	@Override
	public String toString() {
		return "InputRequest ["+
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"IsNewDelivery="+isNewDelivery+", " +
				"SetPickingIndicator="+setPickingIndicator+", " +
				articles + 
				"]";
	}
}
