/*
 * Grid row for one caja, with its columns ordered by GridColumnOrder. Code and name come from the
 * caja. Estado, cajero, rendición and apertura come from the optional open rendición valor. When
 * the rendición is null, the row shows "Disponible" and leaves the other three columns empty.
 */
package com.brinovik.ftpos.commons.search.caja;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.grid.FormatProvider;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.text.Format;
import java.util.Calendar;

/**
 * Each name matches an annotated getter below, for example getApertura gives apertura.
 */
@GridColumnOrder(order={"codigo", "nombre", "estado", "cajero", "rendicion", "apertura"})
public class CajaSearchGridRow extends EntidadBaseSearchGridRow<Caja> {
	
	// Null when the caja has no open rendición, and every rendición-based getter checks it first.
	private final Valor rendicion;

	public CajaSearchGridRow(Caja caja, Valor rendicion) {
		super(caja);
		this.rendicion = rendicion;
	}
	
	public Caja getCaja() {
		return this.getBaseEntity();
	}

	@GridColumn(label = "Código", width=100, sortable=true)
	public String getCodigo() {
		return this.getCaja().getCodigo();
	}

	@GridColumn(label = "Nombre", width=150, wrapText=false, sortable=true)
	public String getNombre() {
		return this.getCaja().getNombre();
	}
	
	@GridColumn(label = "Estado", width=150, wrapText=false, sortable=true)
	public String getEstado() {
		// Any non-null rendición marks the caja as in use.
		return this.rendicion != null ? "En Uso" : "Disponible";
	}
	
	@GridColumn(label = "Cajero", width=150, wrapText=false, sortable=true)
	public String getCajero() {
		if(this.rendicion == null) {
			return null;
		}
		// Alias of the user who created the rendición.
		return this.rendicion.getObjUsuarioCreacion().getAlias();
	}

	@GridColumn(label = "Rendición", width=80, wrapText=false, sortable=true)
	public String getRendicion() {
		if(this.rendicion == null) {
			return null;
		}
		return this.rendicion.getCodificacion();
	}
	
	@GridColumn(label = "Apertura", 
			width=150, wrapText=false,  
			sortable=true, 
			dateTimeFormatPattern=ZColumnDateTimeShortFormatProvider.class)
	public Calendar getApertura() {
		if(this.rendicion == null) {
			return null;
		}
		// Creation time of the rendición, formatted by the provider class named in the annotation.
		return this.rendicion.getFechaCreacion();
	}
	
	// Referenced by class in the apertura column annotation, it returns the shared application
	// DATE_TIME_FORMAT.
	public static class ZColumnDateTimeShortFormatProvider implements FormatProvider {
		public Format getFormat() {
			return ApplicationConfigurationsFormatters.DATE_TIME_FORMAT;
		}
	}

}
