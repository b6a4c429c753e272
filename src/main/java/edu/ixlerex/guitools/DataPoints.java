/*
 * Holds a fixed-length series of double samples with a value range. add fills from index 0 upward;
 * once the index is two below the end, each add shifts the series left, so the array holds the
 * most recent samples. Readers fetch by index or the newest value, raw or divided by maxValue.
 * resize changes the length and keeps either the prefix or the newest samples. debug prints
 * timestamped messages only while PercentageGraph.debug is set.
 */
package edu.ixlerex.guitools;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataPoints {
	private double[] dataPoints;
	private int currentDataPoint;
	private double minValue;
	private double maxValue;
	private Color color;
	
	public DataPoints(int numPoints) {
		this(numPoints, 0.0, 100.0);
	}
	
	public DataPoints(int numPoints, double minValue, double maxValue) {
		dataPoints = new double[numPoints];
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentDataPoint = 0;
	}
	
	public void add(double value) {
		// Example with length 5: adds fill indexes 0–3, then each later add writes index 3 and
		// shifts, so index 4 is never written.
		this.dataPoints[this.currentDataPoint] = value;
		
		// When the index reaches length - 2, the samples, the newest included, shift left by one
		// and the index stays, so writes stay inside the array.
		if((this.currentDataPoint + 2) == this.dataPoints.length) {
			for (int j = 1; j <= this.currentDataPoint; j++) {
				dataPoints[j - 1] = dataPoints[j];
			}
		}else {
			this.currentDataPoint++;
		}
	}
	
	public double get(int index) {
		return this.dataPoints[index];
	}
	
	/**
	 * Reads currentDataPoint − 1, which holds the newest value both before and after the series
	 * starts shifting. Calling it before any add indexes −1 and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double get() {
		return this.dataPoints[this.currentDataPoint - 1];
	}
	
	/**
	 * Divides by maxValue only, so 25 with a max of 100 gives 0.25; minValue has no part in the
	 * ratio.
	 */
	public double getRatio(int index) {
		return this.dataPoints[index] / this.maxValue;
	}
	
	public double getRatio() {
		return this.dataPoints[this.currentDataPoint - 1] / this.maxValue;
	}

	public final double getMinValue() {
		return minValue;
	}

	public final void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public final double getMaxValue() {
		return maxValue;
	}

	public final void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	
	public void resize(int newSize) {
		debug("Resizing from " + this.currentDataPoint + " to " + newSize);
		
		double[] tmp = null;

		// Keeps the stored prefix if the index stays two below the new end; otherwise copies the
		// latest samples and sets the index two below the new end.
		if (this.currentDataPoint < newSize - 1) {
			tmp = new double[this.currentDataPoint];
			System.arraycopy(this.dataPoints, 0, tmp, 0, tmp.length);
		} else {
			// Example: index 10, new size 8: it copies elements 4..11 and sets the index to 6.
			tmp = new double[newSize];
			System.arraycopy(this.dataPoints, this.currentDataPoint + 2
					- tmp.length, tmp, 0, tmp.length);

			this.currentDataPoint = tmp.length - 2;
		}

		this.dataPoints = new double[newSize];
		System.arraycopy(tmp, 0, this.dataPoints, 0, tmp.length);	
	}
	
	public int size() {
		return this.dataPoints.length;
	}
	
	
	public int getCurrentPosition() {
		return this.currentDataPoint;
	}
	
	protected static void debug(String msg) {
		if(!PercentageGraph.debug)
			return;
		
		// The pattern is 12-hour clock with milliseconds; each line also gives the thread name and
		// id.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("hh:mm:ss.SSS");
		String dt = dateFormat.format(new Date());

		System.out.println(dt + " - [" + Thread.currentThread().getName() + ":" +
								Thread.currentThread().getId() + "] -" + msg);
		
	}
}
