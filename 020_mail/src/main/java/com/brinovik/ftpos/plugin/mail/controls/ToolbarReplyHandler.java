/*
 * Toolbar handler that sends the action name "reply" to the active view.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public class ToolbarReplyHandler extends ToolbarHandler 
{
    @Override
    protected String getParameter()
    {
        return "reply";
    }
}
