/*
 * WWKS stock query whose two flags and criteria list are private fields mapped through annotated
 * getters, so JAXB reads and writes them via the getter and setter pairs. Both flags are
 * primitives and so are always written, false unless set; toString lists them and then the
 * criteria after the dialogue's Id, Source and Destination.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Asks for the stock of the articles named in the criteria, or of all articles when there are none.
 */
public class StockInfoRequest extends AbstractWWKSDialogue {

	private boolean includePacks;
	private boolean includeArticleDetails;
	private List<Criteria> criteria;

	@XmlAttribute(name = "IncludePacks")
	public boolean isIncludePacks() {
		return includePacks;
	}

	public void setIncludePacks(boolean includePacks) {
		this.includePacks = includePacks;
	}

	@XmlAttribute(name = "IncludeArticleDetails")
	public boolean isIncludeArticleDetails() {
		return includeArticleDetails;
	}

	public void setIncludeArticleDetails(boolean includeArticleDetails) {
		this.includeArticleDetails = includeArticleDetails;
	}

	/**
	 * Each entry becomes one Criteria element; a null list writes none.
	 */
	@XmlElement(name = "Criteria")
	public List<Criteria> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<Criteria> criteria) {
		this.criteria = criteria;
	}

	@Override
	public String toString() {
		return "StockInfoRequest [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"IncludePacks="+includePacks+", " +
				"IncludeArticleDetails="+includeArticleDetails+", " +
				criteria +
				"]";
	}
}
