package com.brinovik.ftpos.commons.search.nodo.multiple;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Multi-select dialog: rows are ticked rather than confirmed, and ticks are kept across searches
 * in rowsAcumuladas, which myShow returns.
 */
public class NodoMultipleSearchDialog extends SimpleSearchDialog<NodoMultipleSearchGridRow> 
{
	
	/**
	 * Holds ticked rows across refilters; the provider backed by the manager reads it to tick
	 * fetched rows again by id.
	 */
	public List<NodoMultipleSearchGridRow> rowsAcumuladas = new ArrayList<NodoMultipleSearchGridRow>();
	
	NodoMultipleAsyncProvider dataAsyncProvider;

	public NodoMultipleSearchDialog(Shell parentShell, INodoManager manager, String nombreElementos, String filter) {
		super(Nodo.class, parentShell, NodoMultipleSearchGridRow.class,
				new NodoMultipleAsyncProvider(manager), nombreElementos, filter);
		// The provider is cast back here so setDialog can link it to this dialog before any search
		// reads rowsAcumuladas.
		this.dataAsyncProvider = (NodoMultipleAsyncProvider) super.dataAsyncProvider;
		dataAsyncProvider.setDialog(this);
		this.setFocoFiltro(true);
		// Para que no confirme automáticamente el primer elemento que se muestra en el selector.
		this.setConfirmWhenUniqueResult(false);
	}
	
	public NodoMultipleSearchDialog(Shell parentShell, INodoManager manager, String descripcionEntidad, int minChars, String filter)
	 {
		super(Nodo.class, parentShell,
				NodoMultipleSearchGridRow.class, new NodoMultipleAsyncProvider(
						manager), descripcionEntidad, minChars, filter);
		this.dataAsyncProvider = (NodoMultipleAsyncProvider) super.dataAsyncProvider;
		dataAsyncProvider.setDialog(this);
		this.setFocoFiltro(true);
		// Para que no confirme automáticamente el primer elemento que se muestra en el selector.
		this.setConfirmWhenUniqueResult(false);
	}

	public NodoMultipleSearchDialog(Shell parentShell, List<Nodo> nodos, String entityDescription, int minChars, String filter) {
		// No setDialog here: the list-backed provider does not read rowsAcumuladas.
		super(Nodo.class, parentShell, NodoMultipleSearchGridRow.class,
				new NodoMultipleExistingListAsyncProvider(nodos), entityDescription, minChars, filter);
		this.setFocoFiltro(true);
		// Para que no confirme automáticamente el primer elemento que se muestra en el selector.
		this.setConfirmWhenUniqueResult(false);
	}

	@Override
	public List<NodoMultipleSearchGridRow> myShow()
	{
		// Listeners are added after create() and before the modal open().
		this.create();
		addMyListeners();

		getShell().setMaximized(true);//Pantalla completa, ocupa toda la pantalla.
		getShell().forceActive();

		// mostrar dialogo, open() modal.
		this.open();
		// Runs once open() returns, so ticks on the rows still shown are merged before the list is
		// returned.
		actualizarRowsAcumuladas();
		return  rowsAcumuladas;
	}

	private void addMyListeners() {
		searchGrid
				.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<NodoMultipleSearchGridRow>() {
					public void rowSelected(
							ConfirmRowSelectionKeyEvent<NodoMultipleSearchGridRow> event) {

						// close() is deferred with asyncExec so the dialog closes after the key
						// event has been handled.
						row = event.getRow();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								close();
							}
						});
					}
				});

		searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {
			public void cancel(CancelKeyEvent event) {

				// Cancel clears row, but myShow still merges and returns rowsAcumuladas.
				row = null;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						close();
					}
				});
			}
		});

		searchGrid.addNoRowsAddedEventListener(new NoRowsAddedEventListener() {
			public void noRowsAdded(NoRowsAddedEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The deferred runnable may run after the dialog has closed, so disposal
						// is checked first.
						if (!searchGrid.isDisposed()) {
							notifierShell = NotifierDialog
									.notify("@@Search",
											MessagesManager
													.tra("TheresNoWithTheCurrentFilter",
															new String[] { descripcionElementos }),
													NotificationType.WARN);
							parentShell.layout();
							getFilter().forceFocus();

						}
					}
				});
			}
		});
	}


	@Override    protected void addMouseListener()
	{
		// No hace nada, no debe andar el doble clic
	}

	@Override  protected void addConfirmRowSelectionKeyEventListener()
	{
		// No hace nada, no debe andar el enter
	}


	/** Recorre la lista de elementos que se habian guardado anteriormente (rowsAcumuladas)
	 *  para eliminar el tilde / selected = false de los que hubieran quedado seleccionados
	 *  y no esten en la lista actual de elementos.
	 *  Tambien para agregar elementos que esten actualmente seleccionados, y no en la lista rowsAculadas.
	 */
	private void actualizarRowsAcumuladas() {
		//recorre la lista actual de rows, si cumple las condiciones, se agrega a la lista de rowsAcumuladas.
		for (NodoMultipleSearchGridRow item : searchGrid.getGridRows()) {
			// A shown row already kept is removed when unticked. An unkept row is added when
			// ticked. Kept rows not shown now stay as they are.
			boolean operado = false;
			for (NodoMultipleSearchGridRow row : rowsAcumuladas) {
				if (item.getId().equals(row.getId())) {
					operado = true;
					if (!item.isSelected()){
						// The break right after remove stops the for-each before its iterator
						// moves on over the changed list.
						rowsAcumuladas.remove(row);
					}
					break;
				}
			}
			if (!operado && item.isSelected()){
				rowsAcumuladas.add(item);
			}
		}
	}
	
	public void refilter(){
		// Ticks on the rows shown now are merged before the base refilter runs a new search.
		actualizarRowsAcumuladas();
		super.refilter();
	}
	
	
}
