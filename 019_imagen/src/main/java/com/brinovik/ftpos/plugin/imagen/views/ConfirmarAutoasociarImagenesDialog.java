package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.views.bufferedImage.ProductoImageGridRow;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderViewHelper;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Dialogo de confirmación para asociar las imagenes de un determinado directorio con sus respectivos 
 * 	productos. Si la imagen tiene el nombre de código de barra correspondiente a algún producto, 
 * 	usará dicho código de barra para asociarlo. Si no, usará el nombre de la imagen como código
 * 	externo del producto con que se asociará.
 *
 */
public class ConfirmarAutoasociarImagenesDialog extends AbstractOkCancelOnlyFTPosDialog implements
	GridCellSelectionEventListener<ProductoImageGridRow> {

	private Label sobreescribirLabel;
	private Label descripcionLabel;
	private Button sobreescribirChkbox;
	private final String directorioImagenes;
	private final Nodo nodoImagenes;
	private final ITipoBasicManager<TipoImagen> tipoImagenManager;
	private final IProductoManager<Producto, Grupo> productoManager;
	private GridAnnotatedBuilder<ProductoImageGridRow>  grid;
	/**
	 * Stays null until OK is pressed, so it is still null after a cancel.
	 */
	private Boolean sobreescribir;
	/**
	 * Filled by showProgressDialog before open(). createDialogAreaControls then copies these rows
	 * into the grid.
	 */
	private final List<ProductoImageGridRow> rows = new ArrayList<ProductoImageGridRow>();
	
	/**
	 * Outcomes of showProgressDialog. show() returns open() only for SHOW_OK and 1 for every other
	 * outcome, so callers cannot tell a failed preview from a cancelled dialog.
	 */
	private final int SHOW_OK = 0;
	private final int SHOW_SIN_PRODUCTOS_ASOCIABLES = 1;
	private final int SHOW_ERROR = 2;
	private final int SHOW_CANCELADO = -1;
	
	/**
	 * Constructor principal
	 * 
	 * @param parentShell
	 * @param directorioImagenes
	 * @param nodoImagenes
	 * @param productoManager
	 * @param tipoImagenManager
	 * 
	 */
	public ConfirmarAutoasociarImagenesDialog(Shell parentShell, String directorioImagenes, Nodo nodoImagenes,
			IProductoManager<Producto, Grupo> productoManager, ITipoBasicManager<TipoImagen> tipoImagenManager) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.directorioImagenes = directorioImagenes;
		this.nodoImagenes = nodoImagenes;
		this.productoManager = productoManager;
		this.tipoImagenManager = tipoImagenManager;
		setWindowTitle("Insertar imagenes productos");
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog#createDialogAreaControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createDialogAreaControls(Composite parent) {

		Composite vistaPreviaArea = new Composite(parent, SWT.NO_FOCUS);
		GridData gdvistaPreviaArea = new GridData(SWT.FILL, SWT.TOP, true, false);
	    vistaPreviaArea.setLayoutData(gdvistaPreviaArea);
	    GridLayout descripcionAreaLayout = new GridLayout(2, false);
	    descripcionAreaLayout.marginWidth = 0;
	    descripcionAreaLayout.marginHeight = 0;
	    vistaPreviaArea.setLayout(descripcionAreaLayout);
		
		descripcionLabel = new Label(vistaPreviaArea, SWT.CENTER);
		descripcionLabel.setFont(ApplicationConfigurations.FONT_LARGE);
		GridData lData = new GridData();
		descripcionLabel.setLayoutData(lData);
		descripcionLabel.setText("¿Desea autoasociar las imagenes del directorio escogido con sus respectivos productos?");

	    Composite sobreescribirArea = new Composite(parent, SWT.NO_FOCUS);
		GridData gdsobreescribirArea = new GridData(SWT.FILL, SWT.TOP, true, false);
		sobreescribirArea.setLayoutData(gdsobreescribirArea);
	    GridLayout sobreescribirAreaLayout = new GridLayout(2, false);
	    sobreescribirAreaLayout.marginWidth = 0;
	    sobreescribirAreaLayout.marginHeight = 0;
	    sobreescribirArea.setLayout(sobreescribirAreaLayout);

	    sobreescribirLabel = new Label(sobreescribirArea, SWT.NONE);
	    sobreescribirLabel.setFont(ApplicationConfigurations.FONT_LARGE);
		GridData lsData = new GridData();
		sobreescribirLabel.setLayoutData(lsData);
	    sobreescribirLabel.setText("Sobreescribir");
	    
	    sobreescribirChkbox = new Button(sobreescribirArea, SWT.CHECK);
	    sobreescribirChkbox.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData csData = new GridData(SWT.FILL, SWT.NONE, true, true);
		sobreescribirChkbox.setLayoutData(csData);

		try {
			grid = new GridAnnotatedBuilder<ProductoImageGridRow>(parent, com.brinovik.ftpos.plugin.imagen.views.bufferedImage.ProductoImageGridRow.class);
			grid.build();

			grid.addGridCellSelectionEventListener(this);
			
			// Starts from an empty list, then rows are added one by one.
			grid.setGridRows(new ArrayList<ProductoImageGridRow>() );
			
			for (ProductoImageGridRow pigr : rows) {
				grid.addRow(pigr);
				// Each row reads its image when the area is built; selecting the row calls
				// leerImagen again.
				pigr.leerImagen();
			}
			// A single refresh after all rows are added.
			grid.refresh();
			
		} catch (InvalidGridException e) {
			// If the grid is invalid, the error is logged and the dialog still opens without a
			// preview.
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Despliegua el dialogo.
	 * 
	 * @return
	 */
	public int show() {
		// One-element array, because the anonymous runnable can only capture final locals and must
		// hand back its result.
		final int[] showResult = new int[1];
    	// open and close a resizable adhoc progress dialog 
    	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(null);
    	// Opened first so that its shell exists and can take the title.
    	progressDialog.open();
  		Shell shell = progressDialog.getShell();
		shell.setText("Procesando");
		shell.update();
		try {
            // fork=true runs showProgressDialog off the UI thread, so that method must not touch
            // widgets. cancelable=true lets monitor.isCanceled() become true.
            progressDialog.run(true /* fork */, true /* cancelable */, new IRunnableWithProgress(){
            	public void run( IProgressMonitor monitor ) {
            		showResult[0] = showProgressDialog( monitor );
            	}
            });
        } catch(Exception e) {
        	logger.error("Error armando vista previa de imagenes", e);
        	// Any failure thrown by run, including InvocationTargetException or
        	// InterruptedException, counts as an error.
        	showResult[0] = SHOW_ERROR;
        }
        // The progress shell is closed before the confirmation dialog opens.
        shell.dispose();
        switch (showResult[0]) {
			case SHOW_OK :
		        return open();
			case SHOW_SIN_PRODUCTOS_ASOCIABLES :
				NotifierDialog.notify("@@Warning", "@@ThereAreNoAssociatedProducts", NotificationType.WARN);
				return SHOW_SIN_PRODUCTOS_ASOCIABLES;
			case SHOW_ERROR :
				NotifierDialog.notify("@@Error", "@@ErrorArmingImagePreview", NotificationType.ERROR);
				return SHOW_SIN_PRODUCTOS_ASOCIABLES;
			case SHOW_CANCELADO :
				NotifierDialog.notify("@@Warning", "@@PreviewCancelled", NotificationType.INFO);
				return SHOW_SIN_PRODUCTOS_ASOCIABLES;
		}
		return SHOW_SIN_PRODUCTOS_ASOCIABLES;
	}

	/**
	 * Arma las filas de la vista previa con las imagenes del directorio que tienen producto asociado.
	 * 
	 * @param monitor
	 * @return
	 */
	public int showProgressDialog(IProgressMonitor monitor) {

		// directorioImagenes must name a readable directory; only the image files found there are
		// considered.
		List<File> files = FileImagenFinderViewHelper.getImageFilesInDirectory(directorioImagenes);
		// Total work is capped at 10, the same as the preview limit. For example, 25 files give 10
		// work units.
		monitor.beginTask("Preparando previsualización. Espere por favor..", Math.min(files.size(), 10));
		
		// Counts down only when a row is actually added. Files with no product, or files that fail
		// to read, do not use up one of the 10 slots, so the loop may go through every file.
		int previewSize = Math.min(files.size(), 10);
		for (File file : files) {
			
			if (monitor.isCanceled()) {
				return SHOW_CANCELADO;
			}
			
			// Obtiene el nombre de la imagen sin la extension para usarlo como codigo
			String nombreImagen = file.getName();
			// Cuts at the first dot, so "7791234.front.jpg" becomes "7791234".
			if (nombreImagen.indexOf(".") != -1){ //si encontre el "." entonces tengo extension
				nombreImagen = nombreImagen.substring(0, nombreImagen.indexOf(".")); //corto la extension
			}
			
			// Si hay algun producto correspondiente a la imagen por codigo de barra lo usa,
			// sino busca por código externo
			// Verifica si algún producto tiene el código obtenido
			ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(nombreImagen).conNodo(nodoImagenes).conIdTipoCodigo(TipoCodigo.ID_BARRAS);
			ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
			// Tries barcode first. The same filter and result spec are reused with only the code
			// type changed, and the second lookup runs only when the first finds nothing.
			List<Producto> productos = productoManager.findEnabledByNode(filtro, resultado, true);

			if (productos.isEmpty()) {
				filtro.conIdTipoCodigo(TipoCodigo.ID_CODIGO_EXTERNO);
				productos = productoManager.findEnabledByNode(filtro, resultado, true);
			}
			
			// si no hay productos relacionados por código de barra ni externo continúa
			if (productos.size() == 0) {
				continue;
			}

			// Toma el primer producto encontrado
			Producto producto = productos.get(0);
			
			// Se busca el tipo de imagen para la imagen que estoy procesando
			TipoImagen tipoImagenProducto = tipoImagenManager.findById(TipoImagen.TIPO_IMAGEN_PRODUCTO_ID);
			// Lee la imagen del archivo y, como las imagenes tienen que quedar en un determinado tamaño, le hago un resize
			try {
				// ImageIO.read returns null, not an exception, for a file that no installed reader
				// recognises.
				BufferedImage rawImage = ImageIO.read(file);
				BufferedImage image = ImageUtils.resizeImageIfNeeded( rawImage, tipoImagenProducto.getAnchoMaximo().shortValue(), tipoImagenProducto.getAltoMaximo().shortValue());
				// The row gets the first product plus the number of matches, for example 3 when
				// the code matches three products.
				ProductoImageGridRow pigr = new ProductoImageGridRow( producto, productos.size(), image );
				rows.add( pigr );
				previewSize--;
				monitor.worked(1);
			} catch (IOException e) {
				// A read failure skips the file without using a preview slot or a work unit.
				logger.error("Error armando previsualizacion para imagen "+nombreImagen, e);
			}
			
			// Stops at 10 rows, or at the end of the files if fewer match.
			if (previewSize==0) {
				break;
			}
			
		}
		monitor.done();
		// Either nothing matched or every match failed to read.
		if (rows.isEmpty()) {
			return SHOW_SIN_PRODUCTOS_ASOCIABLES;
		}
		return SHOW_OK;

	}

	/**
	 * Se ejecuta cuando el usuario pulsa el botón "Ok".
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Must be read before super.okPressed(), which closes the dialog and disposes the
		// checkbox.
		sobreescribir = sobreescribirChkbox.getSelection();
		super.okPressed();
	}
	
	/**
	 * Obtiene si la imagen debe ser sobreescrita.
	 * 
	 * @return sobreescribir Imagen
	 */
	public Boolean getSobreescribir() {
		return sobreescribir;
	}

	@Override
	public void selection(GridCellSelectionEvent<ProductoImageGridRow> event) {

		ProductoImageGridRow row = event.getRow();

		// Selecciona la fila en la grilla
		grid.selectRow(row);

		// Muestra la imagen seleccionada, si no esta en cache la lee del archivo asociado en el disco
		showSelectedRow(row);

	}

	/**
	 * Muestra la imagen de la fila indicada.
	 * 
	 * @param row
	 */
	private void showSelectedRow(ProductoImageGridRow row) {

		// Lee la imagen del archivo, si es la primera vez que se solicita la imagen
		// En caso de recarga, no efectuo la lectura en archivo.
		row.leerImagen();

	}

}
