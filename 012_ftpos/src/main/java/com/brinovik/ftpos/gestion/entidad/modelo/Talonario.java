/*
 * Talonario whose value-type and operation sets start empty, with typed getters over the base
 * class and a check that its numbering range is consistent.
 */
package com.brinovik.ftpos.gestion.entidad.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.TalonarioBase;

import java.util.HashSet;
import java.util.Set;

public class Talonario extends TalonarioBase {
	private static final long serialVersionUID = 2088337113047454592L;

	/**
	 * Starting with empty sets lets callers add to them right after construction without null
	 * checks.
	 */
	public Talonario() {
		super();
		setTiposValor(new HashSet<TipoValor>());
		setOperaciones(new HashSet<TipoOperacion>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<TipoValor> getTiposValor() {
		return (Set<TipoValor>) super.getTiposValor();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<TipoOperacion> getOperaciones() {
		return (Set<TipoOperacion>) super.getOperaciones();
	}

	/**
	 * Bounds are inclusive: with desde 1 and hasta 100, a proximo of 100 passes and 101 throws; it
	 * returns true or throws, never false.
	 */
	public boolean validateNumeracion() throws ValidationException {
		if (getNumeroDesde() > getNumeroHasta()) {
			throw new ValidationException("", new Exception("El Numero Desde debe ser menor al Numero Hasta"));
		}
		if ((getProximoNumero() < getNumeroDesde()) || (getProximoNumero() > getNumeroHasta())) {
			throw new ValidationException("", new Exception(
					"El proximo numero debe estar entre el Numero Desde y el Numero Hasta"));
		}

		return true;
	}


}
