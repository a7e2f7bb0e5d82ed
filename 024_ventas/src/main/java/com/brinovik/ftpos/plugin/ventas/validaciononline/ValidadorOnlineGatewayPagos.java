/*
 * Authorizes card installment payments against a REST payment gateway. aplicaValidador decides
 * whether it applies from the validating node configured for the card's format, and keeps that
 * node in a field that getActivacion reads. autorizar resolves the node again, fetches a token for
 * the terminal, posts a purchase built from the card data, and shows the result in a dialog. On
 * approval it stores the auth code and time on the first convenio, while reversal reports success
 * without calling the gateway.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.validaciononline.gateway.PurchaseRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.gateway.PurchaseResponse;
import com.brinovik.ftpos.plugin.ventas.validaciononline.gateway.Token;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.web.client.RestTemplate;

public class ValidadorOnlineGatewayPagos extends AbstractValidadorOnline implements IValidadorPagamentoOnline {

    protected Logger logger = Logger.getLogger(getClass());

    protected IConvenioManager convenioManager;

    protected ILocalSession localSession;

    /**
     * Set by each aplicaValidador call, including to null when no node is found; read here by
     * getActivacion.
     */
    protected NodoPorEntidad nEV;

    public void setConvenioManager(IConvenioManager convenioManager) {
        this.convenioManager = convenioManager;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.GATEWAY_PAGOS;
    }

    @Override
    public IValidadorOnline.IResultadoValidacion autorizar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) {

        CuotaTarjeta cuota1 = (CuotaTarjeta)ovaConvenio.getPrimerConvenio();
        // The node is looked up again into a local variable that hides the field, so the value
        // kept by aplicaValidador is not used in this method.
        NodoPorEntidad nEV = ValidadorHelper.getNodoPorEntidadValidadora(cuota1, getIdTipoFormato(), convenioManager);
        if (nEV != null) {
            ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador)nEV.getEntidad());
        }
        String codigoPV = localSession.getPuestoVenta().getCodigo();
        // PUNTO DE VENTA DEBE SER UN NUMERO
        if (!NumberUtils.isNumber(codigoPV)) {
            logger.error(new StringBuilder("El Puesto de Venta ").append(localSession.getPuestoVenta().getNombre()).append(" no tiene un número de terminal válido: ").append(codigoPV).toString());
            return null;
        }
        int idTerminal = Integer.parseInt(codigoPV);

        RestTemplate rt = new RestTemplate();
        // Makes the base end with a slash, so a base ending in api becomes api/ and the token path
        // for terminal 12 is api/token?terminalID=12.
        String wsURL = nEV.getUrl();
        if (!wsURL.endsWith("/")) {
            wsURL += "/";
        }
        String urlToken = new StringBuilder(wsURL).append("token?terminalID=").append(idTerminal).toString();
        logger.debug(new StringBuilder("Solicitando Token: ").append(urlToken).toString());

        // The token must be fetched before the purchase, because its value goes into the query
        // string of the purchase POST.
        Token token = rt.getForObject(urlToken, Token.class);
        logger.debug(token);

        Tarjeta tarjeta = cuota1.getEntidadSaldable();
        PurchaseRequest compra = new PurchaseRequest();
        compra.setLocal_term_id(idTerminal);
        compra.setCard_id(tarjeta.getCardId());
        CardData cardData = cuota1.getCardData();
        compra.setCard_pan(cardData.getAccount());
        // Expiry is the last two characters of the year followed by the month as returned: a year
        // ending in 31 with month 07 gives 3107.
        String expDate = new StringBuilder(String.valueOf(StringUtils.right(cardData.getExpYear(), 2))).append(cardData.getExpMonth()).toString();
        compra.setCard_exp_date(expDate);
        compra.setCard_security_code(cardData.getSecurityCode());
        compra.setAmount(ovaConvenio.getMontoPrincipal());
        compra.setLocal_date(Calendar.getInstance());
        compra.setMerchant_id(nEV.getCodigo());
        // The number of payments is the count of operation values held by the adapter.
        int cantCuotas = ovaConvenio.getOperacionesValor().size();
        compra.setNumber_of_payments(cantCuotas);
        // Ticket, currency and purchase plan are the same fixed values on every request.
        compra.setTicket(1000);
        compra.setCurrency(0);
        compra.setPurchase_plan("1");
        // Si no hay datos de pista se envía entry_mode=0
        compra.setCard_track1(cardData.getTrack1());
        compra.setCard_track2(cardData.getTrack2());
        // The track flags, not the track strings, decide the mode: either flag set gives 1.
        int entryMode = (cardData.getHasTrack1() || cardData.getHasTrack2())? 1 : 0;
        compra.setEntry_mode(entryMode);
        compra.setTrack1_flag(0);
        compra.setPin_block("");
        compra.setAuth_code("");
        compra.setOriginal_ticket(0);
        compra.setOriginal_date(null);

        logger.debug(new StringBuilder("SEND: ").append(compra.toStringSend()).toString());
        PurchaseResponse response = rt.postForObject(new StringBuilder(wsURL).append("auth-and-capture/purchase?token=").append(token.getToken()).toString(), compra, PurchaseResponse.class);
        logger.debug(new StringBuilder("RESP: ").append(response).toString());

        // Approval is judged by AdesfaHelper.isAprobada on the gateway's response code. The dialog
        // gets image type 2 when approved and 1 otherwise, and a blank message is shown as an
        // empty string.
        String respCode = response.getResponse().getResp_code();
        boolean ok = AdesfaHelper.isAprobada(respCode);
        int dialogImageType = (ok)? 2 : 1;
        String respMessage = response.getResponse().getMessage();
        String message = (StringUtils.isBlank(respMessage))? "" : respMessage;
        OptionDialog.open(dialogImageType, "Resultado de la Transacción", message, 0);

        if(ok){
            // Only approved purchases write codes, and always with revert false, so the convenio
            // gets the gateway auth code and the current time.
            setAuthorizationCodes(cuota1, response, false);
        }

        // An approved purchase yields a result listing this adapter; a rejection yields a result
        // built from a null list.
        return ResultadoValidacion.autorizaciones(((ok)? Arrays.asList(ovaConvenio) : null));
    }

    @Override
    public IValidadorOnline.IResultadoValidacion revertir(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems, IValidadorOnline.IResultadoValidacion autorizacioesPrevias) {
        // Reports the adapter as reversed without contacting the gateway or clearing its codes.
        return ResultadoValidacion.reversiones(Arrays.asList(ovaConvenio));
    }

    @Override
    public void cancelar(OperacionValorAdapter operacionValorAdapter) {
    }

    /**
     * Codes are cleared only on a reversal of a convenio that is not anulador; any other call
     * stores the response's auth code and the current time.
     */
    protected void setAuthorizationCodes(Convenio convenio, PurchaseResponse response, final boolean revert) {
        final boolean deleteAuthCodes = revert && !convenio.isAnulador();
        convenio.setNumeroAutorizacion((deleteAuthCodes) ? null : response.getResponse().getAuth_code());
        convenio.setFechaAutorizacion((deleteAuthCodes) ? null : Calendar.getInstance());
    }

    @Override
    public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {
        Valor valor = operacionValorAdapter.getValorUnico();
        if (!(valor instanceof CuotaTarjeta)) {
            return false;
        }
        // VERIFICO QUE HAYA UN NODO ACTIVO CON EL TIPO DE FORMATO QUE NECESITO UBICADO AL NIVEL QUE SEA
        nEV = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
        if (nEV == null) {
            return false;
        }
        if (StringUtils.isBlank(nEV.getUrl())) {
            logger.warn("Gateway de Pagos incorrectamente configurado, falta URL.");
            return false;
        }
        // VERIFICO SI APLICA PARA LOS VALORES INGRESADOS
        boolean aplica = activacion(nEV);
        if(aplica){
            ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(), (EnteValidador)nEV.getEntidad());
        }
        return aplica;
    }

    @Override
    public boolean supportsPartialDevolutions() {
        return false;
    }

    @Override
    public NodoPorEntidad.Activacion getActivacion() {
        // Falls back to DEFAULT when no node was found or the node has no activation id.
        if(nEV != null && nEV.getActivacion() != null)
            return NodoPorEntidad.Activacion.getById(nEV.getActivacion());
        return NodoPorEntidad.Activacion.DEFAULT;
    }
    
}
