package com.brinovik.ftpos.spool.fiscal.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextMarginFinder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class PdfTrimmerTest {
	
	private static transient Logger logger = Logger.getLogger(SerializePDF.class);
	
	private PdfTrimmerTest() {
	}

	/**
	 * This is run by hand. It reads one fixed input path and writes two trimmed copies next to it.
	 */
	public static void main(String[] args) throws Exception {
		String inputPdf = "/home/usuario/git/Plantilla_5.pdf";
        String outputPdf = "/home/usuario/git/ticket_recortado.pdf";
        
        // Cargar el PDF original

        try {
			PdfReader reader = new PdfReader(inputPdf);
	        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
	        
	        float lastTextY = 0;
	        
	        Rectangle originalPageSize = reader.getPageSize(1);
	        originalPageSize.getWidth();
	        float height = originalPageSize.getHeight();
	        
	        // Extraer texto de la página 1 (puedes hacer lo mismo para otras páginas)
	        TextExtractionStrategy strategy = parser.processContent(1, new SimpleTextExtractionStrategy());
	        String text = strategy.getResultantText();
	        String[] lines = text.split("\n");

	        // Buscar la posición estimada más alta entre las líneas con texto
	        for (String line : lines) {
	            // Blank lines are skipped. Positions count down from the top, so the first
	            // non-blank line gives the highest value.
	            if (!line.trim().isEmpty()) {
	                // Obtener la posición y de la línea de texto (esto es una estimación basada en la salida de texto)
	                // Se asume que cada línea de texto se corresponde con una posición en el eje Y
	                float yPosition = estimateTextYPosition(height, lines, line);  // `height` es la altura total de la página
	                if (yPosition > lastTextY) {
	                    lastTextY = yPosition;  // Actualizar la posición más alta
	                }
	            }
	        }
	        
	        // Se reemplaza la posición calculada por un valor fijo
	        lastTextY = 210f;
	        // With the fixed 210, newHeight is 220, so the 50 minimum does not apply here.
	        float newHeight = lastTextY + 10f;  // Añadir un pequeño margen
	        if (newHeight < 50f) newHeight = 50f;  // Restricción mínima de altura
	        
	        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPdf));
	        
	        // Ajustar el borde inferior del tamaño de la página 1
	        Rectangle newPageSize = reader.getPageSize(1);
	        newPageSize.setBottom(height - newHeight);
	        newPageSize.setBottom(newHeight);
	        reader.getPageN(1).put(PdfName.MEDIABOX, new PdfArray(new float[]{
	                newPageSize.getLeft(), newPageSize.getBottom(), newPageSize.getRight(), newPageSize.getTop()
	        }));
	        
	        // Cerrar el stamper y guardar el nuevo PDF
	        stamper.close();
	        // The stamper is closed first because it still reads from the reader while writing its
	        // output.
	        reader.close();

	        System.out.println("PDF recortado guardado como: " + outputPdf);
	        
	        String src = inputPdf;
	        String dest = "/home/usuario/git/ticket_recortado2.pdf";
	        recortarAlturaPDF(src, dest);
		}
		catch(FileNotFoundException f) {
			System.out.println(f.getMessage());
			logger.error(f.getMessage(), f);
		}
		catch(DocumentException d) {
			System.out.println(d.getMessage());
			logger.error(d.getMessage(), d);
		}
		catch(Throwable e) {
			System.out.println(e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Estimates the height as pageHeight minus 12 points for each line before the first exact
	 * match. Duplicate lines all map to the first occurrence. For example, height 800 and index 3
	 * give 764.
	 */
	private static float estimateTextYPosition(float pageHeight, String[] lines, String line) {
	    // Se podría mejorar la precisión si tuvieras coordenadas exactas de las líneas, pero esta es una estimación simple.
	    int index = 0;
	    for (int i = 0; i < lines.length; i++) {
	        if (lines[i].equals(line)) {
	            index = i;
	            break;
	        }
	    }
	    
	    // Suponiendo que cada línea de texto está separada por un valor constante en el eje Y
	    // El primer texto estaría cerca del top de la página y los siguientes bajarían por la página.
	    float lineHeight = 12;  // Esto es una estimación, se puede ajustar según el diseño
	    return pageHeight - (index * lineHeight);
	}
	
	/**
	 * Crops every page to the box around its text. Only the CropBox changes: content outside it is
	 * hidden, not removed.
	 */
	static void recortarAlturaPDF(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        
        int totalPaginas = reader.getNumberOfPages();
        
        // iText page numbers start at 1.
        for (int i = 1; i <= totalPaginas; i++) {
            TextMarginFinder finder = parser.processContent(i, new TextMarginFinder());
            
            // Obtener los límites de la caja de texto
            float llx = finder.getLlx(); // Lower Left X
            float lly = finder.getLly(); // Lower Left Y
            float urx = finder.getUrx(); // Upper Right X
            float ury = finder.getUry(); // Upper Right Y
            
            // Crear nuevo rectángulo basado en el texto
            Rectangle nuevoTam = new Rectangle(llx, lly, urx, ury);
            
            // Modificar el área visible de la página
            PdfDictionary pageDict = reader.getPageN(i);
            // The PDF CropBox array order is lower-left x, lower-left y, upper-right x,
            // upper-right y.
            pageDict.put(PdfName.CROPBOX, new PdfArray(new float[]{
                    nuevoTam.getLeft(), nuevoTam.getBottom(), nuevoTam.getRight(), nuevoTam.getTop()
            }));
            // The page dictionary is marked so the stamper writes the changed entry.
            stamper.markUsed(pageDict);
        }

        // Cerrar el stamper y liberar los recursos
        stamper.close();
        reader.close();
    }
}
