package galroNix;

// Caches the interface's Class so its class loader can locate the schema type system.
class StQuantidadeDeUnidadesFarmacotecnicasClassLookup {
    /**
     * Stays null until the type field's initializer first fills it.
     */
    static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wrapped as an Error so the static field initializer can propagate it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
