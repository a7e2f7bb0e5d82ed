/*
 * Resolves which issuing centre to use and caches each resolved centre, paired with its thin
 * entity, in a caller-supplied map keyed by id. An explicit id comes first. Failing that, the
 * centre of the session's point of sale is used. If neither exists, the node's electronic centres
 * are searched, and when there are several, the centre configured by parameter for the node is
 * taken. Every centre loaded from the store passes through agregarCentroEmisionAMap, so later
 * calls sharing the same map reuse the cached entry.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.domain.gestion.ICentroEmisionManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class CentroEmisionManager extends EntidadManager<CentroEmision, EntidadRelacionBase> implements ICentroEmisionManager {

    @Autowired
    private IGenericEntidadManager genericEntidadManager;

    @Autowired
    private IParametroProvider parametroProvider;

    @Autowired
    private ILocalSession localSession;


    /**
     * Passes the entity class to the base manager and sets the inherited type id to the
     * issuing-centre type.
     */
    public CentroEmisionManager() {
        super(CentroEmision.class);
        idTipoEntidad = CentroEmision.TIPO_ENTIDAD;
    }

    /**
     * Returns null when no id is known and the node has either no electronic centre, or several
     * with no configured one. A cached id returns the map's value without any lookup.
     */
    public CentroEmision resolverCentroDeEmision(Long idCentroEmision, Nodo nodo, Map<Long, Map.Entry<EntidadThin, CentroEmision>> centroEmisionMap) {
        idCentroEmision = obtenerIdCentroDesdeSesion(idCentroEmision);

        if (idCentroEmision == null) {
            // The filter matches the creation node and a type id list holding only the electronic
            // centre type.
            List<CentroEmision> centrosEmisionElectronicos = find(map("nodoCreacion", nodo, "tipoCentroEmision.id", Arrays.asList(new Long[]{TipoCentroEmision.TIPO_CENTRO_EMISION_ELECTRONICA_ID})));
            // A single electronic centre is used directly, without consulting parameters.
            if (centrosEmisionElectronicos.size() == 1) {
                return agregarCentroEmisionAMap(centrosEmisionElectronicos.get(0), centroEmisionMap);
            } else if (!centrosEmisionElectronicos.isEmpty() || centrosEmisionElectronicos.size() > 1) {
                // Several electronic centres: fall back to the one configured for the node
                Long idCentroEmisionPorParametro = parametroProvider.getCentroEmisionConfigurado(nodo);
                if (idCentroEmisionPorParametro != null) {
                    return agregarCentroEmisionAMap(findById(idCentroEmisionPorParametro), centroEmisionMap);
                }
            }
        } else {
            Map.Entry<EntidadThin, CentroEmision> emissionCenterEntry = centroEmisionMap.get(idCentroEmision);
            if (emissionCenterEntry == null) {
                return agregarCentroEmisionAMap(findById(idCentroEmision), centroEmisionMap);
            } else {
                return emissionCenterEntry.getValue();
            }
        }

        return null;
    }

    /**
     * Only a null id is replaced, and only when the session, its point of sale and that point's
     * thin centre are all present. Otherwise the argument comes back unchanged, possibly still
     * null.
     */
    private Long obtenerIdCentroDesdeSesion(Long idCentroEmision) {
        if (idCentroEmision == null && localSession != null && localSession.getPuestoVenta() != null
                && localSession.getPuestoVenta().getCentroEmisionThin() != null) {
            return localSession.getPuestoVenta().getCentroEmisionThin().getId();
        }

        return idCentroEmision;
    }

    /**
     * Stores a thin view, looked up by the centre's id, next to the full centre, replacing any
     * earlier entry for that id. It returns the centre so callers can finish in one step.
     */
    private CentroEmision agregarCentroEmisionAMap(CentroEmision centroEmision, Map<Long, Map.Entry<EntidadThin, CentroEmision>> centroEmisionMap) {
        EntidadThin centroEmisionThin = genericEntidadManager.findThinById(centroEmision.getId());
        centroEmisionMap.put(centroEmision.getId(), new AbstractMap.SimpleEntry<>(centroEmisionThin, centroEmision));
        return centroEmision;
    }
}
