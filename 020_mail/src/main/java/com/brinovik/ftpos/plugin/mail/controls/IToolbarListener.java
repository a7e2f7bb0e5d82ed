/*
 * Implemented by views that accept toolbar actions as plain action-name strings.
 */
package com.brinovik.ftpos.plugin.mail.controls;

public interface IToolbarListener 
{
    public void fireToolbarEvent(String action);
}
