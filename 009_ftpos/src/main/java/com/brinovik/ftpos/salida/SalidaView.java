package com.brinovik.ftpos.salida;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.os.OsHelper;

import java.io.IOException;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Builds the exit screen: four buttons in a single row over a splash background. Releasing a key
 * or a mouse button on them triggers one of four actions: restart the workbench to change user,
 * confirm and then run an OS shutdown and exit, close and exit, or report ESC to the registered
 * listeners. The KeyListener and MouseListener methods declared on the class are empty; the real
 * handling lives in adapters created by crearListeners.
 */
public class SalidaView extends  ViewPart implements KeyListener, MouseListener { 

	public static String ID = "com.brinovik.ftpos.salida.SalidaView"; 
	
	private transient Logger logger = Logger.getLogger(SalidaView.class);
	
	private FTPosButton bCambiarUsuario;
	private FTPosButton bApagarEquipo;
	private FTPosButton bSalirTyS;
	private FTPosButton bCancelarTyS;
	
	/**
	 * A set, so a listener added twice is notified once; the order of notification is unspecified.
	 */
	private final HashSet<SalidaEventListener> listeners = new HashSet<SalidaEventListener>();
	
	private SalidaModel model;
	private Composite form = null;
	
	public void createPartControl(Composite parent) {
		
		try{	
			// Four equal columns hold one button each; the 210-pixel top margin pushes the row
			// down over the background image.
			GridLayout gridLayout = new GridLayout(4, true);
			gridLayout.horizontalSpacing=7;
			gridLayout.marginTop=210;
			gridLayout.marginLeft=15;
			
			parent.setLayout(gridLayout);
			
			//bCambiarUsuario
			bCambiarUsuario = new FTPosButton(parent);
			bCambiarUsuario.setText("@@ChangeUser","    U"); 
		
			//bApagarEquipo
			bApagarEquipo = new FTPosButton(parent);
			bApagarEquipo.setText("@@ShutDown","    A");
			
			//bSalirTyS
			bSalirTyS = new FTPosButton(parent);
			bSalirTyS.setText("@@LogOff","    S");
		
			//bCancelarTyS
			bCancelarTyS = new FTPosButton(parent);
			bCancelarTyS.setText("@@Cancelar","  ESC");
			
			try{
				// If the image fails to load, only a warning is shown and the buttons stay usable.
				parent.setBackgroundImage(GUIHelper.getImage(SalidaView.class, "/icons/logos/splash.png"));							
			}catch(Exception e){
				OptionDialog.openWarning("Error de carga de imagen", e.getMessage());
			}

			// Must come after the buttons are created, because crearListeners dereferences all
			// four fields.
			crearListeners(parent);
			// Gives the first button focus so that keystrokes reach the key adapter without a
			// click first.
			bCambiarUsuario.setFocus();
		} catch(Exception e) {
			OptionDialog.openWarning("Error",e.getMessage());
		}
	}    

	/**
	 * @param form the form to set
	 */
	public void setForm(Composite form) {
		this.form = form;
	}

	/**
	 * @return the form
	 */
	public Composite getForm() {
		return this.form;
	}
	
