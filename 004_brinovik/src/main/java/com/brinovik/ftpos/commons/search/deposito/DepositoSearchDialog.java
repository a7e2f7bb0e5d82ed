/*
 * Builds the depot popup over the given shell from a fixed set of depots, with a minimum of 0
 * characters.
 */
package com.brinovik.ftpos.commons.search.deposito;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Popup de búsqueda de depósitos.
 *
 */
public class DepositoSearchDialog extends SimpleSearchDialog<DepositoRow> {

    public DepositoSearchDialog(Shell parentShell, Set<Deposito> depositos) {
        super(Deposito.class, parentShell, DepositoRow.class, new DepositoAsyncProvider(depositos), "Depositos", 0);
        // Disables the base dialog's confirm-when-unique-result behaviour for this popup.
        this.setConfirmWhenUniqueResult(false);
    }
}
