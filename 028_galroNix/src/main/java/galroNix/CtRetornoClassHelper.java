/*
 * Holds the Class cache for the schema type lookup and loads classes by name, failing with
 * NoClassDefFoundError.
 */
package galroNix;

class CtRetornoClassHelper {
	static Class cachedCtRetornoClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException eNCDFE) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(eNCDFE);
		}
	}
}
