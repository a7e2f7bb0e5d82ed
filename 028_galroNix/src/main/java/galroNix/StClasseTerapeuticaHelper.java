/*
 * Caches the StClasseTerapeutica Class used to reach its loader, and loads classes by name on
 * request.
 */
package galroNix;

class StClasseTerapeuticaHelper {

    static Class stClasseTerapeuticaClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }
}
