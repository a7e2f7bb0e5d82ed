/*
 * Customer panel of the sales perspective. A search box picks a Cliente, and selectionChanged
 * loads its related data and displays it. Confirm commits the displayed client or node into
 * cliente or nodo, and cancel restores the committed one. Most keyboard actions act here only
 * while the view is zoomed and otherwise go to the perspective's default action executor. The
 * receipt and balance key contexts follow the shown entity and are off for the default consumer.
 * cliente and nodo exclude each other: setting one clears the other.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchBox;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchGridRow;
import com.brinovik.ftpos.commons.views.ClienteView;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.ActionCliente;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteActionEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteConsultaSaldoEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteReciboEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.cliente.event.HistoricoClienteEvent;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.springframework.beans.factory.annotation.Autowired;

public class VentasClienteView extends ClienteView implements IActionVentaListener{
	
	/**
	 * Button id for the history button and its key in buttons. It stays clear of 0 and 1, which
	 * CONFIRMAR and CANCELAR use.
	 */
	private static final int MOSTRAR_HISTORICO_ID = 104105115;
	
	/**
	 * Besides naming the view, activateReciboContext and activateSaldoContext require their
	 * context ids to start with this value.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.ventas.cliente.ventasclienteview"; //$NON-NLS-1$ 
	
	private final String contextIdRec = "com.brinovik.ftpos.plugin.ventas.cliente.ventasclienteview.Recibo";
	/**
	 * A non-null handle means the receipt context is active. The handle is kept because
	 * deactivation needs it.
	 */
	private IContextActivation contextRec;
	
	private final String contextIdSaldo = "com.brinovik.ftpos.plugin.ventas.cliente.ventasclienteview.ConsultaSaldo";
	private IContextActivation contextSaldo;
	
	private Composite searchArea;
    private ClienteSearchBox clienteSearchBox;
    private GridData searchAreaLayoutData;
    
    private IEntidadManager<Cliente, EntidadRelacion> clienteManager;
    private ICoreManager coreManager;
    
    @Autowired
	private IGrupoDireccionesManager grupoDireccionesManager;
	
    /**
     * The committed entity, kept apart from the inherited clienteMostrado/nodoMostrado that is
     * only on screen. Confirm copies shown into committed, and cancel restores shown from
     * committed.
     */
    private Cliente cliente;
    private Nodo nodo;
    
    ClienteCadastroDialog ccd;
    
    /**
     * Only the history button is stored, so that mostrarCliente and onShowClientHistory can reach
     * it later.
     */
    private final HashMap<Integer, FTPosButton> buttons = new HashMap<Integer, FTPosButton>();
    
    public VentasClienteView() {
    	// Both contexts are children of the ventas one: left on, its keys (F4, F6, F7, Ctrl+A...) would answer in
    	// the other perspectives, so they are off while another perspective is and on again when the sale comes back
    	PerspectiveSupport.getInstance().addPerspectiveListener(new PerspectiveAdapter() {
    		// They remember which contexts were active when the sales perspective was left, so
    		// only those come back.
    		private boolean recibo, saldo;

    		@Override
    		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    			if (recibo) activateReciboContext();
    			if (saldo) activateSaldoContext();
    		}

    		@Override
    		public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    			// The flags are read before the deactivate calls null the handles. In the reverse
    			// order both flags would always be false and nothing would be restored.
    			recibo = contextRec != null;
    			saldo = contextSaldo != null;
    			deactivateReciboContext();
    			deactivateSaldoContext();
    		}
    	}, PerspectiveVentas.ID);
    }
    
	public String getId() {
		return ID;
	}

	/**
	 * Ignores its argument; the id is always the fixed ID.
	 */
	public void setId(String id) {
	}

	public IEntidadManager<Cliente, EntidadRelacion> getClienteManager() {
		return clienteManager;
	}

	public void setClienteManager(
			IEntidadManager<Cliente, EntidadRelacion> clienteManager) {
		this.clienteManager = clienteManager;
	}
	
	/**
	 * Builds a two-column strip: a right-aligned label, then the search box. searchAreaLayoutData
	 * is shared by the strip and the box, so a later heightHint change in setClienteSearchVisible
	 * resizes both.
	 */
	protected void createSearchArea(Composite parent, int labelDefaultWidth){
		this.searchArea = new Composite(parent, SWT.NONE);
    	this.searchAreaLayoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		this.searchArea.setLayoutData(searchAreaLayoutData);
		
		final GridLayout searchAreaLayout = new GridLayout(2, false);
		searchAreaLayout.verticalSpacing = 0;
		searchAreaLayout.horizontalSpacing = 0;
		searchAreaLayout.marginHeight = 0;
		searchAreaLayout.marginWidth = 0;
		
		this.searchArea.setLayout(searchAreaLayout);
		
		final Label lCliente = new Label(searchArea, SWT.RIGHT);
		final GridData gd = new GridData(labelDefaultWidth,  SWT.DEFAULT);
		gd.horizontalAlignment = SWT.TOP;
		lCliente.setLayoutData(gd);
		lCliente.setText("Cliente:");
		lCliente.setFont(ApplicationConfigurations.FONT_LARGE);
        
        // clienteManager is handed to the box here, so it must be set before the view builds this
        // area.
        clienteSearchBox = new ClienteSearchBox(searchArea, 0, clienteManager, null, ApplicationConfigurations.FONT_LARGE);
        clienteSearchBox.setLayoutData(searchAreaLayoutData);
        
        
        clienteSearchBox.addSelectionListener(new SelectionAdapter() {
        	
            public void widgetSelected(final SelectionEvent e) {
                // A null value means the box was cleared; it is ignored, and the shown client
                // stays.
                if (clienteSearchBox.getValue() != null) {
                	final Cliente cliente = clienteSearchBox.getValue().getCliente();
                	// The chosen client is only displayed through selectionChanged; cliente is not
                	// committed until confirm.
                	logger.trace(new StringBuilder("Se seleccionó el cliente: ").append(cliente.getNombre()).append(".").toString());
                	selectionChanged(cliente);
                }
            }
        });
        

	}
	
	protected boolean hasFooter() {
		return true;
	}
	
	/**
	 * The history button starts hidden and only becomes visible when mostrarCliente shows a client
	 * other than the default consumer.
	 */
	protected void createButtonsForButtonBar(final Composite parent) {
		final FTPosButton btt3 = createFTPosButton(parent, MOSTRAR_HISTORICO_ID,
				"HISTORICO", "Ctrl+H");
		btt3.setVisible(false);
		buttons.put(MOSTRAR_HISTORICO_ID, btt3);
		createFTPosButton(parent, 0,
				"CONFIRMAR", "F10");
		createFTPosButton(parent, 1,
				"CANCELAR", "ESC");
	}
	
	@Override
	protected void buttonPressed(final int buttonId) {
		super.buttonPressed(buttonId);
		switch (buttonId) {
		case MOSTRAR_HISTORICO_ID: {
			logger.trace("Se presionó el botón HISTORICO en la vista de clientes.");
			// Sends the displayed client, which may differ from the committed cliente.
			Publisher.pushEvent(new HistoricoClienteEvent(clienteMostrado));
			break;
		}
		}
	}
	
	@Override
	public boolean mostrarCliente(final Cliente cliente) {

		// The search box and contexts are updated only when the superclass accepted the client.
		final boolean ret = super.mostrarCliente(cliente);
		
		if(ret){
			final ClienteSearchGridRow clienteSearchGridRow = new ClienteSearchGridRow(cliente);
			// This keeps the search box text in step when a client is shown by other paths, such
			// as setCliente or cancel.
			this.clienteSearchBox.setValueData(clienteSearchGridRow);

			// The default consumer gets no receipt, balance or history; any other client gets all
			// three.
			if (isConsumidorFinal(cliente)) {
				this.setEnabledBtnReciboCliente(false);
				this.setEnabledBtnSaldoCliente(false);
				buttons.get(MOSTRAR_HISTORICO_ID).setVisible(false);
			} else {
				this.setEnabledBtnReciboCliente(true);
				buttons.get(MOSTRAR_HISTORICO_ID).setVisible(true);
				this.setEnabledBtnSaldoCliente(true);
					
			}
		}
		
		return ret;

	}
	
    /**
     * Calling it twice has no effect, because the non-null handle blocks a second activation.
     */
    public void activateReciboContext() {
        if (contextRec == null && contextIdRec != null
                && contextIdRec.startsWith(ID)) {
            contextRec = getContextService().activateContext(contextIdRec);
        }
    }

    /**
     * Clearing the handle lets a later activate call work again, and it tells the perspective
     * listener that the context is off.
     */
    private void deactivateReciboContext() {
        if (contextRec != null) {
            getContextService().deactivateContext(contextRec);
            contextRec = null;
        }
    }
	
    public void activateSaldoContext() {
        if (contextSaldo == null && contextIdSaldo != null
                && contextIdSaldo.startsWith(ID)) {
            contextSaldo = getContextService().activateContext(contextIdSaldo);
        }
    }

    private void deactivateSaldoContext() {
        if (contextSaldo != null) {
            getContextService().deactivateContext(contextSaldo);
            contextSaldo = null;
        }
    }
	
    /**
     * True when the client has the same id as the manager's default entity. Both ids must be
     * non-null, or equals throws.
     */
    public boolean isConsumidorFinal(Cliente cliente){
    		
		final Cliente consumidorFinal =  clienteManager.getEntidadDefault();
		return consumidorFinal.getId().equals(cliente.getId());
	}
	
	/**
	 * Initializes the client's phones, addresses, grouping entity and default node, and fills its
	 * node-per-entity data for the session node twice. The second fill runs after the default node
	 * is loaded. It then computes the balance against the session node and runs the mail check
	 * before display. Example: picking a client with a bad e-mail shows the warning, then the
	 * client.
	 */
	public void selectionChanged(Cliente cliente){
		final Nodo nodoSesion = clienteManager.getNodoManager().getNodoSesion();
		clienteManager.initialize(cliente, cliente.getTelefonos());
		clienteManager.initialize(cliente, cliente.getDirecciones());
		clienteManager.initialize(cliente, cliente.getEntidadAgrupadora());
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), nodoSesion);
		clienteManager.initialize(cliente, cliente.getNodoDefault());
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), nodoSesion);
		getGrupoDireccionesManager().fillGrupoDireccion(cliente.getDirecciones(), nodoSesion);
		cliente.setObjSaldoActual(clienteManager.getSaldoActual(cliente, nodoSesion));
		cliente.setCompraCtaCorriente();
		mensajeValidacionMail(cliente);
		mostrarCliente(cliente);
    }
	
	/**
	 * When zoomed, this commits whatever is on screen. Otherwise it forwards to the executor only
	 * when Publisher has no queued events; with events pending, the confirm is dropped and the
	 * queue is only logged.
	 */
	public void onConfirm(){
		
	  	if(RCPUtils.isZoomed(this)){
	  	 	if (isMostrandoCliente()){
		  		confirmarCliente();
		  	}else {
		  		confirmarNodo();
		  	}
		}else{
			if (!Publisher.hasPendingEvents()) {
				PerspectiveVentas.getDefaultActionExecutor().onConfirm();
			}else{

				Publisher.logPendingEvents();
			}
			
		}
		
	}
	
	/**
	 * When zoomed, this is turned into a client INSERT event; otherwise the sale's executor
	 * handles it.
	 */
	public void onInsert(){

		if(RCPUtils.isZoomed(this)){
			Publisher.pushEvent(new ClienteActionEvent(ActionCliente.INSERT));
		}else{
			PerspectiveVentas.getDefaultActionExecutor().onInsert();
		}
		
	}
	
	public void onCancel(){
		
		if(RCPUtils.isZoomed(this)){
			if (isMostrandoCliente()){
		  		cancelCliente();
		  	}else{
		  		cancelNodo();
		  	}
		}else{
			PerspectiveVentas.getDefaultActionExecutor().onCancel();
		}
		
	}
	
	/**
	 * Outside zoom this falls back to the inherited delete, not to the executor.
	 */
	public void onDelete(){
		
		if(RCPUtils.isZoomed(this)){
			Publisher.pushEvent(new ClienteActionEvent(ActionCliente.DELETE));
		}else{
			super.onDelete();
		}
		
	}
	
	public Cliente getCliente() {
		return cliente;
	}

	/**
	 * Committing a client drops any committed node, then shows the client.
	 */
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
		this.nodo = null;
		mostrarCliente(cliente);
	}

	public Nodo getNodo() {
		return nodo;
	}

	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
		this.cliente = null;
		mostrarNodo(nodo);
	}
	
	@Override
	public boolean mostrarNodo(Nodo nodo){
	
		// A node has no client, so the search box is cleared. Receipt stays available for the
		// node, while balance is turned off.
		boolean result = super.mostrarNodo(nodo);
		
		if(result){
			this.clienteSearchBox.setValue(null);
			this.setEnabledBtnReciboCliente(true);
			this.setEnabledBtnSaldoCliente(false);
		}
		
		return result;

	}

	/**
	 * The order matters. The client is committed before the change event, so the event carries the
	 * new cliente. onDeactivation then finds cliente equal to clienteMostrado and does not
	 * redisplay anything.
	 */
	private void confirmarCliente() {
		mensajeValidacionMail(clienteMostrado);
		setCliente(clienteMostrado);
		RCPUtils.doEvents();
		Publisher.pushEvent(new EntidadComprobanteChange(cliente));
		onDeactivation();
	}

	private void mensajeValidacionMail(Cliente cliente) {
		if (Parametro.getManagerInstance().isEnvioMailClienteReemplazaImpresion()
				&& !isConsumidorFinal(cliente)
				&& !cliente.isValidEmail(cliente.getMail())) {
			NotifierDialog.notify("@@Client", MessagesManager.tra("@@invalidMail"),
					NotificationType.WARN);
		}
	}

	private void confirmarNodo() {
		setNodo(nodoMostrado);
		RCPUtils.doEvents();
		Publisher.pushEvent(new EntidadComprobanteChange(nodo));
		onDeactivation();
	}
	
	/**
	 * Example: the committed client is A and the user is browsing B. The first cancel shows A
	 * again and the view stays open; a second cancel finds A shown and closes.
	 */
	private void cancelCliente(){
		if (cliente!= null && !cliente.equals(clienteMostrado)){
   			mostrarCliente(cliente);
   		}else{
   			onDeactivation();
   		}
	}
	
	private void cancelNodo(){
		if (this.nodo!= null && !this.nodo.equals(this.nodoMostrado)){
   			mostrarNodo(nodo);
   		}else {
   			onDeactivation();
   		}
	}

	/**
	 * Has no effect before createSearchArea has run. A heightHint of 0 collapses the search strip,
	 * DEFAULT restores its natural height, and the footer follows the same flag.
	 */
	public void setClienteSearchVisible(boolean visible){
		if(searchAreaLayoutData == null){
			return;
		}
		
		if(visible){
			searchAreaLayoutData.heightHint = SWT.DEFAULT;
		}else{
			searchAreaLayoutData.heightHint = 0;
		}
		
		setFooterVisible(visible); 
		
		this.dataArea.layout();
	}
	
	/**
	 * The dialog OK path does the same as a zoomed onConfirm, with no zoom check.
	 */
	protected void okPressed(){
		
		if (isMostrandoCliente()){
	  		confirmarCliente();
	  	}else {
	  		confirmarNodo();
	  	}
		
	}
	
	protected void cancelPressed(){
		
		if (isMostrandoCliente()){
	  		cancelCliente();
	  	}else{
	  		cancelNodo();
	  	}
		
	}
	
	/**
	 * With no committed client, or with the default consumer, the contexts are left as they are.
	 * Focus and select-all go to the search box either way.
	 */
	public void onActivation(){
		
	// This check runs only with a non-null committed client.
	if(this.cliente != null && !isConsumidorFinal(this.cliente)){
				this.setEnabledBtnReciboCliente(true);
				this.setEnabledBtnSaldoCliente(true);
	}
		this.clienteSearchBox.selectAll();
		this.clienteSearchBox.setFocus();
		
		this.parent.layout();
		
	}
	
	/**
	 * Returns to the sale. It shows the committed client or node again if something else was on
	 * screen, leaves zoom, hides the search strip, turns both contexts off and brings back the
	 * default view.
	 */
	public void onDeactivation(){
		if (this.cliente!= null && !cliente.equals(clienteMostrado)){
   			mostrarCliente(cliente);
   		}else if (this.nodo!= null && !this.nodo.equals(this.nodoMostrado)){
   			mostrarNodo(nodo);
   		}
		if(RCPUtils.isZoomed(this)){
			RCPUtils.zoomOut(this);
		}

		this.setClienteSearchVisible(false);
		RCPUtils.doEvents();
	
		this.setEnabledBtnReciboCliente(false);
		this.setEnabledBtnSaldoCliente(false);
		
		PerspectiveVentas.showDefaultView(true);
	}
	
	public void onCreateReceiptClient(){
		
		if(RCPUtils.isZoomed(this)){
			lanzarEventoRecibo();
		}
		
	}
	
	/**
	 * Stops unless the user holds the receipt permission. It sends the receipt event for the shown
	 * client, or else the shown node, then commits that same entity as confirm does.
	 */
	private void lanzarEventoRecibo() {
		if ( !IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				"Recibo", Acciones.PERMITEREALIZARRECIBO.toString())){
			return;
		}
		
		if(clienteMostrado != null){
			Publisher.pushEvent(new ClienteReciboEvent(clienteMostrado));
		}else if(nodoMostrado != null){
			Publisher.pushEvent(new ClienteReciboEvent(nodoMostrado));
		}
		RCPUtils.doEvents();
		if(clienteMostrado != null){
			confirmarCliente();
		}else if(nodoMostrado != null){
			confirmarNodo();
		}
		
		
	}
	
	/**
	 * No action in this view.
	 */
	public void onShowProductEvolution(){
		
	}
	
	/**
	 * Forwarded to the sale's executor whether or not the view is zoomed; the methods below do the
	 * same.
	 */
	public void onSkipExecution(){
		
		PerspectiveVentas.getDefaultActionExecutor().onSkipExecution();
	}

	public void onRescateOperacionTemporal(){
		
		PerspectiveVentas.getDefaultActionExecutor().onRescateOperacionTemporal();
	
	}
	public void onChangeOrientation(){
		
		PerspectiveVentas.getDefaultActionExecutor().onChangeOrientation();
	
	}
	public void onMoreDetail(){
		
		PerspectiveVentas.getDefaultActionExecutor().onMoreDetail();
	
	}
	public void onSaveTemporal(){
		
		PerspectiveVentas.getDefaultActionExecutor().onSaveTemporal();
	
	}
	public void onSavePending(){
		
		PerspectiveVentas.getDefaultActionExecutor().onSavePending();
	
	}
	public void onConsultarComprobante(){
		
		PerspectiveVentas.getDefaultActionExecutor().onConsultarComprobante();
	
	}
	public void onOpenProduct(){
	
		PerspectiveVentas.getDefaultActionExecutor().onOpenProduct();
	
	}

	public void onActivatePrototype(){
		PerspectiveVentas.getDefaultActionExecutor().onActivatePrototype();
	}
	public void onActivateValuePrototype(){
		PerspectiveVentas.getDefaultActionExecutor().onActivateValuePrototype();
	}
	public void onOpenVentaConcomitante(){
		
		PerspectiveVentas.getDefaultActionExecutor().onOpenVentaConcomitante();
	}

	/**
	 * History opens only when its button is visible (a non-default client is shown) and the view
	 * is zoomed.
	 */
	public void onShowClientHistory() {
		if (buttons.get(MOSTRAR_HISTORICO_ID).isVisible()
				&& RCPUtils.isZoomed(this)) {
			Publisher.pushEvent(new HistoricoClienteEvent(clienteMostrado));
		}

	}
	
	/**
	 * Sends the displayed client, not the committed one, and only while zoomed.
	 */
	public void onClientBalanceCheck(){
		
		if(RCPUtils.isZoomed(this)){
			Publisher.pushEvent(new ClienteConsultaSaldoEvent(clienteMostrado));
		}
		
	}

	public void onConsultarCobertura() {
		PerspectiveVentas.getDefaultActionExecutor().onConsultarCobertura();
	}

	/**
	 * Three results: null is passed on as given by IdentifyController, false also shows an error
	 * notification, and true means authorized.
	 */
	private Boolean isAuthorized(String action) {
		Boolean authorized = IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(), 
				"Ingrese un usuario con mayores privilegios", 
				action,
				IdentifyController.SHOW_MODE.WHEN_NEEDED);
		if (authorized == null) {
			return null;
		} else if (!authorized) {
			NotifierDialog.notify("@@Login", "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
			return false;
		} else {
			return true;
		}
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public IGrupoDireccionesManager getGrupoDireccionesManager() {
		return grupoDireccionesManager;
	}

	/**
	 * No button widget is touched; enabling means activating the receipt key context, so its
	 * shortcuts start to answer.
	 */
	public void setEnabledBtnReciboCliente(boolean enabled){
	    if(enabled)
	    	activateReciboContext();
	    else
	    	deactivateReciboContext();
	}
	
	public void setEnabledBtnSaldoCliente(boolean enabled){
	    if(enabled)
	    	activateSaldoContext();
	    else
	    	deactivateSaldoContext();
	}
	
	protected IContextService getContextService() {
		return PlatformUI
				.getWorkbench().getService(IContextService.class);
	}
	
}