	private void crearListeners(Composite parent) {
		//1ero crear los KeyListener
		KeyAdapter keyListener = new KeyAdapter() {
			// Reacts on key release, so the action fires once the key is let go.
			public void keyReleased(KeyEvent e) {
				ejecutarTecla(e);
			}
		};
		
		//2do agregar los listener
		parent.addKeyListener(keyListener);
		// The same adapter is attached to the parent and to every button, so a shortcut works
		// whichever control has focus.
		bCambiarUsuario.addKeyListener(keyListener);
		bApagarEquipo.addKeyListener(keyListener);
		bSalirTyS.addKeyListener(keyListener);
		bCancelarTyS.addKeyListener(keyListener);
		
		
		bCambiarUsuario.addMouseListener( new MouseAdapter() { 		
			public void mouseUp(MouseEvent e) {
				handBotonCambiarUsuario();
			}
		});
		
		bApagarEquipo.addMouseListener( new MouseAdapter() { 
			public void mouseUp(MouseEvent e) {
				handBotonApagarEquipo();
			}
		});
		
		bSalirTyS.addMouseListener( new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				handBotonSalirTyS();
			}
		});
		
		bCancelarTyS.addMouseListener( new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				handBotonCancelarTyS();
			}
		});
		
		
	}
	
	private void handBotonCambiarUsuario() {
		logger.trace("Se presionó el botón Cambiar Usuario");
		// Restarting the workbench is the whole change-user action.
		PlatformUI.getWorkbench().restart();
	}
	
	private void handBotonApagarEquipo() {
		logger.trace("Se presionó el botón Apagar Equipo");
		// The default button index 1 is Cancel, so pressing Enter cancels; open is overridden to
		// set the modal, on-top style before the shell is created.
		MessageDialog dialog= new MessageDialog(Display.getCurrent().getActiveShell(),"Apagar",null,
		    		"Se apagará el equipo y perderá todos los cambios sin guardar ¿Continuar?",
		    		MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1) {
		    	public int open() {
					// hacerla modal y bloqueante.
		    		setShellStyle(SWT.SYSTEM_MODAL | SWT.ON_TOP);
		    		setBlockOnOpen(true);
		    		return super.open();
		    	}
		    };
		    // Only index 0, OK, continues; Cancel or closing the dialog leaves the application
		    // running.
		    if (dialog.open() != 0) return;
		    
		    String shutdownCommand = null;
			// Windows shuts down after a 60-second delay, while Unix and Mac halt at once; on any
			// other OS only an error is logged, but the workbench still closes and the JVM exits.
			if(OsHelper.isWindows()) {
				shutdownCommand = "shutdown.exe -s -t 60";
			} else if(OsHelper.isUnix() || OsHelper.isMac()) {
				shutdownCommand = "shutdown -h now";
			} else {
				shutdownCommand = null;
				logger.error("El Sistema Operativo no soporta el apagado automático...");
			}
		    try {
		    	if (shutdownCommand != null) {
		    		// The process is started without waiting for it; an IOException is only logged
		    		// and the exit still happens.
		    		Runtime.getRuntime().exec(shutdownCommand);
		    	}
		    } catch (IOException ex) {
		    	logger.error("Fallo en la salida",ex);
		    }
		    
		    PlatformUI.getWorkbench().close();
		    // Ends the JVM whatever close returned.
		    System.exit(0);
	}
	
	private void handBotonSalirTyS() {
		logger.trace("Se presionó el botón Salir de TyS");
		PlatformUI.getWorkbench().close();
		System.exit(0);
	}
	
	private void handBotonCancelarTyS() {
		logger.trace("Se presionó el botón Cancelar (SalidaView)");
		// Builds the same event as the ESC key, but with a null source, so listeners handle Cancel
		// exactly like ESC.
		SalidaEvent event = new SalidaEvent(null, SWT.ESC);
		for(SalidaEventListener l: listeners) {
			l.salidaSelect(event);
		}
	}

	
	private void ejecutarTecla(KeyEvent e) 	{
		int keyCode = e.keyCode;
		// SWT reports letter keys as their lowercase character codes, so u, a and s match with or
		// without Shift; any other key is ignored.
		switch(keyCode) {
			case (int)'u':
				handBotonCambiarUsuario();
				break;
			case (int)'a':
				handBotonApagarEquipo();
				break;
			case (int)'s':
				handBotonSalirTyS();
				break;
			case SWT.ESC:
				logger.trace("Se presionó la tecla ESC (SalidaView)");
				// Here the key event itself is the source.
				SalidaEvent event = new SalidaEvent(e, keyCode);
				for(SalidaEventListener l: listeners) {
					l.salidaSelect(event);
				}
				break;
		}
	}
	
	
	/**
	 * Left empty; the dialog sets initial focus in createPartControl.
	 */
	public void setFocus() {
	}
	
	public void addSalidaEventListener(SalidaEventListener listener) {
		listeners.add(listener);
	}
	
	public void removeSalidaEventListener(SalidaEventListener listener) {
		listeners.remove(listener);
	}
	
	public SalidaModel getModel() {
		return model;
	}

	public void setModel(SalidaModel model) {
		this.model = model;
	}

	/**
	 * These interface methods stay empty because the handling is done by the adapters registered
	 * in crearListeners.
	 */
	public void keyReleased(KeyEvent evt) {
	}

	public void mouseUp(MouseEvent evt) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}
}
