/*
 * Eclipse view that shows keyboard help in two tabs and turns key releases and mouse clicks on
 * help items into HelpEvents for registered listeners. createPartControl builds four group
 * composites on one shared HelpModel, so setModel has to be called before the part is created. A
 * released key is mapped to a command id through the model's alt-key cache, while a click takes
 * the command id from the clicked control's data.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.dialog.OptionDialog;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class HelpView extends ViewPart  implements KeyListener, MouseListener  {

	public static final String ID = "com.brinovik.ftpos.help.HelpView";

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * A HashSet, so adding the same listener twice still delivers each event to it once, and the
	 * order of notification is unspecified.
	 */
	private final HashSet<HelpEventListener> listeners = new HashSet<HelpEventListener>();
	private HelpModel model;

	private HelpCompositeView helpPerspectivaActual;
	private HelpCompositeView helpGrid;
	private HelpCompositeView helpCambioPerspectiva;
	private HelpCompositeView helpSistema;

	@Override
	public void createPartControl(final Composite parent) {
		try {
			parent.setLayout(new GridLayout(1, false));
			final CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
			tabFolder.setSimple(false);
			tabFolder.addKeyListener(this);

			// One vertical RowLayout with wrap is used by both pages, so items flow downward and
			// start a new column when the page height runs out.
			final RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
			rowLayout.wrap = true;

			final Composite actualPage = new Composite(tabFolder, SWT.NONE);
			final Composite systemPage = new Composite(tabFolder, SWT.NONE);
			actualPage.setLayout(rowLayout);
			systemPage.setLayout(rowLayout);

			// The first tab's page holds the current-perspective group and the grid, and the
			// second tab's page holds the perspective-change and general-use groups.
			this.helpPerspectivaActual = new HelpPerspectivaActualView(actualPage, this.model);
			this.helpGrid = new HelpGridView(actualPage, this.model);

			this.helpCambioPerspectiva = new HelpCambioPerspectivaView(systemPage, this.model);
			this.helpSistema = new HelpSistemaView(systemPage, this.model);

			this.helpPerspectivaActual.buildHelp();
			this.helpGrid.buildHelp();
			this.helpCambioPerspectiva.buildHelp();
			this.helpSistema.buildHelp();

			final CTabItem actualItem = new CTabItem(tabFolder, SWT.NONE);
			final CTabItem systemItem = new CTabItem(tabFolder, SWT.NONE);
			actualItem.setControl(actualPage);
			systemItem.setControl(systemPage);
			// The first tab shows the perspective description, falling back to its label and then
			// to a translated text, while the second shows the general-use title.
			actualItem.setText(this.helpPerspectivaActual.getTitle());
			systemItem.setText(this.helpSistema.getTitle());

			// Registering this view as key and mouse listener on every group is what routes input
			// on help items into keyReleased and mouseUp.
			this.helpPerspectivaActual.addKeyListener(this);
			this.helpGrid.addKeyListener(this);
			this.helpCambioPerspectiva.addKeyListener(this);
			this.helpSistema.addKeyListener(this);

			this.helpPerspectivaActual.addMouseListener(this);
			this.helpGrid.addMouseListener(this);
			this.helpCambioPerspectiva.addMouseListener(this);
			this.helpSistema.addMouseListener(this);
		}
		catch(final Exception e) {
			// Any exception during construction, for example from a null model, stops the
			// remaining steps and is only reported in a warning dialog.
			OptionDialog.openWarning("Error", e.getMessage());
		}
	}

	@Override
	public void setFocus() {
	}

	public void addHelpEventListener(final HelpEventListener listener) {
		this.listeners.add(listener);
	}

	public void removeHelpEventListener(final HelpEventListener listener) {
		this.listeners.remove(listener);
	}

	public HelpModel getModel() {
		return this.model;
	}

	public void setModel(final HelpModel model) {
		this.model = model;
	}

	/**
	 * Evento disparado al presionar una tecla en la lista de items de ayuda
	 *
	 * @param evt manejador del evento con el caracter tecleado y el codigo asociado
	 */
	@Override
	public void keyReleased(final KeyEvent evt) {
		this.logger.trace("Se presion\u00f3 la tecla '"+evt.character+"' en la vista de ayuda");

		HelpEvent event = null;
		// The character is upper-cased because HelpModel stores alt keys upper-cased, so pressing
		// 'f' looks up "F".
		final String commandId = this.model.getCommandId(Character.toString(evt.character).toUpperCase());
		if (commandId==null) {
			// With no mapped command, the event is built only from the character and key code,
			// without a command id.
			event = new HelpEvent(evt.getSource(), evt.character, evt.keyCode);
		} else {
			event = new HelpEvent(evt.getSource(), commandId, evt.character, evt.keyCode);
		}
		for(final HelpEventListener l:HelpView.this.listeners) {
			l.helpSelect(event);
		}
	}

	@Override
	public void mouseUp(final MouseEvent evt) {
		try {
			// If the source is not a Control or its data is not a String, the cast fails and the
			// empty catch drops the click.
			final Control control = (Control)evt.getSource();
			final String commandId = (String)control.getData();
			// Controls without data send no event, so only items tagged with a command id react to
			// clicks.
			if (commandId!=null) {
				this.logger.trace("Se hizo clic en el \u00edtem de ayuda con comando: "+commandId);
				HelpEvent event = null;
				event = new HelpEvent(evt.getSource(), commandId);
				for(final HelpEventListener l:HelpView.this.listeners) {
					l.helpSelect(event);
				}
			}
		}
		catch(final Exception e) {
		}
	}

	/**
	 * Only key release and mouse up are acted on, and the remaining interface methods do nothing.
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
	}
	@Override
	public void mouseDown(final MouseEvent e) {
	}

	/**
	 * These getters return null until createPartControl has run.
	 */
	public HelpCompositeView getHelpPerspectivaActual() {
		return this.helpPerspectivaActual;
	}

	public HelpCompositeView getHelpCambioPerspectiva() {
		return this.helpCambioPerspectiva;
	}

	public HelpCompositeView getHelpGrid() {
		return this.helpGrid;
	}

	public HelpCompositeView getHelpSistema() {
		return this.helpSistema;
	}

}
