/*
 * Describes a stored image: its name, its TipoImagen, format and compression strings, width and
 * height as shorts, a weight as an int, a thumbnail byte array and a link to an ImagenArchivo. The
 * setters store values without checks. valorParaAuditar builds an audit text from the name, the
 * type's name and the format. getThumbnailAsBase64 turns the thumbnail bytes into text.
 */
package com.brinovik.ftweb.gestion.imagen.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Base64;

import org.hibernate.Hibernate;

@SuppressWarnings("serial")
public class Imagen extends Basic {

    private static final long serialVersionUID = 2463783701684293869L;

    private String                nombre;                        

    private TipoImagen            tipoImagen;

    private String                formato;                        

    private String                compresion;                        

    /**
     * ancho and alto are primitive shorts, so an Imagen that was never set reports 0, and values
     * above 32767 cannot be stored.
     */
    private short                 ancho;

    private short                 alto;

    private int                   peso;

    /**
     * The getter returns this same array rather than a copy, so changes a caller makes to it show
     * up here.
     */
    private byte[]                thumbnail;

    private ImagenArchivo         imagenArchivo;

    /**
     * Constructor vacío.
     */
    public Imagen() {
        super();
    }


    public String getFormato() {
        return formato;
    }


    public void setFormato(String formato) {
        this.formato = formato;
    }


    public String getNombre() {
        return nombre;
    }


    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    public TipoImagen getTipoImagen() {
        return tipoImagen;
    }


    public void setTipoImagen(TipoImagen tipoImagen) {
        this.tipoImagen = tipoImagen;
    }


    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }


    public ImagenArchivo getImagenArchivo() {
        return imagenArchivo;
    }


    public void setImagenArchivo(ImagenArchivo imagenArchivo) {
        this.imagenArchivo = imagenArchivo;
    }


    public short getAncho() {
        return ancho;
    }


    public void setAncho(short ancho) {
        this.ancho = ancho;
    }


    public short getAlto() {
        return alto;
    }


    public void setAlto(short alto) {
        this.alto = alto;
    }


    public int getPeso() {
        return peso;
    }


    public void setPeso(int peso) {
        this.peso = peso;
    }


    public byte[] getThumbnail() {
        return thumbnail;
    }


    public String getCompresion() {
        return compresion;
    }


    public void setCompresion(String compresion) {
        this.compresion = compresion;
    }


    /**
     * Name and format are plain fields read directly; only tipoImagen goes through
     * Hibernate.isInitialized, so an unloaded lazy reference is left alone. Example: nombre
     * "logo", an unloaded type and formato "png" give "nombre=logo, formato=png".
     */
    @Override
    public String valorParaAuditar() {
        String resultado = new String();
        if (nombre!=null) {
            resultado += "nombre=" + nombre;
        }
        if (Hibernate.isInitialized(this.getTipoImagen()) && getTipoImagen()!=null && getTipoImagen().getNombre()!=null) {
            resultado += resultado.equals("")? "" : ", ";
            resultado += "tipoImagen=" + this.getTipoImagen().getNombre();
       }
        if (formato!=null) {
            resultado += resultado.equals("")? "" : ", ";
            resultado += "formato=" + formato;
        }
        return this.formatearValorParaAuditar(resultado);
    }

    /**
     * Uses the basic Base64 encoder, which adds no line breaks. The thumbnail must be set, because
     * the encoder throws NullPointerException on a null array; an empty array gives an empty
     * string.
     */
    public String getThumbnailAsBase64() {
        return Base64.getEncoder().encodeToString(getThumbnail());
    } 

}
