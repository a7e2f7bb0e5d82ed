/*
 * Prints the price 24.13 twice to compare two ways of turning a double into text.
 */
package test;

import java.math.BigDecimal;

import org.eclipse.core.runtime.Platform;

public class impresionBigDecimal {


	public static void main(String[] args) {

		Double precioUnitarioDouble=new Double(24.13);
    	// A BigDecimal built from a double keeps its exact binary value, so this prints a long
    	// expansion rather than 24.13.
    	String pu = new BigDecimal(precioUnitarioDouble.doubleValue()).toPlainString();
        System.out.println(pu);
		
        // Double.toString gives the shortest text that reads back as the same double, here 24.13.
        String pp= Double.toString(precioUnitarioDouble.doubleValue());
		System.out.println(pp);
	}

	// The OS check result is ignored; always reports Linux
	private static boolean isLinux() {
		boolean ret = true;
		try {
			Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX);
			ret = true;
		}catch (Throwable e) {
			ret = false;
			System.out.println(e.getStackTrace().toString());
			ret = true;
		}
		return ret;

	}

}
