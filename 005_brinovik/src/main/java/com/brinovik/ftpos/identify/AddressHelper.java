/*
 * Stamps an Address with the node and time of the change and with details of the running process.
 * Those details are a process-wide version string set beforehand through setTysVersion, the
 * application branch, and the JVM's operating-system and Java properties.
 */
package com.brinovik.ftpos.identify;

import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class AddressHelper {
	/**
	 * Shared by every caller in the JVM; while it is blank or unset, updateSystemData keeps the
	 * address's existing version.
	 */
	private static String tysVersion;

	public static void setTysVersion(String tysVersion) {
		AddressHelper.tysVersion = tysVersion;
	}
	
	public static void updateSystemData(Address address, Nodo nodo) {
		if (StringUtils.isNotBlank( tysVersion ) ) { 
			address.setTysVersion( tysVersion );  // solo se actualizan si estan valorizados
		}
		address.setTysBranch(Aplicacion.getBranch());
		address.setNodoModificacion(nodo);
		// Each call takes a fresh timestamp, so repeated updates record the time of the latest
		// change.
		Calendar now= Calendar.getInstance();
		address.setFechaModificacion(now);
		address.setOsName(System.getProperty("os.name"));
		address.setOsArch(System.getProperty("os.arch"));
		address.setOsVersion(System.getProperty("os.version"));
		address.setJavaVersion(System.getProperty("java.version"));
		address.setJavaVendor(System.getProperty("java.vendor"));
	}

	public static String getTysVersion() {
		return tysVersion;
	}
}
