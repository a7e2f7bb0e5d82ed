package com.brinovik.ftpos.commons.trazabilidad;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Representa los datos codificados en el datamatrix.
 * 
 */
public class DatosTrazabilidad {
	
	/**
	 * The start character is only defined here and is not checked anywhere in this class.
	 */
	public static final char START = 0xE8;
	public static final char SEPARATOR = 0x1D;
	// Separador alternativo.
	public static final char SEPARATOR2 = 0x2B;
	/**
	 * This is the literal four-character text backslash, x, 1, D, so a separator typed out as an
	 * escape is also accepted.
	 */
	public static final String SEPARATOR3 = "\\x1D";
	public static final List<String> SEPARATORS = Arrays.asList(String.valueOf(SEPARATOR), String.valueOf(SEPARATOR2), SEPARATOR3);
	
	/**
	 * Values follow GS1 application identifiers: 01 GTIN, 21 serial number, 10 lot, 11 production
	 * date, 17 expiry date.
	 */
	public static final int GTIN_ID = 1;
	public static final int GTIN_ID_OLD = 41;
	public static final int NRO_SERIE_ID = 21;
	public static final int LOTE_ID = 10;
	public static final int ELABORACION_ID = 11;
	public static final int VENCIMIENTO_ID = 17;
	
	/**
	 * Two-digit year: SimpleDateFormat places it within 80 years before and 20 years after the
	 * moment the format was created.
	 */
	static final String FECHA_PATTERN = "yyMMdd";
	static final DateFormat fechaFormat = new SimpleDateFormat(FECHA_PATTERN);
	static final DateFormat fechaFormatShow = new SimpleDateFormat("dd/MM/yyyy");
	
	public static final List<Integer> APP_IDS = Arrays.asList(GTIN_ID, NRO_SERIE_ID, LOTE_ID, ELABORACION_ID, VENCIMIENTO_ID, GTIN_ID_OLD);
	
	/** GTIN (Global Trade Item Number) */
	public String gtin;
	/** Número de serie de la unidad vendida */
	public String serie;
	/** Número del lote en el cuál ha sido producida la unidad vendida */
	public String lote;
	/** Fecha en la cuál se ha producido la unidad de venta. Debe estar en formato «yyMMdd». */
	public Calendar elaboracion;
	/** Fecha en la cuál vence la unidad de venta. Debe estar en formato «yyMMdd». */
	public Calendar vencimiento;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DatosTrazabilidad [GTIN=");
		builder.append(gtin);
		builder.append(", Serie=");
		builder.append(serie);
		builder.append(", Lote=");
		builder.append(lote);
		builder.append(", Vencimiento=");
		builder.append(vencimiento != null ? fechaFormatShow.format(vencimiento.getTime()) : "null");
		builder.append(elaboracion != null ? ", Elaboracion=" + fechaFormatShow.format(elaboracion.getTime()) : "");
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Indica si los datos son validos o no. Los datos se consideran válidos si se informó el gtin y serie, el lote y vencimiento o el gtin y vencimiento.
	 */
	public boolean isValid() {
		if ((StringUtils.isNotBlank(this.gtin) && StringUtils.isNotBlank(this.serie))
			|| (StringUtils.isNotBlank(this.lote) && this.vencimiento != null)
			|| (StringUtils.isNotBlank(this.gtin) && this.vencimiento != null))
			return true;
		return false;
	}
	
	/**
	 * Devuelve el valor de la primer identificacion de la aplicación.
	 */
	public String getFirstValue() {
		// Only null is checked here, so an empty gtin still takes precedence over serie, unlike
		// the blank checks in isValid.
		return this.gtin != null ? gtin : serie != null ? serie : lote != null ? lote : vencimiento != null ? fechaFormat.format(vencimiento.getTime()) : null;
	}
	
	public String getBarCodeFromGtin() {
		String newGtin = this.gtin;
		// A 14-digit GTIN with a leading zero loses that zero, e.g. 07791234567890 becomes
		// 7791234567890; any other value, including null, is returned unchanged.
		if (this.gtin != null && this.gtin.length() == 14) {
			if (this.gtin.startsWith("0")) {
				newGtin = this.gtin.substring(1);
			}
		}
		return newGtin;
	}
}
