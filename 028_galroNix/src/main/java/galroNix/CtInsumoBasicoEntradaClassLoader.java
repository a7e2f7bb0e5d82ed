/*
 * Loads a class by name and caches the CtInsumoBasicoEntrada Class; a missing class is rethrown as
 * NoClassDefFoundError keeping the cause.
 */
package galroNix;

class CtInsumoBasicoEntradaClassLoader {
    static Class loadClass(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }

    static Class ctInsumoBasicoEntradaClass;
}
