/*
 * Renders a fixed catalogue of small labelled button images with Java2D and then either saves each
 * one as a PNG file or paints all of them onto a scrollable preview panel. Factory methods choose
 * a drawing style by returning an inner Icon subclass, and each subclass fixes its own pixel size,
 * its layout and an output name made from the module plus a normalized name. An icon draws itself
 * through draw: given no Graphics2D it allocates its own ARGB image, which exportIcon then writes,
 * while the preview passes the panel's graphics and offsets instead. The constructor must load the
 * fonts first, because every subclass reads them from the enclosing instance.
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
 * Holds the palette constants and the fonts loaded once by the constructor. The non-static inner
 * Icon subclasses reach both through the enclosing instance, so icons can only be built from a
 * constructed generator, which is what the private factory methods below do.
 */
public class IconGeneratorBrasil {
		
	/**
	 * Module palette. Each value is a plain RGB colour that callers pass as color1 and color2;
	 * most calls pass the same colour twice, which turns every GradientPaint below into a flat
	 * fill. COL_VENTAS, COL_IMAGEN and COL_SPOOL hold the same components as COL_VENTAS_TOP2,
	 * COL_IMAGEN_TOP2 and COL_SPOOL_TOP2, so swapping one for its twin changes no pixel.
	 */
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
	/**
	 * Grey that the menu, view, mini view, inverted mini, toolbar, grid and group styles always
	 * use as their background, whatever colours the caller passes. In export and in the preview it
	 * is also the colour passed for the bottom-bar perspective and tool icons.
	 */
	private final Color COL_MENU_BOTTOM2 = new Color(140, 140, 140);
	
	/**
	 * A _TOP1/_TOP2 pair gives the two ends of a gradient when passed as color1 and color2. Among
	 * the calls in this class, only the preview's AUTOCONSULTA perspective passes two different
	 * values; every other call repeats one colour.
	 */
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

	/**
	 * Near-white used in two roles: it is the colour callers pass for group cards, and
	 * IconSubgroup uses it as its fixed fill, so a subgroup image is a light card with only the
	 * symbol on it.
	 */
	private final Color COL_GRUPOS = new Color(240, 240, 240);
				
	
	/**
	 * Base font at 10 points, loaded from the .otf file in the constructor. Every Icon receives it
	 * as its default font, and init installs it before each draw, so a style that never calls
	 * setFont (IconTools) prints its text in it.
	 */
	private Font font;
	/**
	 * Sizes derived from the base font: fontKey, fontViewMini and fontGrid are 10 points, fontView
	 * and fontTitulo 11, fontKeyMini 7. The draw methods switch among them for each text element.
	 * Any of them stays null if the constructor's loading throws before its assignment.
	 */
	private Font fontView;
	private Font fontTitulo;
	
	private Font fontSymbol;
	private Font fontKey, fontKeyMini, fontViewMini;
	private Font fontGrid;
	
	/**
	 * Only exports: constructing the generator loads the fonts, and export then writes every PNG
	 * in its list. The preview dialog is reached through show, which main does not call.
	 */
	public static void main(String[] args) {
		IconGeneratorBrasil io = new IconGeneratorBrasil();
		io.export();
	}
	
	/**
	 * Loads the font once for the whole run. The resource is found through the class loader, and
	 * its path is then rewritten from the build output directory to the source tree, so the file
	 * is read from there. Any exception along the way is printed and the constructor still
	 * returns. A missing resource gives a null URL, so getFile throws at once and no font field is
	 * set; an unreadable file or a bad font leaves the fields null as well.
	 */
	public IconGeneratorBrasil () {
		// Carga de fuentes
	    try {
			URL fontURL = this.getClass().getClassLoader().getResource("com/brinovik/ftpos/plugin/GothamRnd-Medium.otf");
			
			String filePath = fontURL.getFile();
			// Example: a URL path ending in .../target/classes/com/.../GothamRnd-Medium.otf
			// becomes .../src/com/.../GothamRnd-Medium.otf. Every occurrence of the substring is
			// replaced, and a path without it is used unchanged.
			filePath = filePath.replace("target/classes", "src");
			// Prints the path that will be opened, so a failed load in the stack trace below can
			// be matched to the file actually tried.
			System.out.println("Ruta a la fuente: " + filePath);
			// try-with-resources closes the stream once createFont has read it, whether or not
			// parsing succeeds.
			try (FileInputStream fontStream = new FileInputStream(filePath)) {
				font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}

			// Font.createFont returns a 1-point font, so the base is resized to 10 before the
			// other sizes are derived from it; deriveFont returns new objects and leaves the base
			// unchanged.
			font = font.deriveFont(10.0f);
			
			fontKey = font.deriveFont(10.0f);
			fontKeyMini = font.deriveFont(7.0f);
			fontView = font.deriveFont(11.0f);
			fontViewMini = font.deriveFont(10.0f);
			fontGrid = font.deriveFont(10.0f);
			fontTitulo = font.deriveFont(11.0f);
			
			fontSymbol = new Font("DejaVu Sans Condensed Bold", Font.PLAIN, 8);
	      } catch (Exception ex) {
	        // The failure is only printed; the generator is still built, and later drawing runs
	        // with whatever font fields were assigned before the exception.
	        ex.printStackTrace();
	      }
	}

