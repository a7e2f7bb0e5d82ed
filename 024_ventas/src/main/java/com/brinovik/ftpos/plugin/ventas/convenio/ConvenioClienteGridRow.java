/*
 * Adapts one EntidadRelacion into a row of a search grid. Each annotated getter derives one
 * column's text from the wrapped relation, which it reads through getBaseEntity. The keys in
 * GridColumnOrder match the getter property names and set the column order. Only a missing
 * relation type or entity type falls back to an empty string. Every other getter dereferences its
 * path directly, so each object along that path must be non-null.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

@GridColumnOrder(order={ConvenioClienteGridRow.TIPO_RELACION,ConvenioClienteGridRow.TIPO_ENTIDAD, ConvenioClienteGridRow.NOMBRE_ENTIDAD, ConvenioClienteGridRow.CODIGO, ConvenioClienteGridRow.NOMBRE, ConvenioClienteGridRow.NODO})
public class ConvenioClienteGridRow extends BaseSearchGridRow<EntidadRelacion>
{
	public static final String TIPO_RELACION = "tipoRelacion";
	public static final String TIPO_ENTIDAD = "tipoEntidad";
	public static final String NOMBRE_ENTIDAD = "nombreEntidad";
	public static final String CODIGO = "codigo";
	public static final String NOMBRE = "nombre";
	public static final String NODO = "nodo";

	public ConvenioClienteGridRow(EntidadRelacion entidadRelacion)
	{
		super(entidadRelacion);
	}

	@GridColumn(label = "Tipo Relación", width = 150)
	public String getTipoRelacion()
	{
		TipoRelacion tr = getBaseEntity().getTipoRelacion();
		// Formats the type as "name (code)", e.g. name "X" and code "7" give "X (7)".
		return tr != null ? tr.getNombre() + " (" + tr.getCodigo() + ")" : "";
	}

	@GridColumn(label = "Tipo Entidad", width = 150)
	public String getTipoEntidad()
	{
		// This reads the related entity of the relation, which must be non-null. Only its type may
		// be absent.
		TipoEntidad tipoEntidad = getBaseEntity().getEntidadRelacion().getTipoEntidad();
		return tipoEntidad != null ? tipoEntidad.getDescripcion() : "";
	}

	@GridColumn(label = "Nombre Entidad", width = 400)
	public String getNombreEntidad()
	{
		return getDescripcionEntidad(getBaseEntity().getEntidadRelacion());
	}

	protected String getDescripcionEntidad(Entidad entidad)
	{
		// Builds "name (code - creation node name)", e.g. "A (12 - N1)". The entity and its
		// creation node must be non-null.
		String entidadNombre = entidad.getNombre()+" ("+entidad.getCodigo()+" - "+entidad.getNodoCreacion().getNombre()+")";
		if (entidad.isTipoEntidadPlanObraSocial()) {
			// The cast holds because the type check above passed. Plans get their obra social
			// short name in front, e.g. "OS - A (12 - N1)".
			PlanObraSocial pos = (PlanObraSocial)entidad;
			entidadNombre = pos.getObraSocial().getNombreCorto()+" - "+entidadNombre;
		}
		return entidadNombre;
	}

	@GridColumn(label = "Código", width = 100)
	public String getCodigo()
	{
		return getBaseEntity().getCodigo();
	}

	@GridColumn(label = "Nombre", width = 200)
	public String getNombre()
	{
		return getBaseEntity().getNombre();
	}

	@GridColumn(label = "Nodo", width = 100, showColumn = ShowColumn.class)
	public String getNodo()
	{
		return getBaseEntity().getNodo().getDescripcion();
	}

	// Its show() returns false on every call. It is attached to the Nodo column through
	// showColumn.
	public static class ShowColumn implements ShowColumnValidator
	{
		@Override
		public boolean show()
		{
			return false;
		}
	}
}
