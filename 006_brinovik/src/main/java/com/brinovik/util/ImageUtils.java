package com.brinovik.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Clase utilitaria para imagenes.
 *
 */
public class ImageUtils {
	
	/**
	 * Comprime una imagen Buffered a tipo JPG
	 * 
	 * @param image
	 * @return la imagen como jpg en byte[]
	 * @throws IOException
	 */
	public static byte[] compressImageAsJPG(BufferedImage image) throws IOException{
		//Se crea una imagen con fondo blanco y elimino el alfa
		BufferedImage whiteBakImage =  new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);  
        Graphics2D gc = whiteBakImage.createGraphics();  
        // Transparent pixels are painted white, because the RGB target has no alpha channel for
        // JPEG to keep.
        gc.drawImage(image, 0, 0, Color.WHITE, null);
		
		return compressImage(whiteBakImage,"jpg");
	}
	
	/**
	 * Comprime una imagen Buffered a tipo PNG
	 * 
	 * @param image
	 * @return la imagen como png en byte[]
	 * @throws IOException
	 */
	public static byte[] compressImageAsPNG(BufferedImage image) throws IOException{
		//Se crea la imagen en ARGB (PNG)
		BufferedImage imageARGB =  new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);  
        Graphics2D gc = imageARGB.createGraphics();  
        // Copying into ARGB keeps the alpha channel whatever the source image type is.
        gc.drawImage(image, 0, 0, null);
		
		return compressImage(imageARGB,"png");
	}
	
	/**
     * Comprime una imagen Buffered en un byte[] segun el formato indicado
     * 
     * @param img
     * @return byt[] con la imagen convertida al formato pedido
     * @throws IOException
     */
    public static byte[] compressImage(BufferedImage img, String formatName) throws IOException {
        // Obtener los "image writers" disponibles para el type pedido (formatName)
        Iterator<ImageWriter> imageWriters = ImageIO
                .getImageWritersByFormatName(formatName);
        
        // Verificar que exista al menos un "writer"
        if (imageWriters == null ||  !imageWriters.hasNext())
            return null;
        
        // Se utiliza el primer "writer"
        ImageWriter writer = imageWriters.next();
        
        // Crear un flujo en memoria (necesario para "writer")
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Returns null before this point when no writer exists for formatName.
        ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(output);
        writer.setOutput(imageOutputStream);
        
        // Se crean los parametros para la escritura, con compresion
        ImageWriteParam iwparams = writer.getDefaultWriteParam();
        if (iwparams.canWriteCompressed()) {
            iwparams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality 0.75 applies only when the chosen writer supports explicit compression;
            // otherwise its defaults are used.
            iwparams.setCompressionQuality(0.75f);
        }
        
        // Si el formato lo soporta se indica escritura progresiva
        if (iwparams.canWriteProgressive())
            iwparams.setProgressiveMode(ImageWriteParam.MODE_COPY_FROM_METADATA);
        
        // The destination type is taken from img so the alpha channel of ARGB input is written.
        iwparams.setDestinationType(new ImageTypeSpecifier(img));	//se requiere para alfa
        
        // Escribir la imagen en el flujo con la configuracion indicada 
        writer.write(null, new IIOImage(img, null, null), iwparams);
        
        // Cerrar lecto/escritor
        imageOutputStream.flush();
        // The stream is flushed before the writer is disposed and closed. Reading output after
        // close() still works because ByteArrayOutputStream ignores close.
        writer.dispose();
        imageOutputStream.close();
        output.close();
    
        return output.toByteArray();
    }
    
	/**
	 * Redimensiona la imagen manteniendo su relacion de aspecto
	 * 
	 * @param sourceImage
	 * @param width
	 * @param height
	 * @return la imagen redimensionada
	 * @throws IOException
	 */
	public static BufferedImage resizeImage(BufferedImage sourceImage, int width, int height) throws IOException {
		int originalWidth= sourceImage.getWidth();
		int originalHeight= sourceImage.getHeight();
		int resizeWidth= width;
		int resizeHeight= height;
		
		double relation= ((double)width)/((double)height);
		double imgRelation= ((double)originalWidth)/((double)originalHeight);
		
		// Fits the image inside width x height keeping its aspect ratio, and enlarges smaller
		// images too. Example: 800x400 into 200x200 gives 200x100, and 100x50 gives 200x100. Sizes
		// are truncated by the int cast.
		if (imgRelation>relation) {
			//ajusto relacion de la imagen
			resizeHeight= Math.max(1, (int) (originalHeight * (((double)width)/((double)originalWidth))));
		}
		else {
			//ajusto relacion la imagen
			resizeWidth= Math.max(1, (int) (originalWidth * (((double)height)/((double)originalHeight))));
		}
		
		// The result is always a newly drawn image, never sourceImage itself.
		BufferedImage resizedImage = standarizeImage(sourceImage, resizeWidth, resizeHeight);
		
        return resizedImage;
	}

	private static BufferedImage standarizeImage(BufferedImage sourceImage, int width, int height){
		return getScaledInstance(sourceImage, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	}
    
    /** 
     * Convenience method that returns a scaled instance of the 
     * provided {@code BufferedImage}. 
     * 
     * @param img the original image to be scaled 
     * @param targetWidth the desired width of the scaled instance, 
     *    in pixels 
     * @param targetHeight the desired height of the scaled instance, 
     *    in pixels 
     * @param hint one of the rendering hints that corresponds to 
     *    {@code RenderingHints.KEY_INTERPOLATION} (e.g. 
     *    {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR}, 
     *    {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR}, 
     *    {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC}) 
     * @param higherQuality if true, this method will use a multi-step 
     *    scaling technique that provides higher quality than the usual 
     *    one-step technique (only useful in down-scaling cases, where 
     *    {@code targetWidth} or {@code targetHeight} is 
     *    smaller than the original dimensions, and generally only when 
     *    the {@code BILINEAR} hint is specified) 
     * @return a scaled version of the original {@code BufferedImage} 
     */ 
    public static BufferedImage getScaledInstance(BufferedImage img,  
                                           int targetWidth,  
                                           int targetHeight,  
                                           Object hint,  
                                           boolean higherQuality)  
    { 
        // Opaque sources become RGB and all others ARGB, so transparency survives scaling.
        int type = (img.getTransparency() == Transparency.OPAQUE) ?  
            BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB; 
        BufferedImage ret = img; 
        int w, h; 
        // With higherQuality the start is the larger of the original and target sizes. A target
        // above the original therefore takes a single pass.
        if (higherQuality) { 
            // Use multi-step technique: start with the larger of original 
            // and target size, then scale down in multiple passes with 
            // drawImage() until the target size is reached 
            w = img.getWidth() > targetWidth ? img.getWidth() : targetWidth; 
            h = img.getHeight() > targetHeight ? img.getHeight() : targetHeight; 
        } else { 
            // Use one-step technique: scale directly from original 
            // size to target size with a single drawImage() call 
            w = targetWidth; 
            h = targetHeight; 
        } 
         
        do { 
            // Each pass halves and clamps at the target, e.g. 1000 -> 500 -> 250 -> 200 for a
            // target of 200. In one-step mode w and h already equal the target, so the loop runs
            // once.
            if (higherQuality && w > targetWidth) { 
                w /= 2; 
                if (w < targetWidth) { 
                    w = targetWidth; 
                } 
            } 
 
            if (higherQuality && h > targetHeight) { 
                h /= 2; 
                if (h < targetHeight) { 
                    h = targetHeight; 
                } 
            } 
 
            BufferedImage tmp = new BufferedImage(w, h, type); 
            Graphics2D g2 = tmp.createGraphics(); 
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint); 
            g2.drawImage(ret, 0, 0, w, h, null); 
            g2.dispose(); 
 
            ret = tmp; 
        } while (w != targetWidth || h != targetHeight); 
 
        return ret; 
    } 
	
    public static BufferedImage resizeImageIfNeeded(BufferedImage originalImage, int targetWidth, int targetHeight) throws IOException {
      int originalWidth = originalImage.getWidth();
      int originalHeight = originalImage.getHeight();
	  BufferedImage resizedImage = originalImage;
	  // Shrinks only when a side exceeds its bound. Otherwise the image is redrawn at its own
	  // size, so the result always has the RGB or ARGB type.
	  if (originalWidth > targetWidth || originalHeight > targetHeight)
	      resizedImage = resizeImage(originalImage, targetWidth, targetHeight);
	  else
	      resizedImage = standarizeImage(originalImage, originalWidth, originalHeight);
	  return resizedImage;
	}
}
