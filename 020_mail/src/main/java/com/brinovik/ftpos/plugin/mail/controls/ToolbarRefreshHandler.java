/*
 * Toolbar handler that sends the action name "refresh" to the active view.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public class ToolbarRefreshHandler extends ToolbarHandler 
{
    @Override
    protected String getParameter()
    {
        return "refresh";
    }
}
