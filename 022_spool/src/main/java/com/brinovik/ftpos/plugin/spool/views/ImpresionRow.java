/*
 * Wraps an Impresion print job and an optional FacturaElectronica event as one row of an annotated
 * grid. The constructor copies all display values once, and each getter marked with GridColumn
 * becomes a column, placed by the class-level order list. The nested helper classes plug into
 * those columns: idEstado sets both the background color and whether the Número cell can be
 * edited, the validator checks edited numbers, and the tooltip reads eventoFE. Setters for
 * idEstado, estadoImpresion and codificacion let callers update a row in place, and equals
 * compares rows by id alone.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeShortFormatProvider;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.seguridadHiber.model.SegAccion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * The names in the order list match the property names of the annotated getters, e.g. puestoVenta
 * for getPuestoVenta.
 */
@Grid
@GridColumnOrder(order = {"puestoVenta", "descripcion", "fechaImpresion", "fechaEmision", "codificacion", "tipoImpresion",
	"importe", "estadoImpresion", "prioridad", "copias", "realizadas", "respuestaImpresora", "versionTS"})
public class ImpresionRow {
	
	// Same key as the codificacion entry in the column order list above.
	public static final String COL_CODIFICACION = "codificacion";
	private final Long id;
	private String descripcion;
	private final String tipoImpresion;
	private final String usuario;
	private final String puestoVenta;
	private final Short prioridad;
	private final Short copias;
	private final Short realizadas;
	private final Calendar fechaImpresion;
	private Calendar fechaEmision;
	private String estadoImpresion;
	// Kept apart from the descriptive estadoImpresion; the nested checker and the cell color read
	// this numeric value, not the text.
	private Short idEstado;
	private String codificacion;
	private BigDecimal importe;
	private final Impresion source;
	private final String respuestaImpresora;
	private final FacturaElectronica eventoFE;
	private String versionTS;


	// Attached only to the Número column, so editability depends on the row's current idEstado.
	public static class CodificacionChecker implements EditableChecker<ImpresionRow> {

		@Override
		public boolean check(ImpresionRow row) {
			// El número solo es editable en los estados 7 y 3
			if (7 != row.getIdEstado() &&
				3 != row.getIdEstado()) {
				return false;
			}
			return true;
		}
		
	}
	
	public static class CodificacionValidator implements DataValidator<ImpresionRow> {

		@Override
		public boolean validate(Object newValue, ImpresionRow row) {
			if (newValue == null) return false;
			// String.matches needs the whole text to match: "0001-00001234" passes, while "1-1234"
			// or "0001-00001234x" fail.
			String regex = "[0-9]{4}\\-[0-9]{8}";
			return newValue.toString().matches(regex);
		}
		
	}
	
	public static class EstadoEventoFEToolTipText extends ToolTipTextAdapter<ImpresionRow> {

		@Override
		public String getText(ImpresionRow row) {
			// Rows without an event show no tooltip.
			if (row.eventoFE == null) return null;
			return new StringBuilder("Evento de Factura Electrónica\n")
				.append("Estado: ").append(row.eventoFE.getEstadoDescripcion()).append("\n")
				.append("Fecha: ").append(ApplicationConfigurationsFormatters.formatDateTime(row.eventoFE.getFechaModificacion())).append("\n")
				.append("CAE:").append(row.eventoFE.getCae()).append("\n")
				.append("Respuesta:").append(row.eventoFE.getMensajeRespuesta())
				.toString();
		}
		
	}
	
	public static class EstadoImpresionCellColor extends CellColorAdapter<ImpresionRow> {
		
		@Override
		public Color getBackgroundColor(ImpresionRow row) {
			// Rows in state 7 get light yellow darkened by 0.1; null leaves the grid's default
			// background.
			if (row.getIdEstado() == 7) {
				return GUIHelper.getDarkerColor(GUIHelper.COLOR_LIGHT_YELLOW, 0.1f);
			}
			return null;
		}
		
	}
	
	// Returns a new empty mutable list on each call.
	public static List<ImpresionRow> nullRows() {
		return new ArrayList<ImpresionRow>();
	}

