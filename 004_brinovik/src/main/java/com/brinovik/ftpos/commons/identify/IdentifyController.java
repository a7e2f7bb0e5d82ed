/*
 * Singleton controller for point-of-sale login, user identification and per-action authorization.
 * init() must run first: it loads fingerprint data and fills the shared IdentifyModel with the
 * free and current puesto and phone numbers, then stores itself in instance. Every static method
 * dereferences instance, so none works before init. Static entry points open an IdentifyDialog.
 * The dialog calls back into widgetSelected for password login, or reaches executeAction through
 * fingerTook and the listener list for fingerprint login, and both paths record the identified
 * user as the session's secondary user. The authorization methods check that user's permissions
 * and hardware key and can publish an audit event, and after login setSessionMode derives the
 * application mode from server location, puesto type, cashier permission and the open cash
 * rendición.
 */
package com.brinovik.ftpos.commons.identify;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.PreferencesManager.PreferenceKey;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.auditoria.AuditoriaEvent;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations.Modo;
import com.brinovik.ftpos.commons.controls.FocusRecoverHelper;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerEvent;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerListener;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.caja.CajaSearchDialog;
import com.brinovik.ftpos.commons.search.caja.CajaSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.AmbiguousPuestoVentaException;
import com.brinovik.ftpos.gestion.manager.HardwareKeyValidationException;
import com.brinovik.ftpos.gestion.manager.IBiometricManager;
import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.symmetric.manager.ISymmetricManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class IdentifyController implements IdentifyListener,
                                           SelectionListener,
                                           FingerListener {
	/**
	 * WHEN_NEEDED checks the session user first and opens the dialog only if that user lacks the
	 * permission. ALWAYS skips the session-user check and goes straight to the dialog. NEVER
	 * checks only the session user and never opens a dialog.
	 */
	public enum SHOW_MODE {WHEN_NEEDED, ALWAYS, NEVER}
	/**
	 * Assigned as the last step of init(). Every static entry point goes through it, so calling
	 * one earlier throws NullPointerException; readyTologin reports whether it is set.
	 */
	private static IdentifyController instance;
	private static transient Logger log = Logger.getLogger(IdentifyController.class);
	private IdentifyDialog dialog;
	private IMailManager mailManager;
	private IBiometricManager biometricManager;
	private IdentifyModel identifyModel;
	private ILocalSession localSession = null;
	private IFTPosUsuarioManager usuarioManager;
	private ISymmetricManager symmetricManager;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;
	private ICoreManager coreManager;
	/**
	 * Last fingerprint sample, written on the UI thread in fingerTook and carried by each
	 * IdentifyEvent built there.
	 */
	private byte[] sample = null;
	/**
	 * Notified for each fingerprint reading; init registers this controller itself, so
	 * executeAction runs for every sample.
	 */
	private final List<IdentifyListener> listeners = new ArrayList<IdentifyListener>();
	/**
	 * Largest tolerated clock gap, in minutes, between this machine and the database; login is
	 * refused when the absolute gap is bigger.
	 */
	private final BigDecimal MIN_DIFERENCIA_BD_SISTEMA = new BigDecimal(3) ;

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setUsuarioManager(IFTPosUsuarioManager usuarioManager) {
		this.usuarioManager = usuarioManager;
	}
	
	public void setSymmetricManager(ISymmetricManager symmetricManager) {
		this.symmetricManager = symmetricManager; 
	}

	public void setMailManager(IMailManager mailManager) {
		this.mailManager = mailManager;
	}

	public IBiometricManager getBiometricManager() {
		return biometricManager;
	}

	public void setBiometricManager(IBiometricManager biometricManager) {
		this.biometricManager = biometricManager;
	}
	
	public IdentifyModel getIdentifyModel() {
		return identifyModel;
	}

	public void setIdentifyModel(IdentifyModel identifyModel) {
		this.identifyModel = identifyModel;
	}
	
	public void setCajaManager(IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}
	
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	/**
	 * Order matters. Free puestos are loaded before the current puesto lookup, because an
	 * ambiguous lookup overwrites that list. The instance is published last, so readyTologin stays
	 * false if an uncaught exception stops init earlier.
	 */
	public void init() {
		addIdentifyListener(this);
		try
		{
			// Catching Throwable means any error from the reader setup, not only exceptions,
			// leaves startup running with password login only.
			FingerUtils fingerUtil = FingerUtils.getInstance();
			fingerUtil.setUsersFingerPrintData(biometricManager.getUsuarios());
		} catch (Throwable t) {
			log.error("No se encontró un lector de huella digital. Usando el ingreso normal.", t);
		}
		
		identifyModel.setPuestoVentaLibres(localSession.getPuestoVentaLibres());
		
		setearTelefonos();
		
		PuestoVentaThin currentPuestoVenta = null;
		try {
			// A match marks the puesto as saved. On an ambiguous match the conflicting puestos are
			// kept and the free list emptied; doLogin's first check then does not block. On a
			// validation failure the stored message makes doLogin refuse login.
			currentPuestoVenta = PuestoVentaSerialMigrationHelper.findPuestoVenta(localSession);
		} catch (AmbiguousPuestoVentaException e) {
			log.error(e.getMessage());
			identifyModel.setPuestosEnConflicto(e.getPuestos());
			identifyModel.setPuestoVentaLibres(Collections.<PuestoVentaThin>emptyList());
		} catch (ValidationException e) {
			log.error(e);
			identifyModel.setErrorMessage(e.getMessage());
		}
		identifyModel.setPuestoVentaSaved(currentPuestoVenta != null);
		identifyModel.setPuestoVenta(currentPuestoVenta);
		
		instance = this;
	}



	private void setearTelefonos() {
		// Takes the last element returned by getParentNodes(), fills its commercial entity data
		// and copies its phones into the model. With no parent nodes, the model's phones are left
		// unchanged.
		List<Nodo> nodosPadre = coreManager.getNodoManager().getParentNodes();
		Nodo nodoRaiz = nodosPadre.size() > 0 ? nodosPadre.get(nodosPadre.size() - 1) : null;
		if (nodoRaiz != null) {
			coreManager.getNodoManager().fillNodoEntidadComercial(nodoRaiz,false, true, false);
			identifyModel.setTelefonos(nodoRaiz.getTelefonos());
		}
	}

	/**
	 * Password login from the dialog. When event.data is set it must be a Boolean, and false sends
	 * a null password to localSession.identify; any other type fails the cast and lands in the
	 * generic catch. On success, assignSession copies the secondary user into the model and the
	 * dialog closes through superOkPressed. Any failure leaves the dialog open and shows a
	 * notification.
	 */
	public void widgetSelected(SelectionEvent event) {
		try {
			boolean validatePassword = true;
			if (event.data != null) {
				validatePassword = (Boolean) event.data;
			}
			
			localSession.identify(identifyModel.getUsuario(),
								  validatePassword ? identifyModel.getContrasena()
										           : null);
			assignSession();
			dialog.superOkPressed();
		}
		catch (HardwareKeyValidationException hkve) {
			log.error(hkve);

			NotifierDialog.notify(MessagesManager.tra("@@seguridad"),
								  MessagesManager.tra("@@llave_de_hardware_invalida"),
								  NotificationType.ERROR);
			// this user may not log in here: the keys go to the user, selected, for another one
			dialog.getFirstControlToFocus().forceFocus();
		}
		catch (Exception e) {
			log.error(new StringBuilder("Error al autenticar usuario ").append(identifyModel.getUsuario())
					                   .append(". ")
					                   .append(e.getMessage())
					                   .toString());

			NotifierDialog.notify(MessagesManager.tra("@@seguridad"),
								  MessagesManager.tra("@@usuario_o_contrasena_no_valido"),
								  NotificationType.ERROR);
		}
	}

	/**
	 * Fingerprint path. The user is whoever FingerUtils matched for the last reading; with no
	 * match only a warning is shown and the dialog stays open. A match becomes the secondary user
	 * and, through assignSession, the session user if none exists. The close is posted with
	 * asyncExec so it runs after the current event dispatch finishes, and it uses forceClose
	 * rather than superOkPressed.
	 */
	public void executeAction(final IdentifyEvent event) {
		SegUsuario identifiedUser = FingerUtils.getInstance().getLastTaken();
		
		if (identifiedUser == null) {
			NotifierDialog.notify(MessagesManager.tra("@@seguridad"),
								  MessagesManager.tra("@@huella_no_valida"),
								  NotificationType.WARN);
			return;
		}
		
		localSession.setUsuarioSecundario(identifiedUser);
		assignSession();
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				dialog.forceClose();
			}
		});
	}
	
	/**
	 * Silent check: only the session user is consulted and no dialog appears. A successful check
	 * is audited.
	 */
	public static Boolean isAuthorized(String action) {
		if (instance.doIsAuthorized(null, null, null, action, null, SHOW_MODE.NEVER, true, true) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Boolean form of the full overload, with password prompting and auditing on; true only when a
	 * user with a non-null id comes back.
	 */
	public static Boolean isAuthorized(Shell shell, String title, String action, SHOW_MODE show) {
		if (isAuthorized(shell, title, null, action, null, show, true, true) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null when no user came back: the session user lacks the permission and no dialog opened,
	 * either because show is NEVER or because the session has no secondary user. False when a
	 * placeholder came back, since the placeholder users built in doIsAuthorizedThreeState are not
	 * given an id; this covers a cancelled dialog or an unauthorized user. True otherwise.
	 */
	public static Boolean isAuthorizedThreeState(Shell shell, String title, String action, SHOW_MODE show) {
		SegUsuario usuario = isAuthorizedThreeState(shell, title, action, show, true, true);
		if (usuario == null) {
			return null;
		} 
		if (usuario.getId() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Fixed to WHEN_NEEDED with password prompting; only auditing can be chosen.
	 */
	public static SegUsuario isAuthorizedThreeState(Shell shell, String title, String action, boolean auditar) {
		return instance.doIsAuthorizedThreeState(shell, title, null, action, null, SHOW_MODE.WHEN_NEEDED, true, auditar);
	}
	
	public static SegUsuario isAuthorizedThreeState(Shell shell, String title, String action, SHOW_MODE show, boolean askPassword, boolean auditar) {
		return instance.doIsAuthorizedThreeState(shell, title, null, action, null, show, askPassword, auditar);
	}

	/**
	 * Same as the detailed overload with no detail text.
	 */
	public static SegUsuario isAuthorized(Shell shell,
			String title,
			String action,
			SegUsuario suggestedUser,
			SHOW_MODE show,
			boolean askPassword, boolean auditar) {
		return isAuthorized(shell, title, null, action, suggestedUser, show, askPassword, auditar);
	}

	/**
	 * Main static entry; the result is an authorized user or null, never a placeholder.
	 */
	public static SegUsuario isAuthorized(Shell shell,
										  String title, String detalle,
										  String action,
										  SegUsuario suggestedUser,
										  SHOW_MODE show, boolean askPassword, boolean auditar) {
		return instance.doIsAuthorized(shell, title, detalle, action, suggestedUser, show, askPassword, auditar);
	}

	/**
	 * WHEN_NEEDED with password and auditing; true only for an authorized user.
	 */
	public static Boolean isAuthorized(Shell shell,
			String title,
			String action) {
		
		if (isAuthorized(shell, title, null, action, null, SHOW_MODE.WHEN_NEEDED, true, true) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Like the three-argument form but also passes detail text to the dialog.
	 */
	public static Boolean isAuthorizedWithDetail(Shell shell,
			String title, String detalle,
			String action) {
		
		if (isAuthorized(shell, title, detalle, action, null, SHOW_MODE.WHEN_NEEDED, true, true) != null) {
			return true;
		}
		return false;
	}

	/**
	 * WHEN_NEEDED with password; returns the authorized user or null.
	 */
	public static SegUsuario isAuthorized(Shell shell,
			String title,
			String action, 
			boolean auditar) {
		return isAuthorized(shell, title, null, action, null, SHOW_MODE.WHEN_NEEDED, true, auditar);
	}
	
	/**
	 * Drops the id-less placeholders from the three-state result, so callers see either an
	 * authorized user or null.
	 */
	public SegUsuario doIsAuthorized(Shell shell, String title, String detalle, String action, SegUsuario suggestedUser, SHOW_MODE show, boolean askPassword, boolean auditar)
	{
		SegUsuario usuario = doIsAuthorizedThreeState(shell, title, detalle, action, suggestedUser, show, askPassword, auditar); 
		return usuario != null && usuario.getId() != null? usuario : null;
	}
	
	public static SegUsuario isAuthorized(String title, String action){
		return instance.doIsAuthorized(title, action);
	}
	
	/**
	 * The puesto's own security setting, when present, overrides the global parameter.
	 * USAR_USUARIO_LOGUEADO lets the session user pass without a dialog, and any other value
	 * always shows the dialog; only PEDIR_USUARIO_Y_CLAVE asks for the password. Example:
	 * seguridad null with the global parameter PEDIR_USUARIO_Y_CLAVE gives ALWAYS with a password
	 * prompt. A session puesto must already be set.
	 */
	public SegUsuario doIsAuthorized(String title, String action){
		Short seguridad = localSession.getPuestoVenta().getSeguridad();
		
		Parametros.AccionAlConfirmar accionAlConfirmar;
		if (seguridad != null){
			accionAlConfirmar = Parametros.AccionAlConfirmar.getById(seguridad);
		} else {
			accionAlConfirmar = Parametro.getManagerInstance().getAccionAlConfirmar();
		}
		
		SHOW_MODE showMode = Parametros.AccionAlConfirmar.USAR_USUARIO_LOGUEADO.equals(accionAlConfirmar) 
				? SHOW_MODE.WHEN_NEEDED
				: SHOW_MODE.ALWAYS;
				
		boolean askPassword = Parametros.AccionAlConfirmar.PEDIR_USUARIO_Y_CLAVE.equals(accionAlConfirmar);
		
		return instance.doIsAuthorized(null, title, null, action, null, showMode, askPassword, true);
	}

	/**
	 * Returns the session user when it holds the permission, or the user identified through the
	 * dialog when that one does. Returns an id-less placeholder when the dialog is cancelled or
	 * the identified user lacks the permission, and null when the session user lacks it and no
	 * dialog opened.
	 */
	public SegUsuario doIsAuthorizedThreeState(Shell shell,
			String title, String detalle,
			String action,
			SegUsuario suggestedUser,
			SHOW_MODE show, boolean askPassword, boolean auditar) {
		boolean hasPermission = false;
		SegUsuario usuario = null;
		if (show != SHOW_MODE.ALWAYS) {
			hasPermission = hasPermission(localSession.getUsuarioSesion(), action);
			if (hasPermission) {
				usuario = localSession.getUsuarioSesion();
			}
		}
		
		if (!hasPermission && show != SHOW_MODE.NEVER) {
			// Focus is captured before any dialog and restored afterwards, whatever the outcome.
			FocusRecoverHelper focusRecoverer = FocusRecoverHelper.getCurrentFocusRecoverer();
			// The dialog is offered only when the session already has a secondary user; without
			// one the result stays null.
			if (localSession.getUsuarioSecundario() != null) {
				if (openIdentifyDialog(shell, title, detalle, suggestedUser != null ? suggestedUser.getAlias() : null, askPassword) == true) {
					// Both dialog paths end in assignSession, which works with the secondary user,
					// so the permission is checked on that user and not on the session user.
					hasPermission = hasPermission(localSession.getUsuarioSecundario(), action);
					if (!hasPermission) {
						NotifierDialog.notify(MessagesManager.tra("@@seguridad"),
								new StringBuilder(String.valueOf(MessagesManager.tra("@@usuario_no_autorizado")))
										.append(" (")
										.append(action.toLowerCase())
										.append(")").toString(),
								NotificationType.WARN);
						usuario = new SegUsuario();
						usuario.setAlias("Usuario no autorizado");
					} else {
						// The unread message count is shown only after a successful authorization.
						int count = mailManager.countNuevosRecibidos(localSession.getUsuarioSecundario());
						if (count > 0) {
							NotifierDialog.notify(MessagesManager.tra("@@mensajeria"),
									MessagesManager.tra(count > 1 ? "@@YouGotMessages" : "@@YouGot1Message", Long.toString(count)),
									NotificationType.FOLDER);
						}
						usuario = localSession.getUsuarioSecundario();
						// When a password was asked for, the plain text typed in the dialog is set
						// on the returned user through setClaveSinEncriptar.
						if (askPassword) {
							usuario.setClaveSinEncriptar(instance.getIdentifyModel().getContrasena());
						}
					}
				} else {
					usuario = new SegUsuario();
					usuario.setAlias("Usuario o contraseña inválida");
				}
			}
			// Clears the dialog reference once the flow ends, so any later callback needs a dialog
			// opened again.
			dialog = null;
			focusRecoverer.recoverFocus();
		}

		// Only authorized results are logged and audited; placeholders are neither.
		if (hasPermission) {
			log.trace(new StringBuilder("Se autorizó al usuario ").append(usuario)
					                      .append(" para realizar la acción ")
					                      .append(action)
					                      .toString());
			if (auditar) {
				auditar(action, usuario);
			}
		}

		return usuario;
	}

	public static SegUsuario identify(Shell shell, String title) {
		return instance.doIdentify(shell, title);
	}

	/**
	 * Opens the dialog with a password prompt and performs no permission check. Returns the
	 * secondary user after OK, and null after a cancel or when the session has no secondary user.
	 */
	private SegUsuario doIdentify(Shell shell, String title) {
		SegUsuario usuario = null;
		boolean askPassword = true;
		if (openIdentifyDialog(shell, title, null, null, askPassword) == true) {
			if (localSession.getUsuarioSecundario() != null) {
				usuario = localSession.getUsuarioSecundario();
				if (usuario == null) {
					usuario = new SegUsuario();
					usuario.setAlias("Usuario o contraseña inválida");
				}
			}
		}
		return usuario;
	}

	/**
	 * Refreshes the puesto's stored address with current system and network data and saves it. A
	 * puesto without a current address is skipped, and any failure is only logged, so login still
	 * goes ahead.
	 */
	private void refrescarLlave(PuestoVentaThin puestoVenta) {
		Address currentAddress = puestoVenta.getCurrentAddress();
		if (currentAddress == null) {
			return;
		}
		try {
			AddressHelper.updateSystemData(currentAddress, localSession.getNodoSesion());
			AddressNetworkRefresher.refresh(currentAddress, puestoVenta.getIpAddressInUse(), UtilsNet.getHostName());
			localSession.getPuestoVentaManager().getAddressManager().save(currentAddress);
		} catch (Exception e) {
			log.error("No se pudieron actualizar los datos de la llave del puesto", e);
		}
	}
	
	/**
	 * True once init() has completed and published the instance.
	 */
	public static boolean readyTologin()
	{
		if(instance !=null)
			return true;
		
		return false;
	}

	/**
	 * Entry point for the initial login; its result is the session or null.
	 */
	public static ILocalSession login(Shell shell) {
		return instance.doLogin(shell);
	}

	/**
	 * Returns localSession on success and null when login is blocked or cancelled. Because the
	 * field itself is nulled, a failed login leaves this controller without a session for every
	 * later call through instance.
	 */
	private ILocalSession doLogin(Shell shell) {
		// The checks run in this order and each one blocks login: no puesto available at all, an
		// invalid configured puesto, an error from init(), then clock skew against the database. A
		// blocked path returns without a dialog. Every blocked path explicitly nulls
		// localSession.
		if (!identifyModel.isPuestoVentaSaved()
				&& identifyModel.getPuestoVentaLibres().size() < 1
				&& identifyModel.getPuestosEnConflicto().isEmpty()) {
			localSession = null;
			String clientString = MessagesManager.tra("@@no_hay_puestos_disponibles_para_la_instalacion");
			log.fatal(clientString);
			OptionDialog.openError(shell, MessagesManager.tra("@@seguridad"), clientString);
		} else if (identifyModel.getPuestoVenta() != null && !identifyModel.getPuestoVenta().isValid()) {
			localSession = null;
			String clientString = MessagesManager.tra("@@puesto_configurado_invalido", identifyModel.getPuestoVenta().getNombre());
			log.fatal(clientString);
			OptionDialog.openError(shell, MessagesManager.tra("@@seguridad"), clientString);
		} else if (!StringUtils.isBlank(identifyModel.getErrorMessage())) {	
			localSession = null;
			OptionDialog.openError(shell, MessagesManager.tra("@@seguridad"), identifyModel.getErrorMessage());
		} else if (hayDiferenciaHoraSistemaBD()) {
			localSession = null;
			OptionDialog.openError(shell, MessagesManager.tra("@@seguridad"), MessagesManager.tra("@@diferencia_hora_db_servidor"));
		} else {
			boolean askPassword = true;
			String title = null;
			// The login dialog uses SYSTEM_MODAL without the ON_TOP flag that the other dialogs
			// add.
			if (openIdentifyDialog(shell, SWT.SYSTEM_MODAL, title, null, null, askPassword)) {
				boolean saved = identifyModel.isPuestoVentaSaved();
				PuestoVentaThin puestoVentaThin = identifyModel.getPuestoVenta();
				// A saved puesto with no current address is treated as unsaved, so savePuestoVenta
				// runs again with the current disk serials, host name and address list.
				if (saved && puestoVentaThin.getCurrentAddress() == null) {
					saved = false;
				}
				if (saved) {
					// The session node must equal the node that created the puesto; otherwise
					// login is refused even though the user identified.
					if (localSession.getNodoSesion().equals(puestoVentaThin.getNodoCreacion())) {
						localSession.setPuestoVenta(puestoVentaThin);
						refrescarLlave(puestoVentaThin);
					} else {
						localSession = null;
						log.fatal("El nodo de la llave no coincide con el puesto");
						OptionDialog.openError(shell, MessagesManager.tra("@@seguridad"), "El nodo de la llave no coincide con el puesto");
					}
				} else {
					// The save result becomes the model's saved flag; a failed save leads to the
					// session being left with a null puesto below.
					saved = localSession.savePuestoVenta(identifyModel.getSegUsuario(), puestoVentaThin,
							                             UtilsNet.getDiskSerialsNumber(), UtilsNet.getHostName(), UtilsNet.listAddress());
					identifyModel.setPuestoVentaSaved(saved);
				}		
			} else {
				localSession = null;
			}
			dialog = null;
		}

		// Unread mail is counted for the logged-in user on this puesto, only when the puesto is
		// saved.
		if (localSession != null && identifyModel.isPuestoVentaSaved()) {
			int count = mailManager.countNuevosRecibidos(identifyModel.getSegUsuario(),
					                                     identifyModel.getPuestoVenta());
			if (count > 0) {
				NotifierDialog.notify(MessagesManager.tra("@@mensajeria"),
									  MessagesManager.tra(count > 1 ? "@@YouGotMessages" : "@@YouGot1Message", Long.toString(count)),
									  NotificationType.FOLDER);
			}
		} else if (localSession != null && !identifyModel.isPuestoVentaSaved()) {
			// Without a saved puesto, the session keeps no puesto at all.
			localSession.setPuestoVenta(null);
		}
		if (localSession != null) {
			// The start time is stamped only for successful logins.
			localSession.setTimeInicioAplicacion(System.currentTimeMillis());
		}
		return localSession;
	}

	// Devuelve el servidor hijo que corresponde al nodo de la sesion, o null si el actual es el adecuado
	private String servidorMasCercano() throws ValidationException {
		// Returns null when the current server's hierarchical code equals the session node's code.
		// Otherwise it looks through the child rows, where hijo[0] is compared as the code and
		// hijo[1] is returned. Example: current server "01", session node "0102", rows ("01","a")
		// and ("0102","b") skip the first, which is the current server, and match the second by
		// prefix, returning "b". With no matching row it returns null.
		String codJerNodoSesion = localSession.getNodoSesion().getCodigoJerarquico();
		String codJerServerActual = instance.symmetricManager.getCodigoJerarquicoServerActual();
		String servidorMasCercano = null;
		
		if (codJerServerActual.equals(codJerNodoSesion)) {
			return servidorMasCercano;
		}
		
		List<Object[]> codJerHijos = instance.symmetricManager.getHijosCodigoJerarquico(codJerServerActual);
		for (Object[] hijo : codJerHijos) {
			if (!hijo[0].toString().equals(codJerServerActual) && hijo[0].toString().startsWith(codJerNodoSesion)) {
				servidorMasCercano = hijo[1].toString();
				break;
			}
		}
		
		return servidorMasCercano;
	}
	
	
	/**
	 * The gap is converted to minutes with two decimals, rounded half up, and the database time
	 * comes from getCurrentDBTimeStamp. Example: the system clock 200000 ms ahead gives 200000 /
	 * 60000 = 3.33 minutes, above 3, so login is refused. The sign is dropped, so a database clock
	 * ahead by the same amount is refused too.
	 */
	private boolean hayDiferenciaHoraSistemaBD() {
		Calendar horaSistema = Calendar.getInstance();
		Calendar horaDB = mailManager.getCurrentDBTimeStamp();
		BigDecimal diferencia = new BigDecimal(horaSistema.getTimeInMillis() - horaDB.getTimeInMillis());
		BigDecimal segundos = new BigDecimal(1000 * 60);
		BigDecimal minutos = diferencia.divide(segundos, 2, BigDecimal.ROUND_HALF_UP);
		log.debug("Hora sistema: " + ApplicationConfigurationsFormatters.formatTime(horaSistema) + " Hora Base de datos: " + ApplicationConfigurationsFormatters.formatTime(horaDB));
		if(BigDecimalUtils.biggerThan(minutos.abs(), MIN_DIFERENCIA_BD_SISTEMA)){
			return true;
		}
		
		return false;
	}

	/**
	 * The default style adds ON_TOP to SYSTEM_MODAL.
	 */
	protected boolean openIdentifyDialog(Shell shell, String title, String detalle, String userName, boolean askPassword) {
		return openIdentifyDialog(shell, SWT.SYSTEM_MODAL | SWT.ON_TOP, title, detalle, userName, askPassword);
	}
	
	/**
	 * Each call builds a new dialog and replaces the dialog field used by widgetSelected and
	 * executeAction. The result is true only when the dialog returns Window.OK.
	 */
	protected boolean openIdentifyDialog(Shell shell, int style, String title, String detalle,
			String userName, boolean askPassword) {
		dialog = new IdentifyDialog(shell,
				 title,
				 detalle,
				 userName,
				 style,
				 identifyModel,
				 askPassword,
				 this,
				 this);
		
		return Window.OK == dialog.open();
	}

	/**
	 * Any exception from the permission lookup counts as no permission. With at least one
	 * permission, the user must also pass checkHwKey.
	 */
	private boolean hasPermission(SegUsuario usuario, String action) {
		List<SegPermiso> permisos  = null;
		try{
			permisos = usuarioManager.getPermisos(usuario, action);
		} catch (Exception e){
			permisos= new ArrayList<SegPermiso>();
		}
        
		boolean ret = permisos.size() > 0;
		if (ret) {
			ret = usuarioManager.checkHwKey(usuario);
		}
		return ret;
	}

	/**
	 * The secondary user is the one just identified. It becomes the session user only if none
	 * exists yet, so later identifications for authorization do not replace the logged-in user.
	 */
	private void assignSession() {
		identifyModel.setSegUsuario(localSession.getUsuarioSecundario());
		if (localSession.getUsuarioSesion() == null) {
			localSession.setUsuarioSesion(localSession.getUsuarioSecundario());
		}
	}

	/**
	 * Default selection events are ignored; only widgetSelected acts.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {

	}


		
	/**
	 * Run after login; it needs a session puesto and a session user.
	 */
	public static void setSessionMode() {
		instance.setSessionModeImpl();
	}
	
	/**
	 * Initializes the caja manager for the puesto, then decides the mode starting from CONSULTA. A
	 * closer child server sets BLOQUEADO and stops immediately. Otherwise the puesto type and
	 * cashier checks refine the mode, and the result is stored in ApplicationConfigurations.
	 */
	private void setSessionModeImpl() {
		String codTipoPuesto = localSession.getPuestoVenta().getCodigoTipoPuesto();
		cajaManager.initialize(localSession.getPuestoVenta(), localSession.getPuestoVenta().getCaja());

		log.info("Puesto de Venta: " + localSession.getPuestoVenta().getDescripcionLarga());

		Modo modo = Modo.CONSULTA;
		try {
			String servidorMasCercano = servidorMasCercano();
			// The block is skipped when the NO_CONTROLAR_SERVIDOR_CERCANO preference exists. A
			// lookup failure is logged and mode selection continues.
			if (servidorMasCercano != null && !PreferenceKey.NO_CONTROLAR_SERVIDOR_CERCANO.existsInProperties()) {
				OptionDialog.openWarning(MessagesManager.tra("@@servidor_incorrecto"),
						MessagesManager.tra("@@mensaje_servidor_incorrecto", servidorMasCercano));
				modo = Modo.BLOQUEADO;
			}
		} catch (ValidationException e) {
			e.printStackTrace();
			log.error("No se pudo leer servidor mas cercano.", e);
		}
		if (Modo.BLOQUEADO.equals(modo)) {
			ApplicationConfigurations.setModo(modo);
			return;
		}

		// TEMPORAL and VENTA puestos take their own mode. Any other type, CAJA included, stays
		// CONSULTA unless the cashier step changes it.
		if (PuestoVenta.TEMPORAL.equals(codTipoPuesto)) {
			modo = Modo.TEMPORAL;
		} else if (PuestoVenta.VENTA.equals(codTipoPuesto)) {
			modo = Modo.VENTA;
		}

		// Uses the silent check, so only the session user counts, no dialog appears and the check
		// is audited.
		Boolean authorized = isAuthorized(Acciones.CAJERO.toString());
		boolean esCajero = authorized != null && authorized;

		log.info("Usuario " + localSession.getUsuarioSesion().getAlias() + (!esCajero ? " no" : "") + " es cajero.");

		// Example: a cashier on a CAJA puesto with an active rendición gets CAJERO. On a VENTA
		// puesto without one, the mode drops from VENTA to CONSULTA. On a TEMPORAL puesto it stays
		// TEMPORAL either way. An exception keeps the mode computed so far.
		if (esCajero) {
			try {
				Boolean validaRend = validaRendicionActiva();
				if (validaRend && PuestoVenta.CAJA.equals(codTipoPuesto)) {
					modo = Modo.CAJERO;
				}
				if (!validaRend && PuestoVenta.VENTA.equals(codTipoPuesto)) {
					modo = Modo.CONSULTA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e);
			}
		}

		ApplicationConfigurations.setModo(modo);
	}
	
	/**
	 * True only when a rendición for the secondary user is continued, reassigned or newly created.
	 * False when there is no talonario, the user declines, no caja is chosen or the chosen caja is
	 * in use.
	 */
	private boolean validaRendicionActiva() throws Exception {
		Boolean rendicion = false;
		
		Operacion operacionRendicion = getRendicionAbierta();
		// The cash balance is set before any dialog, from the open rendición if one exists.
		setearSaldoEfectivo(operacionRendicion);


		if (operacionRendicion != null) {
			return procesoRendicionAbierta(operacionRendicion);
		}
		else {
			if (!coreManager.getOperacionManager().isTalonario()) {
				OptionDialog.openWarning(MessagesManager.tra("@@seguridad"),
	                              "No se puede abrir Rendición por falta de Talonario: Se entra en Modo CONSULTA");
				log.debug("falta Talonario: Modo CONSULTA");
			}
			else if (OptionDialog.openQuestion(MessagesManager.tra("@@seguridad"), "¿Abre Rendición?")) {
				// The lookup runs again after the question and after the caja choice, so a
				// rendición that is open by then is continued instead of a new one being created.
				operacionRendicion = getRendicionAbierta();
				if (operacionRendicion != null) {
					return procesoRendicionAbierta(operacionRendicion);
				}
				else {
					Caja caja = seleccionarCaja();
					operacionRendicion = getRendicionAbierta();
					if (operacionRendicion != null) {
						return procesoRendicionAbierta(operacionRendicion);
					}
					if (caja != null) {
						// A caja with an INGRESADO rendición under the parent nodes counts as in
						// use. Only a free caja gets a new rendición, which is stored in the
						// session.
						Valor valorCaja = validaCajaAbierta(caja);
						if (valorCaja == null) {
							Valor rendicion2 = coreManager.getOperacionManager().crearRendicion(caja);
							localSession.setRendicion(rendicion2);
							log.debug("Ejecucion de identityController: Modo Cajero");
							NotifierDialog.notify(MessagesManager.tra("@@seguridad"), MessagesManager.tra("@@SurrenderNumberActivated", rendicion2.getCodificacion().toString()),
									NotificationType.INFO);
							return true;
						}
						else {
							OptionDialog.openWarning(MessagesManager.tra("@@seguridad"),
		                              "La Caja: " + caja.getNombre() + " se encuentra en uso por el Usuario: " + valorCaja.getObjUsuarioCreacion().getAlias() + " Nro rendición: "+valorCaja.getCodificacion()+" Se abre en Modo: CONSULTA");
							log.debug("la caja "+caja.getNombre()+" se encuentra en uso, se abre en Modo Consulta");
						}
					}
				}	
			}
		}
		return rendicion;
	}

	/**
	 * Runs only when either cash relief amount parameter is positive. Without a rendición the
	 * balance is zero. Otherwise it is the sum of the billete, vuelto and rendición vuelto totals
	 * for the rendición number, with null totals as zero; for example 1000, 50 and 20 give 1070.
	 * On error the previous balance stays and the error is only logged.
	 */
	private void setearSaldoEfectivo(Operacion operacionRendicion) {
		if ((BigDecimalUtils.positive(Parametro.getManagerInstance().getMontoAvisoAlivioCaja())) || 
		   (BigDecimalUtils.positive(Parametro.getManagerInstance().getMontoBloqueoAlivioCaja()))) {
			
			if (operacionRendicion == null) {
				localSession.setSaldoActualEfvo(BigDecimal.ZERO);
			} else{
			  
				String nroRend = operacionRendicion.getComprobante().getCodificacion();
			
				try {
					BigDecimal totalBillete = coreManager.getOperacionManager().totalValorPorRendicion(TipoValor.ID_BILLETE, nroRend, localSession.getNodoSesion());
					totalBillete = totalBillete == null ? BigDecimal.ZERO : totalBillete;
					BigDecimal totalVuelto = coreManager.getOperacionManager().totalValorPorRendicion(TipoValor.ID_VUELTO, nroRend, localSession.getNodoSesion());
					totalVuelto = totalVuelto == null? BigDecimal.ZERO : totalVuelto;
					BigDecimal totalRendVuelto = coreManager.getOperacionManager().totalValorPorRendicion(TipoValor.ID_REND_VUELTO, nroRend, localSession.getNodoSesion());
					totalRendVuelto = totalRendVuelto == null? BigDecimal.ZERO : totalRendVuelto;
					
					localSession.setSaldoActualEfvo(totalBillete.add(totalVuelto).add(totalRendVuelto));
					log.debug("Total Efectivo: "+localSession.getSaldoActualEfvo() +" . Total Billete: "+totalBillete +" . Total Vuelto: " +totalVuelto + " . Total Rend. Vuelto: " +totalRendVuelto);
						
				} catch(Exception e) {
					log.error(e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On the same puesto the user is asked to continue the rendición. On another puesto the user
	 * is asked to move it here, and on yes the operation object gets the current puesto. Declining
	 * returns false.
	 */
	private Boolean procesoRendicionAbierta(Operacion operacionRendicion ) {
		Boolean rendicion = false;
			if (operacionRendicion.getPuestoVenta().getId().equals(localSession.getPuestoVenta().getId())) {
				if (OptionDialog.openQuestion(MessagesManager.tra("@@seguridad"), MessagesManager.tra("@@brinovik.msg.caixa.ContinuaConRendicionActivaNro") +  " " +operacionRendicion.getComprobante().getCodificacion() + " ?")) {
					log.debug("Ejecucion de identifyController: Modo Cajero");
					localSession.setRendicion(operacionRendicion.getComprobante());
					rendicion = true;
				}
			}
			else{
				if (OptionDialog.openQuestion(MessagesManager.tra("@@seguridad"), MessagesManager.tra("@@brinovik.msg.caixa.YaPoseeUnaSesionAbiertaEnElPuesto") + " " + operacionRendicion.getPuestoVenta().getNombre() + ".\n" + MessagesManager.tra("@@brinovik.msg.caixa.ReasignaAlPuestoActual") + " " + localSession.getPuestoVenta().getNombre() + " " + MessagesManager.tra("@@brinovik.msg.caixa.LaRendicionActivaNro") + " " + operacionRendicion.getComprobante().getCodificacion() + " ?")) {
					log.debug("Ejecucion de identifyController: Modo Cajero");
					localSession.setRendicion(operacionRendicion.getComprobante());
					operacionRendicion.setPuestoVenta(localSession.getPuestoVenta());
					rendicion = true;
				}
			}
		return rendicion;
	}
	/**
	 * Finds ingresado operations of the rendición caja type for the secondary user. None gives
	 * null and one is returned. More than one throws a RuntimeException, which setSessionModeImpl
	 * catches, keeping the mode computed before.
	 */
	public Operacion getRendicionAbierta()
	{
		List<TipoValor> listTipoValor = 
				coreManager.getValorManager().getTipoValorManager().findByIds(new Long[]{TipoValor.ID_RENDICION_CAJA});
		EstadoValor estadoValor = 
				coreManager.getEstadoValorManager().findById(EstadoValor.INGRESADO);
		List<? extends Operacion> operaciones = null;
	    operaciones = coreManager.getOperacionManager().find(null, null, null, listTipoValor, null,
                			 localSession.getUsuarioSecundario(), null, null, estadoValor );
		if ((operaciones == null) || (operaciones.isEmpty())) {
			return null;
		} else if (operaciones.size() > 1) {
			throw new RuntimeException("Existe más de una rendición abierta para este usuario!");
		}
		return operaciones.get(0);
	}
	
	
	/**
	 * The map keys are field paths used as query filters. The first matching rendición for the
	 * caja is returned, or null when there is none.
	 */
	private Valor validaCajaAbierta(Caja caja) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nodoCreacion", coreManager.getNodoManager().getParentNodes()); 
		map.put("tipoValor.id", TipoValor.ID_RENDICION_CAJA);
		map.put("estado.id", EstadoValor.INGRESADO);
		map.put("entidad", caja);
		List<Valor> rendiciones = coreManager.getValorManager().find(map);
		if ((rendiciones == null) || (rendiciones.isEmpty())) {
			return null;
		} else {
			return rendiciones.iterator().next();
		}
	}
	
	/**
	 * Null when the search dialog closes without a choice.
	 */
	private Caja seleccionarCaja(){
		CajaSearchDialog cajaSearchDialog = new CajaSearchDialog(null, cajaManager, coreManager.getValorManager(), null);		
        CajaSearchGridRow cajaSearchGridRow = cajaSearchDialog.show();
        if(cajaSearchGridRow == null) return null;
        return cajaSearchGridRow.getCaja();

	}
	
	/**
	 * Delegates to the symmetric manager through the singleton; requires init to have run.
	 */
	public static void validarSecuenciadores() throws ValidationException {
		instance.symmetricManager.validarSecuenciadores();
	}

	/**
	 * Returns the bytea output setting read by the symmetric manager; requires init to have run.
	 */
	public static String validarByteaOutput() throws ValidationException {
		return instance.symmetricManager.getByteaOutput();
	}
	
	
	public void addIdentifyListener(IdentifyListener listener) {
		listeners.add(listener);
	}

	public void removeIdentifyListener(IdentifyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The reading's display is used to run the work on that display's UI thread with asyncExec.
	 * There the sample is stored and a cloned event is passed to each listener in registration
	 * order.
	 */
	public void fingerTook(final FingerEvent e) {
		e.display.asyncExec(new Runnable() {			
			@Override
			public void run() {
				sample = e.getSample();
				
				IdentifyEvent event = new IdentifyEvent(cloneEvent(e), sample);
				
				for (IdentifyListener l : listeners) {
					l.executeAction(event);
				}
				
				
			}
		});
	}

	/**
	 * Copies only display, widget, time and data from the finger event into a plain SWT Event.
	 */
	private Event cloneEvent(FingerEvent e) {
		Event clone = new Event();
		clone.display = e.display;
		clone.widget = e.widget;
		clone.time = e.time;
		clone.data = e.data;
		return clone;
	}
	/**
	 * Publishes an audit event with the action in both of its first two arguments and the
	 * authorizing user last.
	 */
	private void auditar(final String accion, final SegUsuario usuarioAutorizante) {
		Publisher.pushEvent(new AuditoriaEvent(accion, accion,
				null, usuarioAutorizante));

	}
	
	/**
	 * Needs a session with a puesto and a mode already set; the nodo and usuario values come from
	 * their toString output.
	 */
	public static String getSessionInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("T&S Version: ").append(RCPUtils.getVentasVersion()).append(". ");
		ILocalSession localSession = instance.localSession;
		sb.append("Nodo: ").append(localSession.getNodoSesion()).append(". ");
		sb.append("Puesto: ").append(localSession.getPuestoVenta().getNombre()).append(". ");
		sb.append("Modo: ").append(ApplicationConfigurations.getModo().toString()).append(". ");
		sb.append("Usuario: ").append(localSession.getUsuarioSesion()).append(".");
		return sb.toString();
	}

}
