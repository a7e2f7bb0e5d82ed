package com.brinovik.ftweb.valores.modelo;

import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;

import java.util.List;
import java.util.Set;

/**
 * PDA fixes the PrototipoDatoAdicional subtype that implementations hold in getDatosAdicionales
 * and return from addDatoAdicional.
 */
public interface IDatosAdicionales<PDA extends PrototipoDatoAdicional> {

	// getters
	
	public Set<PDA> getDatosAdicionales();
	
	// add-remove
	
	public PDA addDatoAdicional(Prototipo prototipo);
	
	/**
	 * Takes the same PDA type that addDatoAdicional returns.
	 */
	public void removeDatoAdicional(PDA datoAdicional);

	public void removeAllDatoAdicional(List<PDA> datosAdicionales);
	
	// others

	public List<PrototipoDatoAdicionalDetalle> getDatosAdicionalesImprimibles();

	/**
	 * Busca el dato adicional por su ID de PDA
	 */
	public String buscarDatoAdicional(Long idDatoAdicional);

	/**
	 * Busca el detalle de un dato adicional, por su ID de propiedad
	 */
	public PrototipoDatoAdicionalDetalle buscarDatoAdicionalDetalle(Long idPropiedad);
	
}
