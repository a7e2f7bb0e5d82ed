/*
 * Wraps a supplier claim (a Valor) as one row of a multiselect grid of suggested claims. The row's
 * starting selection and whether its check box can be edited both depend on the provider settings
 * found through the claim's entity. The constructor reads those settings and checks whether the
 * claim's subtype is the by-amount one. If the provider's "NUNCA" flag for that kind is set, the
 * row starts unselected. SeleccionReclamosChecker, attached to the selected column, uses the
 * provider's "PREGUNTA" flag for the same kind. The displayed values are not derived from the
 * claim: callers fill them in through the setters after construction.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorProveedor;

import java.math.BigDecimal;

@GridColumnOrder(order = {"selected", "subtipoValor", "descripcion", 
		"unidadesReclamadas", "importeUnidad", "importeTotal"})
public class SeleccionReclamosSugeridosGridRow extends BaseMultiselectSearchGridRow<Valor> 
	implements OneLineBigHeaderFTPosConfiguredGridRow {
	
	private String descripcion;
	private BigDecimal unidadesReclamadas;
	private BigDecimal importeUnidad;
	private BigDecimal importeTotal;
	
	private ItemValor itemValor;
	private SubTipoValor stv;
	
	// Returns false, so the check box cannot change, when the claim already has an id above zero
	// or when editableSegunProveedor refuses. For example, a claim with id 15 is locked whatever
	// the provider says, while a claim with a null id and no provider node is editable.
	public static class SeleccionReclamosChecker implements EditableChecker<SeleccionReclamosSugeridosGridRow> {
		public boolean check(SeleccionReclamosSugeridosGridRow row) {
			if ( (row.getBaseEntity().getId() != null && row.getBaseEntity().getId() > 0) || !row.editableSegunProveedor()) {
				return false;
			} else {
				return true;
			}
		}		
	}
	
	public SeleccionReclamosSugeridosGridRow(Valor reclamo) {
		super(reclamo);
		// Rows start selected unless a provider node exists and its NUNCA flag for this claim kind
		// is set.
		boolean selected = true;
		NodoPorProveedor nxp = getNodoPorProveedor();
		if (nxp != null) {
			// For example, a by-amount claim whose provider returns true from
			// isReclamosPorImportesNUNCA starts unselected. Any other subtype is checked against
			// the units flag instead.
			if (reclamaPorImporte()) {
				if (nxp.isReclamosPorImportesNUNCA()) {
					selected = false;
				}
			} else {
				if (nxp.isReclamosPorUnidadesNUNCA()) {
					selected = false;
				} 
			}
		} 
		this.setSelected(selected);
	}
	
	// The wrapped base entity is the claim itself, so every provider and subtype lookup starts
	// here.
	public Valor getReclamo() {
		return this.getBaseEntity();
	}
	
	@GridColumn(label="Descripción",	width=240, wrapText=false, sortable=true)
	public String getDescripcion() {
		return descripcion;	
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.compras.reclamos.u_reclamadas",	
			width=120, wrapText=false, sortable=true)
	public BigDecimal getUnidadesReclamadas() {
		return unidadesReclamadas;	
	}
	public void setUnidadesReclamadas(BigDecimal unidadesReclamadas) {
		this.unidadesReclamadas = unidadesReclamadas;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.compras.reclamos.importe_u",	
			width=120, wrapText=false, sortable=true)
	public BigDecimal getImporteUnidad() {
		return importeUnidad;	
	}
	public void setImporteUnidad(BigDecimal importeUnidad) {
		this.importeUnidad = importeUnidad;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.compras.reclamos.importe_total",	
			width=120, wrapText=false, sortable=true)
	public BigDecimal getImporteTotal() {
		return importeTotal;	
	}
	public void setImporteTotal(BigDecimal importeTotal) {
		this.importeTotal = importeTotal;
	}
	
	@GridColumn(label="@@com.brinovik.ftpos.plugin.compras.reclamos.tipo_reclamo",	
			width=240, wrapText=false, sortable=true)
	public String getSubtipoValor() {
		// stv is only assigned by setSubtipoValor, so that setter must run before the grid reads
		// this column or getDisplayText. This subtype is the one shown in the grid;
		// reclamaPorImporte reads the claim's own subtype instead.
		return stv.getDescripcion();
	}
	public void setSubtipoValor(SubTipoValor stv) {
		this.stv = stv;
	}
	
	public String getDisplayText() {
		return this.stv.getDescripcion();
	}
	
	public void setItemValor(ItemValor iv) {
		this.itemValor = iv;
	}
	public ItemValor getItemValor() {
		return this.itemValor;
	}	
	
	// Only the by-amount subtype id counts as a by-amount claim; every other subtype, including a
	// null id, is treated as a by-units claim.
	private boolean reclamaPorImporte() {
		return SubTipoValor.ID_RECLAMO_A_PROVEEDOR_POR_IMPORTE.equals(getReclamo().getSubTipoValor().getId());
	}
	
	private NodoPorProveedor getNodoPorProveedor() {
		NodoPorEntidad nxe = this.getReclamo().getEntidad().getNodoPorEntidad(); //DUDA: se trae lazy o no?
		// Returns null when the entity has no node or has a node of another NodoPorEntidad kind;
		// callers treat null as "no provider rules".
		if (nxe !=null && nxe instanceof NodoPorProveedor) {
			return (NodoPorProveedor)nxe;
		} else {
			return null;
		}
	}
	
	private boolean editableSegunProveedor() {
		NodoPorProveedor nodoPorProveedor = getNodoPorProveedor();
		// Without a provider node the row stays editable and the constructor keeps it selected.
		if (nodoPorProveedor == null) {
			return true;
		} else {
			if (reclamaPorImporte()) {
				return nodoPorProveedor.isReclamosPorImportesPREGUNTA();
			} else {
				return nodoPorProveedor.isReclamosPorUnidadesPREGUNTA();
			}
		}
	}
	
	@GridColumn(label="SM +*", 
			toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", 
			editableChecker = SeleccionReclamosChecker.class, 
			width=40, sortable=true)
	@Override
	public boolean isSelected() {
		// Only attaches the column annotation, with its editability checker, to the inherited
		// selection state; the behaviour is unchanged.
		return super.isSelected();
	}
	
}
