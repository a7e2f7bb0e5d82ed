package com.brinovik.ftpos.spool;

import com.brinovik.util.DebugUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.springframework.context.ApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {
	
	/** Log de la aplicación */
	private transient Logger logger = Logger.getLogger(Application.class);

	/**
	 * start always returns this null value.
	 */
	private final Integer START_OK = null;

	/** Instancia de Singleton */
	private static Application instance;

	/** Contexto de Spring */
	private ApplicationContext applicationContext;
	
	/**
	 * @return the applicationContext
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * @param applicationContext the applicationContext to set
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Constructor de la aplicación
	 */
	public Application() {
		// Only one instance is allowed per JVM. A second construction throws, and the first one
		// stays as the value of getInstance.
		if (instance != null) {
			throw new RuntimeException(getClass().getName() + " ya fue instanciada!");
		}
		instance = this;
	}

	/**
	 * @return the instance
	 */
	public static Application getInstance() {
		return instance;
	}

	/** 
	 * {@inheritDoc}
	 */
	public Object start(IApplicationContext context) throws Exception {
		logger.info("-----------application.start------------");
		
		// Spring and Blueprint bundles start only after a usable key exists. The extender is
		// started last, so spring-tx and the Blueprint core are already active when it begins
		// creating contexts from other bundles.
		if (validateKeyParameter()) {
			Platform.getBundle("org.apache.servicemix.bundles.spring-tx").start();
			Platform.getBundle("org.eclipse.gemini.blueprint.core").start();
			Platform.getBundle("org.eclipse.gemini.blueprint.extender").start();
		}

	    return START_OK;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void stop() {
		logger.info("-----------application.stop------------");
	}

	/**
	 * Verifica que el parámetro -Dkey está definido y no es vacío o nulo.
	 */
	private boolean validateKeyParameter() {
		// The display is created here even when the key exists, because the debug dialog below
		// needs an active shell.
		Display display = PlatformUI.createDisplay();
		if (StringUtils.isBlank(PreferencesManager.PreferenceKey.KEY.getSystemProperty())) {
			// The dialog is offered only in debug mode. Outside debug mode a blank key just stops
			// startup from going further.
			if (DebugUtils.isDebug()) {
				// Si no se pudo encontrar la key (en modo debug) pero existe la
				// posibilidad de configurarla, abrir un diálogo que lo permita.
				return showDebugLauncherDialog(display.getActiveShell());
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Muestra un diálogo con los parámetros iniciales de conexión con la BD.
	 * @param activeShell shell padre del diálogo.
	 * @return true si el usuario confirmó el diálogo.
	 */
	private boolean showDebugLauncherDialog(Shell activeShell) {
		int option;
		boolean validateKey;
		DebugLauncherDialog dialog = new DebugLauncherDialog(activeShell);
		option = dialog.open();
		// Only OK counts as a valid key. A cancel, a close, or a failed save all yield false.
		switch (option) {
		case DebugLauncherDialog.OK:
			validateKey = true;
			break;
		default:
			validateKey = false;
		}
		return validateKey;
	}
}
