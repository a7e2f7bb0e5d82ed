package com.brinovik.ftpos.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Excepcion que indica que hay mas de un puesto de venta posible. Lleva los puestos candidatos
 * para que el usuario elija uno.
 */
public class AmbiguousPuestoVentaException extends ValidationException {
	
	private static final long serialVersionUID = 1L;

	private final List<PuestoVentaThin> puestos;

	public AmbiguousPuestoVentaException(String message, List<PuestoVentaThin> puestos) {
		super(message);
		// The list is copied so later changes to the caller's list don't alter the candidates, and
		// null becomes empty.
		this.puestos = puestos == null ? new ArrayList<PuestoVentaThin>() : new ArrayList<PuestoVentaThin>(puestos);
	}

	public List<PuestoVentaThin> getPuestos() {
		// This is a read-only view, so callers cannot change the candidates.
		return Collections.unmodifiableList(this.puestos);
	}
}
