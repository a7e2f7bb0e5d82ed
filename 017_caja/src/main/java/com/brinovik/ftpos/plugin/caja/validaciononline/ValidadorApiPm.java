/*
 * Calls the payment API through an ApiPmManager built from the core manager, session and token
 * cache, and keeps the authorization code of the last approved withdrawal. createCashBack sends
 * the request with the stored authID and, on approval, stores the manager's current authorization
 * code. getCashBack queries the payment and, on a "00" general response, stores the header's
 * cancel reference instead. Both return null instead of throwing when the API call itself fails.
 */
package com.brinovik.ftpos.plugin.caja.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmManager;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ValidadorApiPm {
    ICoreManager coreManager;

    ILocalSession localSession;
    ApiPmManager apiPmManager;

    /**
     * Null until an approval; createCashBack passes the current value to cashBack, so a later
     * create call sends the code stored earlier.
     */
    private String authID;

    protected Logger logger = Logger.getLogger(getClass());

    public ValidadorApiPm(ICoreManager coreManager, ILocalSession localSession, IApiPmTokenCache tokenCache) {
        super();
        this.coreManager = coreManager;
        this.localSession = localSession;
        this.apiPmManager = new ApiPmManager(coreManager, localSession, tokenCache);
        this.authID = null;
    }

    public Boolean createCashBack(Entidad entidadTarjeta, BigDecimal importeFinal) throws Exception {
        // Stays null when cashBack throws, so callers get null rather than false in that case.
        Boolean isApproved = null;
        try {
            isApproved = apiPmManager.cashBack(entidadTarjeta, importeFinal, this.authID);
            if (Boolean.TRUE.equals(isApproved)) {
                authID = apiPmManager.getCurrentAuthorizationCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApproved;
    }

    /**
     * Returns null when the query throws, as createCashBack does.
     */
    public Boolean getCashBack(Entidad entidadTarjeta) {
        Mensaje response= null;

        try {
            response = apiPmManager.performGetPayment(entidadTarjeta);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        boolean approved = isSuccessfulResponse(response);
        if (approved) {
            // the authorization of the approved withdrawal, which the card payment keeps
            authID = response.getEncabezadoMensaje().getNroReferenciaCancel();
        }
        return approved;
    }

    public String getAuthID() {
        return authID;
    }

    private boolean isSuccessfulResponse(Mensaje response) {
        // Only the exact general code "00" counts as approved; any other code is treated as a
        // refusal.
        return "00".equals(response.getEncabezadoMensaje().getRta().getCodRtaGeneral());
    }

}
