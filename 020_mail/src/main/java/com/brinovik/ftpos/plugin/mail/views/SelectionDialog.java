/*
 * Wraps a SelectionView in a title-area dialog for choosing the recipients of a MailRow.
 * setMailRow checkpoints the row before the view edits it. Cancel and a window close roll the row
 * back, while OK keeps the edits, first calling agregar(null) when quick selection is on. setEvent
 * must be called before open, because createDialogArea passes the event to the view.
 */
package com.brinovik.ftpos.plugin.mail.views;

import com.brinovik.ftpos.plugin.mail.listeners.MailActionListener;

import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SelectionDialog extends TitleAreaDialog {

    private SelectionView view;
    private TypedEvent event;
    
    public void setEvent(TypedEvent event) {
	this.event = event;
    }
    
    public void setMailRow(MailRow mailRow) {
	// The checkpoint is taken before the view sees the row, so a later rollback undoes every edit
	// made in the dialog.
	mailRow.checkpoint();
	view.setMailRow(mailRow);
    }
    
    public void setEncontrados(Set<?> list) {
	view.setEncontrados(list);
    }
    
    public SelectionDialog(Shell parentShell) {
	super(parentShell);
	view = new SelectionView();
    }

    @Override
    public void create() {
	super.create();
	super.setTitle("Mensajería");
	super.setMessage("Seleccione los destinatarios", IMessageProvider.NONE);
	// With blocking on, open() returns only after the dialog has closed.
	super.setBlockOnOpen(true); 
    }    
    
    @Override
    protected Control createDialogArea(Composite parent) {
	view.setEvent(event);
	view.createPartControl(parent);
	// The view builds directly into the parent, so parent itself is returned as the dialog area.
	return parent;
    }

    @Override
    protected void okPressed() {
	if (view.isSeleccionRapida())
	    view.agregar(null);
	super.okPressed();
    }
    
    @Override
    protected void cancelPressed() {
	// Cancel discards the edits made since setMailRow before the dialog closes.
	view.getMailRow().rollback();
	super.cancelPressed();
    }
    
    @Override
    protected void handleShellCloseEvent() {
	// Escape and the window close button also restore the row to the checkpoint.
	view.getMailRow().rollback();
	super.handleShellCloseEvent();
    }
    
    @Override
    protected boolean isResizable() {
        return true;
    }
    
    public void addMailActionEventListener(MailActionListener<?> listener) {
	view.addMailActionEventListener(listener);
    }

    public void removeMailActionEventListener(MailActionListener<?> listener) {
	view.removeMailActionEventListener(listener);
    }
    
}
