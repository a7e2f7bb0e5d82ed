/*
 * Siempre validator for points. It reads the convenio's points-action data to decide whether the
 * sale adds points (report-sale) or redeems them (redeem-sale). After a redeem authorization,
 * per-item affiliate discounts come from the response recipe items and the general discount comes
 * from the authorized amount. When the action is SUMA the amounts are left untouched. Resetting
 * item discounts also zeroes the general discount.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperation;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.math.NumberUtils;

/**
 * <p>Validador <em>Siempre</em> de Puntos.</p>
 * <p>Para essa plugin foi encapsulado a responsabilidade da descoberta de 
 * qual ação está sendo feita. Se é soma ou se é subtração de puntos. 
 * </p>
 */
public class ValidadorSiemprePuntosApiOs extends AbstractValidadorSiempre {
	
	/**
	 * Compared exactly and case-sensitively, so a missing or different value counts as a
	 * redemption.
	 */
	private static final String ACCION_SUMA = "SUMA";

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.SIEMPRE_PUNTOS;
	}
	
	@Override
	protected ISiempreOperation createAuthorizationOperation(
			OperacionValorAdapterConvenio ovaConvenio,
			String saleId) {
		if (isAccionSuma(ovaConvenio)) {
			return operationFactory.createReportSaleOperation(saleId);
		}
		return operationFactory.createRedeemSaleOperation(saleId);
	}

	@Override
	protected void processPostAuthorization(
			OperacionValorAdapterConvenio ovaConvenio,
			Mensaje result) {

		// Only redemptions change discounts, and item discounts are set before the general
		// discount.
		if (!isAccionSuma(ovaConvenio)) {
			setDescuentoItem(ovaConvenio, result);
			setDescuentoGeneral(ovaConvenio, result);
		}
	}

	@Override
	protected void resetItemDiscounts(OperacionValorAdapterConvenio ovaConvenio) {
		super.resetItemDiscounts(ovaConvenio);
		// Zeroes the general discount too, so an amount from an earlier redemption does not carry
		// over.
		ovaConvenio.setDescuentoGeneral(BigDecimal.ZERO);
	}

	private boolean isAccionSuma(OperacionValorAdapterConvenio ovaConvenio) {
		String accion = ovaConvenio.getConvenioUnico().buscarDatoAdicional(PrototipoDatoCodificado.PUNTOS_ACCION);
		return ACCION_SUMA.equals(accion);
	}

    private void setDescuentoGeneral(OperacionValorAdapterConvenio ovaConvenio, Mensaje result) {
        if (result == null || ovaConvenio == null) {
            return;
        }

        // A null receipt header, payment medium or amount, or a blank amount, leaves the general
        // discount unchanged. Otherwise the authorized amount text is parsed and becomes the
        // general discount, and non-numeric text makes the BigDecimal constructor throw.
        Optional.ofNullable(result.getEncabezadoReceta())
                .map(Receta::getMedioPago)
                .map(MedioPago::getMontoAutorizado)
                .filter(monto -> !monto.trim().isEmpty())
                .map(BigDecimal::new)
                .ifPresent(ovaConvenio::setDescuentoGeneral);
    }

	@SuppressWarnings("unchecked")
	private void setDescuentoItem(OperacionValorAdapterConvenio ovaConvenio, Mensaje result) {
		if (result == null || ovaConvenio == null) {
			return;
		}

		// A missing recipe detail yields an empty list, and the method then returns without
		// touching any item.
		List<ItemReceta> items = (List) Optional.ofNullable(result.getDetalleReceta())
				.map(DetalleReceta::getItems)
				.orElse(Collections.emptyList());

		if (items.isEmpty()) return;

		// Items are keyed by their numeric code. Non-numeric codes are dropped, and for a repeated
		// code the first item wins.
		Map<Long, ItemReceta> itemsRecetaMap = items.stream()
				.filter(itemR -> ValidadorSiemprePuntosApiOs.safeParseLong(itemR.getCodigo()) != null)
				.collect(Collectors.toMap(itemR -> safeParseLong(itemR.getCodigo()),
						Function.identity(),
						(existente, nuevo) -> existente));

		// Each convenio item is looked up separately, and items with no matching response code are
		// skipped.
		for (ItemConvenio item : ovaConvenio.getConvenioUnico().getItemsConvenio()) {
			calcularYSetearDescuento(ovaConvenio, item, itemsRecetaMap);
		}
	}

    private void calcularYSetearDescuento(OperacionValorAdapterConvenio ovaConvenio, ItemConvenio item, Map<Long, ItemReceta> itemsRecetaMap) {
        // Convenio items are matched to response items by product id against the item code.
        ItemReceta itemR = itemsRecetaMap.get(item.getProducto().getId());

        if (itemR == null) return;

        BigDecimal porcentaje = BigDecimalUtils.parseBigDecimal(itemR.getPorcentajeCobertura());
        BigDecimal precioBase = item.getPrecioUnitarioBase();
        BigDecimal cantidad = item.getCantidad();

        // The item is left unchanged when the coverage percentage is missing or zero, or when
        // there is no base unit price.
        if (porcentaje != null && precioBase != null && !BigDecimal.ZERO.equals(porcentaje)) {
            // Example: base price 100.00, coverage 25 and quantity 2 give 100.00 × 25 × 2 =
            // 5000.00, divided by 100 to get 50.00, rounded half-up to two decimals.
            BigDecimal montoDescuentoTotal = precioBase
                    .multiply(porcentaje)
                    .multiply(cantidad)
                    .divide(BigDecimalUtils.BD_100, 2, RoundingMode.HALF_UP);

            // The discount is stored under the item's occurrence number, not its product id.
            ovaConvenio.setDescuentoAfiliado(item.getNumeroOcurrencia(), montoDescuentoTotal);
        }
    }

	/**
	 * Null or non-numeric text gives null. A value such as 12.5 passes isNumber, but toLong then
	 * falls back to 0, so such codes map to key 0.
	 */
	private static Long safeParseLong(String value) {
		if (!NumberUtils.isNumber(value)) {
			return null;
		}
		return NumberUtils.toLong(value);
	}

}
