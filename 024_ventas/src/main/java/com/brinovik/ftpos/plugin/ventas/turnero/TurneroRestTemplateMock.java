/*
 * Replaces server calls with canned answers. getForObject chooses by the requested response class
 * and ignores the URL for the six mocked types; any other type goes to the real RestTemplate.
 * Every canned turn comes from a fixed list of twelve ActualResponse entries, walked by one shared
 * cursor. mockSiguiente and mockAnterior move the cursor with wrap-around. The status, set and
 * current answers only read the entry under it. The constructor fills the list, which must happen
 * before any lookup.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Simula las respuestas del servidor de turnos con una lista fija de turnos.
 */
public class TurneroRestTemplateMock extends RestTemplate {

	/**
	 * Capacity matches the twelve entries added in inicializarMock; the list is filled once and
	 * never resized afterwards.
	 */
	private final List<ActualResponse> listAR = new ArrayList<>(12);
	
	/**
	 * Stays within 0..size-1 because every move is taken modulo the list size or wrapped
	 * explicitly.
	 */
	private int idlistAR;
	
	public TurneroRestTemplateMock() {
		inicializarMock();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getForObject(String url, Class<T> responseType, Object... uriVariables) throws RestClientException {
		// Classes are compared by identity, so a subclass of a mocked response type falls through
		// to the real request.
		if (responseType == GetConfigResponse.class) {
			return (T) mockGetConfig();
		} else if (responseType == EstadoResponse.class) {
			return (T) mockEstado();
		} else if (responseType == SetResponse.class) {
			return (T) mockSet();
		} else if (responseType == ActualResponse.class) {
			return (T) mockActual();
		} else if (responseType == SiguienteResponse.class) {
			return (T) mockSiguiente();
		} else if (responseType == AnteriorResponse.class) {
			return (T) mockAnterior();
		}
		// Unmatched types perform a genuine HTTP call with the given URL and variables.
		return super.getForObject(url, responseType, uriVariables);
	}

	/**
	 * Only name, prefix and colour are set; the Cola id stays 0, and grupos and pantallas remain
	 * null.
	 */
	private GetConfigResponse mockGetConfig() {
		Cola cola = new Cola();
		cola.setNombre("Cola Simulada");
		cola.setPrefijo("A");
		cola.setColor("#336699");

		Map<String, Cola> colas = new LinkedHashMap<>();
		colas.put("1", cola);

		GetConfigResponse gcr = new GetConfigResponse();
		gcr.setColas(colas);

		return gcr;
	}

	private EstadoResponse mockEstado() {
		ActualResponse ac = listAR.get(idlistAR);
		// Peeks at the following entry without moving the cursor; at index 11, (11 + 1) % 12 = 0,
		// so the last ticket reads "1".
		ActualResponse next = listAR.get((idlistAR + 1) % listAR.size());
		Estado current = new Estado();
		current.setNumber(ac.getCurrent());
		current.setDate_changed("Simulado");
		current.setFrom("Mock");
		
		Estado lastTicket = new Estado();
		lastTicket.setNumber(next.getCurrent());
		lastTicket.setDate_added("Simulado");
		
		EstadoResponse er = new EstadoResponse();
		er.setCurrent(current);
		er.setLast_ticket(lastTicket);
		er.setWaiting_in_line(ac.getWaiting_in_line());
		er.setId_cliente(ac.getId_cliente());
		
		return er;
	}
	
	private SetResponse mockSet() {
		SetResponse sr = new SetResponse();
		sr.setNumero(listAR.get(idlistAR).getCurrent());
		// Matches the single queue key "1" produced by mockGetConfig.
		sr.setId_cola(1);
		sr.setStatus("ok");
		return sr;
	}

	private ActualResponse mockActual() {
		// Hands out the stored list element itself, so a caller changing it alters later mock
		// answers too.
		return listAR.get(idlistAR);
	}

	private SiguienteResponse mockSiguiente() {
		// Advances and wraps: index 11 becomes (11 + 1) % 12 = 0.
		idlistAR = (idlistAR + 1) % listAR.size();
		ActualResponse ac = listAR.get(idlistAR);
		SiguienteResponse sr = new SiguienteResponse();
		sr.setCurrent(ac.getCurrent());
		sr.setId_cliente(ac.getId_cliente());
		sr.setWaiting_in_line(ac.getWaiting_in_line());
		sr.setMessage("Mensaje de turno simulado");
		sr.setStatus("ok");
		return sr;
	}

	private AnteriorResponse mockAnterior() {
		// Steps back and wraps: index 0 becomes size - 1 = 11.
		idlistAR = (idlistAR > 0) ? (idlistAR - 1) : (listAR.size() - 1);
		ActualResponse ac = listAR.get(idlistAR);
		AnteriorResponse ar = new AnteriorResponse();
		ar.setCurrent(ac.getCurrent());
		ar.setId_cliente(ac.getId_cliente());
		ar.setWaiting_in_line(ac.getWaiting_in_line());
		return ar;
	}

	/**
	 * Entries vary in waiting count, and two carry a null client id while others carry non-numeric
	 * ones, so callers see each form.
	 */
	private void inicializarMock() {
		listAR.add(new ActualResponse("1", 1, "10000001"));
		listAR.add(new ActualResponse("2", 2, "10000002"));
		listAR.add(new ActualResponse("3", 1, null));
		listAR.add(new ActualResponse("4", 2, "10000004"));
		listAR.add(new ActualResponse("5", 3, "10000005"));
		listAR.add(new ActualResponse("6", 3, "10000006"));
		listAR.add(new ActualResponse("7", 2, null));
		listAR.add(new ActualResponse("8", 1, "MARIA"));
		listAR.add(new ActualResponse("9", 1, "JORGE"));
		listAR.add(new ActualResponse("10", 2, "ESTELA"));
		listAR.add(new ActualResponse("11", 2, "PEREZ GOMEZ"));
		listAR.add(new ActualResponse("12", 1, "10000012"));
		// The cursor starts on the first entry, number "1".
		idlistAR = 0;
	}

}
