package com.brinovik.ftpos.commons.trazabilidad;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.lote.EventoTzSearchVentasGridRow;
import com.brinovik.ftpos.commons.dialog.lote.TzIngresoGridRow.UTExistenteEnum;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UTporLotesAutomatico {

	/**
	 * Distribuye la cantidad del item entre las unidades trazables y actualiza la cantidad controlada
	 * del item con el total de las filas nuevas.
	 *
	 * @param newRows filas nuevas que se generan
	 * @param unidadesTrazables
	 * @param cantidadSeleccionada cantidad que se suma a una fila ya seleccionada cuando no hay autoselección de lote
	 * @param isSelected
	 * @param rowSelect
	 * @param item
	 * @param esLote
	 * @param rowsForSelectedUnidadesTrazables filas ya seleccionadas
	 */
	public void cargaUTporLotesAutomatico(List<EventoTzSearchVentasGridRow> newRows, List<UnidadTrazable> unidadesTrazables, BigDecimal cantidadSeleccionada, boolean isSelected, boolean rowSelect, ItemValor item, boolean esLote, List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables){
		// acumulador holds the quantity still to be placed. Positive means units must be assigned,
		// and negative means too much is already selected and must be returned. Without an item
		// quantity it stays zero.
		BigDecimal acumulador = BigDecimal.ZERO;
		BigDecimal cantidadUTSeleccionadas = BigDecimal.ZERO;
		boolean sujetoRetiro = true;

		if(sujetoRetiro && item != null && item.getCantidad() != null){
			acumulador = item.getCantidad();
			if( item.getCantidadControladaTemporal() != null) acumulador = item.getCantidadControladaTemporal();
				for(UnidadTrazable ut_aux: unidadesTrazables){
					//TODO: verificar cómo se debe realizar el completado de automatico por retiro.
					int i=0;
				}
				
			acumulador = acumulador.subtract(cantidadUTSeleccionadas);				
		}
		
		// Example: acumulador -5 and the first row holds 3, so that row becomes 0 and acumulador
		// -2. The next row holds 4, so it becomes 2, acumulador reaches 0 and the loop stops.
		if (BigDecimalUtils.negative(acumulador)) {
			//Cantidad negativa: se descuenta de las filas ya seleccionadas, empezando por el vencimiento más lejano.
			this.reordenarUnidadesTrazables(unidadesTrazables, false);
			for(UnidadTrazable ut: unidadesTrazables){ 
				EventoTzSearchVentasGridRow row = this.searchUnidadTrazableInSelectedUnidadesTrazables(ut, rowsForSelectedUnidadesTrazables);

				if (esLote && row != null) {
					if(BigDecimalUtils.positive(row.getCantidadSeleccionada())){

						BigDecimal cantidadSeleccionadaUT = row.getCantidadSeleccionada();
						//al ser negativo el acumulador tengo que pasarlo a positivo para hacer los calculos.
						BigDecimal acumuladorPositivo = acumulador.abs();
	
						BigDecimal minimo = BigDecimalUtils.min(acumuladorPositivo, cantidadSeleccionadaUT);

						if (sujetoRetiro && BigDecimalUtils.negative(acumulador)) {
							acumulador = acumulador.add(minimo);
						}

						row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
						row.setCantidadSeleccionada(cantidadSeleccionadaUT.subtract(minimo));

					}
					
				}
			
				if(BigDecimalUtils.positiveOrZero(acumulador)) break;
			}
			
		} else {

			//Se asigna la cantidad restante a las unidades trazables, empezando por el vencimiento más próximo.
			this.reordenarUnidadesTrazables(unidadesTrazables, true);
			for(UnidadTrazable ut: unidadesTrazables){ 
				
				EventoTzSearchVentasGridRow row = this.searchUnidadTrazableInSelectedUnidadesTrazables(ut, rowsForSelectedUnidadesTrazables);
				BigDecimal stock_ut = null;

				if (sujetoRetiro && row == null && ut != null && ut.getStock() != null) {
					stock_ut = ut.getStock();
				}

				boolean seleccionado = isSelected;
				
				//Si la unidad trazable no está entre las filas seleccionadas se crea una fila nueva
				if(row == null){
					// Example: acumulador 10 and unit stock 4 give a new row with 4, leaving
					// acumulador 6. A unit whose minimum is not positive gets no row.
					BigDecimal minimo = BigDecimalUtils.min(acumulador, stock_ut);
					if (sujetoRetiro && BigDecimalUtils.positive(acumulador)) {
						acumulador = acumulador.subtract(minimo);
					}
					if (BigDecimalUtils.positive(minimo)) {
						//Se crea la nueva fila en el grid y se chequea para que se seleccione por defecto.
						seleccionado = true;
						row = new EventoTzSearchVentasGridRow(item, ut, minimo, seleccionado);
						row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
						
						if (seleccionado) {
							if(row.getUTExistenteOrigen() == null){
								row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
							} else {

								if(row.getUTExistenteOrigen().equals(UTExistenteEnum.SIN_STOCK)){
									row.setUTExistenteOrigen(UTExistenteEnum.SIN_STOCK);
								}							
							}
						} 

						newRows.add(row);
					}
				} else {

					// Without lot autoselection, the caller's quantity is added to the existing
					// row instead of filling it up to the unit's stock.
					if(!ParametroProvider.getInstance().getAutoSeleccionLote() && esLote){
						
						row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
						row.setCantidadSeleccionada(cantidadSeleccionada.add(row.getCantidadSeleccionada()));
					}

					//Se ajusta la cantidad de la fila existente sin superar el stock de la unidad trazable
					else if(row.getCantidadSeleccionada() != null && ut.getStock() != null){
						
						// Free stock of the unit. Example: stock 10 with 7 already selected leaves
						// 3 free; with acumulador 5 the row becomes 10 and acumulador 2.
						BigDecimal stockSobrante = ut.getStock().subtract(row.getCantidadSeleccionada());
						
						if (BigDecimalUtils.positive(acumulador)) {
							BigDecimal minimo = BigDecimalUtils.min(acumulador, stockSobrante);
							acumulador = acumulador.subtract(minimo);
							
							row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
							row.setCantidadSeleccionada(minimo.add(row.getCantidadSeleccionada()));

						} else if (BigDecimalUtils.negative(acumulador)) {
							// Example: the row holds 5 and acumulador is -2, so restoAretirar is 3
							// and the row becomes 2.
							BigDecimal restoAretirar = row.getCantidadSeleccionada().add(acumulador);
							if (BigDecimalUtils.positive(restoAretirar)) {
								row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
								row.setCantidadSeleccionada(row.getCantidadSeleccionada().subtract(restoAretirar));
							}
						} else {
							rowSelect = false;
						}

						
					}else { 
						rowSelect = false;	
					}
				}

				// While rowSelect is true, isSelected and cantidadSeleccionada are cleared after
				// the first unit, so the caller's quantity is added at most once. Once rowSelect
				// turns false, it stays false for the remaining units.
				if(rowSelect){
					isSelected = false;
					cantidadSeleccionada = BigDecimal.ZERO;
				}
					
			}
		}
		
			// Only rows created in this call are summed. Quantities added to rows that were
			// already selected are not counted.
			BigDecimal cant = BigDecimal.ZERO;
			for(EventoTzSearchVentasGridRow newRow: newRows){
				cant = cant.add(newRow.getCantidadSeleccionada());
			}

			if (item != null) {
				item.setCantidadControladaActual(cant);
			}
	}
	
	
	private boolean esLaUnidadTrazable (String data1, String data2){
		if(data1 != null && data2 != null){
			return data1.equals(data2);
		}
		return false;
	}
	
	/**
	 * Ordena por vencimiento y luego por fecha de creación; ascendente si sentido es true, descendente si no.
	 */
	private void reordenarUnidadesTrazables(List<UnidadTrazable> selectedUnidadesTrazables, boolean sentido){
			// Any failure, such as a null date, is caught and printed. Processing then continues
			// without the list being guaranteed in this order.
			try	{
				Collections.sort(selectedUnidadesTrazables, new Comparator<UnidadTrazable>(){
							@Override
							public int compare(UnidadTrazable o1, UnidadTrazable o2){
								// The key is the expiry date as yyyyMMdd times 10^8 plus the
								// creation date as yyyyMMdd, so expiry decides and creation only
								// breaks ties. The largest key still fits in a long.
								Long utr1 = (new Long((new SimpleDateFormat("yyyyMMdd")).format(o1.getVencimiento().getTime())))*100000000L + new Long((new SimpleDateFormat("yyyyMMdd")).format(o1.getFechaCreacion().getTime()));
								Long utr2 = (new Long((new SimpleDateFormat("yyyyMMdd")).format(o2.getVencimiento().getTime())))*100000000L + new Long((new SimpleDateFormat("yyyyMMdd")).format(o2.getFechaCreacion().getTime()));
								
								if(sentido)	return utr1.compareTo(utr2);
								else return  	utr2.compareTo(utr1);		
							}
		});
		
	}catch(Exception e){
		System.out.println("NO se ordenaron las UTs."+e.getMessage());
	}			
	
	}
	
	
/**
 * Returns the first row whose unit is duplicadoDe the given one; a null list yields null.
 */
private EventoTzSearchVentasGridRow searchUnidadTrazableInSelectedUnidadesTrazables(UnidadTrazable ut, List<EventoTzSearchVentasGridRow> list){
	
		if(list == null) {
			return null;
		}
		for(EventoTzSearchVentasGridRow elem: list){
			if(elem.getUnidadTrazable() != null){
				if(elem.getUnidadTrazable().duplicadoDe(ut)){
					return elem;
				}				
			}			
		}
	
		return null;
	}

private EventoTzSearchVentasGridRow searchUnidadTrazableInSelectedUnidadesTrazables(UnidadTrazable ut, ItemValor item){
	
	if(item == null || item.getEventosTrazabilidad() == null || item.getEventosTrazabilidad().isEmpty()){
		return null;
	}
	for(EventoTrazabilidad elem: item.getEventosTrazabilidad()){
		if(elem.getUnidadTrazable() != null){
			if(elem.getUnidadTrazable().duplicadoDe(ut)){
				BigDecimal cantidadSeleccionada = elem.getCantidad();
				boolean isSelected = true;
				EventoTzSearchVentasGridRow elemRtn = new EventoTzSearchVentasGridRow(item, ut, cantidadSeleccionada, isSelected);

				return elemRtn;
			}				
		}			
	}

	return null;
}

}
