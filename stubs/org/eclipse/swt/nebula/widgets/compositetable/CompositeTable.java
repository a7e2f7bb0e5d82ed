/*
 * Stand-in for the Nebula CompositeTable widget: a small replacement written for this project,
 * because no package registry serves the Nebula compositetable widget. Its callers use it only as
 * a composite that holds the rows' controls under the layout they give it.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.widgets.Composite;

/** A composite holding the controls of table rows. */
public class CompositeTable extends Composite {

	public CompositeTable(Composite parent, int style) {
		super(parent, style);
	}
}
