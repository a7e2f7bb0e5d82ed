/*
 * Holds one relation between entities as a grid row, keeping each related object next to the text
 * the grid shows for it. The constructor fills both the objects and their texts from an
 * EntidadRelacionBase. The object setters for relation type, entity type and related entity
 * rewrite the matching description, so each pair stays consistent. The plain description setters
 * change only the text. GridColumnOrder lists the description properties through the COL_
 * constants, then nombre and codigo, so renaming any of those getters means updating the constants
 * and the order.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

@GridColumnOrder(order={ItemEntidadRelacionGridRow.COL_TIPO_RELACION, ItemEntidadRelacionGridRow.COL_TIPO_ENTIDAD, ItemEntidadRelacionGridRow.COL_CONVENIO, "nombre", "codigo"})
public class ItemEntidadRelacionGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {
	 
	private String nombre;
	
	private String codigo;
	
	private TipoRelacion tipoRelacion;
	
	private String tipoRelacionDesc;
	
	private TipoEntidad tipoEntidad;
	
	private String tipoEntidadDesc;
	
	private EntidadBase entidadRelacionada;
	
	private String entidadRelacionadaDesc;
	
	private Long id;
	
	// Each value equals the bean property name of a description getter, for example
	// "tipoRelacionDesc" for getTipoRelacionDesc, and GridColumnOrder uses these names to place
	// those columns first.
	public static final String COL_TIPO_RELACION = "tipoRelacionDesc";
	public static final String COL_TIPO_ENTIDAD = "tipoEntidadDesc";
	public static final String COL_CONVENIO = "entidadRelacionadaDesc";
	
	/**
	 * Construye la fila a partir de una relación de entidad existente.
	 * @param entidadRelacion
	 */
	public ItemEntidadRelacionGridRow(EntidadRelacionBase entidadRelacion){
		// The relation, its TipoRelacion, its related EntidadBase and that entity's TipoEntidad
		// are all dereferenced below, so each must be non-null or construction throws
		// NullPointerException.
		this.id = entidadRelacion.getId();
		
		this.tipoRelacion = entidadRelacion.getTipoRelacion();
		this.tipoRelacionDesc = entidadRelacion.getTipoRelacion().getDescripcion();
		
		this.entidadRelacionada = entidadRelacion.getEntidadRelacion();
		this.entidadRelacionadaDesc = entidadRelacion.getEntidadRelacion().getNombre();
		
		this.nombre = entidadRelacion.getNombre();
		this.codigo = entidadRelacion.getCodigo();
		
		// The entity type comes from the related entity, not from the relation itself, so it
		// describes the other side of the relation.
		this.tipoEntidad = entidadRelacion.getEntidadRelacion().getTipoEntidad();
		this.tipoEntidadDesc = entidadRelacion.getEntidadRelacion().getTipoEntidad().getDescripcion(); 
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Constructor por defecto.
	 */
	public ItemEntidadRelacionGridRow(){
	}
		
	// Every column in this row uses width 250, no text wrapping, no sorting and TrueEditable as
	// its editable checker.
	@GridColumn(label = "Tipo Relación", 
			wrapText = false,
			width = 250,
			sortable = false,
			editableChecker = TrueEditable.class
			)
	public String getTipoRelacionDesc() {
		return tipoRelacionDesc;
	}

	// Changes only the text; tipoRelacion keeps its value, so the two can differ after this call.
	public void setTipoRelacionDesc(String tipoRelacionDesc) {
		this.tipoRelacionDesc = tipoRelacionDesc;
	}

	public TipoRelacion getTipoRelacion() {
		return tipoRelacion;
	}

	// A null type clears the shown text to an empty string instead of leaving the previous
	// description.
	public void setTipoRelacion(TipoRelacion tipoRelacion) {
		this.tipoRelacion = tipoRelacion;
		this.tipoRelacionDesc = tipoRelacion != null?tipoRelacion.getDescripcion():"";
	}
	
	@GridColumn(label = "Tipo Entidad Relacionada", 
			wrapText = false,
			width = 250,
			sortable = false,
			editableChecker = TrueEditable.class
			)
	public String getTipoEntidadDesc() {
		return tipoEntidadDesc;
	}

	// Changes only the text; tipoEntidad keeps its value, so the two can differ after this call.
	public void setTipoEntidadDesc(String tipoEntidadDesc) {
		this.tipoEntidadDesc = tipoEntidadDesc;
	}

	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}


	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
		
		this.tipoEntidadDesc = tipoEntidad != null?tipoEntidad.getDescripcion():"";
	}
	
	@GridColumn(label = "Convenio", 
			wrapText = false,
			width = 250,
			sortable = false,
			editableChecker = TrueEditable.class
			)
	public String getEntidadRelacionadaDesc() {
		return entidadRelacionadaDesc;
	}
	
	public void setEntidadRelacionadaDesc(String entidadRelacionadaDesc) {
		this.entidadRelacionadaDesc = entidadRelacionadaDesc;
	}

	public EntidadBase getEntidadRelacionada() {
		return entidadRelacionada;
	}

	public void setEntidadRelacionada(EntidadBase entidadRelacionada) {
		this.entidadRelacionada = entidadRelacionada;
		
		// The column shows the related entity's nombre rather than a description, and null gives
		// an empty string.
		this.entidadRelacionadaDesc = entidadRelacionada != null?entidadRelacionada.getNombre():"";
	}

	@GridColumn(label = "Nombre", 
			wrapText = false,
			width = 250,
			sortable = false,
			editableChecker = TrueEditable.class
			)
	public String getNombre() {
		// A null nombre is returned as an empty string, so the cell never receives null; getCodigo
		// treats codigo the same way.
		return nombre != null?nombre:"";
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	@GridColumn(label = "Código", 
			wrapText = false,
			width = 250,
			sortable = false,
			editableChecker = TrueEditable.class
			)
	public String getCodigo() {
		return codigo != null?codigo:"";
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
}
