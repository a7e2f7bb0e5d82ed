/*
 * Renders small labelled button, menu and group images with Java2D, then either writes them as PNG
 * files or shows them in a scrollable Swing preview. The enclosing object loads a font file,
 * derives the point sizes the icon kinds use, and holds the color palette. Factory methods build
 * one icon object per kind, each carrying its pixel size, colors, texts, optional symbol file and
 * output file name. Every draw starts with init, which either adopts a supplied Graphics2D or,
 * when passed null, creates an ARGB image of the icon's size to paint into; export relies on the
 * null path, show on the panel path.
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
 * Entry point for building icons; the nested icon classes read this instance's fonts and colors,
 * so icons are created through its factory methods.
 */
public class IconGeneratorPortu2 {
	/**
	 * RGB palette. These are instance fields rather than static ones, so the inner icon classes
	 * reach them through the enclosing instance; COL_MENU_BOTTOM2 is the grey background most icon
	 * kinds paint first.
	 */
	private final Color 
		COL_FICHA_PROD = new Color(215, 175, 0),
		COL_BUSQ_ICONOS = new Color(239,127, 26),
		COL_VIDEOS = new Color(0,88,46),
		COL_CLIENTES = new Color(28,187,238),
		COL_CONVENIOS = new Color(174,74,132),
		COL_MAPA = new Color(115,80,132),
		COL_VENTAS = new Color(0,107,181),
		COL_MENUGRAL = new Color(120,120,120),
		COL_SPOOL = new Color(92,92,91),
		COL_IMAGEN = new Color(201,  0, 23),

		COL_MENU_BOTTOM1 = new Color(94,94,94),
		COL_MENU_BOTTOM2 = new Color(140,140,140),

		// Por modulo
		COL_COMPRAS_TOP1 = new Color(85, 138, 29),
		COL_COMPRAS_TOP2 = new Color(128, 164, 20),
		COL_VENTAS_TOP1 = new Color( 45, 71, 152),
		COL_VENTAS_TOP2 = new Color(  0,107,181),
		COL_CAJAS_TOP1 = new Color(223, 85, 23),
		COL_CAJAS_TOP2 = new Color(234,124, 14),
		COL_EXPEDICION_TOP2 = new Color(116,79,129),
		COL_SERWEB_TOP2 = new Color(66,80,110),
		COL_CONSPROD_TOP1 = new Color(142, 71, 119),
		COL_CONSPROD_TOP2 = new Color(147, 76, 124),
		COL_STOCK_TOP1 = new Color(132, 88, 45),
		COL_STOCK_TOP2 = new Color(172, 120, 81),
		COL_ZWEB_TOP2 = new Color(152,191,  1),
		COL_SPOOL_TOP2 = new Color( 92,92,91),
		COL_WWW_TOP2 = new Color( 37,123,118),
		COL_INGEGR_TOP2 = new Color( 121,115,68),
		COL_SYMMETRIC_TOP2 = new Color( 151,41,83), 
		COL_AUTOCONS_TOP1 = new Color(196,90,159),
		COL_AUTOCONS_TOP2 = new Color(212,120,176),
		COL_TRAZABILIDAD_TOP1 = new Color(99, 140, 108),
		COL_TRAZABILIDAD_TOP2 = new Color(112, 160, 122),
		COL_FACTURAELECTRONICA_TOP1 = new Color(66, 79, 109),
		COL_FACTURAELECTRONICA_TOP2 = new Color(71,99,124),
		COL_IMAGEN_TOP1 = new Color(188,0,17),
		COL_IMAGEN_TOP2 = new Color(201, 0, 23),

		COL_MENSAJERIA = new Color( 217,176,12),
		COL_GRUPOS = new Color( 240,240,240)
	;
	
	/**
	 * Produces the configured PNG and exits without opening any window; show is the separate
	 * preview path.
	 */
	public static void main(String[] args) {
		IconGeneratorPortu2 iconGeneratorPortu = new IconGeneratorPortu2();
		iconGeneratorPortu.export();
	}
	
