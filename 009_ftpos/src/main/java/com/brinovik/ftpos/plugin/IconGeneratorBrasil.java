package com.brinovik.ftpos.plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileInputStream;
import java.net.URL;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds a fixed RGB palette and a set of fonts built once per instance; the fonts stay null if
 * loading fails.
 */
public class IconGeneratorBrasil {
		
	private final Color COL_FICHA_PROD = new Color(215, 175, 0);
	private final Color COL_BUSQ_ICONOS = new Color(239, 127, 26);
	private final Color COL_VIDEOS = new Color(0, 88, 46);
	private final Color COL_CLIENTES  = new Color(28, 187, 238);
	private final Color COL_CONVENIOS = new Color(174, 74, 132);
	private final Color COL_MAPA = new Color(115, 80, 132);
	private final Color COL_VENTAS = new Color(0, 107, 181);
	private final Color COL_MENUGRAL = new Color(120, 120, 120);
	private final Color COL_SPOOL = new Color(92, 92, 91);
	private final Color COL_IMAGEN = new Color(201, 0, 23);
	
	// Colores opciones menú inferior
	private final Color COL_MENU_BOTTOM1 = new Color(94, 94, 94);
	private final Color COL_MENU_BOTTOM2 = new Color(140, 140, 140);
	
	private final Color COL_COMPRAS_TOP1 = new Color(85, 138, 29);
	private final Color COL_COMPRAS_TOP2 = new Color(128, 164, 20);

	private final Color COL_VENTAS_TOP1 = new Color(45, 71, 152);
	private final Color COL_VENTAS_TOP2 = new Color(0, 107, 181);
	
	private final Color COL_CAJAS_TOP1 = new Color(223, 85, 23);
	private final Color COL_CAJAS_TOP2 = new Color(234, 124, 14);
	
	private final Color COL_EXPEDICION_TOP2 = new Color(116, 79, 129);
	private final Color COL_SERWEB_TOP2 = new Color(66, 80, 110);
	private final Color COL_CONSPROD_TOP1 = new Color(142, 71, 119);
	private final Color COL_CONSPROD_TOP2 = new Color(147, 76, 124);
	private final Color COL_STOCK_TOP1 = new Color(132, 88, 45);
	private final Color COL_STOCK_TOP2 = new Color(172, 120, 81);
	
	private final Color COL_ZWEB_TOP2 = new Color(152, 191, 1);
	private final Color COL_SPOOL_TOP2 = new Color(92, 92, 91);
	private final Color COL_WWW_TOP2 = new Color(37, 123, 118);
	private final Color COL_INGEGR_TOP2 = new Color(121, 115, 68);
	private final Color COL_SYMMETRIC_TOP2 = new Color(151, 41, 83);
	
	private final Color COL_AUTOCONS_TOP1 = new Color(196, 90, 159);
	private final Color COL_AUTOCONS_TOP2 = new Color(212, 120, 176);

	private final Color COL_TRAZABILIDAD_TOP1 = new Color(99, 140, 108);
	private final Color COL_TRAZABILIDAD_TOP2 = new Color(112, 160, 122);
	
	private final Color COL_FACTURAELECTRONICA_TOP1 = new Color(66, 79, 109);
	private final Color COL_FACTURAELECTRONICA_TOP2 = new Color(71, 99, 124);

	private final Color COL_IMAGEN_TOP1 = new Color(188, 0, 17);
	private final Color COL_IMAGEN_TOP2 = new Color(201, 0, 23);

	private final Color COL_MENSAJERIA = new Color(217, 176, 12);

	private final Color COL_GRUPOS = new Color(240, 240, 240);
				
	
	private Font font;
	private Font fontView;
	private Font fontTitulo;
	
	private Font fontSymbol;
	private Font fontKey, fontKeyMini, fontViewMini;
	private Font fontGrid;
	
	public static void main(String[] args) {
		IconGeneratorBrasil io = new IconGeneratorBrasil();
		io.export();
	}
	
	public IconGeneratorBrasil () {
		// Carga de fuentes
	    try {
			// getResource returns null when the font is not on the classpath; the resulting
			// exception is caught below.
			URL fontURL = this.getClass().getClassLoader().getResource("com/brinovik/ftpos/plugin/GothamRnd-Medium.otf");
			
			String filePath = fontURL.getFile();
			// Rewrites the build-output path to the source folder, so the file is read from src,
			// not target/classes. Outside that layout the path is left unchanged.
			filePath = filePath.replace("target/classes", "src");
			System.out.println("Ruta a la fuente: " + filePath);
			font = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(filePath));

			// createFont yields a 1-point font; deriveFont sets the real point sizes used here and
			// below.
			font = font.deriveFont(10.0f);
			
			fontKey = font.deriveFont(10.0f);
			fontKeyMini = font.deriveFont(7.0f);
			fontView = font.deriveFont(11.0f);
			fontViewMini = font.deriveFont(10.0f);
			fontGrid = font.deriveFont(10.0f);
			fontTitulo = font.deriveFont(11.0f);
			
			// Created only if the file font loaded, since it is in the same try block.
			fontSymbol = new Font("DejaVu Sans Condensed Bold", Font.PLAIN, 8);
	      } catch (Exception ex) {
	        ex.printStackTrace();
	      }
	}

	void show() {
		JDialog dialog = new JDialog();
		dialog.setTitle("Icons");
		dialog.setSize(1000, 600);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	

		JPanel panel = new JPanel()
		{
		    @Override
		    public void paint(Graphics g)
		    {
		    	// super.paint is not called, so Swing neither clears the background nor paints
		    	// children.
		    	iconosEjemplo((Graphics2D)g);
		    }
		};
		// Larger than the dialog so the scroll pane shows scrollbars.
		panel.setPreferredSize(new Dimension(2000, 2000));
		final JScrollPane scrollPane = new JScrollPane(panel);
		panel.setAutoscrolls(true);

		dialog.getContentPane().add(scrollPane);
		// Without pack the dialog keeps its 1000x600 size.
		scrollPane.setPreferredSize(new Dimension(800, 300));
		
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Repaints the whole pane on every scroll, since the panel's paint does not clear
				// old pixels.
				scrollPane.repaint();				
			}
		});
		dialog.setVisible(true);
	}

}
