/*
 * A catalogue entry for a kind of link between items of two documents, with a fixed id for each
 * known link. The static lookup maps an origin and a destination value type to one of those ids
 * through TipoValorBase's type predicates. toString shows the entry's name.
 */
package com.brinovik.ftweb.valores.comprobante.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

public class TipoRelacionItem extends TipoBasic {

	private static final long serialVersionUID = -5064818424653410671L;

	private String codigo;

	/**
	 * The ids run from 1 to 12, and getIdTipoRelacionItem returns only these constants.
	 */
	public static final Long ID_PRESUPUESTO_REMITO = 1L;
	public static final Long ID_PRESUPUESTO_VENTA = 2L;
	public static final Long ID_REMITO_VENTA = 3L;
	public static final Long ID_VENTA_PEDIDO_SUGERIDO = 4L;
	public static final Long ID_RECEPCION_PEDIDO_RECLAMO = 5L;
	public static final Long ID_CANASTO_VENTA = 6L;
	public static final Long ID_CANASTO_REMITO = 7L;
	public static final Long ID_PRESUPUESTO_CANASTO = 8L;
	public static final Long ID_LICITACION_PRESUPUESTO = 9L;
	public static final Long ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_EGRESO = 10L;
	public static final Long ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_INGRESO = 11L;
	public static final Long ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_INGRESO_TRANSITO = 12L;


	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public String toString() {

		return getNombre();
	}

	/**
	 * The branches are tested in order, and the first one whose origin and destination predicates
	 * both hold decides. Reordering them could therefore change the result when a type satisfies
	 * more than one predicate. For example, a budget origin with a customer delivery note
	 * destination matches the first branch and returns 1.
	 */
	public static Long getIdTipoRelacionItem(Long idTipoValorOrigen, Long idTipoValorDestino) {

		if (TipoValorBase.isTipoValorPresupuesto(idTipoValorOrigen) && TipoValorBase.isTipoValorRemitoCliente(idTipoValorDestino)) {
			return ID_PRESUPUESTO_REMITO;
		} else if (TipoValorBase.isTipoValorPresupuesto(idTipoValorOrigen) && TipoValorBase.isTipoValorVentaPos(idTipoValorDestino)) {
			return ID_PRESUPUESTO_VENTA;
		} else if (TipoValorBase.isTipoValorPresupuestoLicitacion(idTipoValorOrigen) && TipoValorBase.isTipoValorPresupuesto(idTipoValorDestino)) {
			return ID_LICITACION_PRESUPUESTO;
		} else if (TipoValorBase.isTipoValorRemitoCliente(idTipoValorOrigen) && TipoValorBase.isTipoValorVentaPos(idTipoValorDestino)) {
			return ID_REMITO_VENTA;
		} else if (TipoValorBase.isTipoValorCanasto(idTipoValorOrigen) && TipoValorBase.isTipoValorVentaPos(idTipoValorDestino)) {
			return ID_CANASTO_VENTA;
		} else if (TipoValorBase.isTipoValorCanasto(idTipoValorOrigen) && TipoValorBase.isTipoValorRemitoCliente(idTipoValorDestino)) {
			return ID_CANASTO_REMITO;
		} else if (TipoValorBase.isTipoValorPresupuesto(idTipoValorOrigen) && TipoValorBase.isTipoValorCanasto(idTipoValorDestino)) {
			return ID_PRESUPUESTO_CANASTO;
		} else if (TipoValorBase.isTipoValorPresupuesto(idTipoValorOrigen) && TipoValorBase.isTipoValorPresupuesto(idTipoValorDestino)) {
			return ID_LICITACION_PRESUPUESTO;
		} else if (TipoValorBase.isTipoValorPresupuestoInterno(idTipoValorOrigen)
				&& TipoValorBase.isTipoValorMovimientoStockEgreso(idTipoValorDestino)) {
					return ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_EGRESO;
		} else if (TipoValorBase.isTipoValorPresupuestoInterno(idTipoValorOrigen)
				&& TipoValorBase.isTipoValorMovimientoStockIngreso(idTipoValorDestino)) {
					return ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_INGRESO;
		} else if (TipoValorBase.isTipoValorPresupuestoInterno(idTipoValorOrigen)
				&& TipoValorBase.isTipoValorMovimientoStockIngresoTransito(idTipoValorDestino)) {
					return ID_PRESUPUESTO_INTERNO_MOVIMIENTO_STOCK_INGRESO_TRANSITO;
		} else {
			// A pair that matches no branch throws here, so callers get either an id or an
			// exception and never null.
			throw new IllegalArgumentException("Tipos de valor inválidos para una relación entre ítems: " + idTipoValorOrigen + ", "
					+ idTipoValorDestino);
		}
	}

}
