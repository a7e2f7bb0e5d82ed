/*
 * Toolbar handler that sends the action name "send" to the active view.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public class ToolbarSendHandler extends ToolbarHandler
{
    @Override
    protected String getParameter()
    {
        return "send";
    }
}
