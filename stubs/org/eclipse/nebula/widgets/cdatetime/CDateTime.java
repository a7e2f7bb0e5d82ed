/*
 * Stand-in for the Nebula CDateTime widget: a small replacement written for this project, because
 * no package registry serves the Nebula cdatetime widget. A text field shows the date in the
 * caller's pattern and takes a typed date; a drop-down button opens SWT calendar and time pickers.
 * The style bits are not read; the field always has a border.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A date field. The selection is the date picked or typed, or null; each change the user makes
 * fires SWT.Selection with that date as the event's data. Key, focus and traverse events of the field are passed on as this widget's.
 */
public class CDateTime extends Composite {

	private final Text text;
	private final Button button;
	private Locale locale = Locale.getDefault();
	private String pattern;
	private SimpleDateFormat format;
	private Date selection;
	/** Set while the field's text is written here, so the modify listener skips it. */
	private boolean writing;

	public CDateTime(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
		button.addListener(SWT.Selection, e -> openPicker());
		text.addListener(SWT.Modify, e -> typed(false));
		text.addListener(SWT.FocusOut, e -> typed(true));
		text.addListener(SWT.DefaultSelection, e -> typed(true));
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp, SWT.FocusIn, SWT.FocusOut, SWT.Traverse, SWT.DefaultSelection }) {
			text.addListener(type, this::passOn);
		}
		updateFormat();
	}

	private void passOn(Event e) {
		Event event = new Event();
		event.character = e.character;
		event.keyCode = e.keyCode;
		event.keyLocation = e.keyLocation;
		event.stateMask = e.stateMask;
		event.detail = e.detail;
		event.doit = e.doit;
		notifyListeners(e.type, event);
		e.doit = event.doit;
		e.detail = event.detail;
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public Date getSelection() {
		return selection;
	}

	public void setSelection(Date selection) {
		this.selection = selection;
		display(selection);
	}

	/** Shows a date in the field without selecting it. */
	public void show(Date date) {
		display(date);
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		updateFormat();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		updateFormat();
	}

	/** The text shown while no date is selected. */
	public void setNullText(String nullText) {
		text.setMessage(nullText != null ? nullText : "");
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
		button.setVisible(editable);
		((GridData) button.getLayoutData()).exclude = !editable;
		layout();
	}

	public Calendar getCalendarInstance(Date date) {
		Calendar calendar = Calendar.getInstance(locale);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		fitText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	@Override
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		text.setToolTipText(string);
	}

	@Override
	public boolean forceFocus() {
		return text.forceFocus();
	}

	private void updateFormat() {
		String used = pattern != null ? pattern
				: ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern();
		format = new SimpleDateFormat(used, locale);
		format.setLenient(false);
		display(selection);
		fitText();
	}

	/** Makes the field wide enough for a date in the pattern. */
	private void fitText() {
		GC gc = new GC(text);
		((GridData) text.getLayoutData()).widthHint = gc.textExtent(format.format(new Date()) + "  ").x;
		gc.dispose();
	}

	private void display(Date date) {
		writing = true;
		try {
			text.setText(date != null ? format.format(date) : "");
		} finally {
			writing = false;
		}
	}

	/**
	 * A typed text that makes a date, or an emptied field, changes the selection. While typing the
	 * text must be as long as the pattern gives, so that "01/02/20" is not yet taken as year 20;
	 * on leaving the field (or Enter) any date the pattern parses is taken, and the field shows
	 * the selection again.
	 */
	private void typed(boolean leaving) {
		if (writing || !text.getEditable()) {
			return;
		}
		String typed = text.getText().trim();
		Date date = null;
		if (!typed.isEmpty()) {
			ParsePosition position = new ParsePosition(0);
			date = format.parse(typed, position);
			if (date == null || position.getIndex() != typed.length()
					|| (!leaving && format.format(date).length() != typed.length())) {
				date = selection;
			}
		}
		if (date != selection && (date == null || !date.equals(selection))) {
			selection = date;
			fireSelection();
		}
		if (leaving) {
			display(selection);
		}
	}

	/** SWT.Selection, its data the date selected (null when the field was emptied). */
	private void fireSelection() {
		Event event = new Event();
		event.data = selection;
		notifyListeners(SWT.Selection, event);
	}

	private boolean uses(String letters) {
		String used = format.toPattern();
		for (char c : letters.toCharArray()) {
			if (used.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	private void openPicker() {
		Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		popup.setLayout(new GridLayout(1, false));
		Calendar start = getCalendarInstance(selection != null ? selection : new Date());
		DateTime calendar = null;
		DateTime time = null;
		if (uses("yMdDEFwW")) {
			calendar = new DateTime(popup, SWT.CALENDAR);
			calendar.setDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		}
		if (uses("HhKkms")) {
			time = new DateTime(popup, SWT.TIME | SWT.MEDIUM);
			time.setTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
		}
		Button ok = new Button(popup, SWT.PUSH);
		ok.setText("Aceptar");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final DateTime pickedDate = calendar;
		final DateTime pickedTime = time;
		Runnable pick = () -> {
			Calendar picked = getCalendarInstance(selection != null ? selection : new Date());
			if (pickedDate != null) {
				picked.set(pickedDate.getYear(), pickedDate.getMonth(), pickedDate.getDay());
			}
			if (pickedTime != null) {
				picked.set(Calendar.HOUR_OF_DAY, pickedTime.getHours());
				picked.set(Calendar.MINUTE, pickedTime.getMinutes());
				picked.set(Calendar.SECOND, pickedTime.getSeconds());
			}
			popup.dispose();
			setSelection(picked.getTime());
			fireSelection();
			text.setFocus();
		};
		ok.addListener(SWT.Selection, e -> pick.run());
		if (calendar != null) {
			calendar.addListener(SWT.DefaultSelection, e -> pick.run());
		}
		popup.addListener(SWT.Deactivate, e -> popup.getDisplay().asyncExec(() -> {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
		}));
		popup.pack();
		Point below = toDisplay(0, getSize().y);
		popup.setLocation(below);
		popup.setDefaultButton(ok);
		popup.open();
	}
}
