/*
 * Manager for traceable units (UnidadTrazable). Its one added method applies stock changes for a
 * single ItemValor according to a StockChangeType, and may reject them with a ValidationException.
 */
package com.brinovik.ftpos.stock.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.stock.enums.StockChangeType;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

public interface IStockTrazabilidadManager extends IBasicManager<UnidadTrazable>
{
    public void adjustStock(ItemValor value, StockChangeType stockChangeType) throws ValidationException;
}
