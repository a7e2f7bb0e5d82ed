/*
 * Extends the shared on-demand product search dialog for purchase lines, backed by a
 * ComprasProductoAsyncProvider built with the given proveedor. It adds per-row proveedor editing
 * through a popup proveedor search, and optionally a proveedor box and a quantity field that are
 * stamped onto the grid rows. It also keeps a running list of rows picked across searches and
 * rebuilds the group filters from the group boxes when OK is pressed. The static
 * fromPedidosSugeridos flag, set by each constructor, decides whether the proveedor and quantity
 * controls exist and are applied, so the value from the last constructed dialog is the one every
 * instance reads.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AbstractProductOnDemandSearchDialog;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.ComprasProductoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ComprasProductoAsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ComprasProductoSearchDialog
        extends
        AbstractProductOnDemandSearchDialog<ComprasProductoSearchGridRow> {



    private final IProveedorManager proveedorManager;
    /**
     * Optional group applied on create(); stays null unless setGrupoInicial is called.
     */
    private Grupo grupoInicial;
    /**
     * Created only when fromPedidosSugeridos is false, so it is null otherwise.
     */
    private SearchBox<ProveedorSearchGridRow> fieldProveedor;
    private Text fieldCantidad = null;
    
    /**
     * Fixed proveedor handed to the data provider; when non-null, the proveedor box is hidden.
     */
    private final EntidadThin proveedor;
    
    /**
     * Accumulates rows across every actualizarRowsAcumuladas call; nothing in this class removes
     * entries, and rows are appended without a duplicate check.
     */
    private final List<ComprasProductoSearchGridRow> rowSeleccionadas = new ArrayList<ComprasProductoSearchGridRow>();
    
    /**
     * Static, so it is shared by all instances and overwritten by every constructor call.
     */
    public static boolean fromPedidosSugeridos = true;
    
    public ComprasProductoSearchDialog(Shell parentShell, String filterStr,
            IProductoManager manager, INodoManager nodoManager,
            IGrupoDeProductosManager grupoManager,
            IProveedorManager proveedorManager, EntidadThin proveedor, boolean fromPedidosSugeridos) {
        super(null, parentShell, ComprasProductoSearchGridRow.class, null,
                new ComprasProductoAsyncProvider(manager, nodoManager, proveedor),
                "productos", 0,
                filterStr);
        this.grupoManager = grupoManager;
        this.nodoManager = nodoManager;
        this.productoManager = manager;
        this.parentShell = parentShell;
        this.proveedorManager = proveedorManager;
        this.proveedor = proveedor;
        ComprasProductoSearchDialog.fromPedidosSugeridos = fromPedidosSugeridos;
    }


    @Override
    protected boolean isFilterTextUpperCased() {
        return false;
    }

    /**
     * Also seeds the provider filter under "filter.grupo1" with the group's id, so a null argument
     * throws NullPointerException at getId().
     */
    public void setGrupoInicial(Grupo grupoInicial) {
        this.grupoInicial = grupoInicial;
        this.dataAsyncProvider.getFilter().put("filter.grupo1", grupoInicial.getId());
    }

    public void setProductoInicial(Producto producto) {
        this.dataAsyncProvider.getFilter().setInitialObject(producto);
    }

    /**
     * Always false in the suggested-orders mode, where fieldProveedor is never created; otherwise
     * true once the proveedor box holds a value.
     */
    public boolean getUsuarioSeleccionoProveedor() {
        return (fromPedidosSugeridos)?
                false: fieldProveedor.getValue() != null;
    }
    

    @Override
    public void create() {
        // The group filter is applied only after super.create() has built the controls.
        super.create();
        if (grupoInicial != null) {
            filtrarPorGrupo(grupoInicial);
        }
        actualizarFiltrosRapidos();
    }


    @Override
    protected void addListeners() {
        super.addListeners();

        // When a row's proveedor name is edited, opens a proveedor search seeded with the typed
        // text; on cancel, the row's existing proveedor is assigned back to it. The grid is then
        // refreshed and refocused either way.
        this.addPropertyChangeListener("proveedorNombre", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ProveedorSearchDialog dialog = new ProveedorSearchDialog(
                        parentShell, proveedorManager, nodoManager, event.getNewValue().toString(), 
                        ProveedorSearchDialog.NODO_SEARCH_ENABLED);
                ProveedorSearchGridRow proveedorSearchGridRow = dialog.show();
                if (proveedorSearchGridRow != null) {
                    searchGrid.getSelectedRow().setProveedor(
                            (proveedorSearchGridRow.getBaseEntity()));
                } else {
                    searchGrid.getSelectedRow().setProveedor(searchGrid.getSelectedRow().getProveedor());
                }
                searchGrid.refresh();
                searchGrid.forceFocus();
            }
        });
    }

    @Override
    protected boolean hasAdvancedFilters() {
        return true;
    }
    
    @Override
    protected void createAdvancedSearchFilterComponents(Composite parent) {
        super.createAdvancedSearchFilterComponents(parent);
        // Assumes the parent composite already uses a GridLayout; any other layout makes this cast
        // fail.
        GridLayout gl = (GridLayout) parent.getLayout();
        gl.numColumns = 2;
    }
    
    @Override
    protected void createMultiselectControlsComponents(Composite multiselectControlsArea) {
        super.createMultiselectControlsComponents(multiselectControlsArea);
        if (!fromPedidosSugeridos){
            fieldProveedor = new ProveedorSearchBox(
                    multiselectControlsArea, SWT.NONE, proveedorManager, nodoManager, 
                    "Proveedor");
            // The box exists but stays hidden when the dialog was opened for a fixed proveedor.
            fieldProveedor.setVisible(proveedor == null);

            Label labelCantidad = new Label(multiselectControlsArea, SWT.NONE);
            labelCantidad.setFont(ApplicationConfigurations.FONT_MEDIUM);
            labelCantidad.setText("     Cantidad");
            fieldCantidad = new Text(multiselectControlsArea, SWT.BORDER);
            fieldCantidad.setFont(ApplicationConfigurations.FONT_MEDIUM);            
        }
    }

    
    @Override
    protected void actualizarRowsAcumuladas() {

        // The size before the base class updates rowsAcumuladas; the difference after appending is
        // the count reported to the user.
        Integer iBefore = rowSeleccionadas.size();
        
        super.actualizarRowsAcumuladas();

        if (!fromPedidosSugeridos){
            BigDecimal cantidadInFilter = null;
            // Blank text and the exact text "0" are skipped, and unparsable text falls back to
            // null, so no quantity is stamped in those cases.
            String textCantidadInFilter = 
                    fieldCantidad==null || fieldCantidad.getText()==null ?
                            null :
                            fieldCantidad.getText().trim();
            if (textCantidadInFilter!=null
                    && !textCantidadInFilter.equals("")
                    && !textCantidadInFilter.equals("0")){
                try{
                    cantidadInFilter = new BigDecimal(textCantidadInFilter);
                }catch(NumberFormatException e){
                    cantidadInFilter = null;
                }
            }
            // Safe to dereference here because this branch runs only when fromPedidosSugeridos is
            // false, the same condition under which the box is created.
            ProveedorSearchGridRow proveedorInFilter = fieldProveedor.getValue();
    
            if (cantidadInFilter != null
                    || proveedorInFilter != null) {
                // Values are stamped on every row currently in the grid, not only on the newly
                // accumulated ones.
                for (ComprasProductoSearchGridRow row : searchGrid.getGridRows()) {
                    if (cantidadInFilter != null) {
                        row.setCantidad(cantidadInFilter);
                    }
                    if (proveedorInFilter != null) {
                        row.setProveedor((proveedorInFilter.getBaseEntity()));
                    }
                }
            }
        }

        rowSeleccionadas.addAll(rowsAcumuladas);
        
        Integer iAfter = rowSeleccionadas.size();
        
        // Example: 3 rows held before, 2 accumulated now gives 5 after, and the notice reports
        // "2"; with no change no notice is shown.
        Integer rowsChanged = iAfter - iBefore;
        if (rowsChanged != 0){
            NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.commons.search.Productos"), 
                MessagesManager.tra("@@AddedProducts", 
                    new String[] { Long.toString(rowsChanged) }), 
            NotificationType.WARN);
        }

    }
    
    public List<ComprasProductoSearchGridRow> getRowSeleccionadas() {
        return rowSeleccionadas;
    }
    
    @Override
    public void okPressed() {
        // When confirmed, all filter entries are cleared and the grid selection dropped before the
        // filters are rebuilt from the group boxes.
        if (isConfirm()) {
            dataAsyncProvider.getFilter().entrySet().clear();
            unselectGridRows();

            if (checkBusquedaValida()) {
                // Custom group boxes 0..3 feed the keys "filter.grupo1" to "filter.grupo4".
                for (int i = 1; i <= 4; i++) {
                    GrupoDeProductosMultipleSearchBox gsb = gruposSearchBoxCustom
                            .get(i - 1);
                    updatefiltroPorGrupo("filter.grupo" + i, gsb.getValues());
                }

                // Fixed group boxes are looked up by keys 9, 8, 10 and 3, and their values go to
                // "filter.grupo.F6" through "filter.grupo.F9" in that order.
                GrupoDeProductosMultipleSearchBox gDroga = gruposSearchBoxFijos
                        .get(9L);
                updatefiltroPorGrupo("filter.grupo.F6", gDroga.getValues());

                GrupoDeProductosMultipleSearchBox gDrogaP = gruposSearchBoxFijos
                        .get(8L);
                updatefiltroPorGrupo("filter.grupo.F7", gDrogaP.getValues());

                GrupoDeProductosMultipleSearchBox gFamilia = gruposSearchBoxFijos
                        .get(10L);
                updatefiltroPorGrupo("filter.grupo.F8", gFamilia.getValues());

                GrupoDeProductosMultipleSearchBox gFabricante = gruposSearchBoxFijos
                        .get(3L);
                updatefiltroPorGrupo("filter.grupo.F9", gFabricante.getValues());

            } else {
                NotifierDialog.notify(
                        MessagesManager.tra("@@Loads"), 
                        MessagesManager.tra("@@YouMustSelectAtLeastOneGroupOrEnterAProductName"), 
                        NotificationType.WARN);
            }
        }
        // Runs whether or not the search was confirmed or valid.
        super.okPressed();
    }

    @Override
    public String getGrupoFilterKey() {
        return "filter.grupo";
    }
    
    @Override
    protected Producto getProductoSeleccionado(){
        Producto producto = null;
        ComprasProductoSearchGridRow selection = getSelection();
        if (selection != null) {
            producto = selection.getProducto();
        }
        if (producto == null) {
            List<ComprasProductoSearchGridRow> rows = getRows();
            if (!rows.isEmpty()) {
                producto = rows.get(0).getProducto();
            }
        }
        return producto;
    }
    
}
