/*
 * Boots the point-of-sale client under Equinox. It loads translated messages and checks that an
 * access key was passed as a system property, or else offers a debug launcher or a dialog that
 * builds a key. It then sets formatting defaults, starts the Spring and Blueprint bundles and
 * polls until login is possible. Next it validates the database setup, warns about an outdated
 * sales build, logs in, and checks the session's node and sale point before running the workbench.
 * The SWT display created in start is shared by all dialogs and disposed on every exit path.
 */
package com.brinovik.ftpos.frontend;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.SpringExtensionFactory;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.grid.GridBuilderDefaults;
import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.salida.SalidaController;
import com.brinovik.lang.LangCL;
import com.brinovik.util.DebugUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * This class controls all aspects of the application's execution
 * 
 */
public class Application implements IApplication {
	private final Logger logger = Logger.getLogger(Application.class);
	/**
	 * Upper bound in milliseconds on the startup wait loop: 200000 ms is 200 seconds, and with a
	 * 250 ms sleep per pass the loop runs at most about 800 times.
	 */
	private static final long TIMEOUT = 200000;
	
	/**
	 * Returns true when the ventas bundle build is older than the configured minimum version, or
	 * is listed as an unstable build. The build time comes from the bundle version qualifier,
	 * parsed as yyyyMMddHHmm. A literal "qualifier" or an unparsable value leaves the current time
	 * in place, so the minimum check then compares the current time.
	 */
	private boolean getApplicationStatus() {
		Bundle bundle = Platform.getBundle("com.brinovik.ftpos.plugin.ventas");
		Calendar fechaConstruccion = Calendar.getInstance();
		// Without the ventas bundle the build time stays at now, so the minimum check fails only
		// if the configured minimum lies in the future.
		if(bundle != null && bundle.getHeaders() != null){
			try {
				String qualifier = bundle.getVersion().getQualifier();
				if (!"qualifier".equals(qualifier)){
					fechaConstruccion.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(qualifier));
				}else{
					logger.warn("Ejecutando en modo debug, no se dispone de versión de compilación.");
				}
			} catch (ParseException e) {
				logger.debug("Error validando versión",e);
			}
		}
		
		Calendar calendario = Parametro.getManagerInstance().getVersionMinimaTyS();
		if(calendario != null){
			try {
				
				if (fechaConstruccion.before(calendario)){
					return true;
				}

			} catch (Exception e) {
				logger.debug("Error validando versión",e);
			}
		}
		// The unstable list is consulted only when a minimum version is configured, and
		// Calendar.equals needs the same instant and calendar settings, so the build time must
		// match a listed entry to the millisecond.
		Collection<Calendar> versionesInestables = Parametro.getManagerInstance().getVersionesInestablesTyS();
		if(calendario != null && versionesInestables.contains(fechaConstruccion)){
			return true;
		}
			
