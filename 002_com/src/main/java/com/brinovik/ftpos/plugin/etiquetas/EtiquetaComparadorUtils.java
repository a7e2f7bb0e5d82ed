package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * Decides whether a shelf label must be printed again, and why. Each method returns the reason,
 * or null when the label still shows the current values.
 */
public final class EtiquetaComparadorUtils {

	private EtiquetaComparadorUtils() {
	}

	/**
	 * Compares what the stored label shows with the current values. Prices are compared by value
	 * (100 and 100.00 are equal), an empty description counts as none (the state stores it so),
	 * and the validity date is compared by day, the way the label prints it.
	 */
	public static String razonCambioEtiqueta(EtiquetaEstado estadoPrevio, BigDecimal precioBase,
			BigDecimal precioPromo, String descripcion, Calendar vigencia) {
		if (!mismoPrecio(estadoPrevio.getPrecioListaImpreso(), precioBase)) {
			return cambio("el precio de lista", estadoPrevio.getPrecioListaImpreso(), precioBase);
		}
		if (!mismoPrecio(estadoPrevio.getPrecioPromoImpreso(), precioPromo)) {
			return cambio("el precio promo", estadoPrevio.getPrecioPromoImpreso(), precioPromo);
		}
		if (!StringUtils.equals(StringUtils.trimToNull(estadoPrevio.getDescripcionEtiquetaImpresa()),
				StringUtils.trimToNull(descripcion))) {
			return cambio("la descripción de la promo", estadoPrevio.getDescripcionEtiquetaImpresa(), descripcion);
		}
		if (!mismoDia(estadoPrevio.getVigenciaHastaImpresa(), vigencia)) {
			return "cambió la vigencia de la promo";
		}
		return null;
	}

	/**
	 * For a product with no stored label: it is printed when its sale price changed (or has no
	 * previous value) or when it has a promotion, since nothing tells whether the promo was shown.
	 */
	public static String razonReimpresionSinRegistro(BigDecimal precioVentaAnterior, BigDecimal precioBase,
			boolean tienePromo) {
		if (precioVentaAnterior == null) {
			return "sin precio anterior";
		}
		if (!mismoPrecio(precioVentaAnterior, precioBase)) {
			return cambio("el precio de venta", precioVentaAnterior, precioBase);
		}
		if (tienePromo) {
			return "producto con promoción vigente";
		}
		return null;
	}

	static boolean mismoPrecio(BigDecimal a, BigDecimal b) {
		return a == null ? b == null : b != null && a.compareTo(b) == 0;
	}

	static boolean mismoDia(Calendar a, Calendar b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String cambio(String dato, Object anterior, Object actual) {
		return new StringBuilder("cambió ").append(dato)
				.append(" (").append(anterior).append(" -> ").append(actual).append(")")
				.toString();
	}
}
