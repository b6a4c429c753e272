/*
 * Base class for monitors: it gives no-op update and null panel defaults that subclasses override,
 * plus helpers that format nanosecond CPU times and grouped integers and that darken or invert
 * colours.
 */
package edu.ixlerex.guitools;

import java.awt.Color;

import javax.swing.JPanel;

public abstract class AbstractMonitor implements MonitorGraph {
	public void update() {
	}

	public JPanel getGraphPanel() {
		return null;
	}

	protected String formatCPUTime(long cputime) {
		// Input is nanoseconds: 1,234,000,000 gives millis 234 and secondsValue 1, printed as
		// "1.234sec"; the %03d pads the milliseconds so that 5 ms shows as ".005".
		long millis = (cputime / NANOS_PER_MILLI) % MILLIS_PER_SEC;
		long secondsValue = cputime / NANOS_PER_SECOND;

		return new StringBuilder(String.valueOf(secondsValue)).append(".")
				.append(String.format("%03d", millis)).append("sec").toString();
	}

	/**
	 * Groups digits with the default locale's separator, so 1234567 becomes "1,234,567" in an
	 * English locale.
	 */
	protected String format(long val) {
		return String.format("%,d", val);
	}
	
	/**
	 * Scales each RGB channel and truncates toward zero, so factor 0.5 turns (200,100,50) into
	 * (100,50,25); a factor above 1 or below 0 can push a channel outside 0–255, which makes the
	 * Color constructor throw IllegalArgumentException. Alpha is not carried over.
	 */
	protected Color getFadedColor(Color col, double factor)
	{
		int red = (int)(col.getRed() * factor);
		int green = (int)(col.getGreen() * factor);
		int blue = (int)(col.getBlue() * factor);
		
		return new Color(red,green,blue);
		
	}
	
	protected Color invertColor(Color c)
	{
		// XOR with 0xFF gives 255 minus each channel, so 200 becomes 55; the result is opaque
		// whatever the input alpha.
		return new Color(c.getRed() ^ 0xFF,c.getGreen() ^ 0xFF,c.getBlue() ^ 0xFF);
	}
}
