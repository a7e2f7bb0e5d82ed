/*
 * Coordinates the mail screen by listening to action events from the mail list view and the
 * compose view and running the matching mail-manager call. After every action it reloads the list.
 * Views, model and managers are injected through setters and must all be set before init, which
 * registers the listeners and a close-time check. The reload picks received or sent messages from
 * the folder index the list view reports. The session's current secondary user is the sender of
 * new mail and the owner of the listed folders.
 */
package com.brinovik.ftpos.plugin.mail.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.plugin.mail.PerspectiveMail;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionEvent;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionListener;
import com.brinovik.ftpos.plugin.mail.models.MailModel;
import com.brinovik.ftpos.plugin.mail.views.ComposeView;
import com.brinovik.ftpos.plugin.mail.views.MailRow;
import com.brinovik.ftpos.plugin.mail.views.MailView;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.PartInitException;

/**
 * Controlador de pantalla de Mail
 */
public class MailController extends AbstractController implements MailActionListener 
{
    private MailModel mailModel;
    private MailView mailView;
    private ComposeView composeView;
    private IMailManager mailManager;
    private IFTPosUsuarioManager usuarioManager;
    private IPuestoVentaManager puestoVentaManager;
    private ILocalSession localSession;

    public void setLocalSession(ILocalSession localSession) 
    {
        this.localSession = localSession;
    }

    public ILocalSession getLocalSession() 
    {
        return localSession;
    }
    
    public MailModel getMailModel() 
    {
        return mailModel;
    }

    public void setMailModel(MailModel mailModel) 
    {
        this.mailModel = mailModel;
    }

    public MailView getMailView() 
    {
        return mailView;
    }

    public void setMailView(MailView mailView) 
    {
        this.mailView = mailView;
    }
    
    public ComposeView getComposeView() 
    {
        return composeView;
    }

    public void setComposeView(ComposeView composeView) 
    {
        this.composeView = composeView;
    }
    
    public IMailManager getMailManager() 
    {
        return mailManager;
    }

    public void setMailManager(IMailManager mailManager) 
    {
        this.mailManager = mailManager;
    }

	public IFTPosUsuarioManager getUsuarioManager() 
	{
		return usuarioManager;
	}

	public void setUsuarioManager(IFTPosUsuarioManager usuarioManager) 
	{
		this.usuarioManager = usuarioManager;
	}

	public IPuestoVentaManager getPuestoVentaManager() 
	{
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) 
	{
		this.puestoVentaManager = puestoVentaManager;
	}

	public MailController()
    {
    	// indica pantalla asociada a este controller.
        super(PerspectiveMail.class);
    }
    
