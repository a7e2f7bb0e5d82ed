/*
 * Grid row model for one address. The constructor copies the fields of a Direccion and precomputes
 * text descriptions for its provincia, traceability entity type and zona, because the grid shows
 * those three as strings. GridColumnOrder sets the column order by property name, and each
 * GridColumn getter supplies the label, the width and an editable checker. Plain text getters
 * return "" instead of null, but the three description getters can return null. Setting provincia,
 * tipoEntidadTz or zona through its setter also refreshes the matching description, so the object
 * and its text stay in step.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;

/**
 * Each name matches the property of a GridColumn getter, for example "provinciaDesc" for
 * getProvinciaDesc; id, provincia, tipoEntidadTz and zona get no column.
 */
@GridColumnOrder(order={
		"calle", 
		"entreCalle",
		"numero",
		"piso",
		"dpto",
		"cp",
		"localidad",
		"provinciaDesc",
		"gln",
		"tipoEntidadTzDesc",
		"zonaDesc"
})
public class ItemDireccionGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	private String calle;
	private String entreCalle;
	private String numero;
	private String piso;
	private String dpto;
	private String cp;
	private String localidad;
	private String gln;
	private Long   id;
	private Provincia provincia;
	// Starts as null and is replaced only when the Direccion has a zona.
	private GrupoDeDirecciones zona = null;
	
	private TipoEntidadTrazabilidad tipoEntidadTz;
	
	// These values equal the three description column names listed in GridColumnOrder.
	public final static String COL_PROVINCIA = "provinciaDesc";
	public final static String COL_TIPO_ENTIDAD_TZ = "tipoEntidadTzDesc";
	public final static String COL_ZONA = "zonaDesc";
	
	// Display text that is derived from the objects above; setting the text alone leaves those
	// objects unchanged.
	private String provinciaDesc;
	private String tipoEntidadTzDesc;
	private String zonaDesc;
	
    // direccion must be non-null. A null provincia, tipoTz or zona leaves the matching description
    // null, so a Direccion without a zona gives a null Zona cell.
    public ItemDireccionGridRow(Direccion direccion) {
		this.calle = direccion.getCalle();
		this.entreCalle = direccion.getEntreCalle();
		this.numero = direccion.getNumero();
		this.piso = direccion.getPiso();
		this.dpto = direccion.getDepartamento();
		this.cp = direccion.getCodigoPostal();
		this.localidad = direccion.getLocalidad();
		this.provincia = direccion.getProvincia();
		this.gln = direccion.getGln();
		this.tipoEntidadTz = direccion.getTipoTz();
		this.id = direccion.getId();
		if (direccion.getZona() != null){
			this.zona = direccion.getZona();
		}
		
		if(provincia != null){
			provinciaDesc = provincia.getDescripcion();
		}
		tipoEntidadTzDesc = (null == tipoEntidadTz)?null:tipoEntidadTz.getDescripcion();
		zonaDesc = (null == zona)?null:zona.getNombre();
	}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	// Leaves every field null, so the text getters return "" and the description getters return
	// null.
	public ItemDireccionGridRow() {
	}

	@GridColumn(label = "Calle", width = 230, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getCalle() {
		// A null field reads back as "", so the cell shows blank instead of null.
		return calle != null ? calle : "";
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}
	
	@GridColumn(label = "Entre calle", width = 230, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getEntreCalle() {
		return entreCalle != null ? entreCalle : "";
	}

	public void setEntreCalle(String entreCalle) {
		this.entreCalle = entreCalle;
	}
	
	@GridColumn(label = "Nro", width = 100, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getNumero() {
		return numero != null ? numero : "";
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	@GridColumn(label = "Piso", width = 60, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getPiso() {
		return piso != null ? piso : "";
	}

	public void setPiso(String piso) {
		this.piso = piso;
	}
	
	@GridColumn(label = "Dpto", width = 60, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getDpto() {
		return dpto != null ? dpto : "";
	}

	public void setDpto(String dpto) {
		this.dpto = dpto;
	}
	
	@GridColumn(label = "CP", width = 60, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getCp() {
		return cp != null ? cp : "";
	}

	public void setCp(String cp) {
		this.cp = cp;
	}
	
	@GridColumn(label = "Localidad", width = 230, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getLocalidad() {
		return localidad != null ? localidad : "";
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	
	@GridColumn(label = "GLN", width = 180, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getGln() {
		return gln != null ? gln : "";
	}

	public void setGln(String gln) {
		this.gln = gln;
	}

	@GridColumn(label = "Provincia", width = 250, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getProvinciaDesc() {
		return provinciaDesc;
	}
	
	public Provincia getProvincia(){
		return this.provincia;
	}
	
	// provincia must be non-null, because its description is read at once to refresh the Provincia
	// column.
	public void setProvincia(Provincia provincia){
		this.provincia = provincia;
		setProvinciaDesc(provincia.getDescripcion());
	}
	
	public void setProvinciaDesc(String provinciaDesc) {
		this.provinciaDesc = provinciaDesc;
	}
	
	@GridColumn(label = "Tipo Entidad Trazabilidad", width = 250, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getTipoEntidadTzDesc() {
		return tipoEntidadTzDesc;
	}
	
	public TipoEntidadTrazabilidad getTipoEntidadTz() {
		return tipoEntidadTz;
	}

	// tipoEntidadTz must be non-null, because its description is read at once to refresh the
	// traceability type column.
	public void setTipoEntidadTz(TipoEntidadTrazabilidad tipoEntidadTz) {
		this.tipoEntidadTz = tipoEntidadTz;
		setTipoEntidadTzDesc(tipoEntidadTz.getDescripcion());
	}

	public void setTipoEntidadTzDesc(String tipoEntidadTzDesc) {
		this.tipoEntidadTzDesc = tipoEntidadTzDesc;
	}
	
	@GridColumn(label = "Zona", width = 200, wrapText = false, sortable = false, editableChecker = TrueEditable.class)
	public String getZonaDesc() {
		return zonaDesc;
	}
	
	public GrupoDeDirecciones getZona() {
		return this.zona;
	}
	
	// zona must be non-null, because its name is read at once to refresh the Zona column.
	public void setZona(GrupoDeDirecciones zona) {
		this.zona = zona;
		setzonaDesc(zona.getNombre());
	}
	
	// Sets only the Zona text; the zona object keeps its current value.
	public void setzonaDesc(String zonaDesc) {
		this.zonaDesc = zonaDesc;
	}
}
