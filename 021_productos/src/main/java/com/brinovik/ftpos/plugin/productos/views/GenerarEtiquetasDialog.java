/*
 * Collects the settings for generating product labels: an output type (CSV, PDF, TXT or the
 * PLANTILLA choice), a format, an optional dtoRgo value and a legend. createDialogAreaControls
 * builds the fields. Picking an output type reloads the format combo through cargarFormatos, and
 * picking a format runs actualizarBloqueoPlantillaEtiquetas to lock the two text fields for the
 * template format. okPressed validates the choices and stores them in fields that callers read
 * through the getters; cancelPressed just closes.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.report.IReportManager.ReportFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerarEtiquetasDialog extends AbstractOkCancelOnlyFTPosDialog {
	/**
	 * Only seeds the format combo before an output type is picked; once one is, cargarFormatos
	 * replaces the items with a fixed set.
	 */
	private List<FormatoEtiqueta> formatos = null;
	private Combo cboTiposSalida;
	private Combo cboFormatos;
	private Text txtDtoRgo;
	private Text txtLeyenda;
	/**
	 * Set true only when okPressed passes every check; reset to false if the dtoRgo value is
	 * rejected.
	 */
	private Boolean confirmado = false;
	private FormatoEtiqueta formato = null;
	/**
	 * Stays null when PLANTILLA is chosen, since that choice is not a ReportFormat.
	 */
	private String tipoSalida;
	/**
	 * null means no value was entered; otherwise a number between -100 and BigDecimalUtils.BD_100
	 * inclusive.
	 */
	private BigDecimal dtoRgo = null;
	private final List<String> tiposSalida = new ArrayList<>();
	/**
	 * Shown as the fourth output type and compared by text in the type listener and in okPressed.
	 */
	private final String PLANTILLA = "PLANTILLA";

	public GenerarEtiquetasDialog(Shell parentShell, List<FormatoEtiqueta> formatos) {
		super(parentShell);
		this.formatos = formatos;
	}

	protected void createDialogAreaControls(final Composite parent) {
		getShell().setText( MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas") +" - "+MessagesManager.tra("@@configuracion"));

		final GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		parent.setLayout(gridLayout);

		final Composite cmpDetalle = new Group(parent, SWT.NONE);
		cmpDetalle.setLayout(new GridLayout(2, false));
		cmpDetalle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		// Must run before the combo is built, because createComboComponent copies tiposSalida at
		// creation; the list is appended to, never reset.
		crearTiposDeSalida();
		cboTiposSalida = createComboComponent(cmpDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.tipo_salida"), tiposSalida, true, false);
		cboTiposSalida.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó tipo de salida de etiquetas: " + cboTiposSalida.getText());

				// PLANTILLA needs no format, so the format combo is emptied and disabled; any
				// other type enables it and reloads its items.
				if(PLANTILLA.equals(cboTiposSalida.getText())){
					cboFormatos.setEnabled(false);
					cboFormatos.removeAll();
				}else{
					cboFormatos.setEnabled(true);
					cargarFormatos(cboTiposSalida.getText());
				}
				// Runs after the reload so the text fields follow the format now shown, not one
				// left from the previous type.
				actualizarBloqueoPlantillaEtiquetas();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}});
		// Starts disabled with an empty first entry (see addListeners); it is enabled once an output type other than
		// PLANTILLA is picked.
		cboFormatos = createComboComponent(cmpDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.formato"), formatos, true, true);
		cboFormatos.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				actualizarBloqueoPlantillaEtiquetas();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}});
		txtDtoRgo = createTextComponent(cmpDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.dto_rgo"), "", true, false);
		txtLeyenda = createTextComponent(cmpDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.leyenda"), "", true, false);
	}

	/**
	 * The formats are disabled only now, once the buttons' keys (F10, Esc) are on every field: a field disabled
	 * before that has none of them when it is enabled.
	 */
	@Override
	protected void addListeners() {
		cboFormatos.setEnabled(false);
	}

	private void crearTiposDeSalida() {
		tiposSalida.add(ReportFormat.CSV.toString());
		tiposSalida.add(ReportFormat.PDF.toString());
		tiposSalida.add(ReportFormat.TXT.toString());
		tiposSalida.add(PLANTILLA);
	}

	/**
	 * Picks the set from the current text of the output-type combo: CSV or PDF loads seven
	 * formats, TXT loads two, and any other text leaves the combo empty. Each label is both item
	 * text and data key, so getData(getText()) returns the constant; removeAll also drops the
	 * leading empty entry added at creation.
	 */
	protected void cargarFormatos(String text) {	
		cboFormatos.removeAll();
		
		if(ReportFormat.CSV.toString().equals(cboTiposSalida.getText()) || ReportFormat.PDF.toString().equals(cboTiposSalida.getText())){
			cboFormatos.add(FormatoEtiqueta.DEFAULT_FORMAT.toString());
			cboFormatos.setData(FormatoEtiqueta.DEFAULT_FORMAT.toString(), (FormatoEtiqueta.DEFAULT_FORMAT));

			cboFormatos.add(FormatoEtiqueta.FORMAT6x4.toString());
			cboFormatos.setData(FormatoEtiqueta.FORMAT6x4.toString(), (FormatoEtiqueta.FORMAT6x4));

			cboFormatos.add(FormatoEtiqueta.FORMAT6x4ROUND.toString());
			cboFormatos.setData(FormatoEtiqueta.FORMAT6x4ROUND.toString(), (FormatoEtiqueta.FORMAT6x4ROUND));

			cboFormatos.add(FormatoEtiqueta.FORMAT485X169.toString());
			cboFormatos.setData(FormatoEtiqueta.FORMAT485X169.toString(), (FormatoEtiqueta.FORMAT485X169));

			cboFormatos.add(FormatoEtiqueta.REPORTEPRECIOS.toString());
			cboFormatos.setData(FormatoEtiqueta.REPORTEPRECIOS.toString(), (FormatoEtiqueta.REPORTEPRECIOS));

			cboFormatos.add(FormatoEtiqueta.FORMATOZEBRA480X250.toString());
			cboFormatos.setData(FormatoEtiqueta.FORMATOZEBRA480X250.toString(), (FormatoEtiqueta.FORMATOZEBRA480X250));

			cboFormatos.add(FormatoEtiqueta.FORMATOZEBRA480X250SINIMPUESTOS.toString()); 
			cboFormatos.setData(FormatoEtiqueta.FORMATOZEBRA480X250SINIMPUESTOS.toString(), (FormatoEtiqueta.FORMATOZEBRA480X250SINIMPUESTOS));
		}else if(ReportFormat.TXT.toString().equals(cboTiposSalida.getText())){
			cboFormatos.add(FormatoEtiqueta.FORMATROTULO.toString());
			cboFormatos.setData(FormatoEtiqueta.FORMATROTULO.toString(), FormatoEtiqueta.FORMATROTULO);
			cboFormatos.add(FormatoEtiqueta.PLANTILLAETIQUETAS.toString());
			cboFormatos.setData(FormatoEtiqueta.PLANTILLAETIQUETAS.toString(), FormatoEtiqueta.PLANTILLAETIQUETAS);
		}
	}

	private void actualizarBloqueoPlantillaEtiquetas() {
		// getData returns null for the empty entry or for text that is not a stored key, so those
		// cases count as not the template and leave the fields enabled.
		FormatoEtiqueta formatoCheckeado = (FormatoEtiqueta) cboFormatos.getData(cboFormatos.getText());
		final boolean esPlantillaEtiquetas = formatoCheckeado == FormatoEtiqueta.PLANTILLAETIQUETAS;
		// Clearing matters because okPressed reads txtDtoRgo whether or not it is enabled;
		// leftover text would still be parsed and checked.
		if (esPlantillaEtiquetas) {
			txtDtoRgo.setText("");
			txtLeyenda.setText("");
		}
		txtDtoRgo.setEnabled(!esPlantillaEtiquetas);
		txtLeyenda.setEnabled(!esPlantillaEtiquetas);

	}

	/**
	 * Adds a label (width hint 120) and an editable combo (width hint 260) to the two-column grid.
	 * When campoVacio is true an empty item comes first; each content object is then added by its
	 * toString, which also keys the object in setData.
	 */
	private Combo createComboComponent(Composite comp, final String labelTxt, final List<? extends Object> content, final Boolean enabled, final Boolean campoVacio) {
		GridData labelsGD = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		labelsGD.widthHint = 120;

		GridData componentGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		componentGD.widthHint = 260;

		final Label label = new Label(comp, SWT.NONE);
		label.setText(labelTxt);
		label.setLayoutData(labelsGD);

		Combo combo = new Combo(comp, SWT.BORDER);
		if(campoVacio){
			combo.add(""); // Campo vacío 
		}

		for (Object obj : content) {
			combo.add(obj.toString());
			combo.setData(obj.toString(), obj);
		}

		if (!enabled)
			combo.setEnabled(false);

		combo.setLayoutData(componentGD);
		return combo;
	}

	private Button createCheckboxComponent(Composite comp, final String labelTxt, final Boolean checkValue, final Boolean enabled) {
		GridData labels = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		labels.widthHint = 120;

		final Label label = new Label(comp, SWT.NONE);
		label.setText(labelTxt);
		label.setLayoutData(labels);

		Button check = new Button(comp, SWT.CHECK);
		if (!enabled)
			check.setEnabled(false);
		check.setSelection(checkValue);
		check.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		return check;
	}

	/**
	 * Disabled fields are built without a border; multi-line fields get a height hint of three
	 * text lines.
	 */
	private Text createTextComponent(Composite comp, final String labelTxt, final String txtContent, final Boolean enabled, final Boolean multi) {
		GridData labelsGD = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		labelsGD.widthHint = 120;

		GridData componentGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		componentGD.widthHint = 260;
		
		final Label label = new Label(comp, SWT.NONE);
		label.setText(labelTxt);
		label.setLayoutData(labelsGD);

		Text text = null;
		if (!enabled) {
			if(multi){
				text = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
				componentGD.heightHint = text.getLineHeight() * 3;
			}else 
				text = new Text(comp, SWT.NONE);
			text.setEnabled(false);
		} else {
			if(multi){
				text = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
				componentGD.heightHint = text.getLineHeight() * 3;
			}else 
				text = new Text(comp, SWT.BORDER);
		}

		text.setText(txtContent);
		text.setLayoutData(componentGD);
		return text;
	}
	
	/**
	 * Starts empty so getLeyenda returns an empty string rather than null before OK succeeds.
	 */
	String leyenda = "";
	
	public String getLeyenda() {
		return leyenda;
	}
	
	public BigDecimal getDtoRgo() {
		return dtoRgo;
	}

	public FormatoEtiqueta getFormato() {
		return formato;
	}

	public String getTipoSalida() {
		return tipoSalida;
	}

	/**
	 * Read the other getters only when this is true; after a rejected or cancelled dialog they may
	 * be null or only partly set.
	 */
	public Boolean getConfirmado() {
		return confirmado;
	}

	protected void okPressed() {
		logger.trace("Se presionó Confirmar en diálogo de generación de etiquetas (tipo: " + cboTiposSalida.getText() + ", formato: " + cboFormatos.getText() + ")");
		// Checks run in order: an output type is required, then a format unless PLANTILLA was
		// chosen; each failure shows a warning and returns without calling super.okPressed or
		// changing any result.
		if(cboTiposSalida.getText().isEmpty()){
			 OptionDialog.openWarning(getShell(), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas"), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.no_tipo_salida"));
		}else{
			if(!PLANTILLA.equals(cboTiposSalida.getText()) && cboFormatos.getText().isEmpty() ){
				OptionDialog.openWarning(getShell(), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas"), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.no_formato"));
			}else{
				confirmado = true;
				// For PLANTILLA both tipoSalida and formato become null; otherwise formato is the
				// constant stored under the selected label.
				tipoSalida = PLANTILLA.equals(cboTiposSalida.getText()) ? null : cboTiposSalida.getText();
				formato = (FormatoEtiqueta) (PLANTILLA.equals(cboTiposSalida.getText()) ? null : cboFormatos.getData(cboFormatos.getText()));
				// A parse failure is caught and turned into null, and the finally block then
				// rejects null or anything outside -100 to BD_100. Example: "-150" parses but is
				// below -100, so a warning appears, confirmado goes back to false and the method
				// returns; "abc" throws, becomes null and is rejected the same way.
				if (!txtDtoRgo.getText().isEmpty())
					try {
						dtoRgo = new BigDecimal(txtDtoRgo.getText());
					} catch (Exception e) {
						dtoRgo = null;
					} finally {
						if (dtoRgo == null || dtoRgo.compareTo(BigDecimalUtils.BD_100) > 0 || dtoRgo.compareTo(new BigDecimal(-100)) < 0) {
							OptionDialog.openWarning(getShell(), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas"), MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.bad_descuento"));
							// tipoSalida and formato keep the values just assigned; only
							// confirmado is rolled back.
							confirmado = false;
							return;
						}
					}
				else
					dtoRgo = null;
				// Read only after dtoRgo passes; the parent's OK handling runs last.
				leyenda = txtLeyenda.getText();
				super.okPressed();
			}
		}

	}

	/**
	 * Closes without touching the results, so confirmado stays false unless an earlier OK passed
	 * every check.
	 */
	protected void cancelPressed() {
		close();
	}

	@Override
	public boolean close() {
		
		return super.close();
	}
}
