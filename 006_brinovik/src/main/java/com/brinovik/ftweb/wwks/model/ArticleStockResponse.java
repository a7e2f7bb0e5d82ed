/*
 * Article entry of a stock answer: the shared article attributes plus a Quantity attribute and one
 * PackStockResponse per Pack element.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * For stock request.
 * Note: extends ArticleResponseAbstract because all properties
 * except Quantity exists in both.
 */
public class ArticleStockResponse extends ArticleResponseAbstract {
	
	/**
	 * Integer rather than int, so an absent Quantity unmarshals as null instead of 0, and a null
	 * value is not written.
	 */
	@XmlAttribute(name = "Quantity")
	public Integer quantity;
	
	@XmlElement(name = "Pack")
	public List<PackStockResponse> packs;

	@Override
	public String toString() {
		return "Article [" + 
				"Id="+id+", " + 
				"Name="+name+", " + 
				"DosageForm="+dosageForm+", " + 
				"PackagingUnit="+packagingUnit+", " +
				"MaxSubItemQuantity="+maxSubItemQuantity+", " + 
				"Quantity="+quantity+", " + 
				packs + 
				"]";
	}
}
