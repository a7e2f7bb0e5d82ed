/*
 * Helpers for reading bits of device status words and for producing number text in fixed-width or
 * patterned form.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class FiscalUtil {
	
	private FiscalUtil() {
	}
	
	public static boolean isBit(int rtaBin, int bit) {
		// Masks with 2^bit. For example, rtaBin 5 (binary 101) with bit 2 gives 5 & 4 = 4, which
		// is true.
		if ((rtaBin & (int) Math.pow(2, bit)) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String hexa2Bin(String RtaHexa, int bits) {
		String RtaBin;
		int RtaInt = Integer.parseInt(RtaHexa, 16);
		RtaBin = Integer.toBinaryString(RtaInt);
		// Pads with zeros on the left up to bits and never shortens. For example, "A" with 8
		// becomes "1010" and then "00001010".
		while (RtaBin.length() < bits) {
			RtaBin = "0" + RtaBin;
		}
		return RtaBin;
	}

	public static String FormatNumber(int n, String formato) {
		String nro=Integer.toString(n);
		return FormatNumber(nro, formato);
	}
	
	public static String FormatNumber(String nro, String formato) {
		// Prepends the pattern, then keeps its length's worth of trailing characters. "42" with
		// "0000" becomes "0042". "12345" with "0000" loses its leftmost digit and becomes "2345".
		nro=formato.concat(nro);
		nro=nro.substring(nro.length()-formato.length(), nro.length());
		return nro;
	}
	
	public static String FormatNumber(BigDecimal nro, String formato) {
		NumberFormat formatter = new DecimalFormat(formato);
		return formatter.format(nro);
	}
	
	public static String FormatNumber(BigDecimal nro) {
		// Groups thousands and forces two decimals. Separators follow the default locale.
		NumberFormat formatter = new DecimalFormat("###,##0.00");
		return formatter.format(nro);
	}
	
}
