/*
 * Collects one AlicuotaPercepcionIIBB per added jurisdiction and stamps the time of the latest
 * addition, so callers can tell whether the cached rates are from today. Lookups by jurisdiction
 * scan the list and return the first match, with a neutral value when nothing matches. An entry
 * counts as failed when its AlicuotasImpuesto has a non-blank errorCode. Failed entries feed two
 * comma-joined summaries: the error messages and the rates that were stored for those entries.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.common.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class AlicuotasPercepcionIIBBParaJurisdicciones {
	
	private static final String LIST_SEPARATOR = ",";

	private List<AlicuotaPercepcionIIBB> alicuotasPercepcionIIBB = new ArrayList<AlicuotaPercepcionIIBB>();
	
	/**
	 * Null until the first add and again after reset, and haveExpiredAlicuotasPercepcionIIBB reads
	 * null as expired.
	 */
	private Calendar fechaObtencionAlicuotasPercepcionIIBB;

	/**
	 * Replaces the list instead of clearing it, so a list a caller got earlier from
	 * getAlicuotasPercepcionIIBB keeps its old entries.
	 */
	public void reset() {
		alicuotasPercepcionIIBB = new ArrayList<AlicuotaPercepcionIIBB>();
		fechaObtencionAlicuotasPercepcionIIBB = null;
	}
	
	public void addAlicuotaPercepcionIIBB(
			Integer jurisdiccionIIBB,
			BigDecimal alicuotaPercepcionIIBB,
			BigDecimal minimoNoImponiblePercepcionIIBB, 
			boolean errorIIBB, 
			AlicuotasImpuesto alicuotasImpuestoObtenidas) {
		alicuotasPercepcionIIBB.add(
				new AlicuotaPercepcionIIBB(
						jurisdiccionIIBB, 
						alicuotaPercepcionIIBB, 
						minimoNoImponiblePercepcionIIBB, 
						errorIIBB, 
						alicuotasImpuestoObtenidas
				)
		);
		// Refreshed on every add, so it records the latest addition, not the first.
		fechaObtencionAlicuotasPercepcionIIBB = Calendar.getInstance();
	}
	
	/**
	 * Indica si las alícuotas fueron obtenidas en el día de hoy o son antiguas
	 */
	public boolean haveExpiredAlicuotasPercepcionIIBB() {
		// Compares calendar days, not elapsed time: an entry added at 23:59 counts as expired one
		// minute later.
		if (fechaObtencionAlicuotasPercepcionIIBB == null || !DateUtils.isSameDay(Calendar.getInstance(), fechaObtencionAlicuotasPercepcionIIBB)) {
			return true;
		}
		return false;
	}

	public List<AlicuotaPercepcionIIBB> getAlicuotasPercepcionIIBB() {
		return alicuotasPercepcionIIBB;
	}
	
	/**
	 * Keeps list order and duplicates, and skips entries without a jurisdiction.
	 */
	public List<Integer> getJurisdiccionesDesdeAlicuotas() {
		return getAlicuotasPercepcionIIBB().stream()
				.filter(a -> a.getJurisdiccion() != null)
				.map(a -> a.getJurisdiccion()).collect(Collectors.toList());
	}

	public String getErrorMessagesAsString() {
		List<String> errorMessages = getErrorMessages();
		if (CollectionUtils.isEmpty(errorMessages)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String msg : errorMessages) {
			sb.append(msg).append(LIST_SEPARATOR);
		}
        // Drops the trailing one-character separator, so messages A and B give "A,B".
        sb.replace(sb.length() - 1, sb.length(), "");
		return sb.toString();
	}
	
	/**
	 * Same joining as the messages, over the rates of failed entries; rates 1.5 and 3 give
	 * "1.5,3".
	 */
	public String getAlicuotasByDefaultPorErrorAsString() {
		List<BigDecimal> alicuotasByDefaultPorError = getAlicuotasByDefaultPorError();
		if (CollectionUtils.isEmpty(alicuotasByDefaultPorError)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (BigDecimal alicuota: alicuotasByDefaultPorError) {
			sb.append(alicuota).append(LIST_SEPARATOR);
		}
		sb.replace(sb.length() - 1, sb.length(), "");
		return sb.toString();
	}
	
	/**
	 * The argument must not be null, because equals is called on it. Returns ZERO when no entry
	 * matches; on duplicates, the first match wins.
	 */
	public BigDecimal getAlicuotaPercepcionIIBB(Integer jurisdiccionIIBB) {
		for (AlicuotaPercepcionIIBB ap: getAlicuotasPercepcionIIBB()) {
			if (jurisdiccionIIBB.equals(ap.getJurisdiccion())) {
				return ap.getAlicuota();
			}
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Indica si se supera la base imponible en la jurisdicción indicada
	 */
	public boolean isSuperaBaseImponibleIIBB(Integer jurisdiccionIIBB) {
		// Absent jurisdictions report false, as they do in isErrorPercepcionIIBB.
		for (AlicuotaPercepcionIIBB ap: getAlicuotasPercepcionIIBB()) {
			if (jurisdiccionIIBB.equals(ap.getJurisdiccion())) {
				return ap.isSuperaBaseImponibleIIBB();
			}
		}
		return false;
	}

	/**
	 * Indica si hubo algún error al obtener la alícuota a aplicar según jurisdicción indicada
	 */
	public boolean isErrorPercepcionIIBB(Integer jurisdiccionIIBB) {
		for (AlicuotaPercepcionIIBB ap: getAlicuotasPercepcionIIBB()) {
			if (jurisdiccionIIBB.equals(ap.getJurisdiccion())) {
				return ap.isErrorPercepcionIIBB();
			}
		}
		return false;
	}

	private List<String> getErrorMessages() {
		return getAlicuotasPercepcionIIBB().stream()
			.filter(a -> huboErrorAlRecuperar(a))
			.map(a -> a.getAlicuotasImpuestoObtenidas().getErrorMessage())
			.collect(Collectors.toList());
	}
	
	private List<BigDecimal> getAlicuotasByDefaultPorError() {
		return getAlicuotasPercepcionIIBB().stream()
		.filter(a -> huboErrorAlRecuperar(a))
		.map(a -> a.getAlicuota())
		.collect(Collectors.toList());
	}
	
	/**
	 * A missing AlicuotasImpuesto is treated as a success.
	 */
	private boolean huboErrorAlRecuperar(AlicuotaPercepcionIIBB a) {
		if (a.getAlicuotasImpuestoObtenidas() != null && !StringUtils.isBlank(a.getAlicuotasImpuestoObtenidas().getErrorCode())) {
			return true;
		}
		return false;
	}
}
