/*
 * Strips leading zeros by regex, printing 123000045600, and then prints 'r' after an int cast.
 */
package com.brinovik.ftpos.plugin.test;

public class TestProgressMon {

	public static void main(String[] args) {
		String numero = "0000123000045600";
		
		System.out.println(numero.replaceFirst("^[0]*(.*)", "$1"));
		
		int r = 'r';
		System.out.println((char)r);
	}
	

}
