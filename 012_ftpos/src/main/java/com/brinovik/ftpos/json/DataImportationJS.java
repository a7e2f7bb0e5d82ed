/*
 * Turns an upload-session record into a view object. The raw import-type and state codes become
 * code/label pairs looked up in two shared static tables, and the creating node and users are
 * wrapped in their own view types. Dates, directory, file and description are copied as they are.
 * The constructor does all the work, and the protected setters are the only way to change the
 * values afterwards.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.dataImportation.modelo.UpdtSesion;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DataImportationJS extends BasicIdJS {
	private NodoJS nodo;

	private SimpleJS tipoImportacion;
	private SimpleJS estado;
	
	private String directorio;
	private String archivo;
	private Calendar fechaSubida;
	private Calendar fechaInicio;
	private Calendar fechaFin;
	
	private String descripcion;
	
	private UsuarioJS usuarioCreacion;
	private UsuarioJS usuarioModificacion;
	
	
	/**
	 * Shared static table from import-type code to its label pair, read on every construction;
	 * because the map is mutable, adding or removing an entry changes how every later upload is
	 * labelled.
	 */
	public static final Map<String, SimpleJS> TIPOS_IMPORTACION = new HashMap<>();
	static {
		TIPOS_IMPORTACION.put("1", new SimpleJS("1", "Olap Maestros"));
		TIPOS_IMPORTACION.put("2", new SimpleJS("2", "Olap Operaciones"));
		TIPOS_IMPORTACION.put("3", new SimpleJS("3", "Maestros"));
		TIPOS_IMPORTACION.put("4", new SimpleJS("4", "Operaciones"));
		TIPOS_IMPORTACION.put("5", new SimpleJS("5", "Olap"));
		TIPOS_IMPORTACION.put("6", new SimpleJS("6", "Stock Actual"));
	}

	/**
	 * Table from state code to label pair, used the same way as the import-type table.
	 */
	public static final Map<String, SimpleJS> ESTADOS = new HashMap<>();
	static {
		ESTADOS.put("W", new SimpleJS("W", "En espera"));
		ESTADOS.put("F", new SimpleJS("F", "Finalizado"));
		ESTADOS.put("U", new SimpleJS("U", "U"));
		ESTADOS.put("P", new SimpleJS("P", "En proceso"));
		ESTADOS.put("E", new SimpleJS("E", "Error"));
	}
	
	/* CONSTRUCTORES */

	protected DataImportationJS() {}
	
	/**
	 * The upload must be non-null, since its getters are called without a check.
	 */
	public DataImportationJS(UpdtSesion upload) {
		super(upload);
		
		// A code with no entry, or a null code, makes the HashMap lookup return null, so
		// tipoImportacion becomes null; code "7", for example, has no entry. The state lookup
		// below behaves the same way.
		this.tipoImportacion = TIPOS_IMPORTACION.get(upload.getTipoImportacion());

		this.estado = ESTADOS.get(upload.getEstado());
		
		this.nodo = new NodoJS(upload.getNodoCreacion());
		
		this.directorio = upload.getDirectorio();
		this.archivo = upload.getArchivo();
		this.fechaSubida = upload.getFechaCreacion();
		// fechaInicio comes from the session's general date and fechaFin from its modification
		// date.
		this.fechaInicio = upload.getFecha();
		this.fechaFin = upload.getFechaModificacion();
		this.descripcion = upload.getDescripcion();
		
		this.usuarioCreacion = new UsuarioJS(upload.getObjUsuarioCreacion());
		// The modifying user is optional and stays null when none is recorded, whereas the
		// creating user is wrapped unconditionally.
		this.usuarioModificacion = (upload.getObjUsuarioModificacion() != null)?new UsuarioJS(upload.getObjUsuarioModificacion()):null;
	}
	
	/* GETTERS AND SETTERS */

	public NodoJS getNodo() {
		return nodo;
	}

	protected void setNodo(NodoJS nodo) {
		this.nodo = nodo;
	}

	public SimpleJS getTipoImportacion() {
		return tipoImportacion;
	}

	protected void setTipoImportacion(SimpleJS tipoImportacion) {
		this.tipoImportacion = tipoImportacion;
	}

	public SimpleJS getEstado() {
		return estado;
	}

	protected void setEstado(SimpleJS estado) {
		this.estado = estado;
	}

	public String getDirectorio() {
		return directorio;
	}

	protected void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

	public String getArchivo() {
		return archivo;
	}

	protected void setArchivo(String archivo) {
		this.archivo = archivo;
	}

	public Calendar getFechaSubida() {
		return fechaSubida;
	}

	protected void setFechaSubida(Calendar fecha) {
		this.fechaSubida = fecha;
	}

	public String getDescripcion() {
		return descripcion;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Calendar getFechaInicio() {
		return fechaInicio;
	}

	protected void setFechaInicio(Calendar fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public Calendar getFechaFin() {
		return fechaFin;
	}

	protected void setFechaFin(Calendar fechaFin) {
		this.fechaFin = fechaFin;
	}

	public UsuarioJS getUsuarioCreacion() {
		return usuarioCreacion;
	}

	protected void setUsuarioCreacion(UsuarioJS usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	public UsuarioJS getUsuarioModificacion() {
		return usuarioModificacion;
	}

	protected void setUsuarioModificacion(UsuarioJS usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
	}
	
	
	

}
