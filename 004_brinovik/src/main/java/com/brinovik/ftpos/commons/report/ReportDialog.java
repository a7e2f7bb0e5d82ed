package com.brinovik.ftpos.commons.report;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PagePanel;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  Provee un Dialogo de visualización de reportes.
 * 
 */
public class ReportDialog extends Dialog {

	public enum BUTTON {
		BUTTON_PRINT,
		BUTTON_SAVE,
		BUTTON_EXECUTE
	}
	
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Listeners.
	 */
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	/**
	 * Campos del reporte.
	 */
	private ScrolledComposite viewerCompose;
	private Composite contentCompose;
	
	private Group pagesGroup;	
	
	private PagePanel pagePanel;
	private Text txtPageNumber;
	private Label lblPages;

	private PDFFile pdfFile;
	private PDFPage pdfPage;

	private byte[] raw;
	private Composite parent;
    private final String titulo;

	protected Group groupParam;

    /**
	 * Constructor de la clase.
	 * 
	 * @param parentShell
	 *            la ventana padre del reporte
	 * @param nombreReporte
	 *            el titulo del reporte
	 */
	public ReportDialog(Shell parentShell, String nombreReporte) {
		super(parentShell);
		this.titulo = nombreReporte;
	}

	public byte[] getRaw() {
		return raw;
	}

