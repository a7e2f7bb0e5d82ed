/*
 * Shows the queues in an annotated grid and turns user input into calls on the controller. '+',
 * '-', '*' and '/' call siguiente, anterior, set and actual, whether typed or pressed on the
 * keypad. The four footer buttons call the same methods. Arrow, page and Enter keys and a mouse
 * release mark the grid's selected row as the current queue. Any other key whose character matches
 * the first letter of a row's prefix selects that queue and calls irACola with its 1-based row
 * number. setController must be called before any input arrives, and create must run before
 * setColas or setFocus.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.ventas.views.VentasControlledView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

public class VentasTurnosBrowserView extends VentasControlledView<VentasTurnosBrowserView> implements KeyListener, MouseListener{

	/**
	 * Mutable static; getId returns it and setId ignores its argument, so the view keeps this id.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.ventas.turnero.ventasturnosbrowserview";

	private final Logger logger = Logger.getLogger(getClass());
	
	private GridAnnotatedBuilder<VentasTurnosColasGridRow> gridColas;

	private VentasTurnosController controller;
	

	public void setController(VentasTurnosController controller) {
		this.controller = controller;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) { }
	
	@Override
	public void create(Composite parent) {
		// The row class drives the grid columns; build runs before focusing and attaching
		// listeners.
		gridColas = new GridAnnotatedBuilder<>(parent, VentasTurnosColasGridRow.class);
		
		gridColas.build();
		gridColas.forceFocus();
		
		gridColas.addKeyListener(new KeyAdapter() {
			
            @Override
            public void keyPressed(KeyEvent e) {
            	try {

					// Left and right arrows return at once, so they never reach the prefix lookup
					// below.
					if (e.keyCode == SWT.ARROW_RIGHT) {
						return;
					} else if (e.keyCode == SWT.ARROW_LEFT) {
						return;
						
					} else if (e.keyCode == SWT.KEYPAD_ADD || e.character == '+') {
						// Matches the keypad code or the typed character, so the main-row '+'
						// works as well.
						logger.trace("Presionó '+' — avanzó al siguiente turno");
                    	controller.siguiente();
                    	return;
                    	
					} else if (e.keyCode == SWT.KEYPAD_SUBTRACT || e.character == '-') {
						logger.trace("Presionó '-' — retrocedió al turno anterior");
		            	controller.anterior();
		            	return;
		            	
                    } else if (e.keyCode == SWT.KEYPAD_MULTIPLY || e.character == '*') {
                    	logger.trace("Presionó '*' — rellamó al turno actual");
                    	controller.set();
                    	return;
                    	
		    		} else if (e.keyCode == SWT.KEYPAD_DIVIDE || e.character == '/') {
						logger.trace("Presionó '/' — consultó el turno actual sin rellamar");
		            	controller.actual();
		            	return;


                	} else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.PAGE_UP) {
                		// Uses whatever row the grid reports as selected when the key event is
                		// handled.
                		seleccionarCola();
                		return;
					} else if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.PAGE_DOWN) {
						seleccionarCola();
						return;
					} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						logger.trace("Presionó ENTER — confirmó selección de cola");
						seleccionarCola();
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}

				// Reached only for keys that matched none of the branches above.
				try{
					VentasTurnosBrowserView view = controller.getView();
					// Prefixes are keyed from 1 upward so the key equals the row number passed to
					// irACola.
					int cantidadFilas = view.getGridColas().getGridRows().size();
					Map<Integer, String> prefijos = new HashMap<>();
					for (int i = 0; i < cantidadFilas; i++) {
						String prefijo = view.getGridColas().getGridRows().get(i).getPrefijo();
						// An empty or null prefix throws here; the catch below prints it and the
						// key press is dropped.
						prefijos.put(i+1, prefijo.substring(0,1)); // Me guardo la primera letra del prefijo.
					}

					// With rows prefixed "A..." and "B...", pressing 'b' yields 2; a key matching
					// no row yields -1.
					int nFilaConfig = getPrefijoConfigurado(e, prefijos);
					if ( nFilaConfig > 0 ){
						logger.trace("Presionó prefijo '" + e.character + "' — seleccionó cola y avanzó al siguiente turno");
						// Marks the grid's current selection first, then jumps to the matched row
						// through the controller.
						seleccionarCola();
						controller.irACola(nFilaConfig);
					}
				}catch(Exception e1){
					System.out.println(e1);
				}
            }

            /*
				Devuelve la fila cuyo prefijo coincide con la tecla presionada, o -1 si ninguna coincide.
            */
            private int getPrefijoConfigurado(final KeyEvent e, final Map<Integer, String> prefijos) {

				// Compares case-insensitively in ascending row order, so when two rows share a
				// first letter the lower row wins.
				String prefijo = "" + e.character;
				for (int i = 1; i <= prefijos.size(); i++) {
					String fila = prefijos.get(i);
					if (prefijo.equalsIgnoreCase(fila)){
						return i;
					}
				}
				return -1;
			}
		});

  		// Selection by mouse happens on release, following the grid's own row choice.
  		gridColas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				logger.trace("Hizo clic en la grilla de colas — seleccionó cola");
				seleccionarCola();
			}
		});

  		gridColas.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
	}
  		
	/**
	 * Flags the selected row, passes its id to the controller and only then asks for the queues to
	 * refresh, so the refresh sees the new current queue.
	 */
	private void seleccionarCola() {
		VentasTurnosColasGridRow cola = gridColas.getSelectedRow();
		cola.setColaSeleccionada(true);
		controller.setIdColaActual(cola.getId());
		controller.actualizarColas();
	}

	/** The queues' keys (+ - * /) are the grid's, so the view gives it the keyboard as the sale's grids do. */
	@Override
	public void setFocus() {
		gridColas.forceFocus();
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}
	
	/**
	 * Distinct ids that buttonPressed dispatches on; each mirrors one keyboard shortcut.
	 */
	private static final int BTN_SIGUIENTE = 100;
	private static final int BTN_ANTERIOR  = 101;
	private static final int BTN_SET       = 102;
	private static final int BTN_ACTUAL    = 103;
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Labels carry the same key hints the key handler accepts.
		createFTPosButton(parent, BTN_SIGUIENTE, "Siguiente", "+");
		createFTPosButton(parent, BTN_ANTERIOR,  "Anterior", "-");
		createFTPosButton(parent, BTN_SET,       "Rellamar", "*");
		createFTPosButton(parent, BTN_ACTUAL,    "Actual", "/");
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Ids other than the four defined fall through without any action.
		switch (buttonId) {
		case BTN_SIGUIENTE:
			logger.trace("Presionó botón Siguiente (+) — avanzó al siguiente turno");
			controller.siguiente();
			break;
		case BTN_ANTERIOR:
			logger.trace("Presionó botón Anterior (-) — retrocedió al turno anterior");
			controller.anterior();
			break;
		case BTN_SET:
			logger.trace("Presionó botón Rellamar (*) — rellamó al turno actual");
			controller.set();
			break;
		case BTN_ACTUAL:
			logger.trace("Presionó botón Actual (/) — consultó el turno actual sin rellamar");
			controller.actual();
			break;
		}
	}
	
	/**
	 * Replaces the grid's rows wholesale with the given list.
	 */
	public void setColas(List<VentasTurnosColasGridRow> colas) {
		gridColas.setGridRows(colas);
	}
	
	
	public GridAnnotatedBuilder<VentasTurnosColasGridRow> getGridColas() {
		return gridColas;
	}

	
	@Override
	public void onInsert() { }


	@Override
	public void onShowProductEvolution() {
		System.out.println("X!");
	}

	/**
	 * The view's own KeyListener and MouseListener methods only print to standard output; grid
	 * input is handled by the anonymous listeners attached in create.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		System.out.println("X!!");
	}

	@Override
	public void mouseDown(MouseEvent e) {
		System.out.println("X!!!");
	}

	@Override
	public void mouseUp(MouseEvent e) {
		System.out.println("X!V");
	}

	@Override
	public void keyPressed(KeyEvent e) {
		System.out.println("XV");
	}

	@Override
	public void keyReleased(KeyEvent e) {
		System.out.println("XV!");
		
	}
	
}
