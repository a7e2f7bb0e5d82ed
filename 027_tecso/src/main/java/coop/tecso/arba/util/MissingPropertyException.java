/*
 * Unchecked exception for a property that is null or empty; the message ends with the property
 * name after a colon.
 */
package coop.tecso.arba.util;

public class MissingPropertyException extends RuntimeException {
	private static final long serialVersionUID = -631412514271825081L;

	public MissingPropertyException(String propertyName) {
		super("Missing (null or empty) property :" + propertyName);
	}
}
