/*
 * Model of a supplier purchase order, written with extension PO and read back with upper-case RES.
 * Both directions dispatch to the visitor.
 */
package com.brinovik.ftpos.sftpdds.file.impl;

import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * <p>Almacena un archivo de pedidos a proveedor</p>
 *
 */
public class PurchaseOrderFile extends AbstractSftpDdsOrderFile implements ISftpDdsFile {

	/**
	 * Same digits as the codigoPrestador literal that starts every name built by
	 * createFtpDdsFormatForWriting, so this prefix matches those names.
	 */
	public static String NRO_PRESTADOR_FIJO 				= "0000200187";

	public PurchaseOrderFile(String directoryForFile, String filename, String extension, Valor valor) {
		super(directoryForFile, filename, extension, valor);
	}

	public PurchaseOrderFile(String directoryForFile, String filename, String extension) {
		super(directoryForFile, filename, extension);
	}

	/**
	 * Valor inicial del archivo.
	 */
	@Override
	public String getFilenamePrefix() {
		return NRO_PRESTADOR_FIJO;
	}

	@Override
	public String getWritingFileExtension() {
		return ".PO";
	}

	@Override
	public String getReadingFileExtension() {
		// Upper case matters, because lower-case res files become PendingDistributionOrderFile.
		return ".RES";
	}

	@Override
	public boolean acceptForReading(ISftpDdsFileVisitor visitor) {
		return visitor.visitForReading(this);
	}

	@Override
	public boolean acceptForWriting(ISftpDdsFileVisitor visitor) {
		// Writing goes to the visitor overload for this class, and its result is returned.
		return visitor.visitForWriting(this);
	}

}
