/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
 * the member the spool's Activator calls. The spool loads the Windows serial driver by name.
 */
package javax.comm;

/** A serial port driver. */
public interface CommDriver {

	void initialize();
}
