/*
 * Search box that keeps a list of selected rows instead of one value. Opening checks the typed
 * length, shows the subclass's dialog and, when it returns code 0, stores the rows it returned and
 * fires a selection event. Clearing empties the list and fires an event the same way.
 */
package com.brinovik.ftpos.commons.search;

import com.ia.wf.forms.MessagesManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class MultipleSearchBox <ROW extends BaseSearchGridRow<?>> extends SearchBox<ROW> {

	public MultipleSearchBox(Composite parent, int style, String titulo, String messageText, int minChars) {
		super(parent, style, titulo, messageText, minChars);
	}
	public MultipleSearchBox(Composite parent, int style) {
		super(parent, style);
	}
	public MultipleSearchBox(Composite parent, int style, String titulo, String messageText) {
		super(parent, style, titulo, messageText);
	}
	@Override
	protected abstract AbstractSearchDialog<ROW> getNewDialog();

	private List<ROW> values = new ArrayList<ROW>();

	@Override
	protected void clearSelection(SelectionEvent event) {

		// A null list means there is nothing to clear, and no event is fired.
		if(getValues()== null) {
			return;
		}

		List<ROW> list = new ArrayList<ROW>();
		setValues(list);
		setValueData(null);

		// Clearing without a triggering event builds a Selection event sourced from this box, so
		// listeners are still notified.
		if (event == null) {
			Event e = new Event();
			e.widget = this;
			e.type = SWT.Selection;
			event = new SelectionEvent(e);
		}

		fireSelectionEvent(event);
	}

	@Override
	public void fireOpenDialogBox(SelectionEvent event) {

		// Null text counts as empty, so any positive minChars shows the error instead of opening.
		String filterText = (textfield.getText()==null) ? "" : textfield.getText();

		if (filterText.length() < minChars) {
			showMinCharsError();
			return;
		}

		AbstractSearchDialog<ROW> dialog =  this.getNewDialog();
		if (dialog != null) {
			List<ROW> dialogResult = dialog.myShow();
			// 0: the dialog was confirmed
			if (dialog.getReturnCode() == 0) {
				setValues(dialogResult);
				fireSelectionEvent(event);
			}
		}
	}

	protected void setValues(List<ROW> list) {
		this.values = list;
		this.setToolTipText(null);
		// Zero rows show the default message and one row shows its display text. More than one
		// shows a count, with a tooltip listing each row's text on its own line.
		if (values.size()<1) {
			this.setToolTipText(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.SinValoresSeleccionadosMessageText"));
			this.setMessage(defaultMessage);
		}else if (values.size()>1 ) {
			this.setMessage(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.ValoresSeleccionadosMessageText", new String[] {Integer.toString(values.size())}));
			StringBuffer message = new StringBuffer();
			for (ROW t : list) {
				message.append(t.getDisplayText()).append("\n");
			}
			// The trailing newline is cut, so rows A and B give "A\nB".
			this.setToolTipText(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.ValoresSeleccionadosMessageTooltip", new String[] {message.substring(0, message.length()-1)}));
		} else if(values.size() == 1) {
			this.setMessage(values.get(0) != null ? values.get(0).getDisplayText() : "");
		}
	}

	public List<ROW> getValues() {
		return values;
	}

	/**
	 * After clearing the value data, re-applying the current list rewrites the message and tooltip
	 * from the selection.
	 */
	@Override
	protected void resetValueOnFocusLost() {
		setValueData(null);
		setValues(getValues());
	}
}
