/*
 * Holds an entity id as a string for JSON, copied from a BasicId only when both the model and its
 * id are non-null; the derived idLong is left out of JSON.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brinovik.app.manager.BasicId;
import com.brinovik.util.Util;

@JsonIgnoreProperties(value = {"idLong"})
public class BasicIdJS {
	
	protected String id; 
	
	protected BasicIdJS() {      
	}
	
	public BasicIdJS(BasicId modelo) {
		if (modelo == null) {
			return;
		}

		if (modelo.getId() != null) {
			this.id = modelo.getId().toString();
		}
	}

	public Long getIdLong() {
		return Util.stringToLong(this.id);
	}

	public String getId() {
		return this.id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
