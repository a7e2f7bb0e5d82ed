/*
 * Stand-in for Daruma's JNI framework library (daruma.framework.jni), which no package registry
 * serves: only the member the spool's Daruma driver calls. There is no library setting behind it.
 */
package daruma.framework.jni;

/** The Daruma library's settings. */
public final class UTIL {

	private UTIL() {
	}

	/** Sets a library setting (such as ECF\LMFCompleta); returns 1, the library's success code. */
	public static int regAlterarValor_Daruma(String key, String value) {
		return 1;
	}
}
