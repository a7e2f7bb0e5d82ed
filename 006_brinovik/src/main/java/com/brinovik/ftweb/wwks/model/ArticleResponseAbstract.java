/*
 * Shared XML attributes of the article types. JAXB leaves out null reference fields when
 * marshalling, so each of these attributes is optional.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class ArticleResponseAbstract {
	
	@XmlAttribute(name = "Id")
	public String id;
	
	@XmlAttribute(name = "Name")
	public String name;
	
	@XmlAttribute(name = "DosageForm")
	public String dosageForm;
	
	@XmlAttribute(name = "PackagingUnit")
	public String packagingUnit;
	
	@XmlAttribute(name = "MaxSubItemQuantity")
	public Integer maxSubItemQuantity;

}
