/*
 * Maps an article of an output message: only an Id attribute and one PackOutputMessage per Pack
 * child element.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ArticleOutputMessage {
	
	@XmlAttribute(name = "Id")
	public String id;
	
	@XmlElement(name = "Pack")
	public List<PackOutputMessage> packs;

	@Override
	public String toString() {
		return "Article [" + 
				"Id="+id+", " + 
				packs + 
				"]";
	}
}
