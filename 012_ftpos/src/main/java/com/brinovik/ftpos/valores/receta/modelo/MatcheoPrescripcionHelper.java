package com.brinovik.ftpos.valores.receta.modelo;

import java.math.BigDecimal;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reglas de matcheo entre la prescripcion medica (lineas de consulta)
 * y los items prescriptos de la receta.
 * <br/>
 * Utilidades estaticas: no guardan estado. La persistencia del vinculo es
 * siempre por nroLinea, nunca por referencia en memoria.
 */
public final class MatcheoPrescripcionHelper {

    /**
     * Estado de matcheo de un item prescripto (o de una linea de consulta).
     * Los estados nunca se guardan, se calculan.
     */
    public static enum EstadoMatcheo {
        /** Linea de consulta vinculada al item y cantidad prescripta coincide con la cantidad del item. */
        RESUELTO,
        /** Hay una linea vinculada pero falta la prescripcion medica o la cantidad no coincide con la del item. */
        DISCREPANCIA,
        /** Item sin linea de consulta vinculada (o que la comparte con otro item), o linea sin item que la resuelva. */
        PENDIENTE
    }

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private MatcheoPrescripcionHelper() {
        // Evitar instanciacion.
    }

    /**
     * Interpreta la cantidad prescripta informada por la cadena (como texto)
     * como un numero.
     * Ante un valor nulo, vacio o no interpretable como numero se asume
     * cantidad prescripta = 1.
     * @param cantidadPrescripta
     *        Cantidad prescripta tal cual subio la cadena.
     * @return
     *        La cantidad prescripta (1 por defecto).
     */
    public static BigDecimal parsearCantidadPrescripta(String cantidadPrescripta) {
        // Checking first means the constructor below never throws. null, "", "  " and "dos" all
        // give 1.
        if (!esCantidadInterpretable(cantidadPrescripta)) {
            return BigDecimal.ONE;
        }
        // Trimmed just as in the check. " 2.50 " gives 2.50 with scale 2, and "1E1" gives 10.
        return new BigDecimal(cantidadPrescripta.trim());
    }

