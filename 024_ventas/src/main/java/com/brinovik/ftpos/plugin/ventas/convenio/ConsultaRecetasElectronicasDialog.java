/*
 * Shows the prescriptions of a received message in a vertical split. The upper grid lists those
 * with a non-blank prescription number, sorted by date. The lower grid shows the detail items of
 * the selected prescription and is reloaded on each selection change. Acceptance goes through
 * consultarReceta, reached from the Enter button or the grid's confirm key, and only for a row
 * whose form number is not blank; the chosen row is then available from getRecetaSeleccionada.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.RecetaConsulta;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConsultaRecetasElectronicasDialog extends AbstractOkCancelFTPosDialog {

	
	protected GridAnnotatedBuilder<ConsultaRecetasElectronicasGridRow> gridRecetas;
	protected GridAnnotatedBuilder<ConsultaRecetasElectronicasItemGridRow> gridItems;
	private SashForm sashForm;
	
	/**
	 * Button id para consultar la receta
	 */
	private static final int BUTTON_ID_CONSULTAR_RECETA = 111;

	private final Mensaje mensaje;
	
	private ConsultaRecetasElectronicasGridRow recetaSeleccionada;
	
	public ConsultaRecetasElectronicasDialog(Shell parentShell, ICoreManager coreManager, Mensaje mensaje) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.mensaje = mensaje;
	}
	
	
	/**
	 * Replaces the lower grid's rows with one per string of the prescription's detail item list.
	 * If the receta, its detail or the list is null, the grid is left empty; removeAllRows clears
	 * the previous prescription's items first.
	 */
	private void cargarItems(ConsultaRecetasElectronicasGridRow rowReceta) {
		List<ConsultaRecetasElectronicasItemGridRow> rowsItems = new ArrayList<ConsultaRecetasElectronicasItemGridRow>();
		
		if (rowReceta.getReceta() != null 
				&& rowReceta.getReceta().getDetalleReceta() != null 
				&& rowReceta.getReceta().getDetalleReceta().getItems()!=null
			){
			
			for (String item : rowReceta.getReceta().getDetalleReceta().getItems()){
				ConsultaRecetasElectronicasItemGridRow row = new ConsultaRecetasElectronicasItemGridRow(item);
				rowsItems.add(row);
			}
			
			
		}
		gridItems.removeAllRows();
		this.gridItems.setGridRows(rowsItems);
		this.gridItems.refresh();
	}
	
	@Override
	protected void createDialogAreaControls(Composite composite) {
		
		try {
			
			composite.setLayout(new FillLayout(SWT.VERTICAL));
			
			sashForm = new SashForm(composite, SWT.VERTICAL);
			sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
			sashForm.setSashWidth(7);

			gridRecetas = new GridAnnotatedBuilder<ConsultaRecetasElectronicasGridRow>(sashForm, ConsultaRecetasElectronicasGridRow.class);
			gridRecetas.build();
			gridRecetas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			//llenar grid
			List<ConsultaRecetasElectronicasGridRow> rows = new ArrayList<ConsultaRecetasElectronicasGridRow>();
			
			// Recetas with a blank number are left out of the grid.
			for (RecetaConsulta receta : mensaje.getRecetas()){
				if (StringUtils.isNotBlank(receta.getNroReceta())){
					
					if (receta.getFormulario()!=null && receta.getFormulario().getFecha()!=null){
						//fecha receta
						Calendar fechaReceta = DateUtils.getCalendarFromStringWithFormat(receta.getFormulario().getFecha(), "yyyyMMdd");
						if (fechaReceta !=null){
							receta.setFechaFormulario(fechaReceta);
						}
					}
					
					
					ConsultaRecetasElectronicasGridRow row = new ConsultaRecetasElectronicasGridRow(receta);
					rows.add(row);
				}
			}

			ordenarRecetasPorFecha(rows);
			
			this.gridRecetas.setGridRows(rows);

			// gridItems must exist before cargarItems is called below; as the second child of the
			// sash, it becomes the lower pane.
			gridItems = new GridAnnotatedBuilder<ConsultaRecetasElectronicasItemGridRow>(sashForm, ConsultaRecetasElectronicasItemGridRow.class);
			gridItems.build();
			gridItems.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			
			// The first row after sorting gets the cursor, and its items are loaded directly.
			if (rows.size() >0){
				gridRecetas.selectCell(gridRecetas.getRow(0));
				gridRecetas.forceFocus();
				cargarItems(rows.get(0));
			}
			
			gridRecetas.refresh();

			
			// The prescription grid gets two thirds of the height and the items grid one third.
			sashForm.setWeights(new int[] { 2, 1 });

		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}
		
		// Registered after the initial load, so the items first shown for row 0 come from the
		// direct cargarItems call above.
		gridRecetas.getSelectionProvider().addSelectionChangedListener( (e) -> cargarItems(gridRecetas.getSelectedRow(e.getSelection())));
		
		gridRecetas.addConfirmRowSelectionKeyEventListener( (e) -> consultarReceta());
		
	}
	
	/**
	 * Ordena las recetas por fecha y por (num receta que es numerico) si son iguales.
	 * */
	protected void ordenarRecetasPorFecha(List<ConsultaRecetasElectronicasGridRow> rows) {
			// Ascending sort. When both dates are present and differ, they decide the order.
			// Otherwise (a missing date or equal dates), both receta numbers are compared as longs
			// if numeric, else the pair counts as equal. Example: two rows with the same date and
			// numbers 120 and 45 put 45 first.
			Collections.sort(rows, new Comparator<ConsultaRecetasElectronicasGridRow>() {

		        public int compare(ConsultaRecetasElectronicasGridRow o1, ConsultaRecetasElectronicasGridRow o2) {
		            if (o1 != null && o2 != null) {
		                if (o1.getFecha() != null && o2.getFecha() != null && o1.getFecha().compareTo(o2.getFecha())!=0) {
		                    return o1.getFecha().compareTo(o2.getFecha());
		                } else {
		                	if (NumberUtils.isNumber(o1.getNroReceta()) && NumberUtils.isNumber(o2.getNroReceta())){
		                		return NumberUtils.createLong(o1.getNroReceta()).compareTo(NumberUtils.createLong(o2.getNroReceta()));
		                	}else{
		                		return 0;
		                	}
		                }
		            }
		            return 0;
		        }
		    });
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		switch (buttonId) {
		case BUTTON_ID_CONSULTAR_RECETA:
			consultarReceta();			
			break;
		}
		
	}
	
	private void consultarReceta(){
		// Acceptance needs a selected row whose form number (getNumero, not the receta number) is
		// non-blank; otherwise an info notice is shown and the dialog stays open.
		if(gridRecetas.getSelectedRow() != null && StringUtils.isNotBlank(gridRecetas.getSelectedRow().getNumero())){
			setRecetaSeleccionada(gridRecetas.getSelectedRow());
			super.okPressed();
		}else{
			NotifierDialog.notify("@@Prescription", 
					"@@NoPrescriptionSelected",
					 NotificationType.INFO);
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, BUTTON_ID_CONSULTAR_RECETA, "C. RECETA", "Enter", 0, SWT.CR);
		 // The standard confirm button is hidden, so acceptance goes through consultarReceta and
		 // its check.
		 confirmButton.setVisible(false);
	}
	
	public ConsultaRecetasElectronicasGridRow getRecetaSeleccionada() {
		return recetaSeleccionada;
	}
	
	public void setRecetaSeleccionada(ConsultaRecetasElectronicasGridRow recetaSeleccionada) {
		this.recetaSeleccionada = recetaSeleccionada;
	}

}
