/*
 * Links an operation type to a value type and narrows the inherited getters to their POS
 * subclasses. The static search scans a collection for the link whose two ids both match.
 */
package com.brinovik.ftpos.operaciones.tipoOperacion.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase;

import java.util.Collection;
import java.util.Iterator;

public class TipoOperaValor extends TipoOperaValorBase 
{
	private static final long serialVersionUID = -2395514686762400924L;

	@Override
	public TipoOperacion getTipoOperacion() 
	{
		return (TipoOperacion)super.getTipoOperacion();
	}

	@Override
	public TipoValor getTipoValor() 
	{
		return (TipoValor)super.getTipoValor();
	}
	
	public static TipoOperaValor buscar(TipoOperacion tipoOperacion,TipoValor tipoValor,Collection<TipoOperaValor> lista) {
		for(Iterator<TipoOperaValor >it=lista.iterator();it.hasNext();)
		{
			TipoOperaValor tov = it.next();
			// Matches by id with equals, so distinct instances count as equal. Returns the first
			// hit, or null when nothing matches or the list is empty.
			if(tov.getTipoOperacion().getId().equals(tipoOperacion.getId()) && tov.getTipoValor().getId().equals(tipoValor.getId()))
				return tov;
		}
		return null;
	}
}
