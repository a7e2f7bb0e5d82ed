/*
 * Applies an item's stock change to the traceable units named in its events. It first checks that
 * the summed event quantities do not exceed the item quantity in absolute value. For each event,
 * it then sets the stock and trace movement codes, refreshes the unit, and adds the event's
 * adjusted quantity to the unit's stock. Units marked trazaTodo must end with a stock of 0 or 1.
 * Violations throw ValidationException.
 */
package com.brinovik.ftpos.impl.stock.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.domain.dao.trazabilidad.IUnidadTrazableDAO;
import com.brinovik.ftpos.stock.enums.StockChangeType;
import com.brinovik.ftpos.stock.manager.IStockTrazabilidadManager;
import com.brinovik.ftpos.trazabilidad.IEventosTrazamedManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockTrazabilidadManager extends SimpleManager<UnidadTrazable> implements IStockTrazabilidadManager {
	
	@Autowired
	private IEventosTrazamedManager eventosTrazamedManager;
	
	/**
	 * The DAO comes in through the constructor and is set on the base manager before use.
	 */
	@Autowired
	public StockTrazabilidadManager(IUnidadTrazableDAO unidadTrazableDAO) {
		super(UnidadTrazable.class);
		setDao(unidadTrazableDAO);
	}
	
	@Override
	public void adjustStock(ItemValor item, StockChangeType stockChangeType) throws ValidationException {
		Set<EventoTrazabilidad> events = item.getEventosTrazabilidad();
		// Items without events, or a NONE change type, leave every unit untouched.
		if(CollectionUtils.isEmpty(events) || StockChangeType.NONE.equals(stockChangeType)) {
			return;
		}
		// Null event quantities count as zero. For example, events of 2, null and -1 sum to 1.
		BigDecimal totalEventQty = events.stream().map(e -> BigDecimalUtils.nullValue(e.getCantidad())).reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal itemQty = BigDecimalUtils.nullValue(item.getCantidad());
		// The check compares magnitudes and runs before any event is changed. Events summing to -3
		// against an item quantity of 2 throw before any update.
		if(BigDecimalUtils.biggerThan(BigDecimalUtils.abs(totalEventQty), BigDecimalUtils.abs(itemQty))) {
			throw new ValidationException(String.format("La suma de los movimientos de stock de las Unidades Trazables supera el movimiento de stock total del ítem. Producto %s; cantidad ítem: %s; suma UT: %s", 
					item.getProducto().getNombre(), itemQty.toPlainString(), totalEventQty.toPlainString()));
		}
		// One stock change code, looked up by the value's subtype id, is applied to every event.
		String stockChangeCode = this.findStockChangeCode(item.getValor().getSubTipoValor().getId());
		for(EventoTrazabilidad event : events) {
			event.setCodMovimientoStock(stockChangeCode);
			UnidadTrazable trazableUnit = event.getUnidadTrazable();
			// The unit is refreshed before its stock is read a few lines below.
			this.refresh(trazableUnit);
			this.setCodMovTraz(event, item.getValor().getSubTipoValor());
			BigDecimal eventQty = BigDecimalUtils.nullValue(event.getCantidad());
			// The change type turns the raw event quantity into the signed delta.
			BigDecimal stockDelta = stockChangeType.adjustedQuantity(eventQty);
			BigDecimal currentStock = BigDecimalUtils.nullValue(trazableUnit.getStock());
			BigDecimal newStock = currentStock.add(stockDelta);
			// For trazaTodo units, a current stock of 1 plus a delta of 1 gives 2 and throws.
			// Units already updated earlier in the loop keep their new stock in memory.
			if(trazableUnit.isTrazaTodo() && (BigDecimalUtils.negative(newStock) || BigDecimalUtils.biggerThan(newStock, BigDecimal.ONE))) {
				throw new ValidationException(String.format("La unidad trazable con GTIN %s, serie %s y lote %s solo puede tener stock 0 o 1. Valor resultante: %s", 
						trazableUnit.getGtin(), trazableUnit.getSerie(), trazableUnit.getLote(), newStock.toPlainString()));
			}
			trazableUnit.setStock(newStock);
		}
	}
	
	private void setCodMovTraz(EventoTrazabilidad event, SubTipoValor subTipoValor) {
		// A missing subtype or value type yields a null id, which leads to "+".
		Long idTipoValor = subTipoValor != null && subTipoValor.getTipoValor() != null ? subTipoValor.getTipoValor().getId() : null;
		// Only the stock-subtraction adjustment type gets "-"; every other type, including null,
		// gets "+".
		if(TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(idTipoValor)) {
			event.setCodMovimientoTraz("-");
		} else {
			event.setCodMovimientoTraz("+");
		}
	}
	
	private String findStockChangeCode(Long idSubTipoValor) {
		return eventosTrazamedManager.findCodMovStock(idSubTipoValor);
	}

}
