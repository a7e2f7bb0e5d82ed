/*
 * Gathers the values ApiOsClient needs for a call from the validator's node-per-entity record and
 * the session node. These are the credentials and codes for the headers, the organization and
 * validator for the query string, the software code, and the target environment. getServiceData
 * takes the service code and environment as arguments, which getService and getEnvironment can
 * supply.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.HeaderConstants;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.helpers.SoftwareCodeHelper;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ApiOsDataService {

    private final ICoreManager coreManager;
    private final SoftwareCodeHelper softwareCodeHelper;
    /**
     * Node code whose node-per-entity record supplies the validator code and the service code.
     */
    private static final String CODIGO_NODO_FTW = "000";
    private static final String TEST = "TEST";

    public ApiOsDataService(ICoreManager coreManager){
        this.coreManager = coreManager;
        this.softwareCodeHelper = new SoftwareCodeHelper();
    }

    public Map<String, String> getServiceData(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, String service, Environment environment){
        Map<String, String> serviceData = new HashMap<>();
        String validator = null;
        String organization = nodoPorEntidadValidadora.getCodigoRapido();
        // For the ZWEB service the organization is the session node's id, not the validator node's
        // quick code.
        if("ZWEB".equals(service)){
            organization = coreManager.getNodoManager().getNodoSesion().getId().toString();
        }
        serviceData.put(HeaderConstants.Z_USER, nodoPorEntidadValidadora.getUsuario());
        serviceData.put(HeaderConstants.Z_PASSWORD, nodoPorEntidadValidadora.getClave());
        serviceData.put(HeaderConstants.Z_SOFTWARE, softwareCodeHelper.getSoftwareCode(service, environment));
        serviceData.put(HeaderConstants.Z_COMPANY_CODE, nodoPorEntidadValidadora.getClave());
        serviceData.put("organization", organization);
        serviceData.put(HeaderConstants.Z_CLIENT_TOKEN, nodoPorEntidadValidadora.getClave());
        // Scans every node of the agreement's main entity. With no break, the last record on node
        // 000 wins, and validator stays null if none matches.
        for(NodoPorEntidad npos : ovaConvenio.getEntidadPrincipal().getNodosPorEntidad()){
            if(npos.getNodo().getCodigo().equals(CODIGO_NODO_FTW)){
                validator = npos.getCodigo();
            }
        }
        // The validator key is always put, even with a null value, so ApiOsClient's containsKey
        // check always adds the validator query parameter.
        serviceData.put("validator", validator);
        return  serviceData;
    }

    /**
     * Finds every node-per-entity record for the validator's entity and the session node, then
     * returns the code of the first one on node 000, or null. ApiOsService treats null as not
     * configured.
     */
    public String getService(NodoPorEntidad nodoPorEntidadValidadora){
        Collection<? extends NodoPorEntidad> nodoPorEntidadList = coreManager.getNodoManager().
                getNodoPorEntidadManager().findAllByNode(nodoPorEntidadValidadora.getEntidad(), coreManager.getNodoManager().getNodoSesion());

        return getCodigoNxevFtw(nodoPorEntidadList);
    }

    private  String getCodigoNxevFtw(Collection<? extends NodoPorEntidad> nodoPorEntidadList){
        for(NodoPorEntidad nxe : nodoPorEntidadList){
            if(CODIGO_NODO_FTW.equals(nxe.getNodo().getCodigo())){
                return nxe.getCodigo();
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the command TEST; a null or any other command gives
     * PRODUCTION.
     */
    public Environment getEnvironment(NodoPorEntidad nodoPorEntidadValidadora) {
        if (nodoPorEntidadValidadora.getComando()!=null && nodoPorEntidadValidadora.getComando().equals(TEST))
            return Environment.TEST;
        return Environment.PRODUCTION;
    }
}
