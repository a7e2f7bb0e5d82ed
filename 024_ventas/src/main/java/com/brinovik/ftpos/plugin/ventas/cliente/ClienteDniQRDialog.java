/*
 * Dialog with no buttons that captures text typed into one field by a scanner and, when the text
 * looks like the QR data of a DNI, parses it with DNIParser and closes through okPressed. The
 * traverse listener does the work. Every traversal key copies the field into dniScanned, and text
 * longer than MIN_LENGTH_FROM_QR_READER is split into document number, surname, names, gender and
 * birth date, which callers read through the getters after the dialog ends. Shorter text only
 * raises a warning notification, and a Return key is cancelled so the dialog stays open for
 * another scan.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.dni.DNIParser;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ClienteDniQRDialog extends AbstractFTPosDialog {
	
	/**
	 * Raw field text at the last traversal key; it is set to "" rather than null when getText
	 * returns null.
	 */
	protected String dniScanned;
	
	private String dniParsed;
	private String apellidoParsed;
	private String nombresParsed;
	private String generoParsed;
	private String fechaNacimientoParsed;
	
	/**
	 * Scanned text must be strictly longer than this many characters to count as a DNI QR read.
	 */
	protected static final int MIN_LENGTH_FROM_QR_READER = 50;
	
	public ClienteDniQRDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		try {
			getShell().setText("DNI con QR del Cliente");

			Composite parent = new Composite(composite, SWT.NONE);

			GridLayout clienteLayout = new GridLayout(2, false);
			clienteLayout.marginWidth = 0;
			clienteLayout.marginHeight = 10;
			clienteLayout.marginRight = 200;
			parent.setLayout(clienteLayout);

			final FTPosFreeText textfield = new FTPosFreeText(parent, "Scan DNI :", StringUtils.repeat(" ", 150));
			textfield.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			textfield.setSize(20, 200);
			// With a limit of 80, text accepted as a QR read must be between 51 and 80 characters
			// long.
			textfield.setTextLimit(80);
			
			// A default selection (Enter) is handled only while doit is still true; it then sets
			// doit to false and passes the event to fireOpenDialogBox.
			textfield.addSelectionListener(new SelectionAdapter() {
				 public void widgetDefaultSelected(SelectionEvent e) {
						if (!e.doit)
							return;
						e.doit = false;

						fireOpenDialogBox(e);
					}
			});
			 
			textfield.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					// This runs for every traversal key, such as Tab, Return or Escape, not only
					// for Return.
					System.out.println("Captura : " + textfield.getText());
					dniScanned = null == textfield.getText() ? "" : textfield.getText();
					if (wasReadFromQRReader(dniScanned)) {
						// ESTO ES UNA LECTURA DEL QR DE UN DNI
						DNIParser dniDetails = DNIParser.parseLine(dniScanned);
						setDniParsed(dniDetails.getNumeroDocumento());
						setApellidoParsed(dniDetails.getApellido());
						setNombresParsed(dniDetails.getNombres());
						setGeneroParsed(dniDetails.getGenero());
						setFechaNacimientoParsed(dniDetails.getFechaNacimiento());
						
						System.out.println("DNI = " + getDniParsed());
						NotifierDialog.notify("Captura de DNI", " = " + getDniParsed(), NotificationType.INFO);
						// The parsed fields are set before okPressed closes the dialog, so they
						// are available to the caller once the dialog has closed.
						okPressed();
					} else {
						NotifierDialog.notify("Captura de DNI", "No parece ser una captura de un DNI!!", NotificationType.WARN);
						// Only a Return is cancelled, so the dialog does not act on it and stays
						// open with the field ready for another scan; other traversals proceed as
						// usual.
						if (e.detail == SWT.TRAVERSE_RETURN) {
							e.doit = false;
						}
					}
				}
			});

			// Each change to the field is only echoed to standard output; any exception raised
			// while reading the text is printed rather than propagated.
			textfield.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					try {
						String enteredText = textfield.getText();
						System.out.println(enteredText);
					} catch (Exception e1) {
						System.out.println("error: " + e1.getMessage());
					}
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Blank or null text returns false. Otherwise the result is true only when the length exceeds
	 * MIN_LENGTH_FROM_QR_READER: 50 characters gives false and 51 gives true.
	 */
	protected boolean wasReadFromQRReader(String enteredText) {
		if(StringUtils.isBlank(enteredText)){
			return false;
		}
		if (enteredText.length() > MIN_LENGTH_FROM_QR_READER) {
			return true;
		}
		return false;
	}

	/**
	 * Prints the parsed DNI only when the earlier traversal produced a non-blank one; otherwise it
	 * does nothing.
	 */
	public void fireOpenDialogBox(SelectionEvent se) {
		if (StringUtils.isNotBlank(dniParsed)) {
			System.out.println("Captura??? : " + dniParsed);
		}

	}

	
	/**
	 * Returns a listener whose focusGained does nothing and whose focusLost queues an empty
	 * Runnable on the default Display.
	 */
	protected FocusListener getFocusListener() {
		
		return new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		};
	}

	protected void clearSelection(SelectionEvent event) {
		clearSelection(event, true);
	}

	
	protected void clearSelection(SelectionEvent event, boolean fireEvent) {

		if (fireEvent && event == null) {
			Event e = new Event();
			e.type = SWT.Selection;
			event = new SelectionEvent(e);
		}

	}
	
	@Override
	protected void okPressed() {
		System.out.println("se oprimió OK!");
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		System.out.println("se oprimió ESC!");
		super.cancelPressed();
	}
	
	/**
	 * Because the button bar stays empty, the dialog closes only through okPressed after a valid
	 * scan, or through cancelPressed.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		// NO MOSTRAR BOTONES
	}

	public String getDniParsed() {
		return dniParsed;
	}

	public void setDniParsed(String dniParsed) {
		this.dniParsed = dniParsed;
	}

	public String getApellidoParsed() {
		return apellidoParsed;
	}

	public void setApellidoParsed(String apellidoParsed) {
		this.apellidoParsed = apellidoParsed;
	}

	public String getNombresParsed() {
		return nombresParsed;
	}

	public void setNombresParsed(String nombresParsed) {
		this.nombresParsed = nombresParsed;
	}

	public String getGeneroParsed() {
		return generoParsed;
	}

	public void setGeneroParsed(String generoParsed) {
		this.generoParsed = generoParsed;
	}

	public String getFechaNacimientoParsed() {
		return fechaNacimientoParsed;
	}

	public void setFechaNacimientoParsed(String fechaNacimientoParsed) {
		this.fechaNacimientoParsed = fechaNacimientoParsed;
	}
	

}
