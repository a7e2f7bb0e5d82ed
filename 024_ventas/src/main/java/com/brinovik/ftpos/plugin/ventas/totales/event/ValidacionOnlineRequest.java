package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.util.List;

/**
 * The source is the validated row, and estado is fixed when the event is built. sameValidatorRows
 * stays null unless setSameValidatorRows fills it, so listeners must allow for a missing list.
 */
public class ValidacionOnlineRequest extends Event<OperacionValorGridRow> {

	private List<OperacionValorGridRow> sameValidatorRows; //En caso de que sean más de una fila la validada una sola vez es porque se realizaron validaciones con el mismo grupo de validación, con los mismos parámetros y vinieron en la misma respuesta de la misma
	private final EstadoValidacionOnline estado;
	
	public ValidacionOnlineRequest(OperacionValorGridRow source,EstadoValidacionOnline estado) {
		super(source);
		this.estado = estado;
	}

	public EstadoValidacionOnline getEstado() {
		return estado;
	}

	public List<OperacionValorGridRow> getSameValidatorRows() {
		return sameValidatorRows;
	}

	public void setSameValidatorRows(List<OperacionValorGridRow> sameValidatorRows) {
		this.sameValidatorRows = sameValidatorRows;
	}
	
	

}
