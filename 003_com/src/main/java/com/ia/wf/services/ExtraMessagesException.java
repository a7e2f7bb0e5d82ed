/*
 * Checked exception, with shortened printed traces, carrying a list of action names still
 * permitted; allow adds names, duplicates included, and allows tests membership with contains.
 */
package com.ia.wf.services;

import java.util.ArrayList;
import java.util.Collection;

public class ExtraMessagesException extends ShrinkedStackTraceException {
    private Collection	allowedActions	= new ArrayList();

    public ExtraMessagesException(String message) {
        super(message);

    }

    public boolean allows(String action) {
        return allowedActions.contains(action);

    }

    public void allow(String action) {
        allowedActions.add(action);

    }

    public void allow(Collection actions) {
        allowedActions.addAll(actions);

    }

    public Collection getAllowedActions() {
        return allowedActions;
    }

}
