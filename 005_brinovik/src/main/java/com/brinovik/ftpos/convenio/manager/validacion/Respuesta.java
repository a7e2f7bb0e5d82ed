/*
 * Collects the outcome of a convenio validation run as four separate message sets (warnings,
 * errors, info and modal), each entry pairing a message text with the ItemConvenio it refers to.
 * It also keeps a set of Convenio objects that can be looked up later by their plan entity.
 * Callers add messages through the add methods, and the predefined constants give the standard
 * texts. Only the error set decides whether isOK reports success.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.HashSet;
import java.util.Set;

/**
 * Contendrá todos los mensajes generados por la validacion.
 */
public class Respuesta {

    // Mensajes

    public final static String VALIDACION_INFO_SOLO_VALIDA_ONLINE = "S\u00f3lo valida online";

    /**
     * Warning texts for an approved price or covered quantity that differs from what was presented
     * or requested.
     */
    public final static String VALIDACION_WARNING_PRECIO_DISTINTO = "El precio aprobado es distinto del presentado";
    public final static String VALIDACION_WARNING_CANTIDAD_DISTINTA = "La cantidad cubierta es distinta de la cantidad solicitada.";

    /**
     * Error texts for a treatment, its norm or its classifications that cannot be found active,
     * and for a product outside the norm.
     */
    public final static String VALIDACION_ERROR_TRATAMIENTO_INEXISTENTE = "Tratamiento activo inexistente";
    public final static String VALIDACION_ERROR_TRATAMIENTO_SINNORMA = "Tratamiento sin norma activa";
    public final static String VALIDACION_ERROR_NORMA_SINCLASIFICACION = "Norma sin clasificaciones activas";
    public final static String VALIDACION_ERROR_PRODUCTO_FUERA_NORMA = "Producto fuera de la norma";

    /**
     * Error texts for a credential or a beneficiary and social-insurance pairing that is not
     * found.
     */
    public final static String VALIDACION_ERROR_CREDENCIAL_INEXISTENTE = "Credencial inexistente";
    public final static String VALIDACION_ERROR_BENEFICIARIO_OBRA_SOCIAL_INEXISTENTE = "Beneficiario - Obra Social inexistente";

    /**
     * Error texts for missing or incomplete operation data and for coverage that the plan or
     * social insurance does not give.
     */
    public final static String VALIDACION_ERROR_NO_EXISTE_CONVENIO = "No existe Convenio/Receta en la Operaci\u00f3n";
    public final static String VALIDACION_ERROR_NUMERO_AFILIADO_INCOMPLETO = "N\u00famero de Afiliado incompleto";
    public final static String VALIDACION_ERROR_OBRA_SOCIAL_INCOMPLETA = "Obra Social incompleta";
    public final static String VALIDACION_ERROR_PLAN_OBRA_SOCIAL_SIN_CONVENIO = "Plan - Obra Social sin convenio";
    public final static String VALIDACION_ERROR_PRODUCTO_NO_CUBIERTO = "Producto no cubierto para el Plan / Obra social";

    /**
     * Error texts for authorization deadlines passed, counted from the prescription's issue and
     * from the sale respectively.
     */
    public final static String VALIDACION_ERROR_RECETA_EXPIRADA = "Se ha superado la fecha m\u00e1xima para la autorizaci\u00f3n luego de la emisi\u00f3n";
    public final static String VALIDACION_ERROR_VALIDACION_EXPIRADA = "Se ha superado la fecha m\u00e1xima para la autorizaci\u00f3n luego de la venta";

    /**
     * Error texts for quantity limits, counted per prescription, per line and by number of lines.
     */
    public final static String VALIDACION_ERROR_CANTIDAD_MAXIMA_RENGLONES_RECETA = "Cantidad m\u00e1xima de renglones por receta excedida";
    public final static String VALIDACION_ERROR_CANTIDAD_MAXIMA_RECETA = "Cantidad m\u00e1xima por receta excedida";
    public final static String VALIDACION_ERROR_CANTIDAD_MAXIMA_RENGLON = "Cantidad m\u00e1xima por rengl\u00f3n excedida";