    /**
     * Needs mailView and composeView already injected, or the first two calls fail with a
     * NullPointerException. The close handler adds a problem to any CloseEvent while the compose
     * view reports a pending mail.
     */
    public void init()
    {
        mailView.addMailActionEventListener(this);
        composeView.addMailActionEventListener(this);
        
        Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) 
        {
        	@Override
        	public void preEvent(CloseEvent e) 
        	{
        		if (getComposeView().getIsPending())
        		{
                    e.addProblem("Tiene un mail pendiente de enviar.");
        		}
        	}
        });
    }

    /**
     * Dispatches on the action name, ignoring case. The event source is a MailRow for the message
     * actions and the search text for the three search actions. A name that matches no branch only
     * triggers the refresh that follows every action, and the return value is always 0.
     */
    @Override
    public int actionExecute(MailActionEvent event) 
    {
        if (event.getAction().equalsIgnoreCase("new"))      //$NON-NLS-1$
            showCompose();
        else if (event.getAction().equalsIgnoreCase("reply"))       //$NON-NLS-1$
            showReply((MailRow) event.getSource());
        else if (event.getAction().equalsIgnoreCase("taken"))       //$NON-NLS-1$
            take((MailRow) event.getSource());
        else if (event.getAction().equalsIgnoreCase("delete"))      //$NON-NLS-1$
        	ignore((MailRow) event.getSource());
        else if (event.getAction().equalsIgnoreCase("nosend"))      //$NON-NLS-1$
            nosend((MailRow) event.getSource());
        else if (event.getAction().equalsIgnoreCase("send"))        //$NON-NLS-1$
            send((MailRow) event.getSource());
        else if (event.getAction().equalsIgnoreCase("buscar_persona"))  //$NON-NLS-1$
            buscarPersona((String) event.getSource());
        else if (event.getAction().equalsIgnoreCase("buscar_grupo"))    //$NON-NLS-1$
            buscarGrupo((String) event.getSource());
        else if (event.getAction().equalsIgnoreCase("buscar_puesto"))   //$NON-NLS-1$
            buscarPuesto((String) event.getSource());

        refresh();
        return 0;
    }

    private void buscarPersona(String txtBusqueda)
    {
    	// Passes the search text and the session node's getCodigoJerarquico value to the user
    	// manager, and hands the result straight to the compose view.
    	composeView.setEncontrados(usuarioManager.getPersonas(txtBusqueda, getLocalSession().getNodoSesion().getCodigoJerarquico()));
    }
    
    private void buscarGrupo(String txtBusqueda)
    {
    	composeView.setEncontrados(usuarioManager.getGrupos(txtBusqueda, getLocalSession().getNodoSesion().getCodigoJerarquico()));
    }
    
    private void buscarPuesto(String txtBusqueda)
    {
    	// The results are copied into a HashSet, so duplicate entries collapse and the order of
    	// the list is not kept.
    	composeView.setEncontrados(new HashSet<>(puestoVentaManager.getPuestosVentaActivos(txtBusqueda, getLocalSession().getNodoSesion())));
    }
    
    private void nosend(MailRow eventRow)
    {
        composeView.saveDraft();
        RCPUtils.hideView(composeView);
    }
    
    /**
     * A row without a reference is a new mail, so one empty Mensaje is created per recipient
     * (three recipients give three), the model fills them from the row, and all are sent together.
     * A row with a reference becomes a reply built on a single new Mensaje. On ValidationException
     * the errors are shown and the compose view stays open. Returns true only when the mail was
     * sent while folder 1 (sent) is shown.
     */
    private boolean send(MailRow eventRow)
    {
        Mensaje reference = eventRow.getReference();
        boolean bEnviado = false;
        
        try 
        {
        	if (reference == null)
        	{
        	    int cantidad = MailModel.getCantidadDestinatarios(eventRow);
        	    List<Mensaje> mensajes = new ArrayList<>(cantidad);
        	    for (int i = 0; i < cantidad; i++)
        	    {
        	        mensajes.add(mailManager.getNewMail(getLocalSession().getNodoSesion()));
        	    }
        	    
        		MailModel.buildMensajesFromRow(eventRow, mensajes);
        		
        		mailManager.send(mensajes);
        	}
        	else
        	{
                Mensaje nuevo = mailManager.getNewMail(getLocalSession().getNodoSesion());
        		mailManager.reply(MailModel.buildReply(nuevo, eventRow), reference);
        	}
        	
        	bEnviado = true;
		}
        catch (ValidationException e) 
        {
			showError("Imposible enviar", e);
		}
        
        if (bEnviado)
        {
	        composeView.getSite().getPage().hideView(composeView);
	        NotifierDialog.notify("@@Mail", "@@TheMessageWasSentSuccessfully", NotificationType.SUCCESS);
	        
	        // carpeta de enviados
	        if (this.mailView.getFolder() == 1)
	            return true;
        }
        
        return false;
    }
        
    /**
     * Marks the row's source message as ignored through the manager. Returns true on success, or
     * false after showing the validation errors.
     */
    private boolean ignore(MailRow eventRow) 
    {
        boolean retval = false;
        
        try 
        {
            mailManager.ignore(eventRow.getSource());
            retval = true;
        } 
        catch (ValidationException e) 
        {
            showError("No se pudo eliminar el mensaje", e);
        }
        
        return retval;
    }

    /**
     * Acts only while the received folder (index 0) is shown; in any other folder it returns false
     * without calling the manager.
     */
    private boolean take(MailRow eventRow) 
    {
        boolean retval = false;
        
        try 
        {
            // carpeta de recibidos
            if (this.mailView.getFolder() == 0)
            {
                mailManager.take(eventRow.getSource());
                retval = true;
            }
        } 
        catch (ValidationException e) 
        {
            showError("No se pudo marcar como leído", e);
        }
        
        return retval;
    }
    
    /**
     * Static, so it is shared by every controller instance. It is compared by reference in
     * refresh, so an equal but distinct user object still counts as a change.
     */
    private static SegUsuario lastUser = null;
    
    /**
     * Clears the view whenever the session's secondary user object differs from the last one seen,
     * which includes the first call, when lastUser is still null. Folder 0 loads received mail for
     * the user and the session's getPuestoVenta value, and folder 1 loads sent mail. With any
     * other index the model keeps its previous messages, but the rows are still pushed to the
     * view.
     */
    private void refresh()
    {
        this.mailModel.setUsuario(getLocalSession().getUsuarioSecundario().getAlias());
        
        if (getLocalSession().getUsuarioSecundario() != lastUser)
            this.mailView.zap();
        
        if (this.mailView.getFolder() == 0)
            this.mailModel.setMensajes(mailManager.getRecibidos(getLocalSession().getUsuarioSecundario(), getLocalSession().getPuestoVenta()));
        else if (this.mailView.getFolder() == 1)
            this.mailModel.setMensajes(mailManager.getEnviados(getLocalSession().getUsuarioSecundario()));
        
        lastUser = getLocalSession().getUsuarioSecundario();
        this.mailView.setRows(this.mailModel);
    }
    
    /**
     * Opens the compose view first; if that fails, a warning is shown and no new mail is created.
     * Otherwise a new Mensaje from the session node, with the current secondary user as sender,
     * fills a fresh row in the compose view.
     */
    private void showCompose()
    {
        try
        {
        	RCPUtils.showView("com.brinovik.ftpos.plugin.mail.views.composeView");	//$NON-NLS-1$
        }
        catch (PartInitException exc)
        {
            NotifierDialog.notify("Imposible abrir el mensaje", String.valueOf(exc.getMessage()), NotificationType.WARN);
            return;
        }
        
        Mensaje newMail = mailManager.getNewMail(getLocalSession().getNodoSesion());
        SegUsuario from = getLocalSession().getUsuarioSecundario();
        composeView.setNuevo(MailModel.createNewRow(newMail, from));
    }

    /**
     * Ignores a null row. Opens the compose view zoomed in, then builds a reply row from a new
     * Mensaje, with the row's source message as reference and the current user as sender.
     */
    private void showReply(MailRow eventRow) 
    {
        if (eventRow == null)
            return;
        
        try
        {
        	RCPUtils.showViewZoomedIn("com.brinovik.ftpos.plugin.mail.views.composeView");	//$NON-NLS-1$
        }
        catch (PartInitException exc)
        {
            NotifierDialog.notify("Imposible abrir el mensaje", String.valueOf(exc.getMessage()), NotificationType.WARN);
            return;
        }
        
        Mensaje newMail = mailManager.getNewMail(getLocalSession().getNodoSesion());
        Mensaje referenceMail = eventRow.getSource();
        SegUsuario from = getLocalSession().getUsuarioSecundario();
        composeView.setReply(MailModel.buildResponseRow(newMail, referenceMail, from));
    }

    /**
     * Each entry of e.getErrors() is cast to ValidationException and its message is appended with
     * no separator, so errors "A" and "B" show as "AB".
     */
    private void showError(String mensaje, ValidationException e) 
    {
        StringBuilder sError = new StringBuilder();

        for (Iterator<?> it = e.getErrors().iterator(); it.hasNext();)
            sError.append(((ValidationException) it.next()).getMessage());

        NotifierDialog.notify(mensaje, sError.toString(), NotificationType.WARN);
    }
    
    /**
     * Skips the refresh until the mail view has been given a site, so an activation before the
     * view exists does not touch its rows.
     */
    public void onPerspectiveActivated() 
    {
    	if (this.mailView.getSite() != null)
    	{
    		refresh();
    	}
    }
}
