/*
 * Declares a producto's stock view. Current stock movements are held per deposit code, and stock
 * totals can be read for one ValorBase, a list of deposits, a node or all deposits. It also gives
 * the deposit chosen to affect stock for a given ValorBase. isLoadedMovimientosStockActuales
 * reports whether the current movements have been loaded.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IProducto {

	public boolean isLoadedMovimientosStockActuales();

	public Short getDepositoConfiguradoFarmaciaODefault1();

	public void setDepositoConfiguradoFarmaciaODefault1(Short deposito);

	public Short getDepositoParaAfectarStock(ValorBase venta);

	/**
	 * Takes the whole movement list together with the configured deposit codes in one call.
	 * putMovimientoStockActual adds a single deposit's latest movement instead.
	 */
	public void setMovimientosStockActual(List<MovimientoStock> movimientos, Set<Short> depositosConfigurados);

	public void putMovimientoStockActual(Short codigoDeposito, MovimientoStock ultimoMovimiento);

	public MovimientoStock getMovimientoStockActual(Short codigoDeposito);

	public BigDecimal getStockActualTodosLosDepositos();

	public void setStockActualyAcumulado(BigDecimal stockActualTemp, BigDecimal stockAcumuladoTemp);

	@Deprecated
	public boolean contieneTodosLosDepositosEnMemoria(Collection<Short> listaDepositosRemitoSalida);

	BigDecimal getStockActual(ValorBase valor);

	BigDecimal getStockActual();

	public BigDecimal getStockActual(List<Short> depositos) ;

	public BigDecimal getStockActualTodosLosDepositos(Nodo nodo);

	@Deprecated
	public boolean isEmptyMovimientosStockPorDeposito();
	
	public NodoPorTipoAlicuotaIva getNodoPorTipoAlicuotaIva();
	
	public String getNombre();
}