	public ImpresionRow(Impresion impresion, FacturaElectronica eventoFE) {
		this.source = impresion;
		this.id = impresion.getId();
		// The print type and the sales point must be non-null, since methods are called on them
		// without a check.
		this.tipoImpresion = impresion.getTipoImpresion().getDescripcion();
		// Jobs with no creation user show an empty user, not null.
		this.usuario = (impresion.getObjUsuarioCreacion() != null) ? impresion.getObjUsuarioCreacion().getAlias() : "";
		this.puestoVenta = impresion.getPuestoVenta().getNombre();
		this.prioridad = impresion.getPrioridad();
		this.fechaImpresion = impresion.getFechaCreacion();
		this.estadoImpresion = impresion.getEstadoImpresionDescripcion(impresion);
		this.idEstado = impresion.getEstadoImpresion();
		// Stays zero unless an operation value replaces it below.
		this.importe = BigDecimal.ZERO;
		this.copias = impresion.getCopias();
		this.realizadas = impresion.getRealizadas();
		this.respuestaImpresora = impresion.getRespuestaImpresora();
		this.eventoFE = eventoFE;
		
		// Rows linked to an operation value take their description, number, amount, issue date and
		// versionTS from it; otherwise they fall back to the security action, and fechaEmision and
		// versionTS stay null.
		OperacionValorBase ov = impresion.getOperacionValor(); 
		if (ov != null) {
			ValorBase valor = ov.getValor();
			this.fechaEmision = valor.getFechaEmision();
			
			// String.valueOf turns a null type description into "null"; a result looks like
			// "<type> - (<operation type>)".
			this.descripcion = new StringBuilder(String.valueOf(valor.getTipoValor().getDescripcion()))
				.append(" - (")
				.append(ov.getOperacion().getTipoOperacion())
				.append(")")
				.toString();
			this.codificacion = valor.getCodificacion();
			this.importe = valor.getMontoPrincipal();
			this.versionTS = ov.getOperacion().getTysVersion();
		} else {
			// If neither an operation value nor an action exists, descripcion and codificacion
			// remain null.
			SegAccion accion = impresion.getAccion();
			if (accion != null) {
				this.descripcion = accion.getDescripcion();
				// The action id, as text, fills the Número column.
				this.codificacion = accion.getId().toString();
			}
		}
	}

	public Long getId() {
		return this.id;
	}

	@GridColumn(label = "Tipo Valor", width = 250, cellColor = EstadoImpresionCellColor.class)
	public String getDescripcion() {
		return this.descripcion;
	}

	@GridColumn(label = "Impresión", cellColor = EstadoImpresionCellColor.class)
	public String getTipoImpresion() {
		return this.tipoImpresion;
	}

	public String getUsuario() {
		return this.usuario;
	}

	@GridColumn(label = "Puesto", width = 180, cellColor = EstadoImpresionCellColor.class)
	public String getPuestoVenta() {
		return this.puestoVenta;
	}

	@GridColumn(label = "Prioridad", width = 46, numberFormatPattern = "0", cellColor = EstadoImpresionCellColor.class)
	public Short getPrioridad() {
		return this.prioridad;
	}

	@GridColumn(label = "Copias", width = 46, numberFormatPattern = "0", cellColor = EstadoImpresionCellColor.class)
	public Short getCopias() {
		return this.copias;
	}

	@GridColumn(label = "Realizadas", width = 46, numberFormatPattern = "0", cellColor = EstadoImpresionCellColor.class)
	public Short getRealizadas() {
		return this.realizadas;
	}

	@GridColumn(label = "Estado", cellColor = EstadoImpresionCellColor.class,
			cellToolTipText = EstadoEventoFEToolTipText.class)
	public String getEstadoImpresion() {
		return this.estadoImpresion;
	}
	
	// Does not touch idEstado, so callers changing state must update both fields.
	public void setEstadoImpresion(String estadoImpresion) {
		this.estadoImpresion = estadoImpresion;
	}

	public Short getIdEstado() {
		return this.idEstado;
	}
	
	// Changes color and editability of this row on the next render, but not the displayed estado
	// text.
	public void setIdEstado(Short idEstado) {
		this.idEstado = idEstado;
	}

	@GridColumn(label = "F.Impresión", dateTimeFormatPattern = ZColumnDateTimeShortFormatProvider.class,
					cellColor = EstadoImpresionCellColor.class)
	public Calendar getFechaImpresion() {
		return this.fechaImpresion;
	}

	@GridColumn(label = "F.Emisión", dateTimeFormatPattern = ZColumnDateTimeShortFormatProvider.class,
					cellColor = EstadoImpresionCellColor.class)
	public Calendar getFechaEmision() {
		return this.fechaEmision;
	}

	// Unlike most columns, this one has no cell color, so state 7 does not tint it.
	@GridColumn(label = "Número",
			editableChecker = CodificacionChecker.class,
			dataValidator = CodificacionValidator.class)
	public String getCodificacion() {
		return this.codificacion;
	}
	
	public void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}

	@GridColumn(label = "Importe", cellColor = EstadoImpresionCellColor.class)
	public BigDecimal getImporte() {
		return this.importe;
	}
	
	public Impresion getSource() {
		return this.source;
	}
	
	@GridColumn(label = "Respuesta Impresora", width = 500, cellColor = EstadoImpresionCellColor.class)
	public String getRespuestaImpresora() {
		// A missing printer response is shown as an empty string.
		return this.respuestaImpresora == null ? "" : this.respuestaImpresora;
	}

	public FacturaElectronica getEventoFE() {
		return this.eventoFE;
	}
	
	@GridColumn(label = "@@VersionTS", width = 250, wrapText = false,
		hAlign = GridColumn.HorizontalAlignment.CENTER)
	public String getVersionTS() {
		return this.versionTS;
	}
	

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImpresionRow)) return false;
		ImpresionRow i = (ImpresionRow) o;
		// Two rows without ids are equal; with ids, equal only if both are present and have the
		// same long value, e.g. 5 and 5 but not 5 and null.
		if (this.getId() == null && i.getId() == null) {
			return true;
		}
		if (this.getId() != null && i.getId() != null) {
			if (this.getId().longValue() == i.getId().longValue()) {
				return true;
			} else {
				return false;	
			}
		} else {
			return false;	
		}
	}
}
