package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decide a qué concepto de un conjunto asignarle una percepción de IIBB.
 */
public final class PercepcionIIBBConceptoResolver {

	/**
	 * A number with optional dot or comma decimals before "%", with spaces allowed. "3,5 %" gives
	 * 3.5.
	 */
	private static final Pattern ALICUOTA = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*%");

	private PercepcionIIBBConceptoResolver() {
	}

	/**
	 * La alícuota que declara el texto, p. ej. "IIBB - 3%". Si hay varias, se toma la última.
	 */
	public static BigDecimal alicuotaDeclarada(String texto) {
		if (texto == null) {
			return null;
		}
		String ultima = null;
		Matcher matcher = ALICUOTA.matcher(texto);
		while (matcher.find()) {
			ultima = matcher.group(1);
		}
		// The comma becomes a dot because BigDecimal parses only a dot. "IIBB 2% - 3,5%" yields
		// 3.5.
		return ultima == null ? null : new BigDecimal(ultima.replace(',', '.'));
	}

	/**
	 * Entre los candidatos, el único que corresponde. Cuando hay más de uno, decide la alícuota; si no
	 * alcanza para elegir uno solo con certeza, no se elige nada.
	 */
	public static ValorConcepto resolver(List<ValorConcepto> candidatos, BigDecimal alicuota) {
		if (candidatos == null || candidatos.isEmpty()) {
			return null;
		}
		if (candidatos.size() == 1) {
			// A single candidate is returned without checking its rate.
			return candidatos.get(0);
		}
		if (alicuota == null) {
			return null;
		}
		ValorConcepto elegido = null;
		for (ValorConcepto candidato : candidatos) {
			if (coincideLaAlicuota(candidato, alicuota)) {
				if (elegido != null) {
					// Two candidates with the same rate are ambiguous, so none is chosen.
					return null;
				}
				elegido = candidato;
			}
		}
		return elegido;
	}

	/**
	 * La primera vez se asigna el importe al concepto; en cada una siguiente se suma al monto ya asignado.
	 * El concepto queda bloqueado.
	 */
	public static void asignar(ValorConcepto concepto, BigDecimal importe, Set<ValorConcepto> conceptosYaAsignados) {
		// Set.add is true only the first time, which replaces any earlier amount. Later calls add
		// to it.
		BigDecimal monto = conceptosYaAsignados.add(concepto) ? importe : concepto.getMontoOrCero().add(importe);
		concepto.setMonto(monto);
		concepto.setLock(true);
	}

	private static boolean coincideLaAlicuota(ValorConcepto candidato, BigDecimal alicuota) {
		BigDecimal alicuotaDelConcepto = alicuotaDelConcepto(candidato.getSubTipoValorCpto());
		// compareTo ignores scale, so 3 matches 3.00.
		return alicuotaDelConcepto != null && alicuotaDelConcepto.compareTo(alicuota) == 0;
	}

	/**
	 * Busca la alícuota en la descripción del concepto y, si no está, en su nombre.
	 */
	private static BigDecimal alicuotaDelConcepto(SubTipoValorCpto concepto) {
		BigDecimal alicuota = alicuotaDeclarada(concepto.getDescripcion());
		return alicuota != null ? alicuota : alicuotaDeclarada(concepto.getNombre());
	}
}
