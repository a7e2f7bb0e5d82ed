/*
 * View of the Totales phase, with two grids in a sash: payment rows above and value concept rows
 * below. Edits, cell selections, Enter and selection changes in the payment grid are turned into
 * events pushed through Publisher for a controller to handle. The autocalculated checkbox is
 * handled locally by keeping it on one row only. The last selected column is kept in
 * selectedProperty. It decides whether Enter asks for a payment method and which cell is selected
 * again after the rows are replaced. create must run before any method that touches the grids or
 * the sash, and setLabelOperacion must run before init or setTipoOperacion.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesDescuentoChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoInsert;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesNombreEntidadSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.views.VentasControlledView;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Esta clase representa la vista asociada a la fase de Totales.
 * 
 */
public class TotalesView extends VentasControlledView<TotalesView> {

	public static String ID = "com.brinovik.ftpos.plugin.ventas.totales.totalesview";
	
	/** Grilla que representará los valores por concepto. */
	private GridAnnotatedBuilder<ValorConceptoGridRow> gridVC;
	
	/** Grilla que representará las operaciones de valor. */
	private GridAnnotatedBuilder<OperacionValorGridRow> gridOV;
	
	/** Control con el nombre de la operación en curso. */
	private OperacionLabelControl labelOperacion;

	/** The sale's kind that the label shows, shown again each time the label is made. */
	private String tipoOperacion;
	
	private SashForm sashForm;
	
	/**
	 * Starts as "concepto", so Enter on a new empty row asks for a payment method even before any
	 * cell was clicked.
	 */
	private String selectedProperty = "concepto";
	
	public String getId() {
		return ID;
	}
	
	/**
	 * The identifier is fixed in ID and the argument is ignored.
	 */
	public void setId(String id) {}
	
	public void init(){		
		
		// The label control can be created after setTipoOperacion ran. This listener copies the
		// stored kind into it once it exists, and leaves it alone when no kind was set yet.
		labelOperacion.setCreationListener(new IControlContributionCreationListener<OperacionLabelControl>() {			
			@Override
			public void created(OperacionLabelControl control) {
				if (tipoOperacion != null) {
					control.setText(tipoOperacion);
				}
			}
		});
	}
	
	/** Acción Insert (inserta operación valor). */
	@Override
	public void onInsert() {
		// When the view is zoomed, Insert adds a payment row through agregarOperacionValor.
		// Otherwise the key goes to the superclass handling.
		if ( RCPUtils.isZoomed(this) ) {			
			agregarOperacionValor();
		} else {
			super.onInsert();
		}
	}
	
	@Override
	public void onSkipExecution() {
		Publisher.pushEvent(new SkipExecution());
	}
	
	@Override
	public void onChangeOrientation() {
		switchOrientation();
	}
	
	@Override
	public void onConsultarCobertura() {
		Publisher.pushEvent(new ValidacionOnlineRequest(null,EstadoValidacionOnline.CONSULTAR));
	}
	
	
	
