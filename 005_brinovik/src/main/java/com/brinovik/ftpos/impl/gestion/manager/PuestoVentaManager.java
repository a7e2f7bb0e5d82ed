/*
 * Identifies and registers point-of-sale stations from the machine's hardware data. getPuestoVenta
 * asks the DAO for stations whose stored addresses match this serial, MAC list and node. It
 * rejects an ambiguous match when no station was configured; otherwise it returns a station marked
 * valid or invalid. setPuestoVenta turns a MAC-to-IP table into Address rows and saves them. It
 * keeps only entries whose IP equals the connection IP, unless the allowFrom decision, read once
 * at construction, lets one MAC through for a non-local connection IP. The class also caches the
 * last validation sequence drawn from the DAO.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.domain.dao.puestoVenta.IPuestoVentaDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.AmbiguousPuestoVentaException;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.impl.entidad.manager.EntidadManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SecuenciaValidacionPuesto;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class PuestoVentaManager extends EntidadManager<PuestoVentaThin, EntidadRelacion> implements IPuestoVentaManager {

	private IBasicManager<Address> addressManager;
	private PuestoVentaThin puestoVentaLogueado;
	private IBasicManager<SecuenciaValidacionPuesto> secuenciaValidacionPuestoManager;
	/**
	 * Null until getNextValidationSequence is first called; getLastValidationSequence returns it
	 * without touching the DAO.
	 */
	private Integer currentValidationSequence;

	// Origen aceptado: -DallowFrom. Obsoleto: -Ddebug=true equivale a -DallowFrom=ANY
	private static final String DEPRECATED_PROPERTY = "debug";
	private static final String ALLOW_FROM_PROPERTY = "allowFrom";
	private static final String ALLOW_FROM_LAN = "LAN";
	private static final String ALLOW_FROM_ANY = "ANY";
	/**
	 * True when allowFrom lists ANY, or when allowFrom is unset and debug=true. It is fixed for
	 * the instance's lifetime, so changing the system properties later has no effect.
	 */
	private final boolean aceptaOrigenesNoLocales;

	public PuestoVentaManager() {
		super(PuestoVentaThin.class);
		aceptaOrigenesNoLocales = resolveAceptaOrigenesNoLocales();
	}

	public void setAddressManager(final IBasicManager<Address> addressManager) {
		this.addressManager = addressManager;
	}

	@Override
	public IBasicManager<Address> getAddressManager() {
		return addressManager;
	}

	public void setSecuenciaValidacionPuestoManager(IBasicManager<SecuenciaValidacionPuesto> secuenciaValidacionPuestoManager) {
		this.secuenciaValidacionPuestoManager = secuenciaValidacionPuestoManager;
	}

	/**
	 * The configured station is first marked invalid, so every path that does not prove a hardware
	 * match returns it invalid.
	 */
	@Override
	public PuestoVentaThin getPuestoVenta(String serial, Collection<String> macAddresses, Nodo nodo, PuestoVentaThin puestoConfigurado) throws ValidationException {

		PuestoVentaThin puestoVenta = puestoConfigurado;
		if (puestoVenta != null) {
			puestoVenta.setValid(false);
		}

		try {

			// If the DAO returns several stations and none was configured, each is resolved before
			// the throw, so the exception carries stations with their address and caja collections
			// loaded.
			final List<PuestoVentaThin> puestosAsociados = getPuestoVentaDAO().findByAddresses(serial, macAddresses, nodo);
			if (puestosAsociados != null && !puestosAsociados.isEmpty()) {
				//en este espacio se controla el error por hardware asociado en más de un puesto.
				if (puestoConfigurado == null && puestosAsociados.size() > 1) {

					for (PuestoVentaThin pv : puestosAsociados) {
						resolveHardwareKey(pv, serial, macAddresses, nodo);
					}

					final String listaPuestos = puestosAsociados.stream().map(EntidadBase::getNombre).collect(Collectors.joining(","));
					String errorMsg = "¡Hay más de un Puesto asociado a este hardware! Imposible determinar el Puesto. " + listaPuestos;
					logger.error(errorMsg);
					// salgo sin puesto
					throw new AmbiguousPuestoVentaException(errorMsg, puestosAsociados);
				}

				// With no configured station, the first DAO result is returned. Otherwise only the
				// result with the configured id is returned, valid even if findAddress finds
				// nothing.
				for (PuestoVentaThin pv : puestosAsociados) {

					// no hay puesto configurado o el personalizado es uno de los asociados
					if (puestoConfigurado != null && !pv.getId().equals(puestoConfigurado.getId())) {
						continue;
					}
					puestoVenta = pv;
					resolveHardwareKey(puestoVenta, serial, macAddresses, nodo);
					return puestoVenta;
				}
			}
			// Reached when the DAO matched nothing, or matched only stations other than the
			// configured one.
			if (puestoConfigurado != null) {

				initialize(puestoConfigurado, puestoConfigurado.getAddress());

				// no hay IPs aún
				if (puestoVenta.getAddress() == null || puestoVenta.getAddress().isEmpty()) {
					//devuelve puesto sin marcar ips.
					puestoVenta.setValid(true);
				} else {

					//el puesto queda válido sólo si alguna de sus direcciones coincide con este hardware.
					puestoVenta.setCurrentAddress(findAddress(puestoVenta, serial, macAddresses, nodo));
					// Valid only when one of the configured station's addresses matches serial,
					// MAC and node. Otherwise it stays invalid from the first step.
					if (puestoVenta.getCurrentAddress() != null) {
						puestoVenta.setValid(true);
					}
				}

			}

		} catch (ValidationException e) {
			// Validation errors propagate. Any other exception is only logged, and the method
			// returns whatever puestoVenta holds at that moment, which may be null or the
			// still-invalid configured station.
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return puestoVenta;
	}

	private static boolean resolveAceptaOrigenesNoLocales() {
		return resolveAceptaOrigenesNoLocales(System.getProperty(ALLOW_FROM_PROPERTY), System.getProperty(DEPRECATED_PROPERTY));
	}

	/**
	 * allowFrom wins whenever it is set, even if empty. Boolean.parseBoolean is true only for
	 * "true" in any case, and false for null. Example: allowFrom="LAN" with debug=true logs a
	 * warning and returns false.
	 */
	static boolean resolveAceptaOrigenesNoLocales(final String allowFrom, final String deprecado) {
		final boolean deprecadoActivo = Boolean.parseBoolean(deprecado);
		if (allowFrom != null) {
			if (deprecadoActivo) {
				getStaticLogger().warn("Se declararon -D" + ALLOW_FROM_PROPERTY + " y -D" + DEPRECATED_PROPERTY + " a la vez. " + "Vale -D" + ALLOW_FROM_PROPERTY + " y se ignora el obsoleto.");
			}
			return aceptaCualquierOrigen(allowFrom);
		}
		if (deprecadoActivo) {
			getStaticLogger().warn("El parámetro -D" + DEPRECATED_PROPERTY + " quedó obsoleto y se va a dejar de aceptar: " + "usar -D" + ALLOW_FROM_PROPERTY + "=" + ALLOW_FROM_ANY);
			return true;
		}
		return false;
	}

	/**
	 * Each comma-separated token is trimmed and upper-cased, and empty tokens are skipped. ANY
	 * anywhere gives true, LAN is accepted silently, and any other token only logs a warning.
	 * Example: " lan , any" gives true, while "lan,foo" gives false and warns about FOO.
	 */
	static boolean aceptaCualquierOrigen(final String allowFrom) {
		boolean aceptaCualquierOrigen = false;
		for (final String valor : allowFrom.split(",")) {
			final String origen = valor.trim().toUpperCase();
			if (origen.isEmpty()) {
				continue;
			}
			if (ALLOW_FROM_ANY.equals(origen)) {
				aceptaCualquierOrigen = true;
			} else if (!ALLOW_FROM_LAN.equals(origen)) {
				getStaticLogger().warn("Valor desconocido en -D" + ALLOW_FROM_PROPERTY + ": '" + origen + "'. Se ignora." + " Valores válidos: " + ALLOW_FROM_LAN + ", " + ALLOW_FROM_ANY);
			}
		}
		return aceptaCualquierOrigen;
	}

	private static Logger getStaticLogger() {
		return Logger.getLogger(PuestoVentaManager.class);
	}

	/**
	 * Builds one warning line. NetworkInterface.getByInetAddress tells whether the client IP
	 * belongs to a local interface. Only whether that interface has a hardware address is logged,
	 * not the MAC. Lookup failures are appended as text instead of thrown.
	 */
	private void logConexionNoLocal(final Hashtable<String, List<String>> addresses, final String ipAddressInUse) {
		final StringBuilder hechos = new StringBuilder();
		hechos.append(ALLOW_FROM_PROPERTY).append("=").append(ALLOW_FROM_ANY);
		hechos.append(" - inet_client_addr()=").append(ipAddressInUse);
		hechos.append(" no coincide con ninguna IP local. Placas: ").append(addresses);
		try {
			final InetAddress clientAddress = InetAddress.getByName(ipAddressInUse);
			final NetworkInterface clientInterface = NetworkInterface.getByInetAddress(clientAddress);
			if (clientInterface == null) {
				hechos.append(". Ninguna placa local tiene esa dirección");
			} else {
				hechos.append(". Esa dirección es de la placa ").append(clientInterface.getName());
				hechos.append(" (pointToPoint=").append(clientInterface.isPointToPoint());
				hechos.append(", mac=").append(clientInterface.getHardwareAddress() != null).append(")");
			}
		} catch (final UnknownHostException e) {
			hechos.append(". No se pudo resolver la dirección informada por PostgreSQL");
		} catch (final SocketException e) {
			hechos.append(". No se pudieron enumerar las placas de red");
		}
		logger.warn(hechos.toString());
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	String chooseMacAddressSinControlDeIp(final Hashtable<String, List<String>> addresses, final String ipAddressInUse) {

		for (final Map.Entry<String, List<String>> addressEntry : addresses.entrySet()) {
			if (addressEntry.getValue().contains(ipAddressInUse)) {
				return addressEntry.getKey();
			}
		}
		logConexionNoLocal(addresses, ipAddressInUse);
		if (addresses.isEmpty()) {
			return null;
		}
		return Collections.min(addresses.keySet());
	}

	/**
	 * The address and caja collections are initialized before use. The station is marked valid
	 * even when the current address found is null.
	 */
	private void resolveHardwareKey(PuestoVentaThin puestoVenta, String serial, Collection<String> macAddresses, Nodo nodo) {
		initialize(puestoVenta, puestoVenta.getAddress());
		initialize(puestoVenta, puestoVenta.getCaja());

		puestoVenta.setCurrentAddress(findAddress(puestoVenta, serial, macAddresses, nodo));
		puestoVenta.setValid(true);
	}

	private Address findAddress(PuestoVentaThin puestoVenta, String serial, Collection<String> addresses, Nodo nodo) {
		for (final Address address : puestoVenta.getAddress()) {
			// The first address wins whose creation node id equals the node's, whose MAC is in the
			// list and whose serial matches ignoring case.
			if (address.getNodoCreacion().getId().equals(nodo.getId()) && addresses.contains(address.getMacAddress()) && address.getSerial().toLowerCase().equals(serial.toLowerCase())) {
				return address;
			}
		}
		return null;
	}

	/**
	 * As in the next three lookups, a failure is logged and null is returned, so callers get null
	 * rather than an exception.
	 */
	@Override
	public List<PuestoVentaThin> getPuestosVentaActivos(String filter, Nodo nodo) {
		List<PuestoVentaThin> puestos = null;

		try {

			puestos = getPuestoVentaDAO().findPuestosActivos(filter, nodo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return puestos;
	}

	@Override
	public List<PuestoVentaThin> getPuestoVentaLibres(Nodo nodo) {
		List<PuestoVentaThin> puestos = null;

		try {

			puestos = getPuestoVentaDAO().findPuestosLibre(nodo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return puestos;
	}

	@Override
	public List<EntidadThin> getCentrosEmisionHabilitados(final String codigoJerarquico) {
		List<EntidadThin> centrosEmision = null;

		try {
			centrosEmision = getPuestoVentaDAO().findCentrosEmisionHabilitados(codigoJerarquico);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return centrosEmision;
	}

	@Override
	public EntidadThin getCentroEmisionByCodigoMasCercano(final String codigo, final String codigoJerarquico) {
		EntidadThin centroEmision = null;

		try {
			centroEmision = getPuestoVentaDAO().findCentroEmisionByCodigoMasCercano(codigo, codigoJerarquico);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return centroEmision;
	}

	/**
	 * Returns true only when at least one Address was saved. Exceptions are logged, not rethrown.
	 */
	@Override
	public boolean setPuestoVenta(SegUsuario usuario, PuestoVentaThin puestoVenta, String serial, String hostName, Hashtable<String, List<String>> addresses) {

		boolean retval = false;

		try {

			//Setear los datos
			final List<Address> addressToAssign = new ArrayList<Address>();
			final String ipAddressInUse = puestoVenta.getIpAddressInUse();
			// con allowFrom=ANY, mac que se asigna aunque la IP conectada no sea local
			final String macAddressSinControl = aceptaOrigenesNoLocales ? chooseMacAddressSinControlDeIp(addresses, ipAddressInUse) : null;
			for (final Map.Entry<String, List<String>> addressEntry : addresses.entrySet()) {
				final String macAddress = addressEntry.getKey();
				for (final String ipAddress : addressEntry.getValue()) {

					if (!ipAddress.equals(ipAddressInUse) && (!macAddress.equals(macAddressSinControl) || !addressToAssign.isEmpty())) {
						continue;
					}

					Address address = new Address();
					addressToAssign.add(address);
					// The stored IP is the connection IP whenever it is non-blank, even on the ANY
					// path where it is not a local IP. The interface's own IP is used only when
					// the connection IP is blank.
					address.setIpAddress(isBlank(ipAddressInUse) ? ipAddress : ipAddressInUse);
					address.setMacAddress(macAddress);
					address.setPuestoVenta(puestoVenta);
					address.setSerial(serial);
					address.setHostName(hostName == null ? "" : hostName);
					CommonDataProvider.getInstance().setCommonData(address);

					AddressHelper.updateSystemData(address, puestoVenta.getNodoCreacion());
					// With several matching entries, the current address ends up as the last one
					// created.
					puestoVenta.setCurrentAddress(address);
				}

			}
			//Guarda todas las direcciones que se encontraron
			if (addressToAssign.size() > 0) {
				// Saves and flushes before reporting success, so a failure in either leaves retval
				// false.
				addressManager.save(addressToAssign);
				addressManager.flush();
				retval = true;
			}

			// No se asignó ninguna dirección
			if (!retval) {
				logger.error(new StringBuilder().append("La IP conectada al servidor PostgreSQL (").append(ipAddressInUse).append(") ").append("no coincide con ninguna de las IPs locales válidas: ").append(addresses).append(". Verifique que no está ").append("conectado a través de una VPN o tunel SSH.")
						.toString());
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return retval;
	}

	@Override
	public void setPuestoVentaLogueado(final PuestoVentaThin puestoVentaLogueado) {
		this.puestoVentaLogueado = puestoVentaLogueado;
	}

	private IPuestoVentaDAO getPuestoVentaDAO() {
		// Assumes the inherited DAO implements IPuestoVentaDAO; any other DAO makes this cast
		// throw ClassCastException.
		return (IPuestoVentaDAO) super.getDao();
	}

	@Override
	public Integer getLastValidationSequence() {
		return this.currentValidationSequence;
	}

	@Override
	public Integer getNextValidationSequence() {

		// The modulo keeps a non-negative DAO value within 0..99,999,999, so it fits an int.
		// Example: 123,456,789,012 becomes 56,789,012, which is cached for
		// getLastValidationSequence.
		currentValidationSequence = (int) (getPuestoVentaDAO().getNextValidationSequence() % 100_000_000L);
		return currentValidationSequence;
	}

	@Override
	public List<PuestoVentaThin> findPuestosLibre(final Nodo nodo, final Collection<String> tiposDePuestos) {
		// Unlike the other lookups, this one has no try/catch, so DAO exceptions reach the caller.
		return getPuestoVentaDAO().findPuestosLibre(nodo, tiposDePuestos);
	}

}
