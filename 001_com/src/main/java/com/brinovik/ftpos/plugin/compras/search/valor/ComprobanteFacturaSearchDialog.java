/*
 * A voucher search dialog that is fixed to one voucher subtype and one entity supplied by the
 * caller, with its data coming from a FacturaRecepcionAsyncProvider. The constructor stores the
 * subtype and entity, turns off the search on creation and seeds the text filter. show() then
 * checks the subtype, builds the widgets and locks the subtype and entity boxes. It also works out
 * which voucher states are allowed from the subtype's state-change circuit and adds provider
 * filter keys. Finally it refilters, opens the dialog and returns the chosen row.
 */
package com.brinovik.ftpos.plugin.compras.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.FacturaRecepcionAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.FacturaRecepcionGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.widgets.Shell;

public class ComprobanteFacturaSearchDialog extends AbstractComprobanteSearchDialog<FacturaRecepcionGridRow> {

    private final SubTipoValor subTipoValor;
    private final EntidadThin entidad;

    public ComprobanteFacturaSearchDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
            IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
            TipoOperacionProvider tipoOperacionProvider, ILocalSession localSession, SubTipoValor subTipoValorPar, EntidadThin entidadPar,
            String textFilter, IEntidadManager<Caja, EntidadRelacion> cajaManager) {

        super(FacturaRecepcionGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, null, subTiposValor, tipoOperacionProvider,
                localSession, cajaManager);
        // The search is not run on creation; show() sets the subtype, entity and filters first and
        // then calls refilter() itself.
        this.setSearchOnCreate(false);
        this.subTipoValor = subTipoValorPar;
        this.entidad = entidadPar;
        // A null text leaves the provider's text filter as it already is; any other value,
        // including an empty string, replaces it.
        if (textFilter != null)
            getDataAsyncProvider().getFilter().setTextFilter(textFilter);

    }

    @Override
    protected AbstractComprobanteAsyncProvider<FacturaRecepcionGridRow> createProvider() {
        // A raw cast fits the concrete provider to the declared generic return type.
        return (AbstractComprobanteAsyncProvider) new FacturaRecepcionAsyncProvider(coreManager, tipoOperacionProvider);
    }

    @Override
    public FacturaRecepcionGridRow show() {
        // Without a subtype the widgets are never built: the user sees a warning and the caller
        // gets null.
        if (subTipoValor == null) {
            NotifierDialog.notify("@@VoucherType", "@@SelectAVoucherType", NotificationType.WARN);
            return null;
        }
        // create() builds the widgets, so it has to come before the search boxes below are given
        // values and disabled.
        this.create();
        subTipoValorSB.setValue(subTipoValor);
        subTipoValorSB.setEnabled(false);
        entidadSB.setValue(new EntidadSearchGridRow(entidad));
        entidadSB.setEnabled(false);
        puestoVentaSB.clearSelection();
        // The state change transitions defined for this subtype drive the list of allowed states
        // that is rebuilt below.
        Collection<CambioEstado> cambiosEstados = coreManager.getCircuitoEstadoManager().getCambiosEstado(subTipoValor);

        // Only origin states of matching transitions are kept. A purchase invoice matches
        // transitions whose operation is invoice intake and control, and a branch transfer matches
        // transitions for receiving a pending order. Any other subtype leaves the list empty. Null
        // origins and states already in the list are skipped, so two transitions from the same
        // state add it once.
        estadosValor.clear();
        for (CambioEstado ce : cambiosEstados) {
            if ((TipoValor.ID_FACTURA_DE_COMPRA_POS.equals(subTipoValor.getTipoValor().getId())
                    && TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS.equals(ce.getTipoOperacion().getId()))
                    || (TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals(subTipoValor.getTipoValor().getId())
                            && TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO.equals(ce.getTipoOperacion().getId()))) {

                if (ce.getEstadoOrigen() != null && !estadosValor.contains(ce.getEstadoOrigen())) {
                    estadosValor.add(ce.getEstadoOrigen());
                }
            }

        }

        // This filter key is set to true on every call.
        getDataAsyncProvider().getFilter().put("permiteAgregarItems", Boolean.valueOf(true));

        // For branch transfers only, the provider is also limited to the transfer intake and
        // control operation type.
        if (TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals(subTipoValor.getTipoValor().getId())) {
            List<TipoOperacion> list = tipoOperacionProvider
                    .getTiposOperaciones(Arrays.asList(TipoOperacionBase.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS));
            getDataAsyncProvider().getFilter().put("tiposOperaciones", list);
        }

        refilter();
        // rowsAcumuladas holds the multiselect result, and row holds a single selection.
        rowsAcumuladas = super.myShow();

        // If any rows were accumulated, the first one is returned. Otherwise the single selected
        // row is returned, or null when nothing was picked.
        if (CollectionUtils.isNotEmpty(rowsAcumuladas))
            return rowsAcumuladas.get(0);
        else if (row != null)
            return (row);
        else
            return null;

    }

    /**
     * Every operation is accepted here, whatever its content.
     */
    protected boolean isRescatable(Operacion operacion) {
        return true;
    }

    /**
     * Returns false for every row, so this check never passes.
     */
    protected boolean validarCrearOperacionEdicionFormasPago(ComprobanteSearchGridRow selectedRow) {
        return false;
    }

}
