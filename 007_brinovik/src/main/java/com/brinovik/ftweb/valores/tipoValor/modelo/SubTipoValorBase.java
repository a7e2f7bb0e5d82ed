/*
 * Models a value subtype as a named tree node (via TipoBasicNodo) tied to one parent
 * TipoValorBase, with two nullable flags and two associated sets of SubTipoValorCpto and
 * CambioEstado entries. Description and name are the same value: getDescripcion, setDescripcion
 * and toString all go through getNombre/setNombre, so changing one changes the other. A group of
 * fixed id constants, all marked deprecated, sits alongside the mapped fields.
 */
package com.brinovik.ftweb.valores.tipoValor.modelo;

import com.brinovik.ftweb.app.manager.TipoBasicNodo;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

import java.util.HashSet;
import java.util.Set;

public class SubTipoValorBase extends TipoBasicNodo {

	private static final long serialVersionUID = 3278079034237450523L;
		
	/**
	 * Every id below is a boxed Long, so compare with equals rather than ==: values such as 346
	 * lie outside the small-value cache, and two equal boxes need not be the same object.
	 */
	@Deprecated
	public static final Long ID_CONTROL_DE_INVENTARIO = 346L;
	
	@Deprecated
	public static final Long ID_COMP_AJUSTE_SALDO = 88L;
	
	@Deprecated
	public static final Long ID_BILLETE = 11L;
	
	@Deprecated
	public static final Long ID_MOVIMIENTO_BANCARIO_TRANSFERENCIA_ENTRANTE = 76L;
	
	@Deprecated
	public static final Long ID_MOVIMIENTO_BANCARIO_TRANSFERENCIA_SALIENTE = 91L;
	
	@Deprecated
	public static final Long ID_DISM_POR_ROTURA = 344L;
	
	@Deprecated
	public static final Long ID_DISM_POR_VENCIMIENTO = 345L;
	
	@Deprecated
	public static final Long ID_DISM_POR_PROHIBICION = 417L;
	
	@Deprecated
	public static final Long ID_DISM_POR_ROBO = 416L;
	
	@Deprecated
	public static final Long ID_DISM_POR_MUESTRA_JURUSDICCION = 418L;
	
	@Deprecated
	public static final Long ID_DISM_POR_MUESTRA_ANMAT = 419L;
	
	@Deprecated
	public static final Long ID_RECLAMO_A_PROVEEDOR_POR_IMPORTE = 375L;
	
	@Deprecated
	public static final Long ID_INFORME_Z = 61L;
	
	private TipoValorBase tipoValor;
	/**
	 * Both flags are Boolean, not boolean, so they can be null as well as true or false; unboxing
	 * a null one in a condition throws NullPointerException.
	 */
	private Boolean modificaSaldo;
	private Boolean montoCero;
	/**
	 * Both sets start empty, so the getters hand back the modifiable field itself unless a setter
	 * has replaced it, possibly with null.
	 */
	private Set<SubTipoValorCpto> subTipoValorCptos = new HashSet<SubTipoValorCpto>();
	private Set<CambioEstado> cambiosEstados = new HashSet<CambioEstado>();		//Estados de cuenta corriente para el cambio de circuito.
	
	public TipoValorBase getTipoValor() {
		return this.tipoValor;
	}
	
	@Override
	public String getDescripcion() {
		return getNombre();
	}

	@Override
	public void setDescripcion(String descripcion) {
		setNombre(descripcion);
	}

	@Override
	public String toString() {
		return getNombre();
	}

	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}

	public Set<SubTipoValorCpto> getSubTipoValorCptos() {
		return subTipoValorCptos;
	}

	public void setSubTipoValorCptos(Set<SubTipoValorCpto> subTipoValorCptos) {
		this.subTipoValorCptos = subTipoValorCptos;
	}
	
	public Set<CambioEstado> getCambiosEstados() {
		return cambiosEstados;
	}

	public void setCambiosEstados(Set<CambioEstado> cambiosEstados) {
		this.cambiosEstados = cambiosEstados;
	}	

	public Boolean getModificaSaldo() {
		return modificaSaldo;
	}

	public void setModificaSaldo(Boolean modificaSaldo) {
		this.modificaSaldo = modificaSaldo;
	}

	public Boolean getMontoCero() {
		return montoCero;
	}

	public void setMontoCero(Boolean montoCero) {
		this.montoCero = montoCero;
	}

}
