package galroNix;

// Caches the interface's Class so its class loader can locate the schema type system.
class StQuantidadeDeInsumoPorUnidadeFarmacotecnicaClassLookup {
    /**
     * Null until the first type resolution stores the Class here.
     */
    static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Field initializers can't throw checked exceptions, so this rethrows as an Error
            // keeping the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
