package com.brinovik.ftpos.commons.prototipo;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the datos adicionales dialog edits: the operation and entities it was opened for, the
 * datos adicionales to save (those shown plus those added) and those the user deleted.
 */
public class PrototipoModel {

	private final Operacion operacion;

	private final Collection<Entidad> entidades;

	private final List<PrototipoDatoAdicional> datosAdicionalesParaGrabar;

	private final List<PrototipoDatoAdicional> datosAdicionalesParaEliminar = new ArrayList<PrototipoDatoAdicional>();

	public PrototipoModel(Operacion operacion, Collection<Entidad> entidades, List<PrototipoDatoAdicional> datosAdicionales) {
		this.operacion = operacion;
		this.entidades = entidades;
		this.datosAdicionalesParaGrabar = new ArrayList<PrototipoDatoAdicional>(datosAdicionales);
	}

	public Operacion getOperacion() {
		return operacion;
	}

	public Collection<Entidad> getEntidades() {
		return entidades;
	}

	public List<PrototipoDatoAdicional> getDatosAdicionalesParaGrabar() {
		return datosAdicionalesParaGrabar;
	}

	public List<PrototipoDatoAdicional> getDatosAdicionalesParaEliminar() {
		return datosAdicionalesParaEliminar;
	}

	public void agregarPDAParaGrabar(PrototipoDatoAdicional pda) {
		datosAdicionalesParaGrabar.add(pda);
	}

	/** A dato adicional marked for deletion is no longer saved. */
	public void marcarPDAParaEliminar(PrototipoDatoAdicional pda) {
		datosAdicionalesParaGrabar.remove(pda);
		datosAdicionalesParaEliminar.add(pda);
	}
}
