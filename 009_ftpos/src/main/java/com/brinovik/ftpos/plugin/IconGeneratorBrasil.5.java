package com.brinovik.ftpos.plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws fixed-size key icons in several layouts. The inner icon classes are not static because
 * their draw methods read this generator's fonts, so each needs an enclosing instance.
 */
public class IconGeneratorBrasil {

	private final Color COL_MENU_BOTTOM2 = new Color(140, 140, 140);
	private final Color COL_GRUPOS = new Color(240, 240, 240);

	private Font font;
	private Font fontView;
	private Font fontTitulo;
	private Font fontKey;
	private Font fontKeyMini;
	private Font fontViewMini;
	private Font fontGrid;

	class IconSubgroup extends Icon {
		IconSubgroup(String module, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
			this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
		}

		IconSubgroup(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
			// The file name is prefix + "_" + normalized name + ".png"; with toolBarName the
			// prefix is "subgrupo" joined to module with no separator, so module "ventas" gives
			// "subgrupoventas_".
			super(module, title, key, color1, color2, 256, 128, IconGeneratorBrasil.this.font, chirimbolo, ((toolBarName) ? ("subgrupo" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			// All painting below goes through g2d, not g; init(g) runs before any of it.
			init(g);

			// Both ends use the same color, so this paint is a solid fill.
			GradientPaint gradient = new GradientPaint(x, y, COL_GRUPOS, x + width, y, COL_GRUPOS);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 2, 7);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 100;
			int chirimboHeight = 100;

			// The 100x100 symbol is centered; in a 256x128 icon it lands at x+78, y+14.
			g2d.drawImage(img, x + width / 2 - chirimbolWidth / 2, y + height / 2 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);
		}
	}
	
	class IconGrid extends Icon {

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

			// With height 20, height / 6 is 3, so this strip covers rows y+17 to y+20 along the
			// bottom edge.
			g2d.fillRoundRect(x, y + 17, width, height / 6, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontGrid);
			g2d.drawString(title, x + 2, y + 12);

			g2d.setFont(fontKeyMini);
			// getFontMetrics measures the font set just above, so setFont has to stay ahead of it;
			// subtracting half the width centers the key on x+73.
			g2d.drawString(key, x + 73 - g2d.getFontMetrics().stringWidth(key) / 2, y + 12);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 13;
			int chirimboHeight = 9;

			g2d.drawImage(img, x + 73 - chirimbolWidth / 2, y + 4, chirimbolWidth, chirimboHeight, null);

		}
	}

	class IconTitle extends Icon {
		IconTitle(String module, String title, String key, Color color1, Color color2, String nombreArchivo) {
			this(module, title, key, color1, color2, false, nombreArchivo);
		}

		IconTitle(String module, String title, String key, Color color1, Color color2, boolean toolBarName, String nombreArchivo) {
			super(module, title, key, color1, color2, 110, 18, IconGeneratorBrasil.this.font, ((toolBarName) ? ("tb_" + module) : module) + "_" + normalize(nombreArchivo) + ".png");
		}

		@Override
		void draw(Graphics2D g, int x, int y) {
			init(g);

			// Diagonal gradient from color1 at the top-left corner to color2 at the bottom-right.
			GradientPaint gradient = new GradientPaint(x, y, color1, x + width, y + height, color2);
			g2d.setPaint(gradient);

			g2d.fillRoundRect(x, y, width, height, 7, 7);

			gradient = new GradientPaint(x, y - height, Color.WHITE, x, y + height, Color.WHITE);
			g2d.setPaint(gradient);

			// 110 / 45 is 2, so this is a 2-pixel white divider at x+87 between title and key.
			g2d.fillRoundRect(x + 87, y, width / 45, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontTitulo);
			g2d.drawString(title, x + 4, y + 13);

			g2d.setFont(fontTitulo);
			g2d.drawString(key, x + 99 - g2d.getFontMetrics().stringWidth(key) / 2, y + 13);

		}
	}

	class IconMenu extends Icon {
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

			// The paint runs from height above to height below the icon, so the visible rows go
			// from an even mix of color1 and color2 at the top to pure color2 at the bottom.
			gradient = new GradientPaint(x, y - height, color1, x, y + height, color2);
			g2d.setPaint(gradient);

			// Narrows the icon's own width to the key area
			width = 30;

			g2d.fillRoundRect(x + 50, y, width, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			g2d.drawString(title, x + 3, y + 12);

			g2d.setFont(fontKey);
			// The key is centered on x+65, the middle of the 30-pixel box from x+50 to x+80.
			g2d.drawString(key, x + 65 - g2d.getFontMetrics().stringWidth(key) / 2, y + 12);

		}
	}

	class IconView extends Icon {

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

			// 110 / 4 is 27, so the key box spans x+83 to x+110, flush with the right edge; the
			// key and the symbol are both centered near x+97 inside it.
			g2d.fillRoundRect(x + 83, y, width / 4, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontView);
			g2d.drawString(title, x + 4, y + 13);

			g2d.setFont(fontKey);
			g2d.drawString(key, x + 97 - g2d.getFontMetrics().stringWidth(key) / 2, y + 13);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 10;
			int chirimboHeight = 10;

			g2d.drawImage(img, x + 96 - chirimbolWidth / 2, y + 10 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);
		}
	}

	class IconViewMini extends Icon {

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

			// 50 / 3 is 16, so the box spans x+34 to x+50 with its center at x+42, where the key
			// and the symbol are centered.
			g2d.fillRoundRect(x + 34, y, width / 3, height, 2, 7);

			g2d.setColor(Color.WHITE);

			g2d.setFont(fontViewMini);
			g2d.drawString(title, x + 3, y + 11);

			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key) / 2, y + 11);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 8;
			int chirimboHeight = 8;

			g2d.drawImage(img, x + 42 - chirimbolWidth / 2, y + 8 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);

		}
	}

	class IconViewMiniInvert extends Icon {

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
			g2d.drawString(title, x + 3, y + 11);

			g2d.setFont(fontKeyMini);
			g2d.drawString(key, x + 42 - g2d.getFontMetrics().stringWidth(key) / 2, y + 11);

			BufferedImage img = getChirimbolImage();

			int chirimbolWidth = 8;
			int chirimboHeight = 8;

			// Unlike IconViewMini, the symbol is centered at x+17 in the grey title area instead
			// of the key box.
			g2d.drawImage(img, x + 17 - chirimbolWidth / 2, y + 8 - chirimboHeight / 2, chirimbolWidth, chirimboHeight, null);

		}
	}
}
