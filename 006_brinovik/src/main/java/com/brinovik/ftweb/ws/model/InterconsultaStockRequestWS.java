/*
 * Request body naming a node, the products to look up and the nodes to filter by. With access type
 * NONE, only the three annotated fields are marshalled; the accessors are plain getters and
 * setters.
 */
package com.brinovik.ftweb.ws.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class InterconsultaStockRequestWS {

	@XmlElement
	private List<Long> idsNodosAFiltrar;
	
	@XmlElement
	private List<Long> idsProductos;
	@XmlElement
	private Long idNodo;
	
	
    public List<Long> getIdsNodosAFiltrar() {
		return idsNodosAFiltrar;
	}

	public void setIdsNodosAFiltrar(List<Long> idsNodosAFiltrar) {
		this.idsNodosAFiltrar = idsNodosAFiltrar;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	public void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}
	
	public Long getIdNodo() {
		return idNodo;
	}

	public void setIdNodo(Long idNodo) {
		this.idNodo = idNodo;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InterconsultaStockRequestWS [");
		if (idsNodosAFiltrar != null) {
			builder.append("idsNodosAFiltrar=");
			builder.append(idsNodosAFiltrar);
			builder.append(", ");
		}
		if (idsProductos != null) {
			builder.append("idsProductos=");
			builder.append(idsProductos);
			builder.append(", ");
		}
		if (idNodo != null) {
			builder.append("idNodo=");
			builder.append(idNodo);
		}
		builder.append("]");
		return builder.toString();
	}
}
