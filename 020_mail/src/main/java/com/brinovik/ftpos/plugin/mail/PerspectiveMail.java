/*
 * Builds the mail perspective's initial layout. The editor area is hidden, and one folder placed
 * above it holds the mail view, which cannot be closed. The perspective id is kept in a static
 * field.
 */
package com.brinovik.ftpos.plugin.mail;

import com.brinovik.ftpos.commons.perspective.Perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveMail extends Perspective
{
    public PerspectiveMail()
    {
        super.setForceIdentify(true);
    }

    public String getId()
    {
        return ID;
    }
    
    /**
     * Writes the static ID, so the new value is seen by every instance and by any code that reads
     * PerspectiveMail.ID.
     */
    public void setId(String id)
    {
    	ID = id;
    }

    public void createInitialLayout(IPageLayout layout)
    {
        addToolBarLayout(layout);
        
        // crea el editor folder
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);

        // create the folder
        IFolderLayout folder = layout.createFolder("mail", IPageLayout.TOP, 0.75f, editorArea);//$NON-NLS-1$
        folder.addPlaceholder("*"); //$NON-NLS-1$
        folder.addView("com.brinovik.ftpos.plugin.mail.views.mailView"); //$NON-NLS-1$
        layout.getViewLayout("com.brinovik.ftpos.plugin.mail.views.mailView").setCloseable(false); //$NON-NLS-1$
    }
    
    public static String ID = "com.brinovik.ftpos.plugin.mail.PerspectiveMail";//$NON-NLS-1$
}
