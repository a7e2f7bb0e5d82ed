/*
 * Static entry point for node-based filtering, delegating to one shared IFiltroPorNodoManager that
 * is created on first use, plus the automatic due-date calculation for a voucher.
 * recalcularFechaVencimiento gathers the voucher's creation node, entities and issue date. It
 * looks for a payment-days setting in the enabled node links of the secondary entity first and
 * then of the main entity. The due date is the start date plus the days times the installment
 * number, with a default day count when no setting is found.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.domain.manager.FiltroPorNodoManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FiltroPorNodoHelper {

	/**
	 * Shared by every delegating method below; it stays null until the first call to
	 * getFiltroPorNodoManager.
	 */
	private static IFiltroPorNodoManager filtroPorNodoManager = null;

	private FiltroPorNodoHelper() {
	}

	public static <T extends Basic> List<T> filtrarPorNodoCreacion(Collection<T> nodosPorXXX, Nodo nodo) {
		return getFiltroPorNodoManager().filtrarPorNodoCreacion(nodosPorXXX, nodo);
	}

	/**
	 * Selecciona el elemento más cercano al nodo "nodo" pasado como argumento
	 */
	public static <T extends BasicNodo> T getNodoPorXXX(Collection<T> nodosPorXXX, Nodo nodo) {
		// The choice of the closest element is made entirely by the manager.
		return getFiltroPorNodoManager().getElementoMasCercanoPorNodo(nodosPorXXX, nodo);
	}

	public static <T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> nodosPorXXX, Nodo nodo) {
		return getFiltroPorNodoManager().filtrarPorNodo(nodosPorXXX, nodo);
	}

	public static <T extends BasicNodo> boolean isHabilitado(Collection<T> nodosPorXXX, Nodo nodo) {
		return getFiltroPorNodoManager().isHabilitado(nodosPorXXX, nodo);
	}

	public static IFiltroPorNodoManager getFiltroPorNodoManager() {
		if (filtroPorNodoManager == null) {
			filtroPorNodoManager = new FiltroPorNodoManager();
		}
		return filtroPorNodoManager;
	}

	public static void recalcularFechaVencimiento(ValorBase comprobante) {
		// A null voucher, or one whose debeRecalcularFechaVencimiento is false, keeps whatever due
		// date it already has.
		if (comprobante == null || !comprobante.debeRecalcularFechaVencimiento()) {
			return;
		}

		Nodo nodo = comprobante.getNodoCreacion();
		Entidad entidadSecundaria = comprobante.getEntidadSecundariaHeavy();
		Entidad entidad = comprobante.getEntidadHeavy();
		Calendar fechaEmision = comprobante.getFechaEmision();

		// A missing node, a missing issue date, or both entities missing clears the automatic due
		// date.
		if (!tieneDatosMinimosRequeridos(nodo, entidadSecundaria, entidad, fechaEmision)) {
			comprobante.setFechaVencimientoAutomatica(null);
			return;
		}

		Calendar fechaVencimiento = calcularFechaVencimientoSegunConfigEnNxE(comprobante, nodo, entidadSecundaria,
				entidad, fechaEmision);
		comprobante.setFechaVencimientoAutomatica(fechaVencimiento);
	}

	public static NodoPorEntidad obtenerConfigDiasEnNxeParaEntidad(Nodo nodo, Entidad entidad) {
		NodoPorEntidad configDiasNxE = null;
		if (entidad != null) {
			configDiasNxE = obtenerConfigDiasNxeNoNulaMasCercana(nodo, entidad);
			// Falls back to the grouping entity only for client entities with no setting of their
			// own; a null entity returns null.
			if (configDiasNxE == null && entidad.isTipoEntidadCliente() && entidad.getEntidadAgrupadora() != null) {
				configDiasNxE = obtenerConfigDiasNxeNoNulaMasCercana(nodo, entidad.getEntidadAgrupadora());
			}
		}
		return configDiasNxE;
	}

	private static Calendar calcularFechaVencimientoSegunConfigEnNxE(ValorBase comprobante, Nodo nodo,
			Entidad entidadSecundaria, Entidad entidad, Calendar fechaEmision) {

		if (!tieneDatosMinimosRequeridos(nodo, entidadSecundaria, entidad, fechaEmision)) {
			return null;
		}

		// The secondary entity's setting wins; the main entity is looked up only when the
		// secondary gives none.
		NodoPorEntidad configDiasNxE = obtenerConfigDiasEnNxeParaEntidad(nodo, entidadSecundaria);
		if (configDiasNxE == null) {
			configDiasNxE = obtenerConfigDiasEnNxeParaEntidad(nodo, entidad);
		}

		// If the default were 30, installment 2 would fall due 60 days after the issue date.
		if (configDiasNxE == null) {
			// sin configuración en NxE se usa la cantidad de días por defecto
			return DateUtils.addDays(fechaEmision, ValorBase.CANT_DIAS_PAGO_COBRO_DEFAULT.intValue() * comprobante.getNroCuota());
		}
		int deltaDiasPagoCobro = configDiasNxE.getCantDiasPago().intValue();
		// When the setting's day type is not issue date, counting starts from the current date
		// instead of the issue date.
		Calendar fechaInicial = (configDiasNxE != null
				&& !NodoPorEntidad.TipoDiasPago.isFechaEmision(NodoPorEntidad.TipoDiasPago.getById(configDiasNxE.getTipoDiasPago())))
						? new GregorianCalendar() : fechaEmision;
		// Example: 15 days on installment 3 gives the start date plus 45 days.
		return DateUtils.addDays(fechaInicial, deltaDiasPagoCobro * comprobante.getNroCuota());
	}

	private static NodoPorEntidad obtenerConfigDiasNxeNoNulaMasCercana(Nodo nodo, Entidad entidad) {
		if (nodo == null || entidad == null || CollectionUtils.isEmpty(entidad.getNodosPorEntidad())) {
			return null;
		}
		// Returns the first enabled link for the node that has a day count set, in list order;
		// links without a count are passed over.
		final List<NodoPorEntidad> configuraciones = obtenerConfiguracionesHabilitadas(nodo, entidad);
		for (NodoPorEntidad configDiasNxE : configuraciones) {
			if (configDiasNxE.getCantDiasPago() != null) {
				return configDiasNxE;
			}
		}
		return null;
	}

	private static boolean tieneDatosMinimosRequeridos(Nodo nodo, Entidad entidadSecundaria, Entidad entidad,
			Calendar fechaEmision) {
		// Needs a node, an issue date and at least one of the two entities.
		return !(nodo == null || ambasEntidadesNulas(entidadSecundaria, entidad) || fechaEmision == null);
	}

	private static boolean ambasEntidadesNulas(Entidad entidadSecundaria, Entidad entidad) {
		return entidadSecundaria == null && entidad == null;
	}

	public static List<NodoPorEntidad> obtenerConfiguracionesHabilitadas(Nodo nodo, Entidad entidad) {
		if (nodo == null || entidad == null || entidad.getNodosPorEntidad() == null) {
			return Collections.emptyList();
		}

		// si la entidad no está habilitada para el nodo no hay configuraciones
		if (!FiltroPorNodoHelper.isHabilitado(entidad.getNodosPorEntidad(), nodo)) {
			return Collections.emptyList();
		}
		final List<NodoPorEntidad> configuraciones = FiltroPorNodoHelper.filtrarPorNodo(entidad.getNodosPorEntidad(),
				nodo);

		return configuraciones;
	}
}
