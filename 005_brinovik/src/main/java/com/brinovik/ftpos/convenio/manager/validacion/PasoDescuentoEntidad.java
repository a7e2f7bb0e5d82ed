package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.List;

/**
 * execute only advances to PasoFinal.
 */
public class PasoDescuentoEntidad extends PasoAbstracto
{
	public PasoDescuentoEntidad() {
	}

	public void execute() {
		setSiguientePaso(new PasoFinal());		
	}
	
	/**
	 * Total covered amount of the convenio's items. Every item value is cast to ItemConvenio,
	 * which throws if one is not.
	 */
	private BigDecimal getDescuentoConvenioActual(OperacionValorAdapterConvenio ovaConvenio) {
		BigDecimal sumatoriaMontosActuales = BigDecimal.ZERO;
		for (ItemValor iv: ovaConvenio.getItemsValor()){
			ItemConvenio idIC = (ItemConvenio) iv;
			sumatoriaMontosActuales = sumatoriaMontosActuales.add(idIC.getMontoTotalCubierto());	
		}
		return sumatoriaMontosActuales;
	}
	
	/**
	 * Obtiene como sumatoria los saldos filtrados por todos los items.
	 * Además carga un vector de cada computo de saldo por cada item (saldosAPagarXItem)
	 */
	private BigDecimal getSaldoNetoConConveniosAnterioresyActualAplicados(OperacionValorAdapterConvenio ovaConvenio,
		   																    List<BigDecimal> saldosAPagarXItem){
		// Includes the current convenio's coverage. A null balance counts as zero.
		// saldosAPagarXItem receives one entry per item in getItemsValor order; it is appended to,
		// not cleared.
		BigDecimal saldoNetoConConveniosAnterioresAplicados = BigDecimal.ZERO;
		
		for (ItemValor ic : ovaConvenio.getItemsValor()){
			BigDecimal saldoItem = ovaConvenio.getSaldoRestandoCoberturasYDescuentosPreviosyActual(ic.getNumeroOcurrencia());
			if ( saldoItem == null )
				saldoItem = BigDecimal.ZERO;
			
			saldosAPagarXItem.add(saldoItem);
			saldoNetoConConveniosAnterioresAplicados = saldoNetoConConveniosAnterioresAplicados.add(saldoItem);
		}
		
		return saldoNetoConConveniosAnterioresAplicados;
	}
	
	/**
	 * Obtiene como sumatoria los saldos filtrados por todos los items.
	 * Además carga un vector de cada computo de saldo por cada item (saldosAPagarXItem)
	 */
	private BigDecimal getSaldoNetoConConveniosAnterioresAplicados(OperacionValorAdapterConvenio ovaConvenio,
		   																    List<BigDecimal> saldosAPagarXItem){
		// Like the method above, but only coverages and discounts from earlier convenios are
		// subtracted.
		BigDecimal saldoNetoConConveniosAnterioresAplicados = BigDecimal.ZERO;
		
		for (ItemValor ic : ovaConvenio.getItemsValor()){
			BigDecimal saldoItem = ovaConvenio.getSaldoRestandoCoberturasYDescuentosPrevios(ic.getNumeroOcurrencia());
			if ( saldoItem == null )
				saldoItem = BigDecimal.ZERO;
			
			saldosAPagarXItem.add(saldoItem);
			saldoNetoConConveniosAnterioresAplicados = saldoNetoConConveniosAnterioresAplicados.add(saldoItem);
		}
		
		return saldoNetoConConveniosAnterioresAplicados;
	}
}