	/**
	 * Derived from the loaded font file in the constructor; they stay null if loading throws,
	 * because the exception is only printed.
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
	 * Loads the font and derives every size once, so all icons drawn afterwards share the same
	 * Font objects.
	 */
	public IconGeneratorPortu2() {
		try {
			// Resolved through the class loader, so the font must be on the classpath; a null URL
			// here makes the next line throw, which the catch below prints.
			URL fontURL = getClass().getClassLoader().getResource("com/brinovik/ftpos/plugin/GothamRnd-Medium.otf");
			String filePath = fontURL.getFile();
			// Rewrites the compiled-output path into the source-tree path, so the font is read
			// from the project sources rather than the build directory; if the path lacks that
			// segment it is left unchanged.
			filePath = filePath.replace("target/classes", "src"); // remuevo el target/classes para tomar desde el proyecto
			System.out.println("Ruta a la fuente: "+filePath);
			try (FileInputStream fontStream = new FileInputStream(filePath)) {
				// Loaded as a TrueType font; the try-with-resources closes the stream whether or
				// not parsing succeeds.
				font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			// The base font (10 pt) is also what init sets on the graphics, so icon kinds that
			// never call setFont draw in this size.
			font = font.deriveFont(10f);
			fontKey = font.deriveFont(10f);
			fontKeyMini = font.deriveFont(7f);
			
			fontView = font.deriveFont(11f);
			fontViewMini = font.deriveFont(10f);
			
			fontGrid = font.deriveFont(10f);
			
			fontTitulo = font.deriveFont(11f);

			// Built from a font family name instead of the loaded file; Java substitutes a default
			// font if that family is missing.
			fontSymbol = new Font("DejaVu Sans Condensed Bold", Font.PLAIN, 8);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a preview window; the 2000 by 2000 panel inside a scroll pane leaves room for many
	 * sample icons.
	 */
	void show() {
		JDialog dialog = new JDialog();
		dialog.setTitle("Icons");
		dialog.setSize(1000, 600);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		final JPanel panel = new JPanel() {
			@Override
			public void paint(Graphics g) {
				// Paints the sample icons directly on the panel's graphics, so init adopts this
				// context instead of creating an image.
				iconosEjemplo((Graphics2D) g);
			}
		};
		
		panel.setPreferredSize(new Dimension(2000, 2000));
		final JScrollPane scrollPane = new JScrollPane(panel);
		panel.setAutoscrolls(true);
		dialog.getContentPane().add(scrollPane);
		scrollPane.setPreferredSize(new Dimension(800, 300)); 
		
		// Repaints on every viewport change so the custom-painted panel is redrawn after each
		// scroll step.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				scrollPane.repaint();
				
			}
		});
		
		dialog.setVisible(true);
	}

	/**
	 * Writes the configured icon; for this call the output name is "stock_depositos.png", built as
	 * module, underscore, normalized file name and ".png".
	 */
	void export() {
		exportIcon(iconoMenu("stock", "Depos.", "cP", COL_STOCK_TOP2, COL_STOCK_TOP2, "depositos"));
	}
	
