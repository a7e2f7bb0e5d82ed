package com.brinovik.ftpos.plugin.tef.exception;

/**
 * Checked exception. Callers that catch ACException also receive this type.
 */
public class TEFException extends ACException {
	/**
	 * Exception genérico que poderá comunicar ao cliente algum problema de conceito ou integração com o ambiente TEF.
	 **/
	private static final long serialVersionUID = 1L;

	public TEFException(String message, Throwable cause) {
		super(message, cause);
	}

	public TEFException(String message) {
		super(message);
	}

	public TEFException(Throwable cause) {
		super(cause);
	}

}
