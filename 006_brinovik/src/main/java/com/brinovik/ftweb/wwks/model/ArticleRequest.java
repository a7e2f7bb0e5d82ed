/*
 * Article of an input request; it has no attributes of its own, only repeated Pack elements.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ArticleRequest {
	
	@XmlElement(name = "Pack")
	public List<PackRequest> packs;

	@Override
	public String toString() {
		return "Article [" + 
				packs + 
				"]";
	}
}
