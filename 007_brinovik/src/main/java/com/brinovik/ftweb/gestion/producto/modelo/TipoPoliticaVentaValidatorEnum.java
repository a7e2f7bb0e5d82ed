/*
 * Checks a NodoPorProductoPrecio against one of five sales policies, each constant bound to a
 * policy id from 1 to 5. Each constant supplies a user-facing list of requirements and a list of
 * fields that must stay empty. It also supplies a validateFields check that returns true only when
 * the node meets that policy, a flag saying whether the price must be recalculated, and a clean-up
 * step that nulls the fields the policy does not use.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.common.utils.BigDecimalUtils;

public enum TipoPoliticaVentaValidatorEnum {
	/**
	 * Policy 1 needs a price list, a nonzero suggested price, a non-null margin (zero is allowed)
	 * and a rounding type, with neither a parent product nor a fraction.
	 */
	SUGERIDO_MARGEN(1L) {
		@Override
		public String[] getRequiredFieldsDescription() {
			return new String[] { "Lista de precio", "Precio sugerido - distinto de cero", "Margen - puede ser cero",
					"Redondeo", "Sin Producto padre", "Sin Fracci\u00f3n", "Si Venta Granel - Coeficiente distinto de cero" };
		}

		@Override
		public String[] getFieldsThatMustBeNull() {
			return new String[] { "Producto padre", "Fracci\u00f3n" };
		}

		@Override
		public boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio) {
			// The last clause accepts a ventaGranel that is null or false outright; when it is
			// true, coeficiente must also pass nonZero. Example: ventaGranel true with coeficiente
			// 0 makes the whole check false even when every other field is set.
			if (nodoPorProductoPrecio.getListaPrecio() != null && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getPrecioSugerido())
					&& nodoPorProductoPrecio.getMargen() != null && nodoPorProductoPrecio.getTipoRedondeo() != null && nodoPorProductoPrecio.getProductoPadre() == null
					&& nodoPorProductoPrecio.getFraccion() == null
					&& (nodoPorProductoPrecio.getVentaGranel() == null || !nodoPorProductoPrecio.getVentaGranel() || (nodoPorProductoPrecio.getVentaGranel() && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getCoeficiente())))){
				return true;
			}
			return false;
		}

		@Override
		public boolean isNeedForcePriceRecalculation() {
			return true;
		}

		@Override
		public void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio) {
			nodoPorProductoPrecio.setPrioridad(null);
			nodoPorProductoPrecio.setProductoPadre(null);
			nodoPorProductoPrecio.setFraccion(null);
			nodoPorProductoPrecio.setCoeficiente(null);
		}
	},
	/**
	 * Policy 2 has the same rules as SUGERIDO_MARGEN, except that the nonzero price it checks is
	 * precioCosto instead of precioSugerido.
	 */
	COSTO_MARGEN(2L) {
		@Override
		public String[] getRequiredFieldsDescription() {
			return new String[] { "Lista de precio", "Precio costo - distinto de cero", "Margen - puede ser cero",
					"Redondeo", "Sin Producto padre", "Sin Fracci\u00f3n", "Si Venta Granel - Coeficiente distinto de cero" };
		}

		@Override
		public String[] getFieldsThatMustBeNull() {
			return new String[] { "Producto padre", "Fracci\u00f3n" };
		}

		@Override
		public boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio) {
			if (nodoPorProductoPrecio.getListaPrecio() != null && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getPrecioCosto())
					&& nodoPorProductoPrecio.getMargen() != null && nodoPorProductoPrecio.getTipoRedondeo() != null && nodoPorProductoPrecio.getProductoPadre() == null
					&& nodoPorProductoPrecio.getFraccion() == null
					&& (nodoPorProductoPrecio.getVentaGranel() == null || !nodoPorProductoPrecio.getVentaGranel() || (nodoPorProductoPrecio.getVentaGranel() && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getCoeficiente())))){
				return true;
			}
			return false;
		}

		@Override
		public boolean isNeedForcePriceRecalculation() {
			return true;
		}

		@Override
		public void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio) {
			nodoPorProductoPrecio.setPrioridad(null);
			nodoPorProductoPrecio.setProductoPadre(null);
			nodoPorProductoPrecio.setFraccion(null);
			nodoPorProductoPrecio.setCoeficiente(null);
		}
	},
	/**
	 * Policy 3 requires list, margin, rounding, parent and fraction all to be null, and
	 * precioVenta to be nonzero.
	 */
	PROPIA(3L) {
		@Override
		public String[] getRequiredFieldsDescription() {
			return new String[] { "Sin Lista de precio", "Sin Margen", "Sin Redondeo", "Sin Producto padre", "Sin Fracci\u00f3n",
					"Precio Venta", "Si Venta Granel - Coeficiente distinto de cero" };
		}

		@Override
		public String[] getFieldsThatMustBeNull() {
			return new String[] { "Tipo Redondeo", "Margen", "Fracci\u00f3n", "Lista de precios", "Producto padre" };
		}

		@Override
		public boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio) {
			if (nodoPorProductoPrecio.getListaPrecio() == null && nodoPorProductoPrecio.getMargen() == null && nodoPorProductoPrecio.getTipoRedondeo() == null
					&& nodoPorProductoPrecio.getProductoPadre() == null && nodoPorProductoPrecio.getFraccion() == null
					&& BigDecimalUtils.nonZero(nodoPorProductoPrecio.getPrecioVenta())
					&& (nodoPorProductoPrecio.getVentaGranel() == null || !nodoPorProductoPrecio.getVentaGranel() || (nodoPorProductoPrecio.getVentaGranel() && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getCoeficiente())))){
				return true;
			}
			return false;
		}

		@Override
		public boolean isNeedForcePriceRecalculation() {
			return false;
		}

		@Override
		public void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio) {
			nodoPorProductoPrecio.setPrioridad(null);
			nodoPorProductoPrecio.setListaPrecio(null);
			nodoPorProductoPrecio.setPrecioSugerido(null);
			nodoPorProductoPrecio.setPrecioCosto(null);
			nodoPorProductoPrecio.setMargen(null);
			nodoPorProductoPrecio.setTipoRedondeo(null);
			nodoPorProductoPrecio.setProductoPadre(null);
			nodoPorProductoPrecio.setFraccion(null);
			nodoPorProductoPrecio.setCoeficiente(null);
		}

	},
	/**
	 * Policy 4 has rules, descriptions and clean-up identical to PROPIA; only the id tells the two
	 * apart.
	 */
	VENTA_MOSTRADOR(4L) {
		@Override
		public String[] getRequiredFieldsDescription() {
			return new String[] { "Sin Lista de precio", "Sin Margen", "Sin Redondeo", "Sin Producto padre", "Sin Fracci\u00f3n",
					"Precio Venta", "Si Venta Granel - Coeficiente distinto de cero" };
		}

		@Override
		public String[] getFieldsThatMustBeNull() {
			return new String[] { "Tipo Redondeo", "Margen", "Fracci\u00f3n", "Lista de precios", "Producto padre" };
		}
		
		@Override
		public boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio) {
			if (nodoPorProductoPrecio.getListaPrecio() == null && nodoPorProductoPrecio.getMargen() == null && nodoPorProductoPrecio.getTipoRedondeo() == null
					&& nodoPorProductoPrecio.getProductoPadre() == null && nodoPorProductoPrecio.getFraccion() == null
					&& BigDecimalUtils.nonZero(nodoPorProductoPrecio.getPrecioVenta())
					&& (nodoPorProductoPrecio.getVentaGranel() == null || !nodoPorProductoPrecio.getVentaGranel() || (nodoPorProductoPrecio.getVentaGranel() && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getCoeficiente())))){
				return true;
			}
			return false;
		}

		@Override
		public boolean isNeedForcePriceRecalculation() {
			return false;
		}

		@Override
		public void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio) {
			nodoPorProductoPrecio.setPrioridad(null);
			nodoPorProductoPrecio.setListaPrecio(null);
			nodoPorProductoPrecio.setPrecioSugerido(null);
			nodoPorProductoPrecio.setPrecioCosto(null);
			nodoPorProductoPrecio.setMargen(null);
			nodoPorProductoPrecio.setTipoRedondeo(null);
			nodoPorProductoPrecio.setProductoPadre(null);
			nodoPorProductoPrecio.setFraccion(null);
			nodoPorProductoPrecio.setCoeficiente(null);
		}
	},
	/**
	 * Policy 5 requires a parent product, a nonzero fraction, a margin and a rounding type, and
	 * requires the price list to be absent.
	 */
	HEREDADO(5L) {

		@Override
		public String[] getRequiredFieldsDescription() {
			return new String[] { "Sin Lista de precio", "Margen - puede ser cero", "Redondeo", "Producto padre", "Fraccion", "Si Venta Granel - Coeficiente distinto de cero" };
		}

		// Unlike the other four policies, only the price list is named as a field that must be
		// null.
		@Override
		public String[] getFieldsThatMustBeNull() {
			return new String[] { "Lista de precios" };
		}

		@Override
		public boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio) {
			if (nodoPorProductoPrecio.getListaPrecio() == null && nodoPorProductoPrecio.getMargen() != null && nodoPorProductoPrecio.getTipoRedondeo() != null
					&& nodoPorProductoPrecio.getProductoPadre() != null
					&& BigDecimalUtils.nonZero(nodoPorProductoPrecio.getFraccion())
					&& (nodoPorProductoPrecio.getVentaGranel() == null || !nodoPorProductoPrecio.getVentaGranel() || (nodoPorProductoPrecio.getVentaGranel() && BigDecimalUtils.nonZero(nodoPorProductoPrecio.getCoeficiente())))){
				return true;
			}
			return false;
		}

		@Override
		public boolean isNeedForcePriceRecalculation() {
			return true;
		}

		@Override
		public void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio) {
			nodoPorProductoPrecio.setPrioridad(null);
			nodoPorProductoPrecio.setListaPrecio(null);
			nodoPorProductoPrecio.setPrecioSugerido(null);
			nodoPorProductoPrecio.setPrecioCosto(null);
		}

	},
	;

	private Long politicaId;

	TipoPoliticaVentaValidatorEnum(Long politicaId) {
		this.politicaId = politicaId;
	}

	/**
	 * These names are written by hand and are not derived from validateFields, so the two must be
	 * edited together.
	 */
	public abstract String[] getFieldsThatMustBeNull();

	public Long getPoliticaId() {
		return politicaId;
	}

	/**
	 * Returns true only when every field this policy requires is present and every field it
	 * forbids is null; the node itself must not be null.
	 */
	public abstract boolean validateFields(NodoPorProductoPrecio nodoPorProductoPrecio);

	public abstract String[] getRequiredFieldsDescription();

	/**
	 * True for SUGERIDO_MARGEN, COSTO_MARGEN and HEREDADO, whose validation depends on margin and
	 * rounding; false for PROPIA and VENTA_MOSTRADOR.
	 */
	public abstract boolean isNeedForcePriceRecalculation();

	public abstract void limpiarCamposPrecioExtra(NodoPorProductoPrecio nodoPorProductoPrecio);

	/**
	 * Scans values() and compares with equals, so an id of 3L finds PROPIA, while an unknown or
	 * null id returns null instead of throwing. This overload takes a Long and is separate from
	 * the language-provided valueOf(String).
	 */
	public static TipoPoliticaVentaValidatorEnum valueOf(Long politicaId) {
		for (TipoPoliticaVentaValidatorEnum tipo : values()) {
			if (tipo.getPoliticaId().equals(politicaId)) {
				return tipo;
			}
		}
		return null;
	}
}
