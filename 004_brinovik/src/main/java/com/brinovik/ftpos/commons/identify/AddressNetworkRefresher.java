package com.brinovik.ftpos.commons.identify;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;

/**
 * Actualizador del IP y Hostname cargados en un {@link Address}, con los valores del equipo en uso.
 */
class AddressNetworkRefresher {

	private AddressNetworkRefresher() {
		// Utilitaria.
	}

	/**
	 * Cargar el address con los valores de red indicados, si están informados.
	 */
	static void refresh(Address address, String ipAddressInUse, String hostName) {
		if (address == null) {
			return;
		}
		if (isUsable(ipAddressInUse)) {
			address.setIpAddress(ipAddressInUse.trim());
		}
		if (isUsable(hostName)) {
			address.setHostName(hostName.trim());
		}
	}

	private static boolean isUsable(String value) {
		return value != null && !value.trim().isEmpty();
	}
}
