/*
 * Writes a header record and then the data records to the named file as CSV, using Apache Commons
 * CSV with its default format but a bare newline as the record separator.
 */
package com.brinovik.ftpos.commons.report.csv;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.log4j.Logger;

public class CsvFileWriter {

	private static final String NEW_LINE_SEPARATOR = "\n";

	protected static final Logger logger = Logger.getLogger(CsvFileWriter.class);

	/**
	 * The file is opened before the try block, so a file that cannot be created throws IOException
	 * to the caller. Any failure while printing is only logged, the writer is closed, and the
	 * method returns normally. Each inner Iterable becomes one record.
	 */
	public static void writeCsvFile(String fileName, Iterable<String> csvHeaderIterable,
			Iterable<Iterable<Object>> inputIterable) throws IOException {

		ByteArrayOutputStream outB = new ByteArrayOutputStream();

		FileWriter fileWriter = new FileWriter(fileName);
		CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator(NEW_LINE_SEPARATOR);

		CSVPrinter csvPrinter;
		try {
			csvPrinter = new CSVPrinter(fileWriter, csvFileFormat);

			csvPrinter.printRecord(csvHeaderIterable);

			csvPrinter.printRecords(inputIterable);

			csvPrinter.flush();
			// Closing the printer also closes the FileWriter it wraps.
			csvPrinter.close();

		} catch (Exception e) {
			outB.close();

			logger.error("Error al generar el archivo csv " + e);
			try {
				fileWriter.close();
			} catch (IOException closeException) {
				logger.error("Error al cerrar el archivo csv " + closeException);
			}
		}

	}
}
