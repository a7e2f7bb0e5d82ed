/*
 * Shows a modal dialog of report options for an order listing and returns the user's choices as a
 * Resultado, or null when the dialog is cancelled. show() puts defaults into the lazily created
 * Resultado, then create() runs createContents, which places the widgets at fixed pixel positions
 * and calls initDataBindings to tie each check and radio button to a Resultado property by name.
 * open() blocks until Aceptar, Cancelar, F10 or Escape closes the dialog, and intResult records
 * which of these paths was taken. Choosing TXT enables a template search box, and accepting with
 * TXT requires a Plantilla picked from it.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReportePedidoDialog extends Dialog {
	private final Logger				logger					= Logger.getLogger(this.getClass());

	/**
	 * Kept as a field so show() can call updateTargets on the same bindings after the dialog
	 * closes.
	 */
	private DataBindingContext	m_bindingContext;

	/**
	 * Created on first use by getResultado(). Cancel and Escape set it back to null, so a later
	 * getResultado() gives a fresh instance that the widgets are not bound to.
	 */
	private Resultado						resultado				= null;
	private Button							btnMuestra;
	private Button							btnDetallado;
	private Button							btnTicket;
	private Button							btnOrdenAlfabetico;
	private Button							btnOrdenFabricante;
	private Button							btnOrdenUbicacion;
	private Button							btnOrdenPantalla;
	private Button							btnPDF;
	private Button							btnTXT;
	private Button							btnaceptar;
	private PlantillaSearchBox				inPlantillas;
	private final IBasicReadOnlyManager<Plantilla>
																plantillaManager;
	
	private KeyListener					keyListener			= null;
	/**
	 * Read by show() after open() returns: 1 means accepted and any negative value means
	 * cancelled.
	 */
	private int									intResult				= -1;
	private final String						title;
	private final TipoDispositivo				tipoDispositivo;
	private final TipoValorBase					tipoValor;
	/**
	 * Plain holder that initDataBindings observes by property name, such as "muestraStock" or
	 * "aTXT". Renaming an accessor without changing the matching string breaks that binding at run
	 * time, not at compile time.
	 */
	public class Resultado {
		private boolean	muestraStock;
		private boolean	listadoDetallado;
		private boolean	listadoTicket;
		private boolean	ordenDescripcion;
		private boolean	ordenFabricante;
		private boolean	ordenUbicacion;
		private boolean	ordenPantalla;
		private boolean	aTXT;
		private boolean	aPDF;
		private Plantilla	plantilla;

		public boolean isMuestraStock() {
			return muestraStock;
		}

		public boolean isListadoDetallado() {
			return listadoDetallado;
		}

		public boolean isListadoTicket() {
			return listadoTicket;
		}

		public boolean isOrdenDescripcion() {
			return ordenDescripcion;
		}

		public boolean isOrdenFabricante() {
			return ordenFabricante;
		}

		public boolean isOrdenUbicacion() {
			return ordenUbicacion;
		}

		public boolean isOrdenPantalla() {
			return ordenPantalla;
		}

		public boolean isaTXT() {
			return aTXT;
		}

		public boolean isaPDF() {
			return aPDF;
		}

		public void setMuestraStock(boolean muestraStock) {
			this.muestraStock = muestraStock;
		}

		public void setListadoDetallado(boolean listadoDetallado) {
			this.listadoDetallado = listadoDetallado;
		}

		public void setListadoTicket(boolean listadoTicket) {
			this.listadoTicket = listadoTicket;
		}

		public void setOrdenDescripcion(boolean ordenDescripcion) {
			this.ordenDescripcion = ordenDescripcion;
		}

		public void setOrdenFabricante(boolean ordenFabricante) {
			this.ordenFabricante = ordenFabricante;
		}

		public void setOrdenUbicacion(boolean ordenUbicacion) {
			this.ordenUbicacion = ordenUbicacion;
		}

		public void setOrdenPantalla(boolean ordenPantalla) {
			this.ordenPantalla = ordenPantalla;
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
	 * @return the resultado
	 */
	public Resultado getResultado() {
		// Every call made during binding must return the same instance, or widgets would be bound
		// to different objects; this holds as long as nothing sets the field to null in between.
		if (resultado == null)
			resultado = new Resultado();
		return resultado;
	}

	/**
	 * @param resultado the resultado to set
	 */
	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}


	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 */
	public ReportePedidoDialog(Shell parentShell, String title, TipoDispositivo tipoDispositivo , TipoValorBase tipoValor,
			IBasicReadOnlyManager<Plantilla> plantillaManager) {
		super(parentShell);
		this.title = title;
		this.tipoDispositivo = tipoDispositivo;
		this.tipoValor = tipoValor;
		// tipoDispositivo and tipoValor only decide whether the template box is built; if either
		// is null, TXT output can never be accepted.
		this.plantillaManager = plantillaManager;
	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		getShell().setText(title);
		// A null layout means each control keeps exactly the bounds set below, and a control left
		// without setBounds has zero size.
		container.setLayout(null);

		final Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 132);

		btnMuestra = new Button(grpTipoDeReporte, SWT.CHECK);
		btnMuestra.setBounds(10, 75, 159, 16);
		btnMuestra.setText("&3 - Muestra stock");

		// Despite the field name, this radio is labelled Ticket and is bound to listadoTicket. The
		// "&" in each text makes the following digit the widget's mnemonic.
		btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
		btnDetallado.setBounds(10, 44, 159, 16);
		btnDetallado.setText("&2 - Ticket");

		// Labelled Detallado, preselected, and bound to listadoDetallado, which show() sets to
		// true so the model agrees with this default.
		btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
		btnTicket.setSelection(true);
		btnTicket.setText("&1 - Detallado");
		btnTicket.setBounds(10, 23, 159, 16);

		// Separator that divides the two format radios from the stock checkbox in the same group.
		final Label label = new Label(grpTipoDeReporte, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setBounds(3, 66, 173, 4);

		final Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 132);

		// Preselected to match ordenDescripcion, which show() sets to true before the dialog is
		// created.
		btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenAlfabetico.setSelection(true);
		btnOrdenAlfabetico.setBounds(10, 25, 182, 16);
		btnOrdenAlfabetico.setText("&4 - Producto");

		btnOrdenFabricante = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenFabricante.setText("&5 - Fabricante");
		btnOrdenFabricante.setBounds(10, 51, 182, 16);

		btnOrdenUbicacion = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenUbicacion.setText("&6 - Ubicaci\u00f3n");
		btnOrdenUbicacion.setBounds(10, 76, 182, 16);

		btnOrdenPantalla = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenPantalla.setText("&7 - Pantalla");
		btnOrdenPantalla.setBounds(10, 102, 182, 16);

		final Group grpExtensionReporte = new Group(container, SWT.NONE);
		grpExtensionReporte.setText("Extensi\u00f3n del listado");
		grpExtensionReporte.setBounds(10, 150, 182, 70);

		btnPDF = new Button(grpExtensionReporte, SWT.RADIO);
		btnPDF.setBounds(10, 23, 159, 16);
		btnPDF.setText("&8 - PDF");

		btnTXT = new Button(grpExtensionReporte, SWT.RADIO);
		btnTXT.setBounds(10, 43, 159, 16);
		btnTXT.setText("&9 - TXT");

		// The template selector is only usable for TXT output
		btnTXT.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccion\u00f3 extensi\u00f3n TXT en ReportePedido");
				if (inPlantillas!=null){
					if (btnTXT.getSelection() && inPlantillas != null)
						inPlantillas.setEnabled(true);
					else
						inPlantillas.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		final Group grpPlantillas = new Group(container, SWT.NONE);
		grpPlantillas.setText("Plantillas");
		grpPlantillas.setBounds(195, 150, 202, 70);

		// The search box needs both a device type and a value type; without them inPlantillas
		// stays null, and the code below and the Aceptar handler check for that.
		if (tipoDispositivo != null && tipoValor != null)
			inPlantillas = new PlantillaSearchBox(grpPlantillas, SWT.NONE,
					plantillaManager, tipoDispositivo, tipoValor);
		
		if (inPlantillas !=null ){
			inPlantillas.setBounds(10, 25, 186, 22);
			// Starts disabled because PDF is the preselected output.
			inPlantillas.setEnabled(false);
		}

		btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				logger.trace("Se presion\u00f3 Aceptar en ReportePedido");
				// 1 marks acceptance for show(), and -1 marks cancellation. It is set only right
				// before close(), so a template error keeps it at -1.
				 // aTXT is read from the model that the binding keeps in step with the TXT radio.
				 // When TXT is chosen, the dialog only closes after a Plantilla has been picked.
				 // Otherwise it shows an error and stays open.
				 if (getResultado().isaTXT()){
					 if (inPlantillas == null)
						 NotifierDialog
						 .notify("@@TemplateValidation",
								 "@@ThereIsNoValidTemplateForTheTXTFormat",
								 NotificationType.ERROR);
					 else{
						 // The chosen row is read directly from the search box, since no binding
						 // covers the template.
						 final PlantillaSearchGridRow plant = inPlantillas.getValue();
					 
						 // The instanceof test is also false when getPlantilla() is null, so any
						 // missing or non-Plantilla value leads to the error notice.
						 if (plant == null || plant.getPlantilla() == null || !(plant.getPlantilla() instanceof Plantilla))
							 NotifierDialog
							 .notify("@@TemplateValidation",
									 "@@YouMustChooseATalidTemplateForTheTXTFormat",
									 NotificationType.ERROR);
						 else{
							 if (inPlantillas != null && inPlantillas.getValue() != null){
								 // The template is copied into Resultado only on a successful
								 // accept, so a cancelled dialog never carries one.
								 getResultado().setPlantilla(plant.getPlantilla());
								 intResult = 1;
								 close();
							 }
						 }
					 }
				 }else {
					 intResult = 1;
					 close();
				 }
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(82, 230, 75, 25);
		btnaceptar.setText("Aceptar");

		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				logger.trace("Se presion\u00f3 Cancelar en ReportePedido");
				// Same steps as the Escape key in the key listener: the result is discarded and
				// show() returns null.
				setResultado(null);
				intResult = -1;
				close();
			}
		});
		btncancelar.setBounds(222, 230, 75, 25);
		btncancelar.setText("Cancelar");
		// Must run after every bound button exists, because each binding observes a widget field
		// directly.
		m_bindingContext = initDataBindings();

		// Runs after all children are built, so each control in the tree gets the shared F10 and
		// Escape handling.
		assignInnerControlKeyEvent(container);
		// Setting a selection from code sends no Selection event, so the binding would not push
		// this value into the model. That is why aPDF is also set by hand on the next line.
		btnPDF.setSelection(true);
		getResultado().setaPDF(true);
		return container;
	}

	/**
	 * Walks the control tree depth first and adds the same listener instance to the given control
	 * and to each descendant.
	 */
	private void assignInnerControlKeyEvent(final Control control) {
		control.addKeyListener(createKeyListener());

		if (control instanceof Composite) {
			for (final Control child : ((Composite) control).getChildren())
				assignInnerControlKeyEvent(child);
			return;
		}
	}

	private KeyListener createKeyListener() {
		// Built once and cached, so every control shares a single listener object.
		if (keyListener == null)
			keyListener = new KeyListener() {

				public void keyPressed(KeyEvent e) {
					// F10 presses Aceptar, template check included.
					if (e.keyCode == SWT.F10) {
						btnaceptar.notifyListeners(SWT.Selection, new Event());
					}
					// Escape discards the choices in the same way as Cancelar.
					if (e.keyCode == SWT.ESC) {
						setResultado(null);
						intResult = -1;
						close();
					}
				}

				public void keyReleased(KeyEvent e) {
				}
			};

		return keyListener;
	}

	public Resultado show() {
		
		// Defaults are stored before create() so the bindings start from a model that matches the
		// preselected Detallado and Producto radios, even if the user changes nothing.
		getResultado().setListadoDetallado(true);
		getResultado().setOrdenDescripcion(true);	
		intResult = -1;
		// create() builds the shell and its contents, which getShell().forceActive() needs before
		// the dialog is shown.
		create();
		getShell().forceActive();
		// open() blocks here until one of the close paths runs, and each of them sets intResult
		// first.
		open();
		
		// Cancel, Escape, or closing the window any other way leaves intResult at -1, set just
		// above, so the caller gets null.
		if (intResult < 0)
			return null;

		m_bindingContext.updateTargets();

		// Returns the field, which on accept is the same instance the widgets were bound to.
		return resultado;
	}

	/**
	 * Return the initial size of the dialog
	 */
	protected Point getInitialSize() {
		// Sized around the fixed bounds: the right group ends at x 195+202=397 and the buttons end
		// at y 230+25=255, with the rest of the 413 by 295 size left for the window frame.
		return new Point(413, 295);
	}

	protected DataBindingContext initDataBindings() {
		// Each bindValue call passes null strategies, so the defaults apply, and a widget change
		// is copied into its Resultado field as soon as the user makes it.
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnMuestraObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnMuestra);
		IObservableValue getResultadoMuestraStockObserveValue = PojoObservables
				.observeValue(getResultado(), "muestraStock");
		bindingContext.bindValue(btnMuestraObserveSelectionObserveWidget,
				getResultadoMuestraStockObserveValue, null, null);
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnDetallado);
		IObservableValue getResultadoListadoTicketObserveValue = PojoObservables
				.observeValue(getResultado(), "listadoTicket");
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget,
				getResultadoListadoTicketObserveValue, null, null);
		IObservableValue btnTicketObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnTicket);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables
				.observeValue(getResultado(), "listadoDetallado");
		bindingContext.bindValue(btnTicketObserveSelectionObserveWidget,
				getResultadoListadoDetalladoObserveValue, null, null);
		IObservableValue btnOrdenAlfabeticoObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnOrdenAlfabetico);
		IObservableValue getResultadoOrdenDescripcionObserveValue = PojoObservables
				.observeValue(getResultado(), "ordenDescripcion");
		bindingContext.bindValue(
				btnOrdenAlfabeticoObserveSelectionObserveWidget,
				getResultadoOrdenDescripcionObserveValue, null, null);
		IObservableValue btnOrdenFabricanteObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnOrdenFabricante);
		IObservableValue getResultadoOrdenFabricanteObserveValue = PojoObservables
				.observeValue(getResultado(), "ordenFabricante");
		bindingContext.bindValue(
				btnOrdenFabricanteObserveSelectionObserveWidget,
				getResultadoOrdenFabricanteObserveValue, null, null);
		IObservableValue btnOrdenUbicacionObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnOrdenUbicacion);
		IObservableValue getResultadoOrdenUbicacionObserveValue = PojoObservables
				.observeValue(getResultado(), "ordenUbicacion");
		bindingContext.bindValue(
				btnOrdenUbicacionObserveSelectionObserveWidget,
				getResultadoOrdenUbicacionObserveValue, null, null);
		IObservableValue btnOrdenPantallaObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnOrdenPantalla);
		IObservableValue getResultadoOrdenPantallaObserveValue = PojoObservables
				.observeValue(getResultado(), "ordenPantalla");
		bindingContext.bindValue(
				btnOrdenPantallaObserveSelectionObserveWidget,
				getResultadoOrdenPantallaObserveValue, null, null);
		IObservableValue btnPDFObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnPDF);
		// The property string "aPDF" matches isaPDF and setaPDF; "aTXT" below follows the same
		// rule.
		IObservableValue getResultadoPDFObserveValue = PojoObservables
				.observeValue(getResultado(), "aPDF");
		bindingContext.bindValue(btnPDFObserveSelectionObserveWidget,
				getResultadoPDFObserveValue, null, null);
		IObservableValue btnTXTObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnTXT);
		IObservableValue getResultadoTXTObserveValue = PojoObservables
				.observeValue(getResultado(), "aTXT");
		bindingContext.bindValue(btnTXTObserveSelectionObserveWidget,
				getResultadoTXTObserveValue, null, null);
		return bindingContext;
	}
}
