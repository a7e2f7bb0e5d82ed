package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Acumula el resultado de una <em>tanda</em> de confirmaciones masivas de
 * comprobantes. Por cada comprobante intentado se registra si quedó
 * confirmado o sin confirmar, junto con los avisos ({@code isConfirmed()} y
 * {@code warningPopUp} de la operación del modelo).
 * <p>
 * La acumulación está sincronizada sobre la lista de operaciones a informar;
 * el orden de registro coincide con el orden en que cada hilo entra a esa
 * sección crítica.
 */
class TandaDeConfirmacion {

    static final String NINGUNO_CONFIRMADO = "No se confirmó ninguno de los comprobantes seleccionados.";

    private static final String TERMINO_CON_AVISOS = "La confirmación masiva terminó con avisos:";

    /**
     * This list is also the lock object. Every field below is read and written only while holding
     * its monitor.
     */
    private final List<Operacion> operacionesAInformar = new ArrayList<>();
    private final List<String> avisos = new ArrayList<>();

    private boolean huboIntentos;
    private boolean huboConfirmados;
    private boolean finalizada;

    /**
     * Registra el resultado de un intento de confirmación. {@code comprobante}
     * identifica el comprobante en los avisos.
     * La operación del modelo solo es informable si el modelo reporta
     * confirmado; ante cualquier excepción leyendo el estado se asume NO
     * confirmado.
     */
    void registrar(OperacionModel modelo, String comprobante) {
        synchronized (operacionesAInformar) {
            huboIntentos = true;
            // This never throws, because any failure reading the state counts as not confirmed.
            boolean confirmado = estaConfirmado(modelo);
            try {
                if (confirmado) {
                    huboConfirmados = true;
                    Operacion operacion = operacionGrabada(modelo);
                    if (operacion != null) {
                        operacionesAInformar.add(operacion);
                    }
                }
            } finally {
                // Warnings are collected even if getting the saved operation throws, so the
                // comprobante's reasons still reach the summary.
                recolectarAvisos(modelo, comprobante, confirmado);
            }
        }
    }

    private static boolean estaConfirmado(OperacionModel modelo) {
        try {
            return modelo.isConfirmed();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * La operación que debe informarse es el último comprobante guardado;
     * si no hay, la operación del modelo.
     */
    private static Operacion operacionGrabada(OperacionModel modelo) {
        Operacion grabada = modelo.getUltimoComprobanteGuardado();
        return grabada != null ? grabada : modelo.getOperacion();
    }

    private void recolectarAvisos(OperacionModel modelo, String comprobante, boolean confirmado) {
        Set<String> motivos = motivosDe(modelo);
        if (confirmado) {
            agregarAvisos(comprobante + ": ", motivos);
            return;
        }
        // When there is no non-blank reason, one generic line still records the unconfirmed
        // comprobante.
        boolean alguno = agregarAvisos(comprobante + " quedó sin confirmar: ", motivos);
        if (!alguno) {
            avisos.add(comprobante + " quedó sin confirmar.");
        }
    }

    private static Set<String> motivosDe(OperacionModel modelo) {
        Operacion operacion = modelo.getOperacion();
        Set<String> motivos = operacion != null ? operacion.getWarningPopUp() : null;
        // The copy removes duplicate reasons, keeps their order, and leaves later changes to the
        // operation's set out of this summary.
        return motivos != null ? new LinkedHashSet<String>(motivos) : Collections.<String>emptySet();
    }

    private boolean agregarAvisos(String prefijo, Set<String> motivos) {
        boolean agregoAlguno = false;
        for (String motivo : motivos) {
            if (StringUtils.isNotBlank(motivo)) {
                avisos.add(prefijo + motivo);
                agregoAlguno = true;
            }
        }
        return agregoAlguno;
    }

    /** Registra un aviso suelto para un comprobante; ignora avisos en blanco. */
    void avisar(String comprobante, String aviso) {
        // A blank check needs no lock, because it reads only the arguments.
        if (StringUtils.isBlank(aviso)) {
            return;
        }
        synchronized (operacionesAInformar) {
            avisos.add(comprobante + " " + aviso);
        }
    }

    private String encabezado() {
        // The header depends on whether anything was confirmed, not on how many warnings there
        // are.
        return huboConfirmados ? TERMINO_CON_AVISOS : NINGUNO_CONFIRMADO;
    }

    /** Resumen de los avisos; vacío si no hay ninguno. */
    String resumen() {
        synchronized (operacionesAInformar) {
            if (avisos.isEmpty()) {
                return "";
            }
            // Output is the header, a blank line, then one line per warning starting with "- ".
            StringBuilder resumen = new StringBuilder(encabezado() + "\n");
            for (String aviso : avisos) {
                resumen.append("\n- ").append(aviso);
            }
            return resumen.toString();
        }
    }

    boolean huboConfirmados() {
        synchronized (operacionesAInformar) {
            return huboConfirmados;
        }
    }

    /** Snapshot de las operaciones confirmadas para informarlas. */
    List<Operacion> operacionesAInformar() {
        synchronized (operacionesAInformar) {
            // A copy lets callers iterate without holding the lock while registrations continue.
            return new ArrayList<>(operacionesAInformar);
        }
    }

    /**
     * Marca la tanda como finalizada y devuelve si corresponde emitir la
     * información/resumen. Devuelve {@code true} una sola vez, y solo si
     * hubo al menos un intento.
     */
    boolean debeFinalizar() {
        synchronized (operacionesAInformar) {
            // The check and the flag set happen under one lock, so two threads can never both get
            // true.
            if (!huboIntentos || finalizada) {
                return false;
            }
            finalizada = true;
            return true;
        }
    }
}
