/*
 * Holds the inputs for one call: credentials, organization id and type, and a message string.
 * Values come in through the five-argument constructor, and the setters are protected, so code
 * outside this package and its subclasses cannot change an instance after it is created.
 */
package com.brinovik.ftweb.ws.model.pami;

public class RequestPamiWS {

	private String user;
	private String password;
	private String idOrganizacion;
	private String tipoOrganizacion;
	private String mensaje;

	/**
	 * Leaves every field null; because it is protected, only this package and subclasses can
	 * create an empty instance.
	 */
	protected RequestPamiWS() {
		super();
	}

	public RequestPamiWS(String user, String password, String idOrganizacion, String tipoOrganizacion,
			String mensaje) {
		super();
		this.user = user;
		this.password = password;
		this.idOrganizacion = idOrganizacion;
		this.tipoOrganizacion = tipoOrganizacion;
		this.mensaje = mensaje;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getIdOrganizacion() {
		return idOrganizacion;
	}

	public String getTipoOrganizacion() {
		return tipoOrganizacion;
	}

	public String getMensaje() {
		return mensaje;
	}

	protected void setUser(String user) {
		this.user = user;
	}

	protected void setPassword(String password) {
		this.password = password;
	}

	protected void setIdOrganizacion(String idOrganizacion) {
		this.idOrganizacion = idOrganizacion;
	}

	protected void setTipoOrganizacion(String tipoOrganizacion) {
		this.tipoOrganizacion = tipoOrganizacion;
	}

	protected void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RequestFarmalinkWS [");
		builder.append("user=");
		builder.append(user);
		builder.append(", password=");
		// the password is masked so it never reaches the logs
		builder.append(password == null ? null : "****");
		builder.append(", idOrganizacion=");
		builder.append(idOrganizacion);
		builder.append(", tipoOrganizacion=");
		builder.append(tipoOrganizacion);
		builder.append(", mensajeAdesfa=");
		builder.append(mensaje);
		builder.append("]");
		return builder.toString();
	}
}
