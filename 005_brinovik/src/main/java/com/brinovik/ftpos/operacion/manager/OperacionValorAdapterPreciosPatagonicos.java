/*
 * Keeps a price-base recipe in step with the fiscal recipe this adapter wraps, through a second
 * convenio adapter held in ovacRPB. The plain setters update the fiscal side first, then fetch the
 * second adapter through getOVARecetaPrecioBase, which resynchronises its items, and mirror the
 * value. Quantities, coverage percentages and observations are copied, while covered amounts,
 * coverage bases and member discounts are scaled by the price-base price over the fiscal price.
 * Validated amounts and bases go the other way, from the price-base side back to the fiscal one.
 * preSave completes the price-base recipe and adds its OperacionValor to the operation.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVentaValidatorEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OperacionValorAdapterPreciosPatagonicos extends OperacionValorAdapterConvenio {

	

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setRecetaPrecioBase runs; while null, the overrides act like the plain convenio
	 * adapter, except that a validated price is dropped.
	 */
	private OperacionValorAdapterConvenio ovacRPB; // OperacionValorAdapterConvenio
													// a
													// Precios
													// Base
													// (RecetaPrecioBase)

	OperacionValorAdapterPreciosPatagonicos(OperacionAdapter operacion, ICoreManager coreManager,
			Entidad entidad, OperacionValor operacionValorReceta) {

		super(operacion, coreManager, entidad, null, operacionValorReceta);
	}

	public void setRecetaPrecioBase(RecetaPrecioBase recetaPB, boolean sincronizarYRecalcular) {

		// Each call builds a fresh OperacionValor and adapter, replacing any earlier price-base
		// adapter along with its items.
		OperacionValor ovRPB = getOperacionAdapter().getOperacion().createOperacionValor(recetaPB);
		ovacRPB = new OperacionValorAdapterConvenio(operacion, coreManager, entidad, null, ovRPB);

		((Receta) getConvenioUnico()).setRecetaPrecioBase(recetaPB);

		// With false only the link is made, and items are synchronised lazily on the next
		// getOVARecetaPrecioBase call.
		if (!sincronizarYRecalcular)
			return;

		sincronizarItems();

		for (Short nroOc : getOperacionAdapter().getNumerosDeOcurrencia()) {
			Producto producto = getProducto(nroOc);
			// The honorario product is never mirrored onto the price-base recipe, here or in
			// either sync method.
			if (producto != null && !Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())) {
				recalcularPrecioSugerido(nroOc);
				recalcularMontoCubiertoAPrecioBaseProporcional(nroOc, getMontoTotalCubierto(nroOc));
				recalcularDescuentoAfiliadoProporcional(nroOc, getDescuentoAfiliado(nroOc));
			}
		}
	}

	public OperacionValorAdapterConvenio getOVARecetaPrecioBase() {

		// An annulled adapter, or one with an annulled counterpart, skips the sync and gets the
		// price-base adapter as it stands.
		if (ovacRPB != null && !isAnulado() && getOperacionValorAdapterAnulado() == null)
			sincronizarItems();
		return ovacRPB;
	}

	public void sincronizarItems() {

		if (ovacRPB == null)
			return;

		Receta recetaPB = (Receta) ovacRPB.getValorUnico();
		List<Short> nrosOcurrencia = getOperacionAdapter().getNumerosDeOcurrencia();
		for (Short nroOc : nrosOcurrencia) {
			Producto producto = getProducto(nroOc);
			if (producto != null && !Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())) {

				ItemReceta itemRecetaFiscal = (ItemReceta) getItemConvenioPrimerValor(nroOc);
				ItemReceta itemRecetaPB = (ItemReceta) ovacRPB.getItemConvenioPrimerValor(nroOc);

				// A missing price-base item is created for the fiscal item's product and tagged
				// with the same occurrence number, which is the key every mirrored setter uses.
				if (itemRecetaPB == null) {
					itemRecetaPB = (ItemReceta) coreManager.getValorManager().crearItemValor(recetaPB,
							itemRecetaFiscal.getProducto(), null);
					itemRecetaPB.setNumeroOcurrencia(nroOc);
					recetaPB.addItemValor(itemRecetaPB);
				}

				itemRecetaPB.setCantidad(itemRecetaFiscal.getCantidad());
				itemRecetaPB.setPorcentajeCobertura(itemRecetaFiscal.getPorcentajeCobertura());

				// recalculos; once validated online the price-base price is the validated one and stays
				if (!isValidadoOnline())
					recalcularPrecioSugerido(nroOc);
				// Amounts are scaled from the fiscal item's current values, so each sync rebuilds
				// the price-base values instead of adding to them.
				recalcularMontoCubiertoAPrecioBaseProporcional(nroOc, itemRecetaFiscal.getMontoTotalCubierto());
				recalcularDescuentoAfiliadoProporcional(nroOc, itemRecetaFiscal.getDescuentoAfiliado());
			}
		}

		// puede ser que hayan borrado items de la receta fiscal
		// hay que sacarlos
		List<ItemReceta> itemsRecetaPB = new ArrayList<ItemReceta>(recetaPB.getItemsReceta());
		for (ItemReceta ir : itemsRecetaPB) {
			if (!nrosOcurrencia.contains(ir.getNumeroOcurrencia()))
				recetaPB.removeItemValor(ir);
		}
	}

	public void sincronizarRecetaPrecioBase() {

		// getOVARecetaPrecioBase syncs items first, so a price-base item exists for each
		// occurrence before its authorization code is copied below.
		if (getOVARecetaPrecioBase() == null)
			return;

		Receta recetaF = (Receta) getValorUnico();
		RecetaPrecioBase recetaPB = (RecetaPrecioBase) ovacRPB.getValorUnico();

		// copia el encabezado y omite item valor
		recetaPB.copyPropertiesFrom(recetaF);

		for (Short nroOc : getOperacionAdapter().getNumerosDeOcurrencia()) {
			Producto producto = getProducto(nroOc);
			if (producto != null && !Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())) {

				ItemReceta itemRecetaFiscal = (ItemReceta) getItemConvenioPrimerValor(nroOc);
				ItemReceta itemRecetaPB = (ItemReceta) ovacRPB.getItemConvenioPrimerValor(nroOc);

				itemRecetaPB.setCodigoAutorizacion(itemRecetaFiscal.getCodigoAutorizacion());
			}
		}
	}

	@Override
	public void setPrecioUnitarioBase(Short numeroOcurrencia, BigDecimal precioUnitarioBase) {

		super.setPrecioUnitarioBase(numeroOcurrencia, precioUnitarioBase);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		getLogger().debug(
				"Se usó el precio " + precioUnitarioBase + " para la " + "Receta Fiscal ítem " + numeroOcurrencia);

		// The price-base price can follow the fiscal price just set, when no suggested price
		// applies.
		recalcularPrecioSugerido(numeroOcurrencia);
	}

	/**
	 * Only a SUGERIDO_MARGEN policy on the receipt item's calculated price supplies a suggested
	 * price. Any other policy, or no calculated price, copies the fiscal unit price, so the ratio
	 * is 1 and the scaled amounts equal the fiscal ones.
	 */
	protected void recalcularPrecioSugerido(Short numeroOcurrencia) {

		// estrategia: usar el precio sugerido para Receta Precio Base,
		// si no tiene valor asignarle el mismo que se usó para
		// la Factura Fiscal

		ItemValor itemFV = getOperacionAdapter().getOperacionValorComprobante().getValorUnico()
				.findItemValor(numeroOcurrencia);

		IPrecioCalculado precioCalculado = itemFV.getPrecioCalculado();
		if (precioCalculado != null) {
			NodoPorProductoPrecio nxpPrecio = precioCalculado.getNodoPorProductoPrecio();
			if (nxpPrecio != null && TipoPoliticaVentaValidatorEnum.SUGERIDO_MARGEN.getPoliticaId()
					.equals(nxpPrecio.getTipoPoliticaVenta().getId())) {
				// es sugerido
				ovacRPB.setPrecioUnitarioBase(numeroOcurrencia, nxpPrecio.getPrecioSugerido());
				getLogger().info("Se tomó el precio sugerido " + nxpPrecio.getPrecioSugerido()
						+ " para la Receta a Precio Base ítem " + numeroOcurrencia);
				return;
			}
		}

		ovacRPB.setPrecioUnitarioBase(numeroOcurrencia, super.getPrecioUnitarioBase(numeroOcurrencia));
		getLogger().warn("No se obtuvo un precio sugerido, se tomó el precio de venta "
				+ super.getPrecioUnitarioBase(numeroOcurrencia) + " para la Receta a Precio Base ítem "
				+ numeroOcurrencia);
	}

	@Override
	public void setPrecioUnitarioBaseValidado(Short numeroOcurrencia, BigDecimal precioUnitarioBase) {

		// Unlike the plain setter, the fiscal price stays untouched, and without a price-base
		// recipe the validated price is ignored.
		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		ovaRecetaPrecioBase.setPrecioUnitarioBase(numeroOcurrencia, precioUnitarioBase);
		getLogger().info("Se usó el precio validado " + precioUnitarioBase + " para la "
				+ "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	@Override
	public void setCantidad(Short numeroOcurrencia, BigDecimal cantidad) {

		super.setCantidad(numeroOcurrencia, cantidad);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		ovaRecetaPrecioBase.setCantidad(numeroOcurrencia, cantidad);

		getLogger().debug(
				"Se tomó la cantidad " + cantidad + " para la " + "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	@Override
	public void setPorcentajeCobertura(Short numeroOcurrencia, BigDecimal porcentajeCobertura) {

		super.setPorcentajeCobertura(numeroOcurrencia, porcentajeCobertura);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null) {
			super.setPorcentajeCobertura(numeroOcurrencia, porcentajeCobertura);
			return;
		}

		ovaRecetaPrecioBase.setPorcentajeCobertura(numeroOcurrencia, porcentajeCobertura);
		getLogger().debug("Se tomó el porcentaje de cobertura " + porcentajeCobertura
				+ " para la " + "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	@Override
	public void setMontoTotalCubierto(Short numeroOcurrencia, BigDecimal montoTotalCubierto) {

		super.setMontoTotalCubierto(numeroOcurrencia, montoTotalCubierto);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		getLogger().debug("Monto total cubierto de " + montoTotalCubierto + " para la "
				+ "Receta Fiscal ítem " + numeroOcurrencia);

		recalcularMontoCubiertoAPrecioBaseProporcional(numeroOcurrencia, montoTotalCubierto);
	}

	@Override
	public void setMontoTotalCubiertoValidado(Short numeroOcurrencia, BigDecimal montoTotalCubiertoValidado) {

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		// Without a price-base recipe, the validated amount becomes the fiscal amount directly.
		if (ovaRecetaPrecioBase == null) {
			super.setMontoTotalCubierto(numeroOcurrencia, montoTotalCubiertoValidado);
			return;
		}

		ovaRecetaPrecioBase.setMontoTotalCubierto(numeroOcurrencia, montoTotalCubiertoValidado);

		getLogger().debug("Monto total cubierto de " + montoTotalCubiertoValidado + " para la "
				+ "Receta a Precio Base ítem " + numeroOcurrencia);

		recalcularMontoCubiertoFiscalProporcional(numeroOcurrencia, montoTotalCubiertoValidado);
	}

	/**
	 * Example: fiscal price 100, price-base price 80 and covered 50.00 give 50 × 80 / 100 = 40.00.
	 * Rounding is half-up to two decimals, so 10 × 33 / 70 = 4.714… becomes 4.71. A missing
	 * price-base price is filled first, and a zero fiscal price leaves the price-base amount
	 * unchanged.
	 */
	protected void recalcularMontoCubiertoAPrecioBaseProporcional(Short numeroOcurrencia, BigDecimal montoTotalCubierto) {

		// (MP_DC * PLP) / PLD
		if (ovacRPB.getPrecioUnitarioBase(numeroOcurrencia) == null)
			recalcularPrecioSugerido(numeroOcurrencia);

		if (BigDecimalUtils.zero(getPrecioUnitarioBase(numeroOcurrencia)))
			return;

		BigDecimal montoProporcional = montoTotalCubierto
				.multiply(BigDecimalUtils.nullValue(ovacRPB.getPrecioUnitarioBase(numeroOcurrencia)))
				.divide(getPrecioUnitarioBase(numeroOcurrencia), 2, BigDecimal.ROUND_HALF_UP);
		ovacRPB.setMontoTotalCubierto(numeroOcurrencia, montoProporcional);
		getLogger().info("Se calculó un monto total cubierto proporcional de " + montoProporcional
				+ " para la " + "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	/**
	 * Inverse scaling: validated 40.00 at prices 100 and 80 gives 40 × 100 / 80 = 50.00 on the
	 * fiscal recipe; a zero price-base price makes divide throw ArithmeticException.
	 */
	protected void recalcularMontoCubiertoFiscalProporcional(Short numeroOcurrencia,
			BigDecimal montoTotalCubiertoValidado) {

		// (MP_DC * PLD) / PLP
		BigDecimal montoProporcional = montoTotalCubiertoValidado
				.multiply(getPrecioUnitarioBase(numeroOcurrencia))
				.divide(ovacRPB.getPrecioUnitarioBase(numeroOcurrencia), 2, BigDecimal.ROUND_HALF_UP);
		// super is used because the override would scale this value back onto the price-base side
		// and overwrite the validated amount.
		super.setMontoTotalCubierto(numeroOcurrencia, montoProporcional);
		getLogger().info("Se calculó un monto total cubierto proporcional de " + montoProporcional
				+ " para la " + "Receta fiscal ítem " + numeroOcurrencia);
	}

	@Override
	public void setBaseCobertura(Short numeroOcurrencia, BigDecimal baseCobertura) {

		super.setBaseCobertura(numeroOcurrencia, baseCobertura);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		getLogger().debug("Base de cobertura de " + baseCobertura + " para la "
				+ "Receta Fiscal ítem " + numeroOcurrencia);

		recalcularBaseCoberturaAPrecioBaseProporcional(numeroOcurrencia, baseCobertura);
	}

	/**
	 * Same ratio as the covered amount (base 120.00 at prices 80 and 100 gives 96.00), but the
	 * prices are used as they stand, without filling or zero checks.
	 */
	protected void recalcularBaseCoberturaAPrecioBaseProporcional(Short numeroOcurrencia, BigDecimal baseCobertura) {

		// (MNP_DC * PLP) / PLD
		BigDecimal baseProporcional = baseCobertura
				.multiply(ovacRPB.getPrecioUnitarioBase(numeroOcurrencia))
				.divide(getPrecioUnitarioBase(numeroOcurrencia), 2, BigDecimal.ROUND_HALF_UP);
		ovacRPB.setBaseCobertura(numeroOcurrencia, baseProporcional);
		getLogger().info("Se calculó un monto base proporcional de " + baseProporcional
				+ " para la " + "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	@Override
	public void setBaseCoberturaValidada(Short numeroOcurrencia, BigDecimal baseCobertura) {

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null) {
			super.setBaseCobertura(numeroOcurrencia, baseCobertura);
			return;
		}

		ovaRecetaPrecioBase.setBaseCobertura(numeroOcurrencia, baseCobertura);

		getLogger().debug("Base de cobertura de " + baseCobertura + " para la "
				+ "Receta a Precio Base ítem " + numeroOcurrencia);

		recalcularBaseCoberturaFiscalProporcional(numeroOcurrencia, baseCobertura);
	}

	protected void recalcularBaseCoberturaFiscalProporcional(Short numeroOcurrencia, BigDecimal baseCoberturaValidada) {

		// (MNP_DC * PLD) / PLP
		BigDecimal baseProporcional = baseCoberturaValidada
				.multiply(getPrecioUnitarioBase(numeroOcurrencia))
				.divide(ovacRPB.getPrecioUnitarioBase(numeroOcurrencia), 2, BigDecimal.ROUND_HALF_UP);
		// super again keeps the override from recomputing the price-base base out of this value.
		super.setBaseCobertura(numeroOcurrencia, baseProporcional);
		getLogger().info("Se calculó un monto base proporcional de " + baseProporcional
				+ " para la " + "Receta fiscal ítem " + numeroOcurrencia);
	}

	@Override
	public void setDescuentoAfiliado(Short numeroOcurrencia, BigDecimal descuentoAfiliado) {

		super.setDescuentoAfiliado(numeroOcurrencia, descuentoAfiliado);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		getLogger().debug("Descuento afiliado de " + descuentoAfiliado + " para la "
				+ "Receta Fiscal ítem " + numeroOcurrencia);

		recalcularDescuentoAfiliadoProporcional(numeroOcurrencia, descuentoAfiliado);
	}

	/**
	 * Same steps and rounding as the covered amount: a discount of 15.00 at prices 80 and 100
	 * becomes 12.00 on the price-base recipe.
	 */
	protected void recalcularDescuentoAfiliadoProporcional(Short numeroOcurrencia, BigDecimal descuentoAfiliado) {

		// (DA_DC * PLP) / PLD
		if (ovacRPB.getPrecioUnitarioBase(numeroOcurrencia) == null)
			recalcularPrecioSugerido(numeroOcurrencia);

		if (BigDecimalUtils.zero(getPrecioUnitarioBase(numeroOcurrencia)))
			return;

		BigDecimal dtoAfiProporcional = descuentoAfiliado
				.multiply(ovacRPB.getPrecioUnitarioBase(numeroOcurrencia))
				.divide(getPrecioUnitarioBase(numeroOcurrencia), 2, BigDecimal.ROUND_HALF_UP);
		ovacRPB.setDescuentoAfiliado(numeroOcurrencia, dtoAfiProporcional);
		getLogger().info("Se calculó un descuento afiliado proporcional de " + dtoAfiProporcional
				+ " para la " + "Receta a Precio Base ítem " + numeroOcurrencia);
	}

	@Override
	public void agregarObservacionItemConvenio(Short nroIC) {

		super.agregarObservacionItemConvenio(nroIC);

		OperacionValorAdapterConvenio ovaRecetaPrecioBase = getOVARecetaPrecioBase();
		if (ovaRecetaPrecioBase == null)
			return;

		ovaRecetaPrecioBase.agregarObservacionItemConvenio(nroIC);
	}

	public void preSave(Operacion operacion) {

		// Header and item sync run before the concept values are computed, so those values reflect
		// the current items.
		sincronizarRecetaPrecioBase();
		if (ovacRPB == null)
			return;

		coreManager.getConceptoManager().fillValoresConcepto(ovacRPB.getValorUnico());
		// los de la Receta Fiscal están bien calculados

		coreManager.getConceptoManager().recalcularValoresConcepto(ovacRPB.getValorUnico());

		// Only here is the price-base OperacionValor linked to and added to the operation, the
		// reverse of preLoad taking such entries out on load.
		ovacRPB.getOperacionValorUnico().setOperacion(operacion);
		operacion.addOperacionValor(ovacRPB.getOperacionValorUnico());
	}

}
