/*
 * A mutable holder with no logic of its own. Its getters return exactly what the setters stored,
 * since assigning a field keeps the caller's object rather than a copy. usuario and contrasena
 * start as "" and both lists start as an empty list, so reading them before any set gives no null.
 * The user, puesto, phones and error message stay null, and puestoVentaSaved stays false, until
 * set.
 */
package com.brinovik.ftpos.commons.identify;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * What the login holds between IdentifyController and IdentifyDialog: the typed user and password,
 * the puesto of this machine (or the free and conflicting ones to choose from), the user that
 * identified, the support phones and an error found while looking up the puesto.
 */
public class IdentifyModel {

	private String usuario = "";
	private String contrasena = "";
	private SegUsuario segUsuario;
	private boolean puestoVentaSaved;
	private PuestoVentaThin puestoVenta;
	/**
	 * Collections.emptyList is immutable, so add on this default throws
	 * UnsupportedOperationException. Replace the list through the setter instead. Passing null to
	 * the setter drops the empty default.
	 */
	private List<PuestoVentaThin> puestoVentaLibres = Collections.emptyList();
	private List<PuestoVentaThin> puestosEnConflicto = Collections.emptyList();
	/**
	 * Unlike the lists, the phones have no default and read as null until set.
	 */
	private Set<Telefono> telefonos;
	private String errorMessage;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getContrasena() {
		return contrasena;
	}

	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}

	public SegUsuario getSegUsuario() {
		return segUsuario;
	}

	public void setSegUsuario(SegUsuario segUsuario) {
		this.segUsuario = segUsuario;
	}

	public boolean isPuestoVentaSaved() {
		return puestoVentaSaved;
	}

	public void setPuestoVentaSaved(boolean puestoVentaSaved) {
		this.puestoVentaSaved = puestoVentaSaved;
	}

	public PuestoVentaThin getPuestoVenta() {
		return puestoVenta;
	}

	public void setPuestoVenta(PuestoVentaThin puestoVenta) {
		this.puestoVenta = puestoVenta;
	}

	public List<PuestoVentaThin> getPuestoVentaLibres() {
		return puestoVentaLibres;
	}

	/**
	 * The list passed in is kept itself, so later changes to it by the caller show through the
	 * getter.
	 */
	public void setPuestoVentaLibres(List<PuestoVentaThin> puestoVentaLibres) {
		this.puestoVentaLibres = puestoVentaLibres;
	}

	public List<PuestoVentaThin> getPuestosEnConflicto() {
		return puestosEnConflicto;
	}

	public void setPuestosEnConflicto(List<PuestoVentaThin> puestosEnConflicto) {
		this.puestosEnConflicto = puestosEnConflicto;
	}

	public Set<Telefono> getTelefonos() {
		return telefonos;
	}

	public void setTelefonos(Set<Telefono> telefonos) {
		this.telefonos = telefonos;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
