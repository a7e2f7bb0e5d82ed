/*
 * Shows one image file from disk as a grid row. The constructor records the file and its size in
 * kilobytes. Width, height and thumbnail stay empty until leerImagen decodes the file, scales it
 * to a 128x96 thumbnail, keeps that thumbnail as PNG bytes and as an SWT image, and then schedules
 * a grid refresh on the UI thread. If the read fails, the row gets a placeholder image shared by
 * all rows. Two rows are equal when they hold the same file.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.database.ImageDBGridRow;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Bean de fila para la grilla, esta clase enviará los datos de un archivo de imagen a la grilla.
 * 
 */
@GridColumnOrder(order = { "thumbnail", "nombre", "ancho", "alto", "peso" })
public class ImageFileGridRow extends AbstractImagenGridRow<Basic> {

  private static final Logger logger = Logger.getLogger(ImageFileGridRow.class);

  // The placeholder is created on first use and kept in a static field, so later failures reuse
  // the same image.
  private static Image noImagenThumbnail;

  // Loads the placeholder from a classpath resource, looked up relative to ImageDBGridRow.
  public static Image getNoImagenThumbnail() {
    if (noImagenThumbnail == null) {
      noImagenThumbnail = GUIHelper
          .getImage(ImageDBGridRow.class, "/image/no_imagen.jpg");
    }
    return noImagenThumbnail;
  }

  private final File file;

  private Image thumbnail;

  // Height and width stay 0 until leerImagen has decoded the file.
  private int alto = 0;

  private int ancho = 0;

  private int peso = 0;

  // PNG bytes of the thumbnail; null until leerImagen has scaled and compressed the image.
  private byte[] thumbnailBuffer;

  // Refreshed after each read so the new thumbnail and dimensions appear.
  private final GridAnnotatedBuilder<ImageFileGridRow> grid;

  public ImageFileGridRow(File file, GridAnnotatedBuilder<ImageFileGridRow> grid) {
    this.file = file;
    // Whole kilobytes, truncated: a 1,500-byte file gives 1, and any file under 1,024 bytes gives
    // 0.
    this.peso = (int) (file.length() / 1024);
    this.grid = grid;
  }

  @Override
  @GridColumn(label = "Thumbnail", width = 130, hAlign = GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, editableChecker = FalseEditable.class)
  public Image getThumbnail() {
    return thumbnail;
  }

  @Override
  @GridColumn(width = 250, label = "Nombre", wrapText = true, sortable = true)
  public String getNombre() {
    return file.getName();
  }

  @GridColumn(label = "Peso (kb)", width = 80, numberFormatPattern = "#,##0", sortable = true)
  public Integer getPeso() {
    return peso;
  }

  @GridColumn(label = "Alto", width = 60, numberFormatPattern = "0", sortable = true)
  public Integer getAlto() {
    return alto;
  }

  @GridColumn(label = "Ancho", width = 60, numberFormatPattern = "0", sortable = true)
  public Integer getAncho() {
    return ancho;
  }

  // Returns a new, empty, mutable list on each call.
  public static List<ImageFileGridRow> getList() {
    return new ArrayList<ImageFileGridRow>();
  }

  // Acceso a la imagen.

  public synchronized void leerImagen() {

    // Together with synchronized, this check reads the file at most once per row. Once thumbnail
    // holds either the real image or the placeholder, later calls return at once and schedule no
    // refresh.
    if (thumbnail != null) {
      return;
    }

    BufferedImage imagenFullSize = null;

    try {
      // ImageIO.read returns null for formats it cannot decode, so getHeight then throws and the
      // catch below installs the placeholder.
      imagenFullSize = ImageIO.read(new File(getFile().getAbsolutePath()));
      alto = imagenFullSize.getHeight();
      ancho = imagenFullSize.getWidth();
      // A 128x96 target fits inside the 130-pixel thumbnail column.
      BufferedImage thumbnailImage = ImageUtils.resizeImageIfNeeded(
          imagenFullSize, 128, 96);
      thumbnailBuffer = ImageUtils.compressImageAsPNG(thumbnailImage);
      thumbnail = new Image(Display.getCurrent(), new ByteArrayInputStream(
          thumbnailBuffer));
    } catch (Exception e) {
      // Any failure leads here. If it happens after the dimensions were read, for example while
      // resizing, alto and ancho keep those values.
      thumbnail = getNoImagenThumbnail();
      logger.error("No se puede redimensionar la imagen", e);
    } finally {
      // Releases the resources held by the full-size image, since only the thumbnail is kept.
      if (imagenFullSize != null) {
        imagenFullSize.flush();
      }
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          grid.refresh();
        }
      };
      // asyncExec runs the refresh on the UI thread, whichever thread called leerImagen. It runs
      // after both success and failure.
      Display.getDefault().asyncExec(runnable);
    }
  }

  /**
   * Aquí va el thumbnail comprimido como PNG una vez leída la imagen.
   */
  public byte[] getThumbnailBuffer() {
    return thumbnailBuffer;
  }

  @Override
  public String getObservacion() {
    return null;
  }

  @Override
  public String getNodoCreacionImagen() {
    return null;
  }

  public File getFile() {
    return file;
  }

  // A file row has no backing entity: this returns null, and setRowEntity ignores its argument.
  @Override
  public Basic getRowEntity() {
    return null;
  }

  @Override
  public void setRowEntity(Basic entity) {

  }

  // hashCode and equals use only file, so two rows for the same File are equal whether or not
  // their thumbnails are loaded.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((file == null) ? 0 : file.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ImageFileGridRow))
      return false;
    ImageFileGridRow other = (ImageFileGridRow) obj;
    if (file == null) {
      if (other.file != null)
        return false;
    } else if (!file.equals(other.file))
      return false;
    return true;
  }

}
