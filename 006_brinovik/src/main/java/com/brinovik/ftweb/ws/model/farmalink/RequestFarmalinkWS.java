/*
 * Bundles the credentials, organization identity and message text for one outbound request. The
 * no-argument constructor and the setters are protected, so code outside this package that is not
 * a subclass can set values only through the five-argument constructor, while every getter is
 * public.
 */
package com.brinovik.ftweb.ws.model.farmalink;

public class RequestFarmalinkWS {

	private String user;
	private String password;
	private String idOrganizacion;
	private String tipoOrganizacion;
	
	private String mensaje;

	protected RequestFarmalinkWS() {	}
	
	public RequestFarmalinkWS(String user, String password, String idOrganizacion, String tipoOrganizacion, String mensaje) {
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

	/**
	 * Prints the password as "****" when it is set and as "null" when it is absent, so this method
	 * never writes the password itself. The message field is labelled mensajeAdesfa in the output.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
					.append("RequestFarmalinkWS [user=").append(user)
					.append(", password=").append(password == null ? null : "****")
					.append(", idOrganizacion=").append(idOrganizacion)
					.append(", tipoOrganizacion=").append(tipoOrganizacion)
					.append(", mensajeAdesfa=").append(mensaje)
					.append("]").toString();
	}
	
	
}
