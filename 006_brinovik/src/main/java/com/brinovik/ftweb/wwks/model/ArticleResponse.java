/*
 * Article of an input response: the inherited article attributes plus a PackResponse per Pack
 * element, so each pack can carry its own Handling child.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ArticleResponse extends ArticleResponseAbstract {
	
	@XmlElement(name = "Pack")
	public List<PackResponse> packs;

	@Override
	public String toString() {
		return "Article [" + 
				"Id="+id+", " + 
				"Name="+name+", " + 
				"DosageForm="+dosageForm+", " + 
				"PackagingUnit="+packagingUnit+", " +
				"MaxSubItemQuantity="+maxSubItemQuantity+", " +
				packs + 
				"]";
	}
}
