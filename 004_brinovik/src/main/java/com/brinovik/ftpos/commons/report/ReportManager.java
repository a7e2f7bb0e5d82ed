/*
 * Builds PDF reports from compiled JasperReports files and either shows them in an SWT dialog or
 * hands the bytes to the print manager. init sets up an Arial font context and resolves the spool
 * plugin's directory into the static PATH_ROOT, PATH_SERVICE and PATH_REPORTS. checkState blocks
 * report generation until all three paths are set. Public execute, show and print methods look up
 * an ImpresionRaw configuration by action name, then call one of two private execute methods. One
 * fills the report from a JDBC connection taken from the local session, the other from a list of
 * beans. The local session and print manager must be injected through their setters before any
 * report call.
 */
package com.brinovik.ftpos.commons.report;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.report.csv.CsvFileWriter;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftweb.spool.ImpresionRaw;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.engine.fonts.SimpleFontFace;
import net.sf.jasperreports.engine.fonts.SimpleFontFamily;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class ReportManager implements IReportManager {

	private static transient Logger logger = Logger.getLogger(ReportManager.class);
	/**
	 * Injected collaborators stay null until their setters run; the connection-based execute reads
	 * localSession directly rather than through its getter.
	 */
	private ILocalSession localSession = null;
	private IImpresionManager impresionManager = null;
	private IDispositivoManager dispositivoManager = null;
	/**
	 * Stays null if init returns early at the fonts bundle check, and is used by both private
	 * execute methods when filling reports.
	 */
	private SimpleJasperReportsContext jasperReportsContext;

	/**
	 * Static, so every instance shares the paths set by whichever init ran last; they stay null
	 * until init reaches them.
	 */
	public static String PATH_ROOT;
	public static String PATH_SERVICE;
	public static String PATH_REPORTS;

	public ReportManager() {
	}

	/**
	 * Fonts are set up before the paths, so a missing fonts bundle returns before any path is
	 * assigned, and checkState then rejects every later report.
	 */
	public void init() {
		try {
			Bundle bundleFonts = Platform.getBundle("com.brinovik.ft.jaspers");
			if (bundleFonts == null) {
				logger.error("Error al inicializar el ReportManager ni sus fonts. No se podrán imprimir reportes.");
				return;
			}

			// toFileURL turns the bundle root into a file-system URL, so it can be wrapped in a
			// File and walked with getParentFile.
			URL fileUrlFonts = FileLocator.toFileURL(bundleFonts.getEntry(""));
			File fileFonts = new File(fileUrlFonts.getPath());

			String fontsPath = fileFonts.getAbsolutePath();
			// The trailing separator lets names be appended directly, e.g. "/opt/x/jaspers"
			// becomes "/opt/x/jaspers/src/main/resources/fonts/".
			if (!fontsPath.endsWith(File.separator)) {
				fontsPath += File.separator;
			}

			fontsPath += "src" + File.separator + "main" + File.separator + "resources" + File.separator + "fonts"
					+ File.separator;

			jasperReportsContext = new SimpleJasperReportsContext();

			SimpleFontFamily fontFamily = new SimpleFontFamily(jasperReportsContext);
			fontFamily.setName("Arial");

			// Embedding with Identity-H puts the TTF glyphs inside the PDF, so output does not
			// depend on fonts installed where it is opened.
			fontFamily.setPdfEmbedded(true);
			fontFamily.setPdfEncoding("Identity-H");

			SimpleFontFace regular = new SimpleFontFace(jasperReportsContext);
			regular.setTtf(fontsPath + "brinovik_arial" + File.separator + "arial.ttf");
			fontFamily.setNormalFace(regular);

			// The family is registered only in this context, so reports render with this Arial
			// only when filled through jasperReportsContext.
			jasperReportsContext.setExtensions(FontFamily.class, Arrays.asList(fontFamily));

			Bundle bundle = Platform.getBundle("com.brinovik.ftpos.service.spool");
			if (bundle == null) {
				logger.error("Error al inicializar el ReportManager. No se podrán imprimir reportes.");
				return;
			}

			// dentro del directorio PATH_SERVICE/resources/rpt estan
			// posicionados los reportes
			URL resourceUrl = bundle.getEntry("");
			URL fileUrl = FileLocator.toFileURL(resourceUrl);
			File file = new File(fileUrl.getPath());

			PATH_SERVICE = file.getAbsolutePath();
			if (!PATH_SERVICE.endsWith(File.separator)) {
				PATH_SERVICE += File.separator;
			}

			// PATH_ROOT queda dos niveles por encima del directorio del plugin
			PATH_ROOT = file.getParentFile().getParentFile().getAbsolutePath();
			if (!PATH_ROOT.endsWith(File.separator)) {
				PATH_ROOT += File.separator;
			}

			// concateno la "resources" que tiene la carpeta "rpt" al path del
			// servicio
			PATH_REPORTS = PATH_SERVICE + "resources" + File.separator + "rpt" + File.separator;
		} catch (Exception e) {
			// An exception part way through can leave PATH_SERVICE set but PATH_REPORTS null, and
			// checkState still rejects that state.
			logger.error("Imposible determinar path", e);
		}
	}

	/**
	 * Callers inside execute catch the thrown RuntimeException and log it, so there the failure
	 * shows up only as a null result.
	 */
	public static void checkState() {
		if (PATH_SERVICE != null && PATH_ROOT != null && PATH_REPORTS != null) {
			return;
		}

		final String errorMsg = "Plugin com.brinovik.ftpos.service.spool no inicializado. Imposible realizar impresiones. Comuníquese con Soporte Técnico";
		logger.error(errorMsg);
		throw new RuntimeException(errorMsg);
	}

	@Override
	public byte[] execute(String accion, Map<?, ?> parameters) {
		// Returns null both when the action has no configuration and when report generation fails
		// inside the private execute.
		ImpresionRaw config = getImpresionManager().getImpresionRaw(accion);
		if (config == null) {
			logger.warn("Reporte " + accion + " no configurado");
			return null;
		}
		return execute(config, parameters);
	}

	@Override
	public byte[] execute(String accion, Map<?, ?> parameters, List<?> dataSource) {
		ImpresionRaw config = getImpresionManager().getImpresionRaw(accion);
		if (config == null) {
			logger.warn("Reporte " + accion + " no configurado");
			return null;
		}
		return execute(config, parameters, dataSource);
	}

	@Override
	public byte[] execute(ImpresionRaw config, Map<?, ?> parameters) {
		// The config must not be null; its timeout is passed on in minutes.
		return execute(config.getReportFileName(), parameters, config.getTimeout());
	}

	@Override
	public byte[] execute(ImpresionRaw config, Map<?, ?> parameters, List<?> dataSource) {
		return execute(config.getReportFileName(), parameters, config.getTimeout(), dataSource);
	}

	@Override
	public void showReport(Map<String, Object> params, final Acciones accion, Shell shell) {
		// Nothing is shown when the report could not be generated or the action is not configured.
		final byte[] raw = execute(accion.toString(), params);
		if (raw != null) {

			// The configuration is looked up again for its title; a non-null raw means the lookup
			// already succeeded once.
			final ImpresionRaw impresionRaw = getImpresionManager().getImpresionRaw(accion.toString());
			final String titulo = impresionRaw.getTitle();

			final ReportDialog reportDialog = new ReportDialog(shell, titulo);

			reportDialog.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the print button triggers printing; other dialog buttons are ignored by
					// this listener.
					if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
						logger.trace(
								new StringBuilder().append("Se presionó Imprimir en el visor de reporte \"").append(titulo).append("\".").toString());
						printReport(accion, raw);
					}
				}
			});
			reportDialog.showRaw(raw);
		}
	}

	@Override
	public void showReportDesc(Map<String, Object> params, final Acciones accion, Shell shell) {
		final byte[] raw = execute(accion.toString(), params);
		if (raw != null) {

			final ImpresionRaw impresionRaw = getImpresionManager().getImpresionRaw(accion.toString());
			final String titulo = impresionRaw.getTitle();

			final ReportDialog reportDialog = new ReportDialog(shell, titulo);

			reportDialog.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
						logger.trace(
								new StringBuilder().append("Se presionó Imprimir en el visor de reporte \"").append(titulo).append("\".").toString());
						printReport(accion, raw);
					}
				}
			});
			// Same flow as showReport, except the bytes are shown through showRawDesc.
			reportDialog.showRawDesc(raw);
		}
	}

	@Override
	public void showReport(Map<String, Object> params, final Acciones accion) {
		// Passes a null shell as the dialog parent.
		this.showReport(params, accion, null);
	}

	/**
	 * Must run on the SWT UI thread, because Display.getCurrent() returns null on other threads;
	 * printing happens only if the user is authorized for the action.
	 */
	public void printReport(final Acciones accion, byte[] raw) {

		// ValidacionPermiso imprimir
		if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Impresión de Reporte", accion.toString())) {
			print(accion.toString(), raw);
		}
	}

	@Override
	public void print(String accion, String text, Short versionPlantilla) {
		print(accion, null, text, versionPlantilla);
	}

	@Override
	public void print(String accion, byte[] raw) {
		print(accion, raw, null, null);
	}

	@Override
	public void print(String accion, String text) {
		print(accion, null, text, null);
	}

	/**
	 * Returns silently when there is neither raw data nor non-blank text; text prints pass raw as
	 * null and byte prints pass text as null.
	 */
	private void print(String accion, byte[] raw, String text, Short versionPlantilla) {
		if (raw == null && StringUtils.isBlank(text)) {
			return;
		}

		ImpresionRaw config = getImpresionManager().getImpresionRaw(accion);
		if (config == null) {
			logger.warn("Reporte " + accion + " no configurado");
		} else {
			getImpresionManager().imprimir(getLocalSession().getPuestoVenta(), getLocalSession().getUsuarioSecundario(), config, raw, text,
					versionPlantilla);
		}
	}

	@Override
	public void print(String accion, Map<?, ?> parameters) {
		ImpresionRaw config = getImpresionManager().getImpresionRaw(accion);
		if (config == null) {
			logger.warn("Reporte " + accion + " no configurado");
		} else {
			print(config, parameters);
		}
	}

	@Override
	public void print(ImpresionRaw config, Map<?, ?> parameters) {
		// Uses the connection-based fill; a failed report returns null and nothing is sent to the
		// printer.
		byte[] raw = execute(config.getReportFileName(), parameters, config.getTimeout());
		if (raw == null) {
			return;
		}

		// This imprimir overload takes no template version, unlike the private print above.
		this.getImpresionManager().imprimir(getLocalSession().getPuestoVenta(), getLocalSession().getUsuarioSecundario(), config, raw, null);
	}

	/**
	 * The caller's parameter map is cast and changed in place: REPORT_PATH, nodo_id and, when an
	 * image exists, logoImagen are added. It must therefore be mutable and accept String keys.
	 */
	private byte[] execute(String reportFileName, Map<?, ?> parameters, Integer timeout) {
		byte[] raw = null;

		try {
			checkState();

			// ARMO EL REPORT
			JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromFile(PATH_REPORTS + reportFileName);
			if (timeout != null && timeout > 0) {
				jasperReport.setProperty("net.sf.jasperreports.governor.timeout.enabled", "true");
				// The timeout is configured in minutes and the governor takes milliseconds, e.g. 5
				// becomes 300000.
				jasperReport.setProperty("net.sf.jasperreports.governor.timeout", String.valueOf(timeout * 60000));
			}

			// GENERO EL REPORTE
			Connection connection = getLocalSession().getDataSource().getConnection();
			JasperPrint jasperPrint;
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> parametersCM = (Map<String, Object>) parameters;

				parametersCM.put("REPORT_PATH", PATH_REPORTS);
				// Without a configured node image the logo parameter is simply left out, and the
				// report fills without it.
				if (localSession.getNodoSesion().getImagen() != null) {
					parametersCM.put("logoImagen", new ByteArrayInputStream(localSession.getNodoSesion().getImagen().getThumbnail()));
				} else {
					logger.warn("No se encontro ninguna imagen configurada a ningun nivel para el nodo: "
							+ localSession.getNodoSesion().getNombreCorto());
				}
				// The node id is passed as a String, so report queries receive it as text.
				parametersCM.put("nodo_id", this.localSession.getNodoSesion().getId().toString());
				jasperPrint = JasperFillManager.getInstance(jasperReportsContext).fill(jasperReport, parametersCM, connection);
			} finally {
				connection.close();
			}

			// convierto el report a pdf
			raw = JasperExportManager.exportReportToPdf(jasperPrint);
		} catch (Exception e) {
			// Any failure, including checkState, a missing report file or an SQL error, ends here
			// and the method returns null.
			logger.error("Imposible ejecutar reporte " + reportFileName, e);
		}

		return raw;
	}

	/**
	 * Fills from the given beans instead of a database connection; it adds no REPORT_PATH, logo or
	 * node parameters to the map.
	 */
	private byte[] execute(String reportFileName, Map<?, ?> parameters, Integer timeout, List<?> inputData) {
		byte[] raw = null;

		try {
			checkState();

			// ARMO EL REPORT
			JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromFile(PATH_REPORTS + reportFileName);
			if (timeout != null && timeout > 0) {
				jasperReport.setProperty("net.sf.jasperreports.governor.timeout.enabled", "true");
				jasperReport.setProperty("net.sf.jasperreports.governor.timeout", String.valueOf(timeout * 60000));
			}

			// GENERO EL REPORTE USANDO COLLECTION DATASOURCE
			JRDataSource JRDatasource = new JRBeanCollectionDataSource((Collection<?>) inputData, true);

			JasperPrint jasperPrint = JasperFillManager.getInstance(jasperReportsContext).fill(jasperReport, (Map<String, Object>) parameters,
					JRDatasource);

			// convierto el report a pdf
			raw = JasperExportManager.exportReportToPdf(jasperPrint);
		} catch (Exception e) {
			logger.error("Imposible ejecutar reporte " + reportFileName, e);
		}

		return raw;
	}

	@Override
	public void printCsv(String fileName, Iterable<String> csvHeaderIterable, Iterable<Iterable<Object>> inputIterable) {
		try {
			// Write errors are logged and rethrown unchecked, so the caller learns the file was
			// not produced.
			CsvFileWriter.writeCsvFile(fileName, csvHeaderIterable, inputIterable);
		} catch (IOException e) {
			logger.error("Imposible imprimir csv " + fileName, e);
			throw new RuntimeException("Imposible imprimir csv " + fileName, e);
		}
	}

	/**
	 * Must be called before any connection-based report or print, which read the session's data
	 * source, node and sales point.
	 */
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	@Override
	public IImpresionManager getImpresionManager() {
		return impresionManager;
	}

	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	@Override
	public IDispositivoManager getDispositivoManager() {
		return dispositivoManager;
	}

	public void setDispositivoManager(IDispositivoManager dispositivoManager) {
		this.dispositivoManager = dispositivoManager;
	}
}
