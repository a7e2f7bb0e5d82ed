/*
 * Creates a cash withdrawal through the validator and, when it is not approved, lets the operator
 * keep asking whether the payment went through. execute sends the create request once, and any
 * result other than TRUE goes to handleRetry. handleRetry asks on the UI thread and, on retry,
 * calls tryGetCashback. tryGetCashback only queries the existing payment and goes back to
 * handleRetry on failure, so the cycle ends when a query approves or the operator cancels.
 */
package com.brinovik.ftpos.plugin.caja.validaciononline;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.RetryCancelDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CashbackFlowHandler {

    private final ValidadorApiPm validador;

    public CashbackFlowHandler(ICoreManager coreManager, ILocalSession localSession, IApiPmTokenCache tokenCache) {
        this.validador = new ValidadorApiPm(coreManager, localSession, tokenCache);
    }

    public boolean execute(Entidad entidad, BigDecimal amount, Shell parentShell) throws Exception {
        Boolean approved = validador.createCashBack(entidad, amount);

        if (Boolean.TRUE.equals(approved)) {
            showSuccess();
            return true;
        }
        return handleRetry(entidad, parentShell);
    }

    private boolean handleRetry(Entidad entidad, Shell shell) {
        // The one-element array lets the UI lambda hand its answer back; syncExec blocks until the
        // dialog closes, so the value is set before it is read below.
        boolean[] retryResult = new boolean[1];

        Display.getDefault().syncExec(() -> {
            int userChoice = RetryCancelDialog.open(shell, "No se encontr\u00f3 el pago",
                    "No se recibi\u00f3 confirmaci\u00f3n del pago, quiere intentar obtenerla de nuevo?");

            // Index 0 is treated as retry; any other choice reports the failure and ends the flow
            // with false.
            if (userChoice == 0) {
                retryResult[0] = true;
            } else {
                NotifierDialog.notify("@@Operation", "No se pudo realizar la extracci\u00f3n de efectivo",
                        NotificationType.ERROR);
                retryResult[0] = false;
            }
        });

        // Short-circuit: the payment is queried again only when the operator chose retry.
        return retryResult[0] && tryGetCashback(entidad, shell);
    }

    private boolean tryGetCashback(Entidad entidad, Shell shell) {
        boolean successful = false;
        try {
            // A thrown exception or a null result counts as not successful, so the operator is
            // asked again.
            successful = Boolean.TRUE.equals(validador.getCashBack(entidad));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (successful) {
            showSuccess();
            return true;
        }
        // Each failed query reopens the retry dialog, so this alternation continues until a query
        // is approved or the operator cancels.
        return handleRetry(entidad, shell); // Recursive retry
    }

    /**
     * The authorization of the approved withdrawal, null until one is approved.
     */
    public String getAuthID() {
        return validador.getAuthID();
    }

    private void showSuccess() {
        Display.getDefault().syncExec(() -> {
            OptionDialog.openInformation("Extracci\u00f3n de efectivo realizada con \u00e9xito",
                    "Extracci\u00f3n de efectivo realizada con \u00e9xito");
            NotifierDialog.notify("@@Operation", "Extracci\u00f3n de efectivo realizada con \u00e9xito",
                    NotificationType.SUCCESS);
        });
    }

}
