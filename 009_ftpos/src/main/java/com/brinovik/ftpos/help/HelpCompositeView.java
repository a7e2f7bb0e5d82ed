/*
 * Builds one section of the help screen from the model's rows: either a header with the section's
 * title followed by one line per matching row, or a toolbar of icons for the same rows. Subclasses
 * choose the group and the title. Each control meant to react to the user is collected in
 * listenerControls, and the add-listener methods reach only controls already in that list, so
 * listeners must be added after building. Images loaded here are kept in imagenes so the owner can
 * dispose of them.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.plugin.frontend.RCPUtilsFrontend;
import com.brinovik.ftweb.help.Help;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class HelpCompositeView {

	/**
	 * Widths in pixels: the icon or button column, and the leading spacer that is also the floor
	 * of the key column.
	 */
	private final int ICON_MINWIDTH = 140;
	private final int MINWIDTH = 10;
	private final int MINHEIGHT = 20; // para el tamaño mínimo default de las celdas 

	protected abstract String getGrupo();

	protected abstract String getTitle();

	protected HelpModel model;
	protected Composite parent;
	/**
	 * Starts with the parent itself; each build method appends every clickable label or button it
	 * creates.
	 */
	protected List<Control> listenerControls = new ArrayList<Control>();
	Label lblIcono;
	List<Image> imagenes = new ArrayList<Image>();
	
	public HelpCompositeView(Composite parent, HelpModel model) {
		this.parent = parent;
		this.model = model;
		listenerControls.add(this.parent);
	}
	
	public void buildHelp() {
		AddHeader();
		AddRows();
	}
	
	/**
	 * A spacer MINWIDTH wide indents the bold title so it lines up with the rows, which start with
	 * the same spacer.
	 */
	private void AddHeader() {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayoutData(new RowData());
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		row.setLayout(layout);
		Label lb = new Label(row, SWT.NONE);
		lb.setLayoutData(new RowData(MINWIDTH, SWT.DEFAULT));
		lb = new Label(row, SWT.NONE);
		lb.setText(getTitle());
		lb.setFont(ApplicationConfigurations.FONT_MEDIUM_B);
	}

	public void AddRows() {
		Font font = ApplicationConfigurations.FONT_MEDIUM;
		Font fontB = ApplicationConfigurations.FONT_MEDIUM_B;
		// the key column is as wide as the widest key's name, so that none is cut
		GC gc = new GC(parent);
		gc.setFont(fontB);
		// The measurement covers all rows, not only this group's, so every section built from the
		// same model gets the same key column. Example: keys "F1" and "Ctrl+F10" measuring 14 and
		// 60 pixels give 60; if every key measures under 10 pixels, or there is no key, MINWIDTH
		// stays.
		int anchoTecla = MINWIDTH;
		for (Help help : model.getFilas())
			anchoTecla = Math.max(anchoTecla, help.getAlt() == null ? 0 : gc.textExtent(help.getAlt()).x);
		gc.dispose();
		for (Help help : model.getFilas()) {
			if (!getGrupo().equalsIgnoreCase(help.getGrupo()))
				continue;
			// A row shows when its perspectiva is "*" or contains the active perspective's id as a
			// substring, so one field can name several ids. Rows with a null perspectiva never
			// show.
			if (help.getPerspectiva() != null && (help.getPerspectiva().equalsIgnoreCase("*") || help.getPerspectiva().indexOf(model.getPerspectiva().getId()) > -1)) {
				Composite row = new Composite(parent, SWT.NONE);
				row.setLayoutData(new RowData());
				RowLayout layout = new RowLayout(SWT.HORIZONTAL);
				layout.center = true; 
				row.setLayout(layout);

				Label lb = new Label(row, SWT.NONE);
				lb.setLayoutData(new RowData(MINWIDTH, MINHEIGHT));
				
				// si es un boton, admite label pero no icono ni CommandId
				if (help.getTextButton() != null && !help.getTextButton().isEmpty()) {
					FTPosButton btnBoton = new FTPosButton(row);
					btnBoton.getRawButton().setLayoutData(new GridData(ICON_MINWIDTH, -1));
					btnBoton.changeText(help.getTextButton());
					listenerControls.add(btnBoton);
				} else {
					// si es un icono, admite CommandID pero no label
					lblIcono = new Label(row, SWT.RIGHT);
					lblIcono.setLayoutData(new RowData(ICON_MINWIDTH, SWT.DEFAULT));
					// Each label of the row carries the row's command id as its data, so a
					// listener can tell which command the user picked.
					lblIcono.setData(help.getCommandId());
					listenerControls.add(lblIcono);
					if (help.getIcono() == null)
						lblIcono.setText(" ");
					else {
						try {
							Image img = RCPUtilsFrontend.getImage(help.getPlugin(), help.getIcono());
							imagenes.add(img);
							lblIcono.setImage(img);
						} catch (Exception e) {
							// si no se encuentra el icono se deja sin imagen
						}						
					}
				}

				Label lblAlt = new Label(row, SWT.CENTER);
				lblAlt.setLayoutData(new RowData(anchoTecla, SWT.DEFAULT));
				lblAlt.setData(help.getCommandId());
				lblAlt.setText(help.getAlt() == null ? "" : help.getAlt());
				lblAlt.setFont(fontB);
				listenerControls.add(lblAlt);
				
				Label lblDescripcion = new Label(row, SWT.NONE);  
				lblDescripcion.setLayoutData(new RowData());
				lblDescripcion.setData(help.getCommandId());
				lblDescripcion.setText(help.getDescripcion() == null ? "" : help.getDescripcion());
				lblDescripcion.setFont(font);
				listenerControls.add(lblDescripcion);
			}
		}
	}
	
	/**
	 * Adds only icons, one per row that passes the same group and perspective checks as AddRows.
	 * Rows of group "actual" also need isVista, and the row whose command is "iraToolbarView" is
	 * left out.
	 */
	public void buildToolbar() {
		for (Help help : model.getFilas()) {
			// si no es la vista actual, no se incluye sino sólo la externa y se ignora el resto
			if ("actual".equals(help.getGrupo()) && !help.isVista() || !getGrupo().equalsIgnoreCase(help.getGrupo()))
				continue;
			if (help.getPerspectiva() != null && (help.getPerspectiva().equalsIgnoreCase("*") || help.getPerspectiva().indexOf(model.getPerspectiva().getId()) > -1)) {
				if (help.getCommandId().equalsIgnoreCase("iraToolbarView"))
					continue;	
				Composite iconoContainer = new Composite(parent, SWT.NONE);
				iconoContainer.setLayoutData(new RowData());
				RowLayout layout = new RowLayout(SWT.HORIZONTAL);
				iconoContainer.setLayout(layout);
				Label lblIcono = new Label(iconoContainer, SWT.CENTER);
				lblIcono.setSize(160, 20);
				lblIcono.setData(help.getCommandId());
				listenerControls.add(lblIcono);
				try {
					// se prefiere la variante "tb_" del icono y si no existe se usa el original
					String icono = help.getIcono();
					// Example: "icons/save.png" becomes "icons/tb_save.png" and "save.png" becomes
					// "tb_save.png"; the greedy first group keeps every folder, so only the file
					// name is prefixed. A row without an icon fails here and is left with no
					// image.
					if (icono.contains("/")) {
						icono = icono.replaceFirst("(.*/)(.+)", "$1tb_$2");
					} else {
						icono = "tb_" + icono;
					}
					String plugin = help.getPlugin(); 
					Image image = RCPUtilsFrontend.getImage(plugin, icono);
					if (image != null) {
						lblIcono.setImage(image);	
						imagenes.add(image);
						continue;
					}
					Image img = RCPUtilsFrontend.getImage(help.getPlugin(), help.getIcono());
					lblIcono.setImage(img);
					imagenes.add(img);
				}catch (Exception e) {
					// si no se encuentra el icono se deja sin imagen
				}
			}			
		}
	}	

	public void addMouseListener(MouseListener listener) {
		for (Control control : listenerControls) {
			control.addMouseListener(listener);
		}
	}

	public void addKeyListener(KeyListener listener) {
		for (Control control : listenerControls) {
			control.addKeyListener(listener);
		}
	}

	public Collection<Image> getImagenes() {
		return imagenes;
	}
}
