/*
 * A search box for choosing several product groups, with an optional "Tipo:" combo in front of it
 * for picking the group type. The type id is either fixed at construction or read from the combo,
 * where each item's name is also the key to its id. getNewDialog pushes that id into the shared
 * manager and then opens a GrupoDeProductosMultipleSearchDialog seeded with the current text. The
 * chosen groups are kept as grid rows through setValues and getValues. setGrupo and the list
 * overload of setValue wrap Grupo entities into those rows.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class GrupoDeProductosMultipleSearchBox extends MultipleSearchBox<GrupoDeProductosMultipleSearchGridRow> {

    /**
     * The same manager is handed to every dialog, and its type-group id is overwritten each time a
     * dialog is created, so it carries state from one search to the next.
     */
    private final IGrupoDeProductosManager manager;

    /**
     * Only the constructors taking a list of types create it; otherwise it stays null, and every
     * method checks for null before using it.
     */
    private Combo tipoGrupoCombo;

    private final String descripcionElementos;

    /**
     * This is only assigned by the constructors taking a single id, and stays null in combo mode.
     * getNewDialog falls back to it when there is no combo or nothing is selected.
     */
    private Long idTipoGrupoFijo;

    public GrupoDeProductosMultipleSearchBox(Composite parent, int style, Long idTipoGrupo, IGrupoDeProductosManager manager, String label, String defaultValue,
            String descripcionElementos) {
        super(parent, style);
        this.manager = manager;
        this.descripcionElementos = descripcionElementos;
        this.idTipoGrupoFijo = idTipoGrupo;
        build(this, label, defaultValue);
    }

    public GrupoDeProductosMultipleSearchBox(Composite parent, int style, Long idTipoGrupo, IGrupoDeProductosManager manager, String label, String defaultValue,
            String descripcionElementos, int minChars) {
        this(parent, style, idTipoGrupo, manager, label, defaultValue, descripcionElementos);
        // minChars is set after the delegated constructor has already run build, so it only
        // affects code that reads it later, such as getNewDialog.
        this.minChars = minChars;
    }

    public GrupoDeProductosMultipleSearchBox(Composite parent, int style, List<TipoGrupo> tiposGrupo, IGrupoDeProductosManager manager, String label, String defaultValue) {

        super(parent, style);
        this.manager = manager;
        this.descripcionElementos = "grupos";
        // The label and the combo are created before build, so they come before anything build
        // adds to this composite in its child order.
        final Label labelTipoGrupo = new Label(this, style);
        labelTipoGrupo.setFont(ApplicationConfigurations.FONT_MEDIUM);
        labelTipoGrupo.setText("Tipo:");
        this.tipoGrupoCombo = new Combo(this, style);
        this.tipoGrupoCombo.setFont(ApplicationConfigurations.FONT_MEDIUM);
        this.tipoGrupoCombo.setLayoutData(new GridData(170, -1));
        for (TipoBasic tipo : tiposGrupo) {
            tipoGrupoCombo.add(tipo.getNombre());
            // The key is the item text, so two types with the same name share one key and the
            // later id wins.
            tipoGrupoCombo.setData(tipo.getNombre(), tipo.getId());
        }
        build(this, label, defaultValue);
        // This cast assumes build installed a GridLayout. Two columns are added for the label and
        // the combo, so a layout of 3 columns becomes 5.
        GridLayout parentLayout = (GridLayout) getLayout();
        parentLayout.numColumns += 2;
    }

    public GrupoDeProductosMultipleSearchBox(Composite parent, int style, List<TipoGrupo> tiposGrupo, IGrupoDeProductosManager manager, String label, String defaultValue,
            int minChars) {
        this(parent, style, tiposGrupo, manager, label, defaultValue);
        this.minChars = minChars;
    }

    @Override
    protected GrupoDeProductosMultipleSearchDialog getNewDialog() {
        // The fixed id is the default, and a selection in the combo overrides it.
        Long selectedIdTipoGrupo = idTipoGrupoFijo;

        if (null != tipoGrupoCombo) {
            final int selectedIndex = tipoGrupoCombo.getSelectionIndex();
            if (selectedIndex >= 0) {
                String selectedNombre = tipoGrupoCombo.getItem(selectedIndex);
                // Reads the id back through the item text, the same key the constructor stored it
                // under.
                selectedIdTipoGrupo = (Long) tipoGrupoCombo.getData(selectedNombre);
            }
        }

        // The manager is set before the dialog is built around it. In combo mode with nothing
        // selected, this sets null.
        manager.setIdTipoGrupo(selectedIdTipoGrupo);
        // The current text becomes the dialog's initial filter.
        GrupoDeProductosMultipleSearchDialog gmsd = new GrupoDeProductosMultipleSearchDialog(getShell(), manager, descripcionElementos, minChars, getText());
        gmsd.setConfirmWhenUniqueResult(false);
        return gmsd;
    }

    @Override
    protected void fireSelectionEvent(SelectionEvent event) {
        if (null != tipoGrupoCombo) {
            // If a value arrives while no type is selected, the combo is synced to the type name
            // of the group from getValue.
            if (tipoGrupoCombo.getSelectionIndex() == -1) {
                tipoGrupoCombo.select(tipoGrupoCombo.indexOf(getValue().getGrupo().getTipoGrupo().getNombre()));
            }
        }
        super.fireSelectionEvent(event);
    }

    public void setGrupo(final Grupo grupo) {
        if (null != tipoGrupoCombo) {
            // If the name is not in the combo, indexOf gives -1 and select leaves the combo
            // unchanged.
            tipoGrupoCombo.select(tipoGrupoCombo.indexOf(grupo.getTipoGrupo().getNombre()));
        }
        setValue(new GrupoDeProductosMultipleSearchGridRow(grupo));
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        super.addKeyListener(listener);

        if (null != tipoGrupoCombo) {
            // The listener is also registered on the combo, so keys pressed there reach it too.
            tipoGrupoCombo.addKeyListener(listener);
        }

    }
    
    public void setValue(List<Grupo> lista) {
        List<GrupoDeProductosMultipleSearchGridRow> list = new ArrayList<>();
        // Each Grupo becomes one row; a null list throws here.
        for (Grupo grupo : lista) {
            list.add(new GrupoDeProductosMultipleSearchGridRow(grupo));
        }
        setValues(list);
    }

    public void setValues(List<GrupoDeProductosMultipleSearchGridRow> list) {
        super.setValues(list);
    };
    
    public List<GrupoDeProductosMultipleSearchGridRow> getValues() {
        return super.getValues();
    };
    
    protected void clearSelection(SelectionEvent event, boolean fireEvent) {
        // When there is nothing to clear, the method returns without firing, so listeners only
        // hear about real changes.
        if (getValues() == null || getValues().size() == 0) {
            return;
        }
        setValues(new ArrayList<GrupoDeProductosMultipleSearchGridRow>());
        if (fireEvent) {
            if (event == null) {
                // When the caller passes no event, a synthetic selection event is built with this
                // widget as its source.
                Event e = new Event();
                e.widget = this;
                e.type = SWT.Selection;
                event = new SelectionEvent(e);
            }
            fireSelectionEvent(event);
        }
    }
    
    /* (non-Javadoc)
     * @see com.brinovik.ftpos.commons.search.MultipleSearchBox#build(org.eclipse.swt.widgets.Composite, java.lang.String, java.lang.String, boolean, java.lang.Integer)
     */
    @Override
    protected void build(Composite parent, String titulo, String messageText, boolean required, Integer widthHint) {
        super.build(parent, titulo, messageText, required, widthHint);
        // Turns off upper-casing of typed text, matching the dialog's isFilterTextUpperCased
        // returning false, so group names keep their case.
        this.textfield.setUpperCase(false);
    }
    
    
}
