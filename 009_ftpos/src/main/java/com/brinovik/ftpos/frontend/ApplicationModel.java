/*
 * Holds the four access-key inputs that ApplicationDialog copies in, trimmed, on confirmation, and
 * that Application reads back to build the encrypted key. It also carries an error message. Every
 * field is null until set.
 */
package com.brinovik.ftpos.frontend;

public class ApplicationModel {

	private String textJdbc;
	private String textUser;
	private String textPass;
	private String textNodo;
	private String errorMessage;

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getTextJdbc() {
		return textJdbc;
	}

	public void setTextJdbc(String textJdbc) {
		this.textJdbc = textJdbc;
	}
	public String getTextUser() {
		return textUser;
	}

	public void setTextUser(String textUser) {
		this.textUser = textUser;
	}
	public String getTextPass() {
		return textPass;
	}

	public void setTextPass(String textPass) {
		this.textPass = textPass;
	}
	public String getTextNodo() {
		return textNodo;
	}

	public void setTextNodo(String textNodo) {
		this.textNodo = textNodo;
	}
	
}
