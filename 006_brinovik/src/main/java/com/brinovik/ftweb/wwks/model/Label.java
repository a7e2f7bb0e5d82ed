/*
 * Maps a Label element with a TemplateId and a Content attribute; OutputCriteria holds these as
 * repeated Label children.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Label {
	
	@XmlAttribute(name = "TemplateId")
	public String templateId;
	
	@XmlAttribute(name = "Content")
	public String content;

	@Override
	public String toString() {
		return "Label [" +
				"TemplateId="+templateId+", " +
				"Content="+content+
				"]";
	}
}
