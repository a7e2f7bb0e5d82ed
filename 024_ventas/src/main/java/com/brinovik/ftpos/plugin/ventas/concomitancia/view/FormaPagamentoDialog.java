/*
 * Shows a sale's payment lines in an editable grid, with a second grid of value concepts and the
 * operation's name below them, and reports user actions only by pushing events through Publisher.
 * The constructor makes the model non-editable. createDialogAreaControls builds the rows from the
 * model's adapters and wires listeners that turn cell edits, ENTER on the concept column and
 * selection changes into totals events. The controller driving the dialog then feeds rows back
 * through the add, remove and set methods, and calls refresh. Cancel and Confirm push their own
 * events, and Confirm closes the dialog only when its event reports success.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.ConfirmarPagamentoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesDescuentoConcomitanciaChange;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesFormaPagoConcomitanciaSelection;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesFormaPagoConcomitanciaSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.TotalesNombreConcomitanciaSelection;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionLabelControl;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.ValorConceptoGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoInsert;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog con la grilla de formas de pago.
 *
 */
public class FormaPagamentoDialog extends AbstractFTPosDialog {


	private FTPosButton cancelar;
	private FTPosButton gerar;
	private final OperacionModel model;
	private GridAnnotatedBuilder<OperacionValorGridRow> gridOV;
	private GridAnnotatedBuilder<ValorConceptoGridRow> gridVC;
	private List<OperacionValorGridRow> ovRows;
	private OperacionLabelControl labelOperacion; 
	/**
	 * Starts as "concepto", so ENTER pressed before any cell has been selected is handled as if
	 * the concept column were selected.
	 */
	private String selectedProperty = "concepto";
	private SashForm sashForm;
	

	public FormaPagamentoDialog(Shell parentShell, OperacionModel model ){
		super(parentShell);
		// The size of the sale's window: packed, the grids drew it a few pixels wide, too small for
		// the window manager to show it full screen, and it stayed hidden behind the sale.
		setForceMaximizedWindow(true);
		// Set on the caller's model before it is stored, so the same model instance stays
		// non-editable after the dialog closes.
		model.setEditavel(false);
		this.model = model;
	}