	/**
	 * Opens a modeless preview window. The panel's paint is replaced by iconosEjemplo, so every
	 * repaint builds every icon object again and reads each symbol image from disk again; nothing
	 * from a previous paint is reused.
	 */
	void show() {
		JDialog dialog = new JDialog();
		dialog.setTitle("Icons");
		dialog.setSize(1000, 600);
		// Closing disposes only this dialog; nothing here ends the JVM.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	

		JPanel panel = new JPanel()
		{
		    @Override
		    public void paint(Graphics g)
		    {
		    	iconosEjemplo((Graphics2D)g);
		    }
		};
		// A preferred size larger than the 1000x600 dialog gives the scroll pane something to
		// scroll. iconosEjemplo draws at fixed coordinates and does not measure its content, so
		// 2000x2000 is simply the area that can be reached.
		panel.setPreferredSize(new Dimension(2000, 2000));
		final JScrollPane scrollPane = new JScrollPane(panel);
		panel.setAutoscrolls(true);

		dialog.getContentPane().add(scrollPane);
		scrollPane.setPreferredSize(new Dimension(800, 300));
		
		// Repaints the whole scroll pane whenever the viewport moves or resizes, so the newly
		// exposed part of the panel is painted by iconosEjemplo.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				scrollPane.repaint();				
			}
		});
		// Made visible last, after the scroll pane has been added, so the first paint already
		// includes the content.
		dialog.setVisible(true);
	}	
	
	/**
	 * Writes every production icon as a PNG. persp is the module that goes into each file name,
	 * and it is reassigned before each block, so a call's output is persp + "_" + its normalized
	 * last argument + ".png"; the first call writes perspectivas_ventas.png. Labels, keys and
	 * colours set here reach only the exported files, because the preview builds its own separate
	 * list of calls in iconosEjemplo.
	 */
	void export() {

		String persp = "perspectivas";

		exportIcon(iconoPerspectiva(persp, "VENDAS", "aV", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "ventas"));

		persp = "ventas";
		// iconoMenu takes no symbol argument. normalize strips the trailing underscore from
		// "operaciones_", so this writes ventas_operaciones.png.
		exportIcon(iconoMenu(persp, "Oper.", "F3", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "operaciones_"));
		exportIcon(iconoMenu(persp, "Consul.", "F11", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "consulta"));
		exportIcon(iconoMenu(persp, "Observ.", "cO", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "observacion"));
		exportIcon(iconoMenu(persp, "G.Tem.", "cF1O", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_temporal"));
		exportIcon(iconoMenu(persp, "Profis.", "cP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "profesional"));
		exportIcon(iconoMenu(persp, "R.Tem.", "cT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "rescata_temporal"));
		exportIcon(iconoMenu(persp, "G.Pend.", "aF10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_pendiente"));
		exportIcon(iconoMenu(persp, "V.Pred.", "F12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "valores_defecto"));
		exportIcon(iconoMenu(persp, "Repetir", "cF12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "repetir"));
		exportIcon(iconoMenu(persp, "Vto.", "cF", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vencimiento"));
		exportIcon(iconoMenu(persp, "Interc.", "cS", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "interconsulta"));
		exportIcon(iconoMenu(persp, "Histór.", "cH", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "historico"));
		exportIcon(iconoMenu(persp, "V.Impr.", "csP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_impresion"));
		exportIcon(iconoMenu(persp, "V.Tem.", "csT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_temporal"));
		exportIcon(iconoMenu(persp, "Soma", "a+", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "suma"));

		// View icons take a symbol only through the seven-argument overload; with six arguments
		// the symbol is null, and the key text is what fills the coloured strip on the right.
		exportIcon(iconoVista(persp, "Ítens", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items"));
		exportIcon(iconoVista(persp, "Pagamento", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos"));
		exportIcon(iconoVista(persp, "Convênios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios"));
		exportIcon(iconoVista(persp, "Assistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente"));
		exportIcon(iconoVista(persp, "Notícias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias"));
		exportIcon(iconoVista(persp, "Painel Senha", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero"));
		exportIcon(iconoVista(persp, "Vídeos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos"));

		// Writes ventas_titulo.png. Every module's title passes the same last argument, so only
		// the module keeps the title files apart.
		exportIcon(iconoTitulo(persp, "VENDAS", "F1", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "titulo"));

		// Toolbar icons use a separate "tb_" module, so their files (tb_vendas_vista_items.png and
		// so on) are kept apart from the view icons with the same last argument written above
		// under "ventas".
		persp = "tb_vendas";
		exportIcon(iconoToolbar(persp, "Ítens", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items"));
		exportIcon(iconoToolbar(persp, "Pagamentos", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos"));
		exportIcon(iconoToolbar(persp, "Convênios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios"));
		exportIcon(iconoToolbar(persp, "Assistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente"));
		exportIcon(iconoToolbar(persp, "Notícias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias"));
		exportIcon(iconoToolbar(persp, "Painel Senha", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero"));
		exportIcon(iconoToolbar(persp, "Vídeos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos"));
		
		// Mini view icons show either a short key or a symbol image from icons/simbolos, named by
		// the sixth argument, in the small coloured strip. The draw method draws both the key text
		// and the symbol in the same spot, so the calls here give one of the two.
		persp = "clientes";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_CLIENTES, COL_CLIENTES, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apaga.", "", COL_CLIENTES, COL_CLIENTES, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "Nó", "", COL_CLIENTES, COL_CLIENTES, "lupa.png", "nodo"));
		exportIcon(iconoVistaMini(persp, "Novo", "", COL_CLIENTES, COL_CLIENTES, "nuevo.png", "nuevo"));
		exportIcon(iconoVistaMini(persp, "Alt.", "", COL_CLIENTES, COL_CLIENTES, "actualizar.png", "modificar"));
		// No symbol file here: the key "cF9" is the only content of the strip, and the file is
		// clientes_consultar_saldo.png.
		exportIcon(iconoVistaMini(persp, "C.Sal.", "cF9", COL_CLIENTES, COL_CLIENTES, "", "consultar_saldo"));
		exportIcon(iconoVistaMini(persp, "Rec.", "F4", COL_CLIENTES, COL_CLIENTES, "", "recibo"));

		persp = "convenios";
		exportIcon(iconoVistaMini(persp, "V.Rec.", "F2", COL_VENTAS, COL_VENTAS, "", "validar_receta"));
		
		persp = "ficha";
		exportIcon(iconoVistaMini(persp, "Det.", "cF5", COL_FICHA_PROD, COL_FICHA_PROD, "", "detalle"));
		exportIcon(iconoVistaMini(persp, "Evol.", "cF6", COL_FICHA_PROD, COL_FICHA_PROD, "", "evolucion"));

		persp = "noticias";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_VENTAS, COL_VENTAS, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_VENTAS, COL_VENTAS, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Alt.", "", COL_VENTAS, COL_VENTAS, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_VENTAS, COL_VENTAS, "inicio_blanco.png", "inicio"));
		
		// A module can come back in later blocks (ventas, imagen, stock and mesajeria do). Files
		// clash only if the normalized last argument repeats as well, and a later write to an
		// existing name replaces the earlier file.
		persp = "ventas";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_VENTAS, COL_VENTAS, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_VENTAS, COL_VENTAS, "suprimir.png", "suprimir"));

		persp = "mesajeria";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_MENSAJERIA, COL_MENSAJERIA, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_MENSAJERIA, COL_MENSAJERIA, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "Env.", "", COL_MENSAJERIA, COL_MENSAJERIA, "enviar.png", "enviar"));
		
		persp = "spool";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_SPOOL, COL_SPOOL, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_SPOOL, COL_SPOOL, "suprimir.png", "suprimir"));
		
		persp = "productos";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "suprimir.png", "suprimir"));

		persp = "imagen";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "VN", "F2", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "nodo"));

		// "Prec." passes both a key and a symbol file, so this mini icon draws the key text and
		// the symbol image over each other at the strip centre; the other calls in this block give
		// one or the other.
		persp = "compras";
		exportIcon(iconoVistaMini(persp, "Forn.", "cF7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "", "stock_proveedor"));
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "Prec.", "csH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "precarga_historico.png", "precarga_historico"));

		persp = "stock";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "suprimir.png", "suprimir"));

		// zweb and www use the same symbol files and the same last arguments; only the colour and
		// the module differ, so the module alone keeps their file names apart.
		persp = "zweb";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "inicio_blanco.png", "inicio"));
		exportIcon(iconoVistaMini(persp, "Atua.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Parar", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "parar.png", "parar"));

		persp = "www";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_WWW_TOP2, COL_WWW_TOP2, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_WWW_TOP2, COL_WWW_TOP2, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_WWW_TOP2, COL_WWW_TOP2, "inicio_blanco.png", "inicio"));
		exportIcon(iconoVistaMini(persp, "Alte.", "", COL_WWW_TOP2, COL_WWW_TOP2, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Parar", "", COL_WWW_TOP2, COL_WWW_TOP2, "parar.png", "parar"));
		
		// Inverted minis draw the symbol on the grey left part and the key in the coloured right
		// strip, the reverse of iconoVistaMini. Their title is empty in every call here, so only
		// the symbol and the key show.
		persp = "imagen";
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "cambiar_directorio"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF5", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "actualizar.png", "actualizar_listado"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "buscar"));
		
		persp = "stock";
		exportIcon(iconoVistaMiniInvertido(persp, "", "F4", COL_STOCK_TOP2, COL_STOCK_TOP2, "lupa.png", "buscar"));
		
		persp = "ventas";
		exportIcon(iconoVistaMiniInvertido(persp, "", "cU", COL_VENTAS, COL_VENTAS, "orientacion.png", "orientacion"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cM", COL_VENTAS, COL_VENTAS, "porcentajes.png", "detalles_IVA"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cR", COL_VENTAS, COL_VENTAS, "saltear.png", "saltear_validacion"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "F4", COL_VENTAS, COL_VENTAS, "lupa.png", "buscar_filtro"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cL", COL_VENTAS, COL_VENTAS, "prototipos.png", "activar_prototipos"));
		
		persp = "mesajeria";
		exportIcon(iconoVistaMiniInvertido(persp, "", "F5", COL_MENSAJERIA, COL_MENSAJERIA, "actualizar.png", "refrescar"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "F3", COL_MENSAJERIA, COL_MENSAJERIA, "responder.png", "responder"));
		
		// Views shared across modules go under "common". Each uses the six-argument overload, so
		// no symbol is loaded and the key text fills the strip.
		persp = "common";
		exportIcon(iconoVista(persp, "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha"));
		exportIcon(iconoVista(persp, "Ícones", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos"));
		exportIcon(iconoVista(persp, "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes"));
		exportIcon(iconoVista(persp, "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa"));
		
		exportIcon(iconoVista(persp, "Ajuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "ayuda"));
		exportIcon(iconoVista(persp, "Console", "caC", COL_MENUGRAL, COL_MENUGRAL, "consola"));
		exportIcon(iconoVista(persp, "Janelas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas"));

		persp = "tb_common";
		exportIcon(iconoToolbar(persp, "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha"));
		exportIcon(iconoToolbar(persp, "Ícones", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos"));
		exportIcon(iconoToolbar(persp, "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes"));
		exportIcon(iconoToolbar(persp, "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa"));
		
		// These two calls use the seven-argument overload with an empty symbol name, while Janelas
		// below uses the six-argument overload with a null symbol; in both cases the key text is
		// what the band shows.
		exportIcon(iconoToolbar(persp, "Ajuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "", "ayuda"));
		exportIcon(iconoToolbar(persp, "Console", "caC", COL_MENUGRAL, COL_MENUGRAL, "", "consola"));
		exportIcon(iconoToolbar(persp, "Janelas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas"));
		
		// Toolbar versions of the bottom-bar actions. The last two have no key and draw a small
		// symbol in the coloured band instead.
		persp = "tb_perspectivas";
		exportIcon(iconoToolbar(persp, "Ferram.", "cF2", COL_MENUGRAL, COL_MENUGRAL, "herramientas"));
		exportIcon(iconoToolbar(persp, "Dimensionar", "aEnter", COL_MENUGRAL, COL_MENUGRAL, "dimensionar"));
		exportIcon(iconoToolbar(persp, "Cancelar", "cZ", COL_MENUGRAL, COL_MENUGRAL, "cancelar"));
		exportIcon(iconoToolbar(persp, "Sair", "aX", COL_MENUGRAL, COL_MENUGRAL, "salir"));
		exportIcon(iconoToolbar(persp, "Confirmar", "F10", COL_MENUGRAL, COL_MENUGRAL, "confirmar"));
		exportIcon(iconoToolbar(persp, "Calculadora", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_calculadora.png", "calculadora"));
		exportIcon(iconoToolbar(persp, "Teclado", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_teclado.png", "teclado"));
		
		// Bottom-bar perspective icons all pass the same grey for both colours and draw their
		// symbol centred 95 pixels from the left, to the right of the title and key. Only the last
		// argument reaches the file name, so "Ferram." has no effect on perspectivas_utiles.png.
		persp = "perspectivas";
		exportIcon(iconoPerspectiva(persp, "Ferram.", "cF2", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_herramientas.png", "utiles"));
		exportIcon(iconoPerspectiva(persp, "Dimensionar", "aEnter", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_dimensionar.png", "dimensionar"));
		exportIcon(iconoPerspectiva(persp, "Cancelar", "cZ", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_cancelar.png", "cancelar"));
		exportIcon(iconoPerspectiva(persp, "Sair", "aX", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_salir.png", "salir"));
		exportIcon(iconoPerspectiva(persp, "Confirmar", "F10", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_confirmar.png", "confirmar"));
		exportIcon(iconoPerspectiva(persp, "Calculadora", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_calculadora.png", "calculadora"));
		exportIcon(iconoPerspectiva(persp, "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_teclado.png", "teclado"));

		// Tool icons are 75x17 and print only the title and a symbol; IconTools never draws the
		// key, so these calls pass it empty.
		persp = "herramienta";
		exportIcon(iconoTools(persp, "Mail", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_mail.png", "mail"));
		exportIcon(iconoTools(persp, "Calculad.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_calculadora.png", "calculadora"));
		exportIcon(iconoTools(persp, "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_teclado.png", "teclado"));
		exportIcon(iconoTools(persp, "Remoto", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_soporte_remoto.png", "soporte_remoto"));
		exportIcon(iconoTools(persp, "Config.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_configuracion.png", "configuracion"));
		exportIcon(iconoTools(persp, "D.Norvia", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar.png", "restaurar_diseno_brinovik"));
		exportIcon(iconoTools(persp, "D.Usuário", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar_usuario.png", "restaurar_diseno_usuario"));
		exportIcon(iconoTools(persp, "Gravar", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_guardar.png", "guardar_diseno_usuario"));
		
		// Grid status icons are 85x20: the title sits on grey, and either a key or a symbol is
		// centred 73 pixels from the left, over a 3-pixel coloured bar along the bottom. "Aguarde"
		// appears twice with different colours, but the last arguments differ (consultando,
		// declarando), so both files are kept.
		persp = "grilla";
		exportIcon(iconoGrilla(persp, "Consultar", "sF10", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "", "consultar"));
		exportIcon(iconoGrilla(persp, "Aguarde", "", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "reloj.png", "consultando"));
		exportIcon(iconoGrilla(persp, "Declarar", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "", "declarar"));
		exportIcon(iconoGrilla(persp, "Aguarde", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "reloj.png", "declarando"));
		exportIcon(iconoGrilla(persp, "Não Validar", "cR", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "no_validar"));
		exportIcon(iconoGrilla(persp, "Erro/Tentar", "F10", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "error"));
		exportIcon(iconoGrilla(persp, "Local", "", COL_FICHA_PROD, COL_FICHA_PROD, "tilde.png", "local"));
		exportIcon(iconoGrilla(persp, "Forçado", "", COL_MAPA, COL_MAPA, "tilde.png", "forzado"));
		exportIcon(iconoGrilla(persp, "Validado", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "tilde.png", "validado"));
		exportIcon(iconoGrilla(persp, "Reverter", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "revertir.png", "revertir"));
		exportIcon(iconoGrilla(persp, "Validar", "F10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "", "validar"));
		exportIcon(iconoGrilla(persp, "Validando", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "reloj.png", "validando"));

	}
	
	/**
	 * Draws with a null Graphics2D at offset 0,0, so the icon allocates its own width x height
	 * ARGB image and fills it from the corner; icon.image is non-null only after that call. The
	 * file goes to icons/new/ relative to the working directory and replaces any file of the same
	 * name. An IOException is printed, and export goes on to the next icon.
	 */
	void exportIcon(Icon icon) {
		try {
			icon.draw(null, 0, 0);
			ImageIO.write(icon.image, "PNG", new File("icons/new/" + icon.fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Paints a preview sheet straight onto the panel's graphics; no BufferedImage is created and
	 * no file is written. Each row starts at x = -60 and moves y down by 38, and the first icon of
	 * a row is placed with x += 80, landing at 20. Further steps leave small gaps: 90 after an
	 * 80-wide menu icon leaves 10, 56 after a 50-wide mini view leaves 6. Labels here are set
	 * independently of export.
	 */
	private void iconosEjemplo(Graphics2D g2d) {
		
		int x = -60, y = 10;
		
		Icon icon = iconoPerspectiva("perspectivas", "VENTAS", "aV", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "ventas");
		// x is advanced before the draw, so this icon lands at x = 20, y = 10, and the first menu
		// icon after it at 20 + 120 = 140, leaving 10 pixels after the 110-wide perspective.
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("ventas", "Oper.", "F3", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "operaciones_");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoMenu("ventas", "Consul.", "F11", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "consulta");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("ventas", "Observ.", "cO", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "observacion");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "G.Tem.", "cF1O", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_temporal");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Profes.", "cP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "profesional");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "R.Tem.", "cT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "rescata_temporal");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "G.Pend.", "aF10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_pendiente");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "V.Defe.", "F12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "valores_defecto");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Repetir", "cF12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "repetir");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Vto.", "cF", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vencimiento");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Interc.", "cS", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "interconsulta");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Histór.", "cH", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "historico");
		icon.draw(g2d, x+=90, y);
		
		// Row break: x is reset so the next x += 80 gives 20 again, and y grows by 38, 8 pixels
		// more than the tallest 30-pixel icons in these rows, so such rows do not touch.
		x = -60;
		y += 38;
		
		icon = iconoMenu("ventas", "V.Impr.", "csP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_impresion");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("ventas", "V.Tem.", "csT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_temporal");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoMenu("ventas", "Suma", "a+", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "suma");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoVista("ventas", "Ítems", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoVista("ventas", "Pagos", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("ventas", "Convenios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("ventas", "Asistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("ventas", "Noticias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("ventas", "Turnero", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("ventas", "Videos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoTitulo("ventas", "VENTAS", "F1", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// Toolbar row: 110-wide tabs stepped by 120, each drawn on the grey body with its coloured
		// band starting 18 pixels below the row's y.
		icon = iconoToolbar("tb_vendas", "Ítems", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoToolbar("tb_vendas", "Pagos", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_vendas", "Convenios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_vendas", "Asistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_vendas", "Noticias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_vendas", "Turnero", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_vendas", "Videos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// Cash-desk section: the same styles with COL_CAJAS_TOP2; this block and the ones below
		// appear only in the preview.
		icon = iconoPerspectiva("perspectivas", "CAJA", "aJ", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "caja");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoMenu("caja", "Cierre R", "cJ", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "cierre_rendicion");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("caja", "Cierre P", "cJ", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "cierre_periodo");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "C.Prest.", "cP", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "control_prestaciones");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "Filtros", "F4", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "filtros");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "A.Tran.", "F8", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "asignacion_transporte");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "D.Tran.", "aF8", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "desasignacion_transporte");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "M.Efect.", "cM", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "movimientos");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "Modif.V.", "a+", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "modificar_vueltos");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "F.Pago", "caF", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "forma_pago");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("caja", "V.Todo", "cT", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "ver_todo");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoVista("caja", "Comprobante", "F6", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_comprobante_caja");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoVista("caja", "Circuito", "F5", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_circuito_comprobantes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("caja", "F. de Pago", "F9", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_formas_de_pago");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoVista("caja", "Ítems", "cI", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_items");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTitulo("caja", "CAJA", "F1", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoToolbar("tb_caja", "Comprobante", "F6", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_comprobante_caja");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_caja", "Circuito", "F5", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_circuito_comprobantes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_caja", "Formas de Pago", "F9", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_formas_de_pago");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_caja", "Ítems", "cI", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// Seven-argument view call: "vista_www.png" is loaded as a symbol and drawn in the
		// coloured strip, since the key is empty.
		icon = iconoVista("expedicion", "Expedición", "", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "vista_www.png", "vista_expedicion");
		icon.draw(g2d, x+=120, y);
	
		icon = iconoPerspectiva("perspectivas", "EXPEDICIÓN", "aE", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "expedicion");
		icon.draw(g2d, x+=120, y);	
	
		icon = iconoTitulo("expedicion", "EXPEDICIÓN", "F1", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);
	
		icon = iconoToolbar("tb_expedicion", "Expedición", "", COL_EXPEDICION_TOP2, COL_EXPEDICION_TOP2, "tb_vista_www.png", "vista_expedicion");
		icon.draw(g2d, x+=120, y);
					
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "COMPRAS", "aC", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "compras");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("compras", "Oper.", "F3", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "operaciones");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoMenu("compras", "Filtros", "F6", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "filtros");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Provee.", "F7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "proveedores");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Diferir", "F8", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "diferir");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Listas", "cL", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "listas");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "IntCon.", "cS", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "interconsulta");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Fac.Dig.", "cF", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "factura_digital");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Ajuste", "cA", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "ajuste");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "R.Stock", "scaP", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "recalcular_stock");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Cargas", "F4", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "cargas");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Selec.", "F6", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "seleccion");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Listado", "F12", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "listado");
		icon.draw(g2d, x+=90, y);
		
		x = -60;
		y += 38;
		
		icon = iconoMenu("compras", "Borrar", "cB", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "borrar");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("compras", "Reempl.", "cJ", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "reemplazar");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Repetir", "cR", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "repetir");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "O.Grilla", "cM", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "ordenar_grilla");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Guardar", "cG", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "guardar");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Fusión", "cF", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "fusion");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Trans.", "cT", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "transmision");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "R.Unid.", "cR", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "reemplazar_unidades");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "D.Gral.", "cH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "datos_generales");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Rs.Uni.", "F7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "resolucion_unidades");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Rs.Cpt.", "F8", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "resolucion_comprobante");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Inform.", "F11", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "informa");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Imprime", "F12", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "imprime");
		icon.draw(g2d, x+=90, y);
		
		x = -60;
		y += 38;
		
		icon = iconoMenu("compras", "Rs.Des.", "cF8", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "resolucion_descartar");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("compras", "Robot", "cB", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "robot");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Dividir", "cD", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "dividir");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Reclam.", "F11", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "reclamo");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Replicar", "cR", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "replicar_pedido");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("compras", "Pen.Tz.", "cT", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "pendiente_traza");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoVista("compras", "Pedidos", "F9", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_pedidos");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoVista("compras", "Histórico", "cH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_historico_movimientos");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("compras", "Totales", "cO", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_totales");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("compras", "Ítems", "cI", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("compras", "Pend.Traz.", "cT", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_pendientes_traz");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoTitulo("compras", "COMPRAS", "F1", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);	
		
		x = -60;
		y += 38;
		
		icon = iconoToolbar("tb_compras", "Pedidos", "F9", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_pedidos");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoToolbar("tb_compras", "Histórico", "cH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_historico_movimientos");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_compras", "Totales", "cO", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_totales");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_compras", "Ítems", "cI", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// Products row: perspective, view, menu, title and toolbar styles side by side, all in
		// COL_CONSPROD_TOP2.
		icon = iconoPerspectiva("perspectivas", "PRODUCTOS", "aR", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "producto");
		icon.draw(g2d, x+=80, y);	
		
		icon = iconoVista("productos", "Ítems", "cI", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("productos", "Reempl.", "cR", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "reemplazar");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("productos", "Filtros", "F4", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "filtros");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoMenu("productos", "Report.", "F7", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "reportes");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoTitulo("productos", "PRODUCTOS", "F1", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "titulo");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoToolbar("tb_productos", "Ítems", "cI", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);

		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "STOCK", "aS", COL_STOCK_TOP2, COL_STOCK_TOP2, "stock");
		icon.draw(g2d, x+=80, y);	
		
		icon = iconoMenu("stock", "Oper.", "F3", COL_STOCK_TOP2, COL_STOCK_TOP2, "operaciones");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoMenu("stock", "G.Temp.", "cF10", COL_STOCK_TOP2, COL_STOCK_TOP2, "guardar_temporal");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Imprime", "F12", COL_STOCK_TOP2, COL_STOCK_TOP2, "imprime");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Imp.Inv.", "F7", COL_STOCK_TOP2, COL_STOCK_TOP2, "importa_inventario");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Exp.Inv.", "F6", COL_STOCK_TOP2, COL_STOCK_TOP2, "exporta_inventario");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Reemp.", "cR", COL_STOCK_TOP2, COL_STOCK_TOP2, "reemplazar_stock");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Suma", "cS", COL_STOCK_TOP2, COL_STOCK_TOP2, "suma");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Ctrl.Dif.", "cD", COL_STOCK_TOP2, COL_STOCK_TOP2, "control_diferencia");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Stock 0", "c0", COL_STOCK_TOP2, COL_STOCK_TOP2, "stock_0");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "Robot", "cG", COL_STOCK_TOP2, COL_STOCK_TOP2, "robot");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoMenu("stock", "C.Rem.", "F11", COL_STOCK_TOP2, COL_STOCK_TOP2, "consultar_remitos");
		icon.draw(g2d, x+=90, y);
		
		x = -60;
		y += 38;
		
		icon = iconoVista("stock", "Stock", "F9", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_stock");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoVista("stock", "Totales", "cO", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_totales");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("stock", "Ítems", "cI", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoTitulo("stock", "STOCK", "F1", COL_STOCK_TOP2, COL_STOCK_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoToolbar("tb_stock", "Stock", "F9", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_stock");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_stock", "Totales", "cO", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_totales");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoToolbar("tb_stock", "Ítems", "cI", COL_STOCK_TOP2, COL_STOCK_TOP2, "vista_items");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// The "&" in "T&SWEB" is drawn as ordinary text; only the last argument would enter a file
		// name.
		icon = iconoPerspectiva("perspectivas", "T&SWEB", "aZ", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "zweb");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoVista("zweb", "T&Sweb", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "vista_zweb.png", "vista_zweb");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoTitulo("zweb", "T&SWEB", "F1", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_zweb", "T&Sweb", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "tb_vista_zweb.png", "vista_zweb");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "ING/EGR PERS.", "aI", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "ingreso_egreso");
		icon.draw(g2d, x+=80, y);		
	
		icon = iconoVista("ing_egr", "Registrar", "", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "vista_ing_egr_registrar.png", "vista_registrar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoTitulo("ing_egr", "ING/EGR", "F1", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_ing_egr", "Registrar", "", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "vista_ing_egr_registrar.png", "vista_registrar");
		icon.draw(g2d, x+=120, y);	
			
		icon = iconoMenu("ing_egr", "Entrada", "F5", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "entrada");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("ing_egr", "Salida", "F8", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "salida");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoMenu("ing_egr", "Enrolar", "F12", COL_INGEGR_TOP2, COL_INGEGR_TOP2, "enrolar");
		icon.draw(g2d, x+=90, y);	
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "WWW", "aW", COL_WWW_TOP2, COL_WWW_TOP2, "www");
		icon.draw(g2d, x+=80, y);		
	
		icon = iconoVista("www", "www", "", COL_WWW_TOP2, COL_WWW_TOP2, "vista_www.png", "vista_www");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoTitulo("www", "WWW", "F1", COL_WWW_TOP2, COL_WWW_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_www", "www", "", COL_WWW_TOP2, COL_WWW_TOP2, "tb_vista_www.png", "vista_www");
		icon.draw(g2d, x+=120, y);	
		
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "MENSAJERÍA", "aM", COL_MENSAJERIA, COL_MENSAJERIA, "mensajeria");
		icon.draw(g2d, x+=80, y);		
	
		icon = iconoVista("mensajeria", "Mensajes", "", COL_MENSAJERIA, COL_MENSAJERIA, "vista_mensajeria_mensajes.png", "vista_mensajes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("mensajeria", "Nuevo", "", COL_MENSAJERIA, COL_MENSAJERIA, "vista_mensajeria_nuevo.png", "vista_nuevo");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoTitulo("mensajeria", "MENSAJERÍA", "F1", COL_MENSAJERIA, COL_MENSAJERIA, "titulo");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_mensajeria", "Mensajes", "", COL_MENSAJERIA, COL_MENSAJERIA, "tb_vista_mensajeria_mensajes.png", "vista_mensajes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_mensajeria", "Nuevo", "", COL_MENSAJERIA, COL_MENSAJERIA, "tb_vista_mensajeria_nuevo.png", "nuevo");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "SERVICIOS WEB", "aK", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "servicios_web");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoMenu("serviciosweb", "IRSA", "F6", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "irsa");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("serviciosweb", "Reint.", "F5", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "reintentar");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoMenu("serviciosweb", "Filtrar", "F4", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "filtrar");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoMenu("serviciosweb", "CAEA", "F7", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "caea");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoVista("serviciosweb", "Eventos", "|||", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "vista_eventos");
		icon.draw(g2d, x+=90, y);			
		
		icon = iconoTitulo("serviciosweb", "SERV.WEB", "F1", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);	
	
		icon = iconoToolbar("tb_serviciosweb", "Eventos", "|||", COL_SERWEB_TOP2, COL_SERWEB_TOP2, "vista_eventos");
		icon.draw(g2d, x+=120, y);	
			
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "SYMMETRIC", "aY", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "symmetric");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoVista("symmetric", "Local", "", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "vista_symmetric_local.png", "vista_local");
		icon.draw(g2d, x+=120, y);

		icon = iconoTitulo("symmetric", "SYMMETRIC", "F1", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);

		icon = iconoToolbar("tb_symmetric", "Local", "", COL_SYMMETRIC_TOP2, COL_SYMMETRIC_TOP2, "tb_vista_symmetric_local.png", "vista_local");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		// The one call with two different colours: IconPerspective paints a vertical gradient from
		// COL_AUTOCONS_TOP1 at the top edge to COL_AUTOCONS_TOP2 at the bottom edge, 30 pixels
		// down.
		icon = iconoPerspectiva("perspectivas", "AUTOCONSULTA", "aA", COL_AUTOCONS_TOP1, COL_AUTOCONS_TOP2, "autoconsulta");
		icon.draw(g2d, x+=80, y);	
		
		icon = iconoVista("autoconsulta", "X Grupos", "F7", COL_AUTOCONS_TOP2, COL_AUTOCONS_TOP2, "vista_x_grupos");
		icon.draw(g2d, x+=120, y);	
	
		icon = iconoTitulo("autoconsulta", "AUTOCONS.", "F1", COL_AUTOCONS_TOP2, COL_AUTOCONS_TOP2, "titulo");		
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_autoconsulta", "X Grupos", "F7", COL_AUTOCONS_TOP2, COL_AUTOCONS_TOP2, "vista_x_grupos");	
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "TRAZABILIDAD", "aT", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "trazabilidad");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoMenu("trazabilidad", "Reint.", "F5", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "reintentar");		
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoMenu("trazabilidad", "Filtrar", "F4", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "filtrar");
		icon.draw(g2d, x+=90, y);	
	
		icon = iconoMenu("trazabilidad", "C.Unid.", "cU", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "cambiar_unidad");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoMenu("trazabilidad", "N.Unid.", "cN", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "nueva_unidad");
		icon.draw(g2d, x+=90, y);	
					
		icon = iconoMenu("trazabilidad", "T.Vtas.", "F6", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "trazar_manual");
		icon.draw(g2d, x+=90, y);	
		
		icon = iconoVista("trazabilidad", "Productos", "|||", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "vista_productos");
		icon.draw(g2d, x+=90, y);		
			
		icon = iconoTitulo("trazabilidad", "TRAZABILID.", "F1", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);		
	
		icon = iconoToolbar("tb_trazabilidad", "Productos", "|||", COL_TRAZABILIDAD_TOP2, COL_TRAZABILIDAD_TOP2, "vista_productos");
		icon.draw(g2d, x+=120, y);	
		
		x = -60;
		y += 38;
		
		// Mini view row: 50-wide icons stepped by 56 after the first at x = 20.
		icon = iconoVistaMini("clientes", "Inser.", "", COL_CLIENTES, COL_CLIENTES, "insertar.png", "insertar");
		icon.draw(g2d, x+=80, y);

		icon = iconoVistaMini("clientes", "Supr.", "", COL_CLIENTES, COL_CLIENTES, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("clientes", "Nodo", "", COL_CLIENTES, COL_CLIENTES, "lupa.png", "nodo");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("clientes", "Nuev.", "", COL_CLIENTES, COL_CLIENTES, "nuevo.png", "nuevo");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("clientes", "Mod.", "", COL_CLIENTES, COL_CLIENTES, "actualizar.png", "modificar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("clientes", "C.Sal.", "cF9", COL_CLIENTES, COL_CLIENTES, "", "consultar_saldo");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("clientes", "Rec.", "F4", COL_CLIENTES, COL_CLIENTES, "", "recibo");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("noticias", "Adel.", "", COL_VENTAS, COL_VENTAS, "adelante.png", "adelante");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("noticias", "Atrás", "", COL_VENTAS, COL_VENTAS, "atras.png", "atras");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("noticias", "Act.", "", COL_VENTAS, COL_VENTAS, "actualizar.png", "actualizar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("noticias", "Inicio", "", COL_VENTAS, COL_VENTAS, "inicio_blanco.png", "inicio");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("ventas", "Oper.", "F3", COL_VENTAS, COL_VENTAS, "", "operaciones");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("ventas", "Inser.", "", COL_VENTAS, COL_VENTAS, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("ventas", "Supr.", "", COL_VENTAS, COL_VENTAS, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("convenios", "V.Rec.", "F2", COL_VENTAS, COL_VENTAS, "", "validar_receta");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("ficha", "Det.", "cF5", COL_FICHA_PROD, COL_FICHA_PROD, "", "detalle");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("ficha", "Evol.", "cF6", COL_FICHA_PROD, COL_FICHA_PROD, "", "evolucion");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("mesajeria", "Inser.", "", COL_MENSAJERIA, COL_MENSAJERIA, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("mesajeria", "Supr.", "", COL_MENSAJERIA, COL_MENSAJERIA, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("mesajeria", "Env.", "", COL_MENSAJERIA, COL_MENSAJERIA, "enviar.png", "enviar");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("spool", "Inser.", "", COL_SPOOL, COL_SPOOL, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("spool", "Supr.", "", COL_SPOOL, COL_SPOOL, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("productos", "Inser.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("productos", "Supr.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
	
		icon = iconoVistaMini("imagen", "Inser.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("imagen", "Supr.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("imagen", "VN", "F2", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "nodo");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("imagen", "Oper.", "F3", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "operaciones");
		icon.draw(g2d, x+=56, y);

		icon = iconoVistaMini("compras", "Oper.", "F3", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "", "operaciones");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("compras", "Prov.", "cF7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "", "stock_proveedor");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("compras", "Inser.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("compras", "Supr.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("compras", "Prec.", "csH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "precarga_historico.png", "precarga_historico");
		icon.draw(g2d, x+=56, y);
		
		x = -60;
		y += 38;
		
		icon = iconoVistaMini("stock", "Oper.", "F3", COL_STOCK_TOP2, COL_STOCK_TOP2, "", "operaciones");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoVistaMini("stock", "Inser.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "insertar.png", "insertar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("stock", "Supr.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "suprimir.png", "suprimir");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("zweb", "Adel.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "adelante.png", "adelante");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("zweb", "Atrás", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "atras.png", "atras");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("zweb", "Inicio", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "inicio_blanco.png", "inicio");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("zweb", "Act.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "actualizar.png", "actualizar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("zweb", "Parar", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "parar.png", "parar");
		icon.draw(g2d, x+=56, y);
	
		icon = iconoVistaMini("www", "Adel.", "", COL_WWW_TOP2, COL_WWW_TOP2, "adelante.png", "adelante");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("www", "Atrás", "", COL_WWW_TOP2, COL_WWW_TOP2, "atras.png", "atras");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("www", "Inicio", "", COL_WWW_TOP2, COL_WWW_TOP2, "inicio_blanco.png", "inicio");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("www", "Act.", "", COL_WWW_TOP2, COL_WWW_TOP2, "actualizar.png", "actualizar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMini("www", "Parar", "", COL_WWW_TOP2, COL_WWW_TOP2, "parar.png", "parar");
		icon.draw(g2d, x+=56, y);
	
		icon = iconoVistaMiniInvertido("imagen", "", "cF6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "cambiar_directorio");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("imagen", "", "cF5", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "actualizar.png", "actualizar_listado");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("imagen", "", "cF7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "buscar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("stock", "", "F4", COL_STOCK_TOP2, COL_STOCK_TOP2, "lupa.png", "buscar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("ventas", "", "cU", COL_VENTAS, COL_VENTAS, "orientacion.png", "orientacion");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("ventas", "", "cM", COL_VENTAS, COL_VENTAS, "porcentajes.png", "detalles_IVA");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("ventas", "", "cR", COL_VENTAS, COL_VENTAS, "saltear.png", "saltear_validacion");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("ventas", "", "F4", COL_VENTAS, COL_VENTAS, "lupa.png", "buscar_filtro");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("ventas", "", "cL", COL_VENTAS, COL_VENTAS, "prototipos.png", "activar_prototipos");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("mesajeria", "", "F5", COL_MENSAJERIA, COL_MENSAJERIA, "actualizar.png", "refrescar");
		icon.draw(g2d, x+=56, y);
		
		icon = iconoVistaMiniInvertido("mesajeria", "", "F3", COL_MENSAJERIA, COL_MENSAJERIA, "responder.png", "responder");
		icon.draw(g2d, x+=56, y);
		
		x = -60;
		y += 38;
		
		// Two 110-wide perspectives placed 80 apart, followed by views stepped by 116 instead of
		// 120.
		icon = iconoPerspectiva("perspectiva", "IMPRESIONES", "aP", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "spool");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoPerspectiva("perspectiva", "ECF", "aP", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "64x32_SPOOL");
		icon.draw(g2d, x+=80, y);		
		
		icon = iconoVista("spool", "Impresoras", "F3", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_impresoras");
		icon.draw(g2d, x+=116, y);

		icon = iconoVista("spool", "Cola Impr.", "F4", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_cola_impresion");
		icon.draw(g2d, x+=116, y);

		icon = iconoVista("spool", "Config.Fiscal", "F5", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_configuracion_fiscal");
		icon.draw(g2d, x+=116, y);
		
		icon = iconoVista("spool", "Progr.Fiscal", "F6", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_programacion");
		icon.draw(g2d, x+=116, y);

		icon = iconoVista("spool", "Configuración", "F7", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_configuracion");
		icon.draw(g2d, x+=116, y);
		
		icon = iconoVista("spool", "Copias", "cF7", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_copias");
		icon.draw(g2d, x+=116, y);
		
		icon = iconoVista("spool", "Motores", "F8", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_motores");
		icon.draw(g2d, x+=116, y);

		icon = iconoVista("spool", "Plantillas", "F9", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_plantillas");
		icon.draw(g2d, x+=116, y);

		icon = iconoTitulo("spool", "IMPRESIONES", "F1", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);

		x = -60;
		y += 38;
		
		icon = iconoToolbar("tb_spool", "Impresoras", "F3", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_impresoras");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoToolbar("tb_spool", "Cola de Impresión", "F4", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_cola_impresion");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Config. Fiscal", "F5", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_configuracion_fiscal");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Program. Fiscal", "F6", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_programacion");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Configuración", "F7", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_configuracion");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Copias", "cF7", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_copias");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Motores", "F8", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_motores");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_spool", "Plantillas", "F9", COL_SPOOL_TOP2, COL_SPOOL_TOP2, "vista_plantillas");
		icon.draw(g2d, x+=120, y);

		x = -60;
		y += 38;
		
		// Shared views again, here with the preview's own labels.
		icon = iconoVista("common", "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoVista("common", "Íconos", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("common", "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("common", "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("common", "Ayuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "ayuda");
		icon.draw(g2d, x+=120, y);

		icon = iconoVista("common", "Consola", "caC", COL_MENUGRAL, COL_MENUGRAL, "consola");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoVista("common", "Ventanas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoToolbar("tb_common", "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoToolbar("tb_common", "Íconos", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_common", "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_common", "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa");
		icon.draw(g2d, x+=120, y);
		
		x = -60;
		y += 38;
		
		icon = iconoToolbar("tb_common", "Ayuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "", "ayuda");
		icon.draw(g2d, x+=80, y);

		icon = iconoToolbar("tb_common", "Consola", "caC", COL_MENUGRAL, COL_MENUGRAL, "", "consola");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_common", "Ventanas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Útiles", "cF2", COL_MENUGRAL, COL_MENUGRAL, "herramientas");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Dimensionar", "aEnter", COL_MENUGRAL, COL_MENUGRAL, "dimensionar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Cancelar", "cZ", COL_MENUGRAL, COL_MENUGRAL, "cancelar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Salir", "aX", COL_MENUGRAL, COL_MENUGRAL, "salir");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Confirmar", "F10", COL_MENUGRAL, COL_MENUGRAL, "confirmar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Calculadora", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_calculadora.png", "calculadora");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoToolbar("tb_perspectivas", "Teclado", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_teclado.png", "teclado");
		icon.draw(g2d, x+=120, y);
	
		x = -60;
		y += 38;
		
		// Perspectives carrying a symbol: each image is drawn 16x14, centred 95 pixels from the
		// icon's left edge.
		icon = iconoPerspectiva("perspectivas", "Útiles", "cF2", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_herramientas.png", "utiles");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoPerspectiva("perspectivas", "Dimensionar", "aEnter", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_dimensionar.png", "dimensionar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoPerspectiva("perspectivas", "Cancelar", "cZ", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_cancelar.png", "cancelar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoPerspectiva("perspectivas", "Salir", "aX", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_salir.png", "salir");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoPerspectiva("perspectivas", "Confirmar", "F10", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_confirmar.png", "confirmar");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoPerspectiva("perspectivas", "Calculadora", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_calculadora.png", "calculadora");
		icon.draw(g2d, x+=120, y);
		
		icon = iconoPerspectiva("perspectivas", "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_teclado.png", "teclado");
		icon.draw(g2d, x+=120, y);
	
		x = -60;
		y += 38;
		
		// Tool icons are 75 wide and stepped by 80, leaving 5 pixels between them.
		icon = iconoTools("herramienta", "Mail", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_mail.png", "mail");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "Calculad.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_calculadora.png", "calculadora");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_teclado.png", "teclado");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "Remoto", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_soporte_remoto.png", "soporte_remoto");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "Config.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_configuracion.png", "configuracion");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "D.Brinovik", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar.png", "restaurar_diseno_brinovik");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "D.Usuario", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar_usuario.png", "restaurar_diseno_usuario");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoTools("herramienta", "Guardar", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_guardar.png", "guardar_diseno_usuario");
		icon.draw(g2d, x+=80, y);
		
		x = -60;
		y += 38;
		
		icon = iconoPerspectiva("perspectivas", "IMAGEN", "aN", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "imagen");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoMenu("imagen", "Desas.", "F12", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "desasociar");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("imagen", "Imagen", "||", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_imagen");
		icon.draw(g2d, x+=90, y);		
		
		icon = iconoVista("imagen", "Disco", "F6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_disco");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoVista("imagen", "B. de datos", "F7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_base_datos");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoTitulo("imagen", "IMAGEN", "F1", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "titulo");
		icon.draw(g2d, x+=120, y);				
		
		icon = iconoToolbar("tb_imagen", "Imagen", "||", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_imagen");
		icon.draw(g2d, x+=120, y);		
		
		icon = iconoToolbar("tb_imagen", "Disco", "F6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_disco");
		icon.draw(g2d, x+=120, y);	
		
		icon = iconoToolbar("tb_imagen", "Base de datos", "F7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "vista_base_datos");
		icon.draw(g2d, x+=120, y);	

		x = -60;
		y += 38;
		
		// Grid row: 85-wide cells stepped by 90 after the first.
		icon = iconoGrilla("grilla", "Espere", "", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "reloj.png", "consultando");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoGrilla("grilla", "Consultar", "sF10", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "", "consultar");
		icon.draw(g2d, x+=90, y);
			
		icon = iconoGrilla("grilla", "No Validar", "cR", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "no_validar");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Error/Reint.", "F10", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "error");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Local", "", COL_FICHA_PROD, COL_FICHA_PROD, "tilde.png", "local");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Forzado", "", COL_MAPA, COL_MAPA, "tilde.png", "forzado");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Validado", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "tilde.png", "validado");
		icon.draw(g2d, x+=90, y);
				
		icon = iconoGrilla("grilla", "Revertir", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "revertir.png", "revertir");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Validar", "F10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "", "validar");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrilla("grilla", "Validando", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "reloj.png", "validando");
		icon.draw(g2d, x+=90, y);
		
		// Group cards are 256x128 with a 90x90 symbol in the middle. Their title and key are empty
		// because IconGroup draws neither.
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "inicio_azul.png", "inicio");
		icon.draw(g2d, x+=90, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_descartables.png", "accesorios_descartables");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_masivos.png", "accesorios_masivos");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_medicos.png", "accesorios_medicos");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_alimentos.png", "alimentos");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_almacen.png", "almacen");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_automotor.png", "automotor");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_bazar.png", "bazar");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_bebidas.png", "bebidas");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_cosmiatria.png", "cosmiatria");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_dentales.png", "dentales");
		icon.draw(g2d, x+=60, y);
		
		x = -60;
		y += 38;
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_deportes.png", "deportes");
		icon.draw(g2d, x+=80, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electricidad.png", "electricidad");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electrodomesticos.png", "electrodomesticos");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electronica.png", "electronica");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_especialidad_medicinal.png", "especialidad_medicinal");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_especialidad_medicinal_libre.png", "especialidad_medicinal_libre");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_ferreteria.png", "ferreteria");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_fotografia.png", "fotografia");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_fraccionados.png", "fraccionados");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_golosinas.png", "golosinas");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria.png", "indumentaria");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_casual_femenina.png", "indumentaria_casual_femenina");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_casual_masculina.png", "indumentaria_casual_masculina");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_deportiva_femenina.png", "indumentaria_deportiva_femenina");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_deportiva_masculina.png", "indumentaria_deportiva_masculina");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_formal_femenina.png", "indumentaria_formal_femenina");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_formal_masculina.png", "indumentaria_formal_masculina");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_infantil.png", "indumentaria_infantil");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_lenceria.png", "lenceria");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_libreria.png", "libreria");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_limpieza.png", "limpieza");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_maderera.png", "maderera");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_muebles.png", "muebles");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_nutricion_dietetica.png", "nutricion_dietetica");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_optica.png", "optica");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "", "sin_definir");
		icon.draw(g2d, x+=60, y);

		x = -60;
		y += 38;
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_ortopedia.png", "ortopedia");
		icon.draw(g2d, x+=80, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_panales.png", "panales");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_panificado.png", "panificado");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_accesorios.png", "perfumeria_accesorios");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_fragancias.png", "perfumeria_fragancias");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_linea.png", "perfumeria_linea");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_masiva.png", "perfumeria_masiva");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_pinturas.png", "pinturas");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_plasticos.png", "plasticos");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_puericultura.png", "puericultura");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_plasticos.png", "plasticos");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_recetas_magistrales.png", "recetas_magistrales");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_regalos.png", "regalos");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_sanitarios.png", "sanitarios");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_telefonia.png", "telefonia");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_textiles.png", "textiles");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_varios.png", "varios");
		icon.draw(g2d, x+=60, y);

		icon = iconoGrupo("grupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_vaselina.png", "vaselina");
		icon.draw(g2d, x+=60, y);
		
		// Subgroups reuse the group symbol files but draw them at 100x100 on a flat COL_GRUPOS
		// card with no grey frame; they are stepped by 40 on the sheet.
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_descartables.png", "accesorios_descartables");
		icon.draw(g2d, x+=60, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_masivos.png", "accesorios_masivos");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_accesorios_medicos.png", "accesorios_medicos");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_alimentos.png", "alimentos");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_almacen.png", "almacen");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_automotor.png", "automotor");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_bazar.png", "bazar");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_bebidas.png", "bebidas");
		icon.draw(g2d, x+=40, y);

		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_cosmiatria.png", "cosmiatria");
		icon.draw(g2d, x+=40, y);

		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_dentales.png", "dentales");
		icon.draw(g2d, x+=40, y);
		
		x = -60;
		y += 38;
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_deportes.png", "deportes");
		icon.draw(g2d, x+=80, y);

		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electricidad.png", "electricidad");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electrodomesticos.png", "electrodomesticos");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_electronica.png", "electronica");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_especialidad_medicinal.png", "especialidad_medicinal");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_especialidad_medicinal_libre.png", "especialidad_medicinal_libre");
		icon.draw(g2d, x+=40, y);

		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_ferreteria.png", "ferreteria");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_fotografia.png", "fotografia");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_fraccionados.png", "fraccionados");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_golosinas.png", "golosinas");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria.png", "indumentaria");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_casual_femenina.png", "indumentaria_casual_femenina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_casual_masculina.png", "indumentaria_casual_masculina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_deportiva_femenina.png", "indumentaria_deportiva_femenina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_deportiva_masculina.png", "indumentaria_deportiva_masculina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_formal_femenina.png", "indumentaria_formal_femenina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_formal_masculina.png", "indumentaria_formal_masculina");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_indumentaria_infantil.png", "indumentaria_infantil");
		icon.draw(g2d, x+=40, y);
	
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_lenceria.png", "lenceria");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_libreria.png", "libreria");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_limpieza.png", "limpieza");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_maderera.png", "maderera");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_muebles.png", "muebles");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_nutricion_dietetica.png", "nutricion_dietetica");
		icon.draw(g2d, x+=40, y);
	
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_optica.png", "optica");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_ortopedia.png", "ortopedia");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_panales.png", "panales");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_panificado.png", "panificado");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_accesorios.png", "perfumeria_accesorios");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_fragancias.png", "perfumeria_fragancias");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_linea.png", "perfumeria_linea");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_perfumeria_masiva.png", "perfumeria_masiva");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_pinturas.png", "pinturas");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_plasticos.png", "plasticos");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_puericultura.png", "puericultura");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_plasticos.png", "plasticos");
		icon.draw(g2d, x+=40, y);
	
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_recetas_magistrales.png", "recetas_magistrales");
		icon.draw(g2d, x+=40, y);
		
		x = -60;
		y += 38;
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_regalos.png", "regalos");
		icon.draw(g2d, x+=80, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_sanitarios.png", "sanitarios");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_telefonia.png", "telefonia");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_textiles.png", "textiles");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_varios.png", "varios");
		icon.draw(g2d, x+=40, y);
		
		icon = iconoSubgrupo("subgrupo", "", "", COL_GRUPOS, COL_GRUPOS, "grupo_vaselina.png", "vaselina");
		icon.draw(g2d, x+=40, y);
		
	}

    // Perspectiva
    private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // Each six-argument factory overload passes null as the symbol, and each seven-argument
        // overload passes the caller's symbol file name through. The constructors reached from
        // these factories set toolBarName to false, so the names they build start with the plain
        // module.
        return new IconPerspective(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    
    private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconPerspective(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Tools
    private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // Tool icons: the symbol is the only picture, and the key is stored but not drawn.
        return new IconTools(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconTools(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Títulos
    private Icon iconoTitulo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // Title and menu icons have no symbol: their constructors go through the Icon constructor
        // that stores chirimbol as null, and their draw methods never load an image.
        return new IconTitle(modulo, title, key, color1, color2, nombreArchivo);
    }

    // Componentes Toolbar
    private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconToolbar(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconToolbar(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Componentes Menu
    private Icon iconoMenu(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // Menu icons have only this six-argument factory; the key is the only content of their
        // coloured strip.
        return new IconMenu(modulo, title, key, color1, color2, nombreArchivo);
    }

    // Componentes Vista
    private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // View icons: the six-argument form gives a key-only strip, and the seven-argument form
        // adds a symbol drawn at the same centre.
        return new IconView(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconView(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    /**
     * Mini views share the 50x16 frame with the inverted form and differ from it only in where the
     * symbol goes and in the title font.
     */
    private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconViewMini(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconViewMini(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    /**
     * Inverted minis put the symbol on the grey left part and keep the key in the strip.
     */
    private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconViewMiniInvert(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconViewMiniInvert(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    /**
     * Grid cells centre either a key or a symbol on x + 73.
     */
    private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconGrid(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconGrid(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Grupo
    private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        // Groups draw only the symbol on an inset card; the colours passed set the card.
        return new IconGroup(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconGroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Subgrupo
    private Icon iconoSubgrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        // Subgroups have only the seven-argument factory, so every subgroup call names its symbol
        // file.
        return new IconSubgroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }


    /**
     * Base of every icon style. It holds the label data, the pixel size fixed by each subclass
     * constructor, and, after init, the Graphics2D to draw with; image is set only when init had
     * to allocate it. Being static, it cannot see the generator's fonts or palette, so the inner
     * subclasses read those.
     */
    abstract static class Icon {
        Color color1, color2;
        String module, title, key;
        /**
         * Fixed per style by the subclass constructor: for example 110x30 for perspectives, 80x18
         * for menus, 50x16 for minis and 256x128 for groups. In export they are also the size of
         * the allocated image.
         */
        int width, height;
        /**
         * Assigned by init on every draw, either to the caller's graphics or to one created from
         * image; the draw bodies use this field, not their parameter.
         */
        Graphics2D g2d;
        /**
         * Stays null until draw runs with a null graphics; exportIcon reads it right after that
         * call. Each such draw allocates a fresh image.
         */
        BufferedImage image;
        Font font;
        /**
         * File name of a symbol under icons/simbolos, or null when a six-argument factory created
         * the icon.
         */
        String chirimbol;
        /**
         * Output name that already ends in .png, computed once by the subclass constructor.
         */
        String fileName;

        /**
         * Constructor without a symbol, used by the title and menu styles; it delegates with
         * chirimbol null.
         */
        Icon(String module, String title, String key,
                Color color1, Color color2,
                int width, int height, Font font, String fileName) {
            this(module, title, key, color1, color2, width, height, font, null, fileName);
        }

        Icon(String module, String title, String key,
                Color color1, Color color2,
                int width, int height, Font font, String chirimbol, String fileName) {
            this.color1 = color1;
            this.color2 = color2;
            this.module = module;
            this.title = title;
            this.key = key;
            this.width = width;
            this.height = height;
            this.font = font;
            this.chirimbol = chirimbol;
            this.fileName = fileName;
        }

        /**
         * Prepares one draw. With null it allocates a transparent width x height ARGB image and
         * uses a Graphics2D created from it, so the icon's 0,0 maps to the image corner; otherwise
         * it uses the caller's graphics. In both cases antialiasing, text antialiasing and quality
         * rendering are switched on and the base font is set. On a caller's graphics these
         * settings stay in place after the icon is drawn.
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
            this.g2d = g2d;
        }

        /**
         * Centres string inside a span of the given width that starts at x, on baseline y, using
         * the font currently set on g2d. Both halves are integer divisions: width 110 and a
         * measured string width of 41 give start = 55 - 20 = 35, so the text begins at x + 35.
         */
        void drawStringCentered(Graphics2D g2d, String string, int x, int y, int width) {
            int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
            int start = width / 2 - stringLen / 2;
            g2d.drawString(string, start + x, y);
        }

        /**
         * Right-aligns the text so that it ends at x: a string measured at 30 pixels with x = 100
         * starts at 70.
         */
        void drawStringRight(Graphics2D g2d, String string, int x, int y) {
            int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
            g2d.drawString(string, x - stringLen, y);
        }

        /**
         * Turns every dot into an underscore, then drops one trailing underscore: "G.Tem." becomes
         * "G_Tem_" and then "G_Tem", and "operaciones_" becomes "operaciones". Only one underscore
         * is removed, so "a__" gives "a_". replaceAll takes a regular expression, so the dot is
         * escaped to match only a literal dot. A null argument throws NullPointerException.
         */
        static String normalize(String title) {
            title = title.replaceAll("\\.", "_");
            if(title.endsWith("_")){
                title = title.substring(0, title.length()-1);
            }
            return title;
        }

        /**
         * Draws the icon with its top-left corner at x,y. With a null graphics, exportIcon passes
         * 0,0 so the shape starts at the image corner; other offsets would shift it and push part
         * of it outside the image.
         */
        abstract void draw(Graphics2D g, int x, int y);

        /**
         * Reads the symbol file from a directory reached by going six levels up from the compiled
         * package directory of this class and then into icons/simbolos. With the package's four
         * directories under target/classes, six levels up lands on the directory that holds
         * target. Any failure, including an unreadable file or an unresolvable class location, is
         * caught as Throwable, printed to stderr and answered with null, so the draw methods get a
         * null image rather than an exception.
         */
        BufferedImage getChirimbolImage() {
            BufferedImage img = null;
            try {
                String path = getClass().getResource("").getPath();
                img = ImageIO.read(new File(path+"../../../../../../icons/simbolos/"+chirimbol));
            } catch (Throwable exc) {
                System.err.println("Error cargando la imagen ../../../../icons/simbolos/"+chirimbol);
            }
            return img;
        }
    }


    // 110x30
    class IconPerspective extends Icon {
        /**
         * Perspective tile of 110x30: a gradient body with the title and key on two lines at the
         * left and an optional symbol at the right.
         */
        IconPerspective(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconPerspective(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            // Name example: module "perspectivas" with "ventas" gives perspectivas_ventas.png;
            // with toolBarName true the module is prefixed with "grupo_".
            super(module, title, key, color1, color2, 110, 30, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            // Vertical gradient from color1 at the top edge to color2 at y + height, filled with
            // rounded corners of radius 7.
            GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 7, 7);

            g2d.setColor(Color.WHITE);

            g2d.setFont(fontView);
            // Title baseline at 14 and key baseline at 25 put two text lines inside the 30-pixel
            // height, both starting 6 pixels in.
            g2d.drawString(title, x + 6, y + 14);

            g2d.setFont(fontKey);
            g2d.drawString(key, x + 6, y + 25);


            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 16;
            int chirimboHeight = 14;
            // A 16x14 symbol centred on x + 95 and on the vertical middle: left = 95 - 8 = 87 and
            // top = 15 - 7 = 8, so it covers columns 87 to 103 of the 110-pixel width.
            g2d.drawImage(img, x + 95 - (chirimbolWidth/2), y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }
    }


    class IconTools extends Icon {

        /**
         * Tool-menu entry of 75x17: a gradient fill, the title in the base font set by init, and a
         * symbol at the right; the key is stored but not drawn.
         */
        IconTools(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconTools(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            super(module, title, key, color1, color2, 75, 17, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 7, 7);

            g2d.setColor(Color.WHITE);

            // No setFont here, so the title uses what init installed, the 10-point base font;
            // baseline 12 fits the 17-pixel height.
            g2d.drawString(title, x + 3, y + 12);

            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 14;
            int chirimboHeight = 12;
            // The 14x12 symbol covers columns 58 to 72, 3 pixels short of the right edge. height/2
            // is 8 for 17, so its top is 8 - 6 = 2.
            g2d.drawImage(img, x + 58, y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);
        }
    }


    class IconToolbar extends Icon {
        /**
         * Toolbar tab of 110x30: a grey body with the title, and a coloured lower band holding the
         * key and a small symbol.
         */
        IconToolbar(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconToolbar(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            super(module, title, key, color1, color2, 110, 30, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            // Both ends are the same grey, so this is a flat fill; arc sizes of 2 and 7 round the
            // corners only slightly.
            GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 2, 7);

            // Gradient from y - 30 to y + 30 with color1 at both ends, so the band is flat color1.
            gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
            g2d.setPaint(gradient);
            // The band starts at y + 18 and is height/2 = 15 tall, covering rows 18 to 32. In a
            // 30-pixel exported image rows 30 to 32 fall outside, so 12 rows of the band show.
            g2d.fillRoundRect(x, y + 18, width, height / 2, 2, 7);

            g2d.setColor(Color.WHITE);

            g2d.setFont(fontView);
            g2d.drawString(title, x + 3, y + 13);

            g2d.setFont(fontKey);
            // Key baseline 27 lies inside the band, while the title at baseline 13 lies on the
            // grey.
            g2d.drawString(key, x + 3, y + 27);


            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 8;
            int chirimboHeight = 8;
            // An 8x8 symbol at x + 4, centred on row 23 (top 19), inside the band and over the
            // same place where the key text starts at x + 3.
            g2d.drawImage(img, x + 4, y + 23 - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }
    }

    class IconGroup extends Icon {
        /**
         * Product-group card of 256x128: a grey frame, a colour card inset by 12 pixels and a
         * 90x90 symbol in the middle; title and key are not drawn.
         */
        IconGroup(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconGroup(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            super(module, title, key, color1, color2, 256, 128, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 4, 9);

            gradient = new GradientPaint(x, y - height, color1, x,y + height, color1);
            g2d.setPaint(gradient);
            // The inset card starts at x + 12, y + 12 and is 232x104, leaving a 12-pixel grey
            // border on every side.
            g2d.fillRoundRect(x+12, y+12, width-24, height-24, 4, 9);

            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 90;
            int chirimboHeight = 90;
            // Centring: (256 - 90) / 2 = 83 across and 64 - 45 = 19 down.
            g2d.drawImage(img, x + (width/2) - (chirimbolWidth/2), y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }

    }

	class IconSubgroup extends Icon {
		/**
		 * Same 256x128 size as a group, but one flat COL_GRUPOS fill regardless of color1 and
		 * color2, with a larger 100x100 symbol and no frame.
		 */
		IconSubgroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconSubgroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// With toolBarName true, "subgrupo" is joined to module with no separator: module "x"
			// gives subgrupox_<name>.png.
			super(module, title, key, color1, color2, 256, 128, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("subgrupo" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_GRUPOS, x + width, y, COL_GRUPOS);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 100;
			int chirimboHeight = 100;

			// Centred: 128 - 50 = 78 from the left and 64 - 50 = 14 from the top.
			g2d.drawImage(img, x + width / 2 - chirimbolWidth / 2, y + height / 2 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconGrid extends Icon {

		/**
		 * Grid status cell of 85x20: title on grey, a key or symbol centred on x + 73, and a thin
		 * coloured bar at the bottom.
		 */
		IconGrid(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconGrid(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module, title, key, color1, color2, 85, 20, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("grupo_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
			g2d.setPaint(gradient);

			// Bottom bar: 20 / 6 = 3 pixels tall starting at row 17, so it ends exactly on the
			// 20-pixel bottom edge.
			g2d.fillRoundRect(x, y + 17, width, height / 6, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontGrid);
			// Title in the 10-point grid font at baseline 12, starting 2 pixels in.
			g2d.drawString(title, x + 2, y + 12);

			g2d.setFont(fontKeyMini);
			// The 7-point key is centred by half its measured width: a 14-pixel key starts at 73 -
			// 7 = 66.
			g2d.drawString(key, x + 73 - g2d.getFontMetrics().stringWidth(key) / 2, y + 12);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 13;
			int chirimboHeight = 9;

			// The 13x9 symbol starts at x + 67 (73 - 6) and y + 4, on the same centre column as
			// the key; the calls in this class give a cell either a key or a symbol, not both.
			g2d.drawImage(img, x + 73 - chirimbolWidth / 2, y + 4, chirimbolWidth, chirimboHeight, null);

		}
	}

	class IconTitle extends Icon {
		/**
		 * Title bar of 110x18: gradient body, a thin white divider, the title at the left and the
		 * key centred at the right.
		 */
		IconTitle(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}

		IconTitle(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			// Uses the Icon constructor without a symbol; with toolBarName true the prefix is
			// "tb_".
			super(module, title, key, color1, color2, 110, 18, IconGeneratorBrasil.this.font, ((toolBarName) ? ("tb_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			// Diagonal gradient from color1 at the top-left corner to color2 at the bottom-right
			// corner.
			GradientPaint gradient = new GradientPaint(x, y, color1, x + width, y + height, color2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 7, 7);

			gradient = new GradientPaint(x, y - height, Color.WHITE, x, y + height, Color.WHITE);
			g2d.setPaint(gradient);

			// Divider: width / 45 = 2 pixels wide at x + 87, over the full height.
			g2d.fillRoundRect(x + 87, y, width / 45, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontTitulo);
			g2d.drawString(title, x + 4, y + 13);

			g2d.setFont(fontTitulo);
			// The key is centred on x + 99, the middle of the space right of the divider (89 to
			// 110), in the same 11-point font as the title.
			g2d.drawString(key, x + 99 - g2d.getFontMetrics().stringWidth(key) / 2, y + 13);

		}
	}

	class IconMenu extends Icon {
		/**
		 * Menu button of 80x18: a grey body with the title, and a 30-pixel coloured strip at the
		 * right carrying the key.
		 */
		IconMenu(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}

		IconMenu(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			super(module, title, key, color1, color2, 80, 18, IconGeneratorBrasil.this.font, ((toolBarName) ? ("tb_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			// Vertical gradient from y - 18 to y + 18, so the strip's top edge already shows the
			// halfway blend of color1 and color2 and its bottom edge is color2.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);

			// The strip spans x + 50 to x + 80, the last 30 of the 80 pixels; its centre at 65 is
			// where the key is centred below.
			g2d.fillRoundRect(x + 50, y, 30, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			g2d.drawString(title, x + 3, y + 12);

			g2d.setFont(fontKey);
			// Example: a key measured at 20 pixels starts at 65 - 10 = 55.
			g2d.drawString(key, x + 65 - g2d.getFontMetrics().stringWidth(key) / 2, y + 12);

		}
	}

	class IconView extends Icon {

		/**
		 * View button of 110x20: a grey body with the title, and a coloured strip on the right
		 * with the key and an optional 10x10 symbol.
		 */
		IconView(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconView(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module, title, key, color1, color2, 110, 20, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("grupo_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);

			// width / 4 = 27, so the strip covers x + 83 to x + 110, up to the right edge.
			g2d.fillRoundRect(x + 83, y, width / 4, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			g2d.drawString(title, x + 4, y + 13);

			g2d.setFont(fontKey);
			// The key is centred on 97 and the symbol on 96, both in the middle of the strip; the
			// calls in this class fill one of the two.
			g2d.drawString(key, x + 97 - g2d.getFontMetrics().stringWidth(key) / 2, y + 13);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 10;
			int chirimboHeight = 10;

			// The symbol's top-left is at 96 - 5 = 91 and 10 - 5 = 5, inside the 20-pixel height.
			g2d.drawImage(img, x + 96 - chirimbolWidth / 2, y + 10 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);
		}
	}

	class IconViewMini extends Icon {

		/**
		 * Mini button of 50x16: the title in the 10-point mini font on grey, and a coloured strip
		 * at the right with a 7-point key or an 8x8 symbol.
		 */
		IconViewMini(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconViewMini(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module, title, key, color1, color2, 50, 16, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("grupo_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);

			// width / 3 = 16, so the strip runs from x + 34 to x + 50 with its centre at 42.
			g2d.fillRoundRect(x + 34, y, width / 3, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontViewMini);
			g2d.drawString(title, x + 3, y + 11);

			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key) / 2, y + 11);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 8;
			int chirimboHeight = 8;

			// The 8x8 symbol sits at 42 - 4 = 38 and 8 - 4 = 4, centred in the strip both ways.
			g2d.drawImage(img, x + 42 - chirimbolWidth / 2, y + 8 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);

		}
	}

	class IconViewMiniInvert extends Icon {

		/**
		 * Same 50x16 frame and strip as IconViewMini, but the symbol is centred on x + 17 in the
		 * grey left part, the key stays in the strip, and the title uses the 11-point view font.
		 */
		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module, title, key, color1, color2, 50, 16, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("grupo_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x + 34, y, width / 3, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			// The title is empty in every call in this class, so in practice only the symbol and
			// the key show.
			g2d.drawString(title, x + 3, y + 11);

			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key) / 2, y + 11);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 8;
			int chirimboHeight = 8;

			// The symbol covers columns 13 to 21 (17 - 4 to 17 + 4), on the grey part left of the
			// strip that starts at 34.
			g2d.drawImage(img, x + 17 - chirimbolWidth / 2, y + 8 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);

		}
	}

}
