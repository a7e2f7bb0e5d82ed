/*
 * Availability result that adds three server status strings to ResultadoWS, whose ok flag and
 * errors are read here only through isOk() and getErrors().
 */
package com.brinovik.ftweb.ws.model;

/**
 * Answer of the electronic invoice service's availability check: the state of its application,
 * database and authentication servers.
 */
public class ResultadoFEAvailableWS extends ResultadoWS {

	/**
	 * Plain status strings with no parsing or defaults; each stays null until set.
	 */
	private String appServer;
	private String dbServer;
	private String authServer;

	public ResultadoFEAvailableWS() {
	}

	public String getAppServer() {
		return appServer;
	}

	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}

	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public String getAuthServer() {
		return authServer;
	}

	public void setAuthServer(String authServer) {
		this.authServer = authServer;
	}

	@Override
	public String toString() {
		// Reads the inherited state through its getters and appends the three server fields, so a
		// null status prints as the text null.
		return new StringBuilder("ResultadoFEAvailableWS [ok=").append(isOk()).append(", errors=").append(getErrors())
				.append(", appServer=").append(appServer).append(", dbServer=").append(dbServer)
				.append(", authServer=").append(authServer).append("]").toString();
	}
}