	public void create(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		Composite gridArea = new Composite(parent, SWT.NONE);
		gridArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		try {
			gridArea.setLayout(new FillLayout());
			// This FILL_BOTH layout data replaces the GridData set on gridArea just above.
			gridArea.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			sashForm = new SashForm(gridArea, SWT.VERTICAL);
			sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
			sashForm.setSashWidth(7);
			
			/*
			 * Grilla 1
			 */
			gridOV = new GridAnnotatedBuilder<OperacionValorGridRow>(
					(Composite) sashForm, OperacionValorGridRow.class);
			gridOV.build();
			
			/*
			 * Grilla 2
			 */		
			gridVC = new GridAnnotatedBuilder<ValorConceptoGridRow>(
					(Composite) sashForm, ValorConceptoGridRow.class);
			gridVC.build();
			
			/*
			 * Seteo de tamaños de áreas
			 */
			sashForm.setWeights(new int[] { 2, 1 });
			
			gridOV.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					final String propertyName = event.getPropertyName();
					// The source of each property change is the payment row that was edited, so
					// the events below carry that row.
					OperacionValorGridRow row = (OperacionValorGridRow) event.getSource();
					
					if(propertyName.equals("concepto")){						
						logger.trace(new StringBuilder("Se ingresó el concepto/forma de pago '")
							.append(row.getConcepto()).append("' en Totales.").toString());
						
						Publisher.pushEvent(new TotalesNombreEntidadSelection(row));
					} else if(propertyName.equals("cargoEntidad")){
						logger.trace(new StringBuilder("Se cambió el monto a cargo de entidad a '")
							.append(row.getCargoEntidad()).append("' en Totales.").toString());
						
						Publisher.pushEvent(new TotalesMontoPrincipalChange(row));
					} else if(propertyName.equals("dtoGralMonto") ||
							propertyName.equals("dtoGralPorcentaje")){
						logger.trace(new StringBuilder("Se cambió el descuento general ('")
							.append(propertyName).append("') en Totales.").toString());
						Publisher.pushEvent(new TotalesDescuentoChange(event));
					} else if(propertyName.equals("autocalculada")){
						logger.trace("Se cambió la casilla autocalculada en Totales.");
						// Checking the box on one row unchecks it on every other row.
						destildarAutocalculadaAnterior(row);						
					}
				}
			});
			
			gridOV.addGridCellSelectionEventListener(new GridCellSelectionEventListener<OperacionValorGridRow>() {
				
				@Override
				public void selection(GridCellSelectionEvent<OperacionValorGridRow> event) {
					logger.trace(new StringBuilder("Se seleccionó la celda '")
						.append(event.getPropertyName()).append("' en la grilla de formas de pago.").toString());
				
					// Every cell selection overwrites the stored column. Both the Enter listener
					// and setOperacionValorGridRows read it.
					selectedProperty = event.getPropertyName();
				}
			});
			
			gridOV.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<OperacionValorGridRow>() {

				@Override
				public void rowSelected(
						ConfirmRowSelectionKeyEvent<OperacionValorGridRow> event) {
					OperacionValorGridRow row = event.getRow();
					// A payment method is requested only when the concept column is selected and
					// the row's concept is null or empty. Enter on any other cell does nothing
					// here.
					if("concepto".equals(selectedProperty) && StringUtils.isEmpty(row.getConcepto())){
						logger.trace("Se solicitó seleccionar la forma de pago en Totales.");
						Publisher.pushEvent(new TotalesFormaPagoSelection(row));
					}
				}
			});
			
			gridOV.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {				
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					OperacionValorGridRow selected = gridOV.getSelectedRow(event.getSelection());
					logger.trace(new StringBuilder("Se seleccionó la forma de pago: ")
						.append(selected != null ? selected.getConcepto() : "(ninguna)").append(".").toString());
					// The event is pushed even when nothing is selected, in which case it carries
					// null.
					Publisher.pushEvent(new TotalesFormaPagoSelectionChanged(selected));
				}
			});
			
		} catch (InvalidGridException e1) {
			// If building fails, the error is only logged and the grids can stay unset. Later
			// calls such as refresh or setFocus then have no grid to work on.
			logger.error("Imposible crear grilla de totales", e1);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void destildarAutocalculadaAnterior(OperacionValorGridRow row){
		// The edited row is forced to checked, so a click that cleared the box still leaves
		// exactly this row autocalculated.
		if(!row.isAutocalculada()){
			row.setAutocalculada(true);
		}
		
		for(OperacionValorGridRow rowOV: getOVRows()){
			
			if(!row.equals(rowOV) && rowOV.isAutocalculada()){
				rowOV.setAutocalculada(false);
			}
		}
		
		gridOV.removeRow(row);
		gridOV.addRow(row);
	}
	
	private void switchOrientation() {
		
		// Only horizontal and vertical are swapped; any other orientation value is left as it is.
		int orientation = sashForm.getOrientation();
		switch (orientation) {
		case SWT.HORIZONTAL:
			sashForm.setOrientation(SWT.VERTICAL);
			break;

		case SWT.VERTICAL:
			sashForm.setOrientation(SWT.HORIZONTAL);
			break;

		default:
			break;
		}
	}
	
	public void setTipoOperacion(String tipoOperacion){
		// The kind is stored first, so a label control created later still receives it through the
		// listener set in init.
		this.tipoOperacion = tipoOperacion;
		labelOperacion.setText(tipoOperacion);
	}
	
	public void setFocus() {
		gridOV.forceFocus();
	}	
	
	public void edit(String campo,Character ch){
		gridOV.edit(gridOV.getSelectedRow(),campo,ch);
	}
	
	public List<? extends OperacionValorGridRow> getOVRows(){
		return gridOV.getRows();
	}
	
	@SuppressWarnings("unchecked")
	public void agregarOperacionValor(){
		// No insert event is pushed while any payment row has a null concept. With an empty grid,
		// or a null last row, the check is skipped and the insert always goes ahead.
		if(gridOV.rowCount() > 0 && gridOV.getLastRow() != null){

			for(OperacionValorGridRow row: gridOV.getRows()){
				if(row.getConcepto() == null){
					return;
				}
			}
		}
		Publisher.pushEvent(new TotalesFormaPagoInsert());
	}
	
	public OperacionValorGridRow getOperacionValorSeleccionado(){
		return gridOV.getSelectedRow();
	}
	
	public void onActivation(){
		// Activating the view zooms it, and deactivating restores it, through the helper below.
		avoidButtonsBlinkingOnPressingMultipleF9(true);
	}
	
	@Override
	public void onDeactivation(){
		avoidButtonsBlinkingOnPressingMultipleF9(false);
		super.onDeactivation();
	}
	
	private void avoidButtonsBlinkingOnPressingMultipleF9(boolean isActivating) {
		// Pending UI events are processed before the zoom state is read, so the check sees the
		// current state.
		RCPUtils.doEvents();
		
		// A toggle is needed only when the zoom state differs from the wanted one: zoomed on
		// activation, not zoomed on deactivation. Repeated activations therefore cause no extra
		// toggles.
		boolean needToogleZoom =
				(isActivating && !RCPUtils.isZoomed(this))
				|| 
				(!isActivating && RCPUtils.isZoomed(this));
		
		if ( needToogleZoom ) {
			RCPUtils.toggleZoom(this);
		}
	}
	
	public void refresh() {
		gridOV.refresh();
		gridVC.refresh();
	}

	public GridAnnotatedBuilder<ValorConceptoGridRow> getGridValorConcepto() {
		return gridVC;
	}

	public GridAnnotatedBuilder<OperacionValorGridRow> getGridOperacionValor() {
		return gridOV;
	}

	/**
	 * The rows are made again at each change of the sale: the one of the payment that was selected is selected again,
	 * so the keys (Up, Down, Delete) still have a row.
	 */
	public void setOperacionValorGridRows(final List<OperacionValorGridRow> rows)
	{
		// The old selection is remembered by its operation value because the incoming rows are new
		// objects. The match below compares the adapter by identity (==), and the cell re-selected
		// is the one named in selectedProperty. When no row matches, nothing is selected.
		OperacionValorGridRow seleccionada = gridOV.getSelectedRow();
		OperacionValorAdapter pago = seleccionada != null ? seleccionada.getOperacionValor() : null;
		gridOV.setGridRows(rows);
		for (OperacionValorGridRow row : rows) {
			if (pago != null && row.getOperacionValor() == pago) {
				gridOV.selectCell(row, selectedProperty);
				break;
			}
		}
	}

	public void addOperacionValorGridRow(OperacionValorGridRow row)
	{
		// The row is inserted at rowCount() - 1, before the current last row; with three rows it
		// goes to index 2.
		addOperacionValorGridRow(gridOV.rowCount() - 1,row);
	}

	public void addOperacionValorGridRow(int index, OperacionValorGridRow row)
	{
		gridOV.addRow(index,row);
	}	
	
	public void removeOperacionValorGridRow(OperacionValorGridRow row)
	{
		gridOV.removeRow(row);
	}
	
	public void setValorConceptoGridRows(final List<ValorConceptoGridRow> rows)
	{
		gridVC.setGridRows(rows);
	}
	
	public OperacionLabelControl getLabelOperacion(){
		return labelOperacion;
	}
	
	public void setLabelOperacion(OperacionLabelControl labelOperacion){
		this.labelOperacion = labelOperacion;
	}

	@Override
	public void onOpenVentaConcomitante() { }
	
	public String getSelectedProperty() {
		return selectedProperty;
	}
	
	@Override
	public String getWikiPerspectiveUrl(){
		return super.getWikiPerspectiveUrl();
	}
	
	@Override
	public String getWikiOperationUrl(){
		return super.getWikiOperationUrl();
	}

	public String getWikiViewUrl(){
		return "Pago";
	}

	@Override
	public String getWikiGridUrl(){
		return super.getWikiGridUrl();
	}
	
	@Override
	public String getWikiGridColumnUrl(){
		return super.getWikiGridColumnUrl();
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return super.execute(event);
	}
}
