/*
 * Contract returning, for an operation and a closing form, lists of conditions grouped by security
 * action. No transaction settings are declared here.
 */
package com.brinovik.ftpos.gestion.manager;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.seguridadHiber.model.SegAccion;

import java.util.List;
import java.util.Map;

public interface ICondicionCierreManager {

    Map<SegAccion, List<Condicion>> obtenerAccionCondicion(Operacion operacion, TipoOperacion.FormaCierre formaCierre);

}
