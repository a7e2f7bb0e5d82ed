/*
 * Writes an object graph to a file-system path, either as XStream XML or with Java serialization,
 * and reads it back from a classpath resource. Both XML methods build their XStream through
 * newXStream, so reading uses the same Hibernate-aware mapper and collection converter as writing.
 * Reading XML goes through loadFile, then a regex that strips proxy suffixes from class names,
 * then fromXML. Checked I/O errors are logged rather than thrown, and the read methods then return
 * null.
 */
package com.brinovik.util.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.collection.internal.PersistentBag;

public class Serializador {

	private static transient Logger logger = Logger.getLogger(OperacionBase.class);
	
	public static void serializarXml(String path, Object objeto){
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(path));
			XStream xstream = newXStream();
			// The whole XML is built as one String in memory before it is printed, so a large
			// graph needs matching heap.
			String strMsg = xstream.toXML(objeto);
			out.print(strMsg);
		} catch (FileNotFoundException e) {
			logger.error("Error", e);
		}finally{
			try {
				out.close();
			} catch (Exception e) {
				logger.error("Error", e);
			}
		}		
	}

	private static XStream newXStream() {
		// Overriding wrapMapper puts HibernateMapper outermost around XStream's default mapper
		// chain, so every class-name lookup passes through it.
		XStream xstream = new XStream() {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new HibernateMapper(next);
			};
		};
		// Registers PersistentBag as XStream's default implementation of List, so a List-typed
		// field holding a PersistentBag is written without a class attribute.
		xstream.addDefaultImplementation(PersistentBag.class, List.class);
		// The converter can only be created after the XStream instance exists, because it takes
		// that instance's converter lookup.
		xstream.registerConverter(new HibernateCollectionConverter(xstream
				.getConverterLookup()));
		return xstream;
	}	
	
	@SuppressWarnings("unchecked")
	public static void serializarSer(String path, Object objeto){
		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			// writeObject needs every object in the graph to be Serializable; a
			// NotSerializableException is an IOException, so it is logged below and the file may
			// be left half written.
			out.writeObject(objeto);
		} catch (FileNotFoundException e) {
			logger.error("Error", e);
		} catch (IOException e) {
			logger.error("Error", e);
		}finally{
			try {
				out.close();
			} catch (Exception e) {}
		}		
	}
	
	@SuppressWarnings("unchecked")
	public Object deserializarXml(String path){
		String xml = loadFile(path);
		// loadFile returns null after an IOException, and that ends the read here without parsing.
		if (xml == null) {
			return null;
		}
		// Strips everything from "_$$_javassist_" to the next quote, so proxy class
		// names read as entity names. Example: class="a.Foo_$$_javassist_7" becomes class="a.Foo".
		xml = xml.replaceAll("_\\$\\$_javassist_[^\\\"]*\\\"","\"");
		XStream xstream = newXStream();
		Object o = null;
		try {
			o = xstream.fromXML(xml);
		} catch (Exception e) {
			logger.error(e);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	public Object deserializarSer(String path){
	
		ObjectInputStream in=null;
		Object o = null;
		try {
			in = new ObjectInputStream(getClass().getClassLoader().getResourceAsStream(path));			
			o = in.readObject();
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (ClassNotFoundException e) {
			logger.error(e);
		}finally{
			try {
				in.close();
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return o;
	}	

	public static void main(String[] args) {
		Serializador ser = new Serializador();
		Object o = ser.deserializarSer("com/brinovik/ftweb/unit/aux/FARM_1-OVFS-0023-00002332.ser");
		logger.info(o.toString());
	}

	/**
	 * Permite obtener el archivo en una determinada ubicación
	 * como un String.
	 * @param path del archivo buscado.
	 * @return
	 */
	private String loadFile(String path){
		String myString = null;
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		try {
			// The bytes are decoded as UTF-8 whatever encoding the XML prolog declares.
			myString = IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			logger.error(e);
		} finally {
			// closeQuietly ignores both a null stream and any error on close.
			IOUtils.closeQuietly(in);
		}
		return myString;
	}

}
