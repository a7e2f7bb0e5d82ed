/*
 * Collects the per-entity data that payment API calls need, built from the entity's node record,
 * the core manager and the local session. `getPmServiceData` produces the credential map: user,
 * password and a token from the token cache. `getParams` produces the query parameters: POS id,
 * store, service code, user, external reference, CUIT and optional retries. `getEnvironment` picks
 * TEST or PRODUCTION from the node's command field. `updateExternalReference` later rewrites the
 * reference in an existing params map.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZDataPmService {

    /**
     * Node code matched by getCodigoNxevFtw to choose which node-per-entity record supplies the
     * service code.
     */
    private static final String CODIGO_NODO_FTW = "000";
    private static final String TEST = "TEST";

    private final ICoreManager coreManager;
    private final ILocalSession localSession;
    private final IApiPmTokenCache tokenCache;

    public ZDataPmService(
            ICoreManager coreManager,
            ILocalSession localSession,
            IApiPmTokenCache tokenCache) {
        this.coreManager = coreManager;
        this.localSession = localSession;
        this.tokenCache = tokenCache;
    }

    /**
     * The token is requested from the cache with the entity id, user and password, and is stored
     * under the key z-client-token next to the raw credentials.
     */
    public Map<String, String> getPmServiceData(NodoPorEntidad nxev) {
        Map<String, String> serviceData = new HashMap<>();
        serviceData.put("z-user", nxev.getUsuario());
        serviceData.put("z-password", nxev.getClave());

        String resolvedToken = tokenCache.getCredential(
                nxev.getEntidad().getId(), nxev.getUsuario(), nxev.getClave());
        serviceData.put("z-client-token", resolvedToken);

        return serviceData;
    }

    /**
     * Looks up every node-per-entity record linking this entity to the session node. It returns
     * the code of the first whose node has code "000", or null if none does.
     */
    public String getService(NodoPorEntidad nxev) {
        Collection<? extends NodoPorEntidad> nodoEntities =
                coreManager.getNodoManager().getNodoPorEntidadManager()
                        .findAllByNode(nxev.getEntidad(), coreManager.getNodoManager().getNodoSesion());

        return getCodigoNxevFtw(nodoEntities);
    }

    private String getCodigoNxevFtw(Collection<? extends NodoPorEntidad> nodoEntities) {
        return nodoEntities.stream()
                .filter(nxe -> CODIGO_NODO_FTW.equals(nxe.getNodo().getCodigo()))
                .map(NodoPorEntidad::getCodigo)
                .findFirst()
                .orElse(null);
    }

    /**
     * The match is exact and case-sensitive: only "TEST" selects the test environment, and any
     * other value, null included, gives PRODUCTION.
     */
    public Environment getEnvironment(NodoPorEntidad nxev) {
        return TEST.equals(nxev.getComando()) ? Environment.TEST : Environment.PRODUCTION;
    }

    /**
     * Each call runs getPosId and getService, which query the core manager. The service code may
     * be null, which HashMap accepts. Retries are added only when non-null; for example, 3 is
     * stored as "3".
     */
    public Map<String, String> getParams(NodoPorEntidad nxev, String id, Integer retries) {
        Map<String, String> params = new HashMap<>();
        String posId = getPosId(nxev);
        String storeId = nxev.getCodigo();
        String userId = nxev.getUsuario();
        String cuit = localSession.getNodoSesion().getCuit();
        String service = getService(nxev);

        params.put("pos_id", posId);
        params.put("store_id", storeId);
        params.put("service", service);
        params.put("user_id", userId);
        params.put("external_reference", id);
        params.put("cuit", cuit);
        if (retries != null) {
            params.put("retries", retries.toString());
        }

        return params;
    }

    /**
     * Keeps relations whose relation id equals the current point of sale and whose entity matches
     * this node's entity. It returns the first one's code, or "noconfigurado" when none match.
     */
    private String getPosId(NodoPorEntidad nxev) {
        List<EntidadRelacionBase> relaciones = coreManager.getNodoManager()
                .findEntidadRelaciones(Long.valueOf(56L), null);

        return relaciones.stream()
                .filter(rel -> rel.getIdEntidadRelacion().equals(
                        localSession.getPuestoVenta().getId()))
                .filter(rel -> rel.getEntidad().getId().equals(nxev.getEntidad().getId()))
                .map(EntidadRelacionBase::getCodigo)
                .findFirst()
                .orElse("noconfigurado");
    }

    /**
     * Modifies and returns the same map. A null map comes back as null, and a null or empty refund
     * id leaves external_reference as it was.
     */
    public Map<String, String> updateExternalReference(Map<String, String> params, String refundId) {
        if (params != null && refundId != null && !refundId.isEmpty()) {
            params.put("external_reference", refundId);
        }
        return params;
    }
}
