/*
 * Builds and runs a modal form where the user fills in the additional data of each prototype
 * attached to an operation. createDialogAreaControls first shows the entities' observations, then
 * one group per prototype datum. Each group picks a widget by the detail's data-type code and
 * registers it in two insertion-ordered maps that later drive focus, refresh and disposal. Edits
 * flow into the detail through the manager's setObjectValue, and setControlValue pulls a detail's
 * value back into its widget after autocomplete, master-table lookups, the Repeat/Default buttons
 * or scanner input. The last prototype to take focus decides where Repeat, Default and scanned
 * data land. On OK, validarYSalir checks the data, offers to update master tables and confirms
 * persistence.
 */
package com.brinovik.ftpos.commons.prototipo;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.SoundsUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.card.ISJCardTrackParser;
import com.brinovik.ftpos.commons.card.IssnCardTrackParser;
import com.brinovik.ftpos.commons.card.OsdeCardTrackParser;
import com.brinovik.ftpos.commons.card.PamiCardTrackParser;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosDateText;
import com.brinovik.ftpos.commons.controls.FTPosDateTime;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.ResultSetSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.listavalores.ProtListaValoresSearchBox;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.grid.ResultSetRow;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroColumn;
import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroRow;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValores;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoMaestroDatos;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.DoubleFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.LongFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Clase que abstrae el DataEntry de Prototipos.
 */
public class PrototipoDialog extends AbstractOkCancelFTPosDialog {

    /**
     * Field paths given to the manager's findDatosAdicionalesDetalle by the card-track handlers;
     * they select which details receive the cardholder name, member number, document type and card
     * version.
     */
    private static final String CD_NOMBRE_AFILIADO = "nombreAfiliado";

    private static final String CD_NUMERO_AFILIADO = "numeroAfiliado";

    private static final String CD_TIPO_DOCUMENTO = "encabezadoReceta/beneficiario/tipoDoc";

    private static final String CD_VERSION_TARJETA = "encabezadoReceta/credencial/version";

    /**
     * Does every read and write of detail values, validation, persistence and master-table access;
     * the dialog itself only moves values between widgets and details.
     */
    private final IPrototipoCoreManager manager;

    /**
     * Holds the operation, the entities and the list of prototype data to save; the "Nuevo" and
     * delete buttons add to and mark entries in this list.
     */
    private final PrototipoModel model;

    // UI
    private ScrolledComposite prototipoScrollArea;

    private Composite prototipoArea;

    /**
     * When true, show() and open() emit two beeps each before the dialog is built or opened.
     */
    private Boolean codeBarReader = false;

    /**
     * Detail to widget, in creation order. Because it is a LinkedHashMap, iteration order equals
     * on-screen creation order, which getFirstControlToFocus and setFocusNextControl rely on. Only
     * visible details with a recognised data type are added.
     */
    private final Map<PrototipoDatoAdicionalDetalle, Control> pdad2Control = new LinkedHashMap<PrototipoDatoAdicionalDetalle, Control>();

    /**
     * Reverse of pdad2Control, kept with the same entries; addListeners walks it to attach focus
     * tracking, the delete button prunes disposed widgets from both maps, and close() disposes
     * every key.
     */
    private final Map<Control, PrototipoDatoAdicionalDetalle> control2pdad = new LinkedHashMap<Control, PrototipoDatoAdicionalDetalle>();

    /**
     * One shared master row per table name, so details of different prototypes mapped to the same
     * table fill columns of a single row that actualizarMaestros later inserts or updates.
     */
    private final Map<String, PrototipoMaestroRow> mapMaestros = new HashMap<String, PrototipoMaestroRow>();

    /**
     * Set whenever a registered widget gains focus; Default, Repeat and all scanner data apply to
     * this prototype datum, and nothing happens while it is still null.
     */
    private PrototipoDatoAdicional lastDatoAdicionalFocused;

    /**
     * Button ids; resolveCustomButtonPressed switches on these same values, so they must stay
     * distinct from each other and from the base dialog's ids.
     */
    private static final int BUTTON_REPEAT = 112;

    private static final int BUTTON_DEFAULT = 12;

    /**
     * Static, so one listener is shared by every instance: agregarControlTrazabilidad replaces it
     * on each addListeners call, "Nuevo" groups attach the current one, and close() disposes it.
     */
    private static DatamatrixKeyListener datamatrixKeyListener;

    /**
     * Only stores state; no widget exists until create() or open() builds the dialog area, which
     * reads the model built here.
     */
    public PrototipoDialog(Shell parentShell, Operacion operacion, Collection<Entidad> entidades,
            List<PrototipoDatoAdicional> listaPDA, String title, IPrototipoCoreManager manager, Boolean codeBarReader) {
        // Title and maximised mode are set before creation so the frame opens full screen with the
        // scroll area filling it.
        super(parentShell);

        this.manager = manager;
        this.model = new PrototipoModel(operacion, entidades, listaPDA);

        setWindowTitle(title);
        setForceMaximizedWindow(true);
        this.codeBarReader = codeBarReader;
    }

    /**
     * Sizes the content to the scroll area's height so the vertical, wrapping RowLayout can spread
     * groups into side-by-side columns, then widens it to the right-most child edge plus 5 so the
     * horizontal scrollbar reaches the last column. Example: scroll area 800x600 gives a first
     * size of 780x580; if the last column ends at x=905 the final size is 910x580.
     */
    private void resizePrototipoArea() {
        prototipoArea.setSize(prototipoScrollArea.getSize().x - 20, prototipoScrollArea.getSize().y - 20);
        int maxX = 0;
        // Bounds are read after the first setSize because that resize lays the children out in
        // columns; measuring before it would use stale positions.
        for (Control c : prototipoArea.getChildren()) {
            int curX = c.getBounds().x + c.getBounds().width;
            if (curX > maxX) {
                maxX = curX;
            }
        }
        prototipoArea.setSize(maxX + 5, prototipoScrollArea.getSize().y - 20);
    }

    public PrototipoModel getModel() {
        return model;
    }

    @Override
    protected void createDialogAreaControls(Composite dialogArea) {
        prototipoScrollArea = new ScrolledComposite(dialogArea, SWT.H_SCROLL);
        prototipoScrollArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        prototipoArea = new Composite(prototipoScrollArea, SWT.NONE);
        prototipoArea.setLayout(new RowLayout(SWT.VERTICAL));
        RowData rowData = new RowData();
        // Matches the 450 px width used by every group and observation block, keeping columns
        // aligned.
        rowData.width = 450;
        prototipoArea.setLayoutData(rowData);

        // Mostrar observaciones de las entidades
        mostrarObservacionesEntidades(prototipoArea);

        // Mostrar los controles de los prototipos
        for (PrototipoDatoAdicional pda : model.getDatosAdicionalesParaGrabar()) {
            crearFormularioPrototipo(pda);
        }

        // setContent comes last so the scrolled composite wraps the fully populated area; sizing
        // happens later in initializeBounds through resizePrototipoArea.
        prototipoScrollArea.setContent(prototipoArea);
    }

