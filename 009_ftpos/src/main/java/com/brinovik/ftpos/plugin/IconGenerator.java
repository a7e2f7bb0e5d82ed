/*
 * Draws labelled button and tab images in eleven fixed layouts with Java 2D. It can paint a
 * preview of all of them onto a scrollable Swing panel, or write a chosen few to PNG files. The
 * constructor loads a font file and derives the point sizes the layouts use. The factory methods
 * wrap the layout subclasses, and each subclass fixes its width, height and output name: module,
 * underscore, normalized name, then .png. Every draw method starts with init, which paints on the
 * caller's Graphics2D when given one and otherwise on a new transparent image of the icon's size;
 * main runs only the PNG export.
 */
package com.brinovik.ftpos.plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Generador de íconos para los diferentes elementos de la interfaz.
 */
@SuppressWarnings("serial")
public class IconGenerator {
	
	/**
	 * Single colours that the preview and export calls pass as both colour arguments, so the
	 * coloured parts they fill come out flat rather than shaded.
	 */
	private final Color COL_FICHA_PROD			= new Color(215, 175, 0);
	private final Color COL_BUSQ_ICONOS 		= new Color(239, 127, 26);
	private final Color COL_VIDEOS 				= new Color(0, 88, 46);
	private final Color COL_CLIENTES			= new Color(28, 187, 238);
	private final Color COL_CONVENIOS			= new Color(174, 74, 132);
	private final Color COL_MAPA				= new Color(115, 80, 132);
	private final Color COL_VENTAS 				= new Color(0, 107, 181);
	private final Color COL_MENUGRAL			= new Color(120, 120, 120);
	private final Color COL_SPOOL				= new Color(92, 92, 91);
	private final Color COL_IMAGEN				= new Color(201, 0, 23);
	private final Color COL_MENU_BOTTOM1		= new Color(94, 94, 94);
	/**
	 * Medium grey used as the background of the menu, view, mini, toolbar, grid and group layouts.
	 * It is always given as both ends of a GradientPaint, so the fill is flat. The bottom-row
	 * perspective buttons in the preview also take it as their own colour.
	 */
	private final Color COL_MENU_BOTTOM2 		= new Color(140, 140, 140);
	
	/**
	 * Paired TOP1 and TOP2 shades per area. The preview mostly passes the TOP2 shade twice. The
	 * autoconsulta perspective is the only shown call that passes two different colours, so only
	 * that tab shows a visible gradient.
	 */
	private final Color COL_COMPRAS_TOP1		= new Color(85, 138, 29);
	private final Color COL_COMPRAS_TOP2 		= new Color(128, 164, 20);
	private final Color COL_VENTAS_TOP1			= new Color(45, 71, 152);
	private final Color COL_VENTAS_TOP2 		= new Color(0, 107, 181);
	private final Color COL_CAJAS_TOP1 			= new Color(223, 85, 23);
	private final Color COL_CAJAS_TOP2 			= new Color(234, 124, 14);
	private final Color COL_EXPEDICION_TOP2 		= new Color(116, 79, 129);
	private final Color COL_SERWEB_TOP2 		= new Color(66, 80, 110);
	private final Color COL_CONSPROD_TOP1		= new Color(142, 71, 119);
	private final Color COL_CONSPROD_TOP2		= new Color(147, 76, 124);
	private final Color COL_STOCK_TOP1			= new Color(132, 88, 45);
	private final Color COL_STOCK_TOP2			= new Color(172, 120, 81);
	private final Color COL_ZWEB_TOP2			= new Color(152, 191, 1);
	private final Color COL_SPOOL_TOP2			= new Color(92, 92, 91);
	private final Color COL_WWW_TOP2			= new Color(37, 123, 118);
	private final Color COL_INGEGR_TOP2			= new Color(121, 115, 68);
	private final Color COL_SYMMETRIC_TOP2		= new Color(151, 41, 83);
	private final Color COL_AUTOCONS_TOP1		= new Color(196, 90, 159);
	private final Color COL_AUTOCONS_TOP2		= new Color(212, 120, 176);
	private final Color COL_TRAZABILIDAD_TOP1	= new Color(99, 140, 108);
	private final Color COL_TRAZABILIDAD_TOP2	= new Color(112, 160, 122);
	private final Color COL_FACTURAELECTRONICA_TOP1 	= new Color(66, 79, 109);
	private final Color COL_FACTURAELECTRONICA_TOP2 	= new Color(71, 99, 124);
	private final Color COL_IMAGEN_TOP1				= new Color(188, 0, 17);
	private final Color COL_IMAGEN_TOP2 			= new Color(201, 0, 23);
	
	/**
	 * Colour of the messaging rows. It is passed as both colour arguments like the single colours
	 * above.
	 */
	private final Color COL_MENSAJERIA 			= new Color(217, 176, 12);
	/**
	 * Near-white colour. The group layout uses it, through color1, for its inset panel. The
	 * subgroup layout fills its whole face with it whatever colours are passed.
	 */
	private final Color COL_GRUPOS 				= new Color(240, 240, 240);
	
	
	/**
	 * Base font read from the font file. After the constructor it is the 10-point version, and
	 * every Icon receives it as its default font, which init installs before drawing.
	 */
	private Font font;
	/**
	 * Sizes set in the constructor: fontView and fontTitulo are 11, fontKey, fontViewMini and
	 * fontGrid are 10, and fontKeyMini is 7. All of them stay null if loading fails, because they
	 * are assigned inside the same try block as the file read.
	 */
	private Font fontView;
	private Font fontTitulo;
	private Font fontSymbol;
	private Font fontKey;
	private Font fontKeyMini;
	private Font fontViewMini;
	private Font fontGrid;
	
	/**
	 * Builds one generator, which loads the fonts, then writes the PNG files listed in export. The
	 * Swing preview in show is not started from here.
	 */
	public static void main(String[] args) {
		new IconGenerator().export();
	}
	
