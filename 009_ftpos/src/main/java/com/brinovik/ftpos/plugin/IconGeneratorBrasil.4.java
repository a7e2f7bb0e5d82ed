package com.brinovik.ftpos.plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Builds icons for perspectives, tools, toolbars, menus, views, grids, titles and groups.
 */
public class IconGeneratorBrasil {

    private final Color COL_MENU_BOTTOM2 = new Color(140, 140, 140);

	private Font font;

    private Font fontView;

    private Font fontKey;

    // Perspectiva
    private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconPerspective(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    
    private Icon iconoPerspectiva(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconPerspective(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Tools
    private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconTools(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoTools(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconTools(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Títulos
    private Icon iconoTitulo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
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
        return new IconMenu(modulo, title, key, color1, color2, nombreArchivo);
    }

    // Componentes Vista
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

    // Grupo
    private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String nombreArchivo) {
        return new IconGroup(modulo, title, key, color1, color2, null, nombreArchivo);
    }
    private Icon iconoGrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconGroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }

    // Subgrupo
    private Icon iconoSubgrupo(String modulo, String title, String key, Color color1, Color color2, String chirimbolo, String nombreArchivo) {
        return new IconSubgroup(modulo, title, key, color1, color2, chirimbolo, nombreArchivo);
    }


    abstract static class Icon {
        Color color1, color2;
        String module, title, key;
        int width, height;
        Graphics2D g2d;
        BufferedImage image;
        Font font;
        String chirimbol;
        String fileName;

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
         * With a null argument the icon draws into its own new ARGB image of exactly width by
         * height, kept in image; otherwise it draws on the caller's graphics, whose rendering
         * hints and font are changed here and stay changed. Either way the graphics used is stored
         * in g2d for draw to use.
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
         * Centres the text within a band of the given width starting at x. Both halves use integer
         * division, so for width 110 and text 41 wide the start is 55 - 20 = 35, drawn at x + 35.
         */
        void drawStringCentered(Graphics2D g2d, String string, int x, int y, int width) {
            int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
            int start = width / 2 - stringLen / 2;
            g2d.drawString(string, start + x, y);
        }

        /**
         * x is the right edge of the text: a 30-wide string drawn with x = 100 starts at 70.
         */
        void drawStringRight(Graphics2D g2d, String string, int x, int y) {
            int stringLen = (int) g2d.getFontMetrics().getStringBounds(string, g2d).getWidth();
            g2d.drawString(string, x - stringLen, y);
        }

        /**
         * The dot is escaped because replaceAll takes a regex, where an unescaped "." would
         * replace every character. Only one trailing underscore is trimmed: "alta.cliente." gives
         * "alta_cliente", but "a.." gives "a_". A null title throws.
         */
        static String normalize(String title) {
            title = title.replaceAll("\\.", "_");
            if(title.endsWith("_")){
                title = title.substring(0, title.length()-1);
            }
            return title;
        }

        abstract void draw(Graphics2D g, int x, int y);

        /**
         * Returns null on any failure, including a null chirimbol (the file name becomes "null")
         * or a resource lookup that gives no path; the Throwable is caught and only a message is
         * printed.
         */
        BufferedImage getChirimbolImage() {
            BufferedImage img = null;
            try {
                // The package has four segments, so six "../" climb two directories above the
                // directory this class is loaded from.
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
        IconPerspective(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconPerspective(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            // File name is module, "_", the normalized name and ".png", e.g.
            // "ventas_alta_cliente.png"; with toolBarName true it gets a "grupo_" prefix.
            super(module, title, key, color1, color2, 110, 30, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            // Vertical gradient from color1 at the top to color2 at the bottom edge.
            GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 7, 7);

            g2d.setColor(Color.WHITE);

            // Overrides the font set in init, so the title uses fontView and the key fontKey.
            g2d.setFont(fontView);
            g2d.drawString(title, x + 6, y + 14);

            g2d.setFont(fontKey);
            g2d.drawString(key, x + 6, y + 25);


            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 16;
            int chirimboHeight = 14;
            // Centres the 16x14 symbol on x + 95 and the icon's middle row: offsets 87 and 15 - 7
            // = 8.
            g2d.drawImage(img, x + 95 - (chirimbolWidth/2), y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }
    }


    class IconTools extends Icon {

        IconTools(String module, String title, String key,
                Color color1, Color color2, String chirimbolo, String nombreArchivo) {
            this(module, title, key, color1, color2, false, chirimbolo, nombreArchivo);
        }
        IconTools(String module, String title, String key,
                Color color1, Color color2, boolean toolBarName, String chirimbolo, String nombreArchivo) {
            // Tools icons are 75x17; naming follows the same rule as IconPerspective.
            super(module, title, key, color1, color2, 75, 17, IconGeneratorBrasil.this.font, chirimbolo, (toolBarName?"grupo_"+module:module)+"_"+normalize(nombreArchivo)+".png");
        }

        void draw(Graphics2D g, int x, int y) {
            init(g);

            GradientPaint gradient = new GradientPaint(x, y, color1, x, y + height, color2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 7, 7);

            g2d.setColor(Color.WHITE);

            g2d.drawString(title, x + 3, y + 12);

            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 14;
            int chirimboHeight = 12;
            // Vertical offset is 17 / 2 - 6 = 2 with integer division.
            g2d.drawImage(img, x + 58, y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);
        }
    }


    class IconToolbar extends Icon {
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

            // Both ends of the gradient share one color, so this is a solid grey frame.
            GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 2, 7);

            // Same color at both ends again: a solid color1 band.
            gradient = new GradientPaint(x, y - height, color1, x, y + height, color1);
            g2d.setPaint(gradient);
            // The band starts at y + 18 and is height / 2 = 15 tall, so it runs to y + 33; in the
            // icon's own 30-pixel image the last 3 rows fall outside and are clipped.
            g2d.fillRoundRect(x, y + 18, width, height / 2, 2, 7);

            g2d.setColor(Color.WHITE);

            g2d.setFont(fontView);
            g2d.drawString(title, x + 3, y + 13);

            g2d.setFont(fontKey);
            g2d.drawString(key, x + 3, y + 27);


            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 8;
            int chirimboHeight = 8;
            // The 8x8 symbol sits inside the lower band, rows y + 19 to y + 27, left of the key
            // text.
            g2d.drawImage(img, x + 4, y + 23 - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }
    }

    class IconGroup extends Icon {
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

            // Solid grey outer frame, as in IconToolbar.
            GradientPaint gradient = new GradientPaint(x, y, COL_MENU_BOTTOM2, x + width, y, COL_MENU_BOTTOM2);
            g2d.setPaint(gradient);
            g2d.fillRoundRect(x, y, width, height, 4, 9);

            gradient = new GradientPaint(x, y - height, color1, x,y + height, color1);
            g2d.setPaint(gradient);
            // Inset by 12 on every side: a 232x104 color1 panel inside the 256x128 frame.
            g2d.fillRoundRect(x+12, y+12, width-24, height-24, 4, 9);

            BufferedImage img = getChirimbolImage();
            int chirimbolWidth = 90;
            int chirimboHeight = 90;
            // The 90x90 symbol is centred: offsets 128 - 45 = 83 and 64 - 45 = 19.
            g2d.drawImage(img, x + (width/2) - (chirimbolWidth/2), y + (height/2) - (chirimboHeight/2), chirimbolWidth, chirimboHeight, null);

        }

    }

}
