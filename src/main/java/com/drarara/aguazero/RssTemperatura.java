/*
 * SAX handler that turns a forecast document into one TemperaturaDataSet per dia element.
 * startDocument creates the list and text buffer, startElement opens a day and clears the buffer,
 * and characters collects text once a day is open. endElement stores maxima, minima and up to four
 * dato values found inside temperatura, then appends the day when dia closes. getDatos returns the
 * list after parsing.
 */
package com.drarara.aguazero;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssTemperatura extends DefaultHandler {

	private List<TemperaturaDataSet> dias;

	private TemperaturaDataSet diaActual;

	private String fecha;

	private boolean inTemperatura = false;

	private StringBuilder sbTexto;
	
	private int numero=0;

	public List<TemperaturaDataSet> getDatos() {
		// Returns null if no document has been parsed yet, because the list is created in
		// startDocument.
		return this.dias;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text that appears before the first dia is dropped.
		if (diaActual != null)
			sbTexto.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (diaActual != null) {

			if (localName.equals("maxima")) {
				if (inTemperatura){

					if(sbTexto.length()!=0){
						// Characters other than digits, dot and minus are stripped before parsing,
						// e.g. -3 C becomes -3; empty text stores 101.
						diaActual.setTempMax(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));
					}
					else{
						diaActual.setTempMax(101);
					}
				}
			}
			else if (localName.equals("minima")) {
				if (inTemperatura){

					if(sbTexto.length()!=0){
						diaActual.setTempMin(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));
					}
					else{
						diaActual.setTempMin(101);
					}
				}
			}
			
			else if (localName.equals("dato")) {
				if (inTemperatura){
					
					 // Hourly readings arrive in order: first, second, third, fourth
					 switch (numero) {
				        // numero returns to 0 after the fourth reading and when a new day starts.
				        case 0:  						
							// For example, four dato texts 10, 12, 15 and an empty one set TempU
							// 10, TempD 12, TempT 15 and TempQ 101.
							if(sbTexto.length()!=0){
								diaActual.setTempU(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));	
							}
							else{
								diaActual.setTempU(101);
							}
							numero++;
				        break;
				        
				        case 1:  
				        	
				        	if(sbTexto.length()!=0){
								diaActual.setTempD(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));	
							}
							else{
								diaActual.setTempD(101);
							}
							numero++;
				        break;
				        
				        case 2:  	
				        	
				        	if(sbTexto.length()!=0){
								diaActual.setTempT(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));	
							}
							else{
								diaActual.setTempT(101);
							}
							numero++;
					        break;
					        
				        case 3:  	
				        	
				        	if(sbTexto.length()!=0){
								diaActual.setTempQ(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));	
							}
							else{
								diaActual.setTempQ(101);
							}
				        	numero=0;
						    break;
				    }
					
					
					
				}
			} 
			
			else if (localName.equals("temperatura"))
				inTemperatura = false;
			else if (localName.equals("dia")) {
				// The current day object is added when its dia closes; startElement replaces it
				// when the next dia opens.
				dias.add(diaActual);
			}
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		dias = new ArrayList<TemperaturaDataSet>();
		sbTexto = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The buffer is cleared at every opening tag, so endElement sees only the text since the
		// most recent start tag.
		sbTexto.setLength(0);
		if (localName.equals("dia")) {
			diaActual = new TemperaturaDataSet();
			numero=0;
			// The fecha attribute is copied as text and is null when absent.
			fecha = attributes.getValue("fecha");
			diaActual.setFecha(fecha);

		}
		// inTemperatura limits maxima, minima and dato handling to elements inside temperatura.
		// The same names elsewhere are ignored.
		if (localName.equals("temperatura"))
			inTemperatura = true;

	}

}
