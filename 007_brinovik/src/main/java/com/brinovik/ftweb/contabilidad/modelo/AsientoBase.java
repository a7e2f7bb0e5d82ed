/*
 * Base accounting entry: a date, a cost centre, a number, a name, a rev flag and a set of
 * movements, plus links to a model entry, to the entry it reverts and to an operation ungrouped
 * when grouping. Entries sort by date and then by id. The movement set can be lazily loaded, so
 * initialize must run while the Hibernate session is open. The audit text contains only the name
 * and the formatted date.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.seguridadHiber.util.Util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class AsientoBase extends Basic implements  Serializable{
	private static final long serialVersionUID = -7877005058512635356L;
	
	private Calendar fecha;
	private CentroCosto centroCosto;
	private Long numero;
	private String nombre;
	private Boolean rev;
	/**
	 * Wildcard type lets subclasses store sets of their own MovimientoBase subtype, so the getter
	 * only allows reading elements as MovimientoBase.
	 */
	private Set<? extends MovimientoBase> movimientos;
	private AsientoModeloBase asientoModelo;
	private AsientoBase asientoRevertido;
	// Operacion que fue desagrupada al agrupar una operacion en el asiento
	private OperacionBase operacionAlDesagrupar;
	/**
	 * Transient, so Java serialization leaves it out and it is null after deserialization.
	 */
	private transient EjercicioBase ejercicioUtilizadoParaNumerar;


	public AsientoModeloBase getAsientoModelo() {
		return asientoModelo;
	}
	public void setAsientoModelo(AsientoModeloBase asientoModelo) {
		this.asientoModelo = asientoModelo;
	}

	public Set<? extends MovimientoBase> getMovimientosBase() {
		return movimientos;
	}
	
	public CentroCosto getCentroCosto() {
		return centroCosto;
	}

	public void setCentroCosto(CentroCosto centroCosto) {
		this.centroCosto = centroCosto;
	}

	public Calendar getFecha() {
		return fecha;
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public void setMovimientosBase(Set<? extends MovimientoBase> movimientos) {
		this.movimientos = movimientos;
	}
	/**
	 * Forces the lazy movement set to load so it can be read after the session closes; loading a
	 * proxy needs an open session.
	 */
	public void initialize() throws HibernateException {
		if (!Hibernate.isInitialized(getMovimientosBase()))
			Hibernate.initialize(getMovimientosBase());
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	/**
	 * Orders by date first and uses the id only to break ties. Both entries need a non-null date,
	 * and an id when the dates are equal. Passing something that is not an AsientoBase throws
	 * ClassCastException.
	 */
	public int compareTo(Object o){
		int comp = this.getFecha().getTime().compareTo(((AsientoBase)o).getFecha().getTime());
		if (comp == 0)  comp = getId().compareTo(((AsientoBase)o).getId());
		return comp;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setAsientoRevertido(AsientoBase asientoRevertido) {
		this.asientoRevertido = asientoRevertido;
	}
	public AsientoBase getAsientoRevertido() {
		return asientoRevertido;
	}
	public OperacionBase getOperacionAlDesagrupar() {
		return operacionAlDesagrupar;
	}
	public void setOperacionAlDesagrupar(OperacionBase operacionAlDesagrupar) {
		this.operacionAlDesagrupar = operacionAlDesagrupar;
	}
	public Boolean getRev() {
		return rev;
	}
	public void setRev(Boolean rev) {
		this.rev = rev;
	}

	/**
	 * Adds a comma only when a name came first, so an entry with a name and a date gives
	 * "nombre=..., fecha=...".
	 */
	public String valorParaAuditar()
	{
		String toString = new String();
		if(this.getNombre() != null)
			toString += "nombre="+this.getNombre();
		if(this.getFecha() != null){
			toString += toString.equals("") ? "" : ", ";
			toString += "fecha="+Util.formatDate(this.getFecha(),true);
		}
		return formatearValorParaAuditar(toString);
	}

	/**
	 * Maps a null rev to an empty string so the display cell stays blank.
	 */
	public String getRevString() {
		return getRev() != null ? (getRev().booleanValue() ? "SI" : "NO") : "";
	}	
	
	public EjercicioBase getEjercicioUtilizadoParaNumerar() {
		return ejercicioUtilizadoParaNumerar;
	}
	public void setEjercicioUtilizadoParaNumerar(
			EjercicioBase ejercicioUtilizadoParaNumerar) {
		this.ejercicioUtilizadoParaNumerar = ejercicioUtilizadoParaNumerar;
	}
	
}
