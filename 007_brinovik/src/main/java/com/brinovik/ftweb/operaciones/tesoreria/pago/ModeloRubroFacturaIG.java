package com.brinovik.ftweb.operaciones.tesoreria.pago;

/**
 * Each constant carries a short code, and fromValue maps a code back to its constant.
 */
public enum ModeloRubroFacturaIG {
    SIMPLE((short) 1), 
    ESCALA((short) 2);

    private final Short value;

    /**
     * Constructor de ModeloRubroFacturaIG.
     * 
     * @param value Valor.
     */
    private ModeloRubroFacturaIG(Short value) {
        this.value = value;
    }

    /**
     * Devuelve el valor del enumerado.
     * 
     * @return Valor.
     */
    public Short getValue() {
        return value;
    }

    /**
     * Devuelve el enumerado dado su valor.
     * 
     * @param value Valor del enumerado.
     * 
     * @return Enumerado.
     */
    public static ModeloRubroFacturaIG fromValue(Short value) {
        // Unknown codes, null included, throw IllegalArgumentException, while isSimple and
        // isEscala just return false for them.
        for (ModeloRubroFacturaIG modelo : ModeloRubroFacturaIG.values()) {
            if (modelo.getValue().equals(value)) {
                return modelo;
            }
        }

        throw new IllegalArgumentException("Valor desconocido: " + value);
    }

    public static boolean isSimple(Short value) {
        return SIMPLE.getValue().equals(value);
    }

    public static boolean isEscala(Short value) {
        return ESCALA.getValue().equals(value);
    }
}