	/**
	 * Passing null to draw makes init allocate icon.image, so the image field is only filled after
	 * this call. Coordinates 0,0 keep the shapes inside that image. The relative folder resolves
	 * against the working directory and must already exist; an IOException is printed, not
	 * rethrown.
	 */
	void exportIcon(Icon icon) {
		try {
			icon.draw(null, 0, 0);
			ImageIO.write(icon.image, "PNG", new File("icons/new/"+icon.fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lays out sample icons for the preview; x starts at -60 and each icon adds 90, so the first
	 * sits at x = 30, y = 10.
	 */
	private void iconosEjemplo(Graphics2D g2d) {
		int x = -60;
		int y = 10;
		
		Icon icon = iconoMenu("stock", "Depos.", "cP", COL_STOCK_TOP2, COL_STOCK_TOP2, "depositos");
		x += 90;
		icon.draw(g2d, x, y);
	}
	
	/**
	 * Each factory has an overload without a symbol that passes null, and every one uses the
	 * constructors with the toolbar-name flag set to false, so names are always module plus
	 * underscore plus normalized file name.
	 */
	private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconPerspective(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconPerspective(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconTools(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconTools(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	/**
	 * Title icons take no symbol; their constructor uses the two-part super constructor that
	 * stores a null symbol name.
	 */
	private Icon iconoTitulo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconTitle(modulo, title, key, color1, color2, nombreArchivo);
	}
	
	private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
		return new IconToolbar(modulo, title, key, color1, color2, null, nombreArchivo);
	}
	private Icon iconoToolbar(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconToolbar(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	/**
	 * Menu icons draw no symbol image either, so getChirimbolImage is never called for them.
	 */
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
	 * Subgroup has only the overload with a symbol, since its drawing is mostly that image.
	 */
	private Icon iconoSubgrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
		return new IconSubgroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	abstract static class Icon {
		/**
		 * Shared state for every icon kind: width and height set the exported image size, g2d is
		 * the graphics set by init and used by draw, and image is set only when init creates its
		 * own canvas.
		 */
		Color color1, color2;
		String module;
		String title;
		String key;
		int width, height;
		
		/**
		 * Only valid after init has run; each draw override calls init first for that reason.
		 */
		Graphics2D g2d;
		BufferedImage image;
		Font font;
		String chirimbol;
		String fileName;
		
		/**
		 * Delegating constructor that leaves the symbol name null, used by kinds that draw no
		 * symbol image.
		 */
		Icon(String module, String title, String key, Color color1, Color color2, int width, int height, Font font, String fileName) {
			this(module, title, key, color1, color2, width, height, font, null,  fileName);
		}

		Icon(String module, String title, String key, Color color1, Color color2, int width, int height, Font font, String chirimbol, String fileName) {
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
		 * When g2d is null it allocates a transparent ARGB image of width by height and paints
		 * into that; otherwise it draws on the caller's graphics at the caller's offset. Hints and
		 * font are set in both cases, and the chosen context is stored in the field, where the
		 * parameter shadows it.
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
		 * Centers the text inside a span of the given width starting at x. Example: width 80 and a
		 * 20-pixel string give start 40 - 10 = 30, so drawing begins at x + 30; integer division
		 * can move odd widths by one pixel.
		 */
		void drawStringCentered(Graphics2D g2d, String string, int x, int y, int width) {
			int stringLen = (int)g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			int start = width/2 - stringLen/2;
			g2d.drawString(string, start + x, y);
		}

		/**
		 * Right-aligns the text so its measured width ends at x, using the current font on g2d.
		 */
		void drawStringRight(Graphics2D g2d, String string, int x, int y) {
			int stringLen = (int)g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
			g2d.drawString(string, x-stringLen, y);
		}
		
		/**
		 * Turns every dot into an underscore and drops one trailing underscore: "Depos." becomes
		 * "Depos_" then "Depos", while "a.." becomes "a__" then "a_". Null input throws.
		 */
		static String normalize(String title) {
			title = title.replaceAll("\\.", "_");
			if (title.endsWith("_"))
				title = title.substring(0, title.length() - 1);
			
			return title;
		}
		
		/**
		 * Implementations must call init(g) before using the g2d field, and place every shape
		 * relative to x and y.
		 */
		abstract void draw(Graphics2D g, int x, int y);
		
		/**
		 * Looks up the symbol by file name relative to the runtime class's resource directory, six
		 * levels up and then under icons/simbolos. Any failure, including a missing or null name,
		 * is caught and printed, and null is returned.
		 */
		BufferedImage getChirimbolImage() {
			BufferedImage img = null;
			try {
				// getClass() gives the concrete icon class, so the path starts at that class's
				// package directory on disk.
				String path = getClass().getResource( "" ).getPath();
				img = ImageIO.read(new File(path + "../../../../../../icons/simbolos/" + chirimbol));
			} catch (Throwable exc) {
				System.err.println("Error cargando la imagen ../../../../icons/simbolos/" + chirimbol);
			}
			
			return img;
		}
	}
	
	class IconPerspective extends Icon {
		IconPerspective(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconPerspective(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 110 by 30 pixels; with the flag set the name gains a "grupo_" prefix, for example
			// module "ventas" and file "Caja." give "grupo_ventas_Caja.png".
			super(module, title, key, color1, color2, 110, 30, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Vertical gradient from color1 at the top edge to color2 at the bottom edge, filling
			// a rectangle with 7-pixel corner arcs.
			GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			// Title at baseline 14 in 11 pt and key at baseline 25 in 10 pt, both left-aligned 6
			// pixels in.
			g2d.drawString(title, x+6, y+14);
			g2d.setFont(fontKey);
			g2d.drawString(key, x+6, y+25);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 16;
			int imgHeight = 14;
			
			// A 16 by 14 symbol centered on x+95 and the vertical middle: left edge x+87, top
			// y+15-7 = y+8.
			g2d.drawImage(img, x + 95 - imgWidth/2, y+height/2 - imgHeight/2, imgWidth, imgHeight,  null);
		}
	}
	
	class IconTools extends Icon {
		IconTools(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconTools(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 75 by 17 pixels, the smallest strip with a symbol.
			super(module, title, key, color1, color2, 75, 17, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);
			g2d.setColor(Color.WHITE);
			// No setFont here, so the title uses the 10 pt base font set by init.
			g2d.drawString(title, x+3, y+12);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 14;
			int imgHeight = 12;
			// Symbol 14 by 12 with its left edge fixed at x+58; vertically 17/2 - 6 gives top y+2.
			g2d.drawImage(img, x + 58, y + height/2 - imgHeight/2, imgWidth, imgHeight,  null);
		}
	}
	
	class IconToolbar extends Icon {
		IconToolbar(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconToolbar(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// Same 110 by 30 size and naming rule as the perspective icon.
			super(module, title, key, color1, color2, 110, 30, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Both gradient ends use the same grey, so this paints a flat fill; the corner arcs
			// are 2 wide by 7 high.
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
			g2d.setPaint(gradient);
			// Flat color1 band starting 18 pixels down, height/2 = 15 tall, under the key line.
			g2d.fillRoundRect(x, y+18, width, height/2, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			// Title sits in the grey top part at baseline 13, key in the colored band at baseline
			// 27.
			g2d.drawString(title, x+3, y+13);
			g2d.setFont(fontKey);
			g2d.drawString(key, x+3, y+27);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 8;
			int imgHeight = 8;
			// An 8 by 8 symbol at x+4, centered on y+23, so its top is y+19 inside the band.
			g2d.drawImage(img, x + 4, y + 23 - imgHeight/2, imgWidth, imgHeight,  null);

		}
	}
	
	class IconGroup extends Icon {
		IconGroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconGroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 256 by 128 pixels, the largest canvas, for group tiles.
			super(module, title, key, color1, color2, 256, 128, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 4, 9);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
			g2d.setPaint(gradient);
			// Colored panel inset 12 pixels on every side, 232 by 104, leaving a grey frame.
			g2d.fillRoundRect(x+12, y+12, width-24, height-24, 4, 9);

			BufferedImage img = getChirimbolImage();
			int imgWidth = 90;
			int imgHeight = 90;
			// 90 by 90 symbol centered: left x+128-45 = x+83, top y+64-45 = y+19.
			g2d.drawImage(img, x + width/2 - imgWidth/2, y + height/2 - imgHeight/2, imgWidth, imgHeight,  null);

		}
	}
	
	class IconSubgroup extends Icon {
		IconSubgroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconSubgroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// Same size as group; with the flag set the prefix is "subgrupo" followed directly by
			// the module name.
			super(module, title, key, color1, color2, 256, 128, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "subgrupo" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_GRUPOS, x + width, y, COL_GRUPOS);
			g2d.setPaint(gradient);
			// Flat fill in the near-white group color, with no frame and no text.
			g2d.fillRoundRect(x, y, width, height, 2, 7);

			BufferedImage img = getChirimbolImage();
			int imgWidth = 100;
			int imgHeight = 100;
			// 100 by 100 symbol centered: left x+78, top y+14.
			g2d.drawImage(img, x + width/2 - imgWidth/2, y + height/2 - imgHeight/2, imgWidth, imgHeight,  null);

		}
	}
	
	class IconGrid extends Icon {
		IconGrid(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconGrid(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 85 by 20 pixels for grid headers.
			super(module, title, key, color1, color2, 85, 20, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);

			gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
			g2d.setPaint(gradient);
			// Thin color1 stripe at the bottom: it starts 17 pixels down and is 20/6 = 3 pixels
			// tall, reaching the last row.
			g2d.fillRoundRect(x, y+17, width, height/6, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontGrid);
			g2d.drawString(title, x+2, y+12);
			g2d.setFont(fontKeyMini);
			// Key centered on x+73 in the 7 pt font, measured after that font is set.
			g2d.drawString(key, x+73 - g2d.getFontMetrics().stringWidth(key)/2, y+12);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 13;
			int imgHeight = 9;
			// The 13 by 9 symbol is centered on the same column as the key, left x+67, rows y+4 to
			// y+13.
			g2d.drawImage(img, x + 73 - imgWidth/2, y + 4, imgWidth, imgHeight,  null);

		}
	}
	
	class IconTitle extends Icon {
		IconTitle(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}
		IconTitle(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			// 110 by 18; the flag prefix here is "tb_" instead of "grupo_".
			super(module, title, key, color1, color2, 110, 18, IconGeneratorPortu2.this.font, (toolBarName ? "tb_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			// Diagonal gradient from color1 at the top-left corner to color2 at the bottom-right.
			GradientPaint gradient = new GradientPaint(x, y, color1, x + width, y + height, color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 7, 7);

			gradient = new GradientPaint(x, y - height, Color.WHITE, x, y + height, Color.WHITE);
			g2d.setPaint(gradient);
			// White divider 110/45 = 2 pixels wide at x+87, splitting title from key.
			g2d.fillRoundRect(x+87, y, width/45, height, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontTitulo);
			g2d.drawString(title, x+4, y+13);
			g2d.setFont(fontTitulo);
			// Key centered on x+99, about the middle of the 21 pixels right of the divider.
			g2d.drawString(key, x+99 - g2d.getFontMetrics().stringWidth(key)/2, y+13);

		}
	}
	
	class IconMenu extends Icon {
		IconMenu(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}
		IconMenu(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			// 80 by 18 pixels, with the same "tb_" naming rule as the title icon.
			super(module, title, key, color1, color2, 80, 18, IconGeneratorPortu2.this.font, (toolBarName ? "tb_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);


			// The gradient spans from y-18 to y+18, so the visible rows show only its lower half,
			// from an even color1/color2 blend at the top to color2 at the bottom; equal colors,
			// as in export, give a flat fill.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			// Colored block covering the right 30 pixels, x+50 to x+80.
			g2d.fillRoundRect(x+50, y, 30, height, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title, x+3, y+12);
			g2d.setFont(fontKey);
			// Key centered on x+65, the middle of the colored block.
			g2d.drawString(key, x+65 - g2d.getFontMetrics().stringWidth(key)/2, y+12);
		}
	}
	
	class IconView extends Icon {
		IconView(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconView(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 110 by 20 pixels.
			super(module, title, key, color1, color2, 110, 20, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);


			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			// Colored block of 110/4 = 27 pixels, from x+83 to the right edge.
			g2d.fillRoundRect(x+83, y, width/4, height, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontView);
			g2d.drawString(title, x+4, y+13);
			g2d.setFont(fontKey);
			// Key centered on x+97, close to the block's center at 96.5.
			g2d.drawString(key, x+97 - g2d.getFontMetrics().stringWidth(key)/2, y+13);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 10;
			int imgHeight = 10;
			// 10 by 10 symbol centered on x+96, y+10, over the same spot as the key, so either may
			// be left empty.
			g2d.drawImage(img, x + 96 - imgWidth/2, y + 10 - imgHeight/2, imgWidth, imgHeight,  null);
		}
	}
	
	class IconViewMini extends Icon {
		IconViewMini(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconViewMini(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// 50 by 16 pixels, the compact view variant.
			super(module, title, key, color1, color2, 50, 16, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);


			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			// Colored block 50/3 = 16 pixels wide, from x+34 to the right edge.
			g2d.fillRoundRect(x+34, y, width/3, height, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			g2d.setFont(fontViewMini);
			g2d.drawString(title, x+3, y+11);
			g2d.setFont(fontKeyMini);
			// Title in the 10 pt view font; key in 7 pt, centered on x+42, the block's middle.
			g2d.drawString(key, x+42 - g2d.getFontMetrics().stringWidth(key)/2, y+11);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 8;
			int imgHeight = 8;
			
			// 8 by 8 symbol centered in the colored block: left x+38, top y+4.
			g2d.drawImage(img, x + 42 - imgWidth/2, y + 8 - imgHeight/2, imgWidth, imgHeight,  null);
			
			
		}
	}
	
	class IconViewMiniInvert extends Icon {
		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}
		IconViewMiniInvert(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// Same size, block and naming as the compact view; only the title font and symbol
			// position differ.
			super(module, title, key, color1, color2, 50, 16, IconGeneratorPortu2.this.font, chirimbolo, (toolBarName ? "grupo_" + module : module)+"_"+normalize(nombreArchivo) + ".png");		
		}
		
		void draw(Graphics2D g, int x, int y) {
			init(g);
			GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x, y, width, height, 2, 7);


			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);
			g2d.fillRoundRect(x+34, y, width/3, height, 2, 7);

			
			
			g2d.setColor(Color.WHITE);
			// Title uses the 11 pt view font, one size larger than the compact view.
			g2d.setFont(fontView);
			g2d.drawString(title, x+3, y+11);
			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x+42 - g2d.getFontMetrics().stringWidth(key)/2, y+11);
			
			BufferedImage img = getChirimbolImage();
			int imgWidth = 8;
			int imgHeight = 8;
			// Symbol centered on x+17 in the grey left part, left edge x+13, top y+4, while the
			// key stays in the colored block.
			g2d.drawImage(img, x + 17 - imgWidth/2, y + 8 - imgHeight/2, imgWidth, imgHeight,  null);
			
			
		}
	}
}