	@Override
	protected Control createContents(Composite parent) {
	
		// El Contenedor principal.
		this.parent = parent;
		parent.setLayout(new GridLayout());
		GridData gdParameters;
		GridData gdReport;
		GridData gdButtons;
		
		groupParam = new Group(parent,SWT.NONE);
		groupParam.setText("Parametros");
		groupParam.setLayout(new GridLayout(2,false));
		gdParameters = new GridData(SWT.FILL, SWT.NONE, true, false);
		groupParam.setLayoutData(gdParameters);

		viewerCompose = new ScrolledComposite(parent, SWT.V_SCROLL);
		gdReport = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewerCompose.setLayoutData(gdReport);
		viewerCompose.setLayout(new GridLayout(1, false));
		contentCompose = new Composite(viewerCompose, SWT.EMBEDDED);
		contentCompose.setLayoutData(new GridData(800, 600));
		viewerCompose.setContent(contentCompose);

		// el objeto que contiene la imagen del PDF
		pagePanel = new PagePanel();
		SWT_AWT.new_Frame(contentCompose).add(pagePanel);
		// The first page is shown before the dialog opens, while the panel has no size yet and so
		// draws no image ("No page selected"): it is shown again once the panel is laid out.
		pagePanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				mostrarPagina();
			}
		});

		// Al girar la ruedita del mouse, escalar el contenedor de la página.
		pagePanel.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(final MouseWheelEvent e) {
				if (pdfPage == null) {
					return;
				}
				// The wheel listener runs on the AWT event thread, but SWT widgets may only be
				// touched from the SWT display thread, so the resize is handed over with syncExec.
				getShell().getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						// The factor is |rotation + amount / 33.0| applied to the current bounds,
						// so steps compound. Rotation 1 with amount 3 gives about 1.09, so 800
						// wide becomes 872. Rotation -1 gives about 0.91, so 800 becomes 727.
						double x = Math.abs(e.getWheelRotation()
								+ e.getScrollAmount() / 33.0);
						int w = (int) Math.floor(contentCompose.getBounds().width
								* x);
						int h = (int) Math.floor(contentCompose.getBounds().height
								* x);
						contentCompose.setSize(w, h);
						viewerCompose.layout();
					}
				});
			}
		});

		Composite botonera = new Composite(parent, SWT.NONE);
		botonera.setLayout(new RowLayout(SWT.HORIZONTAL));
		gdButtons = new GridData(SWT.FILL, SWT.NONE, true, false);
		botonera.setLayoutData(gdButtons);

		// Boton imprimir
		FTPosButton btnPrint = new FTPosButton(botonera);
		btnPrint.setLayoutData(new RowData());
		btnPrint.changeText("@@Print");
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó el botón Imprimir en el reporte");
				// e.data tells listeners which button fired. The dialog itself prints nothing, and
				// the notification shows after every listener has returned.
				e.data = BUTTON.BUTTON_PRINT;
				raiseWidgetSelected(e);
				NotifierDialog.notify(
						"@@ReportSubmitted",
						"@@TheReportWasSentToThePrintQueue",
						NotificationType.INFO);
			}
		});

		// Boton guardar - Salva al archivo los bytes contanidos en el PDF
		// mostrado
		FTPosButton btnSave = new FTPosButton(botonera);
		btnSave.setLayoutData(new RowData());
		btnSave.changeText("@@Guardar");
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó el botón Guardar en el reporte");
				FileDialog dialog;
				String fileName;
				try {
					dialog = new FileDialog(getShell(),
							SWT.SAVE);
					dialog.setFilterNames(new String[] { "Archivos PDF",
							"Todos los archivos (*.*)" });
					dialog.setFilterExtensions(new String[] { "*.pdf", "*.*" });
					fileName = dialog.open();
					// open() returns null on cancel, and blank names write nothing. raw is written
					// as stored, even when it did not parse.
					if (!StringUtils.isBlank(fileName)) {
						FileUtils.writeByteArrayToFile(new File(fileName), raw);
					}
				} catch (IOException e1) {
					logger.error(e1);
					NotifierDialog.notify("@@Guardar", e1.getMessage(), NotificationType.ERROR);
				}
			}
		});

		// Boton ajustar tamaño - Ajusta el tamaño del reporte al tamaño del
		// contenedor
		FTPosButton btnSize = new FTPosButton(botonera);
		btnSize.setLayoutData(new RowData());
		btnSize.changeText("@@WidthAdjustment");
		btnSize.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó el botón Ajuste de ancho en el reporte");
				if (pdfPage == null) {
					return;
				}
				int w = (int) pdfPage.getWidth();
				int h = (int) pdfPage.getHeight();

				// This acts as a toggle. At the page's natural size it fits the page to the viewer
				// width, keeping the aspect ratio; otherwise it goes back to natural size. A
				// 612x792 page in a 918-wide viewer gets x = 1.5 and becomes 918x1188.
				if (contentCompose.getBounds().width == (int) pdfPage.getWidth()
						&& contentCompose.getBounds().height == (int) pdfPage
								.getHeight()) {
					double x = (double) viewerCompose.getBounds().width
							/ pdfPage.getWidth();
					w = viewerCompose.getBounds().width;
					h = (int) Math.floor(x * pdfPage.getHeight());
				}
				contentCompose.setSize(w, h);
				viewerCompose.layout();
			}
		});

		// Campos para el manejo de las paginas del reporte
		// Contenedor agrupado de los campos y el boton de las paginas.
		pagesGroup = new Group(botonera, SWT.NONE);
		pagesGroup.setLayoutData(new RowData());
		pagesGroup.setLayout(new GridLayout(2, false));

		// Text del numero de pagina.
		txtPageNumber = new Text(pagesGroup,SWT.BORDER);
		GridData gdPageNumber = new GridData();
		gdPageNumber.widthHint = 30;
		txtPageNumber.setLayoutData(gdPageNumber);
		txtPageNumber.setFont(ApplicationConfigurations.FONT_MEDIUM);
		txtPageNumber.setText("0");
		txtPageNumber.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					logger.trace("Se navegó a la página: " + txtPageNumber.getText());
					try {
						int pageNumber = Integer.parseInt(txtPageNumber
								.getText());
						// A number outside 1 to the page count, like non-numeric text in the catch,
						// puts the current page number back in the field.
						if (pageNumber < 1 || pageNumber > pdfFile.getNumPages()) {
							if (pdfPage != null) {
								txtPageNumber.setText(Integer.toString(pdfPage
										.getPageNumber()));
							}
							return;
						}
						showPage(pageNumber);
					} catch (NumberFormatException ex) {
						if (pdfPage != null) {
							txtPageNumber.setText(Integer.toString(pdfPage
									.getPageNumber()));
						}
					}
				}
			}
		});

		// Control de la cantidad de paginas del reporte.
		lblPages = new Label(pagesGroup, 8388608);
		lblPages.setLayoutData(new GridData());
		lblPages.setFont(ApplicationConfigurations.FONT_MEDIUM);
		lblPages.setText("0 de 0");

		// Agrega el titulo del dialog
		getShell().setText(titulo);
		
		return parent;
	}

	/**
	 * Si algún botón del reporte es precionado se notifica al observador.
	 * 
	 * @param e
	 *            el evento del widget
	 */
	private void raiseWidgetSelected(SelectionEvent e) {
		// Listeners run in the order added. One added twice is notified twice, and
		// removeSelectionListener drops only one occurrence.
		for (SelectionListener l : listeners) {
			l.widgetSelected(e);
		}
	}

	/**
	 * Permite agregar un observador.
	 * 
	 * @param listener
	 *            el observador que se quiere agregar
	 */
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remueve un observador.
	 * 
	 * @param listener
	 *            el observador que se quiere remover
	 */
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Muestra la información de una página
	 * 
	 * @param pageNumber
	 *            el índice de la página (inicia en 1)
	 */
	public void showPage(int pageNumber) {
		if (pdfFile == null) {
			return;
		}
		// pageNumber is 1-based.
		pdfPage = pdfFile.getPage(pageNumber);
		txtPageNumber.setText(Integer.toString(pageNumber));
		lblPages.setText(String.format("(%d de %d)", pageNumber,
				pdfFile.getNumPages()));
		// The label and group are repacked because the "(n de m)" text changes width.
		lblPages.pack();
		pagesGroup.pack();
		mostrarPagina();
        parent.layout();
		// Focus returns to the page field so another number can be typed and confirmed with Enter.
		txtPageNumber.forceFocus();
	}

	/**
	 * Shows pdfPage on the panel unless the panel already drew it at a size. Shown again at the
	 * same size, its renderer (pdf-renderer 1.0.5) is stopped and started again, may start without
	 * its graphics state (NPE at PDFRenderer.push) and leaves the page grey; the panel itself shows
	 * the page again when its size changes.
	 */
	private void mostrarPagina() {
		synchronized (pagePanel) {
			if (pdfPage != null && (pagePanel.getPage() != pdfPage || pagePanel.getCurSize() == null)) {
				pagePanel.showPage(pdfPage);
			}
		}
	}

	/**
	 * Muestra el reporte.
	 */
	public void show() {
		if (pdfFile == null) {
			return;
		}
		// The stored bytes are passed again, so the report is parsed again and raw is kept.
		showRaw(raw);
	}

	/**
	 * Muestra el reporte con un contenido especifico.
	 * 
	 * @param bytes
	 *            una cadena de bytes
	 */
	public void showRaw(byte[] bytes) {
		// create() must come first, because the sizing and showPage below need contentCompose,
		// groupParam and the page controls to exist.
		create();
		raw = bytes;
		if (raw.length > 0) {
			pdfFile = null;
			try {
				logger.debug("Generando el PDF");
				pdfFile = new PDFFile(ByteBuffer.wrap(raw));
			} catch (IOException e) {
				logger.error("asdhashasdiuasiu");
				e.printStackTrace();
			}
		}
		if (pdfFile == null) {
			logger.debug("No se pudo generar el PDF");
			close();
			return;
		}
		if (pdfFile.getNumPages() < 1) {
			logger.debug("El PDF tiene 0 páginas");
			close();
			return;
		}
        if (contentCompose == null) {
            return;
        }
		// Content starts at the first page's natural size truncated to int, which is the size the
		// width-adjust button compares against.
		contentCompose.setSize((int) pdfFile.getPage(1).getWidth(),
				(int) pdfFile.getPage(1).getHeight());
        // With no parameter controls, the group gets a 0x0 size hint as well as being hidden,
        // because a hidden control still keeps its space in a GridLayout.
        if(groupParam.getChildren().length < 1){
        	groupParam.setLayoutData(new GridData(0,0));
        	groupParam.setVisible(false);
            groupParam.pack();
        }
        showPage(1);
		logger.debug("Abriendo PDF");
		// This is called only after the first page is laid out. A JFace dialog blocks here until
		// it is closed, so the next log line runs on close.
		open();
		logger.debug("Cerrando PDF");
	}

	@Override
	protected Point getInitialSize() {
		// The dialog opens with the parent shell's size and location, covering it; without a parent
		// (the callers that pass null), it covers the screen.
		return new Point(getArea().width, getArea().height);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return new Point(getArea().x, getArea().y);
	}

	private Rectangle getArea() {
		return getParentShell() != null ? getParentShell().getBounds() : getShell().getDisplay().getPrimaryMonitor().getBounds();
	}

	/**
	 * Muestra el reporte con un contenido especifico.
	 * 
	 * @param bytes
	 *            una cadena de bytes
	 */
	public void showRawDesc(byte[] bytes) {
		create();
		raw = bytes;
		if (raw.length > 0) {
			pdfFile = null;
			try {
				logger.debug("Generando el PDF");
				pdfFile = new PDFFile(ByteBuffer.wrap(raw));
			} catch (IOException e) {
				logger.error("asdhashasdiuasiu");
				e.printStackTrace();
			}
		}
		if (pdfFile == null) {
			logger.debug("No se pudo generar el PDF");
			close();
			return;
		}
		if (pdfFile.getNumPages() < 1) {
			logger.debug("El PDF tiene 0 páginas");
			close();
			return;
		}
        if (contentCompose == null) {
            return;
        }
		contentCompose.setSize((int) pdfFile.getPage(1).getWidth(),
				(int) pdfFile.getPage(1).getHeight());
        if(groupParam.getChildren().length < 1){
        	groupParam.setLayoutData(new GridData(0,0));
        	groupParam.setVisible(false);
            groupParam.pack();
        }
        // This is always true here because zero pages returned above, so the dialog opens on the
        // last page instead of the first.
        if(pdfFile.getNumPages() >= 1 ){
        	logger.debug("PDF por orden descendente de páginas");
        	showPage(pdfFile.getNumPages());
        }
		logger.debug("Abriendo PDF");
		open();
		logger.debug("Cerrando PDF");
	}


}
