/*
 * Holds one parsed forecast entry: a date string, null by default, and an integer probability, 0
 * by default, which NotificationService compares with 30.
 */
package com.drarara.aguazero;

public class ParsedExampleDataSet {

	private String fecha=null;
	private int prob=0;

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String f) {
		fecha = f;
	}

	public int getProb() {
		return prob;
	}

	public void setProb(int pr) {
		prob=pr;
	}

	public String toString(){

		return "\n\n\nFecha = "+fecha+"\n\n\nProb = "+prob;

	}
}
