/*
 * Checked exception thrown by HasarDataContainer for connection failures, anomalous replies and
 * printer error replies. It keeps an error code, the command name and a message.
 */
package hfl.argentina;

public class HasarException extends Exception {
	private String errorCode = "Desconocido";
	private String source = "Desconocido";
	private String msg = "Desconocido";

	public HasarException() {
		this("HasarException");
	}

	public HasarException(String message) {
		super(message);
		this.msg = message;
	}

	/**
	 * With the shorter constructors, errorCode and source stay "Desconocido".
	 */
	public HasarException(String errorCode, String source, String message) {
		super(message);
		this.errorCode = errorCode;
		this.source = source;
		this.msg = message;
	}

	/**
	 * Overrides the inherited message: new HasarException("x") gives Desconocido, Desconocido and
	 * x on three lines.
	 */
	public String getMessage() {
		String lineSep = System.getProperty("line.separator");
		return errorCode + lineSep + source + lineSep + msg;
	}

} // fin class HasarException
