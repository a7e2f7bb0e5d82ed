/*
 * Number cell editor that, when Escape is released, first notifies its own registered listeners
 * with a "cantidad" property event and then lets the base editor handle the key as usual.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.brinovik.ftpos.commons.editor.NumberCellEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

public class CustomNumberCellEditor extends NumberCellEditor {

    /**
     * A copy-on-write list lets a listener be added while keyReleaseOccured is iterating, without
     * a ConcurrentModificationException.
     */
    private List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();

    public CustomNumberCellEditor(Table table) {
        super(table);
    }


    @Override
    protected void keyReleaseOccured(KeyEvent keyEvent) {
        if (keyEvent.character == '\u001B') {
            for (IPropertyChangeListener pcl : propListeners) {
                // Each listener gets its own event instance: the key code fills the old-value slot
                // and the editor's current value fills the new-value slot.
                pcl.propertyChange(new PropertyChangeEvent(this, "cantidad", keyEvent.keyCode, this.getValue()));

            }
        }
        // Runs after the notifications, so listeners see the value before the base editor reacts
        // to Escape.
        super.keyReleaseOccured(keyEvent);

    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        propListeners.add(listener);
    }

}
