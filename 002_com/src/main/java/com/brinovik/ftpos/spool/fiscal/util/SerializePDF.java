/*
 * Renders a line-based receipt template into a single-page PDF with iText, and offers a second
 * pass that crops a finished PDF to its text. getPDFValue first resets and reloads the shared
 * static state: fonts, company logos, the label image and the tax-receipt QR image. It then sizes
 * the page from the device settings or from a row count, and walks the template line by line,
 * turning markup tags into paragraphs, images and barcodes. The barcode helpers pad aligned
 * barcodes with spaces computed from per-type character widths. All state lives in static fields
 * that each call overwrites, so the getters reflect the most recent render.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BarcodeEAN;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.TextMarginFinder;
import com.brinovik.ftpos.commons.os.OsHelper;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.DatosComprobanteAFIP;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.util.ImageUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class SerializePDF {
	
	private static transient Logger logger = Logger.getLogger(SerializePDF.class); 
	
	/**
	 * setearFuentes fills these fonts on every render, and each one stays null if its file fails
	 * to load.
	 */
	private static Font fontRegular = null; 
	private static Font fontRgSemiBold = null; 
	private static Font fontRgBold = null;
	private static Font fontItalic = null;
	private static Font fontItSemiBold = null; 
	private static Font fontItBold= null;
	private static Font fontBigRegular = null;
	
	/**
	 * These are point sizes. The regular text size depends on the OS in setearFuentes, and the
	 * big-regular size is used only on Unix; elsewhere the bold size is used instead.
	 */
	private static int tamFontBigRegular = 10;
	private static int tamFontRegular8 = 8; // Windows
	private static int tamFontRegular7 = 7; // Linux
	private static int tamFontRgSemiBold = 8;
	private static int tamFontRgBold = 12;
	private static int tamFontItalic = 8;
	private static int tamFontItSemiBold = 8;
	private static int tamFontItBold = 12;
	
	/**
	 * These are barcode fonts; the {cb1} to {cb4} tags use the first four, each sized by the
	 * matching tamFont field below.
	 */
	private static Font fontCode39Hoch = null;
	private static Font fontCode39 = null;
	private static Font fontBarCode = null;
	private static Font fontFree3of9 = null;
	private static Font fontCode128 = null;
	private static Font fontEAN13 = null;
	
	private static int tamFontCode39Hoch = 26;
	private static int tamFontCode39 = 12;
	private static int tamFontBarCode = 50;
	private static int tamFontFree3of9 = 28;
	private static int tamFontCode128 = 22;
	private static int tamFontEAN13 = 35;
	
	/**
	 * Images are resolved per render. A template line naming logo1 to logo5, or the QR tag, adds
	 * the matching image only when it is not null.
	 */
	private static Image logo1Empresa = null;
	private static Image logo2Empresa = null;
	private static Image logo3Empresa = null;
	private static Image logo4Empresa = null;
	private static Image logo5Empresa = null;
	private static Image qrDataCmpAFIP = null;
	/**
	 * Rows the QR image takes in totalFilas; obtenerQrAfip sets it from the scale parameter, and
	 * it is reset to 0 before each render.
	 */
	private static int cantidadFilasQR;
	
	
	/**
	 * Width of one normal-font character on wide devices (more than 42 columns) and on narrow
	 * ones; espaciosDerecho uses it to turn leftover width into a count of spaces.
	 */
	private static final float ANCHO_TEXTO_NORMAL_48 = 1.487f;
	private static final float ANCHO_TEXTO_NORMAL_42 = 1.655f;
	
	/**
	 * Default page length, also used when the device's numeric page length converts to zero or
	 * less.
	 */
	private static final float LARGO_MAXIMO_3nStar = 9286.299f;
	/**
	 * Fixed page width given to the page rectangle in getPDFValue.
	 */
	private static final float ANCHO_NORMAL = 226.77165f;
	private static final float AJUSTE_PDF = 2.8346457f;
	
	/**
	 * Holds only static members, so no instances are made.
	 */
	private SerializePDF() {
		

	}
	
	

	
	/**
	 * Builds the PDF at archivoPDFdestino and returns the closed Document, or null if any
	 * Throwable escapes. The four setup calls must run first because totalFilas reads the logos
	 * and QR rows they load.
	 */
	public static Document getPDFValue(File archivoPDFdestino, String template, OperacionValorAdapter ovb, Dispositivo dispositivo, ICoreManager coreManager)  {
		Document docPDFDestino = null;
		
		try {
			
			setImagenesPDF();			
			
			 setearFuentes(coreManager);
			 
			 setearImagenQR(ovb);
			 
			 cargarLogosEmpresa(coreManager);
			
			docPDFDestino = new Document();
			
			float multiplicador = 2.8346457f;
			
			float largoPDF = LARGO_MAXIMO_3nStar;
			
			String largoPagina = dispositivo.getLongitudPagina();
			
			// StringUtils.isNumeric accepts only digits, so a value like 80.5 or -10 goes to the
			// row-based length. A digit string is scaled (for example, 100 gives 283.46), and a
			// value such as 0 falls back to the default.
			if (StringUtils.isNotBlank(largoPagina) && StringUtils.isNumeric(largoPagina)) {			                    
				
				largoPDF = new Float(largoPagina)*multiplicador;
				
				if (largoPDF <= 0) {
					largoPDF = LARGO_MAXIMO_3nStar;					                    					
				}
				
			} else {
				
				// The row-based length is the row height times totalFilas, plus 10%. For example,
				// a row length of 10 and 50 rows gives 500, then 550.
				largoPDF = (float) (dispositivo.getLongitudFila().doubleValue()*totalFilas(template, dispositivo));
				largoPDF = (float) (largoPDF*1.1);
			}
			
			
			Rectangle rect = new Rectangle(0, 0, ANCHO_NORMAL, largoPDF);	
			docPDFDestino.setPageSize(rect);
						

			// The writer is bound before open, and the {cb5} and {cb6} branches draw their barcode
			// templates through it.
			PdfWriter pdfWriter = PdfWriter.getInstance(docPDFDestino,  new FileOutputStream(archivoPDFdestino));						
			
			// Only the left margin comes from the device; the top, right and bottom margins are
			// zero.
			docPDFDestino.setMargins(dispositivo.getMargenIzquierdo().shortValue(), 0, 0, 0); 
			docPDFDestino.open();			
			
			Paragraph lineaPDF = null;				
			
			// Each template line goes to the first branch whose marker it contains, ignoring case.
			// A line holding both {b} and a barcode tag is therefore printed as bold text.
			for (String linea : template.split("\\n")) {													
			
				// A line naming a logo or the QR is replaced by the image alone, and the rest of
				// its text is not printed. Nothing is added when the image is null.
				if (StringUtils.containsIgnoreCase(linea, "logo1")) {
					if (getLogo1Empresa() != null) {
						docPDFDestino.add(getLogo1Empresa());
					}
					
				} else if (StringUtils.containsIgnoreCase(linea, "logo2")) {						
					if (getLogo2Empresa() != null) {
						docPDFDestino.add(getLogo2Empresa());				
					}
					
				} else if (StringUtils.containsIgnoreCase(linea, "logo3")) {
					
					if (getLogo3Empresa() != null) {
						docPDFDestino.add(getLogo3Empresa());
					}
					
				} else if (StringUtils.containsIgnoreCase(linea, "logo4")) {
					
					if (getLogo4Empresa() != null) {
						docPDFDestino.add(getLogo4Empresa());
					}
					
				} else if (StringUtils.containsIgnoreCase(linea, "logo5")) {
					
					if (getLogo5Empresa() != null) {
						docPDFDestino.add(getLogo5Empresa());
					}	
				} else if (StringUtils.containsIgnoreCase(linea, "qrAfipRg4892")) {
					
					if (getQrAfip() != null) {
						docPDFDestino.add(getQrAfip());
					}	
					
				} else if (StringUtils.containsIgnoreCase(linea,"\033m")) {					
					linea = "";
					
				} else if (StringUtils.containsIgnoreCase(linea,"{b}")) {	
					
					String lineaTmp = linea.replace("{/b}", "");
					lineaTmp = lineaTmp.replace("{b}", "");
					
					Font fuente =   getFontRgSemiBold();
					
					if (StringUtils.containsIgnoreCase(lineaTmp,"{big}")) {	
						lineaTmp = lineaTmp.replace("{/big}", "");
						lineaTmp = lineaTmp.replace("{big}", "");		
						fuente = getFontRgBold();
					}
												
					lineaPDF = new Paragraph(lineaTmp, fuente);
					docPDFDestino.add(lineaPDF);
				
				}  else if (StringUtils.containsIgnoreCase(linea,"{big}")) {	
					
					String lineaTmp = linea.replace("{/big}", "");
					lineaTmp = lineaTmp.replace("{big}", "");
					
					lineaPDF = new Paragraph(lineaTmp, getFontBigRegular());
					docPDFDestino.add(lineaPDF);				
					
				}  else if (StringUtils.containsIgnoreCase(linea,"--------------")) {				
					lineaPDF = new Paragraph(linea.replace("-", "_"), getFontRegular());					
					docPDFDestino.add(lineaPDF);
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb1")) {				
					// These barcodes are drawn with fonts. The last two arguments give the blank
					// rows added before an aligned barcode and whether the code text is repeated
					// beneath it.
					prnCodigoDeBarras(linea, dispositivo, docPDFDestino, "cb1", getFontCode39Hoch(), 2, true);																
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb2")) {				
					prnCodigoDeBarras(linea, dispositivo, docPDFDestino, "cb2", getFontCode39(), 2, true);										
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb3") ) {					
					prnCodigoDeBarras(linea, dispositivo, docPDFDestino, "cb3", getFontBarCode(), 5, false);
					
					// {cb3} prints no text beneath, so two blank paragraphs follow it instead.
					lineaPDF = new Paragraph("  ", getFontRegular());				
					docPDFDestino.add(lineaPDF);
					docPDFDestino.add(lineaPDF);
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb4")) {				
					prnCodigoDeBarras(linea, dispositivo, docPDFDestino, "cb4", getFontFree3of9(), 2, true);						
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb5") ) {					
					
					// Errors are caught per line, so a bad code skips only this barcode and the
					// rest of the template still renders.
					try {		
						
						String alineamiento = obtAlineamiento(linea, "cb5");
						
						// The pattern removed is {cb5X}*code*{/cb5X}, where X is the alignment
						// letter or nothing; the asterisks belong to the pattern being replaced.
						linea = linea.replace("{cb5" + alineamiento + "}*", "");
						linea = linea.replace("*{/cb5" + alineamiento+ "}", "");
						
						Barcode128 barcode128 = new Barcode128();
						// A null font stops Barcode128 from printing its own text under the bars;
						// the number is added below as a separate paragraph with the same
						// alignment.
						barcode128.setFont(null);
						barcode128.setCode(linea);
						barcode128.setCodeType(Barcode128.CODE128);

						PdfContentByte pdfContentByte = new PdfContentByte(pdfWriter);
						Image code128Image = barcode128.createImageWithBarcode(pdfContentByte, null, null);
						
						// The image is scaled to 120%; with no alignment letter it keeps iText's
						// default alignment.
						code128Image.scalePercent(120);
						if (alineamiento.equals("C")) {
							code128Image.setAlignment(Element.ALIGN_CENTER);
						} else if (alineamiento.equals("R")) {
							code128Image.setAlignment(Element.ALIGN_RIGHT);
						}					
						
						docPDFDestino.add(code128Image);							
						
						code128Image = null;
						
						// Aca muestro el numero debajo del Codigo de Barras.-
						Paragraph paragraph = new Paragraph();
						paragraph.add(linea);
						
						if (alineamiento.equals("C")) {
							paragraph.setAlignment(Element.ALIGN_CENTER);
						} else if (alineamiento.equals("R")) {
							paragraph.setAlignment(Element.ALIGN_RIGHT);
						}
						
						docPDFDestino.add(paragraph);
						
					} catch (DocumentException de) {
						System.out.println(de.getMessage());
						de.printStackTrace();
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					} 		
					
				} else if (StringUtils.containsIgnoreCase(linea,"{cb6") ) {					
					
					try {		
						
						String alineamiento = obtAlineamiento(linea, "cb6");
						
						linea = linea.replace("{cb6" + alineamiento + "}*", "");
						linea = linea.replace("*{/cb6" + alineamiento+ "}", "");
						
						BarcodeEAN barcodeEAN = new BarcodeEAN();
						barcodeEAN.setCodeType(BarcodeEAN.EAN13);
						// setCode receives what remains after the tags are removed. Unlike {cb5},
						// no text paragraph is added beneath this barcode.
						barcodeEAN.setCode(linea);				

						PdfContentByte pdfContentByte = new PdfContentByte(pdfWriter);
						Image codeEANImage = barcodeEAN.createImageWithBarcode(pdfContentByte, null, null);
						
						codeEANImage.scalePercent(120);
						if (alineamiento.equals("C")) {
							codeEANImage.setAlignment(Element.ALIGN_CENTER);
						} else if (alineamiento.equals("R")) {
							codeEANImage.setAlignment(Element.ALIGN_RIGHT);
						}					
						
						docPDFDestino.add(codeEANImage);							
						
						codeEANImage = null;					
						
					} catch (DocumentException de) {
						System.out.println(de.getMessage());
						de.printStackTrace();
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					} 		
					
				} else  {				
					
					lineaPDF = new Paragraph(linea, getFontRegular());
					docPDFDestino.add(lineaPDF);
				} 										   
				
				// Every processed line is echoed to standard output; for logo and QR lines this is
				// the marker text.
				System.out.println(linea);					
			}										
						
			// Closing flushes the PDF to the file, so the returned Document is already closed.
			docPDFDestino.close();			
			
			return docPDFDestino;
			
		} catch (FileNotFoundException f) {
			System.out.println(f.getMessage());
			logger.error(f.getMessage(), f);
		} catch (DocumentException d) {
			System.out.println(d.getMessage());
			logger.error(d.getMessage(), d);					
		} catch (Throwable e) {
			System.out.println(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		// This is reached only on failure. The document is closed if it is still open, which also
		// closes the writer's file stream, and null tells the caller that no PDF was produced.
		if (docPDFDestino != null && docPDFDestino.isOpen()) {
			try {
				docPDFDestino.close();
			} catch (Exception ce) {
				logger.error(ce.getMessage(), ce);
			}
		}

		return null;
	}

	/**
	 * Returns the longest code, in characters, that can still be aligned for each barcode tag.
	 * Devices wider than 42 columns get the first value, and unknown tags use the cb1 values.
	 */
	private static int obtMaximoCaracteres(String tipoCB, Dispositivo dispositivo) {
		
		if (StringUtils.containsIgnoreCase(tipoCB, "cb1")) {
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 14 : 13;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb2")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 15 : 15;	
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb3")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 18 : 18;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb4")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 17 : 14;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb5")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 18 : 18;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb6")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 18 : 18;
			
		} else {		
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 14 : 13;
		}		
	}
	
	/**
	 * Returns the width of one barcode-font character for each tag, split at 42 columns.
	 * espaciosDerecho divides the line width by it.
	 */
	private static float obtAnchoCaracteres(String tipoCB, Dispositivo dispositivo) {
		
		if (StringUtils.containsIgnoreCase(tipoCB, "cb1")) {
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 5.187f : 5.492f;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb2")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 4.862f : 4.966f;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb3")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 3.0f : 3.566f;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb4")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 4.3833f : 4.9f;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb5")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 3.0f : 3.566f;
			
		} else if (StringUtils.containsIgnoreCase(tipoCB, "cb6")) {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 3.0f : 3.566f;
			
		} else {
			
			return  (dispositivo.getAnchoMaximo().shortValue() > 42) ? 4.0f : 5.492f;
		}		
	}
	
	/**
	 * Prints a font-drawn barcode: strips the tag and asterisks, pads with spaces for C or R
	 * alignment, and writes the code wrapped in asterisks in the given font. If descripcion is
	 * set, the plain code follows beneath in the big font.
	 */
	private static void prnCodigoDeBarras(String linea,
			  Dispositivo dispositivo,
			  Document docPDFDestino,
			  String tipoCB,
			  Font fontBarCode,
			  int saltarFilas, 
			  boolean descripcion) 
			  throws DocumentException {

		String alineamiento = obtAlineamiento(linea, tipoCB);			  

		// The tag passed includes the alignment letter, so for tag cb1C the line
		// {cb1C}*123*{/cb1C} yields 123.
		String lineaTmp = obtAlineada(linea, tipoCB+alineamiento);
		
		int espacios = 0;
		
		String blancos = "";
		
		// Only C or R computes padding. No letter leaves espacios at 0, and the barcode starts at
		// the left margin.
		if (StringUtils.isNotBlank(alineamiento) && 
			(alineamiento.equals("C") || (alineamiento.equals("R")))) {	
			
			float anchoCaracteres = obtAnchoCaracteres(tipoCB, dispositivo);					
						
			int longMaximaCB = obtMaximoCaracteres(tipoCB, dispositivo);
			
			if (alineamiento.equals("C")) {	
				
				float espaciosBlanco = espaciosCentrado(lineaTmp, anchoCaracteres, longMaximaCB, dispositivo);
				// The cast truncates, so 22.53 spaces become 22.
				espacios = (int) espaciosBlanco;
				
			} else if (alineamiento.equals("R")) {
				
				float espaciosBlanco = espaciosDerecho(lineaTmp, anchoCaracteres, longMaximaCB, dispositivo);
				espacios = (int) espaciosBlanco;
				
			} 
		}					
		
		Paragraph lineaPDF;
		
		// Blank rows are added only when padding is used; unpadded barcodes follow the previous
		// line directly.
		if (espacios > 0) {					
						
			for (int i=0; i< saltarFilas; i++) {
				
				Paragraph lineaPDF1 = new Paragraph("  ", getFontRegular());				
				docPDFDestino.add(lineaPDF1);							
			}
								
			// leftPad of a single space to espacios gives a string of exactly espacios spaces.
			blancos = StringUtils.leftPad(" ", espacios);
			
			// The spaces in the regular font and the barcode chunk share one paragraph, so the
			// padding shifts the bars along the same line.
			Paragraph lineaCombinada = new Paragraph(blancos, 
					getFontRegular());									
							
			Chunk txtCodeBar = new Chunk("*"+lineaTmp+"*", fontBarCode);			
			lineaCombinada.add(txtCodeBar);	
			
			Paragraph lineaPDF1 = lineaCombinada;								
			docPDFDestino.add(lineaPDF1);							
			
			
			
		} else {							
			
			lineaPDF = new Paragraph("*"+lineaTmp+"*", fontBarCode);						
			docPDFDestino.add(lineaPDF);				
		}	
							
	    if (descripcion) {	    	
	    	// The description reuses the same padding so it lines up under the barcode; with no
	    	// padding, blancos is empty.
	    	lineaPDF = new Paragraph(blancos+ lineaTmp, getFontBigRegular());					
			docPDFDestino.add(lineaPDF);
	    }
	}		  
	/**
	 * Centering uses half the right-alignment padding, for example 22.53 becomes 11.26, which the
	 * caller truncates to 11.
	 */
	private static float espaciosCentrado(String lineaTmp, float anchoCaracteres, 
										  int longMaximaCB, Dispositivo dispositivo) {		
		
		return espaciosDerecho(lineaTmp, anchoCaracteres, longMaximaCB, dispositivo) / 2;		
	}
	
	/**
	 * Returns the normal-font spaces that push a barcode to the right edge, or 0 if the code is
	 * too long. The leftover width (75 or 74, minus length times character width) is divided by
	 * the normal character width. For example, on a 48-column device with cb1 (5.187), margin 0
	 * and an 8-character code: 75 - 41.5 = 33.5, divided by 1.487 gives 22.53.
	 */
	private static float espaciosDerecho(String lineaTmp, float anchoCaracterCB, 
										 int longMaximaCB, Dispositivo dispositivo) {		
		
		float ajusteMargen = (dispositivo.getAnchoMaximo().shortValue() > 42) ? 3.5f : 5;
		
		// The left margin lowers how many characters may be aligned. With margin 10 on a wide
		// device, 3.5*10/5.187 = 6.75, so cb1 accepts at most 7 characters before padding drops to
		// 0.
		float ajusteMargenIzquierdo = ajusteMargen * dispositivo.getMargenIzquierdo().shortValue() / anchoCaracterCB;
		
		int cantCaracteresCB =  lineaTmp.length();
		
		if (cantCaracteresCB <= (longMaximaCB - ajusteMargenIzquierdo)) {			
			
			float totalCaracteresPorLinea = ((dispositivo.getAnchoMaximo().shortValue() > 42) ? 75 : 74) / anchoCaracterCB;
			
			float blancosCB = totalCaracteresPorLinea - cantCaracteresCB;
			
			float blancosNormal = blancosCB * anchoCaracterCB / ((dispositivo.getAnchoMaximo().shortValue() > 42) ? ANCHO_TEXTO_NORMAL_48 :  ANCHO_TEXTO_NORMAL_42);
			
			return blancosNormal;
			
		} else {			
			
			return 0.0f;
		}		
	}
		
	
	/**
	 * Removes the opening and closing tags and every asterisk, so asterisks inside the code are
	 * removed too.
	 */
	private static String obtAlineada(String linea, String tag) {
		
		String lineaTmp = linea.replace("{/"+tag+"}", "");
		lineaTmp = lineaTmp.replace("{"+tag+"}", "");
		lineaTmp = lineaTmp.replace("*", "");
		
		return lineaTmp;
	}

	/**
	 * Reads the character right after the three-letter tag. C or R in any case gives C or R, and
	 * anything else gives an empty string. indexOf is case-sensitive, and the tag must be followed
	 * by at least one character, or substring throws.
	 */
	private static String obtAlineamiento(String linea, String tag) {
		
		String alineamiento = "";		
		
		int pos = StringUtils.indexOf(linea, tag);		
		
		if (linea.length() >= 4) {						
					
			if (linea.substring(pos+3, pos+3+1).equalsIgnoreCase("C")) {					
				alineamiento = "C";					
				
			} else if (linea.substring(pos+3, pos+3+1).equalsIgnoreCase("R")) {					
				alineamiento = "R";				
			}			
		}	
		
		return alineamiento;
		
	}	
	
	/**
	 * Estimates printed rows for the row-based page length, following the branch order of
	 * getPDFValue, then adds the device's filasAjuste. For example, logo1 loaded, ten plain lines,
	 * one {big} line and filasAjuste 3 give 12 + 10 + 2 + 3 = 27.
	 */
	private static int totalFilas(String template, Dispositivo dispositivo) {
		int totalFilas = 0;
		for (String linea : template.split("\\n")) {	
			
			if (StringUtils.containsIgnoreCase(linea, "logo1")) {
				
				if (getLogo1Empresa() != null) {
					totalFilas += filasLogo;
				}										
				
				
			} else if (StringUtils.containsIgnoreCase(linea, "logo2")) {
				
				if (getLogo2Empresa() != null) {
					totalFilas += filasLogo;	
				}
				
			} else if (StringUtils.containsIgnoreCase(linea, "logo3")) {
				
				if (getLogo3Empresa() != null) {
					totalFilas += filasLogo;
				}
				
			} else if (StringUtils.containsIgnoreCase(linea, "logo4")) {
				
				if (getLogo4Empresa() != null) {
					totalFilas += filasLogo;
				}
				
			} else if (StringUtils.containsIgnoreCase(linea, "logo5")) {
				if (getLogo5Empresa() != null) {
					totalFilas += filasLogo;
				}
			} else if (StringUtils.containsIgnoreCase(linea, "qrAfipRg4892")) {
				
				if (getQrAfip() != null) {
					// The QR row count comes from obtenerQrAfip, so setearImagenQR must run before
					// this count.
					totalFilas += SerializePDF.getCantidadFilasQR();
				}				
				
			} else if (StringUtils.containsIgnoreCase(linea,"\033m")) {	
				// secuencia de control: no ocupa fila
					
			} else if (StringUtils.containsIgnoreCase(linea,"{b}")) {					
							
				totalFilas++;
					
			}  else if (StringUtils.containsIgnoreCase(linea,"{big}")) {									
							
				totalFilas++;
							
			}  else if (StringUtils.containsIgnoreCase(linea,"--------------")) {
				
				totalFilas++;
				
			} else if (StringUtils.containsIgnoreCase(linea,"{cb1}")) {
				totalFilas +=5;
				
			} else if (StringUtils.containsIgnoreCase(linea,"{cb2}")) {
				
				totalFilas +=5;
				
			} else if (StringUtils.containsIgnoreCase(linea,"{cb3}")) {	
				totalFilas +=5;
				
			}else if (StringUtils.containsIgnoreCase(linea,"{cb4}")) {				
				totalFilas +=5;
				
			} else if (StringUtils.containsIgnoreCase(linea,"{cb5}")) {				
				totalFilas +=5;
				
			} else {								
				totalFilas++;
			}
					
			// Any line containing {big}, including a {b}{big} line, adds a second row for the
			// taller font.
			if (StringUtils.containsIgnoreCase(linea,"{big}")) {
				
				totalFilas++;
			}
		}					
		
		return  totalFilas + dispositivo.getFilasAjuste().shortValue();		
	}
	
	/**
	 * Clears every image field so that a logo or QR from the previous render cannot appear in this
	 * one.
	 */
	private static void setImagenesPDF() {

		logo1Empresa = null;
		logo2Empresa = null;
		logo3Empresa = null;
		logo4Empresa = null;
		logo5Empresa = null;
		qrDataCmpAFIP = null;
	}

	
	/**
	 * Loads all fonts from bundled files. On Unix the regular text is 7 pt and the big text 10 pt;
	 * elsewhere a condensed font is used at 8 pt and 12 pt. A failed obtenerFuente yields null for
	 * that font and does not stop the others.
	 */
	private static void setearFuentes(ICoreManager coreManager) throws DocumentException, IOException {		
		
		try {						
		 
			 boolean isLinux = OsHelper.isUnix();
				
			 if (isLinux) {
					
				 fontRegular = obtenerFuente("NotoMono-Regular.ttf",tamFontRegular7);
				 fontBigRegular = obtenerFuente("NotoMono-Regular.ttf",tamFontBigRegular);
				 
			 } else {
									 
				 fontRegular = obtenerFuente("nk57-monospace-condensed.ttf",tamFontRegular8);
				 fontBigRegular = obtenerFuente("nk57-monospace-condensed.ttf",tamFontRgBold);
			 }
			 
			 fontRgSemiBold = obtenerFuente("nk57-monospace-condensed-semibold.ttf",tamFontRgSemiBold);			 
			 fontRgBold = obtenerFuente("nk57-monospace-condensed-bold.ttf",tamFontRgBold);
			 
			 fontItalic = obtenerFuente("nk57-monospace-condensed-italic.ttf",tamFontItalic);
			 fontItSemiBold= obtenerFuente("nk57-monospace-condensed-italic-semibold.ttf",tamFontItSemiBold);
			 fontItBold = obtenerFuente("nk57-monospace-condensed-italic-bold.ttf",tamFontItBold);			 
			 
			 fontCode39Hoch = obtenerFuente("Code39-hoch-Logitogo.ttf",tamFontCode39Hoch);
			 fontCode39 = obtenerFuente("Code-39-Logitogo.ttf",tamFontCode39);
			 fontBarCode = obtenerFuente("BarcodeFont.ttf",tamFontBarCode);
			 fontFree3of9 = obtenerFuente("free3of9.ttf",tamFontFree3of9);
			 fontCode128 = obtenerFuente("Code-128.ttf",tamFontCode128);
			 fontEAN13 = obtenerFuente("EAN-13.ttf",tamFontEAN13);				
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.error(e.getMessage(), e);
		}				
	}
	
	/**
	 * logo1 is the session node's image at full size, and logo3 is that image's thumbnail
	 * stretched to 30 by 100 pixels. logo2 is the configured label image, and logo4 and logo5 are
	 * always empty.
	 */
	private static void cargarLogosEmpresa(ICoreManager coreManager) throws BadElementException, MalformedURLException, IOException {
		logo1Empresa = getLogoEmpresa(coreManager, 100, 100);
		logo3Empresa = getLogoEmpresa(coreManager, 30, 100);		
		logo4Empresa = null;
		logo5Empresa = null;
		logo2Empresa =  getLogoEtiqueta(coreManager);		
	}
	
	/**
	 * Any exception, including a session node with no image, is logged and yields null, so the
	 * template simply omits that logo.
	 */
	private static Image getLogoEmpresa(ICoreManager coreManager, int targetWidth, int targetHeight) {
		
		Image logoEmpresa = null;;
		
		try {
			Imagen logo = coreManager.getNodoManager().getNodoSesion().getImagen();
			coreManager.getNodoManager().initialize(logo,logo.getImagenArchivo());			
			
			logoEmpresa = getLogo(logo, targetWidth, targetHeight);
		} catch (Exception ex) {
			logoEmpresa = null;
			logger.error(ex.getMessage(), ex);
		}
		return logoEmpresa;
	}
	
	/**
	 * The parameter list holds the image name, then an optional width and height that default to
	 * 100. The image is looked up by name among label images created by the session node. A
	 * missing image or a non-numeric size gives null.
	 */
	private static Image getLogoEtiqueta(ICoreManager coreManager) throws BadElementException, MalformedURLException, IOException {
		
		Image logoEtiqueta = null;
		
		try {
			
			List<String> listImagenEtiquetas = Parametro.getManagerInstance().getImagenEtiquetaGondola();
			
			if(listImagenEtiquetas == null || listImagenEtiquetas.isEmpty()) {
				return null;
			}
			
			String nameImage = listImagenEtiquetas.get(0);
			
			int scaledWidth = listImagenEtiquetas.size() > 1 ? Integer.parseInt(listImagenEtiquetas.get(1)) : 100;
			int scaledHeight = listImagenEtiquetas.size() > 2 ? Integer.parseInt(listImagenEtiquetas.get(2)) : 100;
			IImagenManager imagenManager = coreManager.getItemValorManager().getProductoManager().getImagenManager();
			ITipoBasicManager tipoImagenManager = imagenManager.getTipoImagenManager();
			TipoImagen tiEtiqueta =
					(TipoImagen) tipoImagenManager.findById(TipoImagen.TIPO_IMAGEN_ETIQUETA_GONDOLA_ID);
			Map<String, Object> filtros = imagenManager.map("nodoCreacion", coreManager.getNodoManager().getNodoSesion(),
					"tipoImagen", tiEtiqueta);
			filtros.put("nombre", nameImage);
			Imagen etiqueta = imagenManager.findUnique(filtros);
			
			if (etiqueta != null) {
				logoEtiqueta =  getLogo(etiqueta, scaledWidth, scaledHeight);
			}
		} catch (Exception ex) {
			logoEtiqueta = null;
			logger.error(ex.getMessage(), ex);
		}
		
		return logoEtiqueta;
	}
	
	/**
	 * A size of 100 by 100 means no scaling and reads the original file bytes; any other size
	 * rescales the stored thumbnail.
	 */
	private static Image getLogo(Imagen logo, int targetWidth, int targetHeight) throws BadElementException, MalformedURLException, IOException {
		Image image = null;
		if(targetWidth == 100 && targetHeight == 100) {
			image = Image.getInstance(logo.getImagenArchivo().getArchivo());
		} else {
			byte[] thumbnail = scaleImage(logo.getThumbnail(), targetWidth, targetHeight);
			image = Image.getInstance(thumbnail);
		}
		
		image.setScaleToFitHeight(true);
		
		return image;
	}
	
	/**
	 * Stretches the thumbnail to exactly targetWidth by targetHeight, so its aspect ratio is not
	 * kept, and returns PNG bytes; ARGB keeps transparency. Input that cannot be decoded, or an IO
	 * error, gives null.
	 */
	private static byte[] scaleImage(byte[] thumbnail, int targetWidth, int targetHeight) {
		
        try {
          BufferedImage original = ImageIO.read(new ByteArrayInputStream(thumbnail));
          if (original == null) {
            return null;
          }
          BufferedImage scaled = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
          Graphics2D g = scaled.createGraphics();
          g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
          g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
          g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          g.drawImage(original, 0, 0, targetWidth, targetHeight, null);
          g.dispose();
          // Get the resulting image as a byte array
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ImageIO.write(scaled, "png", baos);
          return baos.toByteArray();
        } catch (IOException e) {
          logger.error(e);
          return null;
        }
      }
	
	/**
	 * Resets the QR image and its row count, then builds a new QR only for operations that are
	 * receipts.
	 */
	private static void setearImagenQR(OperacionValorAdapter ovb) {
		
		qrDataCmpAFIP = null;

		setCantidadFilasQR(0);
		
		if (ovb != null && ovb.isComprobante()) {						
			
			DatosComprobanteAFIP dc = new DatosComprobanteAFIP(ovb.getValorUnico());					
			
			qrDataCmpAFIP = obtenerQrAfip(dc);
		}		
	}
	
	/**
	 * Each missing prerequisite returns null with a debug log: no version, a blank or zero scale,
	 * a blank URL, or no Base64 payload. The scale must parse as an integer; a non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	private static Image obtenerQrAfip(DatosComprobanteAFIP dc) {
		if (dc.getVer() == null) {
			logger.debug("Falla obtenci\u00f3n QR AFIP - getVer()");
			return null;
		}
		String escalaCodigoQr = Parametro.getManagerInstance().getEscalaCodigoQrAfipRG4892();
		if (StringUtils.isBlank(escalaCodigoQr)) {
			logger.debug("Falla obtenci\u00f3n QR AFIP - Par\u00e1metro de escala");
			return null;
		}
		int iEscalaCodigoQr = Integer.parseInt(escalaCodigoQr);
		if (iEscalaCodigoQr == 0) {
			logger.debug("NO imprime QR AFIP - Par\u00e1metro de escala == 0");
			return null;
		}
		String urlAfipRG4892 = Parametro.getManagerInstance().getUrlAfipRG4892();
		if (StringUtils.isBlank(urlAfipRG4892)) {
			logger.debug("NO imprime QR AFIP - Falta par\u00e1metro URL AFIP");
			return null;
		}
		Image qrAfip = null;
		String cadenaCodificadaB64 = null;
		try {
			cadenaCodificadaB64 = dc.toStringJSBase64();
		} catch (Exception e) {
			logger.debug("NO imprime QR AFIP - Error al obtener cadena Base64");
			return null;
		}
		if (StringUtils.isBlank(cadenaCodificadaB64)) {
			logger.debug("NO imprime QR AFIP - Error al obtener cadena Base64");
			return null;
		}
		File archivoQr = null;
		try {
			// The QR is drawn into a temporary PNG and read back so that ImageUtils can resize and
			// compress it.
			archivoQr = File.createTempFile("tmpQrAFIP", ".png");
			String text = urlAfipRG4892 + "?p=" + cadenaCodificadaB64;
			// The text is the URL with the Base64 payload in a p query parameter. It is encoded
			// into a 500 by 500 matrix and painted one pixel per cell, black on white.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 500, 500);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			image.createGraphics();
			Graphics2D graphics = (Graphics2D) image.getGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, matrix.getWidth(), matrix.getHeight());
			graphics.setColor(Color.BLACK);
			for (int i = 0; i < matrix.getWidth(); i++)
				for (int j = 0; j < matrix.getHeight(); j++) {
					if (matrix.get(i, j))
						graphics.fillRect(i, j, 1, 1);
				}
			// The row count is 12 times the scale over 100, so a scale of 150 gives 18 rows and 50
			// gives 6; a negative scale keeps 0. The count is set before the read-back, but
			// totalFilas adds it only when the image exists.
			ImageIO.write(image, "png", archivoQr);
			// la cantidad de filas del QR se ajusta segun la escala
			if (iEscalaCodigoQr > 0)
				setCantidadFilasQR(filasQR * iEscalaCodigoQr / 100);

		} catch (WriterException e) {
			if (archivoQr != null) {
				archivoQr.delete();
			}
			archivoQr = null;
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		} catch (Exception ex) {
			if (archivoQr != null) {
				archivoQr.delete();
			}
			archivoQr = null;
			System.out.println(ex.getMessage());
			logger.error(ex.getMessage(), ex);
		}
		if (archivoQr != null) {
			try {
				BufferedImage rawImage =  ImageIO.read(new File(archivoQr.getPath()));
				
				rawImage = ImageUtils.resizeImage(rawImage, iEscalaCodigoQr, iEscalaCodigoQr);
				
				byte[] archivoImagen = ImageUtils.compressImageAsPNG(rawImage);
				
				qrAfip = Image.getInstance(archivoImagen);
				
				logger.debug("La imagen Qr AFIP se cre\u00f3 correctamente");
			} catch (Exception ex) {
				qrAfip = null;
				System.out.println(ex.getMessage());
				logger.error(ex.getMessage(), ex);
			}
			// The temporary PNG is deleted here on success. If writing it failed, it was already
			// deleted in the catch and archivoQr set to null.
			archivoQr.delete();
		}
		return qrAfip;
	}
	
	/**
	 * Fonts are resources in this class's package. A URL that is not a plain file, as inside a
	 * bundle jar, is converted by FileLocator into a file URL because createFont is given a path
	 * here. A missing resource or a load error is logged and returns null.
	 */
	private static Font obtenerFuente(String nomFont, int tamFont) {
		
		try {			
			ClassLoader classLoader = SerializePDF.class.getClassLoader();		
			  
			URL urlFont = classLoader.getResource("com/brinovik/ftpos/spool/fiscal/util/"+nomFont);
			
			System.out.println("Font "+nomFont+" cargada.");					
			
			if (!"file".equalsIgnoreCase(urlFont.getProtocol())) {
				  		
				urlFont = FileLocator.toFileURL(urlFont);
			}			
			
			// The Western code page (CP1252) carries the Spanish and Portuguese letters, and the true flag
			// embeds the font in the PDF.
			BaseFont fontBase = BaseFont.createFont(urlFont.getFile(), "CP1252", true);
			
			Font fuente = new Font(fontBase, tamFont);
			
			return fuente;
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.error(e.getMessage(), e);
			
			return null;					
		}
	}
	
	/**
	 * Returns a blank paragraph in the regular font, the same spacer that getPDFValue builds
	 * inline.
	 */
	private static Element lineaVacia() {				
		
		return new Paragraph("  ", getFontRegular());
	}

	/* -- Getter */
	
	public static Font getFontBigRegular() {
		return fontBigRegular;
	}
	
	/**
	 * These getters return the static state filled by the last getPDFValue call; a font or image
	 * that failed to load is null.
	 */
	public static Font getFontRegular() {
		return fontRegular;
	}
	
	public static Font getFontRgSemiBold() {
		return fontRgSemiBold;
	}
	
	public static Font getFontRgBold() {
		return fontRgBold;
	}

	public static Font getFontItalic() {
		return fontItalic;
	}

	public static Font getFontItSemiBold() {
		return fontItSemiBold;
	}

	public static Font getFontItBold() {
		return fontItBold;
	}
	
	public static Font getFontCode39Hoch() {
		return fontCode39Hoch;
	}

	public static Font getFontCode39() {
		return fontCode39;
	}

	public static Font getFontBarCode() {
		return fontBarCode;
	}

	public static Font getFontFree3of9() {
		return fontFree3of9;
	}

	public static Font getFontCode128() {
		return fontCode128;
	}
	
	public static Font getFontEAN13() {
		return fontEAN13;
	}

	public static Image getLogo1Empresa() {
		return logo1Empresa;
	}

	public static Image getLogo2Empresa() {
		return logo2Empresa;
	}

	public static Image getLogo3Empresa() {
		return logo3Empresa;
	}

	public static Image getLogo4Empresa() {
		return logo4Empresa;
	}

	public static Image getLogo5Empresa() {
		return logo5Empresa;
	}

	public static Image getQrAfip() {
		return qrDataCmpAFIP;
	}

	public static int getCantidadFilasQR() {
		return cantidadFilasQR;
	}

	/**
	 * setearImagenQR also calls this to reset the count to 0 before each render.
	 */
	public static void setCantidadFilasQR(int cantidadFilasQR) {
		SerializePDF.cantidadFilasQR = cantidadFilasQR;
	}

	/**
	 * Rows that totalFilas reserves for each loaded logo.
	 */
	private static final int filasLogo = 12;

	/**
	 * QR rows at scale 100; obtenerQrAfip scales this value by the parameter.
	 */
	private static final int filasQR = 12;

	private static final int ANCHO_PAPEL_48 = 75;
	private static final int ANCHO_PAPEL_42 = 74;

	/**
	 * Copies origen to destino with each page's crop box set to the box around its rendered text,
	 * which hides the blank space below the last line without changing the content. PdfReader
	 * numbers pages from 1, and markUsed makes the stamper write the changed page dictionary.
	 */
	public static void recortarAlturaPDF(File origen, File destino) throws IOException, DocumentException {
		PdfReader reader = new PdfReader(origen.toString());
		FileOutputStream salida = new FileOutputStream(destino);
		PdfStamper stamper = new PdfStamper(reader, salida);
		PdfReaderContentParser parser = new PdfReaderContentParser(reader);
		TextMarginFinder finder;
		int totalPaginas = reader.getNumberOfPages();
		boolean completo = false;
		try {
		for (int i = 1; i <= totalPaginas; i++) {
		    finder = parser.processContent(i, new TextMarginFinder());
		    // The box is built from text positions only; images are not part of it.
		    float llx = finder.getLlx(); //lower left x-coordinate
		    float lly = finder.getLly(); //lower left y-coordinate
		    float urx = finder.getUrx(); //upper right x-coordinate
		    float ury = finder.getUry(); //upper right y-coordinate
		    
		    Rectangle nuevoTam = new Rectangle(llx, lly, urx, ury);
		    PdfDictionary pageDict = reader.getPageN(i);
		    pageDict.put(PdfName.CROPBOX, new PdfArray(new float[] {nuevoTam.getLeft(), nuevoTam.getBottom(), nuevoTam.getRight(), nuevoTam.getTop()}));
		    stamper.markUsed(pageDict);
		}
		completo = true;
		} finally {
			if (!completo) {
				reader.close();
				salida.close();
			}
		}
		stamper.close();
		reader.close();

	}

}
