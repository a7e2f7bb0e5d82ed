/*
 * Builds a three-column tools panel of clickable icons, shortcut letters and translated captions,
 * grouped under Applications, Configuration and Views headings. createPartControl must run first,
 * because it creates the icon labels that crearListeners then wires: mouse handlers on each icon
 * and one key handler on the parent. The calculator, keyboard and mail entries start an
 * operating-system program through Runtime.exec and then dispose the panel's composite. The layout
 * entries and ESC build a HerramientasEvent and pass it to every listener in the shared set. The
 * key shortcuts in ejecutarTecla lead to the same handler methods or event codes as the icon
 * clicks.
 */
package com.brinovik.ftpos.herramientas;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import java.io.IOException;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Muestra las opciones agrupadas por categorias.
 */
public class HerramientasView extends ViewPart implements KeyListener, MouseListener {
	/** static ID de la herramienta */
    public static String				ID	= "com.brinovik.ftpos.herramientas.HerramientasView";

    /** comandos utilizados */
    public static final String			RESTAURARDISENOZETTI = "RestaurarDisenoBrinovik";
    /**
     * Together with the constant above, these strings are the command codes placed in a
     * HerramientasEvent so listeners can tell which layout action was requested.
     */
    public static final String			RESTAURARDISENOUSUARIO = "RestaurarDisenoUsuario";
    public static final String			GUARDARDISENOUSUARIO = "GuardarDisenoUsuario";

    /** logger */
    private transient Logger logger = Logger.getLogger(HerramientasView.class);
	
	/** botones */
	private Label bCalcu;
	/**
	 * Plain labels serve as buttons: a Label has no selection event, so each one gets a mouseUp
	 * handler in crearListeners.
	 */
	private Label bTecl;
	private Label bMail;
	private Label bRemoto;
	private Label bConfig;
	private Label bRestBrinovik;
	private Label bRestUser;
	private Label bSaveUser;
	
	/**
	 * As a HashSet, registering the same listener twice keeps one entry, and listeners are
	 * notified in no fixed order.
	 */
	private final HashSet<HerramientasEventListener> listeners = new HashSet<HerramientasEventListener>();
	/**
	 * Holds the parent composite, so isDispose can close the whole panel after a program is
	 * launched.
	 */
	private Composite form = null;
	
