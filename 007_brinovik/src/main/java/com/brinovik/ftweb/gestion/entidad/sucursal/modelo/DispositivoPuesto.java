/*
 * Links one device to one point of sale for a given print type, with an optional copy number. The
 * static comparator sorts these links by point-of-sale name, then print-type description, then
 * copy number. The transient copiaPuestoPadre flag is not serialized and reads as false whenever
 * it is unset.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.spool.TipoImpresion;

import java.io.Serializable;
import java.util.Comparator;

public class DispositivoPuesto implements Serializable {

	private static final long serialVersionUID = -7626300173422114573L;

	private Long id;
	private Dispositivo dispositivo;
	private PuestoVenta puestoVenta;
	private TipoImpresion tipoImpresion;
	private Short copia;
	/**
	 * Transient, so it is null after deserialization; the getter then returns false.
	 */
	private transient Boolean copiaPuestoPadre;
	
	public DispositivoPuesto() {}
	
	/**
	 * Leaves id, dispositivo and copia null.
	 */
	public DispositivoPuesto(PuestoVenta puestoVenta, TipoImpresion tipoImpresion) {
		this.puestoVenta = puestoVenta;
		this.tipoImpresion = tipoImpresion;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Dispositivo getDispositivo() {
		return dispositivo;
	}
	public void setDispositivo(Dispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}
	public PuestoVenta getPuestoVenta() {
		return puestoVenta;
	}
	public void setPuestoVenta(PuestoVenta puestoVenta) {
		this.puestoVenta = puestoVenta;
	}
	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}
	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}

	public Short getCopia() {
		return copia;
	}
	public void setCopia(Short copia) {
		this.copia = copia;
	}

	
	/**
	 * Comparador estatico utilizado para ordenar una lista de DispositivoPuesto.
	 */
    public static Comparator<DispositivoPuesto> comparator = new Comparator<DispositivoPuesto>() {
		// Both objects need a puestoVenta with a name and a tipoImpresion with a description, or
		// the uppercase calls throw NullPointerException. The names and descriptions are compared
		// in uppercase, so "caja" and "CAJA" tie and the comparison moves on to the next key.
		public int compare(DispositivoPuesto o1, DispositivoPuesto o2) {
			String idPV1 = o1.getPuestoVenta().getNombre().toUpperCase();
			String idPV2 = o2.getPuestoVenta().getNombre().toUpperCase();
			String ti1 = o1.getTipoImpresion().getDescripcion().toUpperCase();
			String ti2 = o2.getTipoImpresion().getDescripcion().toUpperCase();
			Short copia1 = o1.getCopia();
			Short copia2 = o2.getCopia();
			
			if( !idPV1.equals(idPV2) ) 
				return idPV1.compareTo(idPV2);
			if( !ti1.equals(ti2) ) 
				return ti1.compareTo(ti2);
			
			// A null copy sorts before any number. For example, null against 2 gives -1, and 1
			// against 3 gives a negative value from compareTo.
			if( copia1 == null && copia2 == null ) {
				return 0;
			} else if( copia1 != null && copia2 == null ) {
				return 1;
			} else if( copia1 == null && copia2 != null ) {
				return -1;
			} else {
				if( !copia1.equals(copia2) ) {
					return copia1.compareTo(copia2);
				} else {
					return 0;
				}
			}

		}
    };

    public Boolean getCopiaPuestoPadre() {
			if (this.copiaPuestoPadre != null) {
				return this.copiaPuestoPadre;
			}
		return false;
	}

	public void setCopiaPuestoPadre(Boolean copiaPuestoPadre) {
		this.copiaPuestoPadre = copiaPuestoPadre;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		StringBuilder s = new StringBuilder();
		
		// String concatenation calls toString on the linked objects, so the output depends on how
		// those classes print themselves.
		s.append("DispositivoPuesto [puestoVenta=" + puestoVenta);
		s.append(", tipoImpresion=" + tipoImpresion);
		s.append(", dispositivo=" + dispositivo );
		s.append("]" );

		return s.toString();
	}
}