		return false;
	}
	
	public Object start(IApplicationContext context) {
		// Created first because the key, debug-launcher and error dialogs all need it; the finally
		// block disposes it whatever path start takes.
		Display display = PlatformUI.createDisplay();
		try{
			// Must run before validateKeyParameter and initializeApplicationConfiguration, which
			// both read translated texts through MessagesManager.
			initializeMessageManager();
			if(validateKeyParameter(display.getActiveShell())) {
				//Inicialización de Parámetros de tiempo
				initializeApplicationConfiguration();
				long start = Calendar.getInstance().getTimeInMillis();
				//Arranque de Spring
				Platform.getBundle("org.apache.servicemix.bundles.spring-tx").start();
				Platform.getBundle("org.eclipse.gemini.blueprint.core").start();
				Platform.getBundle("org.eclipse.gemini.blueprint.extender").start();
				// Pumps display events while Blueprint brings up the context, so the UI stays
				// responsive during the wait; the views' beans are there once it is published.
				while(!(IdentifyController.readyTologin() && SpringExtensionFactory.hayContexto()) && (Calendar.getInstance().getTimeInMillis()-start)<TIMEOUT){
					display.readAndDispatch();
					try{
						// Exceptions from sleep are swallowed so the loop keeps polling until
						// ready or timed out.
						Thread.sleep(250);
					}catch(Exception e){}
				}
				// Only login readiness is re-tested after the loop, so login proceeds once it is
				// true even if the context flag was still false at timeout.
				if(IdentifyController.readyTologin()) {
					// Checks run in the order sequencers, bytea_output, version warning; a failing
					// check has already shown its own error, so start just returns EXIT_OK.
					if (!validarSecuenciadores(display)){
						return IApplication.EXIT_OK;
					}else if (!validarByteaOutputCorrecto()){
						return IApplication.EXIT_OK;
					}else{
						if(getApplicationStatus()){
							OptionDialog.openWarning(display.getActiveShell(),
								MessagesManager.tra("@@version"),MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.versionDesactualizada"));
						}
						
						// Blocks in the login dialog; a null session skips the workbench and start
						// ends with EXIT_OK.
						ILocalSession localSession = IdentifyController.login(
								display.getActiveShell());
	
						// Tells the Equinox launcher the application is running, which takes down
						// the splash screen; this happens whether or not login produced a session.
						context.applicationRunning();
						
						if(localSession != null) {
	
							// chequeo identidad valida
							if(localSession.getNodoSesion() == null){
								OptionDialog.openError(display.getActiveShell(),
									MessagesManager.tra("@@seguridad"),
									MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.NodoNoValidoVerifiqueLlaveAcceso"));
							}else if(localSession.getPuestoVenta() == null){
								OptionDialog.openError(display.getActiveShell(),
									MessagesManager.tra("@@seguridad"),
									MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.PuestoVentaNoValidoVerifiqueLlaveAcceso"));
							}else {
								// Registered before the workbench runs so CloseEvents raised
								// inside it reach the exit confirmation.
								detectClose();
								IdentifyController.setSessionMode();
								logger.error(IdentifyController.getSessionInfo());
								// Inicializacion de FTPOS despues del Login
								int returnCode = PlatformUI.createAndRunWorkbench(display,
										new FTPosWorkbenchAdvisor());
								// Reinicio solicitado por el workbench
								if (returnCode == PlatformUI.RETURN_RESTART) {
									return IApplication.EXIT_RESTART;
								}				
							}
						}						
					}
				}else{
					OptionDialog.openError(display.getActiveShell(),
						MessagesManager.tra("@@seguridad"),
						MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.TiempoEsperaAgotadoVerifiqueLlaveAcceso"));
				}
			}
			return IApplication.EXIT_OK;
		} catch(BundleException ex){
			logger.debug("Error inicializando bundles", ex);
			return IApplication.EXIT_OK;
		}finally{
			try{
				// The isDisposed check skips a display that is already gone; an SWTException is
				// only logged, so it never replaces the value start returns.
				if(display !=null && !display.isDisposed())
					display.dispose();
			}catch(SWTException ex){
				logger.debug("Error disposing display", ex);
			}				
		}
		
	}
	
	/*
	 * Valida que los secuenciadores estén correctamente inicializados
	 */
	private boolean validarSecuenciadores(Display display){
		// Any Throwable, Errors included, becomes an error dialog with the root cause message and
		// a false result, which makes start exit.
		try{
			IdentifyController.validarSecuenciadores();
			return true;
		}catch(Throwable e){
			e.printStackTrace();
			logger.error(e);
			OptionDialog.openError(MessagesManager.tra("@@seguridad"),
					"Error al validar instalación de Symmetric: " +MessagesManager.tra(ExceptionUtils.getRootCauseMessage(e)));
			return false;
		}
	}

	private static final String BYTEA_OUTPUT_ESCAPE = "escape";
	private boolean validarByteaOutputCorrecto(){
		try{
			// Startup continues only when PostgreSQL reports bytea_output as exactly "escape"; any
			// other value, e.g. "hex", is named in the configuration error and start exits.
			String byteaOutput = IdentifyController.validarByteaOutput();
			if (BYTEA_OUTPUT_ESCAPE.equals(byteaOutput)){
				return true;
			}
			OptionDialog.openError(MessagesManager.tra("@@configuracion"),
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.configuracionPostgres",new String[]{byteaOutput}));
			return false;
		}catch(Throwable e){
			e.printStackTrace();
			logger.error(e);
			return true;
		}
	}
	
	
	
	/**
	 * A non-blank key other than "TEST" passes at once. A blank key outside debug mode opens the
	 * key-generation dialog and returns false, so the user must restart with the new key. "TEST",
	 * or a blank key in debug mode, defers to the debug launcher, whose OK lets startup continue.
	 */
	private boolean validateKeyParameter(Shell activeShell){
		String keyValue = PreferencesManager.PreferenceKey.KEY.getSystemProperty();
		boolean keyTest = "TEST".equals(keyValue);
		boolean valid = StringUtils.isNotBlank(keyValue) && !keyTest;
		
		if(valid) return true;
		if(!DebugUtils.isDebug() && !keyTest){
			showKeyGenerationDialog(activeShell);
			return false;
		}
		
		return showDebugLauncherDialog(activeShell);
	}

	private boolean showDebugLauncherDialog(Shell activeShell) {
		DebugLauncherDialog dialog = new DebugLauncherDialog(activeShell);
		if (Window.OK == dialog.open()){
			return true;
		}
		
		return false;
	}
	
	private void showKeyGenerationDialog(Shell activeShell){
		ApplicationDialog applicationDialog = new ApplicationDialog(activeShell);
		int value = applicationDialog.open();
		if(value == Window.OK){
			// Safe to read right after open: the dialog blocks on open and fills its model before
			// closing on OK.
			ApplicationModel result = applicationDialog.applicationModel;
			String textJdbc = result.getTextJdbc();
			String textUser = result.getTextUser();
			String textPass = result.getTextPass();
			String textNodo = result.getTextNodo();
			String crypted = getCryptedKey(textJdbc,textUser,textPass,textNodo);
			
			try{
				new InputDialog(activeShell,MessagesManager.tra("@@seguridad"),MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.AgregueLlaveArchivoTouchandsale"),
						"-Dkey=" + crypted, null).open();
			}catch (Exception e) {
				OptionDialog.openError(activeShell,MessagesManager.tra("@@seguridad"),e
						.getMessage());
			}			
		}
	}
	
	/**
	 * Trims each value and joins them with "|" before encrypting, e.g. " jdbc ", "user", "pw",
	 * "N1" gives "jdbc|user|pw|N1". Any exception, such as a null argument failing on trim, makes
	 * it return null.
	 */
	protected static String getCryptedKey(String textJdbc, String textUser,String textPass, String textNodo){
		String crypted = null;
		try{
			LocalEncrypter encrypter = LocalEncrypter.getInstance();
			StringBuilder sb = new StringBuilder();
			sb.append(textJdbc.trim());
			sb.append("|");
			sb.append(textUser.trim());
			sb.append("|");
			sb.append(textPass.trim());
			sb.append("|");
			sb.append(textNodo.trim());
			crypted = encrypter.encrypt(sb.toString());
		} catch (Exception e) {
			// do nothing at this point
		}
		
		return crypted;
	}
	
	/**
	 * Bundle suffix is lowercased company plus locale, e.g. empresa "BRINOVIK" with locale es_AR
	 * gives "brinovik_es_AR". Without the property the company is "brinovik".
	 */
	private void initializeMessageManager() {
		String empresa = System.getProperty("empresa");
		
		if(empresa != null && !empresa.isEmpty()){
			empresa = empresa.toLowerCase();
		}else{
			empresa = "brinovik";
		}
		String lang = Locale.getDefault().toString();
		
		try {
			MessagesManager.initialize("com.brinovik.lang.ft.lang_", empresa+"_"+lang,
					LangCL.class.getClassLoader());
		} catch (Exception e) {
			// If the bundle for this locale cannot be loaded, the JVM default locale becomes es_AR
			// for the whole process and the load is retried once; a second failure is not caught
			// here.
			logger.warn(
					"Unsupported language: " + lang
							+ "! Using default es_AR. Change locale setting or use -nl parameter to force it.",
					e);
			Locale.setDefault(new Locale("es", "AR"));
			lang = Locale.getDefault().toString();
			MessagesManager.initialize("com.brinovik.lang.ft.lang_", empresa+"_"+lang,
					LangCL.class.getClassLoader());
		}
	}

	/**
	 * Must run after initializeMessageManager, since the date patterns come from translated
	 * messages; the grid default copies the pattern just set, so those assignments must stay in
	 * this order.
	 */
	private void initializeApplicationConfiguration() {
		ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN = MessagesManager
				.tra("@@com.brinovik.ftpos.commons.controls.DateFormat");
		ApplicationConfigurationsFormatters.DATE_TIME_SHORT_FORMAT_PATTERN = MessagesManager
				.tra("@@com.brinovik.ftpos.commons.controls.ShortDateFormat");

		GridBuilderDefaults.DEFAULT_DATE_FORMAT_PATTERN = ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN;
		
		setGrepConsoleDefaults();

		AddressHelper.setTysVersion( RCPUtils.getVentasVersion());

		// SQL logging
		if(PreferencesManager.PreferenceKey.SHOW_SQL.existsInProperties()) {
			Logger.getLogger("org.hibernate.SQL").setLevel(Level.DEBUG);
			Logger.getLogger("org.hibernate.type").setLevel(Level.TRACE);
		}
	}

	/**
	 * Seeds console colouring rules by log level only when no settings are stored yet, so existing
	 * settings are left untouched.
	 */
	private void setGrepConsoleDefaults() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.musgit.eclipse.grepconsole");

		String gcSettings = prefs.get("settings", null);
		if (gcSettings == null) {
			StringBuffer defaultSettings = new StringBuffer();
			defaultSettings.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			defaultSettings.append("<expressions>");
			defaultSettings.append("<expression grepExpression=\".*TRACE.*\" name=\"Trace\"><style foreground=\"008000\"/></expression>");
			defaultSettings.append("<expression grepExpression=\".*DEBUG.*\" name=\"Debug\"><style foreground=\"7f7f7f\"/></expression>");
			defaultSettings.append("<expression grepExpression=\".*WARN.*\" name=\"Warning\"><style background=\"ffa500\"/></expression>");
			defaultSettings.append("<expression grepExpression=\".*ERROR.*\" name=\"Error\"><style background=\"ff0000\"/></expression>");
			defaultSettings.append("</expressions>");

			prefs.put("settings", defaultSettings.toString());
		}
	}

	/**
	 * syncExec runs the close on the display thread and waits for it, and the disposed check skips
	 * closing once the display is gone.
	 */
	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
	
	/**
	 * With no pending problems the handler goes straight to the exit screen; otherwise it lists
	 * all problems and exits only after the user confirms. Start registers it once per run, after
	 * a valid login.
	 */
	private void detectClose(){
		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {
			public void runEvent(CloseEvent e) {
				List<String> problemas = e.getProblems();
				QueryStats.log("Fin CloseEvent");
				if(problemas.isEmpty()){
					SalidaController.show(e.getSource());
				}else if(OptionDialog.openConfirm(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.ExistenOperacionesCurso"), e.getAllProblems()+MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.DeseaSalirTodosModosPerderaTodosLosCambiosSinConfirmar"))){
					SalidaController.show(e.getSource());
				}
			}
		});
	}
}
