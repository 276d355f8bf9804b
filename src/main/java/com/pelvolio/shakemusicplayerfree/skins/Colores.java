/*
 * Holds one skin item's five colour strings, as filled in by ValuesHandler.
 */
package com.pelvolio.shakemusicplayerfree.skins;

public class Colores {	
	String linea1;
	String linea2;
	String linea3;
	String filtro;
	String main;
	
	public Colores() {
		
		super();
	}

}
