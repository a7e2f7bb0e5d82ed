/*
 * Renders fixed-size labelled button icons with Java2D, and either paints them in a scrollable
 * Swing dialog or writes them as PNG files. The outer class loads one font from the source tree,
 * derives the sizes the icons use, and holds an RGB palette. Factory methods pick an Icon subclass
 * and build its file name. Each subclass fixes its own width and height and draws a rounded
 * background, a coloured part, a title, a key and, optionally, a symbol image read from disk. draw
 * must run before an icon is saved, because init creates the backing image only when draw gets a
 * null Graphics2D.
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

public class IconGeneratorPortu {

	/**
	 * RGB palette used for icon colours; a colour reaches an icon by being passed as color1 or
	 * color2 to a factory method, as export does with COL_VENTAS_TOP2.
	 */
	private final Color COL_FICHA_PROD = new Color(0xd7, 0xaf, 0x00);
	private final Color COL_BUSQ_ICONOS = new Color(0xef,0x7f,0x1a);
	private final Color COL_VIDEOS = new Color(0x00,0x58,0x2e);
	private final Color COL_CLIENTES = new Color(0x1c,0xbb,0xee);
	private final Color COL_CONVENIOS = new Color(0xae,0x4a,0x84);
	private final Color COL_MAPA = new Color(0x73,0x50,0x84);
	private final Color COL_VENTAS = new Color(0x00,0x6b,0xb5);
	private final Color COL_MENUGRAL = new Color(120,120,120);
	private final Color COL_SPOOL = new Color(92,92,91);
	private final Color COL_IMAGEN = new Color(0xc9,0x00,0x17);

	/**
	 * COL_MENU_BOTTOM2 is the flat base fill painted under the coloured part by IconToolbar,
	 * IconGroup, IconGrid, IconMenu, IconView and both mini views.
	 */
	private final Color COL_MENU_BOTTOM1 = new Color(94,94,94);
	private final Color COL_MENU_BOTTOM2 = new Color(140,140,140);


	private final Color COL_COMPRAS_TOP1 = new Color(85,138,29);
	private final Color COL_COMPRAS_TOP2 = new Color(128,164,20);

	private final Color COL_VENTAS_TOP1 = new Color(45,71,152);
	private final Color COL_VENTAS_TOP2 = new Color(0,107,181);

	private final Color COL_CAJAS_TOP1 = new Color(223,85,23);
	private final Color COL_CAJAS_TOP2 = new Color(234,124,14);

	private final Color COL_EXPEDICION_TOP2 = new Color(116,79,129);

	private final Color COL_SERWEB_TOP2 = new Color(66,80,110);

	private final Color COL_CONSPROD_TOP1 = new Color(142,71,119);
	private final Color COL_CONSPROD_TOP2 = new Color(147,76,124);
	
	private final Color COL_STOCK_TOP1 = new Color(132,88,45);
	private final Color COL_STOCK_TOP2 = new Color(172,120,81);

	private final Color COL_ZWEB_TOP2 = new Color(152,191,1);

	private final Color COL_SPOOL_TOP2 = new Color(92,92,91);

	private final Color COL_WWW_TOP2 = new Color(37,123,118);

	private final Color COL_INGEGR_TOP2 = new Color(121,115,68);

	private final Color COL_SYMMETRIC_TOP2 = new Color(151,41,83);

	private final Color COL_AUTOCONS_TOP1 = new Color(196,90,159);
	private final Color COL_AUTOCONS_TOP2 = new Color(212,120,176);

	private final Color COL_TRAZABILIDAD_TOP1 = new Color(99,140,108);
	private final Color COL_TRAZABILIDAD_TOP2 = new Color(112,160,122);

	private final Color COL_FACTURAELECTRONICA_TOP1 = new Color(66,79,109);
	private final Color COL_FACTURAELECTRONICA_TOP2 = new Color(71,99,124);

	private final Color COL_IMAGEN_TOP1 = new Color(188,0,17);
	private final Color COL_IMAGEN_TOP2 = new Color(201,0,23);

	private final Color COL_MENSAJERIA = new Color(217,176,12);

	/**
	 * The only fill IconSubgroup paints, whatever colours it is given.
	 */
	private final Color COL_GRUPOS = new Color(0xf0,0xf0,0xf0);

	/**
	 * All but fontSymbol are derived in the constructor from the single loaded font; if loading
	 * fails they all stay null.
	 */
	private Font font;
	private Font fontView;
	private Font fontTitulo;
	private Font fontSymbol;
	private Font fontKey;
	private Font fontKeyMini;
	private Font fontViewMini;
	private Font fontGrid;

	/**
	 * Runs only the PNG export; show is the separate on-screen preview.
	 */
	public static void main(String[] args){
		new IconGeneratorPortu().export();
	}

	public IconGeneratorPortu(){
		try {
		
			// getResource returns null if the font is not on the classpath; the resulting
			// NullPointerException is caught below, like any other loading failure.
			URL fontURL = this.getClass().getClassLoader().getResource("com/brinovik/ftpos/plugin/GothamRnd-Medium.otf");
			String filePath = fontURL.getFile();
			// Swaps the compiled-output folder for the source folder, so the .otf is read from the
			// source tree by plain file path. This works only when the classes run as loose files
			// from a path containing target/classes.
			filePath = filePath.replace("target/classes", "src");
			System.out.println("Ruta a la fuente: " + filePath);
			
			try (FileInputStream fontStream = new FileInputStream(filePath)) {
				font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}

			// createFont yields a 1-point font, so every face the icons use is derived here at its
			// own size; the base font itself becomes 10pt and is the default set by Icon.init.
			font = font.deriveFont(10f);
			fontKey = font.deriveFont(10f);
			fontKeyMini = font.deriveFont(7f);
			fontView = font.deriveFont(11f);
			fontViewMini = font.deriveFont(10f);
			fontGrid = font.deriveFont(10f);
			fontTitulo = font.deriveFont(11f);

			fontSymbol = new Font("DejaVu Sans Condensed Bold",Font.PLAIN,8);

		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Preview window: the panel's paint is replaced by iconosEjemploPortu, and the 2000x2000
	 * preferred size gives the scroll pane room to scroll.
	 */
	void show(){
		JDialog dialog = new JDialog();
		
		dialog.setTitle("Icons");
		dialog.setSize(1000,600);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel panel = new JPanel(){
			@Override
			public void paint(Graphics g){
				iconosEjemploPortu((Graphics2D)g);
			}
		};
		panel.setPreferredSize(new Dimension(2000,2000));
		final JScrollPane scrollPane = new JScrollPane(panel);
		panel.setAutoscrolls(true);
		dialog.getContentPane().add(scrollPane);
		scrollPane.setPreferredSize(new Dimension(800,300));
		// Repaints on every viewport move, so the custom painting is redrawn for the newly visible
		// area.
		scrollPane.getViewport().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				scrollPane.repaint();
			}
		});

		dialog.setVisible(true);
	}

	void export(){

		// Produces perspectivas_ventas.png with no symbol, because this overload passes a null
		// chirimbolo.
		exportIcon(iconoPerspectiva("perspectivas","VENTAS", "aV", COL_VENTAS_TOP2,COL_VENTAS_TOP2,"ventas"));

		// IconMenu builds its name as module + "_" + normalize("depositos"), giving
		// ventas_depositos.png; this icon type draws no symbol.
		exportIcon(iconoMenu("ventas","Depos.","cSD",COL_VENTAS_TOP2, COL_VENTAS_TOP2,"depositos"));

	}

	/**
	 * Writes into icons/new relative to the working directory. A write failure is an IOException,
	 * which is printed and swallowed so that the caller's next export still runs.
	 */
	void exportIcon(Icon icon){
		try {
			// A null graphics makes init allocate a width x height ARGB image, and drawing at 0,0
			// fills it exactly; icon.image is still null before this call, so the order matters.
			icon.draw(null,0,0);
			ImageIO.write(icon.image,"PNG", new File("icons/new/" + icon.fileName));

		} catch (IOException e){
			e.printStackTrace();
		}

	}

	/**
	 * Starts at -60 and adds one 80-pixel column step, so the sample icon is drawn at x = 20, y =
	 * 10 straight onto the panel's graphics; icon.image stays null on this path.
	 */
	private void iconosEjemploPortu(Graphics2D g2d){

		final int colWidth = 80;

		int x = -60;
		int y = 10;

		Icon icon = iconoPerspectiva("perspectivas","VENTAS", "aV", COL_VENTAS_TOP2,COL_VENTAS_TOP2,"ventas");
		x += colWidth;
		icon.draw(g2d, x,y);

	}

	/**
	 * The overloads without a chirimbolo parameter pass null, so those icons have no symbol file.
	 * Every factory goes through the shorter constructors, which pass toolBarName = false, so file
	 * names always start with the module.
	 */
	private Icon iconoPerspectiva(String modulo,String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconPerspective(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoPerspectiva(String modulo,String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
		return new IconPerspective(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}

	private Icon iconoTools(String modulo,String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconTools(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoTools(String modulo,String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
		return new IconTools(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}

	/**
	 * IconTitle and IconMenu take no symbol at all; they use the Icon constructor that sets
	 * chirimbol to null.
	 */
	private Icon iconoTitulo(String modulo, String title, String key,Color color1, Color color2,String nombreArchivo){
		return new IconTitle(modulo, title, key, color1, color2, nombreArchivo);
	}

	private Icon iconoToolbar(String modulo, String title, String key,Color color1, Color color2,String nombreArchivo){
		return new IconToolbar(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoToolbar(String modulo, String title, String key,Color color1, Color color2,String chirimbolo,String nombreArchivo){
		return new IconToolbar(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}

	/**
	 * Unlike the other factories, this has a single overload, since menu icons carry no symbol.
	 */
	private Icon iconoMenu(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconMenu(modulo, title, key, color1, color2, nombreArchivo);
	}

	private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconView(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoVista(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
		return new IconView(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}


	private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconViewMini(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoVistaMini(String modulo, String title, String key, Color color1, Color color2, String chirimbolo,  String nombreArchivo){
		return new IconViewMini(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}

	/**
	 * Same size and layout as iconoVistaMini, except that the symbol is placed on the title side
	 * instead of over the key.
	 */
	private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconViewMiniInvert(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoVistaMiniInvertido(String modulo, String title, String key, Color color1, Color color2, String chirimbol, String nombreArchivo){
		return new IconViewMiniInvert(modulo, title, key, color1, color2, chirimbol, nombreArchivo);
	}

	private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconGrid(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoGrilla(String modulo, String title, String key, Color color1, Color color2, String chirimbol, String nombreArchivo){
		return new IconGrid(modulo, title, key, color1, color2,chirimbol, nombreArchivo);
	}

	private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo){
		return new IconGroup(modulo, title, key, color1, color2, null, nombreArchivo);
	}

	private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbol, String nombreArchivo){
		return new IconGroup(modulo, title, key, color1, color2,chirimbol, nombreArchivo);
	}

	/**
	 * Subgroups have only the overload with a symbol, since their drawing is little more than a
	 * centred symbol image.
	 */
	private Icon iconoSubgrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbol, String nombreArchivo){
		return new IconSubgroup(modulo, title, key, color1, color2, chirimbol, nombreArchivo);
	}


	/**
	 * Static base holding each icon's data; it cannot see the outer fonts, so the concrete kinds
	 * are inner classes that read fontView, fontKey and the palette from the enclosing instance.
	 * Each draw implementation calls init first and then paints through the g2d field, with x,y as
	 * the top-left corner.
	 */
	abstract static class Icon{
		Color color1;
		Color color2;
		String module;
		String title;
		String key;
		int width;
		int height;
		/**
		 * Set by init to the graphics of the latest draw call, either the caller's or the one
		 * created for image.
		 */
		Graphics2D g2d;
		/**
		 * Only assigned when draw receives a null Graphics2D; stays null after drawing onto a
		 * panel.
		 */
		BufferedImage image;
		/**
		 * Every subclass passes the outer 10pt base font; init sets it as the default, and
		 * IconTools relies on that for its title.
		 */
		Font font;
		/**
		 * File name of a symbol image under icons/simbolos; null when the icon has none.
		 */
		String chirimbol;
		String fileName;

		Icon(String module ,String title, String key, Color color1, Color color2, int width, int height, Font font, String fileName){
			this(module, title, key, color1, color2, width, height, font, null, fileName);
		}

		/**
		 * Pure field assignment with no checks; a null title or file name surfaces later in
		 * normalize or drawString.
		 */
		Icon(String module, String title, String key, Color color1, Color color2, int width, int height, Font font, String chirimbol, String fileName){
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
		 * With a caller's graphics, the hints and font are changed on that shared context and
		 * remain after drawing. With null, a new image of this icon's exact size is created and
		 * drawn into.
		 */
		void init(Graphics2D g2d){
			if (g2d == null){
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				g2d = image.createGraphics();
			}
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setFont(font);
			this.g2d = g2d;
		}

		/**
		 * Centres the text in a span of the given width starting at x. For example, width 80 and a
		 * 30-pixel string give start 40 - 15 = 25, drawn at x + 25; integer division truncates odd
		 * widths.
		 */
		void drawStringCentered(Graphics2D g2d, String string, int x, int y, int width){
			int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			int start = width / 2 - stringLen / 2;
			g2d.drawString(string, start + x, y);
		}

		/**
		 * Right-aligns the text so it ends at x by shifting it left by its measured width.
		 */
		void drawStringRight(Graphics2D g2d, String string, int x, int y){
			int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			g2d.drawString(string, x - stringLen, y);
		}

		abstract void draw(Graphics2D g2d,int x,int y);

		/**
		 * Turns every dot into an underscore and then drops one trailing underscore. For example,
		 * "Depos." becomes "Depos_" and then "Depos". A name that already ends in "_" also loses
		 * that character.
		 */
		static String normalize(String title){
			title = title.replaceAll("\\.", "_");

			if (title.endsWith("_")){
				title = title.substring(0,title.length()-1);
			}
			return title;
		}

		/**
		 * Reads the file again on each draw, with no caching. Any failure, errors included, is
		 * caught, reported on stderr and turned into a null return, which callers hand straight to
		 * drawImage.
		 */
		BufferedImage getChirimbolImage(){
			BufferedImage img = null;
			try {
				// getResource("") is this class's package folder on disk, e.g.
				// target/classes/com/brinovik/ftpos/plugin/; six levels up reaches the folder above
				// target, so symbols are read from icons/simbolos there. This only works when
				// classes are loose files, not inside a jar.
				String path = this.getClass().getResource("").getPath();
				// String concatenation turns a null chirimbol into the literal name "null", so the
				// read looks for a file of that name.
				img = ImageIO.read(new File(path + "../../../../../../icons/simbolos/" + chirimbol));
			} catch (Throwable exc){

				System.err.println("Error cargando la imagen ../../../../icons/simbolos/" + chirimbol);
			}
			return img;
		}
	}
	/** implementacion de iconos Perspectiva */
	class IconPerspective extends Icon{

		/**
		 * The shorter constructor always passes toolBarName false, so the file name begins with
		 * the module rather than "grupo_".
		 */
		IconPerspective(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconPerspective(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 110, 30, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		/**
		 * Fills a 110x30 rounded box with a vertical color1-to-color2 gradient, title in 11pt at
		 * y+14, key in 10pt at y+25. The 16x14 symbol is centred on x+95, so its top-left corner
		 * is (87, 30/2 - 7 = 8) relative to the icon.
		 */
		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x,y,color1,x,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x,y,width,height,7,7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title,x + 6, y + 14);
			g2d.setFont(fontKey);
			g2d.drawString(key, x + 6, y + 25);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 16;
			int chirimboHeight = 14;
			g2d.drawImage(img, x+ 95 - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);

			
		}	
	}
	/** implementacion de iconos Herramientas */
	class IconTools extends Icon{

		IconTools(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconTools(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 75, 17, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
 		}

		/**
		 * Fills a 75x17 box; the title uses the base font left by init. The 12-pixel-high symbol
		 * starts at x+58 with top 17/2 - 6 = 2.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);
			GradientPaint gradient = new GradientPaint(x,y,color1,x,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x,y,width,height,7,7);
			g2d.setColor(Color.WHITE);
			g2d.drawString(title,x + 3, y + 12);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 14;
			int chirimboHeight = 12;
			g2d.drawImage(img, x +58, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);

		}
	}


	/** implementacion de iconos para Toolbar */
	class IconToolbar extends Icon{

		IconToolbar(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconToolbar(String module, String title, String key, Color color1, Color color2, boolean toolBarName,String chirimbolo,  String nombreArchivo) {
			super(module,title, key, color1, color2, 110, 30, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * Both fills use a single colour at both gradient ends, so they are solid: grey over the
		 * whole 110x30, then color1 in a band starting 18 pixels down and 30/2 = 15 high. color2
		 * is not used here. The 8x8 symbol sits at x+4, centred on y+23 beside the key line.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2, 7);
			gradient = new GradientPaint(x,y - height,color1,x,y + height,color1);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y+18,width,height / 2,2,7);

			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title,x + 3, y + 13);
			g2d.setFont(fontKey);
			g2d.drawString(key,x +  3, y + 27);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			g2d.drawImage(img, x + 4, y + 23 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);


		}
	}

	/** implementacion de iconos para grupo */
	class IconGroup extends Icon{

		IconGroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconGroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 256, 128, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * A 256x128 grey box with a solid color1 panel inset 12 pixels on every side (232x104).
		 * The 90x90 symbol is centred at top-left (128 - 45, 64 - 45) = (83, 19).
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,4, 9);
			gradient = new GradientPaint(x,y - height,color1,x,y + height,color1);
			g2d.setPaint(gradient);
			
			g2d.fillRoundRect(x+12,y+12,width-24,height-24,4,9);

			
			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 90;
			int chirimboHeight = 90;
			g2d.drawImage(img, x+width/2 - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
	

		}
	}

	/** implementacion de iconos para sub grupo */
	class IconSubgroup extends Icon{

		IconSubgroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		/**
		 * With toolBarName set, the prefix is "subgrupo" with no separating underscore, unlike the
		 * "grupo_" prefix of the other classes.
		 */
		IconSubgroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 256, 128, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "subgrupo" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * Only a solid COL_GRUPOS box and a 100x100 symbol centred at top-left (78, 14); title,
		 * key and both colours are ignored.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);
			GradientPaint gradient = new GradientPaint(x,y,COL_GRUPOS,x + width, y, COL_GRUPOS);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2,7);
			
			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 100;
			int chirimboHeight = 100;
			g2d.drawImage(img, x+width/2 - chirimbolWidth/2, y + height/2 - chirimboHeight/2, chirimbolWidth, chirimboHeight, null);
	

		}
	}


	

	/** implementacion de iconos Grilla / Grid */
	class IconGrid extends Icon{
		IconGrid(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconGrid(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 85, 20, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * On an 85x20 grey box, a color1 strip starts 17 pixels down and is 20/6 = 3 pixels high.
		 * The key in 7pt and the 13x9 symbol are both centred on x+73, so they share the same spot
		 * at the right end.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2, 7);
			gradient = new GradientPaint(x,y - height,color1,x,y + height,color1);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y+17,width,height / 6,2,7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontGrid);
			g2d.drawString(title,x +  2, y + 12);
			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 73 - g2d.getFontMetrics().stringWidth(key)/2, y + 12);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 13;
			int chirimboHeight = 9;
			g2d.drawImage(img, x+ 73 - chirimbolWidth/2, y + 4, chirimbolWidth, chirimboHeight, null);
		}
	}

	/** implementacion de iconos titulo */
	class IconTitle extends Icon{

		IconTitle(String module, String title, String key, Color color1, Color color2, String nombreArchivo){
			this(module, title, key,color1,color2,false,nombreArchivo);
		}

		/**
		 * Uses the Icon constructor without a symbol, so chirimbol is null and nothing is read
		 * from disk.
		 */
		IconTitle(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			super(module,title, key, color1, color2, 110, 18, IconGeneratorPortu.this.font, (toolBarName ? "tb_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * The gradient runs diagonally from the top-left corner in color1 to the bottom-right in
		 * color2. A white divider at x+87 is 110/45 = 2 pixels wide, and the key is centred on
		 * x+99 in the space to its right.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,color1,x + width,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x,y,width,height,7,7);

			gradient = new GradientPaint(x,y - height,Color.WHITE,x,y + height,Color.WHITE);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 87,y,width / 45,height,2,7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontTitulo);
			g2d.drawString(title,x +  4, y + 13);
			g2d.setFont(fontTitulo);
			g2d.drawString(key, x + 99 - g2d.getFontMetrics().stringWidth(key)/2, y + 13);
		}
	}

	/** implementacion de iconos menu */
	class IconMenu extends Icon{

		IconMenu(String module, String title, String key, Color color1, Color color2, String nombreArchivo){
			this(module, title, key, color1,color2, false, nombreArchivo);
		}

		IconMenu(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			super(module,title, key, color1, color2, 80,18, IconGeneratorPortu.this.font, (toolBarName ? "tb_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * Grey 80x18 box with the right 30 pixels (x+50 to x+80) covered by a color1-to-color2
		 * gradient. The gradient spans y - height to y + height, so the visible rows show only its
		 * middle half. The key is centred on x + 50 + 15 = x+65.
		 */
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x,y,width,height,2,7);

			gradient = new GradientPaint(x,y - height,color1,x,y + height,color2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x + 50,y,30,height,2,7);

			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title,x + 3, y + 12);

			g2d.setFont(fontKey);
			g2d.drawString(key, x + 50 + 15 - g2d.getFontMetrics().stringWidth(key)/2, y + 12);
		}
	}

	/** implementacion de iconos vista */
	class IconView extends Icon{

		IconView(String module,String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1,color2, false, chirimbolo, nombreArchivo);
		}

		IconView(String module, String title, String key, Color color1, Color color2, boolean toolBarName,  String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 110, 20, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * Grey 110x20 box with a coloured block from x+83, 110/4 = 27 pixels wide, reaching the
		 * right edge. The key is centred on x+97, and the 10x10 symbol is centred on (96, 10), so
		 * it is drawn over the key.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2,7);

			gradient = new GradientPaint(x,y - height,color1,x,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 83,y,width / 4,height,2,7);

			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title,x +  4, y + 13);

			g2d.setFont(fontKey);
			g2d.drawString(key, x + 83 + 14  - g2d.getFontMetrics().stringWidth(key)/2, y + 13);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 10;
			int chirimboHeight = 10;
			g2d.drawImage(img, x + 96 - chirimbolWidth/2,y + 10 - chirimboHeight/2 , chirimbolWidth, chirimboHeight, null);
		}
	}

	

	/**
	 * Mini view: 50x16 box, coloured block from x+34 that is 50/3 = 16 pixels wide and reaches the
	 * right edge. The title is in 10pt, and both the 7pt key and the 8x8 symbol are centred on
	 * x+42, with the symbol top-left at (38, 4).
	 */
	class IconViewMini extends Icon{
		IconViewMini(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconViewMini(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 50, 16, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2, 7);

			gradient = new GradientPaint(x,y - height,color1,x,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 34,y,width / 3,height,2,7);

			g2d.setColor(Color.WHITE);
			g2d.setFont(fontViewMini);
			g2d.drawString(title,x + 3, y + 11);

			
			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 34 + 8  - g2d.getFontMetrics().stringWidth(key)/2, y + 11);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			g2d.drawImage(img, x + 34 + 8 - chirimbolWidth/2,y + 8 - chirimboHeight/2 , chirimbolWidth, chirimboHeight, null);

		}
	}

	

	/** implementacion de iconos viewMini invertido */
	class IconViewMiniInvert extends Icon{

		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo){
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			super(module,title, key, color1, color2, 50, 16, IconGeneratorPortu.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module) + "_" + normalize(nombreArchivo) + ".png" );
		}

		/**
		 * Same geometry as IconViewMini, but the title uses the 11pt fontView, and the 8x8 symbol
		 * is centred on x+17 (top-left at 13, 4) over the title area, while the key stays centred
		 * on x+42 in the coloured block.
		 */
		@Override
		void draw(Graphics2D g, int x, int y){
			init(g);

			GradientPaint gradient = new GradientPaint(x,y,COL_MENU_BOTTOM2,x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x,y,width,height,2, 7);

			gradient = new GradientPaint(x,y - height,color1,x,y + height,color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x + 34,y,width / 3,height,2,7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			g2d.drawString(title,x + 3, y + 11);

			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 34 + 8  - g2d.getFontMetrics().stringWidth(key)/2, y + 11);

			BufferedImage img =	 getChirimbolImage();
			int chirimbolWidth = 8;
			int chirimboHeight = 8;
			g2d.drawImage(img, x + 17 - chirimbolWidth/2,y + 8 - chirimboHeight/2 , chirimbolWidth, chirimboHeight, null);
			
		}
		
	}

}
