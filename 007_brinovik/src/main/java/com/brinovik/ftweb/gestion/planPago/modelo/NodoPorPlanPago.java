/*
 * Models a node-level link between an entidad and a plan de pago, plus a tipo de entidad, on top
 * of the node kept by BasicNodo. Equality layers entidad and planPago over the superclass check.
 * toString prints the node with both links. valorParaAuditar turns whichever links are set into a
 * short audit text.
 */
package com.brinovik.ftweb.gestion.planPago.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.io.Serializable;

public class NodoPorPlanPago extends BasicNodo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Entidad entidad;

	private PlanPago planPago;
	
	private TipoEntidad tipoEntidad;

	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}

	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
	
	public PlanPago getPlanPago() {
		return planPago;
	}

	public void setPlanPago(PlanPago planPago) {
		this.planPago = planPago;
	}

	/**
	 * Runs the superclass comparison first, then requires the exact same runtime class, so a
	 * subclass instance never equals a NodoPorPlanPago. Entidad and planPago are then compared
	 * null-safely; tipoEntidad takes no part in equality.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!super.equals(object)) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		NodoPorPlanPago other = (NodoPorPlanPago) object;
		if (entidad == null) {
			if (other.entidad != null) {
				return false;
			}
		} else if (!entidad.equals(other.entidad)) {
			return false;
		}
		if (planPago == null) {
			if (other.planPago != null) {
				return false;
			}
		} else if (!planPago.equals(other.planPago)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("NodoPorPlanPago [Nodo=");
		builder.append(getNodo());
		builder.append(", Entidad=");
		builder.append(entidad);
		builder.append(", PlanPago=");
		builder.append(planPago);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Joins only the non-null parts and adds a comma once the text is non-empty. With no nodo,
	 * entidad named A and planPago named B, it builds "entidad=A, planPago=B" before handing it to
	 * formatearValorParaAuditar.
	 */
	@Override
	public String valorParaAuditar() {

		String aux = new String();

		if (getNodo() != null) {
			aux += "nodo=" + getNodo().getNombre();
		}

		if (entidad != null) {
			aux += (aux.equals("") ? "" : ", ");
			aux += "entidad=" + entidad.getNombre();
		}

		if (planPago != null) {
			aux += (aux.equals("") ? "" : ", ");
			aux += "planPago=" + planPago.getNombre();
		}

		return formatearValorParaAuditar(aux);
	}
}