    /**
     * Error texts for dose limits, counted per prescription and per line.
     */
    public final static String VALIDACION_ERROR_CANTIDAD_MAXIMA_DOSIS_RECETA = "Cantidad m\u00e1xima de dosis por receta excedida";
    public final static String VALIDACION_ERROR_CANTIDAD_MAXIMA_DOSIS_RENGLON = "Cantidad m\u00e1xima de dosis por rengl\u00f3n excedida";

   
    /**
     * Mensaje does not override equals or hashCode, so these sets compare entries by identity:
     * adding the same text for the same item twice stores two entries.
     */
    private final Set<Mensaje> warning = new HashSet<Mensaje>();
    private final Set<Mensaje> error = new HashSet<Mensaje>();
    private final Set<Mensaje> info = new HashSet<Mensaje>();
    private final Set<Mensaje> modal = new HashSet<Mensaje>();

    /**
     * Holds the convenios that getConvenioDescuentoPerdida searches by plan.
     */
    private final Set<Convenio> convenioDescuentoPerdida = new HashSet<Convenio>();

    public Respuesta() {

    }

    public void addConvenioDescuentoPerdida(Convenio convenio) {
        this.convenioDescuentoPerdida.add(convenio);
    }

    /**
     * Scans the set and returns the first convenio whose getEntidad() equals the given plan, or
     * null when none matches. HashSet iteration order is not defined, so if two convenios share a
     * plan, which one comes back is not fixed.
     */
    public Convenio getConvenioDescuentoPerdida(Entidad plan) {
        for (Convenio c : convenioDescuentoPerdida) {
            if (c.getEntidad().equals(plan)) {
                return c;
            }
        }

        return null;
    }

    /**
     * @return the warning
     */
    public Set<Mensaje> getWarning() {
        // Returns the live set, not a copy, so changes made by the caller show up in this
        // Respuesta.
        return warning;
    }

    /**
     * @param warning the warning to add
     * @param itemConvenio
     */
    public void addWarning(String warning, ItemConvenio itemConvenio) {
        // Each call builds a new Mensaje, so repeated calls always add an entry.
        this.warning.add(new Mensaje(warning, itemConvenio));
    }

    /**
     * @return the error
     */
    public Set<Mensaje> getError() {
        // Returns the live error set, so clearing it from outside also makes isOK return true.
        return error;
    }

    /**
     * @param error the error to add
     * @param itemConvenio
     */
    public void addError(String error, ItemConvenio itemConvenio) {
        // Any call here makes isOK return false from then on.
        this.error.add(new Mensaje(error, itemConvenio));
    }

    /**
     * @return the info
     */
    public Set<Mensaje> getInfo() {
        return info;
    }

    /**
     * Modal messages go into their own set and do not affect isOK.
     */
    public void addModal(String modal, ItemConvenio itemConvenio) {
        this.modal.add(new Mensaje(modal, itemConvenio));
    }

    public Set<Mensaje> getModal() {
        return this.modal;
    }

    /**
     * @param info the info to add
     * @param itemConvenio
     */
    public void addInfo(String info, ItemConvenio itemConvenio) {
        this.info.add(new Mensaje(info, itemConvenio));
    }

    /**
     *
     * @return true si error==0
     */
    public boolean isOK() {
        // Only the error set counts. A response with warnings, info or modal messages but no
        // errors is still OK.
        if (error.size() < 1) {
            return true;
        }

        return false;
    }

    /**
     * Para todos los errores encontrados
     */
    
    public static class Mensaje{
        /**
         * Public final fields take the place of getters. Since the constructor is private, only
         * Respuesta's add methods can create instances.
         */
        public final String MENSAJE;
        public final ItemConvenio ITEMCONVENIO;

        private Mensaje(String mensaje, ItemConvenio itemConvenio) {
            this.MENSAJE = mensaje;
            this.ITEMCONVENIO = itemConvenio;
        }
    }
}
