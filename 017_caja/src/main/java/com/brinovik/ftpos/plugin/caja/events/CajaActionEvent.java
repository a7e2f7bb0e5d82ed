/*
 * Plain value object, not a publisher `Event`, carrying an action kind (LOAD or CIERRE) and
 * optionally a period row and a list of line rows. Only the kind is final. The one-argument
 * constructor leaves the period and lines null, so receivers must check them.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.search.caja.linea.LineaRow;
import com.brinovik.ftpos.plugin.caja.views.PeriodoRow;

import java.util.List;

public class CajaActionEvent {
	public enum EventName { LOAD, CIERRE };

	private final EventName eventName;
	private PeriodoRow periodo;
	private List<LineaRow> linea;

	public CajaActionEvent(EventName eventName) {
		super();
		this.eventName = eventName;
	}
	public CajaActionEvent(PeriodoRow periodo, List<LineaRow> linea, EventName eventName) {
		super();
		this.periodo = periodo;
		this.linea = linea;
		this.eventName = eventName;
	}
	public PeriodoRow getPeriodo() {
		return periodo;
	}
	public List<LineaRow> getLinea() {
		return linea;
	}
	public EventName getEventName() {
		return eventName;
	}
}
