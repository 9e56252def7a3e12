/*
 * Holds one day's temperatures: the date, maximum, minimum and four ordered readings. Each
 * temperature starts at 101, the same value the parser stores for empty text, so 101 means no
 * reading.
 */
package com.drarara.aguazero;

public class TemperaturaDataSet {

	private String fecha=null;
	private int tempmax=101;
	private int tempmin=101;
	private int temp1=101;
	private int temp2=101;
	private int temp3=101;
	private int temp4=101;

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String f) {
		fecha = f;
	}

	public int getTempMax() {
		return tempmax;
	}

	public void setTempMax(int pr) {
		tempmax=pr;
	}
	
	public int getTempMin() {
		return tempmin;
	}

	public void setTempMin(int pr) {
		tempmin=pr;
	}

	public int getTempU() {
		return temp1;
	}

	public void setTempU(int pr) {
		temp1=pr;
	}

	public int getTempD() {
		return temp2;
	}

	public void setTempD(int pr) {
		temp2=pr;
	}
	
	public int getTempT() {
		return temp3;
	}

	public void setTempT(int pr) {
		temp3=pr;
	}
	
	public int getTempQ() {
		return temp4;
	}

	public void setTempQ(int pr) {
		temp4=pr;
	}
	
	public String toString(){

		// Only the date and the maximum appear, under the label Prob.
		return "\n\n\nFecha = "+fecha+"\n\n\nProb = "+tempmax;

	}
}
