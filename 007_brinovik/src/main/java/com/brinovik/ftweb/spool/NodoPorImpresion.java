/*
 * Attaches a print rule to a Nodo: for one operation-value pair it records the print type, the
 * number of impressions, whether only copies are printed, an optional point of sale and a
 * condition. Every constructor starts with impressions at 0 and esCopia false. The copying
 * constructor reproduces another rule onto a different node. valorParaAuditar reports only node
 * and print type, checking Hibernate initialization first, while toString reads the related
 * objects directly.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase;

import java.io.Serializable;

import org.hibernate.Hibernate;

public class NodoPorImpresion extends BasicNodo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private TipoImpresion tipoImpresion;
	private TipoOperaValorBase tipoOperaValor;
	private Short impresiones;
	private Boolean esCopia;
	private PuestoVenta puestoVenta;
	private Condicion condicion;
	
	public NodoPorImpresion() {
		this.impresiones = 0;
		this.esCopia = false;
	}
	
	public NodoPorImpresion(Nodo nodo, TipoOperaValorBase tipoOperaValor) {
		setNodo(nodo);
		this.tipoOperaValor = tipoOperaValor;
		this.impresiones = 0;
		this.esCopia = false;
	}
	
	/**
	 * modelo must not be null. Copies every setting except condicion, so the new rule starts with
	 * no condition; a null impresiones or esCopia in modelo replaces the defaults of 0 and false.
	 */
	public NodoPorImpresion(Nodo nodo, NodoPorImpresion modelo) {
		this(nodo, modelo.getTipoOperaValor());
		this.tipoImpresion = modelo.getTipoImpresion();
		this.impresiones = modelo.getImpresiones();
		this.esCopia = modelo.getEsCopia();
		this.puestoVenta = modelo.getPuestoVenta();
	}
	
	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}
	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}
	public TipoOperaValorBase getTipoOperaValor() {
		return tipoOperaValor;
	}
	public void setTipoOperaValor(TipoOperaValorBase tipoOperaValor) {
		this.tipoOperaValor = tipoOperaValor;
	}
	public Short getImpresiones() {
		return impresiones;
	}
	public void setImpresiones(Short impresiones) {
		this.impresiones = impresiones;
	}
	public Boolean getEsCopia() {
		return esCopia;
	}
	public void setEsCopia(Boolean esCopia) {
		this.esCopia = esCopia;
	}
	public PuestoVenta getPuestoVenta() {
		return puestoVenta;
	}
	public void setPuestoVenta(PuestoVenta puestoVenta) {
		this.puestoVenta = puestoVenta;
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		
		// Hibernate.isInitialized avoids loading an uninitialized proxy just to build audit text;
		// it returns true for null, which is why the null check still follows.
		if ((Hibernate.isInitialized(getNodo())) && (getNodo() != null) && (getNodo().getNombre() != null)) {
			toString += "nodo=" + getNodo().getNombre();
		}
		// Same guard for the print type; the separator appears only when the node part was
		// written.
		if ((Hibernate.isInitialized(getTipoImpresion())) && (getTipoImpresion() != null) && (getTipoImpresion().getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "tipoImpresion=" + getTipoImpresion().getNombre();
		}
		return formatearValorParaAuditar(toString);
	}

	public Condicion getCondicion() {
		return condicion;
	}

	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}

	@Override
	public String toString() {
		// Reads tipoOperaValor, its value and operation types and the node, and unboxes esCopia,
		// all without null checks, so it throws if any is missing; tipoImpresion prints through
		// its own toString or as null.
		return "NodoPorImpresion ["
				+ "Valor=" + tipoOperaValor.getTipoValor().getDescripcion()
				+ ", Operacion=" + tipoOperaValor.getTipoOperacion().getDescripcion()
				+ ", Tipo Impresion=" + tipoImpresion
				+ ", Impresiones=" + impresiones
				+ (esCopia ? " (Solo Copias)" : "")
				+ ((puestoVenta != null) ? ", Puesto Venta=" + puestoVenta : "")
				+ ", Nodo=" + getNodo().getNombre()
				+ ((condicion != null) ? ", Condicion=" + condicion : "")
				+ "]";
	}

}
