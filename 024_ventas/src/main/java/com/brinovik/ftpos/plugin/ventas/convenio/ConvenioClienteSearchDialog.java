/*
 * Search dialog over a fixed collection of EntidadRelacion. Its rows are ConvenioClienteGridRow,
 * and they are fed by a ConvenioClienteAsyncProvider built from that same collection.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class ConvenioClienteSearchDialog extends SimpleSearchDialog<ConvenioClienteGridRow>
{
    public ConvenioClienteSearchDialog(Shell parentShell, Collection<EntidadRelacion> entidadRelaciones)
    {
        super(EntidadRelacion.class, parentShell, ConvenioClienteGridRow.class, null, new ConvenioClienteAsyncProvider(entidadRelaciones), "convenios", 0, null);
        // Switched off so that a single matching row does not take the confirm-when-unique path.
        setConfirmWhenUniqueResult(false);
    }
}
