/*
 * Presents one group membership of an entity as a grid row. Group type name, group name and
 * creation date come first in the column order, followed by audit columns for the creating user,
 * the modifying user and the modification date. The constructor copies from a GrupoEntidad, and
 * setting the group also sets its type, so the group and type names are derived together. User
 * objects and the alias shown for each are stored in separate fields by separate calls, and the
 * constructor makes both calls for both users. Audit columns name FalseEditable as their checker,
 * while the two group columns name TrueEditable.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;

@GridColumnOrder(order={ItemGrupoEntidadGridRow.COL_TIPO_GRUPO, ItemGrupoEntidadGridRow.COL_GRUPO,ItemGrupoEntidadGridRow.COL_FECHA})
public class ItemGrupoEntidadGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {
	
	private Long id;
	
	private String tipoGrupoNom;
	
	private String grupoNom;
	
	private Calendar fecha;
	
	private TipoGrupoDeEntidades tipoGrupoDeEntidades;
	
	private GrupoDeEntidades grupoDeEntidades;
	
	// These names match the getters of the first three columns and fix their order; the COL_
	// constants declared for the audit columns are not listed in GridColumnOrder.
	public static final String COL_TIPO_GRUPO = "tipoGrupoNom";
	public static final String COL_GRUPO = "grupoNom";
	public static final String COL_FECHA = "fecha";
	
	  private String usuarioCreacionNom;
	  private String usuarioModificacionNom;
	  private SegUsuario objUsuarioCreacion;
	  private SegUsuario objUsuarioModificacion;
	  private Calendar fechaModificacion;
	  
	  public static final String COL_USUARIO_CREACION = "usuarioCreacionNom";
	  
	  public static final String COL_USUARIO_MODIFICACION = "usuarioModificacionNom";
	  public static final String COL_FECHA_MODIFICACION = "fechaModificacion";
	  
	  public ItemGrupoEntidadGridRow(GrupoEntidad ge)
	  {
	    this.id = ge.getId();
	    
	    // setGrupoDeEntidades dereferences the group and its type, so a GrupoEntidad without a
	    // group, or a group without a type, throws NullPointerException here.
	    setGrupoDeEntidades(ge.getGrupo());
	    
	    this.fecha = ge.getFechaCreacion();
	    
	    setUsuarioCreacion(ge.getObjUsuarioCreacion());
	    setUsuarioModificacion(ge.getObjUsuarioModificacion());
	    
	    this.fechaModificacion = ge.getFechaModificacion();
	    
	    // The alias setters skip null users, so a missing creator or modifier leaves that name
	    // null on a newly built row.
	    setUsuarioCreacionNom(ge.getObjUsuarioCreacion());
	    setUsuarioModificacionNom(ge.getObjUsuarioModificacion());
	  }
	  
	public ItemGrupoEntidadGridRow(){
		
	}
	
	public Long getId() { 
		return id;
	}
	
	
		 
	// Requires a non-null type, because its name is read right away to fill tipoGrupoNom.
	public void setTipoGrupoDeEntidades(TipoGrupoDeEntidades tipoGrupoDeEntidades) {
		this.tipoGrupoDeEntidades = tipoGrupoDeEntidades;
		this.tipoGrupoNom=tipoGrupoDeEntidades.getNombre();
	}

	public TipoGrupoDeEntidades getTipoGrupoDeEntidades() {
		return tipoGrupoDeEntidades;
	}
	
	// Sets the type through its own setter first, then the group name; for example, a group named
	// "Norte" whose type is named "Zona" leaves tipoGrupoNom "Zona" and grupoNom "Norte".
	public void setGrupoDeEntidades(GrupoDeEntidades grupoDeEntidades) {
		this.grupoDeEntidades = grupoDeEntidades;
		this.setTipoGrupoDeEntidades(grupoDeEntidades.getTipoGrupo());
		this.grupoNom=grupoDeEntidades.getNombre();
		
	}
	public GrupoDeEntidades getGrupoDeEntidades() {
		return grupoDeEntidades;
	}
	
	
	@GridColumn(label = "Tipo de Grupo", 
			width = 230,
			editableChecker = TrueEditable.class)
	public String getTipoGrupoNom() {
		return tipoGrupoNom;
	}
	
	// Changes only the text; tipoGrupoDeEntidades keeps its value, so the two can differ after
	// this call.
	public void setTipoGrupoNom(String tipoGrupo){
		this.tipoGrupoNom=tipoGrupo;
	}
	
	@GridColumn(label = "Grupo",
			width = 230 ,	
			editableChecker = TrueEditable.class)

	public String getGrupoNom() {
		return grupoNom;
	}
	
	public void setGrupoNom(String grupo){
		this.grupoNom=grupo;
	}

	@GridColumn(label = "@@FechaCreacion",
			width = 180 ,
			editableChecker = FalseEditable.class)

	public Calendar getFecha() {
		return fecha;
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	@GridColumn(label = "@@UsuarioCreacion",
			width = 150, 
			editableChecker = FalseEditable.class)
	public String getUsuarioCreacionNom()
	  {
	    return this.usuarioCreacionNom;
	  }
	  
	  // A null user leaves the previous alias in place rather than clearing it.
	  public void setUsuarioCreacionNom(SegUsuario usuario)
	  {
	    if (usuario != null) {
	      this.usuarioCreacionNom = usuario.getAlias();
	    }
	  }
	  
	  // Returns the alias stored by setUsuarioModificacionNom, not the SegUsuario object held in
	  // objUsuarioModificacion.
	  @GridColumn(label = "@@UsuarioModificacion", width=150, editableChecker=FalseEditable.class)
	  public String getUsuarioModificacion()
	  {
	    return this.usuarioModificacionNom;
	  }
	  
	  public void setUsuarioModificacionNom(SegUsuario usuario)
	  {
	    if (usuario != null) {
	      this.usuarioModificacionNom = usuario.getAlias();
	    }
	  }
	  
	  @GridColumn(label = "@@FechaModificacion", width=180, editableChecker=FalseEditable.class)
	  public Calendar getFechaModificacion()
	  {
	    return this.fechaModificacion;
	  }
	  
	  public void setFechaModificacion(Calendar fechaModificacion)
	  {
	    this.fechaModificacion = fechaModificacion;
	  }
	 
	 public SegUsuario getUsuarioCreacion()
	 {
	   return objUsuarioCreacion;
	 }
	  
	 public void setUsuarioCreacion(SegUsuario objUsuarioCreacion)
	 {
	   this.objUsuarioCreacion = objUsuarioCreacion;
	 }
	  
	 // Delegates to setObjUsuarioModificacion, so both setters write the same field; unlike the
	 // alias setter, it stores null as given.
	 public void setUsuarioModificacion(SegUsuario objUsuarioModificacion)
	 {
	   setObjUsuarioModificacion(objUsuarioModificacion);
	 }
	 	 
	 public SegUsuario getObjUsuarioModificacion() 
	 {
		return this.objUsuarioModificacion;
	 }
	
	 public void setObjUsuarioModificacion(SegUsuario objUsuarioModificacion) 
	 {
		this.objUsuarioModificacion = objUsuarioModificacion;
	 }

}
