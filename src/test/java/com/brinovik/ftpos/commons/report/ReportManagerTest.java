/*
 * Compiles a jrxml from the spool bundle into a temporary folder and points ReportManager's static
 * path fields at that folder. It then renders a list of beans with execute and reads the PDF's
 * text back with PDFBox. Each test compiles its own report through reportes before executing,
 * because the folder is new per test. The path fields are static, so the values set here stay for
 * the rest of the JVM.
 */
package com.brinovik.ftpos.commons.report;

import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.productos.views.EtiquetaDeProducto;
import com.brinovik.ftpos.plugin.productos.views.ProductoGridRow;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.spool.ImpresionRaw;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The labels of the product query (the report of RPT_GENERAR_ETIQUETAS_PRODUCTO, etiquetas.jasper, compiled from
 * the spool bundle's etiquetas.jrxml as the build does) are rendered by ReportManager into the PDF that the report
 * viewer shows; so is the price list of the rows marked in the product query (RPT_PRODUCTOS_PRECIOS,
 * preciosProductos.jasper).
 */
public class ReportManagerTest {

	/**
	 * JUnit creates and deletes this folder around each test.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** The report manager, with the report compiled from the spool bundle's jrxml as the build does. */
	private ReportManager reportes(String reporte) throws Exception {
		// The jrxml path is relative, so the tests must run from the directory that holds 002_com.
		JasperCompileManager.compileReportToFile(
				"002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/rpt/" + reporte + ".jrxml",
				new File(carpeta.getRoot(), reporte + ".jasper").getPath());
		// Root, service and reports paths all become the temporary folder with a trailing
		// separator, so the file name set on the ImpresionRaw is found directly inside it.
		ReportManager.PATH_ROOT = ReportManager.PATH_SERVICE = carpeta.getRoot().getPath() + File.separator;
		ReportManager.PATH_REPORTS = ReportManager.PATH_SERVICE;
		ReportManager reportes = new ReportManager();
		// The private jasperReportsContext field of this new instance is given a plain
		// SimpleJasperReportsContext by reflection.
		Field contexto = ReportManager.class.getDeclaredField("jasperReportsContext");
		contexto.setAccessible(true);
		contexto.set(reportes, new SimpleJasperReportsContext());
		return reportes;
	}

	@Test
	public void theLabelsReportIsRenderedAsAPdfOfItsRows() throws Exception {
		ReportManager reportes = reportes("etiquetas");
		ImpresionRaw etiquetas = new ImpresionRaw();
		etiquetas.setReportFileName("etiquetas.jasper");

		// No report parameters; the two labels are the report's rows. The second label has OFERTA
		// in its third argument, and both leave the fourth null.
		byte[] pdf = reportes.execute(etiquetas, new HashMap<String, Object>(), Arrays.asList(
				new EtiquetaDeProducto("Ibuprofeno 400 mg", "$ 1.500,00", null, null, "PRECIO SIN IMPUESTOS NAC. $ 1.239,67"),
				new EtiquetaDeProducto("Paracetamol 500 mg", "$ 980,50", "OFERTA", null, "PRECIO SIN IMPUESTOS NAC. $ 810,33")));

		try (PDDocument documento = PDDocument.load(pdf)) {
			// Carriage returns are removed so the newline-based checks hold on either line-ending
			// style.
			String texto = new PDFTextStripper().getText(documento).replace("\r", "");
			// The first label prints description, price and tax-free price, one per line, with
			// nothing between for its null arguments.
			assertTrue(texto, texto.startsWith("Ibuprofeno 400 mg\n$ 1.500,00\nPRECIO SIN IMPUESTOS NAC. $ 1.239,67\n"));
			assertTrue(texto, texto.contains("Paracetamol 500 mg\n$ 980,50\nOFERTA\n"));
		}
	}

	@Test
	public void thePriceListIsRenderedAsAPdfOfTheMarkedRows() throws Exception {
		ReportManager reportes = reportes("preciosProductos");
		ImpresionRaw precios = new ImpresionRaw();
		precios.setReportFileName("preciosProductos.jasper");
		Producto producto = new Producto();
		producto.setDescripcion("Alcohol en gel, 250 ml");
		producto.setNodoPorProductoPrecio(new NodoPorProductoPrecio());
		// The price 2300.00 is expected in the text as 2.300.00.
		producto.getNodoPorProductoPrecio().setPrecioVenta(new BigDecimal("2300.00"));

		byte[] pdf = reportes.execute(precios, new HashMap<String, Object>(), Arrays.asList(new ProductoGridRow(producto, null, null)));

		try (PDDocument documento = PDDocument.load(pdf)) {
			String texto = new PDFTextStripper().getText(documento).replace("\r", "");
			// (?s) lets the dot span newlines: the title comes first, and the marked row's
			// description and price follow later on one line.
			assertTrue(texto, texto.matches("(?s)Precios de Productos\n.*Alcohol en gel, 250 ml 2.300.00\n.*"));
		}
	}
}
