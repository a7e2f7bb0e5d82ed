/*
 * Prints PDF content, given as a byte array, to a Java print service. PDFBox loads the document
 * and PDFPrintable renders it, wrapped in a Book that applies one PageFormat to every page.
 * printPDF3nStar uses a fixed 80 mm wide paper with no margins. printPDF starts from the printer's
 * default page and sizes the imageable area from the first page as read by PDFFile. Both methods
 * take their request attributes from getPrintAttributes, and the caller usually gets the service
 * from lookup first.
 */
package com.brinovik.ftpos.spool.pdf;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;

public class PDFPrintHelper {

	/**
	 * Millimetres per inch, the divisor in mm2inches.
	 */
	private static final float INCH2MM = 25.4f;
	/**
	 * Points per inch, the unit used by java.awt.print Paper sizes.
	 */
	private static final float INCH2POINT = 72f;

	private static float mm2inches(float mm) {
		return mm / INCH2MM;
	}

	/**
	 * Converts through inches, for example 80 mm / 25.4 = 3.1496 in, times 72 = about 226.8
	 * points.
	 */
	public static float mm2points(float mm) {
		return mm2inches(mm) * INCH2POINT;
	}

	/**
	 * Each page of the document is printed on the same portrait paper, 80 mm wide and 3276 mm tall
	 * (about 226.8 by 9286.3 points). The document is closed in the finally block whether printing
	 * succeeds or throws.
	 */
	public static void printPDF3nStar(String title, byte[] pdfContent, PrintService service) throws IOException, PrinterException {

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);

		float widthPoints = mm2points(80.0f);
		float heightPoints = mm2points(3276.0f);

		Paper paper = new Paper();
		paper.setSize(widthPoints, heightPoints);
		// An imageable area starting at 0,0 with the full paper size leaves no margin on any side.
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());

		PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(PageFormat.PORTRAIT);

		Book book = new Book();

		PDDocument document = PDDocument.load(pdfContent);
		try {
		// Appending with the page count registers the same printable and format once per page, and
		// PDFPrintable draws whichever page index the job asks for.
		book.append(new PDFPrintable(document), pageFormat, document.getNumberOfPages());

		job.setPageable(book);

		PrintRequestAttributeSet printAttributes = getPrintAttributes(title);
		job.print(printAttributes);
		} finally {
			document.close();
		}

	}

	/**
	 * @param pdfContent
	 *            Contenido en formato PDF del documento a imprimir
	 * @param orientation
	 *            {@link PageFormat#LANDSCAPE}, {@link PageFormat#PORTRAIT} o {@link PageFormat#ORIENTATION_UNKNOWN}
	 * @param service
	 *            impresora a utilizar para enviar el trabajo de impresion
	 * @throws IOException
	 *             si no pudo procesar el contenido PDF
	 * @throws PrinterException
	 *             si fallo la impresion en {@link PrinterJob#print(PrintRequestAttributeSet)}
	 */
	public static void printPDF(String title, byte[] pdfContent, int orientation, PrintService service) throws IOException, PrinterException {

		// The bytes are parsed twice: PDFFile is used only to read the first page's size, while
		// the PDDocument does the rendering and is closed in the finally block.
		PDFFile file = new PDFFile(ByteBuffer.wrap(pdfContent));
		PDDocument document = PDDocument.load(pdfContent);
		try {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);

		PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
		pf.setOrientation(orientation);

		// PageFormat.getPaper returns a copy, so the imageable area set below takes effect only
		// through the setPaper call further down.
		Paper paper = pf.getPaper();
		pf.getPaper().getWidth();

		PDFPage firstPage = file.getPage(0);

		// If no first page is returned, the imageable area falls back to the page format's own
		// full width and height.
		if (null != firstPage) {
			paper.setImageableArea(0, 0, firstPage.getWidth(), firstPage.getHeight());
		} else {
			paper.setImageableArea(0, 0, pf.getWidth(), pf.getHeight());
		}

		pf.setPaper(paper);

		Book book = new Book();
		// Every page uses pf, so the imageable area taken from the first page applies to all
		// pages.
		book.append(new PDFPrintable(document), pf, document.getNumberOfPages());
		job.setPageable(book);

		PrintRequestAttributeSet printAttributes = getPrintAttributes(title);

		job.print(printAttributes);
		} finally {
			document.close();
		}
	}

	/**
	 * Returns the first installed service whose name contains the given text, ignoring case; for
	 * example "pos-80" matches a service named "POS-80". Returns null when none matches, and
	 * printer must not be null.
	 */
	public static PrintService lookup(String printer) {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

		for (PrintService s : services) {
			if (s.getName().toLowerCase().contains(printer.toLowerCase())) {
				return s;
			}
		}
		return null;
	}

	public static PrintRequestAttributeSet getPrintAttributes(String titulo) {
		PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();
		// A single copy is requested, and the job is named with the title using the default
		// locale, since the locale is null.
		printAttributes.add(new Copies(1));
		printAttributes.add(new JobName(titulo, null));
		return printAttributes;
	}

	/**
	 * Metodo de utilidad que imprime por consola los nombres de las impresoras instaladas
	 */
	private static void listInstalledPrinters() {

		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

		for (PrintService s : services) {
			System.out.println(s.getName());
		}

	}

	/**
	 * The buffer is sized from the file length cast to int, so the file must fit in an int-sized
	 * array.
	 */
	private static byte[] readBytesFromFile(File pdfFile) throws FileNotFoundException, IOException {
		byte[] pdfRaw = null;
		InputStream fis = null;
		fis = new FileInputStream(pdfFile);
		pdfRaw = new byte[(int) pdfFile.length()];

		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than asked, so the loop reads until the buffer is
		// full or read returns -1 at end of stream.
		while (offset < pdfRaw.length && (numRead = fis.read(pdfRaw, offset, pdfRaw.length - offset)) >= 0) {
			offset += numRead;
		}

		fis.close();
		return pdfRaw;
	}

	public static void main(String[] args) throws IOException, PrinterException {

		listInstalledPrinters();

		String pdfFilePath = "/home/usuario1/Descargas/2015-08-31.155618.PVF-POS_VENTA_CON_FACTURA.FACTURA_DE_VENTA_POS.0001-00000033.pdf";
		pdfFilePath = "/home/usuario2/Escritorio/Impresoras/ImpresionConLogo/IBMPlexMono-Light.ttf.pdf";

		File pdfFile = new File(pdfFilePath);
		byte[] pdfRaw = readBytesFromFile(pdfFile);

		PrintService service = PDFPrintHelper.lookup("Hewlett-Packard-HP-LaserJet-Professional-P1102w");
		// Only this last lookup is used for printing, and it is null if no service name contains
		// "POS-80".
		service = PDFPrintHelper.lookup("POS-80");

		// 1 = PageFormat.PORTRAIT
		PDFPrintHelper.printPDF("test JR", pdfRaw, 1, service);
	}

}
