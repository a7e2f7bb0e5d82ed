/*
 * Stand-in for Bematech's bemajava JNI library, which no package registry serves: only the members
 * the spool's Bematech drivers call. A text holder that a library call fills in place.
 */
package bemajava;

/** An output text of a Bematech call. */
public class BemaString {

	public String buffer = "";

	public String getBuffer() {
		return buffer;
	}
}
