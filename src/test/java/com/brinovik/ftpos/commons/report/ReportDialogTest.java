package com.brinovik.ftpos.commons.report;

import static org.junit.Assert.assertEquals;

import com.sun.pdfview.PagePanel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The report viewer opens on its first page drawn, not grey (its renderer, started twice at the same
 * size as the dialog and its panel are laid out, drew nothing). The race is the renderer thread's, so the viewer is
 * opened a few times. Needs a display.
 */
public class ReportDialogTest {

	@Test
	public void theViewerOpensOnItsFirstPageDrawn() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument documento = new PDDocument()) {
			PDPage pagina = new PDPage(PDRectangle.A4);
			documento.addPage(pagina);
			try (PDPageContentStream contenido = new PDPageContentStream(documento, pagina)) {
				contenido.addRect(50, 50, 495, 742); // black, the page's middle
				contenido.fill();
			}
			documento.save(pdf);
		}
		Field panel = ReportDialog.class.getDeclaredField("pagePanel");
		panel.setAccessible(true);
		for (int vez = 0; vez < 6; vez++) {
			ReportDialog visor = new ReportDialog(null, "Reporte de Pedidos Activos");
			visor.setBlockOnOpen(false);
			visor.showRaw(pdf.toByteArray());
			for (long fin = System.currentTimeMillis() + 1200; System.currentTimeMillis() < fin;) {
				if (!Display.getDefault().readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			PagePanel pagePanel = (PagePanel) panel.get(visor);
			Dimension tamano = pagePanel.getCurSize();
			BufferedImage imagen = (BufferedImage) pagePanel.getPage().getImage(tamano.width, tamano.height,
					pagePanel.getCurClip(), null, true, false);
			visor.close();
			assertEquals("the page's middle, drawn black", 0xff000000, imagen.getRGB(tamano.width / 2, tamano.height / 2));
		}
	}
}
