/*
 * WWKS stock answer with one Article element per entry of articles; toString appends the list
 * after the dialogue's Id, Source and Destination.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class StockInfoResponse extends AbstractWWKSDialogue {

	@XmlElement(name = "Article")
	public List<ArticleStockResponse> articles;

	@Override
	public String toString() {
		return "StockInfoResponse [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				articles +
				"]";
	}
}
