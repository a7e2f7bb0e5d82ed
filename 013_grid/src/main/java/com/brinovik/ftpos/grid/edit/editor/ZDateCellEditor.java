/*
 * NatTable cell editor that edits dates through a Nebula FormattedText field using the grid's
 * default date pattern. activateCell refuses to open while focus sits in another dialog or view,
 * then builds the control through createEditorControl and loads the value through
 * setCanonicalValue. Key handling commits, closes or moves to a neighbouring cell. Each traverse
 * event runs autocomplete, which fills the missing day, month or year from today and writes the
 * result back into the field. close disposes the control and clears date, and getEditorControl
 * relies on that null to report that no editor is open.
 */
package com.brinovik.ftpos.grid.edit.editor;

import com.brinovik.ftpos.grid.GridBuilderDefaults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.widget.EditModeEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class ZDateCellEditor extends AbstractCellEditor {

	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Holds the live editor. It is null before the first createEditorControl and after close.
	 */
	FormattedText date;
    private boolean editable = true;
	/**
	 * Re-entrance guard for myCommit.
	 */
	private boolean committing = false;
	protected Text textField;
    public static final String CERO = "0";
    /**
     * Same Date instance last passed to setEditorValue. getEditorValue overwrites its time in
     * place.
     */
    private Date currentEditorValue;
    /**
     * Together with commitOnLeftRight, chooses whether a left or right arrow at the text edge
     * commits or closes. With these constants it always commits.
     */
    private final boolean commitOnUpDown = false;
    private final boolean commitOnLeftRight = true;
	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
    
	private IDisplayConverter getDataTypeConverter() {
		return this.displayConverter;
	}
    

	/**
	 * Returns null, and opens no editor, when the cell's window and the focused window are both
	 * known and differ.
	 */
	protected Control activateCell(Composite parent, Object originalCanonicalValue) {

		// Chequear que se invoque el activateCell desde el mismo Shell/Dialog desde donde fue invocado
		// para el calendario que no partan de la ventana en background
		Object parentWindow = getParentWindow(parent);
		Object focusedParentWindow = getFocusedParentWindow();
		if(parentWindow != null && focusedParentWindow != null && parentWindow != focusedParentWindow) {
			logger.warn("activateCell cancelled! Focus is on another window: " + focusedParentWindow);
			return null;
		}
		// The cast holds because createEditorControl returns the FormattedText's Text control, so
		// textField and date share one widget.
		textField = (Text) createEditorControl(parent);
		setCanonicalValue(originalCanonicalValue);
		// cuando se activa por tecla, se usa el caracter pulsado como inicio del texto
		textField.forceFocus();
        // Activation by a typed key passes a Character, which setCanonicalValue ignores, so the
        // key becomes the start of the text. Typing '2' gives "2 " with the caret after the digit,
        // while '5' or a letter gives just that character. getNumericValue returns 10 or more for
        // letters, so they fall to the else branch.
        if (originalCanonicalValue != null && originalCanonicalValue instanceof Character){
            int numero = Character.getNumericValue(((Character)originalCanonicalValue).charValue());
            if (numero >= 1 && numero <= 3){
            	textField.setText(originalCanonicalValue.toString() + " ");	
            } else {
            	textField.setText(originalCanonicalValue.toString()); 
            }
			// cursor despues del primer caracter
            textField.setSelection(1);
        }
        
		if (!isEditable()) {
			textField.setEditable(false);
		}
		logger.debug("activateCell(" + parent + (parent.getData() !=null ? " - " + parent.getData() : "") + ", originalCanonicalValue="+ originalCanonicalValue + ")");
		return textField;
	}
	

	/**
	 * Accepts a Calendar or a Date. Null and any other type leave the field unchanged.
	 */
	public void setCanonicalValue(Object canonicalValue){
		Date editorValue = null;
		if(canonicalValue instanceof Calendar) {
			editorValue = ((Calendar)canonicalValue).getTime();
		} else if(canonicalValue instanceof Date) {
			editorValue = (Date)canonicalValue;
		}
		if(editorValue != null) {
			setEditorValue(editorValue);
		}
	}
	
	public Object getCanonicalValue(){
		// Reads the formatter's parsed value and passes it through the configured display
		// converter.
		return getDataTypeConverter().displayToCanonicalValue(date.getValue());
	}
	
	
	/**
	 * Returns null when not on the UI thread, which makes activateCell skip the window check.
	 */
	private Object getFocusedParentWindow() {
		Display curDisplay = Display.getCurrent();
		if(curDisplay == null) return null;
		return getParentWindow(curDisplay.getFocusControl());
	}


	/**
	 * Walks up the parent chain and returns the data of the first control whose data is a Dialog
	 * or ViewPart. Returns null if none is found.
	 */
	private Object getParentWindow(Control ctrl) {
		while(ctrl != null) {
			if(ctrl.getData() instanceof Dialog || ctrl.getData() instanceof ViewPart){
				return ctrl.getData();
			}
			ctrl = ctrl.getParent();
		}
		return null;
	}

	public void close() {
		super.close();
		// Disposes the control only if it still exists. Nulling date afterwards makes
		// getEditorControl return null.
		if(date != null && date.getControl() != null && !date.getControl().isDisposed()) {
			date.getControl().dispose();
		}
		date = null;
	}

	/**
	 * Commits while keeping any commit it triggers from starting another one. A nested call
	 * returns false.
	 */
	protected boolean myCommit(MoveDirectionEnum direction) {
		boolean commit = false;
		if(!this.committing){
			this.committing = true;
			commit = commit(direction, true);
			this.committing = false;
		}
		return commit;
	}

	public Object getEditorValue() {
		
		// Unboxes the formatter value directly, so the field must hold a parsed date and
		// setEditorValue must have run first.
		Date value = (Date)date.getValue();
        currentEditorValue.setTime(value.getTime());
        return currentEditorValue;
	}

	public void setEditorValue(Object value) {
        if (value instanceof Calendar){
            value = ((Calendar)value).getTime();
        }
    	if(value instanceof Date){
            currentEditorValue = (Date)value;
            date.setValue(value);
    	}
	}

	public Control getEditorControl() {
		return date != null ? date.getControl() : null;
	}

	public Control createEditorControl(final Composite parent) {
		
		Control editorControl = getEditorControl();
		// A control that is still alive means the last editor was never closed. The code tries to
		// commit it, logs any failure and then forces it shut, so only one editor stays live.
		if (editorControl != null && !editorControl.isDisposed()) {
			logger.error("Se está creando un editor sin haberse cerrado el anterior" + textLog(editorControl) + ". Se intentará cerrarlo antes de crear el nuevo.");
			try {
				this.commit(MoveDirectionEnum.NONE);
			} catch (Throwable t) {
				logger.error("Error haciendo commit del editor", t);
			}
			forceCloseIfFailed(editorControl);
		}

		date = new FormattedText(parent);
		// The pattern here must match the one autocomplete parses.
		date.setFormatter(new DateFormatter(GridBuilderDefaults.DEFAULT_DATE_FORMAT_PATTERN));
		final Text dateControl = date.getControl();
		// Copies colours and font from the cell style so the editor looks like the cell.
		dateControl.setBackground(this.cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		dateControl.setForeground(this.cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		dateControl.setFont(this.cellStyle.getAttributeValue(CellStyleAttributes.FONT));
		
		
		
		dateControl.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == '\r' || event.keyCode == 16777296) {
					// Enter commits unless the modifier state is exactly MOD3. In dialog edit mode
					// focus then goes back to the parent either way.
					boolean commit = event.stateMask != SWT.MOD3;
					MoveDirectionEnum move = MoveDirectionEnum.NONE;
					if(commit){
						commit(move);
					}
					if (editMode == EditModeEnum.DIALOG) {
						parent.forceFocus();
					}
				} else if (event.keyCode == SWT.ESC && event.stateMask == SWT.NONE) {
					close();
				} else if (editMode == EditModeEnum.INLINE) {
					Text control = (Text) event.widget;
					// An arrow leaves the cell only with no selection and the caret at the
					// matching edge. A left arrow at position 0 commits moving LEFT.
					if ((control.getSelectionCount() == 0) && 
							(event.keyCode == SWT.ARROW_LEFT) &&
							(control.getCaretPosition() == 0)) {
						if(commitOnUpDown || commitOnLeftRight){
							commit(MoveDirectionEnum.LEFT);
						} else {
							close();
						}
					} else if ((control.getSelectionCount() == 0) && 
							(event.keyCode == SWT.ARROW_RIGHT) &&
							(control.getCaretPosition() == control.getCharCount())) {
						if(commitOnUpDown || commitOnLeftRight){
							commit(MoveDirectionEnum.RIGHT);
						} else {
							close();
						}
					}
				} 
			}
		});
		
		// Autocompletar la fecha en cada evento de traverse
		dateControl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				autocomplete();
			}
		});
		
		return dateControl;
	}

	/**
	 * Calls close first, then disposes the control directly in case close released a different or
	 * null control.
	 */
	private void forceCloseIfFailed(Control editorControl) {
		if(!editorControl.isDisposed()){
			logger.warn("forceCloseIfFailed(editorControl); // Cerrando a la fuerza el editor" + textLog(editorControl));
			
			close();
	
			// Hacer dispose explícito del control, en caso de que el close() no lo haya cerrado
			if(!editorControl.isDisposed()){
				logger.debug("Dispose final del editor" + textLog(editorControl));
				editorControl.dispose();
			}
		} else {
			logger.warn("forceCloseIfFailed(editorControl); // Ya estaba cerrado el editor" + textLog(editorControl));
		}
	}

	private String textLog(Control control) {
		// Identifies controls in log lines by hash code, with 0 for null.
		int hashCode = (control != null ? control.hashCode() : 0);		
		return ": " + hashCode;
	}
	
	/**
	 * Completes a partial date typed into the field. With pattern dd/MM/yyyy, the text "5/3/"
	 * matches the built regex. Day is "5", month "3" and year is blank, so the field gets 5 March
	 * of the current year. A year of "24" becomes 2024. Any failure, such as a non-numeric part,
	 * is logged and the text stays as typed.
	 */
	private void autocomplete() {
		try {
			String datePattern = GridBuilderDefaults.DEFAULT_DATE_FORMAT_PATTERN;
			DateFormat dateFormat = new SimpleDateFormat(datePattern);
			
			// Day and month tokens allow one or two digits or spaces, and the year allows zero to
			// four. Spaces are allowed because activateCell may append one.
			String regex = datePattern
								.replaceAll("[dM]+", "[0-9 ]{1,2}")
								.replaceAll("[y]+", "[0-9 ]{0,4}")
								.replaceAll("\\/", "\\\\/");
			final String text = this.textField.getText();
			if (text.matches(regex)) {
				// The limit of -1 keeps trailing empty parts, so "5/3/" still yields three parts
				// with an empty year. Splitting only on '/' means only slash-separated patterns
				// map parts by name.
				String[] patternParts = datePattern.split("\\/");
				String[] dateParts = text.split("\\/", -1);
				Map<String, String> parts = new HashMap<String, String>();
				for (int i = 0; i < patternParts.length; i++) {
					parts.put(patternParts[i].trim(), dateParts[i].trim());
				}
				
				String day=null, month=null, year=null;
				Calendar cal = Calendar.getInstance();
				if (parts.containsKey("dd") || parts.containsKey("d")) {
					day = parts.containsKey("dd") ? parts.get("dd") : parts.get("d");
				}
				if (parts.containsKey("MM") || parts.containsKey("M")) {
					month = parts.containsKey("MM") ? parts.get("MM") : parts.get("M");
				}
				if (parts.containsKey("yyyy") || parts.containsKey("yy")) {
					year = parts.containsKey("yyyy") ? parts.get("yyyy") : parts.get("yy");
				}
				// If every part is blank the text is left untouched.
				if (StringUtils.isBlank(day) && StringUtils.isBlank(month)
						&& StringUtils.isBlank(year)) {
					return;
				}
				if (StringUtils.isNotBlank(day))
					cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
				if (StringUtils.isNotBlank(month))
					cal.set(Calendar.MONTH, Integer.valueOf(month) - 1);
				if (StringUtils.isNotBlank(year)) {
					Integer iYear = Integer.valueOf(year);
					if (iYear < 100) iYear += 2000;
					cal.set(Calendar.YEAR, iYear);
				}
				this.setCanonicalValue(cal.getTime());
				String newDateString = dateFormat.format(cal.getTime());
				if (!newDateString.equals(text))
					logger.debug("Fecha " + text + " autocompletada a " + newDateString);
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
