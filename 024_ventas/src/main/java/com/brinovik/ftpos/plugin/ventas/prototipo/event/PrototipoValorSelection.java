/*
 * Event whose source is an OperacionValorAdapter and which carries the OperacionModel plus three
 * filters that choose which prototype data to show. The ventas prototype controller's handler
 * opens prototypes for the source's first Valor, using these filters and the operation from
 * getOperacion. runSync returns true.
 */
package com.brinovik.ftpos.plugin.ventas.prototipo.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

/**
 * Evento de la selección de un Valor para luego lanzar los prototipos correspondientes.
 * 
 */
public class PrototipoValorSelection extends Event<OperacionValorAdapter> {

	private final boolean soloEntidadesValor;
	private final boolean soloInvalidos;
	private final boolean soloIncompletos;
	private final OperacionModel model;
	
	
	
	public PrototipoValorSelection(OperacionModel model, OperacionValorAdapter ova) {
		this(model, ova, false, false);
	}
	
	/**
	 * Sets only soloIncompletos; soloEntidadesValor and soloInvalidos are passed as false.
	 */
	public PrototipoValorSelection(OperacionModel model, OperacionValorAdapter ova, boolean soloIncompletos) {
		this(model, ova, false, false, soloIncompletos);
	}
	
	/**
	 * This form always leaves soloIncompletos false, and the two-argument constructor routes here,
	 * so it yields all three filters false.
	 */
	public PrototipoValorSelection(OperacionModel model, OperacionValorAdapter ova, boolean soloEntidadesValor, boolean soloInvalidos) {
		super(ova);
		this.model = model;
		this.soloEntidadesValor = soloEntidadesValor;
		this.soloInvalidos = soloInvalidos;
		this.soloIncompletos = false;
	}
	
	public PrototipoValorSelection(OperacionModel model, OperacionValorAdapter ova, boolean soloEntidadesValor, boolean soloInvalidos, boolean soloIncompletos) {
		super(ova);
		this.model = model;
		this.soloEntidadesValor = soloEntidadesValor;
		this.soloInvalidos = soloInvalidos;
		this.soloIncompletos = soloIncompletos;
	}

	
	public OperacionModel getModel() {
		return model;
	}
	
	
	/**
	 * The operation comes from the source adapter, not from the model, and a null source gives
	 * null.
	 */
	public Operacion getOperacion() {
		return getSource()!=null ? getSource().getOperacionAdapter().getOperacion() : null;
	}
	
	public boolean getSoloEntidadesValor() {
		return soloEntidadesValor;
	}
	
	public boolean getSoloInvalidos() {
		return soloInvalidos;
	}
	
	public boolean isSoloIncompletos() {
		return soloIncompletos;
	}
	
	public boolean runSync() {
		return true;
	}
	
	@Override
	public String toString() {
		// Adds the operation id only when getOperacion is non-null; soloIncompletos and the model
		// are not printed.
		return getClass().getSimpleName() + (getSource()!=null ? "(source=" + getSource() + ")" : "")
				+ " soloEntidadesValor= " + soloEntidadesValor
			+ ", soloInvalidos= " + soloInvalidos
			+ (getOperacion() != null ? ", Operacion id= " + getOperacion().getId() : "")
			+ ", Id = " + getIdEvento();
	}
	
}
