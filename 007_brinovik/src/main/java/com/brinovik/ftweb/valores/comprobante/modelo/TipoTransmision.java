/*
 * A transmission channel catalogue entry with fixed ids. Its two flags are derived from whether
 * its id belongs to fixed sets.
 */
package com.brinovik.ftweb.valores.comprobante.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TipoTransmision extends TipoBasic {

	private static final long serialVersionUID = -5288992684771487538L;
	public static final long ID_VERBAL = 2;

	public static final long ID_ARCHIVO = 6;
	public static final long ID_MOSTRADOR = 8;

	public static final long ID_WEB = 5;
	public static final long ID_APP_MOVIL = 9;

	public static final long ID_INTERSUCURSAL = 10;

	public static final long ID_AUTOMATICO = 11;

	/**
	 * The web and file channels count as not reusable. The set is unmodifiable, so its membership
	 * cannot change while the program runs.
	 */
	private static final Set<Long> IDS_NO_REUTILIZABLES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ID_WEB, ID_ARCHIVO)));

	/**
	 * The web and intersucursal channels count as cross operations, so web is in both sets.
	 */
	private static final Set<Long> IDS_OPERACION_CRUZADA = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ID_WEB, ID_INTERSUCURSAL)));

	public boolean isNoReutilizable() {
		return IDS_NO_REUTILIZABLES.contains(this.getId());
	}

	public boolean isOperacionCruzada() {
		return IDS_OPERACION_CRUZADA.contains(this.getId());
	}

}
