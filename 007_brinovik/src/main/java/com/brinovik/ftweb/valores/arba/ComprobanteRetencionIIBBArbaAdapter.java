/*
 * Wraps a ValorBase so that an ARBA withholding voucher keeps its state in two of its fields. The
 * authorization number holds the voucher id once it is issued. The observations text may open with
 * a tag line that carries a reason, followed by the value's own notes on later lines. Each call
 * reads the state from those fields again.
 */
package com.brinovik.ftweb.valores.arba;

import com.brinovik.ftweb.valores.modelo.ValorBase;

import org.apache.commons.lang.StringUtils;

public class ComprobanteRetencionIIBBArbaAdapter {

	private static final String SEPARADOR_LINEAS = "\n";

	private static final String OBSERVADA_TAG = "[ARBA-A122R-OBSERVADA]";

	private final ValorBase valor;

	public ComprobanteRetencionIIBBArbaAdapter(ValorBase valor) {
		this.valor = valor;
	}

	public ValorBase getValor() {
		return valor;
	}

	/**
	 * Only digits are accepted after trimming. A numeric text too large for Integer, such as
	 * 2147483648, yields null and so counts as not issued.
	 */
	public Integer getComprobanteArbaId() {
		String raw = StringUtils.trimToNull(valor.getNumeroAutorizacion());
		if (raw == null || !StringUtils.isNumeric(raw)) {
			return null;
		}
		try {
			return Integer.valueOf(raw);
		} catch (NumberFormatException fueraDeRango) { // NOSONAR el numero es valido pero fuera del rango de Integer
			return null;
		}
	}

	public boolean isEmitido() {
		return getComprobanteArbaId() != null;
	}

	public boolean isPendienteEmision() {
		return !isEmitido() && !isObservada();
	}

	/**
	 * This drops the observed marker line but keeps the notes below it.
	 */
	public void marcarEmitido(Integer comprobanteArbaId) {
		valor.setNumeroAutorizacion(comprobanteArbaId == null ? null : String.valueOf(comprobanteArbaId));
		if (isObservada()) {
			valor.setObservaciones(observacionesPropias());
		}
	}

	public boolean isObservada() {
		return StringUtils.startsWith(valor.getObservaciones(), OBSERVADA_TAG);
	}

	public String getMotivoObservacion() {
		if (!isObservada()) {
			return null;
		}
		String marca = StringUtils.substringBefore(valor.getObservaciones(), SEPARADOR_LINEAS);
		return StringUtils.trimToNull(StringUtils.removeStart(marca, OBSERVADA_TAG));
	}

	/**
	 * normalizeSpace keeps the reason on the first line. Because the old marker is stripped first,
	 * a repeated call replaces the reason instead of stacking tags.
	 */
	public void marcarObservada(String motivo) {
		valor.setNumeroAutorizacion(null);
		String marca = OBSERVADA_TAG + " " + StringUtils.normalizeSpace(StringUtils.defaultString(motivo));
		String propias = observacionesPropias();
		valor.setObservaciones(propias == null ? marca : marca + SEPARADOR_LINEAS + propias);
	}

	/**
	 * If the tag is present but there is no newline, substringAfter gives an empty string, so the
	 * result is null.
	 */
	private String observacionesPropias() {
		String observaciones = valor.getObservaciones();
		if (isObservada()) {
			observaciones = StringUtils.substringAfter(observaciones, SEPARADOR_LINEAS);
		}
		return StringUtils.trimToNull(observaciones);
	}

	public String getNTransaccionAgente() {
		return valor.getId() == null ? null : String.valueOf(valor.getId());
	}
}
