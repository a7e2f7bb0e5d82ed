/*
 * Toolbar handler that sends the action name "new" to the active view.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public class ToolbarNewHandler extends ToolbarHandler
{
    @Override
    protected String getParameter()
    {
        return "new";
    }
}