    /**
     * Indica si la cantidad prescripta informada por la cadena se puede interpretar
     * como un numero. Con el mismo criterio que usa
     * {@link #parsearCantidadPrescripta(String)} para distinguir una prescripcion
     * interpretable de un texto libre.
     * @param cantidadPrescripta
     *        Cantidad prescripta tal cual subio la cadena.
     * @return
     *        true si se puede interpretar como numero; false si es nula, vacia o texto.
     */
    public static boolean esCantidadInterpretable(String cantidadPrescripta) {
        // Whitespace-only text counts as null.
        String valor = StringUtils.trimToNull(cantidadPrescripta);
        if (valor == null) {
            return false;
        }
        try {
            // Parsed only as a test. Any BigDecimal syntax is accepted, including negatives and
            // exponents like "1E2".
            new BigDecimal(valor);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Vincula un item prescripto a una linea de consulta: graba el numero de linea
     * como vinculo estable y la informacion de prescripcion de la linea.
     * @param item
     *        Item prescripto al cual vincular la linea.
     * @param linea
     *        Linea de consulta elegida. Si es nula se deja al item sin prescripcion vinculada de forma explicita.
     */
    public static void vincular(ItemReceta item, LineaConsultaReceta linea) {
        if (item == null) {
            return;
        }
        if (linea == null) {
            // A null line clears the old prescription instead of leaving it in place.
            item.limpiarPrescripcion();
            return;
        }
        // The number is copied untrimmed. Later matches use equals on this exact text.
        item.setNroLineaConsulta(linea.getNroLinea());
        // La prescripcion medica sale de la linea vinculada (codigo de barras / droga).
        item.setPrescripcionMedica(resolverPrescripcionMedica(linea, null));
        // Non-numeric text is stored as 1, but cantidadCoincide still rejects that line, so the
        // item ends up in DISCREPANCIA.
        item.setCantidadPrescripta(parsearCantidadPrescripta(linea.getCantidadPrescripta()));
    }

    /**
     * Construye el texto de prescripcion medica del item a partir de una linea de
     * consulta de receta: el codigo de barras recomendado.
     * 
     * Como alternativa, si la linea no tiene codigo de barras, se usa la descripcion
     * de la droga.
     * @param linea
     *           la linea de consulta de donde tomar los datos (puede ser nula).
     * @param drogaAlternativa
     * 		el texto a usar si la linea no aporta codigo de barras ni droga.
     * @return el texto de prescripcion resultante.
     */
    public static String resolverPrescripcionMedica(LineaConsultaReceta linea, String drogaAlternativa) {
        // Order of choice is barcode, then droga, then the alternative. Blank values are skipped.
        // vincular passes null, so a line with neither gives a null text, which estadoDelItem
        // reports as DISCREPANCIA.
        if (linea != null && StringUtils.isNotBlank(linea.getCodBarrasRecomendado())) {
            return linea.getCodBarrasRecomendado();
        }
        if (linea != null && StringUtils.isNotBlank(linea.getDroga())) {
            return linea.getDroga();
        }
        return drogaAlternativa;
    }

    /**
     * Estado de matcheo de un item prescripto.
     * <ul>
     *   <li>PENDIENTE: no hay linea de consulta vinculada (nroLineaConsulta nulo o
     *       inexistente en las lineas de la consulta vigente), o la linea esta
     *       vinculada tambien a otro item.</li>
     *   <li>RESUELTO: hay linea vinculada, tiene prescripcion medica, y la cantidad
     *       prescripta coincide con la cantidad del item.</li>
     *   <li>DISCREPANCIA: hay linea vinculada pero no hay prescripcion medica, o las
     *       cantidades no coinciden.</li>
     * </ul>
     * 
     * @param receta
     *            La receta con sus datos de la ultima consulta.
     * @param item
     *            El item prescripto.
     * @return
     *            El estado de matcheo.
     */
    public static EstadoMatcheo estadoDelItem(Receta receta, ItemReceta item) {
        if (item == null) {
            return EstadoMatcheo.PENDIENTE;
        }
        // When no line is found for the item's number, the item is PENDIENTE.
        LineaConsultaReceta linea = RecetaHelper.buscarLineaConsulta(receta, item.getNroLineaConsulta());
        if (linea == null) {
            return EstadoMatcheo.PENDIENTE;
        }
        // Dos items vinculados a la misma linea nunca quedan RESUELTOS: el vinculo no
        // es suficiente para saber cual de los dos es el prescripto.
        if (comparteLineaConOtroItem(receta, item)) {
            return EstadoMatcheo.PENDIENTE;
        }
        // A missing prescription text is reported before the quantity is compared.
        if (StringUtils.isBlank(item.getPrescripcionMedica())) {
            return EstadoMatcheo.DISCREPANCIA;
        }
        return cantidadCoincide(linea, item) ? EstadoMatcheo.RESUELTO : EstadoMatcheo.DISCREPANCIA;
    }

    /**
     * Indica si otro item de la receta esta vinculado a la misma linea.
     * @param receta
     * 		la receta.
     * @param item
     * 		el item a verificar.
     * @return
     * 		true si hay otro item con el mismo numero de linea vinculado.
     */
    private static boolean comparteLineaConOtroItem(Receta receta, ItemReceta item) {
        if (receta == null || CollectionUtils.isEmpty(receta.getItemsReceta())) {
            return false;
        }
        for (ItemReceta otro : receta.getItemsReceta()) {
            // Compared by identity, so only this same instance is skipped.
            if (otro == item) {
                continue;
            }
            // Exact text comparison. Other items with a null number never match.
            if (item.getNroLineaConsulta().equals(otro.getNroLineaConsulta())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estado de matcheo de una linea de consulta (calculado desde el lado de la
     * linea): es PENDIENTE si ningun item de la receta la tiene vinculada; si no,
     * es el estado del primer item vinculado.
     * @param receta
     *            La receta.
     * @param linea
     *            La linea de consulta.
     * @param items
     *            Los items de la receta.
     * @return
     *            El estado de matcheo.
     */
    public static EstadoMatcheo estadoDeLaLinea(Receta receta, LineaConsultaReceta linea, Collection<ItemReceta> items) {
        // A line with a blank number can never be linked, so it is PENDIENTE.
        if (linea == null || CollectionUtils.isEmpty(items) || StringUtils.isBlank(linea.getNroLinea())) {
            return EstadoMatcheo.PENDIENTE;
        }
        for (ItemReceta item : items) {
            // Only the first linked item decides. If a second item shares the line, estadoDelItem
            // returns PENDIENTE for the first one too.
            if (linea.getNroLinea().equals(item.getNroLineaConsulta())) {
                return estadoDelItem(receta, item);
            }
        }
        return EstadoMatcheo.PENDIENTE;
    }

    /**
     * Indica si la receta tiene decisiones de prescripcion pendientes: algun item
     * o alguna linea de la ultima consulta en estado PENDIENTE.
     * @param receta
     *          la receta.
     * @return
     *          true si hay pendientes.
     */
    public static boolean hayPendientes(Receta receta) {
        // Without consultation data there are no pending decisions, even if the receta has items.
        DatosConsultaReceta datos = RecetaHelper.getDatosConsulta(receta);
        if (datos == null) {
            return false;
        }
        Collection<ItemReceta> items = receta.getItemsReceta();
        // un item prescripto sin linea vinculada siempre es pendiente
        if (CollectionUtils.isNotEmpty(items)) {
            for (ItemReceta item : items) {
                if (estadoDelItem(receta, item) == EstadoMatcheo.PENDIENTE) {
                    return true;
                }
            }
        }
        // getLineas never returns null. This loop catches lines that no item has claimed.
        for (LineaConsultaReceta linea : datos.getLineas()) {
            if (estadoDeLaLinea(receta, linea, items) == EstadoMatcheo.PENDIENTE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indica si la cantidad prescripta por linea coincide con la cantidad del item.
     * @param linea
     *            La linea de consulta.
     * @param item
     *            El item prescripto.
     * @return
     *            true si coinciden.
     */
    private static boolean cantidadCoincide(LineaConsultaReceta linea, ItemReceta item) {
        // Non-numeric text never matches, even though vincular stored 1 for it.
        if (!esCantidadInterpretable(linea.getCantidadPrescripta())) {
            return false;
        }
        BigDecimal prescripta = parsearCantidadPrescripta(linea.getCantidadPrescripta());
        // A null item quantity counts as zero, so it only matches a prescribed "0".
        BigDecimal delItem = (item.getCantidad() != null) ? item.getCantidad() : BigDecimal.ZERO;
        // compareTo ignores scale, so "2" matches 2.00. equals would not.
        return prescripta.compareTo(delItem) == 0;
    }
}
