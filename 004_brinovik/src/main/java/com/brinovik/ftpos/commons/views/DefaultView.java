/*
 * Placeholder view that fills its area with one centred, large bold label saying the functionality
 * is under construction. getId always returns ID, so setId ignores its argument.
 */
package com.brinovik.ftpos.commons.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DefaultView extends ControlledView<DefaultView> {
    public static String ID = "com.brinovik.ftpos.commons.views.defaultView";

    static {
        new DefaultView();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public void create(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new FillLayout());

        CLabel label = new CLabel(top, SWT.CENTER);
        label.setFont(ApplicationConfigurations.FONT_LARGE_B);
        label.setText("Funcionalidad en construcci\u00f3n.");
    }
}