    /**
     * main form
     */
    public void createPartControl(Composite parent) {
    	// Stored before anything else, so isDispose has the composite even if building the widgets
    	// later fails.
    	setForm(parent);
		try {
		    Font fontSubTitulo = ApplicationConfigurations.FONT_MEDIUM_IB;
		    Font fontB = ApplicationConfigurations.FONT_MEDIUM_B;

		    GridLayout gridLayout = new GridLayout();
		    // Three columns are icon, shortcut letter and caption; every row must add exactly
		    // three cells in order, or the following rows shift.
		    gridLayout.numColumns = 3;
		    gridLayout.horizontalSpacing = 5;
		    gridLayout.marginTop = 10;
		    gridLayout.verticalSpacing = 10;
		    gridLayout.marginLeft = 10;
		    
		    parent.setLayout(gridLayout);

		    // This first label stays blank as the icon-column filler, and d is then reused for the
		    // heading, which spans the other two columns.
		    Label d = new Label(parent, SWT.NONE);  //APLICACIONES
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@Applications"));
		    d.setFont(fontSubTitulo);
		    d.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		    
		    // The click handler for this icon is attached later in crearListeners, once all icons
		    // exist.
		    bCalcu = new Label(parent, SWT.SHADOW_OUT);
		    bCalcu.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_calculadora.png"));
		    bCalcu.setToolTipText(MessagesManager.tra("@@ActivateOnScreenCalculator"));
		    d = new Label(parent, SWT.NONE);
		    // The letter shown here must match the case for it in ejecutarTecla, or the on-screen
		    // hint and the real shortcut will disagree.
		    d.setText("c");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@OnScreenCalculator"));

		    bTecl = new Label(parent, SWT.SHADOW_OUT);
		    bTecl.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_teclado.png"));
		    bTecl.setToolTipText(MessagesManager.tra("@@ActivateOnScreenKeyboard"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("t");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@OnScreenKeyboard"));

		    bMail = new Label(parent, SWT.SHADOW_OUT);
		    bMail.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_mail.png"));
		    bMail.setToolTipText(MessagesManager.tra("@@RunsEmailApplication"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("m");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@Email"));

		    bRemoto = new Label(parent, SWT.SHADOW_OUT);
		    bRemoto.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_soporte_remoto.png"));
		    bRemoto.setToolTipText(MessagesManager.tra("@@RunsRemoteSupportApplication"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("r");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@RemoteSupport"));

		    // Blank filler cell, so the Configuration heading starts in column two like the
		    // Applications heading.
		    new Label(parent, SWT.NONE);
		    d = new Label(parent, SWT.NONE);  //CONFIGURACION
		    d.setText(MessagesManager.tra("@@Configuration"));
		    d.setFont(fontSubTitulo);
		    d.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		    
		    bConfig = new Label(parent, SWT.SHADOW_OUT);
		    bConfig.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_configuracion.png"));
		    bConfig.setToolTipText(MessagesManager.tra("@@EntersApplicationConfiguration"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("f");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@Configuration"));

		    new Label(parent, SWT.NONE);
		    d = new Label(parent, SWT.NONE);  //VISTAS
		    d.setText(MessagesManager.tra("@@Views"));
		    d.setFont(fontSubTitulo);
		    d.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		    
		    bRestBrinovik = new Label(parent, SWT.SHADOW_OUT);
		    bRestBrinovik.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_restaurar_diseno_brinovik.png"));
		    bRestBrinovik.setToolTipText(MessagesManager.tra("@@RestoreBrinovikLayout"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("z");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@RestoreBrinovikLayoutCurrentModule"));
		    
		    bRestUser = new Label(parent, SWT.SHADOW_OUT);
		    bRestUser.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_restaurar_diseno_usuario.png"));
		    bRestUser.setToolTipText(MessagesManager.tra("@@RestoreUserLayout"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("u");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@RestoreUserLayoutAllModules"));
		    
		    bSaveUser = new Label(parent, SWT.SHADOW_OUT);
		    bSaveUser.setImage(GUIHelper.getImage(HerramientasView.class, "/icons/utiles/herramienta_guardar_diseno_usuario.png"));
		    bSaveUser.setToolTipText(MessagesManager.tra("@@SaveUserLayout"));
		    d = new Label(parent, SWT.NONE);
		    d.setText("g");
		    d.setFont(fontB);
		    d = new Label(parent, SWT.NONE);
		    d.setText(MessagesManager.tra("@@SaveUserLayoutAllModules"));

		    // Must come after every icon label is created, since crearListeners adds a handler to
		    // each field directly.
		    crearListeners(parent);
		    
		    // Gives the parent keyboard focus, so the letter shortcuts work without a click first.
		    parent.forceFocus();
		} catch (Exception e) {
		    // Any failure while building is only logged, which can leave the panel partly built
		    // with some icons missing.
		    logger.error(e.getMessage(), e);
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
		return form;
	}

	/**
	 * crea los listeners
	 * 
	 * @param parent
	 */
	private void crearListeners(Composite parent) {
	    // The key handler sits on the parent composite rather than on the icons, so it depends on
	    // the focus given in createPartControl.
	    parent.addKeyListener(new KeyAdapter() {
	    	@Override
			public void keyPressed(KeyEvent e) {
				ejecutarTecla(e);
			}
		});	    
	    
	    bCalcu.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
				// Acting on mouseUp means the action fires when the button is released over the
				// icon, not when it is pressed.
				handBotonCalculadora();
			}
		});
		
	    bTecl.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
				handBotonTeclado();
			}
		});
		
	    bMail.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
	    		handBotonCorreoElectronico();
			}
		});

	    bRemoto.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
	    		handBotonAccesoRemoto();
			}
		});
		
	    bConfig.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
	    		handBotonConfiguracion();
			}
		});

	    bRestBrinovik.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
				logger.trace("Se presionó el botón Restaurar Diseño Brinovik (HerramientasView)");
				
	            // The clicked label is the event source, and the same event object goes to every
	            // registered listener.
	            HerramientasEvent event = new HerramientasEvent(e.getSource(), RESTAURARDISENOZETTI);
	    		for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    		}
			}
		});
	    
	    bRestUser.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
				logger.trace("Se presionó el botón Restaurar Diseño Usuario (HerramientasView)");
				
	            HerramientasEvent event = new HerramientasEvent(e.getSource(), RESTAURARDISENOUSUARIO);
	    		for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    		}
			}
		});
	    
	    bSaveUser.addMouseListener(new MouseAdapter() {
	    	@Override
			public void mouseUp(MouseEvent e){
				logger.trace("Se presionó el botón Guardar Diseño Usuario (HerramientasView)");
				
	            HerramientasEvent event = new HerramientasEvent(e.getSource(), GUARDARDISENOUSUARIO);
	    		for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    		}
			}
		});
	}
	
	/**
	 * Public so TecladoHandler-style command handlers and the key shortcut can reuse the same
	 * launch path as the icon.
	 */
	public void handBotonCalculadora() {
		logger.trace("Se presionó el botón Calculadora (HerramientasView)");
		
		String programa = null;
		// Only the "win32" platform id is treated as Windows; every other OS takes the Linux
		// desktop branch.
		if ("win32".equalsIgnoreCase(Platform.getOS())) {  //Windows
			programa = System.getenv("windir") + "\\system32\\calc.exe";
		}
		else { //Gnome/Linux
			programa = "/usr/bin/gnome-calculator";
		}
		
		try {
			// exec starts the program without waiting for it and throws IOException if it cannot
			// be launched, for example when the executable path does not exist.
			Runtime.getRuntime().exec(programa);
			// Reached only after a successful launch, so the panel closes; when the launch fails
			// it stays open and an error notice is shown.
			isDispose();
		}
		catch (IOException ex) {
			NotifierDialog.notify("@@CouldNotBeCompleted", ex.getMessage(), NotificationType.ERROR);
		}
	}
	
	public void handBotonTeclado() {
		logger.trace("Se presionó el botón Teclado virtual (HerramientasView)");
		
		String programa = null;
		if ("win32".equalsIgnoreCase(Platform.getOS())) {  //Windows
			programa = System.getenv("windir") + "\\system32\\osk.exe";  //teclado virtual
			try {
				Runtime.getRuntime().exec(programa);
				isDispose();
			}
			catch (IOException ex) {
				NotifierDialog.notify("@@CouldNotBeCompleted", ex.getMessage(), NotificationType.ERROR);
			}
		}
		else { //Gnome/Linux
			// Outside Windows nothing is launched or disposed; the user only gets a warning.
			NotifierDialog.notify("@@NotImplemented", "@@NotYetImplementedForTheCurrentOperatingSystem", NotificationType.WARN);
		}
	}

	private void handBotonCorreoElectronico() {
		logger.trace("Se presionó el botón Correo Electrónico (HerramientasView)");
		
		String programa = null;
		if ("win32".equalsIgnoreCase(Platform.getOS())) {  //Windows
			// The trailing space matters: exec(String) splits on whitespace, so appending
			// "mailto:" yields separate arguments, e.g. "cmd.exe", "/c", "start", "mailto:", which
			// hands the bare mailto link to the default mail handler.
			programa = System.getenv("windir") + "\\system32\\cmd.exe /c start ";
		}
		else { //Gnome/Linux
			programa = "/usr/bin/gnome-open ";
		}
		// Appended after either branch, so both commands end with the same mailto argument.
		programa += "mailto:";  //abre el cliente de correo predeterminado
		
		try {
			Runtime.getRuntime().exec(programa);
			isDispose();
		} catch (IOException ex) {
			NotifierDialog.notify("@@CouldNotBeCompleted", ex.getMessage(), NotificationType.ERROR);
		}
	}
	
	private void handBotonAccesoRemoto() {
		logger.trace("Se presionó el botón Acceso Remoto (HerramientasView)");
		// Only shows a not-implemented warning; the panel stays open.
		NotifierDialog.notify("@@NotImplemented", "@@NotYetImplemented", NotificationType.WARN);
	}
	
	private void handBotonConfiguracion() {
		logger.trace("Se presionó el botón Configuración (HerramientasView)");
		NotifierDialog.notify("@@NotImplemented", "@@NotYetImplemented", NotificationType.WARN);
	}
	
	/**
	 * ejecuta la accion asociada a la tecla presionada
	 */
	private void ejecutarTecla(KeyEvent e) {
	    // SWT reports a letter key by its lowercase character code, which is why the cases below
	    // compare against lowercase letters.
	    Integer i = e.keyCode;
	    HerramientasEvent event = null;
	    switch (i.intValue()) {
	    	case SWT.ESC:
	    		logger.trace("Se presionó la tecla ESC (HerramientasView)");
	    		
			    // Unlike the layout cases, the ESC event carries the KeyEvent itself and the raw
			    // key code instead of a command string, so listeners must check for this form
			    // separately.
			    event = new HerramientasEvent(e, i.intValue());
			    for (HerramientasEventListener l : listeners) {
				l.herramientasSelect(event);
			    }
			    break;
	    	case 'c':
	    		handBotonCalculadora();
	    		break;
	    	case 't':
	    		handBotonTeclado();
	    		break;
	    	case 'm':
	    		handBotonCorreoElectronico();
	    		break;
	    	case 'r':
	    		handBotonAccesoRemoto();
	    		break;
	    	case 'f':
	    		handBotonConfiguracion();
	    		break;
	    	case 'z':
	    		logger.trace("Se presionó la tecla 'z' para restaurar diseño Brinovik (HerramientasView)");

	    		event = new HerramientasEvent(e.getSource(), RESTAURARDISENOZETTI);
	    	    for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    	    }
	    		break;
	    	case 'u':
	    		logger.trace("Se presionó la tecla 'u' para restaurar diseño usuario (HerramientasView)");
	    		
	    		event = new HerramientasEvent(e.getSource(), RESTAURARDISENOUSUARIO);
	    	    for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    	    }
	    		break;
	    	case 'g':
	    		logger.trace("Se presionó la tecla 'g' para guardar diseño usuario (HerramientasView)");

	    		event = new HerramientasEvent(e.getSource(), GUARDARDISENOUSUARIO);
	    	    for (HerramientasEventListener l : listeners) {
					l.herramientasSelect(event);
	    	    }
	    		break;
	    	// Any other key is ignored without notifying listeners.
	    	default:
	    		break;
	    }
	}

	/**
	 * Left empty: focus is set once by forceFocus in createPartControl, not each time the view is
	 * activated.
	 */
	@Override
	public void setFocus() {
		//nothing to do here	
	}

	/**
	 * Adding the same listener more than once has no extra effect because the set ignores
	 * duplicates.
	 */
	public void addHerramientasEventListener(HerramientasEventListener listener) {
		listeners.add(listener);
	}
	
	public void removeHerramientasEventListener(HerramientasEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * This and the other KeyListener and MouseListener methods do nothing; the real handling is
	 * done by the adapters added in crearListeners.
	 */
	public void keyReleased(KeyEvent evt) {
	    //nothing to do here
	}

	public void mouseUp(MouseEvent evt) {
	    //nothing to do here
	}

	public void keyPressed(KeyEvent e) {
	    //nothing to do here
	}

	public void mouseDoubleClick(MouseEvent e) {
	    //nothing to do here
	}

	public void mouseDown(MouseEvent e) {
	    //nothing to do here
	}

	/**
	 * Disposes the composite passed to createPartControl, closing the panel; before that composite
	 * is set, the null check makes this a no-op.
	 */
	public void isDispose() {
    	if (form != null)
    		form.dispose();
	}
}
