/*
 * Eclipse view for writing a mail, with a read-only To field filled through a SelectionDialog,
 * plus subject and body fields. setNuevo or setReply loads a MailRow, which the view then edits in
 * place. CONFIRM and CANCEL actions, or toolbar buttons, copy subject and body into that row and
 * send "send" or "nosend" to the registered MailActionListeners. Each selection dialog opened also
 * gets these listeners. Draft subject and body are stored per sender in the workbench memento, but
 * with real text only if saveDraft was called after the last setNuevo.
 */
package com.brinovik.ftpos.plugin.mail.views;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.IActionHandler;
import com.brinovik.ftpos.plugin.mail.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionEvent;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionListener;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ComposeView extends ViewPart implements IToolbarListener, IActionHandler {

	public final static String ID = "com.brinovik.ftpos.plugin.mail.views.composeView";
	public final static String SEND = "send";
	public final static String NOSEND = "nosend";
	
	/**
	 * Separator placed between recipients in the To text.
	 */
	private final String DELIMITADOR = ";";

	/**
	 * Memento received in init, read by loadState to restore drafts.
	 */
	private IMemento memento = null;
	/**
	 * Reset by loadState and set by saveDraft. It decides whether saveState writes the current
	 * text or empty strings.
	 */
	private boolean saveDraft = false;

	/**
	 * Most recently opened dialog. setEncontrados fails with a NullPointerException before the
	 * first openTo.
	 */
	private SelectionDialog dialog;

	private Text txtTo;
	private Text txtSubject;
	private Text txtBody;

	/**
	 * Null until setNuevo or setReply. The To key and mouse handlers dereference it.
	 */
	private MailRow mailRow = null;
	/**
	 * Copy-on-write lets listeners be added or removed while an event is being dispatched.
	 */
	private final List<MailActionListener<?>> actionListeners = new CopyOnWriteArrayList<MailActionListener<?>>();

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		GridData gridDataLabel = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		GridData gridDataText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		Label lblTo = new Label(parent, SWT.NONE);
		lblTo.setText("Para:       ");
		lblTo.setLayoutData(gridDataLabel);
		txtTo = new Text(parent, SWT.BORDER);
		txtTo.setLayoutData(gridDataText);
		// Not editable, so keystrokes never change the text; they only trigger the handlers below.
		txtTo.setEditable(false);
		txtTo.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Delete or Backspace clears every recipient set and the text together; single
				// recipients cannot be removed this way.
				if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
					mailRow.getPuestoTo().clear();
					mailRow.getGroupTo().clear();
					mailRow.getUserTo().clear();
					txtTo.setText("");
					return;
				}
				if (Character.isLetter(e.keyCode) || Character.isDigit(e.keyCode)) {
					openTo(e);
				}
			}
		});
		txtTo.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				openTo(e);
			}
		});
		Label lblSubject = new Label(parent, SWT.NONE);
		lblSubject.setText("Asunto:     ");
		lblSubject.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		txtSubject = new Text(parent, SWT.BORDER);
		txtSubject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label lblBody = new Label(parent, SWT.NONE);
		lblBody.setText("Mensaje");
		lblBody.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 2, 1));
		txtBody = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		txtBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The field is always empty right after creation. The check is repeated inside the
		// deferred task because a row loaded in between, for example by setReply, may already have
		// filled it.
		if (txtTo.getText().length() == 0) {
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (txtTo.getText().length() == 0) {
						openTo(null);
					}
				}
			});
		}
	}

	@Override
	public void setFocus() {
		// Focus goes to the first empty field, checked in the order To, subject, body.
		if (txtTo.getText().trim().length() == 0) {
			txtTo.setFocus();
			return;
		}
		if (txtSubject.getText().trim().length() == 0) {
			txtSubject.setFocus();
			return;
		}
		txtBody.setFocus();
	}

	/**
	 * Clears the fields, then restores any draft stored for this row's sender. It also re-enables
	 * fields that setReply disabled.
	 */
	public void setNuevo(MailRow row) {
		mailRow = row;
		txtTo.setText("");
		txtSubject.setText("");
		txtBody.setText("");
		loadState();
		txtTo.setEnabled(true);
		txtSubject.setEnabled(true);
	}

	/**
	 * Only the body stays editable; recipient and subject come from the prepared row.
	 */
	public void setReply(MailRow row) {
		mailRow = row;
		txtTo.setText(mailRow.getTo());
		txtSubject.setText(mailRow.getSubject());
		txtBody.setText(mailRow.getBody());
		txtTo.setEnabled(false);
		txtSubject.setEnabled(false);
	}
	
	@Override
	public void handleAction(Action action) {
		if (action == Action.CONFIRM) {
			fireToolbarEvent(SEND);
		}
		else if (action == Action.CANCEL) {
			fireToolbarEvent(NOSEND);
		}
	}

	@Override
	public void fireToolbarEvent(String buttonName) {
		// With no recipient nothing is fired, including the cancel event.
		if (txtTo.getText().trim().length() == 0) {
			return;
		}
		// Only subject and body are copied here; the recipient sets stay as the selection dialog
		// left them.
		mailRow.setSubject(txtSubject.getText());
		mailRow.setBody(txtBody.getText());
		MailActionEvent<MailRow> event = new MailActionEvent<MailRow>(buttonName, mailRow);
		for (MailActionListener l : actionListeners) {
			l.actionExecute(event);
		}
	}

	public void addMailActionEventListener(MailActionListener<?> listener) {
		actionListeners.add(listener);
	}

	public void removeMailActionEventListener(MailActionListener<?> listener) {
		actionListeners.remove(listener);
	}

	private void openTo(TypedEvent event) {
		// A new dialog is built for every open and replaces the previous one.
		dialog = new SelectionDialog(getSite().getShell());
		dialog.setEvent(event);
		dialog.setMailRow(mailRow);
		for (MailActionListener<?> l : actionListeners) {
			dialog.addMailActionEventListener(l);
		}
		dialog.create();
		// On OK, the To text is rebuilt with puestos prefixed "@", groups prefixed "#" and users
		// bare. For example, puesto Central, group ventas and user user1 give
		// "@Central;#ventas;user1". On cancel the text is unchanged.
		if (dialog.open() == WizardDialog.OK) {
			StringBuilder to = new StringBuilder();
			for (final Entidad p : mailRow.getPuestoTo()) {
				if (to.length() > 0) {
					to.append(DELIMITADOR);
				}
				to.append(new StringBuilder("@").append(p.getNombre()));
			}
			for (final SegGrupo g : mailRow.getGroupTo()) {
				if (to.length() > 0) {
					to.append(DELIMITADOR);
				}
				to.append(new StringBuilder("#").append(g.getAlias()));
			}
			for (final SegUsuario u : mailRow.getUserTo()) {
				if (to.length() > 0) {
					to.append(DELIMITADOR);
				}
				to.append(u.getAlias());
			}
			txtTo.setText(to.toString());
		}
	}

	public void setEncontrados(Set<?> list) {
		dialog.setEncontrados(list);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
	}

	/**
	 * Only sets the flag; the text is captured later, when the workbench calls saveState.
	 */
	public void saveDraft() {
		saveDraft = true;
	}
	
	private void loadState() {
		saveDraft = false;
		if (memento != null) {
			// The key joins "StoredSubject" with the sender's display text, so drafts are kept per
			// sender; sender admin gives "StoredSubjectadmin".
			IMemento storedSubject = memento.getChild(new StringBuilder("StoredSubject").append(mailRow.getFrom()).toString());
			if (storedSubject != null) {
				txtSubject.setText(storedSubject.getTextData());
			}
			IMemento storedBody = memento.getChild(new StringBuilder("StoredBody").append(mailRow.getFrom()).toString());
			if (storedBody != null) {
				txtBody.setText(storedBody.getTextData());
			}
		}
	}
	
	@Override
	public void saveState(IMemento memento) {
		if (memento != null) {
			// Without saveDraft, empty strings are written, which replaces any earlier draft for
			// this sender. A row must already be loaded.
			memento.createChild(new StringBuilder("StoredSubject").append(mailRow.getFrom()).toString()).putTextData(saveDraft ? txtSubject.getText() : "");
			memento.createChild(new StringBuilder("StoredBody").append(mailRow.getFrom()).toString()).putTextData(saveDraft ? txtBody.getText() : "");
		}
		super.saveState(memento);
	}
	
	/**
	 * False before the widgets exist or after disposal. Otherwise it is true when subject or body
	 * holds any text.
	 */
	public boolean getIsPending() {
		if (txtSubject != null && txtBody != null &&
			!txtSubject.isDisposed() && !txtBody.isDisposed() &&
			(!txtSubject.getText().isEmpty() || !txtBody.getText().isEmpty())) {
			return true;
		}
		return false;
	}
}
