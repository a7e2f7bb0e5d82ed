/*
 * An Entidad belonging to a PlanPago that also serves as its own ICuotaPlanPago, since
 * getCuotaPlanPago returns this. compareTo and the comparator from getComparator both order first
 * by the plan's id. Within one plan, compareTo falls back to the superclass order and the
 * comparator to each cuota's id.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.Comparator;

public class CuotaPlanPago extends Entidad implements ICuotaPlanPago {

	private static final long serialVersionUID = 3378218092118241538L;
	
	private PlanPago planPago;
	
	public static final Long TIPO_ENTIDAD = new Long(24);

	public CuotaPlanPago() {
		super();
	}

	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	public PlanPago getPlanPago() {
		return planPago;
	}

	public void setPlanPago(PlanPago planPago) {
		this.planPago = planPago;
	}

	public CuotaPlanPago getCuotaPlanPago() {
		return this;
	}
	
	/**
	 * Any argument that is not a CuotaPlanPago, null included, sorts after this one (-1); a null
	 * planPago or plan id on either side throws NullPointerException.
	 */
	public int compareTo(Object o) {
		
		if(!(o instanceof CuotaPlanPago))
			return -1;

		CuotaPlanPago cpp = (CuotaPlanPago) o;
		
		int compareCPP = this.getPlanPago().getId().compareTo( cpp.getPlanPago().getId());
		if(compareCPP != 0)
			return compareCPP;

		return super.compareTo(o);
	}

	
	public static Comparator<ICuotaPlanPago> getComparator() {

		return new Comparator<ICuotaPlanPago>() {
			
			public int compare(ICuotaPlanPago o1, ICuotaPlanPago o2) {
				
				int comparePlanPago = o1.getCuotaPlanPago().getPlanPago().getId().compareTo( o2.getCuotaPlanPago().getPlanPago().getId());
				if(comparePlanPago != 0)
					return comparePlanPago;

				return o1.getCuotaPlanPago().getId().compareTo(o2.getCuotaPlanPago().getId());
			}
		};
	}
	
}
