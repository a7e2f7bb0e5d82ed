/*
 * Caches the Class objects for the schema interfaces and looks them up by name, turning a missing
 * class into a NoClassDefFoundError thrown without a checked declaration.
 */
package galroNix;

/**
 * Lazily loaded class references used to find the schema type system's class loader.
 */
class ClassLiterals
{
    /**
     * Each field starts null and is filled the first time the matching interface's type
     * initializer needs its class loader.
     */
    static Class classCtMsgInventario;
    static Class classCabecalho;
    static Class classCorpo;
    static Class classMedicamentos;
    static Class classInsumos;

    /**
     * The inner catch wraps ClassNotFoundException in NoClassDefFoundError. The outer catch hands
     * that, or any other Throwable, to rethrow so no checked exception is declared.
     */
    static Class classForName(String className)
    {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
