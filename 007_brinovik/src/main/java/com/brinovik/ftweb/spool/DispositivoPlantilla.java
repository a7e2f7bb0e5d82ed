/*
 * Links a Plantilla to a Dispositivo for one TipoValorBase, identified by a Long id. The static
 * comparator sorts these links, first by device name and then by value type description.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.io.Serializable;
import java.util.Comparator;

public class DispositivoPlantilla implements Serializable {

	private static final long serialVersionUID = -2989135474810512742L;

	private Long id;
	private Plantilla plantilla;
	private Dispositivo dispositivo;
	private TipoValorBase tipoValor;
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return id;
	}

	public Plantilla getPlantilla() {
		return plantilla;
	}

	public void setPlantilla(Plantilla plantilla) {
		this.plantilla = plantilla;
	}

	public Dispositivo getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(Dispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}

	public TipoValorBase getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}
	
	// Orders by device name, then by value type description, ignoring case
	public static Comparator<DispositivoPlantilla> comparator = new Comparator<DispositivoPlantilla>() {
		
		public int compare(DispositivoPlantilla o1, DispositivoPlantilla o2) {
			// Upper-casing requires a non-null device, device name, value type and description on
			// both sides; any missing one throws a NullPointerException during sorting.
			String idDisp1 = o1.getDispositivo().getNombre().toUpperCase();
			String idDisp2 = o2.getDispositivo().getNombre().toUpperCase();
			String tipoV1 = o1.getTipoValor().getDescripcion().toUpperCase();
			String tipoV2 = o2.getTipoValor().getDescripcion().toUpperCase();
			
			// Equal device names fall through to the value type; ("CAJA1", "Efectivo") against
			// ("caja1", "EFECTIVO") gives 0 even if the two plantillas differ.
			if (!idDisp1.equals(idDisp2)) {
				return idDisp1.compareTo(idDisp2);
			} else if (!tipoV1.equals(tipoV2)) {
				return tipoV1.compareTo(tipoV2);
			} else {
				return 0;
			}
		}
	};
}
