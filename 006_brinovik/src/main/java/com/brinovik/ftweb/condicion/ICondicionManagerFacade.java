/*
 * Supplies the lookups CondicionHelper needs: the parent nodes of a node, the cash payment item of
 * an operation, the three entities of a value and the mandataria of an obra social. The type
 * parameters let implementations work with their own value, operation and mandataria subtypes.
 */
package com.brinovik.ftweb.condicion;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.MandatariaBase;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.List;

public interface ICondicionManagerFacade <V extends ValorBase, O extends OperacionBase, OV extends OperacionValorBase, M extends MandatariaBase> {
	List<Nodo> getParentNodes(Nodo nodoCreacion);
	OV getFormaDePagoEfectivo(O operacion);
	Entidad getAndInitializeEntidadHeavy(V valor);
	Entidad getAndInitializeEntidadSecundariaHeavy(V valor);
	Entidad getAndInitializeEntidadTerciariaHeavy(V valor);
	M getMandataria(ObraSocial obraSocial);
}
