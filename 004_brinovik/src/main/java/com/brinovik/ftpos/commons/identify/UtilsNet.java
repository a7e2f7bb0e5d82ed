package com.brinovik.ftpos.commons.identify;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class UtilsNet {
	private static transient Logger logger = Logger.getLogger(UtilsNet.class);
	/**
	 * Longitud de referencia para truncar el serial
	 */
	private static final int SERIAL_LENGTH = 32;

	public static String getHostName() {
		String retval = null;
		try {
			retval = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// se intenta luego con la variable de entorno
		}

		// check again in case that the getHostName()-Routine has not worked
		if (null == retval) {
			// On Linux there is no environment fallback, so null can be returned.
			if ( ! System.getProperty("os.name").startsWith("Linux"))
				retval = System.getenv("COMPUTERNAME");
		}
		return retval;
	}

	public static Hashtable<String, List<String>> listAddress() {
		Hashtable<String, List<String>> addresses = new Hashtable<String, List<String>>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();

			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();

				// Point-to-point interfaces and interfaces without a hardware address never become
				// keys.
				if (networkInterface.isPointToPoint()) {
					continue;
				}

				String macAddress = getMacAddress(networkInterface);
				if (macAddress.isEmpty()) {
					continue;
				}

				List<String> ipAddresses = getIpAddress(networkInterface);

				// Interfaces with no IPv4 address are left out. Interfaces sharing a MAC get their
				// addresses merged into one list. That list comes from getIpAddress as a new
				// ArrayList, so addAll on it works.
				if (ipAddresses != null && ipAddresses.size() > 0) {
					List<String> existing = addresses.get(macAddress);
					if (existing != null && existing.size() > 0) {
						existing.addAll(ipAddresses);
					} else {
						addresses.put(macAddress, ipAddresses);
					}
				}
			}
		} catch (SocketException e) {
			// On failure the table holds whatever was gathered so far. It is never null.
			logger.error(e.getMessage(), e);
		}
		return addresses;
	}

	private static String getMacAddress(NetworkInterface networkInterface) {
		StringBuilder address = new StringBuilder();
		try {
			byte[] mac = networkInterface.getHardwareAddress();
			if (mac != null) {
				for (int i = 0; i < mac.length; i++) {
					// Uppercase hex without separators: a six-byte MAC gives 12 characters.
					address.append(String.format("%02X", mac[i]));
				}
			}
		} catch (SocketException e) {
			logger.error(e.getMessage(), e);
		}
		return address.toString();
	}

	private static List<String> getIpAddress(NetworkInterface networkInterface) {
		List<String> address = new ArrayList<String>();
		List<String> localAddress = new ArrayList<String>();
		Enumeration<InetAddress> list = networkInterface.getInetAddresses();
		while (list.hasMoreElements()) {
			InetAddress inetAddress = list.nextElement();

			// Only IPv4 is kept. IPv6 addresses are ignored, and 127.x addresses are set aside.
			if ((inetAddress instanceof Inet4Address)
					&& (inetAddress.getHostAddress().startsWith("127.") == false)) {
				address.add(inetAddress.getHostAddress());
			} else if ((inetAddress instanceof Inet4Address)
					&& (inetAddress.getHostAddress().startsWith("127."))) {
				localAddress.add(inetAddress.getHostAddress());
			}
		}
		// Loopback addresses are used only when the interface has no other IPv4 address.
		if (address.size() < 1) {
			address.addAll(localAddress);
		}
		return address;
	}
	
	/**
	 * Obtiene el identificador de la máquina calculado por MachineIdProvider.
	 * Si ese identificador no se puede calcular, retorna el disco serial anterior
	 * 
	 * Realiza el truncamiento del serial.
	 * 
	 * Este método lanza excepción runtime si no se obtienen ninguno de los dos
	 * @return Machine id nuevo y truncado, o bien el disco serial anterior y truncado, o bien excepción runtime
	 */
	public static String getDiskSerialsNumber() {
		String serial = getDiskSerialsNumberOrNull();
		if (serial == null) {
			// The legacy serial is used only when the new identifier is null.
			serial = getLegacyDiskSerialsNumber();
			if (serial != null) {
				logger.warn("No se pudo calcular el identificador de la máquina; se usa el anterior. La llave de este puesto va a quedar en el formato viejo.");
			}
		}
		if (serial == null) {
			throw new RuntimeException("No se pudieron obtener datos del hardware. Vea el log para el detalle.");
		}
		return serial;
	}

	/** Identificador de la máquina truncado, o null si no existe en el sistema operativo. */
	public static String getDiskSerialsNumberOrNull() {
		return firstTruncated(MachineIdProvider.getSerialsNumbers());
	}

	/** Serial anterior truncado, o null si no existe. */
	public static String getLegacyDiskSerialsNumber() {
		return firstTruncated(LegacyDiskSerialProvider.getSerialsNumbers());
	}

	private static String firstTruncated(final List<String> foundSerials) {
		if (foundSerials == null || foundSerials.isEmpty()) {
			return null;
		}
		// Only the first serial in the list is used.
		final String foundSerial = foundSerials.get(0);
		// This keeps the last SERIAL_LENGTH - 1 characters. A 69-character value gives chars 37
		// and a start index of 38, leaving 31. The value must have at least 31 characters,
		// otherwise the start index is negative.
		final int chars = foundSerial.length() - SERIAL_LENGTH;
		return foundSerial.substring(chars + 1);
	}
}
