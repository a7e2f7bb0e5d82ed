/*
 * Declares lookups of PuestoVentaThin relative to a base Nodo. These find records by an address
 * collection with a prefix, active ones for a cuit, and free ones with or without an address
 * filter. It also returns EntidadThin records for emission-center queries and supplies a Long from
 * getNextValidationSequence. It does not extend the generic mutable DAO.
 */
package com.brinovik.ftpos.domain.dao.puestoVenta;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.List;

public interface IPuestoVentaDAO {


    Class<PuestoVentaThin> getPersistentClass();

    List<PuestoVentaThin> findByAddresses(String prefijoPtoVta, final Collection<String> addresses, Nodo nodoBase);

    List<PuestoVentaThin> findPuestosActivos(String cuit, Nodo nodoBase);

    List<PuestoVentaThin> findPuestosLibre(Nodo nodoBase);

    /**
     * Overload of findPuestosLibre that additionally takes an address collection.
     */
    List<PuestoVentaThin> findPuestosLibre(Nodo nodoBase, final Collection<String> addresses);

    List<EntidadThin> findCentrosEmisionHabilitados(String prefijoPtoVta);

    EntidadThin findCentroEmisionByCodigoMasCercano(String cuitEmisor, String codigoPtoVta);

    Long getNextValidationSequence();
}
