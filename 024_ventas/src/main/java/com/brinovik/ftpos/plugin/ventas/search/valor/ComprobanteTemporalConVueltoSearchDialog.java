/*
 * Lets the user pick temporal comprobantes from a multi-select grid and see their totals in a
 * second grid that has a cash-tendered cell. It then combines the picked comprobantes into one sum
 * operation. The search grid and its data come from the parent dialog; this subclass supplies the
 * totals grid and builds its rows as SumaComprobantesGridRow through the crearRowTotales hooks. F5
 * cycles focus from filter to grid to totals, digit keys 1-9 preselect leading rows, and
 * confirming a row jumps to the abonaCon cell. getOperacionSuma takes the rows returned by myShow
 * and the billete row's abonaCon, and saves a new operation built from them.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.CharUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog de selección de comprobantes, versión con vuelto.
 *
 */

public class ComprobanteTemporalConVueltoSearchDialog<ROW extends ComprobanteTemporalSearchGridRow> extends ComprobanteTemporalSearchDialog<ROW> {
	
	/**
	 * Totals grid; null until createGridTotales builds it, so focoEnGrilla, focoEnAbonaCon,
	 * billeteRow and setTotalesRows rely on that call having run first.
	 */
	private GridAnnotatedBuilder<SumaComprobantesGridRow> gridSumaTickets;
			
	/**
	 * Button id that resolveCustomButtonPressed matches to run the focus cycle instead of passing
	 * the key to the parent.
	 */
	public static final int ID_CHANGE_FOCUS = 1099;
	private FTPosButton changeFocusButton ;
	
	private static final int	FOCUS_ON_FILTER	= 0;
    private static final int	FOCUS_ON_GRID   =  1;
	private static final int	FOCUS_ON_TOTALS	= 2;
	/**
	 * Position in the focus cycle, changed only by the F5 button; it starts on the filter, so the
	 * first press goes to the grid.
	 */
	private int					focusIndex   	= 0;
	
	/**
	 * Time in milliseconds of the last key release seen by the digit listener on any control;
	 * every release that passes the datamatrix check overwrites it, even ignored ones.
	 */
	private long lastKeyTime = 0;
	/**
	 * A release counts as typed by hand only if at least this many milliseconds passed since the
	 * previous release.
	 */
	private final long MIN_HUMAN_DELAY = 500;
	
	public ComprobanteTemporalConVueltoSearchDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
			TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession,
			IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor,
				tipoOperacionProvider, localSession, true, cajaManager);
	}

	@Override
	protected void createGridTotales(Composite area) throws InvalidGridException {
		gridSumaTickets = new GridAnnotatedBuilder<SumaComprobantesGridRow>(area, SumaComprobantesGridRow.class); 
		gridSumaTickets.build();
	}
	
	@Override
	protected int[] anchosDelFooter(){
		return new int[]{6,4,5};
	}
	
	/**
	 * Crea el botón que cambia el foco entre el filtro, el grid y los totales.
	 * @param composite
	 */
	@Override
	protected void createCustomReturnToFilterButton(Composite composite) {
		// The label names the next target, not the current one; resolveCustomButtonPressed
		// rewrites it on each press.
		changeFocusButton = 
				createFTPosButton(composite, ID_CHANGE_FOCUS, "@@GoToGrid", "F5", 0, SWT.F5);

	}

	@Override
	protected void resolveCustomButtonPressed(int key){
//		Evaluar el evento del botón de cambio foco: Filtro -> Grid -> Totales.
		if((key)==ID_CHANGE_FOCUS){
			// Each press advances one step: 0 to 1 (grid), 1 to 2 (totals), 2 back to 0 (filter).
			focusIndex = (focusIndex + 1) % 3;  			 		    // Alterna entre 0, 1 y 2
			switch(focusIndex){
				case FOCUS_ON_FILTER:
					changeFocusButton.changeText("@@GoToGrid");
					irAFiltro();
					break;
				case FOCUS_ON_GRID:
					changeFocusButton.changeText("@@IrATotales");
					focoEnGrilla();
					break;
				case FOCUS_ON_TOTALS:
					changeFocusButton.changeText("@@GoToFilter");
					focoEnAbonaCon();
					break;
			}
		}else 
			super.resolveCustomButtonPressed(key);
	}

	/**
	 * Clears the totals selection, gives the search grid keyboard focus and puts the cursor on the
	 * first row; with no rows the grid is only focused.
	 */
	protected void focoEnGrilla(){
		gridSumaTickets.selectCell(null);
		searchGrid.forceFocus();
		if (!getRows().isEmpty())
			searchGrid.selectCell(getRows().get(0));
	}

	
	/**
	 * Empty body, so this dialog registers no mouse listener through this hook.
	 */
	protected void addMouseListener(){}
	
	protected void addConfirmRowSelectionKeyEventListener(){
		// Confirming a row from the keyboard sends focus straight to the abonaCon cell of the
		// totals grid.
		searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ROW>() {
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<ROW> event) {
				focoEnAbonaCon();
			}
		});
	}
	
	/**
	 * Totals rows are built as SumaComprobantesGridRow so they match gridSumaTickets' row type and
	 * billeteRow can find them.
	 */
	@Override
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(String concepto, BigDecimal monto){
		return new SumaComprobantesGridRow(concepto, monto);
	} 

	@Override
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(TipoValor tipoValor, BigDecimal monto){
		return new SumaComprobantesGridRow(tipoValor, monto);
	} 
	
	@Override
	protected void setTotalesRows(List<? extends ComprobanteTemporalTotalesGridRow> rows) {
		gridSumaTickets.setGridRows(rows);
	} 

	@Override
	protected void addListeners() {
		super.addListeners();		
		addNumberListeners();
	}	

	/**
	 * Agrega un KeyListener genérico a todos los controles del dialog, para detectar
	 * las teclas numéricas 1-9 y seleccionar los primeros X comprobantes en el grid superior.
	 */
	private void addNumberListeners() {		
		addKeyListenerRecursive(getShell(),new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
            	// While the datamatrix listener reports itself active, releases are dropped here
            	// before lastKeyTime is touched.
            	if (DatamatrixKeyListener.isActive()) {
				return;
				}
            	long now = System.currentTimeMillis();
                // Each release resets lastKeyTime, so in a burst of releases less than 500 ms
                // apart only the first can pass. Example: after a long pause, releases at 0, 200
                // and 900 ms give pass, skip, pass.
                boolean humanKey = (now - lastKeyTime) >= MIN_HUMAN_DELAY;
                lastKeyTime = now;

                // Only a single digit typed by hand counts, and never one typed into a text field.
                // For example, '3' selects rows 1-3 and deselects rows 4-10.
                if (humanKey && !(e.widget instanceof Text) && e.character >= '1' && e.character <= '9') {
                	logger.trace("Presionó tecla '" + e.character + "' — seleccionó primeros " + CharUtils.toIntValue(e.character) + " comprobantes");
					seleccionarPrimeros(CharUtils.toIntValue(e.character));
					// Redraws the grid so the changed selected flags become visible.
					searchGrid.refresh();
                }
            }
          });
	}
	  
	/**
	 * Walks the rows in grid order, selecting the first numeroColumnas and clearing the rest, and
	 * stops after 10 rows so later rows keep their state. Example: with 12 rows, a 9 leaves rows
	 * 1-9 selected, row 10 cleared and rows 11-12 untouched.
	 */
	private void seleccionarPrimeros(int numeroColumnas) {
		int i = 0;
  	    int columnCount = 10; // Cantidad máxima de filas a recorrer
  		
        for (ROW element : getRows()) {
            if (i < numeroColumnas) {
            	element.setSelected(true);
            } else {
            	element.setSelected(false);
            }

            i++;

            if (i >= columnCount) {
                break;
            }
        }
        // Runs once after all flags are set, not once per row.
        seleccionNuevaRow();
	}

	/**
	 * Clears the search grid's cell selection and focuses the totals grid; if a billete row
	 * exists, the cursor goes to its abonaCon cell, otherwise only focus moves.
	 */
	private void focoEnAbonaCon(){
		getSearchGrid().selectCell(null);
		gridSumaTickets.forceFocus();
		SumaComprobantesGridRow billeteRow = billeteRow();
		if(billeteRow != null) gridSumaTickets.selectCell(billeteRow, "abonaCon");
	}
	
	/**
	 * Returns the first row flagged isBillete, or null when the totals grid has none.
	 */
	private SumaComprobantesGridRow billeteRow(){
		for(SumaComprobantesGridRow row: gridSumaTickets.getRows()){
			if(row.isBillete()){
				return row;
			}
		}
		return null;
	}

	/**
	 * Cash tendered from the billete row, or zero when there is no such row.
	 */
	private BigDecimal getAbonaCon(){
		SumaComprobantesGridRow billeteRow = billeteRow();
		if(billeteRow != null)
			return billeteRow.getAbonaCon();
		return BigDecimal.ZERO;
	}
	
	public void getOperacionSuma() throws Exception{
		// The rows come from myShow; an empty list creates and saves nothing.
		List<ROW> rows = super.myShow();
    	
    	if(rows.size() > 0){
    		TipoOperacion tOpSuma = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_SUMA_COMPROBANTES);
    		   
    		Operacion opSuma = coreManager.getOperacionManager().obtenerOperacion(tOpSuma, true);
    		// The sum's entity is taken from the first row's comprobante only; the other rows'
    		// entities are not checked.
    		coreManager.getOperacionManager().setEntidadComprobante(opSuma, rows.get(0).getOperacion().getComprobante().getEntidad());

    		// Graba el "AbonaCon" en el comprobante de la suma.
        	opSuma.getComprobante().setAbonaCon(this.getAbonaCon()); 
    		
    		// Each chosen comprobante is added as a value of the sum, followed by its payment-form
    		// values; values of other types are skipped.
    		for(ComprobanteTemporalSearchGridRow row: rows){
    			Operacion operacion = row.getOperacion();
    			coreManager.getOperacionManager().addOperacionValor(opSuma,operacion.getComprobante());
    			for(OperacionValor ov : operacion.getOperacionesValor()){
    				if (ov.getValor() instanceof AbstractFormaDePago){
    					boolean compAnulador = operacion.getComprobante().isAnulador();
    					// On a comprobante that is not an anulador, every payment form is added
    					// whatever its own flag says.
    					boolean fdpAnuladora = ov.getValor().isAnulador();

    					// En comprobantes anuladores solo se agregan las formas de pago anuladoras.
    					if(!compAnulador || (compAnulador && fdpAnuladora))
    						coreManager.getOperacionManager().addOperacionValor(opSuma,ov.getValor());
    				}
    			}
    		}
    			
    		
    		// Concepts are recalculated only after every value has been added, and then empty
    		// concepts are dropped before the save.
    		coreManager.getConceptoManager().recalcularValoresConcepto(opSuma, opSuma.getComprobante());
    		coreManager.getValorManager().eliminarConceptosVacios(opSuma.getComprobante());
    		coreManager.getOperacionManager().save(opSuma, true, true, true);
    	}
	}
	
	protected void okPressed() {
        // Setting the return code and closing are queued on the UI thread, so they run after the
        // current event handler finishes instead of inside it.
        Display.getDefault().asyncExec(
          new Runnable() {
            @Override
            public void run() {
              	setReturnCode(OK);
                close();
            }
          }
        );
    }	
}