	/**
	 * The whole body sits in one try block. A missing resource or an unreadable file therefore
	 * prints a stack trace and leaves every font field null instead of failing construction.
	 */
	public IconGenerator() {
		try {
			/**
			 * Para poder obtener el archivo, debo obtener un objeto URL, a través del cual puedo obetener el path,
			 * pero lamentablemente el path no corresponde a src sino a target/classes (ver URL fontURL = ...),
			 * y a mí lo que me interesa es que ponga el file en src y no en target/classes, por esto hago
			 * el replace.
			 */
			URL fontURL = getClass().getClassLoader().getResource("com/brinovik/ftpos/plugin/GothamRnd-Medium.otf");
			// getResource returns null when the font is not on the class path. Calling getFile on
			// that null throws NullPointerException, which the catch below handles.
			String filePath = fontURL.getFile();
			// Example: "/proj/target/classes/com/brinovik/ftpos/plugin/GothamRnd-Medium.otf" becomes
			// "/proj/src/com/brinovik/ftpos/plugin/GothamRnd-Medium.otf". replace swaps every
			// occurrence and leaves the path untouched if the text is absent.
			filePath = filePath.replace("target/classes", "src"); /* Esto no sé si va a andar en Windows  */
			// Printing the path shows which file was tried. A wrong path then surfaces as a
			// FileNotFoundException from the stream opened next.
			System.out.println("Ruta a la fuente: " + filePath);

			// try-with-resources closes the stream once the font is parsed, and also closes it
			// when createFont throws FontFormatException.
			try (FileInputStream fontStream = new FileInputStream(filePath)) {
				font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			// createFont returns a font of point size 1, so every size needed comes from
			// deriveFont. This line rescales the base to 10 points, the size each Icon gets as its
			// default font.
			font = font.deriveFont(10f);
			
			// Each derived font shares the loaded glyphs and differs only in size. The draw
			// methods switch between them, for example fontView for titles and fontKey for key
			// text in the menu, view and toolbar layouts.
			fontKey 	= font.deriveFont(10f);
			fontKeyMini = font.deriveFont(7f);
			fontView 	= font.deriveFont(11f);
			fontViewMini= font.deriveFont(10f);
			fontGrid	= font.deriveFont(10f);
			fontTitulo	= font.deriveFont(11f);
			// Built by family name rather than from the loaded file. Since it is assigned last,
			// any earlier exception leaves it null as well.
			fontSymbol	= new Font("DejaVu Sans Condensed Bold", Font.PLAIN, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Muestra una ventana con todos los íconos.
	 */
	void show() {
		// Opens a non-modal dialog whose scrollable panel paints the full preview by running
		// iconosEjemplo on every repaint. The panel's preferred size of 2000 by 2000 bounds the
		// scrollable area. The widest preview row ends near x = 1862 and the last row near y =
		// 1468, so both fit.
		JDialog dialog = new JDialog();
		dialog.setTitle("Icons");
		// The size is set directly and pack is never called. The dialog therefore stays 1000 by
		// 600, and the scroll pane's preferred size of 800 by 300 does not shape it.
		dialog.setSize(1000, 600);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The anonymous panel overrides paint and hands its Graphics2D to iconosEjemplo. Every
		// icon is drawn straight onto the screen, and no per-icon image is created on this path.
		JPanel panel = new JPanel() {
			public void paint(Graphics g) {
				iconosEjemplo((Graphics2D) g);
			}
		};
		panel.setPreferredSize(new Dimension(2000, 2000));
		final JScrollPane scrollPane = new JScrollPane(panel);
		panel.setAutoscrolls(true);
		dialog.getContentPane().add(scrollPane);
		scrollPane.setPreferredSize(new Dimension(800, 300));
		// Repaints the scroll pane whenever the viewport's position or size changes, so the
		// preview is redrawn at the new scroll offset.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				scrollPane.repaint();
			}
		});
		// setVisible on a non-modal JDialog returns at once. DISPOSE_ON_CLOSE, set above, releases
		// the dialog when the user closes it.
		dialog.setVisible(true);
	}
	
	/**
	 * Exporta algunos íconos como imágenes PNG.
	 */
	void export() {
		// Each call builds one icon and hands it to exportIcon, which draws it into its own
		// transparent image and writes it under icons/new relative to the working directory. This
		// first one becomes ventas_depositos.png: the module ventas, an underscore, then the
		// normalized name depositos.
		exportIcon( iconoMenu("ventas", "Depos.", "cSD", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "depositos") );
		
		// Seven-argument factory calls: the sixth argument is the symbol file, empty for Declarar
		// and reloj.png for Espere, and the seventh is the file name. They give
		// grilla_declarar.png and grilla_declarando.png.
		exportIcon( iconoGrilla("grilla", "Declarar", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "", "declarar") );
		exportIcon( iconoGrilla("grilla", "Espere", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "reloj.png", "declarando" ) );
		
		exportIcon( iconoGrilla("grilla", "Prototipos", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "", "prototipos") ); 
		// The same title in three colours with distinct file names, so no write replaces another:
		// grilla_prototipos.png, grilla_prototiposTg1.png and grilla_prototiposTg2.png.
		exportIcon( iconoGrilla("grilla", "Prototipos", "", COL_TRAZABILIDAD_TOP1, COL_TRAZABILIDAD_TOP1, "", "prototiposTg1") ); 
		exportIcon( iconoGrilla("grilla", "Prototipos", "", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "", "prototiposTg2") );  
		// Mini-view versions at 50 by 16 instead of the 85 by 20 grid size. The module is still
		// grilla, so they are written beside the grid files as grilla_prototiposTz1.png and
		// grilla_prototiposTz2.png.
		exportIcon( iconoVistaMini("grilla", "Prototipos", "", COL_TRAZABILIDAD_TOP1, COL_TRAZABILIDAD_TOP1, "", "prototiposTz1") );
		exportIcon( iconoVistaMini("grilla", "Prototipos", "", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "", "prototiposTz2") );
	}
	
	/**
	 * Guarda el ícono como imagen PNG
	 */
	void exportIcon(Icon icon) {
		// Passing null makes init allocate a width-by-height ARGB image and draw into it from its
		// top-left corner, which is why the coordinates are 0, 0. Without this call icon.image
		// would still be null, and ImageIO.write rejects a null image with
		// IllegalArgumentException.
		try {
			icon.draw(null, 0, 0);
			// The output folder is not created here. An IOException while writing, such as a
			// missing icons/new folder, is only printed, and export still goes on to the next
			// icon. An existing file with the same name is replaced.
			ImageIO.write(icon.image, "PNG", new File("icons/new/" + icon.fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dibuja los íconos de ejemplo.
	 */
	private void iconosEjemplo(Graphics2D g2d) {
		
		// Every row resets x to -60 and its first icon adds 80, so each row starts at x = 20. Each
		// later icon adds the previous icon's width plus a small gap before drawing: 120 after a
		// 110-wide perspective or view, 90 after an 80-wide menu icon.
		int x = -60; 
		// y is the top edge of the current row. Rows are 38 pixels apart, enough for the 30-pixel
		// perspective and toolbar icons with an 8-pixel gap. The first row sits at y = 10 and the
		// last, after 35 steps, at y = 1340.
		int y = 10;
		
		// Each icon object is built, drawn once at the current position, and dropped when icon is
		// reassigned. Nothing is cached between repaints, so every paint rebuilds each icon and
		// reads each symbol file from disk again.
		Icon icon = iconoPerspectiva("perspectivas", "VENTAS", "aV", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "ventas" );
		x+=80; icon.draw(g2d, x, y);
		// After the 110-wide perspective tab, x grows by 120 to 140, then by 90 for each 80-wide
		// menu icon. The fourteenth icon on this row therefore lands at x = 140 + 12 * 90 = 1220.
		icon = iconoMenu("ventas",      "Oper.",  "F3",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "operaciones_"); 		  x+=120; icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Consul.","F11",  COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "consulta"); 			  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Observ.","cO",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "observacion"); 		  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "G.Tem.", "cF1O", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "guarda_temporal"); 	  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Profes.","cP",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "profesional");          x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "R.Tem.", "cT",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "rescata_temporal"); 	  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "G.Pend.","aF10", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "guarda_pendiente");    x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("ventas",      "V.Defe.","F12",  COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "valores_defecto");     x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Depos.", "cSD",  COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "depositos");     		  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Repetir","cF12", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "repetir");     		  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Vto.",   "cF",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vencimiento");     	  x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Interc.","cS",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "interconsulta");    	  x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("ventas",      "Histór.","cH",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "historico");    	  x+=90;  icon.draw(g2d, x, y);
		
		x = -60;  
		// The second row sits at y = 48. Menu icons are 80 by 18 and view icons 110 by 20, so the
		// step widens from 90 to 120 once the first view has been drawn.
		y+=38;
		icon = iconoMenu("ventas",      "V.Impr.","csP",  COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_impresion"); x+=80;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "V.Tem.", "csT",  COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_temporal");      x+=90;  icon.draw(g2d, x, y); 
		icon = iconoMenu("ventas",      "Suma",   "a+",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "suma");                x+=90;  icon.draw(g2d, x, y); 
		// The first view still steps by 90 because the icon before it is an 80-wide menu icon.
		// Each view after it steps by 120.
		icon = iconoVista("ventas",     "Ítems",  "cI",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_items");         x+=90;  icon.draw(g2d, x, y); 
		icon = iconoVista("ventas",     "Pagos",  "F9",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_pagos");         x+=120; icon.draw(g2d, x, y); 
		icon = iconoVista("ventas",     "Convenios", "F8",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_convenios");  x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("ventas",     "Asistente", "cA",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_asistente");  x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("ventas",     "Noticias", "cN",   COL_VENTAS,       COL_VENTAS,  "vista_noticias");   	x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("ventas",     "Turnero",  "cs*",   COL_VENTAS,       COL_VENTAS,  "vista_turnero");     	x+=120; icon.draw(g2d, x, y); 
		icon = iconoVista("ventas",     "Videos",   "cD",   COL_VENTAS,       COL_VENTAS,  "vista_videos");      x+=120; icon.draw(g2d, x, y); 
		
		// Each area in the preview gets one title icon whose file name argument is titulo. That
		// argument gives a file such as ventas_titulo.png.
		icon = iconoTitulo("ventas",    "VENTAS", "F1",   COL_VENTAS_TOP2,  COL_VENTAS_TOP2,  "titulo");           x+=120;  icon.draw(g2d, x, y); 
		
		x = -60;  
		y+=38;
		// Toolbar icons are 110 by 30. The six-argument factory passes no symbol file, so
		// getChirimbolImage finds nothing to read, prints an error line and returns null, and only
		// the key text appears in the bottom band.
		icon = iconoToolbar("tb_ventas",   "Ítems", "cI", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_items");           x+=80;  icon.draw(g2d, x, y); 
		icon = iconoToolbar("tb_ventas",   "Pagos",  "F9", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_pagos");         x+=120; icon.draw(g2d, x, y); 
		icon = iconoToolbar("tb_ventas",   "Convenios", "F8", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_convenios");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_ventas",   "Asistente", "cA", COL_VENTAS_TOP2,  COL_VENTAS_TOP2, "vista_asistente");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_ventas",   "Noticias", "cN",  COL_VENTAS,       COL_VENTAS,  "vista_noticias");   	 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_ventas",   "Turnero",  "cs*",  COL_VENTAS,       COL_VENTAS,  "vista_turnero");      x+=120; icon.draw(g2d, x, y); 
		icon = iconoToolbar("tb_ventas",   "Videos",   "cD",  COL_VENTAS,       COL_VENTAS,  "vista_videos");       x+=120; icon.draw(g2d, x, y); 		
		
		
		
		/*
		 * CAJA
		 */
		
		x = -60;  
		y+=38;
		// The caja area follows the same pattern as ventas: a perspective tab, menu icons, views,
		// a title and toolbar buttons, all in one colour.
		icon = iconoPerspectiva("perspectivas", "CAJA", "aJ", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "caja");  				  x+=80; icon.draw(g2d, x, y);
		
		// Two menu icons share the key cJ but have different file names, so they would export to
		// separate files. The key is only drawn text and nothing checks it for uniqueness.
		icon = iconoMenu("caja", "Cierre R",    "cJ",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "cierre_rendicion");  	 x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "Cierre P",    "cJ",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "cierre_periodo");      x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "C.Prest.",    "cP",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "control_prestaciones"); x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "Filtros",     "F4",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "filtros");             x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "A.Tran.",     "F8",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "asignacion_transporte"); x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "D.Tran.",     "aF8",         COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "desasignacion_transporte"); x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "M.Efect.",    "cM",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "movimientos");         x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "Modif.V.",    "a+",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "modificar_vueltos");   x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "F.Pago",      "caF",         COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "forma_pago");          x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("caja", "V.Todo",      "cT",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "ver_todo");            x+=90;  icon.draw(g2d, x, y);
		icon = iconoVista("caja", "Comprobante","F6",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_comprobante_caja");  x+=90;  icon.draw(g2d, x, y);
		icon = iconoVista("caja", "Circuito",   "F5",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_circuito_comprobantes");  x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("caja", "F. de Pago", "F9",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_formas_de_pago"); x+=120; icon.draw(g2d, x, y);	
		
		x = -60;  
		y+=38;
		icon = iconoVista("caja", "Ítems", "cI",          COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_items");        x+=80; icon.draw(g2d, x, y);
		icon = iconoTitulo("caja", "CAJA", "F1", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "titulo");					 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_caja", "Comprobante", "F6", COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_comprobante_caja");   x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_caja", "Circuito",   "F5", COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_circuito_comprobantes"); x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_caja", "Formas de Pago",  "F9", COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_formas_de_pago");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_caja", "Ítems",   "cI", COL_CAJAS_TOP2,  COL_CAJAS_TOP2, "vista_items");                 x+=120; icon.draw(g2d, x, y);
		
		
		/*
		 * EXPEDICION
		 */
		
		x = -60;  
		y+=38;
		// Seven-argument factory: the sixth argument vista_www.png is a symbol file under
		// icons/simbolos, and the seventh gives expedicion_vista_expedicion.png. With an empty
		// key, the symbol occupies the spot in the coloured block where the key would be centred.
		icon = iconoVista("expedicion", "Expedición", "", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "vista_www.png", "vista_expedicion");  x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "EXPEDICIÓN", "aE", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "expedicion");  	  x+=120;  icon.draw(g2d, x, y);
		icon = iconoTitulo("expedicion", "EXPEDICIÓN", "F1", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "titulo");				  x+=120;  icon.draw(g2d, x, y);
		// The toolbar variant reads its own symbol file, tb_vista_www.png, and draws it 8 by 8 at
		// the left end of the bottom band.
		icon = iconoToolbar("tb_expedicion", "Expedición", "", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "tb_vista_www.png", "vista_expedicion");  x+=120; icon.draw(g2d, x, y);
		
		
		
		/*
		 * COMPRAS
		 */
		
		x = -60;  
		y+=38;
		// The compras section takes three rows of menu icons, views and a title, then a row of
		// toolbars, all using COL_COMPRAS_TOP2.
		icon = iconoPerspectiva("perspectivas", "COMPRAS", "aC", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "compras");  	  				x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Oper.",         "F3",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "operaciones"); 			x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Filtros",       "F6",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "filtros"); 				x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Provee.",       "F7",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "proveedores");      x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Diferir",       "F8",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "diferir");      x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Listas",        "cL",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "listas"); 		        x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "IntCon.",       "cS",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "interconsulta");  x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Fac.Dig.",      "cF",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "factura_digital");  		x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Ajuste",        "cA",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "ajuste");   		   	x+=90;  icon.draw(g2d, x, y);
		// Keys are free text. scaP is drawn as given and centred on x + 65, the middle of the
		// 30-pixel block that starts at x + 50.
		icon = iconoMenu("compras", "R.Stock",       "scaP", COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "recalcular_stock");               x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Cargas",        "F4",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "cargas");                      x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Selec.",        "F6",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "seleccion");                  x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Listado",       "F12",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "listado");                  x+=90;  icon.draw(g2d, x, y);
		
		x = -60;  
		y+=38;
		icon = iconoMenu("compras", "Borrar",   "cB",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "borrar"); 			 x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Reempl.",  "cJ",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "reemplazar");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Repetir",  "cR",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "repetir");        x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "O.Grilla", "cM",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "ordenar_grilla");       x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Guardar",  "cG",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "guardar");             x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Fusión",   "cF",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "fusion");           x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Trans.",   "cT",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "transmision");             x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "R.Unid.",  "cR",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "reemplazar_unidades");             x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "D.Gral.",  "cH",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "datos_generales");             x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Rs.Uni.",  "F7",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "resolucion_unidades");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Rs.Cpt.",  "F8",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "resolucion_comprobante");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Inform.",  "F11",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "informa");     		x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Imprime",  "F12",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "imprime");     		x+=90;  icon.draw(g2d, x, y);
		
		x = -60;  
		y+=38;
		icon = iconoMenu("compras", "Rs.Des.",  "cF8",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "resolucion_descartar");  x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Robot",  "cB",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "robot");  x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("compras", "Dividir",  "cD",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "dividir");  x+=90; icon.draw(g2d, x, y); 
		icon = iconoMenu("compras", "Reclam.",  "F11",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "reclamo");     x+=90; icon.draw(g2d, x, y); 
		icon = iconoMenu("compras", "Replicar",  "cR",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "replicar_pedido");  x+=90; icon.draw(g2d, x, y); 
		icon = iconoMenu("compras", "Pen.Tz.",  "cT",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "pendiente_traza");  x+=90; icon.draw(g2d, x, y); 
		icon = iconoVista("compras", "Pedidos","F9",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_pedidos");  x+=90; icon.draw(g2d, x, y);
		icon = iconoVista("compras", "Histórico", "cH",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_historico_movimientos"); x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("compras", "Totales", "cO",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_totales");  x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("compras", "Ítems", "cI",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_items");  x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("compras", "Pend.Traz.", "cT",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_pendientes_traz");  x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("compras", "COMPRAS", "F1", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "titulo");x+=120; icon.draw(g2d, x, y);
		
		x = -60;
		y+=38;
		icon = iconoToolbar("tb_compras", "Pedidos","F9",   COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_pedidos");  x+=80; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_compras", "Histórico", "cH",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_historico_movimientos"); x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_compras", "Totales", "cO",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_totales");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_compras", "Ítems", "cI",  COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2, "vista_items");  x+=120; icon.draw(g2d, x, y);

		/*
		 * PRODUCTOS
		 */
		
		x = -60;
		y+=38;
		// The drawn title is PRODUCTOS but the file name argument is producto, so this tab would
		// be written as perspectivas_producto.png. Title and file name are independent.
		icon = iconoPerspectiva("perspectivas", "PRODUCTOS", "aR", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "producto");  	 x+=80;	icon.draw(g2d, x, y); 
		icon = iconoVista("productos", "Ítems", "cI",   COL_CONSPROD_TOP2,    COL_CONSPROD_TOP2, "vista_items");      			 x+=120;  icon.draw(g2d, x, y);
		icon = iconoMenu("productos", "Reempl.", "cR",   COL_CONSPROD_TOP2,    COL_CONSPROD_TOP2, "reemplazar");            x+=120;icon.draw(g2d, x, y);
		icon = iconoMenu("productos", "Filtros",   "F4",   COL_CONSPROD_TOP2,    COL_CONSPROD_TOP2, "filtros");            x+=90;  icon.draw(g2d, x, y);
		icon = iconoMenu("productos", "Report.",   "F7",   COL_CONSPROD_TOP2,    COL_CONSPROD_TOP2, "reportes");            x+=90;  icon.draw(g2d, x, y); 
		icon = iconoTitulo("productos", "PRODUCTOS", "F1", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "titulo");x+=90; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_productos", "Ítems", "cI",  COL_CONSPROD_TOP2,  COL_CONSPROD_TOP2, "vista_items");  x+=120; icon.draw(g2d, x, y);
		
		/*
		 * STOCK
		 */
		
		x = -60;
		y+=38;
		icon = iconoPerspectiva("perspectivas", "STOCK", "aS", COL_STOCK_TOP2, COL_STOCK_TOP2, "stock");  	 x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Oper.",   "F3",  COL_STOCK_TOP2,  COL_STOCK_TOP2, "operaciones");         x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","G.Temp.", "cF10",COL_STOCK_TOP2,  COL_STOCK_TOP2, "guardar_temporal"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Imprime", "F12", COL_STOCK_TOP2,  COL_STOCK_TOP2, "imprime");	       	 x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Imp.Inv.", "F7", COL_STOCK_TOP2,  COL_STOCK_TOP2, "importa_inventario"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Exp.Inv.", "F6", COL_STOCK_TOP2,  COL_STOCK_TOP2, "exporta_inventario");         x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Reemp.",   "cR", COL_STOCK_TOP2,  COL_STOCK_TOP2, "reemplazar_stock");      x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Suma",     "cS", COL_STOCK_TOP2,  COL_STOCK_TOP2, "suma");                  x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Ctrl.Dif.","cD", COL_STOCK_TOP2,  COL_STOCK_TOP2,	"control_diferencia");     x+=90; icon.draw(g2d, x, y);
		// normalize applies only to the file name argument. stock_0 has no dot or trailing
		// underscore, so it passes through, giving stock_stock_0.png, while the title Stock 0 is
		// drawn unchanged.
		icon = iconoMenu("stock","Stock 0",  "c0", COL_STOCK_TOP2,  COL_STOCK_TOP2, "stock_0");      	     x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","Robot",    "cG", COL_STOCK_TOP2,  COL_STOCK_TOP2, "robot"); 			 x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("stock","C.Rem.",   "F11", COL_STOCK_TOP2, COL_STOCK_TOP2, "consultar_remitos"); x+=90; icon.draw(g2d, x, y);
		
		x = -60;
		y+=38;
		icon = iconoVista("stock","Stock", "F9",  COL_STOCK_TOP2,  COL_STOCK_TOP2, "vista_stock"); x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("stock","Totales",    "cO", COL_STOCK_TOP2,  COL_STOCK_TOP2, "vista_totales");     x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("stock","Ítems",      "cI", COL_STOCK_TOP2,  COL_STOCK_TOP2, "vista_items");       x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("stock", "STOCK", "F1",    COL_STOCK_TOP2, COL_STOCK_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		
		icon = iconoToolbar("tb_stock", "Stock", "F9",  COL_STOCK_TOP2,  COL_STOCK_TOP2, "vista_stock"); x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_stock", "Totales", "cO",  COL_STOCK_TOP2,  COL_STOCK_TOP2, "vista_totales");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_stock", "Ítems", "cI",  COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_items");		 x+=120; icon.draw(g2d, x, y);
		
		

		/*
		 * T&SWEB
		 */
		
		x = -60;
		y+=38;
		// The ampersand in the title is only drawn text. The file name comes from the separate
		// zweb argument, giving perspectivas_zweb.png.
		icon = iconoPerspectiva("perspectivas", "T&SWEB", "aZ", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "zweb");  		x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("zweb", "T&Sweb",   "", COL_ZWEB_TOP2,  COL_ZWEB_TOP2, "vista_zweb.png", "vista_zweb"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("zweb", "T&SWEB", "F1", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_zweb", "T&Sweb", "",   COL_ZWEB_TOP2,  COL_ZWEB_TOP2, "tb_vista_zweb.png", "vista_zweb");      x+=120; icon.draw(g2d, x, y);
		
		
		/*
		 * ING/EGR PERS.
		 */
	
		x = -60;
		y+=38;
		// The slash in the title is harmless for the same reason: the file name comes from
		// ingreso_egreso, giving perspectivas_ingreso_egreso.png.
		icon = iconoPerspectiva("perspectivas", "ING/EGR PERS.", "aI", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "ingreso_egreso");  		x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("ing_egr", "Registrar", "", COL_INGEGR_TOP2,  COL_INGEGR_TOP2, "vista_ing_egr_registrar.png", "vista_registrar"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("ing_egr", "ING/EGR", "F1", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_ing_egr", "Registrar", "",   COL_INGEGR_TOP2,  COL_INGEGR_TOP2, "vista_ing_egr_registrar.png", "vista_registrar"); x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("ing_egr", "Entrada", "F5", COL_INGEGR_TOP2,  COL_INGEGR_TOP2, "entrada");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("ing_egr", "Salida", "F8", COL_INGEGR_TOP2,  COL_INGEGR_TOP2, "salida");		 	 x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("ing_egr", "Enrolar", "F12", COL_INGEGR_TOP2,  COL_INGEGR_TOP2, "enrolar");		 x+=90; icon.draw(g2d, x, y);
		
		
		/*
		 * WWW
		 */
		
		x = -60;
		y+=38;
		icon = iconoPerspectiva("perspectivas", "WWW", "aW", COL_WWW_TOP2, COL_WWW_TOP2, "www");  x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("www", "www", "", COL_WWW_TOP2,  COL_WWW_TOP2, "vista_www.png", "vista_www"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("www", "WWW", "F1", COL_WWW_TOP2, COL_WWW_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_www", "www", "",   COL_WWW_TOP2,  COL_WWW_TOP2, "tb_vista_www.png", "vista_www"); x+=120; icon.draw(g2d, x, y);
		
		/*
		 * MENSAJERIA
		 */
		
		x = -60;
		y+=38;
		// The messaging area uses one colour for every part. Its views and toolbars pass symbol
		// files instead of keys.
		icon = iconoPerspectiva("perspectivas", "MENSAJERÍA", "aM", COL_MENSAJERIA, COL_MENSAJERIA, "mensajeria");  x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("mensajeria", "Mensajes",  "", COL_MENSAJERIA,  COL_MENSAJERIA, "vista_mensajeria_mensajes.png", "vista_mensajes"); x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("mensajeria", "Nuevo", "", COL_MENSAJERIA,  COL_MENSAJERIA, "vista_mensajeria_nuevo.png", "vista_nuevo"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("mensajeria", "MENSAJERÍA", "F1", COL_MENSAJERIA, COL_MENSAJERIA, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_mensajeria", "Mensajes", "",   COL_MENSAJERIA,  COL_MENSAJERIA, "tb_vista_mensajeria_mensajes.png", "vista_mensajes"); x+=120; icon.draw(g2d, x, y);
		// This toolbar's file name argument is nuevo rather than vista_nuevo. It therefore maps to
		// tb_mensajeria_nuevo.png, while the matching view above maps to
		// mensajeria_vista_nuevo.png.
		icon = iconoToolbar("tb_mensajeria", "Nuevo", "",   COL_MENSAJERIA,  COL_MENSAJERIA, "tb_vista_mensajeria_nuevo.png", "nuevo"); x+=120; icon.draw(g2d, x, y);
		
		
		
		/*
		 * SERVICIOS WEB
		 */
		
		x = -60;
		y+=38;
		icon = iconoPerspectiva("perspectivas", "SERVICIOS WEB", "aK", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "servicios_web");  		x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("serviciosweb", "IRSA", "F6",          COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "irsa");  x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("serviciosweb", "Reint.", "F5", COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "reintentar"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("serviciosweb", "Filtrar", "F4", COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "filtrar"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("serviciosweb", "CAEA", "F7",          COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "caea");  x+=90; icon.draw(g2d, x, y);
		// The key is the literal text |||, drawn like any other key in the view's coloured block.
		icon = iconoVista("serviciosweb", "Eventos", "|||",     COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "vista_eventos");  x+=90; icon.draw(g2d, x, y);
		icon = iconoTitulo("serviciosweb", "SERV.WEB", "F1",    COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "titulo");  x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_serviciosweb", "Eventos", "|||", COL_SERWEB_TOP2,  COL_SERWEB_TOP2, "vista_eventos"); x+=120; icon.draw(g2d, x, y);

		
		/*
		 * SYMMETRIC
		 */
		
		x = -60;
		y+=38;
		icon = iconoPerspectiva("perspectivas", "SYMMETRIC", "aY", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "symmetric"); x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("symmetric", "Local",  "", COL_SYMMETRIC_TOP2,  COL_SYMMETRIC_TOP2, "vista_symmetric_local.png", "vista_local"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("symmetric", "SYMMETRIC", "F1", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_symmetric", "Local", "",   COL_SYMMETRIC_TOP2,  COL_SYMMETRIC_TOP2, "tb_vista_symmetric_local.png", "vista_local"); x+=120; icon.draw(g2d, x, y);
		
		
		/*
		 * AUTOCONS.
		 */
		
		x = -60;
		y+=38;
		// The only shown call with two different colours. IconPerspective paints a vertical
		// gradient from color1 at the top edge to color2 at the bottom, so this tab shades from
		// COL_AUTOCONS_TOP1 to COL_AUTOCONS_TOP2.
		icon = iconoPerspectiva("perspectivas", "AUTOCONSULTA", "aA", COL_AUTOCONS_TOP1, COL_AUTOCONS_TOP2, "autoconsulta");  	   x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("autoconsulta", "X Grupos",  "F7", COL_AUTOCONS_TOP2,  COL_AUTOCONS_TOP2, "vista_x_grupos"); x+=120; icon.draw(g2d, x, y);
		icon = iconoTitulo("autoconsulta", "AUTOCONS.", "F1", COL_AUTOCONS_TOP2, COL_AUTOCONS_TOP2, "titulo");		 x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_autoconsulta", "X Grupos", "F7",   COL_AUTOCONS_TOP2,  COL_AUTOCONS_TOP2, "vista_x_grupos"); x+=120; icon.draw(g2d, x, y);
		
		/*
		 * TRAZABILIDAD
		 */
		
		x = -60;
		y+=38;
		// The trazabilidad section gives one row with a perspective, five menu icons, a view, a
		// title and a toolbar button.
		icon = iconoPerspectiva("perspectivas", "TRAZABILIDAD", "aT", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "trazabilidad");  x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("trazabilidad", "Reint.", "F5", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "reintentar"); x+=120; icon.draw(g2d, x, y);
		icon = iconoMenu("trazabilidad", "Filtrar", "F4", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "filtrar"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("trazabilidad", "C.Unid.", "cU", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "cambiar_unidad"); x+=90; icon.draw(g2d, x, y);
		icon = iconoMenu("trazabilidad", "N.Unid.", "cN", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "nueva_unidad"); x+=90; icon.draw(g2d, x, y);
		// The title T.Vtas. is only drawn. The file name trazar_manual contains no dot for
		// normalize to change, so it maps to trazabilidad_trazar_manual.png.
		icon = iconoMenu("trazabilidad", "T.Vtas.", "F6", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "trazar_manual"); x+=90; icon.draw(g2d, x, y);
		icon = iconoVista("trazabilidad", "Productos",  "|||", COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "vista_productos"); x+=90; icon.draw(g2d, x, y);
		icon = iconoTitulo("trazabilidad", "TRAZABILID.", "F1", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "titulo"); x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_trazabilidad", "Productos", "|||",   COL_TRAZABILIDAD_TOP2,  COL_TRAZABILIDAD_TOP2, "vista_productos"); x+=120; icon.draw(g2d, x, y);

		
		/*
		 * Minis individuales
		 */
		x = -60;
		// The mini rows begin here. Mini icons are 50 by 16 and step by 56 after the first,
		// leaving a 6-pixel gap.
		y+=38;
		// This row holds 33 mini icons, and the last starts at x = 20 + 32 * 56 = 1812. Ending at
		// 1862, it is the widest point of the preview.
		icon = iconoVistaMini("clientes",      "Inser.",  "", COL_CLIENTES, COL_CLIENTES, "insertar.png", "insertar");       x+=80; icon.draw(g2d, x, y);
		icon = iconoVistaMini("clientes",      "Supr.",   "", COL_CLIENTES, COL_CLIENTES, "suprimir.png", "suprimir");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("clientes",      "Nodo", "", COL_CLIENTES, COL_CLIENTES, "lupa.png", "nodo");     		 	 x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("clientes",      "Nuev.",   "", COL_CLIENTES, COL_CLIENTES, "nuevo.png",     "nuevo");          x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("clientes",      "Mod.",   "", COL_CLIENTES, COL_CLIENTES, "actualizar.png",     "modificar");                x+=56; icon.draw(g2d, x, y);
		// Here a key is given and the symbol argument is left empty, so the block shows the key
		// text, centred on x + 42 in the 7-point font.
		icon = iconoVistaMini("clientes",      "C.Sal.",   "cF9", COL_CLIENTES, COL_CLIENTES, "",     "consultar_saldo");               x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("clientes",      "Rec.",   "F4", COL_CLIENTES, COL_CLIENTES, "",     "recibo");               x+=56; icon.draw(g2d, x, y);

		icon = iconoVistaMini("noticias",      "Adel.",   "", COL_VENTAS, COL_VENTAS, "adelante.png",  "adelante");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("noticias",      "Atrás",   "", COL_VENTAS, COL_VENTAS, "atras.png", "atras");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("noticias",      "Act.",   "", COL_VENTAS, COL_VENTAS, "actualizar.png",  "actualizar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("noticias",      "Inicio",   "", COL_VENTAS, COL_VENTAS, "inicio_blanco.png",  "inicio");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("ventas",        "Oper.",   "F3", COL_VENTAS, COL_VENTAS, "",  "operaciones");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("ventas",        "Inser.",   "", COL_VENTAS, COL_VENTAS, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("ventas",        "Supr.",   "", COL_VENTAS, COL_VENTAS, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("convenios",             "V.Rec.",   "F2", COL_VENTAS, COL_VENTAS, "",     "validar_receta");               x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("ficha",             "Det.",   "cF5", COL_FICHA_PROD, COL_FICHA_PROD, "",     "detalle");               x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("ficha",             "Evol.",   "cF6", COL_FICHA_PROD, COL_FICHA_PROD, "",     "evolucion");               x+=56; icon.draw(g2d, x, y);
		
		// The module prefix is taken exactly as passed, so these calls give file names such as
		// mesajeria_insertar.png.
		icon = iconoVistaMini("mesajeria",             "Inser.",   "", COL_MENSAJERIA, COL_MENSAJERIA, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("mesajeria",             "Supr.",   "", COL_MENSAJERIA, COL_MENSAJERIA, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("mesajeria",             "Env.",   "", COL_MENSAJERIA, COL_MENSAJERIA, "enviar.png",  "enviar");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("spool",        "Inser.",   "", COL_SPOOL, COL_SPOOL, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("spool",        "Supr.",   "", COL_SPOOL, COL_SPOOL, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("productos",        "Inser.",   "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("productos",        "Supr.",   "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("imagen",        "Inser.",   "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("imagen",        "Supr.",   "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		// The title VN has no dot, and the file name nodo gives imagen_nodo.png. A title never
		// feeds into the file name.
		icon = iconoVistaMini("imagen",        "VN",   "F2", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "",  "nodo");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("imagen",        "Oper.",   "F3", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "",  "operaciones");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("compras",        "Oper.",   "F3", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "",  "operaciones");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("compras",        "Prov.",   "cF7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "",  "stock_proveedor");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("compras",        "Inser.",   "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("compras",        "Supr.",   "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		// Both a key and a symbol file are passed. The block first draws the key text, then paints
		// the 8 by 8 symbol over it, both centred on x + 42.
		icon = iconoVistaMini("compras",        "Prec.",   "csH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "precarga_historico.png",  "precarga_historico");       x+=56; icon.draw(g2d, x, y);
		
		x = -60;
		y+=38;
		// The second mini row continues the same 56-pixel step and ends at x = 20 + 23 * 56 =
		// 1308.
		icon = iconoVistaMini("stock",        "Oper.",   "F3", COL_STOCK_TOP2, COL_STOCK_TOP2, "",  "operaciones");       x+=80; icon.draw(g2d, x, y);
		icon = iconoVistaMini("stock",        "Inser.",   "", COL_STOCK_TOP2, COL_STOCK_TOP2, "insertar.png",  "insertar");       x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("stock",        "Supr.",   "", COL_STOCK_TOP2, COL_STOCK_TOP2, "suprimir.png",  "suprimir");       x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("zweb",          "Adel.",   "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "adelante.png",     "adelante");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("zweb",          "Atrás",   "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "atras.png",     "atras");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("zweb",          "Inicio",   "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "inicio_blanco.png",     "inicio");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("zweb",          "Act.",   "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "actualizar.png",     "actualizar");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMini("zweb",          "Parar",   "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "parar.png",     "parar");                x+=56; icon.draw(g2d, x, y);
		
		icon = iconoVistaMini("www",          "Adel.",   "", COL_WWW_TOP2, COL_WWW_TOP2, "adelante.png",     "adelante");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("www",          "Atrás",   "", COL_WWW_TOP2, COL_WWW_TOP2, "atras.png",     "atras");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("www",          "Inicio",   "", COL_WWW_TOP2, COL_WWW_TOP2, "inicio_blanco.png",     "inicio");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMini("www",          "Act.",   "", COL_WWW_TOP2, COL_WWW_TOP2, "actualizar.png",     "actualizar");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMini("www",          "Parar",   "", COL_WWW_TOP2, COL_WWW_TOP2, "parar.png",     "parar");                x+=56; icon.draw(g2d, x, y);	
		
		// The inverted minis pass an empty title. The left grey part holds the symbol, drawn at x
		// + 13, while the key stays in the coloured block on the right.
		icon = iconoVistaMiniInvertido("imagen",          "",   "cF6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png",     "cambiar_directorio");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMiniInvertido("imagen",          "",   "cF5", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "actualizar.png",     "actualizar_listado");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMiniInvertido("imagen",          "",   "cF7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png",     "buscar");                x+=56; icon.draw(g2d, x, y);	
		
		icon = iconoVistaMiniInvertido("stock",          "",   "F4", COL_STOCK_TOP2, COL_STOCK_TOP2, "lupa.png",     "buscar");                x+=56; icon.draw(g2d, x, y);	
		
		
		icon = iconoVistaMiniInvertido("ventas",          "",   "cU", COL_VENTAS, COL_VENTAS, "orientacion.png",     "orientacion");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMiniInvertido("ventas",          "",   "cM", COL_VENTAS, COL_VENTAS, "porcentajes.png",     "detalles_IVA");                x+=56; icon.draw(g2d, x, y);		
		icon = iconoVistaMiniInvertido("ventas",          "",   "cR", COL_VENTAS, COL_VENTAS, "saltear.png",     "saltear_validacion");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMiniInvertido("ventas",          "",   "F4", COL_VENTAS, COL_VENTAS, "lupa.png",     "buscar_filtro");                x+=56; icon.draw(g2d, x, y);
		icon = iconoVistaMiniInvertido("ventas",          "",   "cL", COL_VENTAS, COL_VENTAS, "prototipos.png",     "activar_prototipos");                x+=56; icon.draw(g2d, x, y);		
		
		icon = iconoVistaMiniInvertido("mesajeria",          "",   "F5", COL_MENSAJERIA, COL_MENSAJERIA, "actualizar.png",     "refrescar");                x+=56; icon.draw(g2d, x, y);	
		icon = iconoVistaMiniInvertido("mesajeria",          "",   "F3", COL_MENSAJERIA, COL_MENSAJERIA, "responder.png",     "responder");                x+=56; icon.draw(g2d, x, y);	
		
		
		/*
		 * IMPRESIONES
		 */

		x = -60;
		y+=38;
		// The module here is perspectiva, not perspectivas as in the other tabs, so this tab maps
		// to perspectiva_spool.png.
		icon = iconoPerspectiva("perspectiva", "IMPRESIONES", "aP", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "spool");  x+=80; icon.draw(g2d, x, y);
		
		// normalize leaves 64x32_SPOOL unchanged because it has no dot and no trailing underscore,
		// giving perspectiva_64x32_SPOOL.png. The step of 80 is narrower than the 110-pixel tab,
		// so in the preview this tab covers the last 30 pixels of the previous one.
		icon = iconoPerspectiva("perspectiva", "ECF", "aP", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "64x32_SPOOL");  x+=80; icon.draw(g2d, x, y);
		
		// Views on this row step by 116, which leaves a 6-pixel gap after each 110-wide view.
		icon = iconoVista("spool", "Impresoras", "F3",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_impresoras");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Cola Impr.", "F4",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_cola_impresion");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Config.Fiscal", "F5",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_configuracion_fiscal");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Progr.Fiscal", "F6",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_programacion");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Configuración", "F7",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_configuracion");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Copias", "cF7",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_copias");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Motores", "F8",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_motores");      x+=116; icon.draw(g2d, x, y);
		icon = iconoVista("spool", "Plantillas", "F9",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_plantillas");      x+=116; icon.draw(g2d, x, y);
		icon = iconoTitulo("spool", "IMPRESIONES", "F1", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "titulo");    x+=120; icon.draw(g2d, x, y);

		x = -60;
		y+=38;
		icon = iconoToolbar("tb_spool", "Impresoras", "F3",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_impresoras");  x+=80; icon.draw(g2d, x, y);
		// Titles are drawn from x + 3 without being measured. Keys, by contrast, are centred using
		// their measured width.
		icon = iconoToolbar("tb_spool", "Cola de Impresión", "F4",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_cola_impresion");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Config. Fiscal", "F5",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_configuracion_fiscal");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Program. Fiscal", "F6",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_programacion");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Configuración", "F7",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_configuracion");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Copias", "cF7",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_copias");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Motores", "F8",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_motores");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_spool", "Plantillas", "F9",   COL_SPOOL_TOP2,  COL_SPOOL_TOP2, "vista_plantillas");      x+=120; icon.draw(g2d, x, y);
		
		/*
		 * COMUNS
		 */

		x = -60;
		y+=38;
		// The shared views each use their own single colour: COL_FICHA_PROD, COL_BUSQ_ICONOS,
		// COL_CLIENTES, COL_MAPA and COL_MENUGRAL.
		icon = iconoVista("common", "Ficha", "F5",   COL_FICHA_PROD,  COL_FICHA_PROD, "vista_ficha");  x+=80; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Íconos", "F6",   COL_BUSQ_ICONOS,  COL_BUSQ_ICONOS, "vista_iconos");      x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Clientes", "F7",   COL_CLIENTES,  COL_CLIENTES, "vista_clientes");      x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Mapa", "cG",   COL_MAPA,  COL_MAPA, "vista_mapa");      x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Ayuda", "cF1",   COL_MENUGRAL,  COL_MENUGRAL, "ayuda");      x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Consola", "caC",   COL_MENUGRAL,  COL_MENUGRAL, "consola");      x+=120; icon.draw(g2d, x, y);
		icon = iconoVista("common", "Ventanas", "csF1",   COL_MENUGRAL,  COL_MENUGRAL, "ventanas");      x+=120; icon.draw(g2d, x, y);
		
		x = -60;
		y+=38;
		icon = iconoToolbar("tb_common", "Ficha", "F5", COL_FICHA_PROD,  COL_FICHA_PROD, "vista_ficha"); x+=80; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_common", "Íconos", "F6",   COL_BUSQ_ICONOS,  COL_BUSQ_ICONOS, "vista_iconos");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_common", "Clientes", "F7", COL_CLIENTES,  COL_CLIENTES, "vista_clientes");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_common", "Mapa", "cG",   COL_MAPA,  COL_MAPA, "vista_mapa");      x+=120; icon.draw(g2d, x, y);
		

		x = -60;
		y+=38;  
		// Seven-argument toolbar call with an empty symbol argument. The key cF1 still appears at
		// the left of the bottom band.
		icon = iconoToolbar("tb_common", "Ayuda",     "cF1",    COL_MENUGRAL,  COL_MENUGRAL, "",   "ayuda");  x+=80; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_common", "Consola",   "caC",    COL_MENUGRAL,  COL_MENUGRAL, "",  "consola");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_common", "Ventanas",  "csF1",   COL_MENUGRAL,  COL_MENUGRAL, "ventanas");           x+=120; icon.draw(g2d, x, y);
		// Toolbar buttons under module tb_perspectivas map to names such as
		// tb_perspectivas_herramientas.png.
		icon = iconoToolbar("tb_perspectivas", "Útiles",      "cF2",    COL_MENUGRAL,  COL_MENUGRAL, "herramientas");     x+=120; icon.draw(g2d, x, y);
		// The key aEnter is drawn from x + 3 in the bottom band like any other key. Nothing limits
		// it to the band's width.
		icon = iconoToolbar("tb_perspectivas", "Dimensionar", "aEnter", COL_MENUGRAL,  COL_MENUGRAL, "dimensionar");      x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_perspectivas", "Cancelar",    "cZ",     COL_MENUGRAL,  COL_MENUGRAL, "cancelar");     x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_perspectivas", "Salir",       "aX",     COL_MENUGRAL,  COL_MENUGRAL, "salir");           x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_perspectivas", "Confirmar",   "F10",    COL_MENUGRAL,  COL_MENUGRAL, "confirmar");      x+=120; icon.draw(g2d, x, y);
		// An empty key and a symbol file: the 8 by 8 symbol sits at x + 4, y + 19, the same left
		// end of the band where key text starts.
		icon = iconoToolbar("tb_perspectivas", "Calculadora", "",       COL_MENUGRAL,  COL_MENUGRAL, "tb_perspectiva_calculadora.png", "calculadora");   x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_perspectivas", "Teclado",     "",       COL_MENUGRAL,  COL_MENUGRAL, "tb_perspectiva_teclado.png",     "teclado");   x+=120; icon.draw(g2d, x, y);
		
		x = -60;
		y+=38;  
		// Bottom perspective buttons with symbol files. Their colour COL_MENU_BOTTOM2 is the same
		// grey as the background of the other layouts, so these tabs are grey throughout.
		icon = iconoPerspectiva("perspectivas", "Útiles",      "cF2",    COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_herramientas.png", "utiles");     x+=80; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Dimensionar", "aEnter", COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_dimensionar.png", "dimensionar");      x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Cancelar",    "cZ",     COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_cancelar.png",    "cancelar");     x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Salir",       "aX",     COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_salir.png",       "salir");           x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Confirmar",   "F10",    COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_confirmar.png", "confirmar");      x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Calculadora", "",       COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_calculadora.png", "calculadora");   x+=120; icon.draw(g2d, x, y);
		icon = iconoPerspectiva("perspectivas", "Teclado",     "",       COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "perspectiva_teclado.png",     "teclado");   x+=120; icon.draw(g2d, x, y);

		
		x = -60;
		y+=38;  
		// Tool icons are 75 by 17 and step by 80 each, a 5-pixel gap. They draw only the title and
		// the symbol, never the key, so the empty key argument has no effect.
		icon = iconoTools("herramienta",  "Mail", "",              COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_mail.png",               "mail");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "Calculad.","",          COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_calculadora.png",        "calculadora");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "Teclado", "",           COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_teclado.png",            "teclado");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "Remoto", "",            COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_soporte_remoto.png",     "soporte_remoto");  x+=80; icon.draw(g2d, x, y); 
		icon = iconoTools("herramienta",  "Config.", "",           COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_configuracion.png",      "configuracion");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "D.Brinovik", "",           COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_restaurar.png",          "restaurar_diseno_brinovik");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "D.Usuario", "",         COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_restaurar_usuario.png",  "restaurar_diseno_usuario");  x+=80; icon.draw(g2d, x, y);
		icon = iconoTools("herramienta",  "Guardar", "",           COL_MENU_BOTTOM2,  COL_MENU_BOTTOM2, "herramienta_guardar.png",            "guardar_diseno_usuario");  x+=80; icon.draw(g2d, x, y);

		
		/*
		 * IMAGEN
		 */
		
		x = -60;
		y+=38;
		// The imagen section: a perspective, a menu icon, three views, a title and three toolbar
		// buttons, all in COL_IMAGEN_TOP2.
		icon = iconoPerspectiva("perspectivas", "IMAGEN", "aN", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "imagen");  				  x+=80; icon.draw(g2d, x, y);
		icon = iconoMenu("imagen",      "Desas.",    "F12",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "desasociar"); 			  x+=120; icon.draw(g2d, x, y); 
		// The key || is drawn as plain text in the view's coloured block.
		icon = iconoVista("imagen",     "Imagen",  "||",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_imagen");         x+=90;  icon.draw(g2d, x, y); 
		icon = iconoVista("imagen",     "Disco",  "F6",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_disco");         x+=120;  icon.draw(g2d, x, y); 
		icon = iconoVista("imagen",     "B. de datos",  "F7",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_base_datos");         x+=120;  icon.draw(g2d, x, y); 
		
		
		icon = iconoTitulo("imagen",    "IMAGEN", "F1",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2,  "titulo");           x+=120;  icon.draw(g2d, x, y); 
		// The same build-then-draw sequence, split over two lines. The x step still comes before
		// the draw.
		icon = iconoToolbar("tb_imagen",   "Imagen", "||", COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_imagen");
		x+=120; icon.draw(g2d, x, y);
		icon = iconoToolbar("tb_imagen",     "Disco",  "F6",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_disco");         x+=120;    icon.draw(g2d, x, y); 
		icon = iconoToolbar("tb_imagen",     "Base de datos",  "F7",   COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2, "vista_base_datos");         x+=120;    icon.draw(g2d, x, y); 
		
		
		
		/*
		 * GRILLA
		 */
		
		x = -60;  
		y+=38;  
		
		// Grid icons are 85 by 20 and step by 90. Espere has no key and the reloj.png symbol,
		// while Consultar has a key and no symbol; both key and symbol are centred on x + 73.
		icon = iconoGrilla("grilla","Espere","", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "reloj.png", "consultando" ); 		x+=80;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Consultar",   "sF10", COL_CAJAS_TOP2,  COL_CAJAS_TOP2,    "",  "consultar");     x+=90;  icon.draw(g2d, x, y);
		// The 3-pixel underline at the bottom takes color1, so the grid states are told apart by
		// colour, here COL_IMAGEN_TOP2.
		icon = iconoGrilla("grilla","No Validar", "cR", COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2,  "", "no_validar");    x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Error/Reint.",   "F10", COL_IMAGEN_TOP2,  COL_IMAGEN_TOP2,  "", "error");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Local",   "", COL_FICHA_PROD,  COL_FICHA_PROD,  "tilde.png", "local");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Forzado",   "", COL_MAPA,  COL_MAPA,  "tilde.png", "forzado");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Validado",   "", COL_COMPRAS_TOP2,  COL_COMPRAS_TOP2,  "tilde.png", "validado");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Revertir",   "", COL_VENTAS_TOP2,  COL_VENTAS_TOP2,  "revertir.png", "revertir");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Validar",   "F10", COL_VENTAS_TOP2,  COL_VENTAS_TOP2,  "", "validar");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrilla("grilla","Validando",   "", COL_VENTAS_TOP2,  COL_VENTAS_TOP2,  "reloj.png", "validando");     x+=90;  icon.draw(g2d, x, y);

		// Group icons are 256 by 128 but step by only 60. Each one is drawn over most of the
		// previous one, and the rows drawn later, 38 pixels below, paint over their lower part.
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "inicio_azul.png", "inicio");     x+=90;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_descartables.png", "accesorios_descartables");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_masivos.png", "accesorios_masivos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_medicos.png", "accesorios_medicos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_alimentos.png", "alimentos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_almacen.png", "almacen");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_automotor.png", "automotor");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_bazar.png", "bazar");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_bebidas.png", "bebidas");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_cosmiatria.png", "cosmiatria");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_dentales.png", "dentales");     x+=60;  icon.draw(g2d, x, y);

		
		x = -60;  
		y+=38;  

		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_deportes.png", "deportes");     x+=80;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electricidad.png", "electricidad");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electrodomesticos.png", "electrodomesticos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electronica.png", "electronica");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_especialidad_medicinal.png", "especialidad_medicinal");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_especialidad_medicinal_libre.png", "especialidad_medicinal_libre");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_ferreteria.png", "ferreteria");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_fotografia.png", "fotografia");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_fraccionados.png", "fraccionados");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_golosinas.png", "golosinas");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria.png", "indumentaria");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_casual_femenina.png", "indumentaria_casual_femenina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_casual_masculina.png", "indumentaria_casual_masculina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_deportiva_femenina.png", "indumentaria_deportiva_femenina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_deportiva_masculina.png", "indumentaria_deportiva_masculina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_formal_femenina.png", "indumentaria_formal_femenina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_formal_masculina.png", "indumentaria_formal_masculina");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_infantil.png", "indumentaria_infantil");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_lenceria.png", "lenceria");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_libreria.png", "libreria");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_limpieza.png", "limpieza");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_maderera.png", "maderera");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_muebles.png", "muebles");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_nutricion_dietetica.png", "nutricion_dietetica");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_optica.png", "optica");     x+=60;  icon.draw(g2d, x, y);
		// An empty symbol argument with the file name sin_definir, which maps to
		// grupo_sin_definir.png. The inset panel is still filled in COL_GRUPOS.
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "", "sin_definir");     x+=60;  icon.draw(g2d, x, y);

		
		x = -60;
		y+=38;  

		// The third group row starts at y = 10 + 33 * 38 = 1264 and follows the same 60-pixel
		// step.
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_ortopedia.png", "ortopedia");     x+=80;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_panales.png", "panales");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_panificado.png", "panificado");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_accesorios.png", "perfumeria_accesorios");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_fragancias.png", "perfumeria_fragancias");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_linea.png", "perfumeria_linea");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_masiva.png", "perfumeria_masiva");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_pinturas.png", "pinturas");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_plasticos.png", "plasticos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_puericultura.png", "puericultura");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_plasticos.png", "plasticos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_recetas_magistrales.png", "recetas_magistrales");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_regalos.png", "regalos");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_sanitarios.png", "sanitarios");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_telefonia.png", "telefonia");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_textiles.png", "textiles");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_varios.png", "varios");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoGrupo("grupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_vaselina.png", "vaselina");     x+=60;  icon.draw(g2d, x, y);

		// Subgroups have the same 256 by 128 size but step by 40 after the first. They ignore the
		// colour arguments, fill with COL_GRUPOS, and draw a 100 by 100 symbol at the centre.
		icon = iconoSubgrupo("subgrupo",  "",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_descartables.png", "accesorios_descartables");     x+=60;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_masivos.png", "accesorios_masivos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_accesorios_medicos.png", "accesorios_medicos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_alimentos.png", "alimentos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_almacen.png", "almacen");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_automotor.png", "automotor");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_bazar.png", "bazar");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_bebidas.png", "bebidas");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_cosmiatria.png", "cosmiatria");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_dentales.png", "dentales");     x+=40;  icon.draw(g2d, x, y);
		
		x = -60;  
		y+=38;  

		// This row holds 37 subgroups from x = 20 to x = 20 + 36 * 40 = 1460, so the rightmost
		// ends at 1716, inside the 2000-pixel panel.
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_deportes.png", "deportes");     x+=80;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electricidad.png", "electricidad");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electrodomesticos.png", "electrodomesticos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_electronica.png", "electronica");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_especialidad_medicinal.png", "especialidad_medicinal");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_especialidad_medicinal_libre.png", "especialidad_medicinal_libre");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_ferreteria.png", "ferreteria");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_fotografia.png", "fotografia");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_fraccionados.png", "fraccionados");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_golosinas.png", "golosinas");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria.png", "indumentaria");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_casual_femenina.png", "indumentaria_casual_femenina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_casual_masculina.png", "indumentaria_casual_masculina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_deportiva_femenina.png", "indumentaria_deportiva_femenina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_deportiva_masculina.png", "indumentaria_deportiva_masculina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_formal_femenina.png", "indumentaria_formal_femenina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_formal_masculina.png", "indumentaria_formal_masculina");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_indumentaria_infantil.png", "indumentaria_infantil");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_lenceria.png", "lenceria");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_libreria.png", "libreria");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_limpieza.png", "limpieza");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_maderera.png", "maderera");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_muebles.png", "muebles");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_nutricion_dietetica.png", "nutricion_dietetica");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_optica.png", "optica");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_ortopedia.png", "ortopedia");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_panales.png", "panales");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_panificado.png", "panificado");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_accesorios.png", "perfumeria_accesorios");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_fragancias.png", "perfumeria_fragancias");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_linea.png", "perfumeria_linea");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_perfumeria_masiva.png", "perfumeria_masiva");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_pinturas.png", "pinturas");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_plasticos.png", "plasticos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_puericultura.png", "puericultura");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_plasticos.png", "plasticos");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_recetas_magistrales.png", "recetas_magistrales");     x+=40;  icon.draw(g2d, x, y);

		x = -60;
		y+=38;  

		// The final row sits at y = 1340. With the 128-pixel height its icons reach y = 1468,
		// inside the 2000-pixel panel.
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_regalos.png", "regalos");     x+=80;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_sanitarios.png", "sanitarios");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_telefonia.png", "telefonia");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_textiles.png", "textiles");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_varios.png", "varios");     x+=40;  icon.draw(g2d, x, y);
		icon = iconoSubgrupo("subgrupo","",   "", COL_GRUPOS,  COL_GRUPOS,  "grupo_vaselina.png", "vaselina");     x+=40;  icon.draw(g2d, x, y);
		
		
	}
	
	
	/* ---------- FABRICAS ICONOS ------------ */
	
	private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		// Six-argument factories pass null as the symbol file, and seven-argument ones pass the
		// given name. Java picks the overload by argument count, so in a call the sixth string is
		// the symbol and the last is always the file name.
		return new IconPerspective(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconPerspective(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		// Tool icons never draw their key text; only the title and the symbol appear.
		return new IconTools(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconTools(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoTitulo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		// Title and menu icons take no symbol argument and use the Icon constructor without one.
		// chirimbol stays null, and their draw methods never load an image.
		return new IconTitle(modulo, title, key, color1, color2, nombreArchivo);
	}
	
	private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconToolbar(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconToolbar(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoMenu(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconMenu(modulo, title, key, color1, color2, nombreArchivo);
	}
	
	private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconView(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconView(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconViewMini(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconViewMini(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconViewMiniInvert(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconViewMiniInvert(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconGrid(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconGrid(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconGroup(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	
	private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconGroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	/**
	 * Subgroups have only the seven-argument factory, so every subgroup call passes a symbol
	 * argument.
	 */
	private Icon iconoSubgrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconSubgroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	


	/* --------- Base icono ---------- */
	
	abstract static class Icon {
		
		/**
		 * The colour pair for the coloured part. Layouts that shade run from color1 to color2;
		 * others use only color1, and the subgroup layout uses neither.
		 */
		Color color1;
		Color color2;
		/**
		 * module becomes the file-name prefix. title and key are only drawn.
		 */
		String module;
		String title;
		String key;
		/**
		 * Fixed by each subclass. They are the image size when exporting and the shape size when
		 * painting on a supplied Graphics2D.
		 */
		int width;
		int height;
		/**
		 * Set by init to the Graphics2D that draw paints with: either the caller's, or one created
		 * for image.
		 */
		Graphics2D g2d;
		/**
		 * Allocated only by init when draw receives null; it stays null throughout the preview.
		 */
		BufferedImage image;
		/**
		 * Default font installed by init. Most draw methods replace it with setFont before writing
		 * text.
		 */
		Font font;
		/**
		 * Symbol image file name under icons/simbolos, or null when a factory passes none.
		 */
		String chirimbol;
		/**
		 * Output file name, built in each subclass constructor as module, underscore, normalized
		 * name and .png.
		 */
		String fileName;
		
		Icon(String module, String title, String key, Color color1, Color color2, int width, int height, Font font, String fileName) {
			// Delegates with a null symbol. Only the title and menu layouts use this constructor.
			this(module, title, key, color1, color2, width, height, font, null, fileName);
		}
		
		Icon(String module, String title, String key, Color color1, Color color2, int width, int height, Font font, String chirimbol, String fileName) {
			this.color1 = color1;
			this.color2 = color2;
			this.module = module;
			this.title  = title;
			this.key    = key;
			this.width  = width;
			this.height = height;
			this.font   = font;
			this.chirimbol = chirimbol;
			this.fileName = fileName;
		}
		
		/**
		 * With null it creates a transparent ARGB image of exactly width by height, plus a
		 * Graphics2D for it; otherwise it reuses the caller's. Either way it turns on antialiasing
		 * and quality rendering and sets the default font, and those settings stay on a shared
		 * preview Graphics2D for every later icon.
		 */
		void init(Graphics2D g2d) {
			if (g2d == null) {
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				g2d = image.createGraphics();
			}
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setFont(font);
			
			// The parameter was reassigned above, so this stores the created Graphics2D when one
			// was made. Draw methods must call init first because they paint through this field.
			this.g2d = g2d;
		}
		
		void drawStringCentered(Graphics2D g2d, String string, int x, int y, int width) {
			// Measures the string with the current font and centres it in a box width pixels wide
			// starting at x. For example, width 110 and a 40-pixel string give start 55 - 20 = 35,
			// so the text is drawn at x + 35; integer division rounds each half down.
			int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			int start     = width/2 - stringLen/2; 
			g2d.drawString(string, start + x, y); 
		}
		
		void drawStringRight(Graphics2D g2d, String string, int x, int y) {
			int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			// Right-aligns so that the string ends at x: a 30-pixel string with x = 100 starts at
			// 70.
			int start     = x - stringLen;
			g2d.drawString(string, start, y);
		}
		
		/**
		 * Turns every dot into an underscore, then drops one trailing underscore. operaciones_
		 * becomes operaciones, a.b. becomes a_b_ and then a_b, and x__ keeps one underscore as x_.
		 * A null name throws NullPointerException from replaceAll.
		 */
		static String normalize(String title) {
			title = title.replaceAll("\\.", "_");
			if (title.endsWith("_")) {
				title = title.substring(0, title.length() - 1);
			}
			return title;
		}
		
		/**
		 * Paints the icon with its top-left corner at x, y. Each implementation calls init(g)
		 * first, so a null g means drawing into a new image, which the callers do at 0, 0.
		 */
		abstract void draw(Graphics2D g, int x, int y);
		
		/**
		 * Reads the symbol file from disk on every call. Any failure, including a null name, a
		 * missing file or a null resource URL, is caught as Throwable, reported on standard error,
		 * and turned into a null return.
		 */
		BufferedImage getChirimbolImage() {
			BufferedImage img = null;
			try {
				// getResource("") gives the directory of this class's package, for example
				// /proj/target/classes/com/brinovik/ftpos/plugin/. Six "../" steps climb the four
				// package folders plus classes and target, which lands in /proj/, so symbols are
				// read from /proj/icons/simbolos/.
				String path = getClass().getResource("").getPath(); 
				img = ImageIO.read(new File(path + "../../../../../../icons/simbolos/" + chirimbol));
			} catch (Throwable exc) {
				System.err.println("Error cargando la imagen ../../../../icons/simbolos/" + chirimbol);
			}
			return img;
		}
	}

	/* --------- Tipo de íconos ---------- */

	class IconPerspective extends Icon {
		
		/**
		 * Delegates with toolBarName false. All shown factories go through this constructor, so
		 * the file name takes the module_name.png form rather than the grupo_ form.
		 */
		IconPerspective(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconPerspective(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			
			// Perspective tabs are 110 by 30, and module perspectivas with file name ventas gives
			// perspectivas_ventas.png. IconGenerator.this.font must be written out because a bare
			// font would mean the inherited Icon field, which cannot be read before the superclass
			// constructor runs.
			super(module, title, key, color1, color2,110, 30, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			
			init(g);
			// A vertical gradient from color1 at the top edge to color2 at the bottom; with equal
			// colours it is a flat fill. The corner arcs of 7 leave the corners of an exported
			// image transparent.
			GradientPaint gradient = new GradientPaint(x ,y, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			// White title on baseline y + 14 in the 11-point font, and the key below it on y + 25
			// in the 10-point font, both starting at x + 6.
			g2d.drawString(title, x + 6, y + 14);
			g2d.setFont(fontKey);
			g2d.drawString(key, x + 6, y + 25);
			
			// chirimbol
			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 16;
			int chirimboHeight = 14;
			// The 16 by 14 symbol is placed at x + 55 + 40 - 8 = x + 87 and y + 15 - 7 = y + 8. It
			// spans x + 87 to x + 103, vertically centred near the right edge.
			g2d.drawImage(img, x + width/2 + (width/2 - 15) - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}

	class IconTools extends Icon {
		
		IconTools(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconTools(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// Tool icons are 75 by 17; module herramienta with file name mail gives
			// herramienta_mail.png.
			super(module, title, key, color1, color2,75, 17, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x ,y, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);
			g2d.setColor(Color.WHITE);
			// The title uses whatever font init installed, the 10-point base font, since no
			// setFont is called here. The key is never drawn.
			g2d.drawString(title, x + 3, y + 12);
			
			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 14;
			int chirimboHeight = 12;
			// The 14 by 12 symbol sits at x + 58 and y + 8 - 6 = y + 2, ending at x + 72 inside
			// the 75-pixel width.
			g2d.drawImage(img, x+58, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconToolbar extends Icon {
		
		IconToolbar(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconToolbar(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// Toolbar buttons are 110 by 30; module tb_ventas with file name vista_items gives
			// tb_ventas_vista_items.png.
			super(module, title, key, color1, color2, 110, 30, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Grey full-size background. Both gradient ends share one colour, so it is a flat
			// fill.
			GradientPaint gradient = new GradientPaint(x, y,COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			// The coloured band starts at y + 18 with height 30 / 2 = 15, so it runs to y + 33. In
			// an exported 30-pixel image the last three rows fall outside and are clipped.
			gradient = new GradientPaint(x, y-height, color1, x, y + height, color1); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y + 18, width, height/2, 2, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			// The title sits on baseline y + 13 above the band, and the key on y + 27 inside the
			// band, both from x + 3.
			g2d.drawString(title, x + 3, y + 13);
			g2d.setFont(fontKey);
			g2d.drawString(key, x + 3, y + 27);

			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			// The 8 by 8 symbol goes at x + 4 and y + 23 - 4 = y + 19, at the left end of the
			// band.
			g2d.drawImage(img, x+4, y + 23 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconGroup extends Icon {

		IconGroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconGroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// Group icons are 256 by 128, the largest layout; module grupo with file name
			// alimentos gives grupo_alimentos.png.
			super(module, title, key, color1, color2, 256, 128, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y,COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			// A grey frame is drawn first, then a color1 panel inset 12 pixels on every side: 232
			// by 104 at x + 12, y + 12.
			g2d.fillRoundRect(x, y, width, height, 4, 9);
			gradient = new GradientPaint(x, y-height, color1, x, y + height, color1); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 12, y + 12, width - 24, height - 24, 4, 9);
			
			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 90;
			int chirimboHeight = 90;
			// The 90 by 90 symbol is centred at x + 128 - 45 = x + 83 and y + 64 - 45 = y + 19.
			g2d.drawImage(img, x + width/ 2 - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconSubgroup extends Icon {
		IconSubgroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconSubgroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// The same 256 by 128 size; module subgrupo with file name alimentos gives
			// subgrupo_alimentos.png.
			super(module, title, key, color1, color2, 256, 128, IconGenerator.this.font, chirimbolo, (toolBarName ? "subgrupo" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Ignores color1 and color2: the whole face is filled with COL_GRUPOS.
			GradientPaint gradient = new GradientPaint(x, y, COL_GRUPOS, x + width, y, COL_GRUPOS); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			
			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 100;
			int chirimboHeight = 100;
			// The 100 by 100 symbol goes at x + 128 - 50 = x + 78 and y + 64 - 50 = y + 14, with
			// no inset frame around it.
			g2d.drawImage(img, x + width/ 2 - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}	
	
	class IconGrid extends Icon {
		
		IconGrid(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconGrid(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// Grid icons are 85 by 20; module grilla with file name validar gives
			// grilla_validar.png.
			super(module, title, key, color1, color2, 85, 20, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);

			// The underline's height is 20 / 6, which rounds down to 3, so it covers y + 17 to y +
			// 20 along the bottom edge.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color1); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y + 17, width, height/6, 2, 7);

			g2d.setColor(Color.WHITE);
			g2d.setFont(fontGrid);
			// Title on the left at baseline y + 12 in fontGrid.
			g2d.drawString(title, x + 2, y + 12);
			g2d.setFont(fontKeyMini);
			// Key in the 7-point font, centred on x + 73 using its measured width. The symbol
			// below is centred on the same x, so when both are given they share that spot.
			g2d.drawString(key, x + 73 - g2d.getFontMetrics().stringWidth(key)/2, y + 12);
			
			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 13;
			int chirimboHeight = 9;
			// The 13 by 9 symbol goes at x + 73 - 6 = x + 67, y + 4.
			g2d.drawImage(img, x + 73 - chirimbolWidth/2, y + 4, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	
	class IconTitle extends Icon {
		
		IconTitle(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}
		
		IconTitle(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			
			// Title icons are 110 by 18. They use the constructor without a symbol, so no image is
			// ever loaded for them.
			super(module, title, key, color1, color2,110, 18, IconGenerator.this.font, (toolBarName ? "tb_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Diagonal gradient from color1 at the top-left corner to color2 at the bottom-right
			// corner.
			GradientPaint gradient = new GradientPaint(x ,y, color1, x + width, y + height, color2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);
			gradient = new GradientPaint(x, y-height, Color.WHITE, x, y + height, Color.WHITE); 
			g2d.setPaint(gradient);
			// The divider's width is 110 / 45, which rounds down to 2, so a bar from x + 87 to x +
			// 89 runs the full height. Its gradient is white at both ends, which makes it flat
			// white.
			g2d.fillRoundRect(x + 87, y, width/45, height, 2, 7); // linea blanca
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontTitulo);
			g2d.drawString(title, x + 4, y + 13);
			g2d.setFont(fontTitulo);
			// The key is centred on x + 99, in the 21 pixels to the right of the divider.
			g2d.drawString(key, x + 99 - g2d.getFontMetrics().stringWidth(key)/2, y + 13);
		}
	}
	
	class IconMenu extends Icon {
		
		IconMenu(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}
		
		IconMenu(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {

			// Menu icons are 80 by 18; the file name operaciones_ in module ventas normalizes to
			// ventas_operaciones.png.
			super(module, title, key, color1, color2,80, 18, IconGenerator.this.font, (toolBarName ? "tb_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			// The gradient runs from y - height to y + height, and the icon covers only the lower
			// half of that span. Its top edge shows the midpoint between color1 and color2, and
			// its bottom edge shows color2.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			// A 30-pixel coloured block at x + 50, flush with the right edge at x + 80.
			g2d.fillRoundRect(x + 50, y, 30, height, 2, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title, x + 3, y + 12);
			g2d.setFont(fontKey);
			// The key is centred on x + 65, the middle of that block, using its width measured in
			// the 10-point key font.
			g2d.drawString(key, x + 65 - g2d.getFontMetrics().stringWidth(key)/2, y + 12);
		}
	}
	
	class IconView extends Icon {
		
		IconView(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconView(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// View icons are 110 by 20; module ventas with file name vista_items gives
			// ventas_vista_items.png.
			super(module, title, key, color1, color2, 110, 20, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}
		
		void draw(Graphics2D g, int x, int y) {
			
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			
			// The same half-span vertical gradient as the menu layout, so the block's top edge
			// shows the midpoint between color1 and color2.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			// The block's width is 110 / 4 = 27, so it runs from x + 83 to x + 110.
			g2d.fillRoundRect(x + 83, y, width/4, height, 2, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title, x + 4, y + 13);
			g2d.setFont(fontKey);
			// The key is centred on x + 97, about the middle of the block.
			g2d.drawString(key, x + 97 - g2d.getFontMetrics().stringWidth(key)/2, y + 13);

			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 10;
			int chirimboHeight = 10;
			// The 10 by 10 symbol goes at x + 91, y + 5, centred on x + 96, y + 10, where the key
			// would be.
			g2d.drawImage(img, x+96 - chirimbolWidth/2, y + 10 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconViewMini extends Icon {
		
		IconViewMini(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconViewMini(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// Mini views are 50 by 16; module clientes with file name insertar gives
			// clientes_insertar.png.
			super(module, title, key, color1, color2, 50, 16, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			// The block's width is 50 / 3 = 16, so it runs from x + 34 to x + 50.
			g2d.fillRoundRect(x + 34, y, width/3, height, 2, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontViewMini);
			g2d.drawString(title, x + 3, y + 11);
			g2d.setFont(fontKeyMini);
			// The title uses the 10-point mini font at x + 3. The key uses the 7-point font,
			// centred on x + 42, the middle of the block.
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key)/2, y + 11);

			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			// The 8 by 8 symbol goes at x + 38, y + 4, also centred on x + 42.
			g2d.drawImage(img, x+42 - chirimbolWidth/2, y + 8 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconViewMiniInvert extends Icon {
		
		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		
		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {

			// The same 50 by 16 size and coloured block as the mini view; only the text font and
			// the symbol position differ.
			super(module, title, key, color1, color2, 50, 16, IconGenerator.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2); 
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 34, y, width/3, height, 2, 7);
			g2d.setColor(Color.WHITE);
			// The title uses the 11-point fontView rather than the mini font. The preview passes
			// empty titles to this layout.
			g2d.setFont(fontView);
			g2d.drawString(title, x + 3, y + 11);
			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key)/2, y + 11);

			BufferedImage img = getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			// The symbol is centred on x + 17 in the grey part left of the block, drawn at x + 13,
			// y + 4. The key keeps the block at x + 42 to itself.
			g2d.drawImage(img, x+17 - chirimbolWidth/2, y + 8 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
		}
	}
}
