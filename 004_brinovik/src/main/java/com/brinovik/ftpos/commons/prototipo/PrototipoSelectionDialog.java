/*
 * Builds a dialog that shows prototypes as collapsible PGroups, one per prototype. Each detail
 * field appears as a label followed by an input widget chosen by the field's data-type code.
 * Prototypes marked multiple show their fields inside tab folders, and the others show them
 * directly in the group. createContents lays out the groups and calls crearPrototipoDetalle to
 * fill each container. show creates the dialog and opens it at the parent shell's size.
 */
package com.brinovik.ftpos.commons.prototipo;

import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosDateTime;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.nebula.widgets.formattedtext.DoubleFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.LongFormatter;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PrototipoSelectionDialog extends Dialog{
	
	private final List<Prototipo> prototipos;
	private final String title;
	
	public PrototipoSelectionDialog(Shell parentShell,List<Prototipo> prototipos, String title) {
		super(parentShell);
		this.prototipos = prototipos;
		this.title = title;
	}
	
	/**
	 * Replacing Dialog's createContents means JFace's default dialog area and OK/Cancel button bar
	 * are not built; this composite is the whole window.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		initializeDialogUnits(composite);
		getShell().setText("Prototipos para " + title);
		
		for(Prototipo prototipo : prototipos){
			final PGroup pg = new PGroup(composite,SWT.SMOOTH);
			pg.setText(prototipo.getNombre());
			Composite detailsParent; 
			// Multiple prototypes overwrite the caption set just above with a "Lista de" prefix
			// and stack their contents in one column.
			if(prototipo.isMultiple()){
				pg.setText("Lista de " + prototipo.getNombre());
				pg.setLayout(new GridLayout(1,false));
				pg.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
				//se crean dos pestañas con el detalle del prototipo
				for(int i=0; i<2 ; i++){
					// Each pass creates its own CTabFolder with one closable tab. The result is
					// two separate folders, one under the other, and both repeat the same detail
					// fields.
					final CTabFolder tf = new CTabFolder(pg,SWT.MULTI | SWT.BORDER);
					//envelop para dar algo de padding al esquema
					tf.setLayout(new GridLayout(1,false));
					tf.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
					CTabItem ti = new CTabItem(tf,SWT.CLOSE);
					Group g = new Group(tf,SWT.SHADOW_ETCHED_IN);
					g.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
					g.setLayout(new GridLayout(2,false));
					ti.setControl(g);
					ti.setText(prototipo.getNombre());
					tf.setSelection(ti);
					detailsParent = g;
					final CompositeTable compositeTable = new CompositeTable(detailsParent,SWT.NONE);
					compositeTable.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
					compositeTable.setLayout(new GridLayout(2,false));
					
					crearPrototipoDetalle(compositeTable, prototipo.getPrototipoDetalle());
					
				}
				
			}else{
				detailsParent = pg;
				detailsParent.setLayout(new GridLayout(2,false));
				detailsParent.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
				crearPrototipoDetalle(detailsParent, prototipo.getPrototipoDetalle());
			}
			
		}
		
		return composite;
	}

	/**
	 * Adds one label per detail and, for a known type code, one input after it, and the parent's
	 * two-column grid relies on this pairing. An unknown code adds only the label, so the next
	 * detail's label falls into the input column. Fields appear in the set's iteration order.
	 */
	private void crearPrototipoDetalle(Composite parent,Set<PrototipoDetalle> prototipoDetalle) {
		for(PrototipoDetalle pd : prototipoDetalle){
			
			Label label = new Label(parent, SWT.NONE);
			label.setLayoutData(new GridData(SWT.END ,SWT.CENTER, false, false));
			// Required fields get a trailing asterisk, e.g. a required "Lote" shows as "Lote *".
			label.setText(pd.getNombre() + (pd.isObligatorio()? " *" : ""));
			
			String tipoDato = pd.getDatoCodificado().getTipoDato().getNombre();
			
			if("LV".equals(tipoDato)){
				CCombo combo = new CCombo(parent,SWT.FLAT | SWT.READ_ONLY);
				combo.setSize(combo.getSize().x, combo.getSize().y/2);
				for (PrototipoListaValoresDetalle lvd : pd.getListaValores().getPrototipoListaValoresDetalle()){
					combo.add(lvd.getDescripcion());
					// Each description is stored as a data key mapped to its list-value id, so
					// getData on the chosen text returns that id. With repeated descriptions, only
					// the last id is kept.
					combo.setData(lvd.getDescripcion(),lvd.getId());
				}
			}else{
				if("F".equals(tipoDato)){
					FTPosDate dateTime = new FTPosDate(parent);
					dateTime.setNullText(dateTime.getPattern());
				}else{
					if("FH".equals(tipoDato)){
						FTPosDateTime dateTime = new FTPosDateTime(parent);
						dateTime.setNullText(dateTime.getPattern());
					}else{
						// The checkbox shows the caption itself, so the label is blanked and kept
						// as an empty cell that holds the grid pairing.
						if("B".equals(tipoDato)){
							Button button = new Button(parent,SWT.CHECK);
							button.setText(label.getText());
							label.setText("");
						}else{
							if("T".equals(tipoDato)){
								Text text = new Text(parent,SWT.NONE);
								text.setLayoutData(new GridData(SWT.FILL ,SWT.CENTER, true, false));
							}else if("E".equals(tipoDato)){
								FormattedText text = new FormattedText(parent);
						
								// Integer fields use a LongFormatter with this edit pattern;
								// decimal fields below use a DoubleFormatter instead.
								String editPattern = "######";
								text.setFormatter(new LongFormatter(editPattern));
							}
							else if("D".equals(tipoDato)){
								FormattedText text = new FormattedText(parent);
								
								String textPattern = "######.##";
								text.setFormatter(new DoubleFormatter(textPattern));
							}
						}
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Makes the dialog as wide and tall as its parent shell rather than using its computed size.
	 */
	@Override
	protected Point getInitialSize() {
		Shell parentShell = getParentShell();
		return new Point(parentShell.getBounds().width, parentShell.getBounds().height);
	}
	
	/**
	 * create builds the shell and contents before open shows them. By default open blocks until
	 * the window closes, and its return code is not passed on.
	 */
	public void show(){
		create();
		open();
	}
	

}
