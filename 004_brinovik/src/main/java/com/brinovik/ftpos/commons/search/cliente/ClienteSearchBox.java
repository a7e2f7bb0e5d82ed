/*
 * A search field for customers that adds a phone field next to the name text, and opens a
 * ClienteSearchDialog seeded with both values. build lays out five controls in one row: name text,
 * phone label, phone text, search button and clear button. Enter in either text field or a click
 * on the search button opens the dialog. The clear button resets the selection and both fields.
 * build is called from the superclass constructor, so fields assigned in this constructor are not
 * yet set while it runs.
 */
package com.brinovik.ftpos.commons.search.cliente;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class ClienteSearchBox extends SearchBox<ClienteSearchGridRow> {

    /**
     * Created in build, which runs during the super constructor, so it is already set when this
     * constructor continues.
     */
    protected FTPosFreeText textfieldTel;
    private final IEntidadManager<Cliente, EntidadRelacion> manager;
    private final Font fontTel;

    public ClienteSearchBox(Composite parent, int style,
            IEntidadManager<Cliente, EntidadRelacion> manager, String label, Font fontTel) {
        super(parent, style, label, "<Seleccione un Cliente>", 0);
        this.manager = manager;
        this.fontTel = fontTel;
        // build runs inside the super constructor, before fontTel is set, so the font is applied here.
        textfieldTel.setFont(fontTel);
    }

    @Override
    protected SimpleSearchDialog<ClienteSearchGridRow> getNewDialog() {
        // Minimum characters 0; the current phone text becomes the provider's phone filter, which
        // matches any phone containing it.
        return new ClienteSearchDialog(getShell(), manager, 0, getText(), getTelefono());
    }

    public String getTelefono() {
        return textfieldTel.getText();
    }

    @Override
    protected void build(Composite parent, String titulo, String messageText) {
        // Five columns, so the five controls created below share a single row.
        GridLayout layout = new GridLayout(5, false);
        layout.horizontalSpacing = 3;
        layout.verticalSpacing = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);
        loadSearchImage();
        loadDelImage();
        textfield = new FTPosFreeText(this, titulo, messageText);
        textfield.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        // Stores the prompt shown while the name field is empty.
        defaultMessage = textfield.getMessage();
        setToolTipText(MessagesManager
                .tra("@@com.brinovik.ftweb.model.constant.Commons.SinValoresSeleccionadosMessageText"));
        textfield.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // The first handler to see the event clears doit, so one Enter opens at most one
                // dialog even if another listener receives the same event.
                if (!e.doit)
                    return;
                e.doit = false;
                fireOpenDialogBox(e);
            }
        });
        textfield.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                // Stops Enter from traversing, so the key stays in the field and reaches the
                // default-selection handler above.
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
            }
        });

        Label lTelefono = new Label(this, SWT.RIGHT);
        lTelefono.setText("Teléfono:");
        lTelefono.setFont(ApplicationConfigurations.FONT_LARGE);
        // No title, only the prompt text; the phone field repeats the name field's Enter handling.
        textfieldTel = new FTPosFreeText(this, null, "<Seleccione un Teléfono>");
        textfieldTel.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        textfieldTel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                if (!e.doit)
                    return;
                e.doit = false;
                fireOpenDialogBox(e);
            }
        });
        textfieldTel.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
            }
        });


        button = new Label(this, SWT.FLAT);
        button.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, false));
        button.setFont(ApplicationConfigurations.FONT_BUTTON);
        // Falls back to the letter S when the search image could not be loaded.
        if (selImage != null)
            button.setImage(selImage);
        else
            button.setText("S");

        clearButton = new Label(this, SWT.FLAT);
        clearButton.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, false));
        clearButton.setFont(ApplicationConfigurations.FONT_BUTTON);
        if (delImage != null)
            clearButton.setImage(delImage);
        else
            clearButton.setText("D");

        // The focus listener is added to the name field and both buttons, but not to the phone
        // field.
        FocusListener focusLostListener = getFocusListener();
        textfield.addFocusListener(focusLostListener);
        button.addFocusListener(focusLostListener);
        clearButton.addFocusListener(focusLostListener);

        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // A Label has no selection event, so a SelectionEvent is built from a new Event
                // that carries the clicked widget and mouse button. This lets a click follow the
                // same path as Enter.
                Event evt = new Event();
                evt.widget = e.widget;
                evt.button = e.button;
                SelectionEvent se = new SelectionEvent(evt);
                fireOpenDialogBox(se);
            }
        });
        clearButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                Event evt = new Event();
                evt.widget = e.widget;
                evt.button = e.button;
                SelectionEvent se = new SelectionEvent(evt);
                // The selection is cleared first, then both texts are emptied, so the next search
                // starts with no name or phone filter.
                clearSelection(se);
                textfieldTel.setText("");
                textfield.setText("");
            }
        });
    }

    @Override
    protected FocusListener getFocusListener() {
        // Replaces the base listener; focusLost only queues a runnable on the display and
        // focusGained does nothing, so leaving a control starts no lookup.
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        };
    }
}
