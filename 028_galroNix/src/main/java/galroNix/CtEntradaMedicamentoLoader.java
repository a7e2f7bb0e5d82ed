/*
 * Caches the Class for CtEntradaMedicamento, which that interface's type constant fills in on
 * first use, and loads classes by name for it.
 */
package galroNix;

class CtEntradaMedicamentoLoader {
  static Class loadedClass;

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError().initCause(classNotFoundException);
      }
    } catch (Throwable throwable) {
      throw rethrowUnchecked(throwable);
    }
  }

  /**
   * Casting to the inferred T lets any Throwable escape without a throws clause; the return type
   * exists only so callers can write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
