/*
 * Writes the rows now shown in the stock view's inventory grid to fixed-layout text files at the
 * root of drive C, one record per row ending with the platform line separator. Each method reads
 * the rows from the StockController singleton and opens its file with a FileWriter that replaces
 * any old content. It then appends each field right-aligned to a minimum width with String.format.
 * An IOException is printed to standard error and not passed to the caller, so a partly written
 * file can remain.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.plugin.stock.controllers.StockController;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioGridRow;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ExportarArchivo {

	public static void lectorHASARPT10(){
		List<ItemInventarioGridRow> rows = StockController.getInstance().getItemStockView().getItemInventarioGrid().getRows();
		String filename = "c:\\STOCKSAL.DAT";
		String newLine = System.getProperty("line.separator");
		try (FileWriter fw = new FileWriter(filename)) {
			int cantidad = 0;
			int aux = 0;
			String space = " ";
			String spaces = "";
			String texto = "";
			
			for (ItemInventarioGridRow row : rows) {
				//codBarras
				spaces = "";
				cantidad = 9;
				// %9s pads on the left to nine characters; a longer barcode is written in full, so
				// the record grows and later fields shift right. A null value prints as the text
				// null.
				texto = String.format("%"+cantidad+"s", row.getCodBarras());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				
				//Nombre
				spaces = "";
				cantidad = 30;
				texto = String.format("%"+cantidad+"s", row.getNombreProducto());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				
				//precioVenta
				spaces = "";
				NumberFormat formatter = new DecimalFormat("00000000.00");
				// The pattern gives eight integer digits and two decimals, so 12.5 becomes
				// 00000012.50; the separator comes from the default locale, and a value that is
				// not a Number makes format throw.
				texto = formatter.format(row.getPrecioVenta());
				fw.append(texto);
				
				//codBarras
				spaces = "";
				cantidad = 13;
				texto = String.format("%"+cantidad+"s", row.getCodBarras());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
								
				//stockActual
				spaces = "";
				cantidad = 4;
				// A stock of 7 is written as three spaces then 7; with widths 9, 30, 11, 13 and 4,
				// each record is at least 67 characters before the line separator.
				texto = String.format("%"+cantidad+"s", row.getStockActual());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				

				fw.append(newLine);
			}
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void lectorHASARPT80(){
		// Master is written before list, and each call reads the grid and opens its own file; a
		// failure in the first is caught inside it, so the second still runs.
		lectorHASARPT80Master();
		lectorHASARPT80List();
	}
		
	public static void lectorHASARPT80Master() {
		List<ItemInventarioGridRow> rows = StockController.getInstance().getItemStockView().getItemInventarioGrid().getRows();
		String filename = "c:\\MASTER.TXT";
		String newLine = System.getProperty("line.separator");
		try (FileWriter fw = new FileWriter(filename)) {
			int cantidad = 0;
			int aux = 0;
			String space = " ";
			String spaces = "";
			String texto = "";
			
			for (ItemInventarioGridRow row : rows) {
				//codBarras
				spaces = "";
				cantidad = 13;
				texto = String.format("%"+cantidad+"s", row.getCodBarras());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				
				//Nombre
				spaces = "";
				cantidad = 35;
				texto = String.format("%"+cantidad+"s", row.getNombreProducto());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				// Each master record is the 13-character barcode, the 35-character name and this
				// fixed 000 suffix, at least 51 characters.
				fw.append("000");
				fw.append(newLine);
			}
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void lectorHASARPT80List() {
		List<ItemInventarioGridRow> rows = StockController.getInstance().getItemStockView().getItemInventarioGrid().getRows();
		String filename = "c:\\LIST.TXT";
		String newLine = System.getProperty("line.separator");
		try (FileWriter fw = new FileWriter(filename)) {
			int cantidad = 0;
			int aux = 0;
			String space = " ";
			String spaces = "";
			String texto = "";
			
			for (ItemInventarioGridRow row : rows) {
				// List records start with this fixed 00000001 prefix, then the name and the
				// barcode, the reverse of the master file's field order.
				fw.append("00000001");
				//Nombre
				spaces = "";
				cantidad = 35;
				texto = String.format("%"+cantidad+"s", row.getNombreProducto());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				
				//codBarras
				spaces = "";
				cantidad = 13;
				texto = String.format("%"+cantidad+"s", row.getCodBarras());
				fw.append(texto);
				aux = cantidad - texto.length();
				for (int i = 0; i < aux; i++) {
					spaces += space;
				}
				fw.append(spaces);
				fw.append(newLine);
			}
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
