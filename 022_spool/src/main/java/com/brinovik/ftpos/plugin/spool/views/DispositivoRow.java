/*
 * Wraps a Dispositivo entity as one row of an annotated grid. When the source is set, its display
 * values are copied into fields, and getters expose them with @GridColumn annotations that give
 * column labels, widths and sort flags. Every setter, and setSource itself, raises the changed
 * flag. hasChange also compares the installed and running snapshots with the live source, and
 * resetChange takes a fresh snapshot and clears the flag. Rows are equal by id and ordered by id,
 * which lets the view sort and binary-search them, and EstadoColor picks each cell's background
 * from the row's name and state id.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

@Grid
@GridColumnOrder(order = { "nombre", "tipo", "estado", "puerto", "baudios", "puesto", "importeMaxTicket", "importeMaxTicketFactura",
    "ajusteDeImpresiones", "anchoMaximo", "longitudPagina", "margenIzquierdo", "filasAjuste"})
public class DispositivoRow implements Comparable<DispositivoRow>, OneLineBigHeaderFTPosConfiguredGridRow {

	// Identity used by equals and compareTo; a null id counts as -1 when ordering.
	private Long id;
	private String nombre;
	// Numeric state read by EstadoColor (0 paints the cell light red) and by the view, which drops
	// rows whose state is IGNORADO.
	private Long idEstado;
	// State text shown in the Estado column; it is null whenever the source has no state.
	private String estado;
	private String tipo;
	private String puerto;
	private String baudios;
	private String puesto;
	// Snapshot of the source's installed flag, taken by setSource and resetChange; hasChange
	// compares it with the live value, while isInstalled() reads the source directly.
	private boolean isInstalled;
	// Snapshot of the running flag, kept the same way as the installed flag.
	private boolean isRunning;
	private BigDecimal importeMaxTicket;
	private BigDecimal importeMaxTicketFactura;
	private Short ajusteDeImpresiones;
	private Short anchoMaximo;
	private Short margenIzquierdo;
	private String longitudPagina;
	private Short filasAjuste;
	
	// Entity the row was built from; isInstalled(), isRunning(), hasChange and resetChange all
	// dereference it, so they need a non-null source.
	protected Dispositivo source;
	// Raised by setSource and by every setter, and cleared only by resetChange.
	protected boolean changed;

	// A new row starts with changed set, because setSource raises it.
	public DispositivoRow(Dispositivo dispositivo) {
		super();
		setSource(dispositivo);
	}
	
	// True if any setter ran since the last resetChange, or if the source's installed or running
	// flag moved away from its snapshot; e.g. the entity switches to running while the snapshot
	// still holds false, so the result is true.
	public boolean hasChange() {
		if ( isInstalled != source.getIsInstalled() || isRunning != source.getIsRunning() || changed )
			return true;
		return false;
	}

	// Re-snapshots both flags from the source and clears changed, so hasChange reports false until
	// something changes again.
	public void resetChange() {
		isInstalled = source.getIsInstalled();
		isRunning = source.getIsRunning();
		changed = false;
	}
	
	public Dispositivo getSource() {
		return source;
	}

	// With a null entity only the reference is replaced and the old field values stay. Tipo and
	// puesto are overwritten only when the entity has a type description or a sales point name;
	// otherwise they keep their previous value. Ends by setting changed in every case.
	public void setSource(Dispositivo dispositivo) {
		this.source = dispositivo;
		
		if (dispositivo != null) {
			this.id = dispositivo.getId();
			this.nombre = dispositivo.getNombre();
			
			if ( dispositivo.getTipoDispositivo()!= null && dispositivo.getTipoDispositivo().getDescripcion() != null ) {
				this.tipo = dispositivo.getTipoDispositivo().getDescripcion();
			}
			
			// The state id and the state text both become null when the entity has no state.
			this.idEstado = dispositivo.getEstado() == null ? null : dispositivo.getEstado().getId();
			this.estado = dispositivo.getEstado() == null ? null : dispositivo.getEstadoDispositivoDesc();
			
			this.puerto = dispositivo.getPuerto();
			this.baudios = dispositivo.getBaudios();
			
			if (dispositivo.getPuestoVenta() != null && dispositivo.getPuestoVenta().getNombre() != null) {
				// Goes through setPuesto, which also sets changed; this has no extra effect,
				// because changed is set at the end anyway.
				setPuesto(dispositivo.getPuestoVenta().getNombre());
			}
			
			this.isInstalled = dispositivo.getIsInstalled();
			this.isRunning = dispositivo.getIsRunning();
			
			this.importeMaxTicket = dispositivo.getImporteMaxTicket();
			this.importeMaxTicketFactura = dispositivo.getImporteMaxTicketFactura();
			
			this.ajusteDeImpresiones = dispositivo.getAjusteImpresiones();
			this.anchoMaximo = dispositivo.getAnchoMaximo();
			this.margenIzquierdo = dispositivo.getMargenIzquierdo();
			this.longitudPagina = dispositivo.getLongitudPagina();
			this.filasAjuste = dispositivo.getFilasAjuste();
		}
		
		changed = true;		
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
		changed = true;
	}

	@GridColumn(label = "Nombre", sortable = true, cellColor = EstadoColor.class, width=200)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
		changed = true;
	}

	@GridColumn(label = "Tipo", sortable = true, wrapText=false, cellColor = EstadoColor.class)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		changed = true;
	}
	
	@GridColumn(label = "Estado", sortable = true, cellColor = EstadoColor.class)
	public String getEstado() {
		return estado;
	}
	
	@GridColumn(label = "Importe Máx.\npara Ticket", sortable = true, cellColor = EstadoColor.class, width = 110)
	public BigDecimal getImporteMaxTicket() {
		return importeMaxTicket;
	}
	
	@GridColumn(label = "Importe Máx.\nTicket-Factura", sortable = true, cellColor = EstadoColor.class, width = 110)
	public BigDecimal getImporteMaxTicketFactura() {
		return importeMaxTicketFactura;
	}

	@GridColumn(label = "Ajuste Cant.\nImpresiones", sortable = true, cellColor = EstadoColor.class, width = 80)
	public Short getAjusteDeImpresiones() {
		return ajusteDeImpresiones;
	}
	
	@GridColumn(label = "Ancho\nMáximo", cellColor = EstadoColor.class, width = 50)
	public Short getAnchoMaximo() {
		return anchoMaximo;
	}
	
	public void setImporteMaxTicket(BigDecimal importeMaxTicket) {
		this.importeMaxTicket = importeMaxTicket;
		changed = true;

	}

	public void setImporteMaxTicketFactura(BigDecimal importeMaxTicketFactura) {
		this.importeMaxTicketFactura = importeMaxTicketFactura;
		changed = true;
	}

	public void setAjusteDeImpresiones(Short ajusteDeImpresiones) {
		this.ajusteDeImpresiones = ajusteDeImpresiones;
		changed = true;
	}

	public void setAnchoMaximo(Short anchoMaximo) {
		this.anchoMaximo = anchoMaximo;
		changed = true;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
		changed = true;
	}
	
	public Long getIdEstado() {
		return idEstado;
	}
	
	public void setIdEstado(Long idEstado) {
		this.idEstado = idEstado;
		changed = true;
	}
	
	@GridColumn(label = "Puerto", sortable = true, cellColor = EstadoColor.class, width = 110)
	public String getPuerto() {
		return puerto;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
		changed = true;
	}

	@GridColumn(label = "Puesto", sortable = true, cellColor = EstadoColor.class, width = 110)
	public String getPuesto() {
		return puesto;
	}

	public void setPuesto(String puesto) {
		this.puesto = puesto;
		changed = true;
	}

	@GridColumn(label = "Baudios", sortable = true, cellColor = EstadoColor.class, width=50)
	public String getBaudios() {
		return baudios;
	}

	public void setBaudios(String baudios) {
		this.baudios = baudios;
		changed = true;
	}
	
	@GridColumn(label = "Margen\nIzquierdo", sortable = true, cellColor = EstadoColor.class, width=50)
	public Short getMargenIzquierdo() {
		return margenIzquierdo;
	}
	
	public void setMargenIzquierdo(Short margenIzquierdo) {
		this.margenIzquierdo = margenIzquierdo;
		changed = true;
	}
	
	@GridColumn(label = "Largo\nPágina", sortable = true, cellColor = EstadoColor.class, width=50)
	public String getLongitudPagina() {
		return longitudPagina;
	}
	
	public void setLongitudPagina(String longitudPagina) {
		this.longitudPagina = longitudPagina;
		changed = true;
	}
	
	@GridColumn(label = "Líneas\nAjuste", sortable = true, cellColor = EstadoColor.class, width=50)
	public Short getFilasAjuste() {
		return filasAjuste;
	}
	
	public void setFilasAjuste(Short filasAjuste) {
		this.filasAjuste = filasAjuste;
		changed = true;
	}

	// Reads the source, not the snapshot field, so it reflects the current entity even before
	// resetChange.
	public boolean isInstalled() {
		return source.getIsInstalled();
	}

	public boolean isRunning() {
		return source.getIsRunning();
	}

	// Supplies the background of every annotated column. A row whose name is exactly "***" is
	// light yellow, one with state id 0 is light red, and any other row is white, including one
	// with a null state id.
	public static class EstadoColor implements CellColor<DispositivoRow> {
        @Override
        public Color getForegroundColor(DispositivoRow row) {
            // No foreground colour is supplied for any row.
            return null;
        }

        @Override
        public Color getBackgroundColor(DispositivoRow row) {
        	if ("***".equals(row.getNombre()))
        		return GUIHelper.COLOR_LIGHT_YELLOW;
            return ( row.getIdEstado() != null && row.getIdEstado().longValue() == 0L ) ? GUIHelper.COLOR_LIGHT_RED : GUIHelper.COLOR_WHITE;
        }
    }

	// Two rows are equal when both ids are null, or when both are non-null with the same long
	// value. A row with an id never equals one without, and no other field is compared.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DispositivoRow))
			return false;
		
		DispositivoRow other = (DispositivoRow)o;
		if ( this.getId() == null && other.getId() == null )
			return true;
		else if ( this.getId() != null && other.getId() != null )
			return this.getId().longValue() == other.getId().longValue() ? true : false;
		
		return false;
	}
	
	// Orders by id ascending, with a null id treated as -1; e.g. ids 7, null, 3 sort as null, 3,
	// 7. The view's Arrays.binarySearch depends on this order.
	@Override
	public int compareTo(DispositivoRow row) {
		Long id1 = getId() != null ? getId().longValue(): -1L;
		Long id2 = row.getId() != null ? row.getId().longValue(): -1L;
		return id1.compareTo(id2);
	}
}
