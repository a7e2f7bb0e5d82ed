/*
 * A search box for vouchers whose dialog is a ComprobanteFacturaSearchDialog. It keeps the
 * managers, the session and the subtype list it was built with. The voucher subtype and the entity
 * can be changed through setters, and each getNewDialog call builds a new dialog from their
 * current values plus the box's current text. A subtype therefore has to be set before the dialog
 * opens, because the dialog's show() warns and returns null without one.
 */
package com.brinovik.ftpos.plugin.compras.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.AbstractSearchDialog;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ComprobanteSearchBox extends SearchBox<ComprobanteSearchGridRow> {

    private final ICoreManager coreManager;
    private final ILocalSession localSession;
    private final TipoOperacionProvider tipoOperacionProvider;
    private final List<SubTipoValor> subTiposValor;
    /**
     * These two are not final, unlike the other fields, and they are read only when a dialog is
     * created, so changing them later does not affect a dialog that is already open.
     */
    private SubTipoValor subTipoValorSB;
    private EntidadThin entidadSB;
    private final IEntidadManager<Caja, EntidadRelacion> cajaManager;

    public ComprobanteSearchBox(Composite parent, int style, ICoreManager coreManager, ILocalSession localSession,
            List<SubTipoValor> subTiposValor, TipoOperacionProvider tipoOperacionProvider, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        super(parent, style, "Comprobante", "<Seleccione un Comprobante>", 0);
        this.coreManager = coreManager;
        this.localSession = localSession;
        this.tipoOperacionProvider = tipoOperacionProvider;
        this.subTiposValor = subTiposValor;
        this.cajaManager = cajaManager;
    }

    @Override
    public AbstractSearchDialog<? extends ComprobanteSearchGridRow> getNewDialog() {
        // The puesto venta manager, user manager and puesto venta all come from the local session.
        // The text typed into the box becomes the dialog's initial text filter.
        return new ComprobanteFacturaSearchDialog(this.getShell(), this.coreManager, this.localSession.getPuestoVentaManager(),
                this.localSession.getUsuarioManager(), this.localSession.getPuestoVenta(), this.subTiposValor, this.tipoOperacionProvider,
                this.localSession, this.subTipoValorSB, this.entidadSB, this.getText(), this.cajaManager);
    }

    public SubTipoValor getSubTipoValorSB() {
        return subTipoValorSB;
    }

    public void setSubTipoValorSB(SubTipoValor subTipoValor) {
        this.subTipoValorSB = subTipoValor;
    }

    public EntidadThin getEntidadSB() {
        return entidadSB;
    }

    public void setEntidadSB(EntidadThin entidadSB) {
        this.entidadSB = entidadSB;
    }

}
