/*
 * Provides an Eclipse view for choosing mail recipients of three kinds: users (plain alias),
 * groups (alias prefixed with "#") and sales-point entities (name prefixed with "@"). Typing or
 * changing the category turns the search text and category into a MailActionEvent, which is sent
 * to every registered listener. Results come back through setEncontrados and fill the left list.
 * Adding or removing moves display strings between the two lists and updates the matching set of
 * the shared MailRow. setMailRow, and optionally setEvent, must be called before
 * createPartControl, because building the controls reads both.
 */
package com.brinovik.ftpos.plugin.mail.views;

import com.brinovik.ftpos.plugin.mail.listeners.MailActionEvent;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionListener;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class SelectionView extends ViewPart {

	public static String ID = "com.brinovik.ftpos.plugin.mail.views.SelectionView"; //$NON-NLS-1$

	/**
	 * Action names sent in the search event, chosen by combo index 0, 1 and 2 respectively.
	 */
	public static final String BUSCAR_PERSONA = "buscar_persona";
	public static final String BUSCAR_GRUPO = "buscar_grupo";
	public static final String BUSCAR_PUESTO = "buscar_puesto";
	
	private Combo cmbCategoria;
	private Text txtBusqueda;
	private List lstEncontrados;
	private List lstSeleccionados;
	private Button btnAgregar;
	private Button btnQuitar;
	
	private MailRow mailRow;
	/**
	 * Last set passed to setEncontrados; stays null until the first results arrive, and the find
	 * methods treat null as "no match".
	 */
	private Set<?> resultadoBusqueda;
	/**
	 * Starts empty, so the first non-empty query is never treated as a repeat.
	 */
	private String ultimaBusqueda="";
	private final java.util.List<MailActionListener<?>> actionListeners = new CopyOnWriteArrayList<MailActionListener<?>>();
	/**
	 * When this is a KeyEvent, its typed character becomes the initial search text, letting a
	 * keystroke that opened the view carry on as the query.
	 */
	private TypedEvent event;

	public void setEvent(TypedEvent event) {
		this.event = event;
	}

	public void createPartControl(Composite parent) {

		// Two columns: each label sits beside its field, and the group below spans both columns.
		parent.setLayout(new GridLayout(2, false));
		GridData gridDataLabel = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		GridData gridDataText = new GridData(SWT.FILL, SWT.CENTER, true, false);
    	
		Label lblCategoria = new Label(parent, SWT.NONE);
		lblCategoria.setText("Categoria:     ");
		lblCategoria.setLayoutData(gridDataLabel);
		cmbCategoria = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		cmbCategoria.setLayoutData(gridDataText);
		cmbCategoria.add("Personas");
		cmbCategoria.add("Grupos");
		cmbCategoria.add("Puestos");
		cmbCategoria.select(0);
		cmbCategoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A category change runs the search even with unchanged text, because buscar skips
				// its repeat check when the source is this combo.
				buscar(e);
			}
			
		});
		
		Label lblBusqueda = new Label(parent, SWT.NONE);
		lblBusqueda.setText("Busqueda:      ");
		lblBusqueda.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		txtBusqueda = new Text(parent, SWT.BORDER);
		txtBusqueda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtBusqueda.addKeyListener(new KeyAdapter(){

			@Override
			public void keyReleased(KeyEvent e) {
				
				// arrow down moves the focus to the results list
				if (e.keyCode == 16777218) {
					
					lstEncontrados.forceFocus();
					if (lstEncontrados.getItemCount() > 0) {
						
						lstEncontrados.select(0);
					}
				} else {
				
					// Every other key release goes to buscar, including keys that do not change
					// the text; buscar drops those as repeats.
					buscar(e);
				}
			}
			
		});
		
		if (event instanceof KeyEvent) { 
		
			txtBusqueda.setText(String.valueOf(((KeyEvent)event).character));
			txtBusqueda.setSelection(txtBusqueda.getText().length()+1);
		}
		
		txtBusqueda.forceFocus();
		
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridData gridDataCol = new GridData(SWT.FILL, SWT.FILL, true, true);

		// Holds display strings only; agregar and quitar map them back to objects by the "#"/"@"
		// prefix and a case-insensitive name match.
		lstEncontrados = new List(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		lstEncontrados.setLayoutData(gridDataCol);
		lstEncontrados.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				switch (e.keyCode) {

				case SWT.ARROW_RIGHT:
				case SWT.INSERT:
				case SWT.KEYPAD_ADD:
					agregar(e);
					break;

				}
			}
		});

		lstEncontrados.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

				agregar(e);
			}

		});

		Group groupButtons = new Group(group, SWT.NONE);
		groupButtons.setLayout(new GridLayout(1, false));
		groupButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		btnAgregar = new Button(groupButtons, SWT.BORDER);
		btnAgregar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnAgregar.setText("Agregar");
		btnAgregar.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				agregar(e);
			}
		});

		btnQuitar = new Button(groupButtons, SWT.BORDER);
		btnQuitar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnQuitar.setText("Quitar");
		btnQuitar.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseUp(MouseEvent e) {
				quitar(e);
			}
		});

		lstSeleccionados = new List(group, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL);
		lstSeleccionados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		lstSeleccionados.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				switch (e.keyCode) {

				case SWT.ARROW_LEFT:
				case SWT.BS:
				case SWT.DEL:
				case SWT.KEYPAD_SUBTRACT:
					quitar(e);
					break;

				}
			}
		});

		lstSeleccionados.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

				quitar(e);
			}

		});
		
		// Preloads recipients already on the MailRow with the same prefixes used for search
		// results, so quitar can parse them; mailRow must be non-null here.
		for (Iterator iterator = mailRow.getPuestoTo().iterator(); iterator.hasNext();) {
			Entidad p = (Entidad) iterator.next();
			lstSeleccionados.add(new StringBuilder("@").append(p.getNombre()).toString());
		}
		
		for (Iterator iterator = mailRow.getGroupTo().iterator(); iterator.hasNext();) {
			SegGrupo g = (SegGrupo) iterator.next();
			lstSeleccionados.add(new StringBuilder("#").append(g.getAlias()).toString());
		}
		
		for (Iterator iterator = mailRow.getUserTo().iterator(); iterator.hasNext();) {
			SegUsuario u = (SegUsuario) iterator.next();
			lstSeleccionados.add(u.getAlias());
		}
		
		// launch the initial search once the view is shown
		if (txtBusqueda.getText().length() > -1) {
			
			// The synthetic event's widget is the text box, not the combo, so the normal repeat
			// rule applies. asyncExec runs the search later on the UI thread, after the view's
			// controls are fully built.
			final Event e = new Event();
			e.widget = txtBusqueda;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					buscar(new KeyEvent(e));
				}
			});			
		}
	}
		
	public void setFocus() {
		txtBusqueda.forceFocus();		
	}
	
	private void buscar(TypedEvent e) {
		
		// Percent signs become spaces and the result is trimmed, e.g. "%ana%" becomes "ana".
		String nuevaBusqueda = txtBusqueda.getText().replaceAll("\\%", " ").trim();
		// A non-empty query equal to the last one, ignoring case, is skipped unless the combo
		// fired; an empty query always fires.
		if (!(e.getSource() == cmbCategoria) && ultimaBusqueda.equalsIgnoreCase(nuevaBusqueda) && nuevaBusqueda.length() > 0)
			return;
		
		ultimaBusqueda = nuevaBusqueda;
		String action = null;
		switch(cmbCategoria.getSelectionIndex()) {
		case 0:
			action = BUSCAR_PERSONA;
			break;
		case 1:
			action = BUSCAR_GRUPO;
			break;
		case 2:
			action = BUSCAR_PUESTO;
			break;
		}
		// If the combo has no selection index in 0 to 2, action stays null and is sent as is.
		MailActionEvent<String> event = new MailActionEvent<String>(action, ultimaBusqueda);
		
		// The copy-on-write list lets a listener add or remove listeners during dispatch without
		// breaking this loop.
		for (MailActionListener l : actionListeners) {
			l.actionExecute(event);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void agregar(TypedEvent e) {
		if (lstEncontrados.getSelectionCount() > 0) {
			for (String s : lstEncontrados.getSelection()) {
				if (s.startsWith("#")) {
					mailRow.getGroupTo().add(findGrupo(s.substring(1), resultadoBusqueda));
				} else if (s.startsWith("@")) {
					mailRow.getPuestoTo().add(findPuesto(s.substring(1), resultadoBusqueda));
				} else {
					mailRow.getUserTo().add(findUsuario(s, resultadoBusqueda));
				}
				lstSeleccionados.add(s);
			}
			lstEncontrados.remove(lstEncontrados.getSelectionIndices());
		}
	}

	private void quitar(TypedEvent e) {
		if (lstSeleccionados.getSelectionCount() > 0) {
			// An entry found in the current results goes back to the results list and that result
			// object is removed from the MailRow set. Otherwise the object is looked up in the
			// MailRow set itself, e.g. a recipient preloaded from an earlier search.
			for (String s : lstSeleccionados.getSelection()) {
				if (s.startsWith("#")) {
					SegGrupo g = findGrupo(s.substring(1), resultadoBusqueda);
					if (g == null) {
						g = findGrupo(s.substring(1), mailRow.getGroupTo());
					}else{
						lstEncontrados.add(s);
					}
					mailRow.getGroupTo().remove(g);
				} else if (s.startsWith("@")) {
					Entidad p= findPuesto(s.substring(1), resultadoBusqueda);
					if (p == null) {
						p = findPuesto(s.substring(1), mailRow.getPuestoTo());
					}else{
						lstEncontrados.add(s);
					}
					mailRow.getPuestoTo().remove(p);
				} else {
					SegUsuario u = findUsuario(s, resultadoBusqueda);
					if (u == null) {
						u = findUsuario(s, mailRow.getUserTo());
					}else{
						lstEncontrados.add(s);
					}
					mailRow.getUserTo().remove(u);
				}
				
			}
			
			// Removal by indices happens after the loop, so the indices read for getSelection stay
			// valid during iteration.
			lstSeleccionados.remove(lstSeleccionados.getSelectionIndices());
		}
	}

	public void setMailRow(MailRow mailRow) {
		this.mailRow = mailRow;
	}

	public MailRow getMailRow() {
		return mailRow;
	}

	/**
	 * Replaces the stored results and refills the list, showing only objects not already chosen on
	 * the MailRow.
	 */
	public void setEncontrados(Set<?> encontrados) {
		resultadoBusqueda = encontrados;
		lstEncontrados.removeAll();
		
		
		for (Iterator iterator = resultadoBusqueda.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			String txtNombre = getNombreNoSeleccionado(o);
			if(txtNombre != null){
				lstEncontrados.add(txtNombre);
			}
			
		}
	}

	public void addMailActionEventListener(MailActionListener<?> listener) {
		actionListeners.add(listener);
	}

	public void removeMailActionEventListener(MailActionListener<?> listener) {
		actionListeners.remove(listener);
	}

	/**
	 * Builds the prefixed display name for a user, group or sales-point entity. It returns null
	 * when that object's id is already in the matching MailRow set, and also for any other type,
	 * so the caller skips it.
	 */
	private String getNombreNoSeleccionado(Object o){
		String txtNombre = null;
		if(o instanceof SegUsuario){
			
			SegUsuario usuario= (SegUsuario)o;
			txtNombre= usuario.getAlias();
			
			for (Iterator iterator = mailRow.getUserTo().iterator(); iterator.hasNext();) {
				
				SegUsuario u = (SegUsuario) iterator.next();
				
				// Ids are compared by long value, so an object counts as already chosen even if it
				// is a different instance from the one in the set.
				if(usuario.getId().longValue() == u.getId().longValue()){
					txtNombre = null;
					break;
				}
			}
			
		}else if(o instanceof SegGrupo){
			
			SegGrupo grupo= (SegGrupo)o;
			txtNombre= new StringBuilder("#").append(grupo.getAlias()).toString();
			
			for (Iterator iterator = mailRow.getGroupTo().iterator(); iterator.hasNext();) {
				
				SegGrupo g = (SegGrupo) iterator.next();
				
				if(grupo.getId().longValue() == g.getId().longValue()){
					txtNombre = null;
					break;
				}
			}
			
		}else if(o instanceof Entidad && ((Entidad)o).isTipoEntidadPuestoVenta()){
			Entidad puesto= (Entidad)o;
			txtNombre= new StringBuilder("@").append(puesto.getNombre()).toString();
			for (Iterator iterator = mailRow.getPuestoTo().iterator(); iterator.hasNext();) {
				
				Entidad p = (Entidad) iterator.next();
				
				if(puesto.getId().longValue() == p.getId().longValue()){
					txtNombre = null;
					break;
				}
			}
			
		}
		
		return txtNombre;
	}	
	
	/**
	 * Returns the first group whose alias matches ignoring case, skipping objects of other types;
	 * null for a null set or no match.
	 */
	private SegGrupo findGrupo(String s, Set<?> list) {

		if (list == null)
			return null;

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {

			Object o = iterator.next();
			if (!(o instanceof SegGrupo))
				continue;
			SegGrupo g = (SegGrupo) o;
			if (s.equalsIgnoreCase(g.getAlias())) {
				return g;
			}
		}

		return null;
	}

	/**
	 * Same lookup as findGrupo, matching sales-point Entidad objects by name.
	 */
	private Entidad findPuesto(String s, Set<?> list) {

		if (list == null)
			return null;

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {

			Object o = iterator.next();
			if (!(o instanceof Entidad && ((Entidad)o).isTipoEntidadPuestoVenta()))
				continue;
			Entidad p = (Entidad) o;
			if (s.equalsIgnoreCase(p.getNombre())) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Same lookup as findGrupo, matching users by alias.
	 */
	private SegUsuario findUsuario(String s, Set<?> list) {

		if (list == null)
			return null;

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {

			Object o = iterator.next();
			if (!(o instanceof SegUsuario))
				continue;
			SegUsuario u = (SegUsuario) o;
			if (s.equalsIgnoreCase(u.getAlias())) {
				return u;
			}
		}

		return null;
	}
	
	/**
	 * True only when something is highlighted in the results and nothing has been chosen yet.
	 */
	public boolean isSeleccionRapida() {
		
		if (lstEncontrados.getSelectionCount() > 0 && lstSeleccionados.getItemCount() == 0) {
		
			return true;
		}
		
		return false;
	}
}
