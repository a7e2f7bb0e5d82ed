package com.brinovik.ftweb.dataImportation.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Registro de sesiones de importacion
 */
@Entity
@Table(name="UPDT_SESION")
@SequenceGenerator(name="updt_sesion_sq", sequenceName="updt_sesion_sq")
public class UpdtSesion extends Basic {

	private static final long serialVersionUID = 4915223416351276826L;

	private String directorio;
	
	private String archivo;
	
	private Calendar fecha;

	/**
	 * Estado de la sesion (ver constantes ESTADO_*)
	 */
	private String estado;
	
	/**
	 * El tipo de importación
	 */
	private String tipoImportacion;
	
	/**
	 * Comentario opcional sobre la sesion
	 */
	private String descripcion;
	
	/**
	 * Indicador de operación de actualización OLAP_MAESTROS para productos
	 */
	public static String OLAP_MAESTROS = "1";

	/**
	 * Indicador de operación de actualización OLAP_OPERACIONES para comprobantes 
	 */
	public static String OLAP_OPERACIONES = "2";
	
	/**
	 * Indicador de operación de actualización MAESTROS para importación de maestro de productos y parametros
	 */
	public static String MAESTROS = "3";

	/**
	 * Indicador de operación de actualización OPERACIONES para importación de operaciones comerciales y de stock
	 */
	public static String OPERACIONES = "4";

	/**
	 * Indicador de operación de actualización OLAP
	 */
	public static String OLAP = "5";

	/**
	 * Indicador de operación que indica el stock actual de los productos
	 */
	public static String STOCK_ACTUAL = "6";
	
	/**
	 * Estado de sesion: en espera
	 */
	public static String ESTADO_EN_ESPERA = "W";
	
	/**
	 * Estado de sesion: finalizada exitosamente
	 */
	public static String ESTADO_FINALIZADO = "F";
	
	/**
	 * Held in the same estado column as the other ESTADO_* values.
	 */
	public static String ESTADO_U = "U";

	/**
	 * Estado de sesion: en proceso
	 */
	public static String ESTADO_EN_PROCESO = "P";
	
	/**
	 * Estado de sesion: finalizada con error
	 */
	public static String ESTADO_ERROR = "E";

	/**
	 * The mapping sits on the getter, so JPA uses property access for this entity. The id is drawn
	 * from the updt_sesion_sq sequence.
	 */
	@Id
	@Column(name="id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator="updt_sesion_sq")
	public Long getId() {
		return super.getId();
	}
	
	/**
	 * Directory and file name are stored separately and as given, with no path joining here.
	 */
	public String getArchivo() {
		return archivo;
	}

	public String getDirectorio() {
		return directorio;
	}
	
	public void setArchivo(String string) {
		archivo = string;
	}
	
	public void setDirectorio(String string) {
		directorio = string;
	}
	
	public Calendar getFecha() {
		return fecha;
	}
	
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	
	public String getEstado() {
		return estado;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * The only property with an explicit column name; the other getters map to default column
	 * names.
	 */
	@Column(name="tipo_importacion")
	public String getTipoImportacion() {
		return tipoImportacion;
	}

	public void setTipoImportacion(String tipoImportacion) {
		this.tipoImportacion = tipoImportacion;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

}