	@Override
	protected void createDialogAreaControls(final Composite composite) {
		getShell().setText("Formas de pagamento");
		ovRows = new ArrayList<>();
		// Extraigo los OperacionValor del modelo para crear las rows de la grilla
		Collection<? extends OperacionValorAdapter> ovList = model.getOperacionAdapter().getOperacionesValorAdapter();
		for(OperacionValorAdapter ov : ovList){
			OperacionValorGridRow row = OperacionValorGridRow.create(ov, false);
			
			ovRows.add(row);
		}
		
		this.gridOV = new GridAnnotatedBuilder<OperacionValorGridRow>(composite,
				OperacionValorGridRow.class);
		gridOV.build();
		gridOV.setLayoutData(new GridData(GridData.FILL_BOTH));
		gridOV.setGridRows(ovRows);
		// Selects the first row, so the model must supply at least one OperacionValor adapter; an
		// empty list fails here with an index error.
		gridOV.selectCell(ovRows.get(0));

		this.gridVC = new GridAnnotatedBuilder<ValorConceptoGridRow>(composite,
				ValorConceptoGridRow.class);
		
		gridVC.build();

		// The operation's name below the grids, which keep the focus and its keys, as the sale's bar shows it;
		// setTipoOperacion writes it again.
		labelOperacion = new OperacionLabelControl();
		labelOperacion.setCreationListener(control -> control.setText(model.getOperacion().getTipoOperacion().toString()));
		labelOperacion.fill(composite);
		
		// Routes edits by property name: a concept change, a change to the entity charge and a
		// change to either general-discount field each push a different totals event; edits to any
		// other property publish nothing.
		gridOV.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				
				String propertyName = event.getPropertyName();
				OperacionValorGridRow row = (OperacionValorGridRow) event.getSource();
				
				if(propertyName.equals("concepto")){
					
					Publisher.pushEvent(new TotalesNombreConcomitanciaSelection(row));

				}else if(propertyName.equals("cargoEntidad")){
					
					Publisher.pushEvent(new TotalesMontoPrincipalChange(row));
					
				} else if (propertyName.equals("dtoGralMonto") ||
						propertyName.equals("dtoGralPorcentaje")){
					
					Publisher.pushEvent(new TotalesDescuentoConcomitanciaChange());
					
				}
			}
		});
		
		gridOV.addGridCellSelectionEventListener(new GridCellSelectionEventListener<OperacionValorGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<OperacionValorGridRow> event) {
				// Remembers the last selected column so that the ENTER handler below can tell
				// which cell was confirmed.
				selectedProperty = event.getPropertyName();	
			}
		});
		
		gridOV.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<OperacionValorGridRow>() {
			
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<OperacionValorGridRow> event) {
				OperacionValorGridRow row = event.getRow();
				// ENTER publishes the selection only when the concept column is selected and the
				// row's concept equals the receipt's codification; every other row or column is
				// ignored.
				if ("concepto".equals(selectedProperty)){
					if(model.getComprobante().getCodificacion().equals(row.getConcepto())){
						logger.trace("Presionó ENTER en fila de forma de pago — seleccionó forma de pago concomitante");
						Publisher.pushEvent(new TotalesFormaPagoConcomitanciaSelection(row));
					}
				}
			}
		});
		
		gridOV.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				logger.trace("Seleccionó fila en grilla de formas de pago");
				// Fires on every selection change, including the programmatic selectCell made
				// while the dialog is being built, provided this listener is already registered by
				// then.
				Publisher.pushEvent(new TotalesFormaPagoConcomitanciaSelectionChanged(gridOV.getSelectedRow(event.getSelection())));
			}
		});
		
		GridLayout layout = new GridLayout(1, false);
		// The single-column layout is applied after the children exist, so the grids and the label
		// stack vertically.
		composite.setLayout(layout);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	/**
	 * Procedimento para iniciar a edição de um campo especifico
	 *
	 */
	public void edit(String campo, Character character){
		gridOV.edit(gridOV.getSelectedRow(), campo, character);
	}
 
	/**
	 * Recuperar as linhas da grilla de itens
	 *
	 */	

	public List<? extends OperacionValorGridRow> getOVRows(){
		return gridOV.getRows();
	}

	/**
	 * Agregar una nueva fila en la grilla de formas de pago, salvo que ya exista una sin concepto.
	 */
	public void agregarOperacionValor() {
		// Refuses a new row while any existing row has no concept. With rows whose concepts are A,
		// null and B, the loop returns at the null row and no insert event is pushed.
		if(gridOV.rowCount() > 0 && gridOV.getLastRow() != null){
			for(OperacionValorGridRow row : gridOV.getRows()){
				if(row.getConcepto() == null){
					return;
				}
			}
		}
		
		Publisher.pushEvent(new TotalesFormaPagoInsert());
	}
 
	public OperacionValorGridRow getOperacionValorSeleccionado() {
		return gridOV.getSelectedRow();
	}
 
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 100:
			logger.trace("Presionó botón Cancelar (cZ) — canceló el pago concomitante");
			// Pushes the cancel event with a placeholder source and closes unconditionally,
			// without waiting for any result.
			Publisher.pushEvent(new CancelarVendaConcomitanteEvent(new Object()));
			close();
			break;
		case 101:
			logger.trace("Presionó botón Confirmar (F10) — confirmó el pago concomitante");
			try{
				ConfirmarPagamentoEvent confirmarPagamento = new ConfirmarPagamentoEvent(new Object());
				Publisher.pushEvent(confirmarPagamento);
				// isSucesso is read as soon as pushEvent returns, so the dialog stays open unless
				// a handler has marked the event successful by that point.
				if(confirmarPagamento.isSucesso()){
					close();
				}
			}catch (Exception e){
				e.printStackTrace();
				NotifierDialog.notify(MessagesManager.tra("@@errorSalvarOperacion"),"", NotificationType.ERROR);
				getShell().layout();
			}
			
			break;
		default:
			break;
		}
	}
 
	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		super.createFTPosButtonBR(composite, 103,
				MessagesManager.tra("@@insertar"), "Ins", SWT.NONE,
				SWT.INSERT, FTPosButtonBR.Color.AZUL);		
	
		super.createFTPosButtonBR(composite,
		100,
		"Cancelar", "cZ",
		SWT.CONTROL, 'z', FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(composite,
		101,
		"Confirmar", "F10",
		SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);
	}
 
	@Override
	protected boolean canHandleShellCloseEvent() {
		// Returns false to the base dialog's shell-close check, leaving the buttons as the way
		// out.
		return false;
	}

	protected void createFooterAreaControls(Composite footerArea) {
		GridData detalleLD = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		// Gives the footer a fixed height hint of 200 pixels, anchored to the bottom and not
		// growing vertically.
		detalleLD.heightHint = 200;
		footerArea.setLayoutData(detalleLD);
		
		// Una sola columna
		footerArea.setLayout(new GridLayout(1, true));
	}
	
	
	public boolean isDisposed() {
		// A dialog whose shell has not been created yet is also reported as disposed.
		return getShell() != null ? getShell().isDisposed() : true;
	}
	
	public void addOperacionValorGridRow(OperacionValorGridRow row){
		// Inserts before the current last row: with 3 rows the new row goes to index 2, and the
		// old last row moves to index 3.
		gridOV.addRow(gridOV.rowCount() -1, row);
	}
	
	public void removeOperacionValorGridRow(OperacionValorGridRow row){
		gridOV.removeRow(row);
	}
	
	public void setOperacionValorGridRows(List<OperacionValorGridRow> rows){
		gridOV.setGridRows(rows);
	}

	public GridAnnotatedBuilder<OperacionValorGridRow> getGridOperacionValor() {
		return gridOV;
	}
	
	public void refresh() {
		gridOV.refresh();
		gridVC.refresh();
	}

	public OperacionModel getModel() {
		return model;
	}

	public void setTipoOperacion(TipoOperacion tipoOperacion) {
		labelOperacion.setText(tipoOperacion.toString());
	}

	public GridAnnotatedBuilder<ValorConceptoGridRow> getGridValorConcepto() {
		return gridVC;
	}

	public void setValorConceptoGridRows(List<ValorConceptoGridRow> rows) {
		gridVC.setGridRows(rows);
	}
	
	public void postOpenAction(){
		// Lays out the whole tree again, then switches to full screen, once the shell exists.
		getShell().layout(true , true);
		getShell().setFullScreen(true);
	}

}
