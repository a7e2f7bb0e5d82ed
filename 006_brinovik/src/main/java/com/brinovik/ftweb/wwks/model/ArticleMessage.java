/*
 * Maps an article of an input message: the inherited article attributes plus one PackMessage per
 * repeated Pack child element, with toString printing them all for logs.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ArticleMessage extends ArticleResponseAbstract {
	
	@XmlElement(name = "Pack")
	public List<PackMessage> packs;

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
