package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Suggested quantity for strict stock days by lots. resolveCantidadSugerida returns the number and
 * reglaCalculoCantidadSugerida rebuilds the same steps as text, so a change to one formula has to
 * be repeated in the other.
 */
public class TipoReposicionDSXLNESugerida extends AbstractTipoReposicionSugerida {

	public static final TipoReposicionEnum ID = TipoReposicionEnum.DIAS_STOCK_X_LOTES_NECESARIO_ESTRICTO;
	
	@Override
	public Long getId() {
		return ID.getId();
	}
	
	/**
	 * Stock is netted against commitments first: stock 10, pending 4, vales 3 and encargos 2 give
	 * a theoretical stock of 9. A non-zero unidadesMaxima takes the capped path; otherwise minimum
	 * units and sales coverage drive the result.
	 */
	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
			BigDecimal unidadesPendientesDeRecepcion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima,
			Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {

		//Compromiso = Vales + Encargos
		BigDecimal compromiso = vales.add(encargos);
		//Stock teórico final = Stock total + Unidades pendientes de recepción  - Compromiso
		BigDecimal stockTeoricoFinal = stockTotal.add(unidadesPendientesDeRecepcion).subtract(compromiso);
		//Venta mínima a cubrir = Venta Media Diaria * Días mínima
		BigDecimal ventaMinimaACubrir = ventaMediaDiaria.multiply(new BigDecimal(diasMinima));
		//Venta máxima a cubrir = Venta Media Diaria * Días máxima
		BigDecimal ventaMaximaACubrir = ventaMediaDiaria.multiply(new BigDecimal(diasMaxima));
		//Inicializamos a cero que es nuestro valor por defecto si no cumplimos las primeras dos condiciones
		BigDecimal aPedir = BigDecimal.ZERO;
		//Si no hay lote se considera lote 1
		lote =  BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;
		//Máximo del que se considera razonable pedir en reposición = Venta a Cubrir máxima + Lote - 1
		BigDecimal maximoMasLote = ventaMaximaACubrir.add(lote).subtract(BigDecimal.ONE);
		//Si Unidades Máxima > 0
		if (BigDecimalUtils.nonZero(unidadesMaxima)) {
			//SC = Mínimo ((Venta Máxima a Cubrir, Unidades Máximas)) – Stock Teórico
			return reposicionMinimoEntreMaximos(unidadesMaxima, lote, stockTeoricoFinal, ventaMaximaACubrir, aPedir,	unidadesMinima,
					ventaMinimaACubrir);
		} else {
			//Si Unidades Máxima = 0
			return reposicionMaximoEntreMinimos(unidadesPendientesDeRecepcion, stockTotal, unidadesMinima, unidadesMaxima, lote, stockTeoricoFinal, ventaMinimaACubrir,
					ventaMaximaACubrir, aPedir, maximoMasLote);
		}
	}

