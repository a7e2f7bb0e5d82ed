/*
 * Toolbar handler that sends the action name "delete" to the active view.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public class ToolbarDeleteHandler extends ToolbarHandler 
{
    @Override
    protected String getParameter()
    {
        return "delete";
    }
}
