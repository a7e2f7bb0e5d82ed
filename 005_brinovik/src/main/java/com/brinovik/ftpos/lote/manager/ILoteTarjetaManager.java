/*
 * Contract for importing card batches: parse a stream under a NodoPorEntidad's configuration into
 * Lote objects, each mapped to its error messages.
 */
package com.brinovik.ftpos.lote.manager;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ILoteTarjetaManager extends IBasicReadOnlyManager<Lote> {

	Map<Lote, List<String>> obtenerValoresLote(InputStream is, NodoPorEntidad nxe);
	
}
