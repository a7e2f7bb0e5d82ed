/*
 * Output message: the output base fields plus a DetailsMessage with its status,
 * ArticleOutputMessage children and Box children.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class OutputMessage extends Output {

	@XmlElement(name = "Details")
	public DetailsMessage details;
	
	@XmlElement(name = "Article")
	public List<ArticleOutputMessage> articles;
	
	/**
	 * One Box per Box element, each carrying only a number string.
	 */
	@XmlElement(name = "Box")
	public List<Box> boxes;
	
	@Override
	public String toString() {
		return "OutputMessage [Id = " +
				id+
				", Source="+source+
				", Destination="+destination+
				", " + details +
				", " + boxes +
				"]";
	}
}
