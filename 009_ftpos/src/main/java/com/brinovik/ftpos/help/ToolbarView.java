/*
 * Shows a help toolbar with two help composites, one for the current perspective and one for the
 * system, both built from a shared HelpModel, and turns mouse-up clicks on their controls into
 * HelpEvents sent to registered listeners. Call setModel before create, because createToolBar uses
 * the model. Each reloadToolBar disposes the old composite and the images of both help composites,
 * then rebuilds everything from the extension registry.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.views.ControlledView;

import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ToolbarView extends
		ControlledView<com.brinovik.ftpos.help.ToolbarView> implements
		MouseListener {

	public static final String ID = "com.brinovik.ftpos.help.toolbarview";

	private HelpCompositeView helpPerspectivaActual;
	private HelpCompositeView helpSistema;
	private HelpModel model;
	private Composite toolbar;
	
	/**
	 * A HashSet, so a listener registered twice is notified once per click, and the order in which
	 * listeners are notified is not fixed.
	 */
	private final HashSet<HelpEventListener> listeners = new HashSet<HelpEventListener>();

	public ToolbarView() {
	}

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * The argument is ignored, so getId always returns the constant ID.
	 */
	@Override
	public void setId(String id) {
	}

	public void setModel(HelpModel model) {
		this.model = model;
	}

	public HelpModel getModel() {
		return this.model;
	}

	@Override
	public void create(Composite parent) {
		// FillLayout makes the single toolbar composite take up the whole parent.
		parent.setLayout(new FillLayout());
		reloadToolBar();
	}

	@Override
	public void handleAction(Action action) {
		action.execute(Perspective.getCurrentNewInstance());
	}

	public void reloadToolBar() {
		// Does nothing once the view is disposed. Disposal comes first because it also creates the
		// fresh empty composite that createToolBar fills.
		if (!isDisposed()) {
			disposeToolBar();
			createToolBar();
		}
	}

	public void disposeToolBar() {
		// SWT images are not freed when a widget is disposed, so the images of both help
		// composites are released by hand before the old toolbar goes.
		if ((toolbar != null) && (toolbar.isDisposed() == false)) {
			if (helpPerspectivaActual != null) {
				for (Image img : helpPerspectivaActual.getImagenes()) {
					img.dispose();
				}
			}
			if (helpSistema != null) {
				for (Image img : helpSistema.getImagenes()) {
					img.dispose();
				}
			}
			toolbar.dispose();
		}
		// Runs even when no toolbar existed yet, so createToolBar always has a target composite.
		this.toolbar = new Composite(parent, SWT.NONE);
	}

	public void createToolBar() {

		try {
			// A null model or any failure during the build lands in the catch below and shows a
			// warning with the exception message.
			model.setPerspectiva(this.getSite().getPage().getPerspective());
			model.buildFromExtensionRegistry();

			// Configuro el layout del Composite para
			// que para manejar el wrap.
			RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
			// Wrapping moves buttons onto further rows when the view is narrower than their
			// combined width.
			rowLayout.wrap = true;
			rowLayout.marginLeft = 3;
			toolbar.setLayout(rowLayout);

			helpPerspectivaActual = new HelpPerspectivaActualView(toolbar, model);
			helpSistema = new HelpSistemaView(toolbar, model);

			helpPerspectivaActual.buildToolbar();
			helpSistema.buildToolbar();

			helpPerspectivaActual.addMouseListener(this);
			helpSistema.addMouseListener(this);

			// The composite was added after the parent's last layout, so this call is needed to
			// size and show it.
			parent.layout();

		} catch (Exception e) {
			OptionDialog.openWarning("Error", e.getMessage());
		}
	}

	public void setFocus() {
	}

	/**
	 * Register a {@link HelpEventListener} to receive all
	 * {@link HelpEvent}.
	 * 
	 * @param listener
	 *            the listener to register
	 */
	public void addHelpEventListener(HelpEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void mouseUp(MouseEvent evt) {
		try {
			// The clicked control's data holds the command id, and controls without data raise no
			// event. Any exception, such as data that is not a String or a failing listener, is
			// caught and dropped, so listeners after a failing one are skipped.
			Control control = (Control) evt.getSource();
			String commandId = (String) control.getData();
			if (commandId != null) {
				logger.trace("Se hizo clic en el botón de ayuda de la barra de herramientas: " + commandId);
				HelpEvent event = new HelpEvent(evt.getSource(), commandId);
				for (HelpEventListener l : listeners) {
					l.helpSelect(event);
				}
			}
				
		} catch (Exception e) {
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

}
