/*
 * Adds a read-only folder selector to the workbench toolbar with two entries, the received folder
 * first and selected by default. When the user picks an entry and the active view is a MailView,
 * the entry's own text is sent to that view as a toolbar action. With any other active view the
 * selection does nothing.
 */
package com.brinovik.ftpos.plugin.mail.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.plugin.mail.views.MailView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class DropDownFolder extends WorkbenchWindowControlContribution 
{
    public static final String ID = "com.brinovik.ftpos.plugin.mail.controls.DropDownFolder"; //$NON-NLS-1$
    /**
     * Null until the workbench calls createControl.
     */
    private Combo dropDown = null;
    
    public Combo getDropDown()
    {
        return this.dropDown;
    }

    @Override
    protected Control createControl(Composite parent) 
    {
        dropDown = new Combo(parent, SWT.READ_ONLY);
        dropDown.add("Recibidos"); //$NON-NLS-1$
        dropDown.add("Enviados"); //$NON-NLS-1$
        dropDown.select(0);
        
        dropDown.addSelectionListener(new SelectionListener()
        {
            
            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                Object activeView = RCPUtils.getActiveView();
                if (!(activeView instanceof MailView))
                {
                    return;
                }
                MailView mailView = (MailView)activeView;
                mailView.fireToolbarEvent(dropDown.getItem(dropDown.getSelectionIndex()));
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) 
            {
                // A default selection, such as pressing Enter in the combo, is handled the same as
                // a normal selection.
                this.widgetSelected(e);
            }
        });
        
        return this.dropDown;
    }    
    
}
