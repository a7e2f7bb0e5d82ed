/*
 * Gathers the values an iCard request needs from the point-of-sale session and node data:
 * authorizer name, company, branch, register, card code, ticket number, amounts in cents, and date
 * and time strings. It also checks terminal replies for approval. Company and branch lookups share
 * one relation list, fetched once and then kept for the life of the instance. Lookups go through
 * ICoreManager's node manager, and the current node and sale point come from ILocalSession.
 */
package com.brinovik.ftpos.commons.validadores.icard;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardConfirmacionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardTransactionResponseDTO;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public class ICardHelper {

    /**
     * Marker values stored in place of a real card code. getCodigoTarjeta treats either one as "no
     * code".
     */
    public static final String CODIGO_TARJETA_EDITABLE = "*";
    public static final String CODIGO_TARJETA_DOS_PASOS = "*2";
    /**
     * The only response code that counts as approved; any other value, including null, is
     * rejected.
     */
    static final String ICARD_APROBADA = "0";

    private static final TimeZone TZ_AR = TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
    private static final String CODIGO_NODO_FTW = "000";

    private final ICoreManager coreManager;
    private final ILocalSession localSession;

    /**
     * Filled by the first getRelacionesNodo call and never cleared, so later calls reuse it
     * whatever nxev they pass.
     */
    private List<EntidadRelacionBase> cachedRelacionesNodo;

    public ICardHelper(ICoreManager coreManager, ILocalSession localSession) {

        this.coreManager = coreManager;
        this.localSession = localSession;
    }

    /**
     * Returns the trimmed, lower-cased code of the NodoPorEntidad record for this entity whose
     * node code is "000". It returns null if nxev or its entity is null, if no record matches, or
     * if the code is blank.
     */
    public String getAutorizadorName(NodoPorEntidad nxev) {

        Entidad entidad = (nxev != null) ? nxev.getEntidad() : null;

        if (entidad == null) {
            return null;
        }

        Collection<? extends NodoPorEntidad> nxevList =
                coreManager.getNodoManager().getNodoPorEntidadManager()
                        .findAllByNode(entidad, coreManager.getNodoManager().getNodoSesion());

        String codigo = getCodigoNxevFtw(nxevList);

        if (codigo != null && !codigo.trim().isEmpty()) {
            return codigo.trim().toLowerCase();
        }

        return null;
    }

    /**
     * Returns the first record whose node has code "000"; records with a null node are skipped.
     */
    private String getCodigoNxevFtw(Collection<? extends NodoPorEntidad> nxevList) {

        if (nxevList == null) {
            return null;
        }

        for (NodoPorEntidad nxe : nxevList) {
            if (nxe.getNodo() != null && CODIGO_NODO_FTW.equals(nxe.getNodo().getCodigo())) {
                return nxe.getCodigo();
            }
        }

        return null;
    }

    /**
     * From the shared relation list, returns the code of the first relation whose entity is not
     * the session node. getSucursal applies the opposite test.
     */
    public String getEmpresa(NodoPorEntidad nxev) {

        List<EntidadRelacionBase> relaciones = getRelacionesNodo(nxev);
        if (relaciones == null) {
            return null;
        }

        Long nodoSesionId = localSession.getNodoSesion().getId();
        return relaciones.stream()
                .filter(r -> r.getEntidad() != null && !r.getEntidad().getId().equals(nodoSesionId))
                .map(EntidadRelacionBase::getCodigo)
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the code of the first relation whose entity id equals the session node id.
     */
    public String getSucursal(NodoPorEntidad nxev) {

        List<EntidadRelacionBase> relaciones = getRelacionesNodo(nxev);
        if (relaciones == null) {
            return null;
        }

        Long nodoSesionId = localSession.getNodoSesion().getId();
        return relaciones.stream()
                .filter(r -> r.getEntidad() != null && r.getEntidad().getId().equals(nodoSesionId))
                .map(EntidadRelacionBase::getCodigo)
                .findFirst()
                .orElse(null);
    }

    /**
     * Only the nxev of the first call is used for the lookup; nxev must be non-null then, since
     * its entity is read.
     */
    private List<EntidadRelacionBase> getRelacionesNodo(NodoPorEntidad nxev) {

        if (cachedRelacionesNodo == null) {
            cachedRelacionesNodo = coreManager.getNodoManager()
                    .findEntidadRelacionesEntidadRelacion(nxev.getEntidad(), 64L);
        }
        return cachedRelacionesNodo;
    }

    /**
     * Looked up fresh on each call for the current sale point; only the first relation's code is
     * used.
     */
    public String getCaja(NodoPorEntidad nxev) {

        List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelaciones(
                nxev.getEntidad(),
                localSession.getPuestoVenta(),
                Long.valueOf(69L));

        return (relaciones != null && !relaciones.isEmpty()) ? relaciones.get(0).getCodigo() : null;
    }

    public String getCodigoCajero(ILocalSession session) {
        return "";
    }

    /**
     * Builds a nine-digit HHmmssSSS string in Buenos Aires time, so two calls within the same
     * millisecond give the same ticket.
     */
    public String getTicket() {

        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");
        sdf.setTimeZone(TZ_AR);
        return sdf.format(Calendar.getInstance(TZ_AR).getTime());
    }

    /**
     * Returns the first relation's code, or null when there is none or it is a "*" or "*2" marker.
     */
    public String getCodigoTarjeta(Entidad entidad, NodoPorEntidad nxev) {

        List<EntidadRelacionBase> relaciones = coreManager.getNodoManager()
                .findEntidadRelaciones(entidad, nxev.getEntidad(), Long.valueOf(55L));

        if (relaciones != null && !relaciones.isEmpty()) {
            String codigo = relaciones.get(0).getCodigo();
            return isCodigoMarcador(codigo) ? null : codigo;
        }
        return null;
    }

    public static boolean isCodigoMarcador(String codigo) {
        return CODIGO_TARJETA_EDITABLE.equals(codigo) || CODIGO_TARJETA_DOS_PASOS.equals(codigo);
    }

    /**
     * Converts to cents with half-up rounding: 12.345 becomes 1234.5, then 1235. Null gives 0, and
     * a result outside the long range throws ArithmeticException.
     */
    public Long getMontoSinDecimales(BigDecimal monto) {

        if (monto == null) {
            return 0L;
        }
        return monto.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    /**
     * Formats as YYMMDD in the Calendar's own zone. The month is 0-based in Calendar, hence the
     * +1. Null gives an empty string.
     */
    public String formatFechaOriginal(Calendar fecha) {

        if (fecha == null) {
            return "";
        }
        int year = fecha.get(Calendar.YEAR) % 100;
        int month = fecha.get(Calendar.MONTH) + 1;
        int day = fecha.get(Calendar.DAY_OF_MONTH);
        return String.format("%02d%02d%02d", year, month, day);
    }

    /**
     * Formats as HHmmss on a 24-hour clock, taken from the Calendar's own zone.
     */
    public String formatHoraOriginal(Calendar fecha) {

        if (fecha == null) {
            return "";
        }
        int hour = fecha.get(Calendar.HOUR_OF_DAY);
        int minute = fecha.get(Calendar.MINUTE);
        int second = fecha.get(Calendar.SECOND);
        return String.format("%02d%02d%02d", hour, minute, second);
    }

    public boolean isAprobada(ICardTransactionResponseDTO response) {

        return response != null
                && (ICARD_APROBADA.equals(response.getCodigoRespuesta()));
    }

    public boolean isAprobadaConfirmacion(ICardConfirmacionResponseDTO response) {

        return response != null
                && (ICARD_APROBADA.equals(response.getCodigoRespuesta()));
    }

}
