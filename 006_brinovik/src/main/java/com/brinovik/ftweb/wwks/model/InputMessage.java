/*
 * Input message carrying source, destination, the new-delivery flag and one ArticleMessage per
 * Article element, whose packs hold the full PackMessage data.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class InputMessage extends Input {

	@XmlElement(name = "Article")
	public List<ArticleMessage> articles;
	
	@Override
	public String toString() {
		return "InputMessage ["+
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"IsNewDelivery="+isNewDelivery+", " +
				articles + 
				"]";
	}
}
