/*
 * Wraps one DispositivoPuesto as a grid row, exposing its print type, sale point and device. It
 * also tracks whether the device has been changed since the entity was last set.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.Comparator;

/**
 * This class serves as the row object for the NatTable grid.
 *
 */
@Grid
public class AsignacionRow implements Comparable<AsignacionRow>{
	/**
	 * Most getters and setDispositivo dereference this, so it must be non-null before they are
	 * used.
	 */
	private DispositivoPuesto dispositivoPuesto;
	
	private boolean isDirty = false;

    /**
     * Leaves the entity null; used as a reusable probe for binary searches, where
     * setDispositivoPuesto fills it in.
     */
    public AsignacionRow() {
	}

    public AsignacionRow(DispositivoPuesto dispositivoPuesto) {
		this.dispositivoPuesto = dispositivoPuesto;
	}

	public Long getId() {
		return dispositivoPuesto.getId();
	}
	
	public DispositivoPuesto getDispositivoPuesto() {
		return dispositivoPuesto;
	}
	
	public void setDispositivoPuesto(DispositivoPuesto dispositivoPuesto) {
		this.dispositivoPuesto = dispositivoPuesto;
		// Loading a new entity resets the dirty flag; only setDispositivo raises it.
		this.isDirty = false;
	}

    @GridColumn(label = "Tipo Impresion", sortable = true)
    public TipoImpresion getTipoImpresion() {
        return dispositivoPuesto.getTipoImpresion();
    }
    public void setTipoImpresion(TipoImpresion tipoImpresion) {
    }
	
	public Dispositivo getDispositivo() {
        return dispositivoPuesto.getDispositivo();
    }
    public void setDispositivo(Dispositivo dispositivo) {
    	// Assigning a device directly stops the entry counting as copied from the parent sale
    	// point, which the grid would otherwise paint yellow.
    	dispositivoPuesto.setDispositivo(dispositivo);
    	dispositivoPuesto.setCopiaPuestoPadre(false);
    	this.isDirty = true;
    }
	
    public PuestoVentaThin getPuestoVenta() {
        return (PuestoVentaThin)dispositivoPuesto.getPuestoVenta();
    }
    public void setPuestoVenta(PuestoVentaThin puestoVentaThin) {
    }
    
    public boolean isInstalled() {
        // A row without a device counts as neither installed nor running.
        return (dispositivoPuesto.getDispositivo() == null) ? false : dispositivoPuesto.getDispositivo().getIsInstalled();
    }

    public boolean isRunning() {
        return (dispositivoPuesto.getDispositivo() == null) ? false : dispositivoPuesto.getDispositivo().getIsRunning();
    }
    
    public boolean isDirty() {
    	return isDirty;
    }
    
    /**
     * Orders rows by their wrapped entities alone. compareTo uses it too, so natural sorting and
     * comparator-based searches agree.
     */
    public static Comparator<AsignacionRow> comparator = new Comparator<AsignacionRow>() {
	   public int compare(AsignacionRow o1, AsignacionRow o2) {
		   return DispositivoPuesto.comparator.compare(o1.getDispositivoPuesto(), o2.getDispositivoPuesto());
	   }
    };

	@Override
	public int compareTo(AsignacionRow arg) {
		return AsignacionRow.comparator.compare(this, arg);
	}
}