	/**
	 * Only reached when unidadesMaxima is zero. When stock exceeds ventaMaximaACubrir + lote - 1,
	 * the quantity is negative: sales 9.2 rounded up to 10, lote 6 and stock 20 give 10 + 6 - 20 -
	 * 1 = -5.
	 */
	private BigDecimal reposicionMaximoEntreMinimos(BigDecimal unidadesPendientesDeRecepcion, BigDecimal stockTotal, BigDecimal unidadesMinima,
			BigDecimal unidadesMaxima, BigDecimal lote, BigDecimal stockTeoricoFinal, BigDecimal ventaMinimaACubrir, BigDecimal ventaMaximaACubrir,
			BigDecimal aPedir, BigDecimal maximoMasLote) {
		//Stock < Venta mínima a cubrir ó Stock < Unidades mínima
		if (BigDecimalUtils.lowerThan(stockTeoricoFinal, ventaMinimaACubrir) || BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima)){
			//Em casos que las unidades máximas sean 0 se entiende que se pide por Venta Máxima a Cubrir: ese es el límite de reposición
			aPedir = BigDecimalUtils.nonZero(unidadesMaxima) ? 
					BigDecimalUtils.min(ventaMaximaACubrir, unidadesMaxima).subtract(stockTeoricoFinal) : ventaMaximaACubrir.subtract(stockTeoricoFinal);
			aPedir = considerarLote(lote, aPedir);
		} else {
			//Máximo + Lote - 1 < Stock
			if (BigDecimalUtils.lowerThan(maximoMasLote, stockTeoricoFinal)){
				//A pedir = Venta a Cubrir (máxima) + Lote - 1 - Stock teórico
				aPedir = ventaMaximaACubrir.setScale(0, RoundingMode.CEILING).add(lote).subtract(stockTeoricoFinal).subtract(BigDecimal.ONE);
			}
		}
		//Unidades mínimas a pedir = Unidades mínimas - Stock total  - Unidades pendientes de recepción
		//Se consideran las unidades mínimas a pedir salvo que el punto anterior nos de un valor superior
		BigDecimal unMinimaAPedir = unidadesMinima.subtract(stockTotal).subtract(unidadesPendientesDeRecepcion);
		// This quantity uses stockTotal and pending units only, so vales and encargos do not
		// reduce it: minimum 12, stock 5 and pending 2 give 5 before considerarLote.
		unMinimaAPedir = considerarLote(lote, unMinimaAPedir);
		// Returns the larger of the two, and ties go to unMinimaAPedir. If both are negative, the
		// one closer to zero wins.
		return BigDecimalUtils.notBiggerThan(aPedir, unMinimaAPedir) ? unMinimaAPedir : aPedir;
	}

	/**
	 * Only reached with a non-zero unidadesMaxima. When stock lies between both minimums and the
	 * maximum, aPedir keeps the zero passed in.
	 */
	private BigDecimal reposicionMinimoEntreMaximos(BigDecimal unidadesMaxima, BigDecimal lote,
			BigDecimal stockTeoricoFinal, BigDecimal ventaMaximaACubrir, BigDecimal aPedir, BigDecimal unidadesMinima,
			BigDecimal ventaMinimaACubrir) {
		//Si (Stock < Venta Mínima a cubrir  o Stock < Stock mínimo) o Stock > Stock máximo
		boolean stockEsMenorAAlgunoDeLosMinimos = BigDecimalUtils.lowerThan(stockTeoricoFinal, ventaMinimaACubrir) || BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima);
		// Stock above the maximum makes min(maximum, sales) - stock negative, so this branch can
		// return a reduction: maximum 10 and stock 14 give -4 before considerarLote.
		boolean stockEsMayorAStockMaximo = BigDecimalUtils.biggerThan(stockTeoricoFinal, unidadesMaxima);
		//Hay que comprobar las operaciones si (Stock < Venta Mínima a cubrir) || (Stock > Stock máximo)
		if (stockEsMenorAAlgunoDeLosMinimos || stockEsMayorAStockMaximo) {
			aPedir = BigDecimalUtils.min(unidadesMaxima, ventaMaximaACubrir).subtract(stockTeoricoFinal);
			aPedir = considerarLote(lote, aPedir);
			//Como puede que A pedir en este punto + Stock teórico exceda máximo o quede exactamente a Máximo:
			//	1.- elegir A pedir = Unidades Máxima O A pedir = Venta máxima a cubrir SI Stock + (((Stock máximo - Stock) / Lote) x Lote) = Stock máximo) pero elegir en cualquier caso la más baja
			//	2.- SI Stock + (((Stock máximo - Stock) / Lote) x Lote) siguiera por encima del Stock máximo: elegir como A pedir el ((((Stock máximo - Stock) / Lote) x Lote))
			BigDecimal stockFinal = BigDecimalUtils.sum(aPedir, stockTeoricoFinal);
			// Landing exactly on unidadesMaxima while above ventaMaximaACubrir keeps the
			// considerarLote result. Any other overshoot of unidadesMaxima is recomputed below.
			if (!(BigDecimalUtils.equals(stockFinal, unidadesMaxima) && BigDecimalUtils.biggerThan(stockFinal, ventaMaximaACubrir)) ) {
				if (BigDecimalUtils.biggerThan(stockFinal, unidadesMaxima)) {
					//Punto 2
					aPedir = BigDecimalUtils.min(unidadesMaxima, ventaMaximaACubrir).subtract(stockTeoricoFinal);
					// FLOOR keeps whole lots without passing the cap: 13 with lote 6 gives 12, so
					// stock 7 ends at 19 against a maximum of 20. For negatives FLOOR rounds away
					// from zero: -4 with lote 3 gives -6.
					aPedir = aPedir.divide(lote, 0, RoundingMode.FLOOR).multiply(lote);
				}//Siempre debe cumplir que Stock teórico + A pedir = Stock máximo con un máximo de Venta a Cubrir máxima: entonces se calcula sobre el máximo menor
			}
		}
		return aPedir;
	}
	
	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
			BigDecimal unidadesPendientesRecepcion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima,
			Integer diasMinima, Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {
		
		StringBuffer sb = new StringBuffer("** Días de Stock x Lotes necesario Estrictos **\n");
		
		BigDecimal compromiso = vales.add(encargos);
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesRecepcion);
		BigDecimal stockTeoricoFinal = stockTeorico.subtract(compromiso);
		// %d with intValue drops any fraction, so 7.9 prints as 7. Sales-based values use %s to
		// keep their decimals.
		sb.append(String.format("\n- Stock Teórico: %d (Stock total %d + Pendientes de Recepción %d - Vales %d - Encargos %d)\n", 
				stockTeoricoFinal.intValue(), stockTotal.intValue(), unidadesPendientesRecepcion.intValue(), vales.intValue(), encargos.intValue()));
		BigDecimal ventaMinimaACubrir = ventaMediaDiaria.multiply(new BigDecimal(diasMinima));
		BigDecimal ventaMaximaACubrir = ventaMediaDiaria.multiply(new BigDecimal(diasMaxima));
		// Sales lines are left out when they are zero, as happens when the daily average or the
		// day count is zero.
		if (BigDecimalUtils.nonZero(ventaMinimaACubrir))
			sb.append(String.format("\n- Venta Mínima a Cubrir: %s (Venta Media Diaria %s x Días de Mínima %d)", 
					ventaMinimaACubrir, ventaMediaDiaria, diasMinima));
		sb.append(String.format("\n- Unidades Mínima: %d", unidadesMinima.intValue()));
		if (BigDecimalUtils.nonZero(ventaMaximaACubrir))
			sb.append(String.format("\n- Venta Máxima a Cubrir: %s (Venta Media Diaria %s x Días de Máxima %d)", 
					ventaMaximaACubrir, ventaMediaDiaria, diasMaxima));
		sb.append(String.format("\n- Unidades Máxima: %d\n", unidadesMaxima.intValue()));
		BigDecimal aPedir = BigDecimal.ZERO;
		// Same default lot of one as in resolveCantidadSugerida, so the text describes the same
		// quantity.
		lote =  BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;
		BigDecimal maximoMasLote = ventaMaximaACubrir.add(lote).subtract(BigDecimal.ONE);
		if (BigDecimalUtils.nonZero(unidadesMaxima)) {
			return reglaCalculoMinimoEntreMaximos(unidadesMaxima, lote, stockTeoricoFinal, ventaMaximaACubrir, aPedir, unidadesMinima, ventaMinimaACubrir, sb);
		} else {
			return reglaCalculoMaximoEntreMinimos(unidadesPendientesRecepcion, stockTotal, unidadesMinima, unidadesMaxima, lote, stockTeoricoFinal, ventaMinimaACubrir, 
					ventaMaximaACubrir, aPedir, maximoMasLote, sb);
		}
	}

    
	private String reglaCalculoMinimoEntreMaximos(BigDecimal unidadesMaxima, BigDecimal lote, BigDecimal stockTeoricoFinal,
			BigDecimal ventaMaximaACubrir, BigDecimal aPedir, BigDecimal unidadesMinima, BigDecimal ventaMinimaACubrir, StringBuffer sb) {
		
		boolean stockEsMenorAAlgunoDeLosMinimos = BigDecimalUtils.lowerThan(stockTeoricoFinal, ventaMinimaACubrir) || BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima);
		boolean stockEsMayorAStockMaximo = BigDecimalUtils.biggerThan(stockTeoricoFinal, unidadesMaxima);
		//Hay que comprobar las operaciones si (Stock < Venta Mínima a cubrir) || (Stock > Stock máximo)
		if (stockEsMenorAAlgunoDeLosMinimos || stockEsMayorAStockMaximo) {
			descripcionSegunCondicionesStock(unidadesMaxima, stockTeoricoFinal, unidadesMinima, ventaMinimaACubrir, sb, stockEsMenorAAlgunoDeLosMinimos);
			aPedir = BigDecimalUtils.min(unidadesMaxima, ventaMaximaACubrir).subtract(stockTeoricoFinal);
			aPedir = considerarLoteDescripcion(lote, sb, aPedir);
			sb.append("\n");
			BigDecimal stockFinal = BigDecimalUtils.sum(aPedir, stockTeoricoFinal);
			// Printed directly when the lot-adjusted quantity keeps stock at or below
			// unidadesMaxima. Otherwise the text for the floored lot multiple is built.
			if (!(BigDecimalUtils.biggerThan(stockFinal, unidadesMaxima))) {
				sb.append(String.format("- A Pedir: %s %s Stock Teórico %d)" + (BigDecimalUtils.different(lote, BigDecimal.ONE) ? " (Considera Lote) " : "") + "\n", 
						aPedir, BigDecimalUtils.lowerThan(unidadesMaxima, ventaMaximaACubrir) ? 
								String.format("(Unidades Máxima %d -", unidadesMaxima.intValue()) : String.format("(Venta Máxima a Cubrir %s -", ventaMaximaACubrir), stockTeoricoFinal.intValue()));
			} else {
				return calcularDescripcionAPedir(unidadesMaxima, lote, stockTeoricoFinal, ventaMaximaACubrir, aPedir, sb, stockFinal);
			}
		} else {
			sb.append(String.format("\nStock Teórico %d no es < a Unidades Mínima %d ni a Venta Mínima a Cubrir %s, ni > a Unidades Máxima %d: no se pide", 
					stockTeoricoFinal.intValue(), unidadesMinima.intValue(), ventaMinimaACubrir, unidadesMaxima.intValue()));
		}
		// aPedir is still zero here when stock is within limits.
		sb.append(String.format("\n- CANTIDAD SUGERIDA = %s", aPedir));
		return sb.toString();
	}

	private void descripcionSegunCondicionesStock(BigDecimal unidadesMaxima, BigDecimal stockTeoricoFinal, BigDecimal unidadesMinima,
			BigDecimal ventaMinimaACubrir, StringBuffer sb, boolean stockEsMenorAAlgunoDeLosMinimos) {
		if (stockEsMenorAAlgunoDeLosMinimos) {
			sb.append(String.format("\nSi (Stock Teórico %d es < a Unidades Mínima %d o Venta Mínima a Cubrir %s)", 
					stockTeoricoFinal.intValue(), unidadesMinima.intValue(), ventaMinimaACubrir));
		} else {
			sb.append(String.format("\nSi (Stock Teórico %d es > a Unidades Máxima %d)", 
					stockTeoricoFinal.intValue(), unidadesMaxima.intValue()));
		}
	}

	private String calcularDescripcionAPedir(BigDecimal unidadesMaxima, BigDecimal lote, BigDecimal stockTeoricoFinal,
			BigDecimal ventaMaximaACubrir, BigDecimal aPedir, StringBuffer sb, BigDecimal stockFinal) {
		sb.append(String.format("\nSi ((A Pedir %s + Stock Teórico %d) es > Unidades Máxima %d ", aPedir, stockTeoricoFinal.intValue(), unidadesMaxima.intValue()));
		if ((BigDecimalUtils.equals(stockFinal, unidadesMaxima) && BigDecimalUtils.biggerThan(stockFinal, ventaMaximaACubrir)) ) {
			sb.append(String.format("\n- CANTIDAD SUGERIDA = %s", aPedir));
			return sb.toString();
		} else {
			//Punto 2
			aPedir = BigDecimalUtils.min(unidadesMaxima, ventaMaximaACubrir).subtract(stockTeoricoFinal);
			sb.append(String.format("\n A Pedir: %s (%s - Stock Teórico %d)", aPedir, 
					BigDecimalUtils.lowerThan(unidadesMaxima, ventaMaximaACubrir) ? "Unidades Máxima " + unidadesMaxima.intValue() : "Venta Máxima a Cubrir " + ventaMaximaACubrir, 
							stockTeoricoFinal.intValue()));
			// The floored multiple is printed twice, as the new A pedir and as the suggested
			// quantity. The local aPedir itself stays unfloored.
			sb.append(String.format("\n   ((A Pedir: %s / Lote: %s) x Lote %s) = A Pedir %s \n- CANTIDAD SUGERIDA = %s",
					aPedir, lote, lote, aPedir.divide(lote, 0, RoundingMode.FLOOR).multiply(lote), aPedir.divide(lote, 0, RoundingMode.FLOOR).multiply(lote)));
		}
		return sb.toString();
	}

	private String reglaCalculoMaximoEntreMinimos(BigDecimal unidadesPendientesDeRecepcion, BigDecimal stockTotal, BigDecimal unidadesMinima,
			BigDecimal unidadesMaxima, BigDecimal lote, BigDecimal stockTeoricoFinal, BigDecimal ventaMinimaACubrir,
			BigDecimal ventaMaximaACubrir, BigDecimal aPedir, BigDecimal maximoMasLote, StringBuffer sb) {
		if (BigDecimalUtils.lowerThan(stockTeoricoFinal, ventaMinimaACubrir) || BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima)){
			sb.append(String.format("\n(Si Stock Teórico %d es < Venta Mínima a Cubrir %s o a Unidades Mínimas %d) entonces: ", 
					stockTeoricoFinal.intValue(), ventaMinimaACubrir, unidadesMinima.intValue()));
			aPedir = BigDecimalUtils.nonZero(unidadesMaxima) ? 
					BigDecimalUtils.min(ventaMaximaACubrir, unidadesMaxima).subtract(stockTeoricoFinal) : ventaMaximaACubrir.subtract(stockTeoricoFinal);
			sb.append(String.format("\n  A Pedir: %s (Venta Máxima a Cubrir %s - Stock Teórico %d)\n", aPedir, ventaMaximaACubrir, stockTeoricoFinal.intValue()));
			aPedir = considerarLoteDescripcion(lote, sb, aPedir);
		} else {
			if (BigDecimalUtils.lowerThan(maximoMasLote, stockTeoricoFinal)){
				// Ceiling turns a fractional sales target into whole units, so 9.2 counts as 10.
				aPedir = ventaMaximaACubrir.setScale(0, RoundingMode.CEILING).add(lote).subtract(stockTeoricoFinal).subtract(BigDecimal.ONE);
				sb.append(String.format("\nA Pedir: %s (Venta Máxima a Cubrir %s - Stock Teórico %d)\n", aPedir, ventaMaximaACubrir, stockTeoricoFinal.intValue()));
			}
		}
		BigDecimal unMinimaAPedir = unidadesMinima.subtract(stockTotal).subtract(unidadesPendientesDeRecepcion);
		sb.append(String.format("\n- Unidades Mínimas A Pedir: %d (Unidades Mínimas %d - Stock total %d - Pendientes de Recepción %d)\n", unMinimaAPedir.intValue(), unidadesMinima.intValue(), stockTotal.intValue(), unidadesPendientesDeRecepcion.intValue()));
		unMinimaAPedir = considerarLoteDescripcion(lote, sb, unMinimaAPedir);
		// Same choice as the computed path: the larger value wins and ties go to unMinimaAPedir.
		// The final line prints intValue, so fractions are truncated.
		BigDecimal cantidadSugerida = BigDecimalUtils.lowerOrEquals(aPedir, unMinimaAPedir) ? unMinimaAPedir : aPedir;
		sb.append(String.format("\n(Si A Pedir %s es" + (BigDecimalUtils.lowerOrEquals(aPedir, unMinimaAPedir) ? " <=" : " >") + 
				" Unidades Mínimas A Pedir %d) entonces: ", aPedir, unMinimaAPedir.intValue()));
		if (BigDecimalUtils.lowerOrEquals(aPedir, unMinimaAPedir)) {
			sb.append(String.format("Unidades Mínimas A Pedir: %d ", unMinimaAPedir.intValue()));
		} else {
			sb.append(String.format("A Pedir: %d ", aPedir.intValue()));
		}
		sb.append(String.format("\n- CANTIDAD SUGERIDA = %d", cantidadSugerida.intValue()));
		return sb.toString();
	}

}
