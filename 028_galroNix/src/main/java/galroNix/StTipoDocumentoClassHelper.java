/*
 * Loads the named class for StTipoDocumento, which caches it in cachedClass. A missing class
 * surfaces as a NoClassDefFoundError, and rethrow lets any throwable pass without being declared.
 */
package galroNix;

class StTipoDocumentoClassHelper {
    static Class cachedClass;

    StTipoDocumentoClassHelper() {
    }

    static Class loadClass(String classname) {
        try {
            try {
                return Class.forName(classname);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e2) {
            throw rethrow(e2);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
