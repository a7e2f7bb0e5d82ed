/*
 * Holds one convenio line of a sale as a grid row. The row wraps an OperacionValorAdapterConvenio,
 * mirrors its entity, plan and treatment into display fields, and writes plan and treatment
 * changes back to the adapter. setConvenio is the entry point: it routes the adapter's entity to
 * setPlan or setEntidad, which recompute the entity and plan names, then copies the treatment and
 * fills Receta data. The static view and model are shared by every row, and the editable checker
 * reads them. prev and next chain rows to each other.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.eclipse.ui.IWorkbenchPart;

@GridColumnOrder(order = { ConvenioGridRow.NOMBRE_ENTIDAD, ConvenioGridRow.NOMBRE_PLAN, ConvenioGridRow.TIPO_TRATAMIENTO, ConvenioGridRow.PROTOTIPO })
public class ConvenioGridRow implements DefaultFTPosConfiguredGridRow
{
	public static final String NOMBRE_ENTIDAD = "nombreEntidad";
	public static final String NOMBRE_PLAN = "nombrePlan";
	public static final String TIPO_TRATAMIENTO = "tipoTratamiento";
	public static final String PROTOTIPO = "prototipo";

	private Entidad entidad;
	private TipoTratamiento tipoTratamiento;
	private OperacionValorAdapterConvenio ovaConvenio;
	private EntidadRelacion entidadRelacion;
	private String nombreEntidad;
	private String nombrePlan;
	// These are shared across all rows. The checker reaches model only when the entity is null and
	// the view is zoomed, so model must be set before that case occurs.
	private static IWorkbenchPart view;
	private static OperacionModel model;
	
	// These links are only stored here; callers maintain the chain.
	private ConvenioGridRow prev, next;

	public static class EntidadNombreEditableChecker implements EditableChecker<ConvenioGridRow>
	{
		@Override
		public boolean check(ConvenioGridRow row)
		{
			// The entity name cell is editable only for a row without an entity, in a zoomed view,
			// with editing of convenios allowed by the model.
			if (row.getEntidad() == null && RCPUtils.isZoomed(view) && model.permiteEditarConvenios())
			{
				return true;
			}

			return false;
		}
	}
	
	// These flags are only stored and read through their accessors in this class.
	private boolean prototiposMostrados = false;
	private boolean coseguroObligatorio = false;

	public ConvenioGridRow()
	{
	}

	public ConvenioGridRow(OperacionValorAdapterConvenio convenio)
	{
		setConvenio(convenio);
	}

	@GridColumn(editableChecker = EntidadNombreEditableChecker.class, width = 200, label = "@@entidad", hAlign = GridColumn.HorizontalAlignment.LEFT)
	public String getNombreEntidad()
	{
		return nombreEntidad;
	}

	public void setNombreEntidad(String nombreEntidad)
	{
		this.nombreEntidad = nombreEntidad;
	}

	@GridColumn(width = 200, label = "@@com.brinovik.ftpos.plugin.ventas.convenio.Plan", hAlign = GridColumn.HorizontalAlignment.LEFT)
	public String getNombrePlan()
	{
		return nombrePlan;
	}

	public void setNombrePlan(String nombrePlan)
	{
		this.nombrePlan = nombrePlan;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}

	public void setEntidad(Entidad entidad)
	{
		// Keep the current entity if it is the same one and already fully loaded
		if (entidad != null && this.entidad != null && entidad.getId().equals(this.entidad.getId()) && !(this.entidad instanceof EntidadThin))
		{
			return;
		}

		// A null argument clears the entity and its name. A different id, or a current
		// EntidadThin, replaces the entity and recomputes the name.
		this.entidad = entidad;
		resetNombreEntidad();
	}

	public Entidad getEntidad()
	{
		return entidad;
	}

    public void resetNombreEntidad() {
    	
        String nombreEntidad = null;
        if (entidad!=null) {
        	
            // For plans the name comes from the plan's obra social, e.g. name "OS", anulación "A",
            // external code "9" and node N give "OS (A) (9 - N)". Without an external code it
            // gives "OS (A) (N)". The node is appended as its string form.
            if (entidad.isTipoEntidadPlanObraSocial()) {            	
                ObraSocial os = getPlan().getObraSocial();
                nombreEntidad = os.getNombre()+getSufijoAnulacion(ovaConvenio)+" ("+(os.getCodigoExterno()!=null?os.getCodigoExterno()+" - ":"")+os.getNodoCreacion()+")";
            } else
                nombreEntidad = entidad.getNombre() + getSufijoAnulacion(ovaConvenio);
        }
        setNombreEntidad(nombreEntidad);
    }
	
	private String getSufijoAnulacion(OperacionValorAdapterConvenio ovaC)
	{
		if (ovaC == null)
		{
			return "";
		}
		
		String anulacion = ovaC.getAnulacion();
		// A null or empty anulación adds no suffix.
		return (anulacion != null && !anulacion.isEmpty()) ? " (" + anulacion + ")" : "";
	}

	public void setPlan(PlanObraSocial plan)
	{
		// The plan is assigned directly, skipping setEntidad's same-entity check. It is also
		// pushed to the adapter, so getConvenio() must be non-null here. A null plan clears both
		// names.
		entidad = plan;
		getConvenio().setEntidad(plan);
		setNombrePlan(plan != null ? plan.getNombre()+" ("+(plan.getCodigoExterno()!=null?plan.getCodigoExterno()+" - ":"")+plan.getNodoCreacion()+")" : null);
		resetNombreEntidad();
	}

	public ObraSocial getObraSocial()
	{
		if(entidad==null)
			return null;
		
		// An obra social is returned as itself and a plan yields its parent obra social. Any other
		// type yields null.
		return entidad.isTipoEntidadObraSocial() ? (ObraSocial)entidad : entidad.isTipoEntidadPlanObraSocial() ? ((PlanObraSocial)entidad).getObraSocial() : null;
	}

	public PlanObraSocial getPlan()
	{
		if(entidad==null)
			return null;
		
		return entidad.isTipoEntidadPlanObraSocial() ? (PlanObraSocial)entidad : null;
	}

	@GridColumn(width = 100, label = "@@prototipo", hAlign = GridColumn.HorizontalAlignment.CENTER)
	public char getPrototipo()
	{
		// Every row returns the constant 'P'.
		return 'P';
	}

	public OperacionValorAdapterConvenio getConvenio()
	{
		return ovaConvenio;
	}

	public void setConvenio(OperacionValorAdapterConvenio ovaConvenio)
	{
		this.ovaConvenio = ovaConvenio;

		if (ovaConvenio != null)
		{
			Entidad nuevaEntidad = ovaConvenio.getEntidad();
			// The adapter's entity must be non-null.
			if (nuevaEntidad.isTipoEntidadPlanObraSocial())
			{
				setPlan((PlanObraSocial)nuevaEntidad);
			}
			else
			{
				setEntidad(nuevaEntidad);
			}

			// The treatment is written back into the same convenio unico it came from, which
			// leaves it unchanged.
			setTipoTratamiento(ovaConvenio.getConvenioUnico().getTipoTratamiento());
		}

		setDatosAdicionales();
	}

	// This only stores the relation. It takes effect on the next setConvenio, since only that
	// method calls setDatosAdicionales.
	public void setEntidadRelacion(EntidadRelacion entidadRelacion)
	{
		this.entidadRelacion = entidadRelacion;
	}

	private void setDatosAdicionales()
	{
		// Runs only when a relation was set earlier and the convenio unico is a Receta. The cast
		// through Object lets Java accept the type test and cast regardless of the declared type.
		// The relation's code and name become the affiliate number and name.
		if (entidadRelacion != null && ovaConvenio != null && (Object)ovaConvenio.getConvenioUnico() instanceof Receta)
		{
			Receta receta = (Receta)(Object)ovaConvenio.getConvenioUnico();
			receta.setNumeroAfiliado(entidadRelacion.getCodigo());
			receta.setNombreAfiliado(entidadRelacion.getNombre());
		}
	}

	public static void setView(IWorkbenchPart view)
	{
		ConvenioGridRow.view = view;
	}

	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.ventas.convenio.Tratamiento", hAlign = GridColumn.HorizontalAlignment.CENTER)
	public TipoTratamiento getTipoTratamiento()
	{
		return tipoTratamiento;
	}

	public void setTipoTratamiento(TipoTratamiento tipoTratamiento)
	{
		this.tipoTratamiento = tipoTratamiento;

		if (ovaConvenio != null)
		{
			// This keeps the adapter's convenio unico in step with the grid cell.
			ovaConvenio.getConvenioUnico().setTipoTratamiento(tipoTratamiento);
		}
	}

	public ConvenioGridRow getPrev()
	{
		return prev;
	}

	public void setPrev(ConvenioGridRow prev)
	{
		this.prev = prev;
	}

	public ConvenioGridRow getNext()
	{
		return next;
	}

	public void setNext(ConvenioGridRow next)
	{
		this.next = next;
	}

	public static void setModel(OperacionModel model)
	{
		ConvenioGridRow.model = model;
	}

   public boolean isPrototiposMostrados()
    {
        return prototiposMostrados;
    }

    public void setPrototiposMostrados(boolean prototiposMostrados)
    {
        this.prototiposMostrados = prototiposMostrados;
    }
    
	public boolean isCoseguroObligatorio() {
		return coseguroObligatorio;
	}
	
	public void setCoseguroObligatorio(boolean coseguroObligatorio) {
		this.coseguroObligatorio = coseguroObligatorio;
	}

}
