/*
 * Stand-in for the Nebula PGroup widget: a small replacement written for this project, because no
 * package registry serves the Nebula pgroup widget. It is an SWT Group: a titled frame holding
 * its children (the style bits of PGroup, such as SWT.SMOOTH, are not used).
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/** A titled group holding its children. */
public class PGroup extends Group {

	public PGroup(Composite parent, int style) {
		super(parent, SWT.SHADOW_ETCHED_IN);
	}

	@Override
	protected void checkSubclass() {
		// subclassing Group is how this stand-in gets its frame and title
	}
}
