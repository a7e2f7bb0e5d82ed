/*
 * Input response whose articles are ArticleResponse entries, where each pack can carry a Handling
 * result.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class InputResponse extends Input {

	@XmlElement(name = "Article")
	public List<ArticleResponse> articles;
	
	@Override
	public String toString() {
		return "InputResponse ["+
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"IsNewDelivery="+isNewDelivery+", " +
				articles + 
				"]";
	}
}
