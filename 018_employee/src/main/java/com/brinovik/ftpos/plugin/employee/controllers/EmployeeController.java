/*
 * Records employee check-ins and check-outs and fingerprint enrollment, driven by actions from the
 * register view. init subscribes the controller to the view, and actionExecute sends "enroll" to
 * enroll and every other action to register. register identifies a user and saves a zero-amount
 * Valor wrapped in an Operacion. enroll checks a permission, captures two fingerprint samples and
 * hands them to the biometric manager. Each path returns 1 on success and 0 otherwise and shows a
 * notification. registerView, coreManager, localSession and biometricManager must be set before
 * init and before actions arrive.
 */
package com.brinovik.ftpos.plugin.employee.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.manager.IBiometricManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.employee.PerspectiveEmployee;
import com.brinovik.ftpos.plugin.employee.listeners.EmployeeActionEvent;
import com.brinovik.ftpos.plugin.employee.listeners.EmployeeActionListener;
import com.brinovik.ftpos.plugin.employee.models.EmployeeModel;
import com.brinovik.ftpos.plugin.employee.views.EnrollDialog;
import com.brinovik.ftpos.plugin.employee.views.RegisterView;
import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class EmployeeController extends AbstractController implements
		EmployeeActionListener<String> {

	/*
	 * -------------------------- --- Constants -------------------------
	 */
	private final String PERMISSION_ENROLL = "ENROLARUSUARIO";

	/**
	 * Valor type ids resolved by getTipoValor: 169 is used for check-in, 170 for check-out.
	 */
	private static final Long TIPO_VALOR_INGRESO = 169L;
	private static final Long TIPO_VALOR_EGRESO = 170L;

	/*
	 * -------------------------- --- Fields -------------------------
	 */
	private EmployeeModel employeeModel;
	private RegisterView registerView;
	private ILocalSession localSession;
	private IBiometricManager biometricManager;
	private ICoreManager coreManager;

	/*
	 * -------------------------- --- Properties -------------------------
	 */
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	private IOperacionManager getOperacionManager(){
		return coreManager.getOperacionManager();
	}

	private IValorManager getValorManager() {
		return coreManager.getValorManager();
	}

	private ITipoOperacionManager getTipoOperacionManager() {
		return getOperacionManager().getTipoOperacionManager();	
	}
	
	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public EmployeeModel getEmployeeModel() {
		return employeeModel;
	}

	public void setEmployeeModel(EmployeeModel employeeModel) {
		this.employeeModel = employeeModel;
	}

	public RegisterView getRegisterView() {
		return registerView;
	}

	public void setRegisterView(RegisterView registerView) {
		this.registerView = registerView;
	}

	public IBiometricManager getBiometricManager() {
		return biometricManager;
	}

	public void setBiometricManager(IBiometricManager biometricManager) {
		this.biometricManager = biometricManager;
	}

	/*
	 * -------------------------- --- Constructor -------------------------
	 */
	public EmployeeController() {
		super(PerspectiveEmployee.class);
	}

	/*
	 * -------------------------- --- Public Methods -------------------------
	 */
	public void init() {
		// registerView must already be set, or this throws NullPointerException.
		registerView.addEmployeeActionEventListener(this);
	}

	@Override
	public int actionExecute(EmployeeActionEvent<String> event) {
		int retval = 0;
		// The match ignores case. Any other action, including an unknown one, goes to register,
		// where only "in" means check-in. For example, "IN" records a check-in and "x" records a
		// check-out. The event source becomes the observations text.
		if ("enroll".equalsIgnoreCase(event.getAction())) {
			retval = enroll();
		} else {
			retval = register(event.getAction(), event.getSource());
		}
		return retval;
	}

	/**
	 * Each type is loaded on first use and reused by later registrations.
	 */
	private TipoValor tipoValorIngreso = null;
	private TipoValor tipoValorEgreso = null;

	/**
	 * Compares against the two known ids and loads each one lazily through the Valor manager. Any
	 * other id returns null.
	 */
	private TipoValor getTipoValor(long tipoValor) {
		if (tipoValor == TIPO_VALOR_INGRESO.longValue()) {
			if (tipoValorIngreso == null) {
				tipoValorIngreso = getValorManager()
						.getTipoValorManager().findById(TIPO_VALOR_INGRESO);
			}
			return tipoValorIngreso;
		}
		else if (tipoValor == TIPO_VALOR_EGRESO.longValue()) {
			if (tipoValorEgreso == null) {
				tipoValorEgreso = getValorManager()
						.getTipoValorManager().findById(TIPO_VALOR_EGRESO);
			}
			return tipoValorEgreso;
		}
		return null;
	}

	
	private int register(String accion, String observaciones) {
		int retval = 0;
		boolean ingreso = "in".equalsIgnoreCase(accion);
		// A null result means no user was identified: nothing is saved, retval stays 0 and the
		// final notification is a WARN "@@TryAgain".
		SegUsuario usuario = IdentifyController.identify(
				registerView.getSite().getShell(), null);
		if (usuario != null) {
			// When this parameter is on, a user whose reading mode is "Manual" (in any case) is
			// refused. A null mode counts as scanner and is allowed.
			boolean ingresoEgresoEmpleadosSoloScanner = Parametro.getManagerInstance().getIngresoEgresoEmpleadosSoloScanner();
			if(ingresoEgresoEmpleadosSoloScanner){
				if(usuario.getModoLectura() == null){
					System.out.println("Modo de Lectura -> por Scanner");
				}
				else{
					System.out.println("Modo de Lectura -> "+usuario.getModoLectura());
					if(usuario.getModoLectura().equalsIgnoreCase("Manual")){
						NotifierDialog.notify("@@Registration", 
								"Imposible registrar el "+(ingreso?"ingreso de ":"egreso de ")+usuario.getAlias()+" por Metodo Manual", NotificationType.ERROR);
						// Returning here skips the final notification, so only this error is
						// shown.
						return 0;
					}
				}
			}
			try {
				Valor valor = getValorManager().crearValor(getTipoValor(ingreso?TIPO_VALOR_INGRESO:TIPO_VALOR_EGRESO));
				getValorManager().setSubTipoValorDefault(valor);
				getCoreManager().getGenericEntidadManager().setEntidadValor(valor, localSession.getNodoSesion());
				// The value always carries a zero amount. Its code is "I" or "E" to match the
				// direction.
				valor.setMontoPrincipal(BigDecimal.ZERO);
				valor.setObservaciones(observaciones);
				valor.setObjUsuarioCreacion(usuario);
				valor.setUsuarioCreacion(usuario.getId());
				valor.setCodificacion(ingreso?"I":"E");
				TipoOperacion tipoOperacion = getTipoOperacionManager().findById(ingreso? TipoOperacionBase.ID_INGRESO_PERSONAL : TipoOperacionBase.ID_EGRESO_PERSONAL );
				Operacion operacion = getOperacionManager().obtenerOperacion(tipoOperacion, valor);
				operacion.setObservaciones(observaciones);
				operacion.setObjUsuarioCreacion(usuario);
				operacion.setUsuarioCreacion(usuario.getId());
				
				getOperacionManager().save(operacion);
				// The flush happens inside the try, so an exception it throws is reported by the
				// catch below and does not escape the method.
				getOperacionManager().flush();
				retval = 1;
			} catch (Exception e) {
				// The title is translated with the user's alias and the body is the exception's
				// message. Returning 0 here skips the final notification.
				String title = MessagesManager.tra(ingreso?"@@ImpossibleToRegisterTheCheckinOf" :"@@ImpossibleToRegisterTheCheckoutOf" , new String[]{usuario.getAlias()});
				NotifierDialog.notify(title, e.getMessage(), NotificationType.ERROR);
				return 0;
			} 
			
		}
		// messageOk is null only when no user was found, and in that case retval is 0, so
		// "@@TryAgain" is shown instead.
		String messageOk = (usuario == null) ? null : ingreso ? MessagesManager.tra("@@ItRegisteredTheCheckinOf", new String[]{usuario.getAlias()}) : MessagesManager.tra("@@ItRegisteredTheCheckoutOf", new String[]{usuario.getAlias()});
		String message = (retval > 0) ? messageOk : "@@TryAgain";
		NotifierDialog.notify("@@Registration", message, (retval > 0) ? NotificationType.SUCCESS : NotificationType.WARN);
		return retval;
	}


	private int enroll() {
		int retval = 0;
		SegUsuario usuarioEnrolar = null;
		Shell s = registerView.getSite().getShell();
		// The permission dialog is always shown. If authorization fails, nothing else runs and the
		// result is 0.
		if (IdentifyController.isAuthorized(s, "@@Enrollment",
				PERMISSION_ENROLL, IdentifyController.SHOW_MODE.ALWAYS)) {
			this.localSession.getUsuarioSecundario();
			usuarioEnrolar = IdentifyController.identify(s, "Usuario a Enrolar");
			if (usuarioEnrolar != null) {
				// Two samples come from two separate dialogs. Cancelling either one leaves retval
				// at 0 and saves nothing.
				EnrollDialog dialog1 = new EnrollDialog(s,
						usuarioEnrolar.getAlias() + ", ingrese su primer dedo");
				if (dialog1.open() == org.eclipse.jface.window.Window.OK) {
					EnrollDialog dialog2 = new EnrollDialog(s,
							usuarioEnrolar.getAlias()
									+ ", ahora ingrese un segundo dedo");
					if (dialog2.open() == org.eclipse.jface.window.Window.OK) {
						SegUsuarioBiometric biometric = new SegUsuarioBiometric();
						// The record uses the enrolled user's id both as its own id and as its
						// user reference.
						biometric.setId(usuarioEnrolar.getId());
						biometric.setUsuario(usuarioEnrolar.getId());
						biometric.setObjUsuario(usuarioEnrolar);
						biometric.setSample1(dialog1.getSample());
						biometric.setSample2(dialog2.getSample());
						CommonDataProvider.getInstance().setCommonData(
								biometric);
						biometricManager.enroll(biometric);
						// The manager collects its errors instead of throwing them, so they are
						// checked after the call.
						if (biometricManager.hasExceptions()) {
							showError("Imposible enrolar", biometricManager
									.getExceptions());
						} else
							retval = 1;
					}
				}
			}
		}
		// usuarioEnrolar is read only when retval is 1, which can only happen after it was found
		// to be non-null.
		NotifierDialog.notify("@@Enrollment", retval > 0 ? MessagesManager.tra("@@HasSuccessfullyEnrolled",
										new String[] { usuarioEnrolar.getAlias() } ) : MessagesManager.tra("@@TryAgain"),
				retval > 0 ? NotificationType.SUCCESS : NotificationType.WARN);
		return retval;
	}

	/**
	 * The messages are joined with no separator, so ["a", "b"] gives "ab" and an empty list gives
	 * an empty body.
	 */
	private void showError(String mensaje, List<Exception> list) {
		StringBuilder sError = new StringBuilder();
		for (Exception e : list) {
			sError.append(e.getMessage());
		}
		NotifierDialog.notify(mensaje, sError.toString(),
				NotificationType.ERROR);
	}

}
