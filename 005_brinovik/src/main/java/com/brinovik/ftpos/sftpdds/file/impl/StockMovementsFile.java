/*
 * Model of an incoming TXT file recognised by the MOVIMIENTOS_STOCK_ prefix. It is read-only, and
 * writing is refused without the visitor.
 */
package com.brinovik.ftpos.sftpdds.file.impl;

import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;

/**
 * <p>Almacena un archivo de movimientos de stock</p>
 *
 */
public class StockMovementsFile extends AbstractSftpDdsFile implements ISftpDdsFile {

	public StockMovementsFile(String directoryForFile, String filename, String extension) {
		super(directoryForFile, filename, extension);
	}


	/**
	 * Valor inicial del archivo.
	 */
	public static final String FILENAME_PREFIX  = "MOVIMIENTOS_STOCK_";

	@Override
	public String getFilenamePrefix() {
		return FILENAME_PREFIX;
	}

	@Override
	public String getWritingFileExtension() {
		// Null because the writing factory produces only PED and PO files.
		return null;
	}

	@Override
	public String getReadingFileExtension() {
		// Carries the dot, while the constructor stores plain TXT.
		return ".TXT";
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.sftpdds.file.ISftpDdsFile#acceptForReading(com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor)
	 */
	@Override
	public boolean acceptForReading(ISftpDdsFileVisitor visitor) {
		// The visitor overload for this class performs the reading.
		return visitor.visitForReading(this);
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.sftpdds.file.ISftpDdsFile#acceptForWriting(com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor)
	 */
	@Override
	public boolean acceptForWriting(ISftpDdsFileVisitor visitor) {
		// Refuses writing without calling the visitor.
		return false;
	}

}
