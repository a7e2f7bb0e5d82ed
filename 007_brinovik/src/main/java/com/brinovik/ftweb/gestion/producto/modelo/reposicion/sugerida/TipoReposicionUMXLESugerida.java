/*
 * Computes a replenishment quantity that orders commitments not covered by stock and, when stock
 * is below a minimum, pads the order up to one full lote. The total is then rounded up to a
 * multiple of lote. reglaCalculoCantidadSugerida repeats these steps while writing each one into a
 * text, but it hands the final rounding to the inherited considerarLoteDescripcion, passing it the
 * buffer and using its returned value as the final quantity.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;

public class TipoReposicionUMXLESugerida extends AbstractTipoReposicionSugerida {

	public static final TipoReposicionEnum ID = TipoReposicionEnum.UNIDADES_MINIMAS_X_LOTE_ESTRICTO;

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {
		
		BigDecimal compromiso = vales.add(encargos);
		
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);

		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		
		// Clamped at zero, so stock above commitments never produces a negative order.
		BigDecimal compromisoFinal = BigDecimal.ZERO.max(compromiso.subtract(stockTeoricoFinal));
		
		BigDecimal adicionarLoteEstricto = BigDecimal.ZERO;
		// A zero lote is replaced by 1 for the padding test and amount; the rounding below still
		// checks the original lote.
		BigDecimal loteAux = BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;
		
		// The minimum test uses the unclamped stockTeorico, so a negative stock is compared as is.
		// Padding is added only while compromisoFinal is below loteAux, which makes the padding
		// strictly positive, so aPedir is never negative.
		if (BigDecimalUtils.lowerThan(stockTeorico, unidadesMinima) && BigDecimalUtils.lowerThan(compromisoFinal, loteAux)) {
			adicionarLoteEstricto = loteAux.subtract(compromisoFinal);
		}
		
		// Example: vales 2, encargos 0, stock 1, pending 0, minimum 5, lote 6 gives
		// compromisoFinal 1, padding 5 and aPedir 6, already a multiple of 6. With compromiso 15
		// and stock 2 instead, compromisoFinal is 13, which is not below 6, so there is no
		// padding, and rounding gives 2+1 = 3 lotes, or 18.
		BigDecimal aPedir = compromisoFinal.add(adicionarLoteEstricto);
		// Redondea hacia arriba al siguiente múltiplo del lote
		if (BigDecimalUtils.nonZero(lote)) {
			BigDecimal[] divideAndReminder = aPedir.divideAndRemainder(lote);
			// A zero remainder leaves an exact multiple unchanged.
			if (BigDecimalUtils.positive(divideAndReminder[1])) {
				aPedir = divideAndReminder[0].add(BigDecimal.ONE).multiply(lote);
			}
		} else {
			// When lote fails the nonZero check, the quantity is returned unrounded and only a
			// debug line is logged.
			logger.debug("------ Criterio de Reposición mal configurado, con parámetro LOTE null o cero");
		}
		return aPedir;
	}
	
	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {

    	StringBuffer sb = new StringBuffer("** Unidades mínimas X lote estricto **");
		
		BigDecimal compromiso = vales.add(encargos);
		if (BigDecimalUtils.nonZero(compromiso)) {
	    	sb.append("\nVales: ").append(vales.intValue());
	    	sb.append(" + Encargos: ").append(encargos.intValue()).append(" = Compromiso: ").append(compromiso.intValue());
		}
		
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		if (BigDecimalUtils.nonZero(stockTeorico)) {
	    	sb.append("\nStock total: ").append(stockTotal.intValue());
	    	sb.append(" + Unidades Pendientes de Reposición: ").append(unidadesPendientesReposicion.intValue());
	    	sb.append(" = Stock Teórico: ").append(stockTeorico.intValue());
		}

		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		if (BigDecimalUtils.nonZero(stockTeoricoFinal)) {
	    	sb.append("\nStock Teórico: ").append(stockTeorico.intValue());
	    	sb.append(" > 0 -> Stock Teórico Final = ").append(stockTeoricoFinal.intValue());
		} else {
			sb.append("\nStock Teórico Final = 0");
		}
		
		BigDecimal compromisoFinal = BigDecimal.ZERO.max(compromiso.subtract(stockTeoricoFinal));
		sb.append("\nCompromiso: ").append(compromiso.intValue());
		// The sign is chosen from whether compromisoFinal came out positive.
		sb.append(BigDecimalUtils.positive(compromisoFinal) ? " >" : " <");
		sb.append(" Stock Teórico Final: ").append(stockTeoricoFinal.intValue()).append(" ->");
		if (BigDecimalUtils.positive(compromisoFinal)) {
			sb.append("\n  Compromiso: ").append(compromiso.intValue());
			sb.append(" - Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
			sb.append(" = Compromiso Final: ").append(compromisoFinal.intValue());

		} else {
			sb.append("\n  Compromiso Final = 0");
		}
		BigDecimal adicionarLoteEstricto = BigDecimal.ZERO;
		BigDecimal loteAux = BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;

		if (BigDecimalUtils.lowerThan(stockTeorico, unidadesMinima) && BigDecimalUtils.lowerThan(compromisoFinal, loteAux)) {
			sb.append("\n(Compromiso Final: ").append(compromisoFinal.intValue());
			sb.append(" + Stock Teórico: ").append(stockTeorico.intValue());
			sb.append(" - Compromiso: ").append(compromiso.intValue());
			sb.append(" < Unidades Mínimas: ").append(unidadesMinima.intValue()).append(")");
			sb.append(" Y (Compromiso Final: ").append(compromisoFinal.intValue());
			sb.append(" < Lote: ").append(loteAux.intValue()).append(") ->");
			adicionarLoteEstricto = loteAux.subtract(compromisoFinal);
			sb.append("\n  Lote: ").append(loteAux.intValue());
			sb.append(" - Compromiso Final: ").append(compromisoFinal.intValue());
			sb.append(" = Adicionar Lote Estricto: ").append(adicionarLoteEstricto.intValue());
		}  else {
			sb.append("\nAdicionar Lote Estricto = 0");
		}
		
		BigDecimal aPedir = compromisoFinal.add(adicionarLoteEstricto);
		sb.append("\nCompromiso Final: ").append(compromisoFinal.intValue());
		sb.append(" + Adicionar Lote Estricto: ").append(adicionarLoteEstricto.intValue());
		sb.append(" = A Pedir: ").append(aPedir.intValue());
		
		// The returned value replaces aPedir, so the text's final figure is whatever the inherited
		// rounding step produces.
		aPedir = considerarLoteDescripcion(lote, sb, aPedir);

		sb.append("\nCANTIDAD SUGERIDA = ").append(aPedir.intValue());
		
		return sb.toString();
	}
	

}
