/*
 * Modal JFace dialog that asks whether a returns-and-claims report should be produced as PDF or
 * TXT and, for TXT, which template to use. createContents lays out widgets at fixed positions,
 * binds the two radio buttons to the lazily created Resultado and adds one shared key listener to
 * every control. Aceptar, F10, Cancelar and Esc each end in close(). show() resets intResult,
 * creates and opens the dialog, and once open() returns it hands back resultado only if an accept
 * path set intResult to 1, and null otherwise.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchBox;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchGridRow;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ReporteDevolucionesYReclamosDialog extends Dialog {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	private DataBindingContext m_bindingContext;

	/**
	 * Holds the user's choice: the bindings write aPDF and aTXT through the isaX/setaX accessors,
	 * and plantilla is filled only when TXT is accepted with a valid template.
	 */
	public class Resultado {
		private boolean aTXT;
		private boolean aPDF;
		private Plantilla plantilla;
		
		public boolean isaTXT() {
			return aTXT;
		}
		public boolean isaPDF() {
			return aPDF;
		}
		public void setaTXT(boolean aTXT) {
			this.aTXT = aTXT;
		}
		public void setaPDF(boolean aPDF) {
			this.aPDF = aPDF;
		}
		public Plantilla getPlantilla() {
			return plantilla;
		}
		public void setPlantilla(Plantilla plantilla) {
			this.plantilla = plantilla;
		}
	}
	
	/**
	 * Created lazily by getResultado(); the bindings attach to whichever instance exists when
	 * initDataBindings runs.
	 */
	private Resultado resultado = null;
	
	public Resultado getResultado() {
		if( resultado == null )
			resultado = new Resultado();
		return resultado;
	}

	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}
	
	private Button btnPDF;
	private Button btnTXT;
	private PlantillaSearchBox inPlantillas;
	private final IBasicReadOnlyManager<Plantilla> plantillaManager;
	
	private KeyListener keyListener = null;
	/**
	 * -1 means cancelled or not yet accepted; only ejecutarAceptar sets it to 1, and show() turns
	 * any negative value into a null result.
	 */
	private int intResult = -1;
	private final String title;
	private final TipoDispositivo tipoDispositivo;
	private final TipoValorBase tipoValor;
	
	public ReporteDevolucionesYReclamosDialog(Shell parentShell, String title, 
			TipoDispositivo tipoDispositivo, TipoValorBase tipoValor, IBasicReadOnlyManager<Plantilla> plantillaManager){
		super(parentShell);
		this.title = title;
		this.tipoDispositivo = tipoDispositivo;
		this.tipoValor = tipoValor;
		this.plantillaManager = plantillaManager;
	}
	
	@Override
	protected Control createContents(Composite parent){
		Composite container = (Composite)super.createContents(parent);
		getShell().setText(title);
		container.setLayout(null);
		
		// Center the dialog on the parent's monitor
		Rectangle monitorBounds = getShell().getParent().getMonitor().getBounds();
        Rectangle shellBounds = getShell().getBounds();
        // Example: a monitor at x=0 that is 1920 wide with a 400-wide shell gives x = 0 + (1920 -
        // 400) / 2 = 760.
        int x = monitorBounds.x + (monitorBounds.width - shellBounds.width) / 2;
        int y = monitorBounds.y + (monitorBounds.height - shellBounds.height) / 2;
        getShell().setLocation(x, y);

		Group grpExtensionReporte = new Group(container, SWT.NONE);
		grpExtensionReporte.setText("Extensión del listado");
		grpExtensionReporte.setBounds(10, 15, 182, 100);
		
		btnPDF = new Button(grpExtensionReporte, SWT.RADIO);
		btnPDF.setBounds(10, 23, 159, 16);
		btnPDF.setText("&8 - PDF");
		
		btnTXT = new Button(grpExtensionReporte, SWT.RADIO);
		btnTXT.setBounds(10, 43, 159, 16);
		btnTXT.setText("&9 - TXT");
		
		// SWT radio buttons send a selection event both when checked and when unchecked, so this
		// one listener enables the template box for TXT and disables it again when PDF is picked.
		btnTXT.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó extensión TXT en ReporteDevolucionesYReclamos");
				if ( inPlantillas != null ){
					if ( btnTXT.getSelection() && inPlantillas != null) {
						inPlantillas.setEnabled(true);
					}
					else{
						inPlantillas.setEnabled(false);
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Group grpPlantillas = new Group(container, SWT.NONE);
		grpPlantillas.setText("Plantillas");
		grpPlantillas.setBounds(195, 15, 202, 100);
		
		// The template box needs both a device type and a value type; without them it stays null
		// and accepting TXT reports an error instead.
		if ( this.tipoDispositivo != null && this.tipoValor != null )
			inPlantillas = new PlantillaSearchBox(grpPlantillas, SWT.NONE, plantillaManager, this.tipoDispositivo, this.tipoValor);
		if ( inPlantillas != null ){
			inPlantillas.setBounds(10, 25, 186, 22);
			// Starts disabled because PDF is the default choice.
			inPlantillas.setEnabled(false);
		}
		
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en ReporteDevolucionesYReclamos");
				ejecutarAceptar();
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(80, 125, 75, 25);
		btnaceptar.setText("Aceptar");
		
		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Cancelar en ReporteDevolucionesYReclamos");
				// Clearing both resultado and intResult makes show() return null.
				setResultado(null);
				intResult = -1;
				close();
			}
		});
		btncancelar.setBounds(250, 125, 75, 25);
		btncancelar.setText("Cancelar");	
		// Bindings are created only after both radio buttons exist, since they observe those
		// widgets.
		m_bindingContext = initDataBindings();

		// Runs after every widget is built, so the recursion reaches each of them.
		assignInnerControlKeyEvent(container);

		// Programmatic selection fires no event, so the model's aPDF is set to match the default
		// PDF choice.
		btnPDF.setSelection(true);
		getResultado().setaPDF(true);
		return container;
	}
	
	/**
	 * Walks the widget tree depth first, adding the same cached listener to each control so F10
	 * and Esc work whichever control has focus.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		control.addKeyListener(createKeyListener());
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				assignInnerControlKeyEvent(child);
			}
		}
	}
	
	private void ejecutarAceptar() {
		// This is set only when the dialog closes, so it stays -1 when a template error keeps the
		// dialog open.
		if ( getResultado().isaTXT() ){
			// With no search box, no template can be offered for this device and value type.
			if ( inPlantillas == null ){
				NotifierDialog.notify("@@TemplateValidation", "@@ThereIsNoValidTemplateForTheTXTFormat", NotificationType.ERROR);
			}
			else{
				PlantillaSearchGridRow plant = inPlantillas.getValue();
				// Accepts only when a row is chosen and it carries a template; otherwise the error
				// is shown and the dialog stays open.
				if ( plant != null && plant.getPlantilla() != null && plant.getPlantilla() instanceof Plantilla ){
					getResultado().setPlantilla(plant.getPlantilla());
					this.intResult = 1;
					close();
				}
				else{
					NotifierDialog.notify("@@TemplateValidation", "@@YouMustChooseATalidTemplateForTheTXTFormat", NotificationType.ERROR);
				}
			}
		}
		else{
			// PDF needs no template, so acceptance is immediate.
			this.intResult = 1;
			close();
		}
	}
	
	private KeyListener createKeyListener() {
		// Built once and reused, so every control shares a single instance.
		if (keyListener == null) {
			keyListener = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F10 goes through the same validation as the Aceptar button, and Esc does
					// what Cancelar does.
					if (e.keyCode == SWT.F10) {
						ejecutarAceptar();
					}
					if (e.keyCode == SWT.ESC) {
						setResultado(null);
						intResult = -1;
						close();
					}
				}
			};
		}
		return keyListener;
	}
	
	public Resultado show() {
		this.intResult = -1;
		this.create();
		// create() has already run createContents, so the shell exists here and can be activated
		// before open().
		this.getShell().forceActive();
		this.open();
		if( intResult < 0 )
			return null;
		// After a cancel this field is null, but that path already returned through the intResult
		// check.
		return resultado;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed size that fits the absolute bounds: the buttons end at y=150 and the template
		// group at x=397.
		return new Point(418, 190);
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Each binding copies a radio button's checked state into the matching boolean on
		// Resultado, which is how ejecutarAceptar learns the chosen format.
		IObservableValue btnPDFObserveSelectionObserveWidget = SWTObservables.observeSelection(btnPDF);
		IObservableValue getResultadoPDFObserveValue = PojoObservables.observeValue(getResultado(), "aPDF");
		bindingContext.bindValue(btnPDFObserveSelectionObserveWidget, getResultadoPDFObserveValue, null, null);
		IObservableValue btnTXTObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTXT);
		IObservableValue getResultadoTXTObserveValue = PojoObservables.observeValue(getResultado(), "aTXT");
		bindingContext.bindValue(btnTXTObserveSelectionObserveWidget, getResultadoTXTObserveValue, null, null);
		return bindingContext;
	}
}
