/*
 * Loads a class by name and caches the CtInsumoBasico Class, turning ClassNotFoundException into
 * NoClassDefFoundError that keeps the cause.
 */
package galroNix;

class CtInsumoBasicoClassLoader {
    static Class loadClass(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }

    static Class ctInsumoBasicoClass;
}
