/*
 * Stand-in for Bematech's bemajava JNI library, which no package registry serves: only the members
 * the spool's Bematech drivers call. A number holder that a library call fills in place.
 */
package bemajava;

/** An output number of a Bematech call. */
public class BemaInteger {

	int number;

	public int getNumber() {
		return number;
	}
}