    /**
     * For each entity, gathers its own observation and those of its nodes into one block headed by
     * the entity type and name. The key "name-trimmed text" is kept across all entities, so the
     * same note on a shared node appears only once. Two strings are built in step: one with markup
     * line breaks for FormText, and one split by a plain marker for the plain-text fallback.
     */
    private void mostrarObservacionesEntidades(Composite parentArea) {
        // With no model or no entities nothing is added and the groups start at the top.
        if (model == null || model.getEntidades() == null || model.getEntidades().isEmpty()) {
            return;
        }

        FormText text = null;

        List<String> observacionesList = new ArrayList<String>();

        for (Entidad entidad : model.getEntidades()) {
            String observaciones = "";
            String observacionesEnCrudo = "";
            // Mostrar la observacion de Entidad
            if (entidad.getObservacion() != null && entidad.getObservacion().length() > 0) {
                if (!observacionesList.contains(entidad + "-" + entidad.getObservacion().trim())) {
                    observaciones = observaciones.concat("\t" + entidad.getObservacion());
                    observaciones = observaciones.concat(" (" + entidad.toString() + ") <br/>");
                    observacionesEnCrudo = observacionesEnCrudo.concat("\t" + entidad.getObservacion());
                    observacionesEnCrudo = observacionesEnCrudo.concat(" (" + entidad.toString() + ")<SEPARADOR>");
                    observacionesList.add(entidad + "-" + entidad.getObservacion().trim());
                }
            }

            // Mostrar la observacion de NodoPorEntidad
            if (entidad.getNodosPorEntidad() != null && !entidad.getNodosPorEntidad().isEmpty()) {
                for (NodoPorEntidad nxe : entidad.getNodosPorEntidad()) {
                    if (nxe.getObservacion() != null && nxe.getObservacion().length() > 0) {
                        if (!observacionesList.contains(nxe.getNodo().toString() + "-" + nxe.getObservacion().trim())) {
                            observaciones = observaciones.concat("\t" + nxe.getObservacion());
                            observaciones = observaciones.concat(" (" + nxe.getNodo().toString() + ") <br/>");
                            observacionesEnCrudo = observacionesEnCrudo.concat("\t" + nxe.getObservacion());
                            observacionesEnCrudo = observacionesEnCrudo.concat(" (" + nxe.getNodo().toString() + ")<SEPARADOR>");
                            observacionesList.add(nxe.getNodo().toString() + "-" + nxe.getObservacion().trim());
                        }
                    }
                }
            }

            // An entity whose notes were all duplicates or empty gets no header at all.
            if (observaciones.length() <= 0) { // Si no hay observaciones no
                                               // mostramos el item Observacion
                continue;
            }

            text = new FormText(parentArea, SWT.READ_ONLY);
            text.setFont(ApplicationConfigurations.FONT_LARGE);
            text.setLayoutData(new RowData(450, -1));
            String encabezadoObservaciones = "<form><p><b>" + "OBSERVACIONES " + nombreTipoEntidad(entidad.getTipoEntidad()) + " " +
                    entidad.toString() + ":" + "</b></p></form>";
            text.setText(encabezadoObservaciones, true, false);

            text = new FormText(parentArea, SWT.READ_ONLY);
            text.setFont(ApplicationConfigurations.FONT_XLARGE_B);
            text.setLayoutData(new RowData(450, -1));
            text.setColor("obs-color", GUIHelper.COLOR_RED);

            // FormText with parseTags=true rejects malformed markup by throwing; observation text
            // may contain its own tags, so the whole block is rendered inside this try.
            try {
                text.setText("<form><p><span color=\"obs-color\">" + observaciones + " <br/>" + "</span></p></form>", true, false);
            }
            catch (Exception e) {

                // Fallback: a bold warning, then each raw observation as its own plain-text
                // FormText (no tag parsing), then a blank spacer line.
                text = new FormText(parentArea, SWT.READ_ONLY);
                text.setFont(ApplicationConfigurations.FONT_LARGE);
                text.setLayoutData(new RowData(450, -1));
                String warning = "<form><p>" + "\t\t" + "<b>" + "(Existen etiquetas html inválidas en configuración de observaciones)</b></p></form>";

                text.setText(warning, true, false);

                // Splitting by the marker restores one entry per observation; blank pieces, such
                // as the empty string after the last marker, are skipped.
                for (String observacion : observacionesEnCrudo.split("<SEPARADOR>")) {
                    if (observacion != null && !observacion.trim().isEmpty()) {
                        text = new FormText(parentArea, SWT.READ_ONLY);
                        text.setFont(ApplicationConfigurations.FONT_XLARGE_B);
                        text.setLayoutData(new RowData(450, -1));
                        text.setText(observacion, false, false);
                    }
                }

                text = new FormText(parentArea, SWT.READ_ONLY);
                text.setFont(ApplicationConfigurations.FONT_LARGE);
                text.setLayoutData(new RowData(450, -1));
                text.setText(" ", false, false);

            }
        }
    }

    /**
     * Maps three known entity-type ids to the Spanish labels shown in observation headers; any
     * other type shows its toString, and a null type shows nothing.
     */
    private static String nombreTipoEntidad(TipoEntidad tipoEntidad) {
        if (tipoEntidad == null) {
            return "";
        }
        if (TipoEntidad.ID_OBRAS_SOCIALES.equals(tipoEntidad.getId())) {
            return "Obra Social";
        }
        if (TipoEntidad.ID_PLANES_OBRAS_SOCIALES.equals(tipoEntidad.getId())) {
            return "Plan";
        }
        if (TipoEntidad.ID_MANDATARIAS.equals(tipoEntidad.getId())) {
            return "Mandataria";
        }
        return (tipoEntidad == null || tipoEntidad.toString() == null ? "" : tipoEntidad.toString());
    }

    @Override
    protected void createCustomButtonsForButtonBar(Composite parent) {
        // Ctrl+F12 repeats previous data and plain F12 restores defaults; the ids are dispatched
        // in resolveCustomButtonPressed.
        createFTPosButton(parent, BUTTON_REPEAT, "Repetir", "cF12", SWT.CTRL, SWT.F12);
        createFTPosButton(parent, BUTTON_DEFAULT, "Defecto", "F12", SWT.NONE, SWT.F12);
    }

