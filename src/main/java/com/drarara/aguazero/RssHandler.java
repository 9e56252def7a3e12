/*
 * Collects rain probabilities from a forecast XML stream through SAX callbacks. startDocument
 * resets the list and the text buffer, and startElement remembers the current day's date and opens
 * a new entry at each probability element. characters buffers text only while an entry is open,
 * and endElement converts that text and appends the entry. getDatos is only meaningful after
 * parsing, because the list is null before startDocument runs.
 */
package com.drarara.aguazero;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ParsedExampleDataSet per "prob_precipitacion" element, in document
 * order over all "dia" elements. Each entry takes the fecha of its day.
 */
public class RssHandler extends DefaultHandler {

	private List<ParsedExampleDataSet> datos;

	private ParsedExampleDataSet datoActual;

	/**
	 * Kept across elements so every probability inside a day gets that day's date; it stays null
	 * until the first dia element.
	 */
	private String fecha;

	private StringBuilder sbTexto;

	public List<ParsedExampleDataSet> getDatos() {
		return this.datos;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (datoActual != null)
			sbTexto.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (datoActual != null && localName.equals("prob_precipitacion")) {
			// Everything but digits, '.' and '-' is stripped before parsing. Empty text stores the
			// no-value marker 101.
			if (sbTexto.length() != 0) {
				// For the text "\n 80%\n", the filter leaves "80", which parses as 80.
				datoActual.setProb(Integer.parseInt(sbTexto.toString().replaceAll("[^0-9.-]", "")));
			} else {
				datoActual.setProb(101);
			}
			datos.add(datoActual);
			datoActual = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		datos = new ArrayList<ParsedExampleDataSet>();
		sbTexto = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Clearing at every start tag keeps text from an earlier sibling out of the next
		// probability.
		sbTexto.setLength(0);
		if (localName.equals("dia"))
			fecha = attributes.getValue("fecha");
		if (localName.equals("prob_precipitacion")) {
			datoActual = new ParsedExampleDataSet();
			datoActual.setFecha(fecha);
		}
	}

}
