/*
 * Holds one InstalacionView.Actions value, fixed at construction because the field is final and
 * has no setter.
 */
package com.brinovik.ftpos.plugin.spool.listener;

import com.brinovik.ftpos.plugin.spool.views.InstalacionView;

public class InstalacionActionEvent {

    private final InstalacionView.Actions action;

    public InstalacionActionEvent(InstalacionView.Actions action) {
        this.action = action;
    }

    public InstalacionView.Actions getAction() {
        return action;
    }

}
