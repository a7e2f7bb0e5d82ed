/*
 * Toggles the active shell between full-screen and normal each time the command runs.
 */
package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

public class FullScreenHandler extends FTPosAbstractHandler {
    /**
     * Static, so all handler instances share one flag. It flips only when an active shell exists.
     */
    private static boolean fullScreen = false;
   
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        trace(event);
        final Shell activeShell = RCPUtils.getActiveShell();
        if (activeShell != null) {
            fullScreen = !fullScreen;
            activeShell.setFullScreen(fullScreen);
        }
        return null;
    }
}