    /**
     * Builds one titled group with a two-column grid (label, widget) for a prototype datum,
     * registers each widget, and adds delete/new buttons by the prototype's rules. It is also
     * called from the "Nuevo" handler, which is why it returns the group so the caller can attach
     * listeners to it.
     */
    private Group crearFormularioPrototipo(PrototipoDatoAdicional pda) {
        final Group groupingControl = new Group(prototipoArea, SWT.NONE);
        groupingControl.setLayoutData(new RowData(450, SWT.DEFAULT));
        groupingControl.setFont(ApplicationConfigurations.FONT_LARGE);

        String protTitle = getProtTitle(pda);
        groupingControl.setText(protTitle);

        PrototipoOperacionValor pov = pda.getPrototipo().getPrototipoOperacionValor();
        if (pov != null) {
            groupingControl.setToolTipText(pov.toString());
        }

        groupingControl.setLayout(new GridLayout(2, false));

        // Crear los Labels y los controles para cada dato del prototipo
        List<? extends PrototipoDatoAdicionalDetalle> detalle = new ArrayList<PrototipoDatoAdicionalDetalle>(pda.getDetalle());
        Collections.sort(detalle);
        for (final PrototipoDatoAdicionalDetalle pdad : detalle) {
            // Hidden details get no label, no widget and no map entry, so they can never receive
            // focus or be refreshed from here.
            if (pdad.getPrototipoDetalle().isVisible()) { // si el item esta
                                                          // marcado como no
                                                          // visible no lo
                                                          // dibujo
                PrototipoDetalle pd = pdad.getPrototipoDetalle();

                FTPosLabel label = new FTPosLabel(groupingControl, pd.getNombre(), pd.isObligatorio());
                label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
                label.setFont(ApplicationConfigurations.FONT_LARGE);

                // Type codes: LV list of values, F date text, FH date-time picker, B checkbox, T
                // free text, E integer, D decimal. An unknown code leaves control null, so only
                // the label is drawn and the detail is not registered.
                String tipoDato = pd.getDatoCodificado().getTipoDato().getNombre();
                Control control = null;

                if ("LV".equals(tipoDato)) {
                    // Crear un buscador con valores predefinidos
                    control = crearSearchBox(groupingControl, pd.getListaValores(), pdad);
                }
                else if ("F".equals(tipoDato)) {
                    control = crearFTposDateText(groupingControl, pdad);
                }
                else if ("FH".equals(tipoDato)) {
                    control = crearFTPosDateTime(groupingControl, pdad);
                }
                else if ("B".equals(tipoDato)) {
                    control = crearCheckBox(groupingControl, label.getText(), pdad);
                    label.setText(""); // el label de un checkbox esta fuera de
                                       // la columna del resto de los controles
                }
                else if ("T".equals(tipoDato)) {
                    // TODO cambiar a cuando se pueda inputar el * el
                    // modificador de edicion
                    control = crearTexto(groupingControl, pdad);
                }
                else if ("E".equals(tipoDato)) {
                    control = crearTextoNroEntero(groupingControl, pdad);
                }
                else if ("D".equals(tipoDato)) {
                    control = crearTextoNroDecimal(groupingControl, pdad);
                }
                // Inactive details stay visible but disabled; setFocusNextControl skips disabled
                // widgets, so Enter moves past them.
                if (Estado.INACTIVO.equals(pd.getEstado().getId())) {
                    label.setEnabled(false);
                    if (control != null) {
                        control.setEnabled(false);
                    }
                }
                if (control == null) {
                    continue;
                }

                // Details whose field belongs to a master table get Ctrl+Enter to search it;
                // mapping also adds the detail as a column of the shared master row.
                PrototipoMaestroRow maestro = mapearMaestros(pdad);
                if (maestro != null) {
                    addActivacionMaestroDatos(control, maestro, pdad);
                }

                // Both maps must be filled together; every later lookup assumes each widget has
                // exactly one detail and vice versa.
                this.pdad2Control.put(pdad, control);
                this.control2pdad.put(control, pdad);
            }
        }

        // Agregar un botón de delete o nuevo según el tipo de
        // prototipo: múltiple / cantidad estricta
        boolean cantidadEstricta = pda.getPrototipo().isCantidadEstricta();
        boolean multiple = pda.getPrototipo().isMultiple();
        boolean createDeleteButton = !cantidadEstricta;
        boolean createAddNewButton = createDeleteButton && multiple;

        Composite botonera = null;

        if (createDeleteButton || createAddNewButton) {
            botonera = new Composite(groupingControl, SWT.NONE);
            botonera.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false, 2, 1));
            botonera.setLayout(new RowLayout(SWT.HORIZONTAL));
        }

        if (createDeleteButton) {
            FTPosButton deleteButton = new FTPosButton(botonera, true);
            deleteButton.changeText("@@Delete");
            deleteButton.addSelectionListener(new SelectionAdapter() {

                // Order: the group is disposed, then the prototype is marked for deletion and
                // removed through the manager, then the area is relaid. Its controls are dropped
                // from pdad2Control and control2pdad, and focus falls back to the confirm button
                // when no control is left.
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Because the group is disposed first, its widgets report isDisposed and the
                    // loop below can find them without knowing which ones belonged to this group.
                    logger.trace("Se eliminó el prototipo: " + pda.getPrototipo().getNombre());
                    groupingControl.dispose();
                    // The iterator's remove is used on control2pdad while iterating; pdad2Control
                    // is cleaned through the paired detail key so both maps stay in step.
                    for (Iterator<Map.Entry<Control, PrototipoDatoAdicionalDetalle>> it = control2pdad.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<Control, PrototipoDatoAdicionalDetalle> entry = it.next();
                        if (entry.getKey().isDisposed()) {
                            pdad2Control.remove(entry.getValue());
                            it.remove();
                        }
                    }
                    model.marcarPDAParaEliminar(pda);
                    manager.eliminarDatoAdicional(pda);
                    resizePrototipoArea();

                    // After removal the first remaining registered widget takes focus.
                    Control control = getFirstControlToFocus();
                    if (control == null || control.isDisposed()) {
                        confirmButton.setFocus();
                    }
                    else {
                        control.setFocus();
                    }
                }
            });

        }

        if (createAddNewButton) {
            FTPosButton addNewButton = new FTPosButton(botonera, true);
            addNewButton.changeText("@@Nuevo");
            addNewButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    logger.trace("Se agregó un nuevo prototipo: " + pda.getPrototipo().getNombre());
                    // Allows a new copy only while the number of similar data is below the
                    // maximum. Example: maximum 3 with 2 similar allows a third; with 3 similar
                    // the warning shows the maximum instead.
                    if (pda.getCantidadMaxima() > pda.getDatosAdicionalesSimilares().size()) {
                        // The manager builds the new datum from the clicked one and the current
                        // list, so the new group's line number and defaults come from it.
                        PrototipoDatoAdicional nuevoPDA = manager.crearNuevoPrototipoDatoAdicional(model.getOperacion(), pda,
                                model.getDatosAdicionalesParaGrabar());
                        Control nuevoGrupo = crearFormularioPrototipo(nuevoPDA);
                        // A group created after the dialog opened misses the wiring done in
                        // addListeners, so Enter-as-Tab, focus tracking and the scanner listener
                        // are attached here by hand.
                        addKeyListenerRecursive(nuevoGrupo, new PrototipoEnterKeyAsTabAdapter());
                        for (PrototipoDatoAdicionalDetalle detalleNuevo : nuevoPDA.getDetalle()) {
                            Control controlNuevo = pdad2Control.get(detalleNuevo);
                            if (controlNuevo != null) {
                                addSaveCurrentPDAOnFocus(controlNuevo, nuevoPDA);
                            }
                        }
                        addKeyListenerRecursive(nuevoGrupo, datamatrixKeyListener);
                        // Added to the model after the widgets exist, so validation and
                        // confirmation include the new datum.
                        model.agregarPDAParaGrabar(nuevoPDA);
                        resizePrototipoArea();
                    }
                    else {
                        NotifierDialog.notify("@@TraceablePrototype",
                                MessagesManager.tra("@@NoMorePrototypesCanBeAddedTheMaximumQuantityOfProductsIs", new String[] { Long
                                        .toString(pda.getCantidadMaxima()) }), NotificationType.WARN);
                    }
                }
            });
        }
        return groupingControl;
    }

    /**
     * Returns the master row for the detail's table, creating it on first use with that detail's
     * master definition and read-only/auto-create flags; later details of the same table only add
     * columns. Returns null when the manager names no table, meaning the detail has no master
     * search.
     */
    private PrototipoMaestroRow mapearMaestros(PrototipoDatoAdicionalDetalle pdaDetalle) {
        String tabla = manager.getNombreTablaMaestro(pdaDetalle);
        if (tabla == null) {
            return null;
        }
        String columna = pdaDetalle.getPrototipoDetalle().getCampo();

        PrototipoMaestroRow maestro = this.mapMaestros.get(tabla);
        if (maestro == null) {
            PrototipoMaestroDatos maestroDatos = pdaDetalle.getPrototipoDetalle().getMaestroDatos();
            boolean soloLectura = manager.isMaestroSoloLectura(pdaDetalle);
            boolean autocrear = manager.isMaestroAutocreable(pdaDetalle);
            maestro = new PrototipoMaestroRow(tabla, maestroDatos, soloLectura, autocrear);
            this.mapMaestros.put(tabla, maestro);
        }
        // Every mapped detail becomes a column, keyed by the detail's field name;
        // openMaestroSearch fills each column's detail from the selected row.
        maestro.addColumn(columna, pdaDetalle);

        return maestro;
    }

    private String getProtTitle(PrototipoDatoAdicional pda) {
        StringBuffer protTitle = new StringBuffer();
        protTitle.append(pda.getPrototipo().getNombre());

        PrototipoOperacionValor prototipoOperacionValor = pda.getPrototipo().getPrototipoOperacionValor();

        if (prototipoOperacionValor != null && prototipoOperacionValor.getGrupo() != null) {
            protTitle.append(" - ");
            protTitle.append(prototipoOperacionValor.getGrupo().getNombre());
        }

        if (pda instanceof PrototipoDatoAdicionalItemValor) {
            PrototipoDatoAdicionalItemValor pdaIV = (PrototipoDatoAdicionalItemValor) pda;
            ProductoBase producto = pdaIV.getItemValor().getProducto();
            if (producto != null) {
                protTitle.append(" - ");
                protTitle.append(producto.getDescripcion());
            }
        }

        if (pda instanceof PrototipoDatoAdicionalValor) {
            PrototipoDatoAdicionalValor pdaV = (PrototipoDatoAdicionalValor) pda;
            ValorBase valor = pdaV.getValor();
            Entidad entidad = valor.getEntidad();

            // TODO hacer una abstracción con ValorBase para crearse un feature
            // getEntidadPrincipal() y no andar usando instaceof
            if (valor instanceof AbstractFormaDePago) {
                AbstractFormaDePago fdp = (AbstractFormaDePago) valor;
                entidad = fdp.getEntidadPrincipal();
            }
            if (entidad != null) {
                protTitle.append(" - ");
                protTitle.append(entidad.getNombre());
            }
        }

        boolean multiple = pda.getPrototipo().isMultiple();
        protTitle.append(multiple ? " (" + pda.getNumeroLinea() + ")" : "");

        return protTitle.toString();
    }

    /**
     * Builds an integer field whose edit pattern is the detail's mask, or a run of '#' of the
     * detail's maximum length, defaulting to 19. Example: maximum length 8 gives "########"; no or
     * non-positive length gives 19 '#', the digit count of the largest long.
     */
    private Control crearTextoNroEntero(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        String editPattern;

        String mascara = pdad.getPrototipoDetalle().getMascara();

        if (StringUtils.isNotBlank(mascara)) {
            editPattern = mascara;
        }
        else {

            Integer maxLength = 19;
            Integer longitudMaxima = pdad.getPrototipoDetalle().getLongitudMaxima();
            if (longitudMaxima != null && longitudMaxima > 0) {
                maxLength = longitudMaxima;
            }
            editPattern = StringUtils.leftPad("", maxLength, "#");
        }

        final FTPosFreeTextFormatted text = new FTPosFreeTextFormatted(parent, null, null, new LongFormatter(editPattern));
        text.setFont(ApplicationConfigurations.FONT_LARGE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Each keystroke pushes the formatter's parsed value, not the text, into the
                // detail.
                manager.setObjectValue(pdad, text.getValue());
            }
        });

        addSelectAllOnFocus(text.getTextField());

        String nro = pdad.getDato();
        if (StringUtils.isNotBlank(nro)) {
            // The stored string is parsed by the manager first, so the widget receives the typed
            // object value rather than raw text.
            manager.setValue(pdad, nro);
            text.setValue(pdad.getObjectData());
        }

        // Fixed 200 px width; the grid data still lets the column fill when space allows.
        text.setSize(200, text.getSize().y);

        return text;
    }

    /**
     * Builds a decimal field with a fixed pattern of up to ten integer digits and two decimals.
     * The returned widget is the inner text control, so that is what the maps store for this
     * detail.
     */
    private Control crearTextoNroDecimal(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        final FormattedText text = new FormattedText(parent);

        String editPattern = "##########.##"; // FIXME ver como configurar

        text.getControl().setFont(ApplicationConfigurations.FONT_LARGE);
        text.setFormatter(new DoubleFormatter(editPattern));
        text.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        text.getControl().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // The formatter's Double is turned into BigDecimal with valueOf, which uses the
                // double's decimal string, so 12.1 is stored as 12.1 rather than its binary
                // expansion.
                manager.setObjectValue(pdad, BigDecimal.valueOf(((Double) text.getValue()).doubleValue()));
            }
        });

        addSelectAllOnFocus(text.getControl());

        String nro = pdad.getDato();
        if (StringUtils.isNotBlank(nro)) {
            manager.setValue(pdad, nro);
            // The stored string is parsed by the manager and the resulting number is shown as a
            // double.
            text.setValue(((Number) pdad.getObjectData()).doubleValue());
        }

        text.getControl().setSize(200, text.getControl().getSize().y);
        return text.getControl();
    }

    /**
     * Builds a free-text field, masked when the detail has a mask, optionally forcing upper case,
     * and routes edits through modificarDato so equal data in other prototypes follow.
     */
    private Control crearTexto(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        final FTPosFreeText text;
        if (StringUtils.isNotBlank(pdad.getPrototipoDetalle().getMascara())) {
            text = new FTPosFreeTextFormatted(parent, pdad.getPrototipoDetalle().getMascara());
        }
        else {
            text = new FTPosFreeText(parent);
        }
        text.setFont(ApplicationConfigurations.FONT_LARGE);

        Boolean mayuscula = pdad.getPrototipoDetalle().getMayuscula();
        // A null upper-case flag counts as false.
        text.setUpperCase((mayuscula != null) && (mayuscula.booleanValue()));

        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                modificarDato(pdad, text.getText());
            }
        });

        addSelectAllOnFocus(text.getTextField());

        String texto = pdad.getDato();
        // Unlike the other builders this checks only for null, so an empty stored string is also
        // passed through the manager and shown.
        if (texto != null) {
            manager.setValue(pdad, texto);
            text.setText(texto);
        }

        return text;
    }

    /**
     * Stores the new text and copies it into every other detail with the same coded datum, but
     * only in non-multiple prototypes. Example: two single prototypes both asking for the member
     * number; typing it in one fills the other and refreshes its widget. Details of multiple
     * prototypes are never overwritten.
     */
    protected void modificarDato(PrototipoDatoAdicionalDetalle pdadAModificar, String valor) {
        manager.setObjectValue(pdadAModificar, valor);

        // Autocompletar otros controles con igual dato
        List<PrototipoDatoAdicional> pdaAutocompletar = new ArrayList<PrototipoDatoAdicional>(model.getDatosAdicionalesParaGrabar().size());
        for (PrototipoDatoAdicional pda : model.getDatosAdicionalesParaGrabar()) {
            if (!pda.getPrototipo().isMultiple()) {
                pdaAutocompletar.add(pda);
            }
        }

        for (PrototipoDatoAdicional pda : pdaAutocompletar) {
            for (PrototipoDatoAdicionalDetalle pdaDetalle : pda.getDetalle()) {
                // Identity comparison skips the very detail being edited.
                if (pdadAModificar == pdaDetalle) {
                    continue; // es el mismo que se modificó
                }
                if (pdadAModificar.getPrototipoDetalle().getDatoCodificado().equals(pdaDetalle.getPrototipoDetalle().getDatoCodificado())) {
                    // Details that already hold the same value are left alone, which avoids
                    // redundant writes and widget refreshes.
                    if (!valor.equals(pdaDetalle.getDato())) {
                        logger.debug("Autocompletar " + pda.getPrototipo().getNombre() + "."
                                + pdaDetalle.getPrototipoDetalle().getNombre() + " con el valor ingresado: " + valor);
                        manager.setObjectValue(pdaDetalle, valor);
                        setControlValue(pdaDetalle);
                    }
                }
            }
        }
    }

    /**
     * Ctrl+Enter (main or keypad) opens the master search for this detail; plain Enter is left to
     * the Enter-as-Tab adapter.
     */
    private void addActivacionMaestroDatos(Control control, final PrototipoMaestroRow maestro, final PrototipoDatoAdicionalDetalle pdaDetalle) {
        control.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                // CTRL+ENTER abre el maestro de datos
                if ((evt.stateMask & SWT.CTRL) > 0 && (evt.keyCode == SWT.CR || evt.keyCode == SWT.KEYPAD_CR)) {
                    logger.trace("Se abrió la búsqueda de maestro con Ctrl+Enter en: " + pdaDetalle.getPrototipoDetalle().getNombre());
                    openMaestroSearch(maestro, pdaDetalle);
                }
            }
        });
    }

    /**
     * Opens a search over the master table filtered by the detail's column and current value. A
     * chosen row fills every mapped column's detail and widget, skipping null values and columns
     * without a detail, then focus moves on. Any error is logged as a missing master and the
     * dialog stays as it was.
     */
    private void openMaestroSearch(PrototipoMaestroRow maestro, PrototipoDatoAdicionalDetalle pdaDetalle) {

        PrototipoDetalle pDetalle = pdaDetalle.getPrototipoDetalle();

        try {

            String tabla = maestro.getTable();
            // The master definition's name titles the search, falling back to the table name.
            String nombre = maestro.getMaestroDatos() != null ? maestro.getMaestroDatos().getNombre() : tabla;

            // Auto-creatable tables are created first so the search does not run against a missing
            // table.
            createTableIfRequired(maestro);

            String columna = pDetalle.getCampo();
            ResultSetSearchDialog dialog = new ResultSetSearchDialog(getShell(), (IBasicManager) manager.getPrototipoManager(), tabla, columna, 0, pdaDetalle
                    .getDato(), nombre);
            // The user must pick the row explicitly even when the search returns a single match.
            dialog.setConfirmWhenUniqueResult(false);
            ResultSetRow row = dialog.show();
            if (row != null) {
                for (PrototipoMaestroColumn col : maestro.getColumns()) {
                    Object newValue = row.getValue(col.getColumnName());
                    PrototipoDatoAdicionalDetalle pdad = col.getDetalle();
                    if (newValue == null || pdad == null) {
                        continue;
                    }
                    manager.setObjectValue(pdad, newValue);
                    setControlValue(pdad);
                }

                // Focus advances only when the search window was actually shown.
                if (dialog.isWindowOpened()) {
                    setFocusNextControl(pdaDetalle);
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
            logger.warn("No se encontró el maestro de datos para " + pDetalle.getNombre());
            logger.debug(e);
        }
    }

    /**
     * Only auto-creatable masters are created; others are left to fail later.
     */
    private boolean createTableIfRequired(PrototipoMaestroRow maestro) {
        if (maestro.isAutocrear()) {
            return createTable(maestro);
        }
        return false;
    }

    /**
     * Returns true if the table exists or was created, false when creation failed, in which case
     * the error is logged.
     */
    private boolean createTable(PrototipoMaestroRow maestro) {
        if (manager.getPrototipoManager().tableExists(maestro.getTable())) {
            return true;
        }
        try {
            manager.getPrototipoManager().createTable(maestro);
            return true;
        }
        catch (Exception e) {
            logger.error("Error al crear la tabla " + maestro.getTable(), e);
            return false;
        }
    }

    /**
     * Selecting all on focus lets typing replace the previous value instead of appending to it.
     */
    private void addSelectAllOnFocus(final Text text) {
        text.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                text.selectAll();
            }
        });
    }

    /**
     * Records which prototype datum the user is working in; the scanner handlers, Repeat and
     * Default all read this.
     */
    private void addSaveCurrentPDAOnFocus(Control control, final PrototipoDatoAdicional pda) {
        FocusAdapter listener = new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                lastDatoAdicionalFocused = pda;
            }

        };
        control.addFocusListener(listener);
    }

    /**
     * The checkbox carries the label's text itself; the caller then blanks the label cell so the
     * text is not shown twice.
     */
    private Control crearCheckBox(Composite parent, String labelText, final PrototipoDatoAdicionalDetalle pdad) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setFont(ApplicationConfigurations.FONT_MEDIUM);
        button.setText(labelText);

        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                manager.setObjectValue(pdad, button.getSelection());
            }
        });

        String bool = pdad.getDato();
        if (StringUtils.isNotBlank(bool)) {
            manager.setValue(pdad, bool);
            // The manager parses the stored string, and the resulting Boolean sets the check
            // state.
            button.setSelection(((Boolean) pdad.getObjectData()));
        }

        return button;
    }

    /**
     * Builds a masked date text; edits store the widget's parsed value, and a stored string is
     * parsed by the manager before being shown.
     */
    private Control crearFTposDateText(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        final FTPosDateText dateTime;
        dateTime = new FTPosDateText(parent, pdad.getPrototipoDetalle().getMascara());
        dateTime.setFont(ApplicationConfigurations.FONT_LARGE);
        dateTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        dateTime.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                manager.setObjectValue(pdad, dateTime.getValue());
            }
        });

        String fecha = pdad.getDato();
        if (StringUtils.isNotBlank(fecha)) {
            manager.setValue(pdad, fecha);
            dateTime.setValue(pdad.getObjectData());
        }

        return dateTime;
    }

    /**
     * Plain date picker variant, set up by the same shared routine as the date-time picker.
     */
    private Control crearFTposDate(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        final FTPosDate dateTime;
        dateTime = new FTPosDate(parent);
        configurarFTPosDate(pdad, dateTime);

        return dateTime;
    }

    /**
     * Used for "FH" details; FTPosDateTime goes through configurarFTPosDate, so it is handled as
     * an FTPosDate in setControlValue too.
     */
    private Control crearFTPosDateTime(Composite parent, final PrototipoDatoAdicionalDetalle pdad) {

        final FTPosDateTime dateTime;
        dateTime = new FTPosDateTime(parent);
        configurarFTPosDate(pdad, dateTime);

        return dateTime;
    }

    /**
     * Shared setup for date pickers: large font, fill layout, selection pushed as a Date, and the
     * stored string parsed by the manager and shown.
     */
    protected void configurarFTPosDate(final PrototipoDatoAdicionalDetalle pdad, final FTPosDate dateTime) {
        dateTime.setFont(ApplicationConfigurations.FONT_LARGE);
        dateTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        dateTime.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                manager.setObjectValue(pdad, dateTime.getSelection());
            }
        });

        String fecha = pdad.getDato();
        if (StringUtils.isNotBlank(fecha)) {
            manager.setValue(pdad, fecha);
            dateTime.setSelection((Date) pdad.getObjectData());
        }
    }

    /**
     * Builds a list-of-values search box from a sorted copy of the list's items. A missing list
     * shows a configuration error dialog and still builds an empty box so the form stays usable.
     * Selection stores the item's name, not its description.
     */
    private Control crearSearchBox(Composite parent, final PrototipoListaValores listaValores, final PrototipoDatoAdicionalDetalle pdad) {
        if (listaValores == null) {
            OptionDialog.openError(getShell(), "Error de configuraci\u00f3n de Prototipos", "El prototipo "
                    + pdad.getPrototipoDetalle().getPrototipo().getNombre() + " no tiene asignada una Lista de Valores.");
        }

        List<PrototipoListaValoresDetalle> list = Collections.emptyList();

        if (listaValores != null) {
            // lleno la lista de valores con todos los valores de la lista
            // (ordenados)
            list = new ArrayList<PrototipoListaValoresDetalle>(listaValores.getPrototipoListaValoresDetalle());
            Collections.sort(list);
        }
        final ProtListaValoresSearchBox lvSB = new ProtListaValoresSearchBox(parent, SWT.NONE, list);

        lvSB.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        lvSB.setFont(ApplicationConfigurations.FONT_LARGE);

        lvSB.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                @SuppressWarnings("unchecked")
                TipoBasicSearchGridRow<PrototipoListaValoresDetalle> value = lvSB.getValue();
                if (value != null) {
                    String dato = value.getTipo().getNombre();
                    manager.setObjectValue(pdad, dato);
                    // Focus moves on only when the selection came through the popup window.
                    if (lvSB.isWindowOpened()) {
                        setFocusNextControl(pdad);
                    }
                }
            }

        });

        String nombreItemLV = pdad.getDato();
        if (StringUtils.isNotBlank(nombreItemLV)) {
            // The stored name is looked up in the list; an unknown name leaves the box empty and
            // the detail unchanged.
            PrototipoListaValoresDetalle item = manager.buscarItemListaValores(listaValores, nombreItemLV);
            if (item != null) {
                lvSB.setValue(item);
                pdad.setDato(nombreItemLV);
            }
        }
        return lvSB;
    }

    @Deprecated
    private Control crearCombo(Composite parent, final PrototipoListaValores listaValores, final PrototipoDatoAdicionalDetalle pdad) {
        final Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setFont(ApplicationConfigurations.FONT_LARGE);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        if (listaValores != null) {
            for (PrototipoListaValoresDetalle lvd : listaValores.getPrototipoListaValoresDetalle()) {
                combo.add(lvd.getDescripcion());
                combo.setData(lvd.getDescripcion(), lvd.getNombre());
            }
        }
        else {
            OptionDialog.openError(getShell(), "Error de configuraci\u00f3n de Prototipos", "El prototipo "
                    + pdad.getPrototipoDetalle().getPrototipo().getNombre() + " no tiene asignada una Lista de Valores.");
        }

        combo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                String dato = combo.getData(combo.getText()).toString();
                manager.setObjectValue(pdad, dato);
            }

        });

        String nombreItemLV = pdad.getDato();
        if (StringUtils.isNotBlank(nombreItemLV)) {
            PrototipoListaValoresDetalle item = manager.buscarItemListaValores(listaValores, nombreItemLV);
            combo.select(combo.indexOf(item.getDescripcion()));
            pdad.setDato(nombreItemLV);
        }
        return combo;
    }

    /**
     * Walks the detail-to-widget map in creation order and forces focus onto the first enabled
     * widget after the given detail. Example: details A, B (disabled), C; from A focus goes to C.
     * From the last detail nothing changes.
     */
    private void setFocusNextControl(PrototipoDatoAdicionalDetalle pdad) {
        boolean posicion = false;
        for (Map.Entry<PrototipoDatoAdicionalDetalle, Control> entry : pdad2Control.entrySet()) {
            if (posicion) {
                Control control = pdad2Control.get(entry.getKey());
                if ((control != null) && (control.isEnabled())) {
                    control.forceFocus();
                    return;
                }
            }

            if (entry.getKey().equals(pdad)) {
                posicion = true;
            }
        }

    }

    /**
     * forceFocus takes focus even when the platform would refuse a plain setFocus request.
     */
    private void setFocus(PrototipoDatoAdicionalDetalle pdad) {
        Control control = pdad2Control.get(pdad);
        if (control != null) {
            control.forceFocus();
        }
    }

    @Override
    protected void cancelPressed() {
        // Informs the user the data was left unvalidated; cancelling never runs the checks or
        // saves.
        NotifierDialog.notify("@@AdditionalData", "@@YouHaveLeftWithoutValidating", NotificationType.INFO);
        super.cancelPressed();
    }

    @Override
    protected void okPressed() {
        // The dialog closes with OK only when every check passes and the data has been confirmed.
        if (validarYSalir()) {
            super.okPressed();
        }
    }

    @Override
    protected void initializeBounds() {
        // The area is resized only after the base class sets the window bounds, since
        // resizePrototipoArea depends on the scroll area's real size.
        super.initializeBounds();
        resizePrototipoArea();
    }

    /**
     * Runs after the controls exist. It adds Enter-as-Tab to every widget, focus tracking to each
     * registered widget, and the scanner listener to the whole dialog content; groups added later
     * by "Nuevo" are wired separately in that button's handler.
     */
    @Override
    protected void addListeners() {
        super.addListeners();
        addKeyListenerRecursive(dialogArea, new PrototipoEnterKeyAsTabAdapter());
        if (!control2pdad.isEmpty()) {
            for (Map.Entry<Control, PrototipoDatoAdicionalDetalle> pdad2Ctrl : control2pdad.entrySet()) {
                addSaveCurrentPDAOnFocus(pdad2Ctrl.getKey(), pdad2Ctrl.getValue().getPrototipoDatoAdicional());
            }
        }

        agregarControlTrazabilidad(getContents());
    }

    @Override
    protected Control getFirstControlToFocus() {
        // Returns the first widget registered, which is the first visible detail of the first
        // group; null when no detail has a widget.
        if (pdad2Control.values() != null && pdad2Control.values().size() > 0) {
            return pdad2Control.values().iterator().next();
        }
        return null;
    }

    /**
     * Turns Enter into Tab (Shift+Enter into back-tab) on key release. An Enter released within
     * 500 ms of creationTime is swallowed, so an Enter still held from the previous screen does
     * not skip fields.
     */
    private class PrototipoEnterKeyAsTabAdapter extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            // Another listener may have already handled the key and cleared doit; in that case
            // traversal is not done again.
            if (!e.doit) {
                return;
            }
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                if (creationTime + 500 < System.currentTimeMillis()) {
                    Control control = (Control) e.widget;
                    if ((e.stateMask & SWT.SHIFT) > 0) {
                        control.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                    }
                    else {
                        control.traverse(SWT.TRAVERSE_TAB_NEXT);
                    }
                }
                else {
                    e.doit = false; // Esto es para no capturar tabs si se tiene
                                    // el foco desde antes de que se despliegue
                                    // el formulario
                }
            }
        }
    }

    /**
     * Asks the manager to refill every non-multiple prototype plus the focused one from earlier
     * data, then refreshes each of their widgets. Multiple prototypes other than the focused one
     * are not touched.
     */
    private void repeatPreviousData() {
        // Autocompletar todos los campos No Multiples
        List<PrototipoDatoAdicional> pdaAutocompletar = new ArrayList<PrototipoDatoAdicional>(model.getDatosAdicionalesParaGrabar().size());

        for (PrototipoDatoAdicional pda : model.getDatosAdicionalesParaGrabar()) {
            if (!pda.getPrototipo().isMultiple()) {
                pdaAutocompletar.add(pda);
            }
        }

        // El prototipo que tenga el foco lo incluyo
        PrototipoDatoAdicional pdaFoco = getLastDatoAdicionalFocus();
        if (pdaFoco != null) {
            pdaAutocompletar.add(pdaFoco);
        }

        for (PrototipoDatoAdicional pda : pdaAutocompletar) {
            logger.debug("Autocompletar el prototipo " + pda.getPrototipo().getNombre() + " con datos de prototipos anteriores.");
            manager.setPreviousData(pda);
            for (PrototipoDatoAdicionalDetalle pdaDetalle : pda.getDetalle()) {
                setControlValue(pdaDetalle);
            }
        }

    }

    /**
     * Copies a detail's current value into its widget, chosen by widget type. List widgets are
     * cleared, then reselected by looking up the stored name; an unknown name leaves them empty.
     * Other widgets take the typed object, turning Calendar into Date for date widgets and null
     * into unchecked or empty text. Details without a registered widget are ignored.
     */
    private void setControlValue(PrototipoDatoAdicionalDetalle pdaDetalle) {
        Object control = pdad2Control.get(pdaDetalle);

        if (pdaDetalle == null || control == null) {
            return;
        }
        if (control instanceof Combo) {
            Combo combo = (Combo) control;
            combo.clearSelection();
            PrototipoListaValores listaValores = pdaDetalle.getPrototipoDetalle().getListaValores();
            String dato = pdaDetalle.getDato();
            if (StringUtils.isNotBlank(dato)) {
                PrototipoListaValoresDetalle item = manager.buscarItemListaValores(listaValores, dato);
                if (item != null) {
                    combo.select(combo.indexOf(item.getDescripcion()));
                }
            }
        }
        else if (control instanceof ProtListaValoresSearchBox) {
            String dato = pdaDetalle.getDato();
            ProtListaValoresSearchBox lvSB = (ProtListaValoresSearchBox) control;
            lvSB.clearSelection();
            PrototipoListaValores listaValores = pdaDetalle.getPrototipoDetalle().getListaValores();

            if (StringUtils.isNotBlank(dato)) {
                PrototipoListaValoresDetalle item = manager.buscarItemListaValores(listaValores, dato);
                if (item != null) {
                    lvSB.setValue(item);
                }
            }

        }
        else { // Copiar el dato
            Object objectData = pdaDetalle.getObjectData();
            if (control instanceof FormattedText) {
                FormattedText text = (FormattedText) control;
                text.setValue(objectData);
            }
            else if (control instanceof Button) {
                Button button = (Button) control;
                button.setSelection(objectData != null ? (Boolean) objectData : Boolean.FALSE);
            }
            else if (control instanceof FTPosDate) {
                FTPosDate dateTime = (FTPosDate) control;
                dateTime.setSelection(objectData != null ? (objectData instanceof Calendar ? ((Calendar) objectData).getTime() : (Date) objectData) : null);
            }
            else if (control instanceof FTPosDateText) {
                FTPosDateText dateTime = (FTPosDateText) control;
                if (objectData instanceof Calendar) {
                    objectData = ((Calendar) objectData).getTime();
                }
                dateTime.setValue(objectData);
            }
            else if (control instanceof FTPosFreeTextFormatted) {
                FTPosFreeTextFormatted text = (FTPosFreeTextFormatted) control;
                text.setValue(objectData);
            }
            else if (control instanceof FTPosFreeText) {
                FTPosFreeText text = (FTPosFreeText) control;
                text.setText(objectData != null ? (String) objectData : "");
            }
        }

    }

    /**
     * Restores defaults through the manager for the focused prototype datum only and refreshes its
     * widgets; does nothing before any widget has had focus.
     */
    private void setDefaultValues() {
        PrototipoDatoAdicional pda = getLastDatoAdicionalFocus();
        if (pda == null) {
            return;
        }
        logger.debug("Restaurar el prototipo " + pda.getPrototipo().getNombre() + " con los valores por defecto.");

        manager.setDefaultData(pda);
        for (PrototipoDatoAdicionalDetalle pdaDetalle : pda.getDetalle()) {
            setControlValue(pdaDetalle);
        }
    }

    /**
     * Runs the manager's three checks in order: required or invalid fields, prototype count
     * against items, and product GTIN. The first failure shows a warning, focuses the offending
     * detail and returns false without saving. When all pass, master tables are updated,
     * persistence is confirmed and true is returned.
     */
    private boolean validarYSalir() {
        // Validar campos obligatorios
        PrototipoDatoAdicionalDetalle datoInvalido = manager.validar(model.getDatosAdicionalesParaGrabar());
        if (datoInvalido != null) {
            NotifierDialog.notify("@@ValidationError", MessagesManager.tra("@@IsInvalid", new String[] { datoInvalido.getPrototipoDetalle().getNombre() }),
                    NotificationType.WARN);
            setFocus(datoInvalido);
            return false;
        }

        // Validar que la cantidad de prototipos concuerde con la cantidad de
        // items
        datoInvalido = manager.validarTZcantidadMaxima(model.getDatosAdicionalesParaGrabar());
        if (datoInvalido != null) {
            NotifierDialog.notify("@@ValidationError", "@@TheNumberOfPrototypesForReceivedItemsIsExceeded", NotificationType.WARN);
            setFocus(datoInvalido);
            return false;
        }

        // Validar lo de gtin de producto selecionado
        datoInvalido = manager.validarProductos(model.getDatosAdicionalesParaGrabar());
        if (datoInvalido != null) {
            NotifierDialog.notify("@@ValidationError", "@@GTINDoesNotCorrespondToTheSelectedProduct", NotificationType.WARN);
            setFocus(datoInvalido);
            return false;
        }

        // An exception from the master update is ignored, so confirmation still runs.
        try {
            // Actualizar maestros de datos
            actualizarMaestros();
        }
        catch (Exception e) {
            // NOP
        }

        // Confirmar persistencia INSERT/UPDATE/DELETE de los datos
        manager.confirmar(model.getDatosAdicionalesParaGrabar());

        return true;
    }

    /**
     * For each shared master row, the table is made to exist (only when auto-creatable), then read
     * by key. A writable master offers an insert when no row exists (needing an authorised user)
     * or an update when the row differs. Any failure records the table name and shows one
     * information dialog for that master before moving to the next.
     */
    private void actualizarMaestros() {
        String errorTabla = null;
        for (PrototipoMaestroRow maestro : this.mapMaestros.values()) {

            try {
                boolean okTabla = true;

                // Crear table si no existe (y es autocreable)
                if (!manager.getPrototipoManager().tableExists(maestro.getTable())) {
                    okTabla = false;
                    if (maestro.isAutocrear()) {
                        okTabla = createTable(maestro);
                    }
                }

                if (okTabla) {
                    // Looks up by the row's key columns; null means no record yet.
                    PrototipoMaestroRow curRow = manager.getPrototipoManager().findByPk(maestro);
                    if (!maestro.isSoloLectura()) {
                        if (curRow == null) {
                            // INSERT
                            if (OptionDialog.openQuestion(getShell(), "Nuevos datos en " + maestro.getTable(), "¿Desea guardar como registro nuevo?")) {
                                // El alta del padron requiere la confirmacion de un usuario autorizado
                                Boolean authorized = isAuthorized(Acciones.PERMITEALTAUSUARIOPADRON.toString());
                                if (BooleanUtils.isTrue(authorized)) {
                                    try {
                                        manager.getPrototipoManager().insert(maestro);
                                    }
                                    catch (Exception e) {
                                        errorTabla = maestro.getTable();
                                    }
                                }
                                else {
                                    // Las tablas son cargadas si el usuario tiene la autorizacion
                                    errorTabla = maestro.getTable();
                                }
                            }
                        }
                        else if (!curRow.equals(maestro)) {
                            // UPDATE
                            if (OptionDialog.openQuestion(getShell(), "Cambios en " + maestro.getTable(), "¿Desea guardar?")) {

                                try {
                                    manager.getPrototipoManager().update(maestro);
                                }
                                catch (Exception e) {
                                    errorTabla = maestro.getTable();
                                }

                            }
                        }
                    }
                    else { // soloLectura

                        // && binds tighter than ||: a read-only master fails when no row exists,
                        // or when the row differs and the table name holds no space.
                        if (curRow == null || !curRow.equals(maestro) && !maestro.getTable().contains(" ")) {
                            errorTabla = maestro.getTable();
                        }
                    }
                }
                else {
                    errorTabla = maestro.getTable();
                }
            }
            catch (IllegalStateException e) {
                // Caught per master so one bad table does not stop the others from being
                // processed.
                logger.warn(e.getMessage());
                errorTabla = maestro.getTable();
            }

            if (StringUtils.isNotBlank(errorTabla)) {
                OptionDialog.openInformation(getShell(), "Actualización", "No se puede utilizar la tabla de padrón " + errorTabla
                        + ". Comuníquese con el Administrador del sistema");
                // Reset so the next master's message reflects only its own failure.
                errorTabla = null;
            }
        }
    }

    /**
     * Three-state result from the identify prompt: null when the user cancels, false (after an
     * error notice) when the credentials lack the permission, true when granted.
     */
    private Boolean isAuthorized(String action) {

        Boolean authorized = IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(),
                "Ingrese un usuario con mayores privilegios para realizar el alta.", action, IdentifyController.SHOW_MODE.WHEN_NEEDED);

        if (authorized == null) { // Canceled
            return null;
        }
        else if (!authorized) { // No autorizado
            NotifierDialog.notify("@@Login", "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return false;
        }
        return true;
    }

    @Override
    protected void resolveCustomButtonPressed(int buttonId) {
        switch (buttonId) {
        case BUTTON_DEFAULT:
            setDefaultValues();
            break;
        case BUTTON_REPEAT:
            repeatPreviousData();
            break;
        default:
            break;
        }
    }

    /**
     * Creates the scanner listener and attaches it to every widget under the given control.
     * Structured traceability data fills GTIN, serial, batch and expiry in the focused prototype
     * datum on the UI thread. Raw card tracks go to the card parsers in turn.
     */
    private void agregarControlTrazabilidad(final Control control) {
        datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {

            @Override
            public void done(final DatosTrazabilidad datos) {
                // syncExec runs the widget updates on the UI thread and waits for them.
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (datos.gtin != null) {
                            setDato(PrototipoDatoCodificado.GTIN, datos.gtin.toString());
                        }
                        if (datos.serie != null) {
                            setDato(PrototipoDatoCodificado.SERIE, datos.serie);
                        }
                        if (datos.lote != null) {
                            setDato(PrototipoDatoCodificado.LOTE, datos.lote);
                        }
                        if (datos.vencimiento != null) {
                            setDato(PrototipoDatoCodificado.FECHA_VENCIMIENTO_LOTE, datos.vencimiento);
                        }
                    }
                });
            }

            @Override
            public void done(final String data) {

                if (parserIssn(data)) {
                    return;
                }
                else if (parserOsde(data)) {
                    return;
                }
                else if (parserISJ(data)) {
                    final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
                    if (currentPda != null && currentPda.getParent() instanceof Receta) {
                        final Receta receta = (Receta) currentPda.getParent();
                        receta.setTrack(ISJCardTrackParser.formatTrack(data));
                        logger.info("Track de la receta: " + StringEscapeUtils.escapeJava(receta.getTrack()));
                    }
                    return;
                }
                else if (parserPami(data)) {
                    return;
                }
            }

            @Override
            public void failed(String data) {

            }
        }, "PrototipoDialog");

        addKeyListenerRecursive(control, datamatrixKeyListener);
    }

    /**
     * Looks up details for the coded datum across all prototype data, but writes only those
     * belonging to the focused datum, compared by identity, refreshing each widget. Nothing
     * happens with no focused datum or a null value.
     */
    private void setDato(Long idDatoCodificado, Object dato) {
        final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
        if (currentPda == null) {
            return;
        }
        if (dato == null) {
            return;
        }
        List<PrototipoDatoAdicionalDetalle> listaDAD = manager.findDatosAdicionalesDetalle(model.getDatosAdicionalesParaGrabar(), Arrays
                .asList(new Long[] { idDatoCodificado }));
        for (PrototipoDatoAdicionalDetalle pdad : listaDAD) {
            if (pdad.getPrototipoDatoAdicional() == currentPda) {
                manager.setObjectValue(pdad, dato);
                setControlValue(pdad);
            }
        }
    }

    /**
     * Same as the coded-id variant but finds target details by field path, such as the
     * member-number constant; only the focused datum's details are written.
     */
    private void setDato(String campoDestino, Object dato) {
        final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
        if (currentPda == null) {
            return;
        }
        if (dato == null) {
            return;
        }
        List<PrototipoDatoAdicionalDetalle> listaDAD = manager.findDatosAdicionalesDetalle(model.getDatosAdicionalesParaGrabar(), campoDestino);
        for (PrototipoDatoAdicionalDetalle pdad : listaDAD) {
            if (pdad.getPrototipoDatoAdicional() == currentPda) {
                manager.setObjectValue(pdad, dato);
                setControlValue(pdad);
            }
        }
    }

    /**
     * Each card handler returns false when its parser yields no data so the next parser is tried.
     * On a match, it writes name and member number into the focused datum on the UI thread and,
     * when that datum belongs to an agreement, attaches the card data to it.
     */
    protected boolean parserOsde(String trackData) {
        final OsdeCardTrackParser parser = new OsdeCardTrackParser();
        final CardData data = parser.parse(trackData);
        if (data == null) {
            return false;
        }

        logger.info("Se detectó una Tarjeta de OSDE a nombre de " + data.getAccountName());

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (data.getAccountName() != null) {
                    setDato(CD_NOMBRE_AFILIADO, data.getAccountName().trim());
                }
                if (data.getAccount() != null) {
                    setDato(CD_NUMERO_AFILIADO, data.getAccount().trim());
                }
            }
        });

        final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
        if (currentPda != null && currentPda.getParent() instanceof Convenio) {
            final Convenio convenio = (Convenio) currentPda.getParent();
            convenio.setCardData(data);
        }

        return true;
    }

    /**
     * Besides name and number, fills document type and card version. The document type is the last
     * character of the trimmed surname field; for a trimmed value "ABC1" it stores "1".
     */
    protected boolean parserIssn(String trackData) {
        final IssnCardTrackParser parser = new IssnCardTrackParser();
        final CardData data = parser.parse(trackData);
        if (data == null) {
            return false;
        }

        logger.info("Se detectó una Tarjeta de ISSN a nombre de " + data.getAccountName());

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (data.getAccountName() != null) {
                    setDato(CD_NOMBRE_AFILIADO, data.getAccountName().trim());
                }
                if (data.getAccount() != null) {
                    setDato(CD_NUMERO_AFILIADO, data.getAccount().trim());
                }

                if (data.getSurname() != null) {
                    // Determinar el tipo de documento
                    setDato(CD_TIPO_DOCUMENTO, data.getSurname().trim().substring(data.getSurname().trim().length() - 1));
                }
                if (data.getVersion() != null) {
                    setDato(CD_VERSION_TARJETA, data.getVersion().trim());
                }
            }
        });

        final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
        if (currentPda != null && currentPda.getParent() instanceof Convenio) {
            final Convenio convenio = (Convenio) currentPda.getParent();
            convenio.setCardData(data);
        }

        return true;
    }

    /**
     * Fills only name and number and attaches nothing to the agreement; the caller handles storing
     * the track on a prescription.
     */
    protected boolean parserISJ(String trackData) {
        final ISJCardTrackParser parser = new ISJCardTrackParser();
        final CardData data = parser.parse(trackData);
        if (data == null) {
            return false;
        }

        logger.info("Se detectó una Tarjeta de ISJ a nombre de " + data.getAccountName());

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (data.getAccountName() != null) {
                    setDato(CD_NOMBRE_AFILIADO, data.getAccountName().trim());
                }
                if (data.getAccount() != null) {
                    setDato(CD_NUMERO_AFILIADO, data.getAccount().trim());
                }
            }
        });

        return true;
    }

    /**
     * Only the member number is filled; the name is only logged as absent, and the card data is
     * attached to an agreement parent as with the others.
     */
    protected boolean parserPami(String trackData) {
        final PamiCardTrackParser parser = new PamiCardTrackParser();
        final CardData data = parser.parse(trackData);
        if (data == null) {
            return false;
        }

        logger.info("Se detectó una Tarjeta de PAMI con Nro Afiliado " + data.getAccount());

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (data.getAccount() != null) {
                    // FIXME definir cómo detectar los prototipos / campos de
                    // nro afiliado para esto.
                    setDato(CD_NUMERO_AFILIADO, data.getAccount().trim());
                }
            }
        });
        final PrototipoDatoAdicional currentPda = getLastDatoAdicionalFocus();
        if (currentPda != null && currentPda.getParent() instanceof Convenio) {
            final Convenio convenio = (Convenio) currentPda.getParent();
            convenio.setCardData(data);
        }
        return true;
    }

    /**
     * Null until a registered widget gains focus; protected so subclasses can change which datum
     * scanner and button actions target.
     */
    protected PrototipoDatoAdicional getLastDatoAdicionalFocus() {
        return lastDatoAdicionalFocused;
    }

    @Override
    public boolean close() {
        if (control2pdad.keySet() != null && !control2pdad.keySet().isEmpty()) {
            for (Control control : control2pdad.keySet()) {
                control.dispose();
            }
        }
        datamatrixKeyListener.dispose();
        return super.close();
    }

    /**
     * Builds the dialog without showing it, then validates right away. When the data already
     * passes, it is confirmed and the dialog closes, returning 0 without ever opening; otherwise
     * the window opens for editing. With the reader flag set, the opening path beeps twice here
     * and twice more in open().
     */
    public int show() {
        if (codeBarReader) {
            SoundsUtils.emitirBeep();
            SoundsUtils.emitirBeep();
        }

        // create() is needed before validation because failed checks focus widgets and okPressed
        // works on the built dialog.
        create();

        if (validarYSalir()) {
            super.okPressed();
            return 0;
        }
        else {
            return open();
        }
    }

    @Override
    public int open() {
        if (codeBarReader) {
            SoundsUtils.emitirBeep();
            SoundsUtils.emitirBeep();
        }
        return super.open();
    }
}
