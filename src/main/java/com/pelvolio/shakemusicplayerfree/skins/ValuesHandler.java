/*
 * Collects colour items from a SAX parse. Each item element starts a new Colores. Each closing
 * linea1, linea2, linea3, filtro or main tag stores the text gathered since its opening tag into
 * the current Colores. The closing item tag appends that Colores to the list returned by
 * getItemsList.
 */
package com.pelvolio.shakemusicplayerfree.skins;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValuesHandler extends DefaultHandler {
	
	private ArrayList<Colores> itemsList = new ArrayList<Colores>();
	
	public ArrayList<Colores> getItemsList() {
		
		return itemsList;
	}
	
	Colores item = null;
	
	Boolean currentElement = false;
	String currentValue = "";
	// Called when tag starts
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentElement = true;
		currentValue = "";
		if (localName.equals("item")) {
			item = new Colores();
		}
	}
	
	// Called when tag closing
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the flag drops the whitespace between a closing tag and the next opening tag.
		currentElement = false;
		if (localName.equalsIgnoreCase("linea1"))
			item.linea1= currentValue;
		else if (localName.equalsIgnoreCase("linea2"))
			item.linea2 = currentValue;
		else if (localName.equalsIgnoreCase("linea3"))
			item.linea3 = 	currentValue;
		else if (localName.equalsIgnoreCase("filtro"))
			item.filtro 	= 	currentValue;
		else if (localName.equalsIgnoreCase("main"))
			item.main 	= 	currentValue;
		else if (localName.equalsIgnoreCase("item"))
			itemsList.add(item);
	
	}
	
	// Called to get tag characters
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			// SAX may split one text node across several calls, so the pieces are appended. For
			// example, "#FF" then "0000" give "#FF0000".
			currentValue = currentValue+(new String(ch, start, length));
		}
		
	}
	
}
