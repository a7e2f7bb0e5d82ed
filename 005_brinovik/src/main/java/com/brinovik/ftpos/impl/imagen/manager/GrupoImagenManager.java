/*
 * Loads a product with its groups filled for a session node, and tiles a list of images side by
 * side into one ARGB strip; the two methods share nothing except the injected product manager used
 * by the first.
 */
package com.brinovik.ftpos.impl.imagen.manager;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.imagen.manager.IGrupoImagenManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class GrupoImagenManager implements IGrupoImagenManager {
    
    @Autowired
    protected IProductoManager<Producto, Grupo> productoManager;

    @Override
    public Producto getProductWithGroupsById(Long productId, Nodo sessionNode) {
        Producto prod = productoManager.findById(productId);
        // The product from findById goes to fillGrupos and is then returned as is, so the caller
        // gets whatever that call attaches for the node.
        this.productoManager.fillGrupos(prod, sessionNode);
        return prod;
    }

    @Override
    public BufferedImage combineImages(List<BufferedImage> images, Integer width, Integer height) {
        // An empty list yields null, since BufferedImage rejects a width of zero.
        if (images.isEmpty()) {
            return null;
        }
        // Every image is scaled into the same cell, 32 by 32 when a size is null; three images
        // with width 40 and no height give a 120 by 32 strip.
        int imgWidth = width != null ? width : 32;
        int imgHeight = height != null ? height : 32;
        int totalWidth = imgWidth * images.size();
        int maxHeight = imgHeight;
        BufferedImage combinedImage = new BufferedImage(totalWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = combinedImage.createGraphics();
        int x = 0;
        for (BufferedImage image : images) {
            g.drawImage(image, x, 0, imgWidth, imgHeight, null);
            x += imgWidth;
        }
        g.dispose();
        return combinedImage;
    }
}
