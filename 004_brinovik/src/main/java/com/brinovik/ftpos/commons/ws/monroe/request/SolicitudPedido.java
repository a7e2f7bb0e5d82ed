/*
 * Models a JAXB-bound order request: the SolicitudPedido root holds an Autorizacion with Usuario,
 * Clave and CodigoClienteDomicilio strings, plus a DatosTransaccion carrying NroPedidoCliente and
 * a list of Item entries, each pairing a Producto with a required quantity. Callers build the tree
 * through the setters and getItems. A JAXB marshaller then turns it into XML whose elements all
 * sit in the wsmasa namespace.
 */
package com.brinovik.ftpos.commons.ws.monroe.request;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XmlAccessType.NONE binds only the annotated fields, so the getters and setters here are plain
 * Java API and are never mapped to XML themselves.
 */
@XmlRootElement(namespace="wsmasa", name="SolicitudPedido")
@XmlAccessorType(XmlAccessType.NONE)
public class SolicitudPedido {
	  
	/**
	 * Each nested class repeats the NONE accessor type, so, as in the root, only its annotated
	 * fields become elements.
	 */
	@XmlAccessorType (XmlAccessType.NONE)
	public static class Autorizacion {
		@XmlElement(namespace="wsmasa", name="Usuario")
		protected String Usuario;
		@XmlElement(namespace="wsmasa", name="Clave")
		protected String Clave;
		@XmlElement(namespace="wsmasa", name="CodigoClienteDomicilio")
		protected String CodigoClienteDomicilio;
		
		public String getUsuario() {
			return Usuario;
		}
		public void setUsuario(String usuario) {
			Usuario = usuario;
		}
		public String getClave() {
			return Clave;
		}
		public void setClave(String clave) {
			Clave = clave;
		}
		public String getCodigoClienteDomicilio() {
			return CodigoClienteDomicilio;
		}
		public void setCodigoClienteDomicilio(String codigoClienteDomicilio) {
			CodigoClienteDomicilio = codigoClienteDomicilio;
		}
		  
	}
	
	@XmlAccessorType (XmlAccessType.NONE)
	public static class Producto {
		@XmlElement(namespace="wsmasa", name="ItemIdDrogueria")
		private String ItemIdDrogueria;
		@XmlElement(namespace="wsmasa", name="CodigoBarras")
		private String CodigoBarras;
		@XmlElement(namespace="wsmasa", name="Nombre")
		private String Nombre;
		
		public String getItemIdDrogueria() {
			return ItemIdDrogueria;
		}
 
		public void setItemIdDrogueria(String itemIdDrogueria) {
			ItemIdDrogueria = itemIdDrogueria;
		}
 
		public String getCodigoBarras() {
			return CodigoBarras;
		}
 
		public void setCodigoBarras(String codigoBarras) {
			CodigoBarras = codigoBarras;
		}
 
		public String getNombre() {
			return Nombre;
		}
		
		public void setNombre(String nombre) {
			Nombre = nombre;
		}
	}
	
	@XmlAccessorType (XmlAccessType.NONE)
	public static class Item {
		@XmlElement(namespace="wsmasa", name="Producto")
		private Producto Producto;
		// A null quantity leaves the CantidadRequerida element out of the output, because the
		// element is not marked nillable.
		@XmlElement(namespace="wsmasa", name="CantidadRequerida")
		private Integer CantidadRequerida;
		
		public Producto getProducto() {
			return Producto;
		}
		public void setProducto(Producto producto) {
			Producto = producto;
		}
		public Integer getCantidadRequerida() {
			return CantidadRequerida;
		}
		public void setCantidadRequerida(Integer cantidadRequerida) {
			CantidadRequerida = cantidadRequerida;
		} 
		
	}
	
	@XmlAccessorType(XmlAccessType.NONE)
	public static class DatosTransaccion {
		@XmlElement(namespace = "wsmasa", name="NroPedidoCliente")
		protected String NroPedidoCliente;
		
		/**
		 * With no wrapper annotation, each list entry is written as its own Item element directly
		 * inside DatosTransaccion. The list is final and has no setter, so callers add entries
		 * through getItems.
		 */
		@XmlElement(namespace="wsmasa", name="Item")
	    private final List<Item> items = new ArrayList<Item>();

		public List<Item> getItems() {
			return items;
		}

		public String getNroPedidoCliente() {
			return NroPedidoCliente;
		}

		public void setNroPedidoCliente(String nroPedidoCliente) {
			NroPedidoCliente = nroPedidoCliente;
		}
	
	}
	
	/**
	 * A null Autorizacion is omitted from the XML rather than written as an empty element, and the
	 * same holds for DatosTransaccion.
	 */
	@XmlElement(namespace="wsmasa", name="Autorizacion")
	protected Autorizacion Autorizacion;
	/**
	 * The name defaults to the field name. The namespace is given explicitly, as for its
	 * siblings.
	 */
	@XmlElement(namespace="wsmasa")
	protected DatosTransaccion DatosTransaccion;

	public Autorizacion getAutorizacion() {
		return Autorizacion;
	}
	public void setAutorizacion(Autorizacion autorizacion) {
		Autorizacion = autorizacion;
	}
	
	public DatosTransaccion getDatosTransaccion() {
		return DatosTransaccion;
	}

	public void setDatosTransaccion(DatosTransaccion datosTransaccion) {
		DatosTransaccion = datosTransaccion;
	}

	  
}
