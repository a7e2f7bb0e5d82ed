package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Mensaje ADESFA (elemento MensajeADESFA): encabezado del mensaje, encabezado y detalle de la
 * receta, coberturas adicionales y, en las consultas, las recetas encontradas. AdesfaHelper lo
 * convierte a XML y lo lee de vuelta. Las recetas validadas y los items informativos son datos
 * que arma el POS sobre la respuesta y no viajan en el XML.
 */
public class Mensaje {

	/** Respuesta vacia: no hubo respuesta del validador (se compara por identidad). */
	public static final Mensaje EMPTY = new Mensaje();
	/** Respuesta de error: fallo la comunicacion con el validador (se compara por identidad). */
	public static final Mensaje ERROR = new Mensaje();

	private String version;
	private EncabezadoMensaje EncabezadoMensaje;
	private Receta EncabezadoReceta;
	private DetalleReceta DetalleReceta;
	private List<CoberturaAdicional> CoberturasAdicionales;
	private List<RecetaConsulta> Recetas;
	private transient List<RecetaValidada> recetasValidadas;
	private transient List<ItemReceta> itemsInformativos;

	@XmlAttribute(name = "version")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@XmlElement(name = "EncabezadoMensaje", namespace = "validartarjetans")
	public EncabezadoMensaje getEncabezadoMensaje() {
		return EncabezadoMensaje;
	}

	public void setEncabezadoMensaje(EncabezadoMensaje encabezadoMensaje) {
		EncabezadoMensaje = encabezadoMensaje;
	}

	/**
	 * El encabezado de una respuesta es el mismo EncabezadoMensaje.
	 */
	public void setEncabezadoRespuesta(EncabezadoMensaje encabezadoRespuesta) {
		setEncabezadoMensaje(encabezadoRespuesta);
	}

	@XmlElement(name = "EncabezadoReceta", namespace = "validartarjetans")
	public Receta getEncabezadoReceta() {
		return EncabezadoReceta;
	}

	public void setEncabezadoReceta(Receta encabezadoReceta) {
		EncabezadoReceta = encabezadoReceta;
	}

	@XmlElement(name = "DetalleReceta", namespace = "validartarjetans")
	public DetalleReceta getDetalleReceta() {
		return DetalleReceta;
	}

	public void setDetalleReceta(DetalleReceta detalleReceta) {
		DetalleReceta = detalleReceta;
	}

	/**
	 * Los items del DetalleReceta, o null si el mensaje no trae DetalleReceta. No es una propiedad,
	 * asi no se escribe dos veces en el XML.
	 */
	public List<ItemReceta> obtenerItemsReceta() {
		return DetalleReceta == null ? null : DetalleReceta.getItems();
	}

	@XmlElementWrapper(name = "CoberturasAdicionales", namespace = "validartarjetans")
	@XmlElement(name = "CoberturaAdicional", namespace = "validartarjetans")
	public List<CoberturaAdicional> getCoberturasAdicionales() {
		return CoberturasAdicionales;
	}

	public void setCoberturasAdicionales(List<CoberturaAdicional> coberturasAdicionales) {
		CoberturasAdicionales = coberturasAdicionales;
	}

	@XmlElementWrapper(name = "Recetas", namespace = "validartarjetans")
	@XmlElement(name = "Receta", namespace = "validartarjetans")
	public List<RecetaConsulta> getRecetas() {
		return Recetas;
	}

	public void setRecetas(List<RecetaConsulta> recetas) {
		Recetas = recetas;
	}

	@XmlTransient
	public List<RecetaValidada> getRecetasValidadas() {
		return recetasValidadas;
	}

	public void setRecetasValidadas(List<RecetaValidada> recetasValidadas) {
		this.recetasValidadas = recetasValidadas;
	}

	@XmlTransient
	public List<ItemReceta> getItemsInformativos() {
		return itemsInformativos;
	}

	public void setItemsInformativos(List<ItemReceta> itemsInformativos) {
		this.itemsInformativos = itemsInformativos;
	}

	/**
	 * Los items se muestran cuando el mensaje trae DetalleReceta.
	 */
	public boolean isMostrarItems() {
		return DetalleReceta != null;
	}
}
