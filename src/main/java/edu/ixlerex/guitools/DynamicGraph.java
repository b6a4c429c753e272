package edu.ixlerex.guitools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * <P>A JPanel subclass which maintains a Dynamic Graphic bar/line graph
 * display.  Shows the current value between the Min and Max values as a bar
 * and historical values as a line graph.
 *
 */
public class DynamicGraph extends JPanel 
{

	/** SerialVersionUID to support JPanel serialization */
	protected static final long serialVersionUID = 1L;

	// Graphic surface where all the action happens
	public DynamicSurface surf;

	// Display text and value range of the graph
	private String topString = "Top String";
	private String bottomString = "Bottom String";
	private String toolTipString;
	private double minValue = 0.0;
	private double maxValue = 100.0;
	private boolean autoAdjust = false;


	// Debugging information
	protected static boolean debug = false;   

	/**
	 * Creates a DynamicGraph with the given title, display strings and value range.
	 */
	public DynamicGraph(String borderTitle, String topString, String bottomString, double minValue, double maxValue, boolean autoAdjust)
	{
		// Debug output is switched on for every graph in the JVM by setting the guitools.debug
		// system property to true.
		if (System.getProperty("guitools.debug")!= null && System.getProperty("guitools.debug").equalsIgnoreCase("true"))
		{
			debug = true;
			debug("Debug Mode is Active");
		}

		this.setLayout(new BorderLayout());
		this.setBorder(new TitledBorder(new EtchedBorder(), borderTitle));
		
		this.topString = topString;
		this.bottomString = bottomString;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.autoAdjust = autoAdjust;

		// The surface gets its own copy of the range; update keeps both in step through
		// setMaxValue and setMinValue.
		surf = new DynamicSurface(minValue, maxValue);
		add(surf);
	}


	/** 
	 * Adds a MouseListener to the inner surface of the graph.  The primary
	 * usage of this method is to add DBClick listeners.  Other MouseListeners can be
	 * wired if desired.
	 * @param mouseListener - MouseListener event
	 */
	public void addMouseListenerForGraph(MouseListener mouseListener) {
		surf.addMouseListener(mouseListener);
	}

	/**
	 * Updates the dynamic field of the display based on a double supplied
	 * observation value.
	 * @param value - new fluctuating data value
	 * @param bottomStr - string to display in the Bottom position
	 */
	public void update(double value, String bottomStr) {
		update(value, null, bottomStr);
	}

	/**
	 * Updates the dynamic field of the display based on a double supplied
	 * observation value.
	 * @param value - new fluctuating data value
	 */
	public void update(double value) {
		update(value, null, null);
	}

	/**
	 * Updates the dynamic field of the display based on a double supplied
	 * observation value.
	 * @param value - new fluctuating data value
	 * @param topStr - string to display in the Top position
	 * @param bottomStr - string to display in the Bottom position
	 */
	public void update(double value, String topStr, String bottomStr) {

		// Without auto adjust, the value is clamped to minValue..maxValue before it is stored.
		double obs = value;
		if (!autoAdjust)
		{
			// Deal with boundries
			if(obs > maxValue)
				obs = maxValue;
			else if(obs < minValue)
				obs = minValue;
		}
		else
		{
			// With auto adjust, an observation above the range doubles maxValue once per call, so
			// a value far above may stay out of range for several updates.
			if(obs > maxValue)
			{
				maxValue = maxValue * 2;
				surf.setMaxValue(maxValue);
			}

			else if(obs < minValue) 
			{
				// Below the range, minValue moves to obs - maxValue; with min 10, max 100 and obs 5
				// this gives min -95.
				minValue = obs - maxValue;
				surf.setMinValue(minValue);
			}
		}

		// A null string keeps the previous top or bottom text.
		if (null != topStr)
			this.topString = topStr;

		if (null != bottomStr)
			this.bottomString = bottomStr;

		// The range is updated on the surface before the observation is added so the new value is
		// scaled against it.
		surf.addObservation(obs);
	}

	/** @param toolTipString Tooltip Description */
	public void setToolTipString(String toolTipString) {this.toolTipString = toolTipString;}

	/** @param color - Set the Color for the surface background */
	public void setBackgroundColor(Color color) {surf.setBackground(color);}

	/** @param color - Set the Color for the Graph frame line colors */
	public void setGraphColor(Color color) {surf.graphColor = color;}

	/** @param color - Set the Color for the lettering font color */
	public void setTextColor(Color color) {surf.textColor = color;}

	/** @param color - Set the Color for the internal free space fill color */
	public void setFreeSpaceColor(Color color) {surf.freeSpaceColor = color;}

	/** @param color - Set the Color for the plotted data line color */
	public void setLineColor(Color color) {surf.lineColor = color;}

	/** @param color - Set the Color for the low threshold alert */
	public void setLowThreshold(Color color) {surf.lowColor = color;}

	/** 
	 * Sets the colors and threshold when used medium alert.
	 * @param color
	 * @param value - threshold at which the color will be set
	 */
	public void setMediumThreshold(Color color, int value) { 
		surf.mediumColor = color;
		surf.mediumThreshold = value;
	}

	/** 
	 * Sets the colors and threshold when used high alert.
	 * @param color
	 * @param value - threshold at which the color will be set
	 */
	public void setHighThreshold(Color color, int value) { 
		surf.highColor = color;
		surf.highThreshold = value;
	}

	/** @param font - Set the font of the text in the graph */
	public void setGraphFont(Font font) {surf.font = font;}

	// Debug Methods
	protected static void debug(String msg)
	{
		if (!debug)
			return;


		// Time is printed on a 12-hour clock with milliseconds, followed by the thread name and
		// id.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("hh:mm:ss.SSS");
		String dt = dateFormat.format(new Date());
		System.out.println(dt + " - " + "[" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId() + "] -" + msg);			

	}

	/**
	 * <P>The drawing surface portion of the DynamicGraph class.  This is the 
	 * inner surface where the histograph field and collecting points of data
	 * are actually displayed.  The outer panel class is used to provide actual
	 * implementation of this class in a Swing class container.
	 *
	 */
	public class DynamicSurface extends JPanel{

		/** SerialVersionUID to support JPanel serialization */
		private static final long serialVersionUID = 1L;

		// Keep references to the double buffer
		private int width, height;
		private BufferedImage bimg;
		private Graphics2D big;
		// Graph specific parameters
		protected Font font = new Font("Times New Roman", Font.PLAIN, 11);
		private int columnInc;
		private DataPoints pts;
		private int ascent, descent;
		private Rectangle graphOutlineRect = new Rectangle();
		private Rectangle2D mfRect = new Rectangle2D.Float();
		private Rectangle2D muRect = new Rectangle2D.Float();
		protected Line2D graphLine  = new Line2D.Float();          

		// Color properties
		protected Color textColor = Color.GREEN;
		protected Color graphColor = new Color(46,139,87);
		protected Color freeSpaceColor = new Color(0,100,0);
		protected Color lineColor = Color.YELLOW;
		protected Color lowColor = Color.GREEN;
		protected Color mediumColor = Color.YELLOW;
		protected Color highColor = Color.red;
		protected Color backgroundColor = Color.BLACK;

		protected int mediumThreshold = 50;
		protected int highThreshold = 80;
		protected boolean showHistograph = true;

		// Value range of the graph
		protected double minValue;
		protected double maxValue;

		/**
		 * Construct a DynamicGraph sub-surface
		 * @param minValue
		 * @param maxValue
		 */
		public DynamicSurface(double minValue, double maxValue)  {
			this.minValue = minValue;
			this.maxValue = maxValue;

			this.setBackground(backgroundColor);

			// A 200-point buffer is created up front; addObservation and paint later size it to
			// the graph width.
			pts = new DataPoints(200, minValue, maxValue);
		}

		/**
		 * Returns the minimum size for the surface
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * Returns the maximum size for the surface
		 */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		/**
		 * Returns the preferred size for the surface.  This is needed for the parent
		 * container to size the surface properly.
		 */
		public Dimension getPreferredSize() {
			// Minimum, maximum and preferred size are the same fixed 135 by 80 pixels.
			return new Dimension(135, 80);
		}

		public final double getMinValue() {return minValue;}

		/**
		 * The range is forwarded to the point buffer so later samples are scaled against it.
		 */
		public final void setMinValue(double minValue) {
			this.minValue = minValue;
			pts.setMinValue(minValue);
		}

		public final double getMaxValue() {return maxValue;}

		public final void setMaxValue(double maxValue) {
			this.maxValue = maxValue;
			pts.setMaxValue(maxValue);
		}

		/**
		 * The primary paint method for this drawing surface.  This is called automatically by
		 * the Swing library infrastructure.
		 */
		public void paint(Graphics g) {
			double percentage;
			// Nothing is painted until addObservation or a resize has created the offscreen
			// buffer.
			if (big == null)
				return;

			percentage = pts.get();
			debug("In Paint...");
			Dimension d = this.getSize();
			// Check to see if the window is re-sized
			if (d.width == width && d.height == height) {
				big.setBackground(this.getBackground()); 
				big.clearRect(0, 0, width, height);
				big.setColor(textColor);
				big.drawString(topString, 4, ascent+0.5f);

				// Deal with designating monitor colors
				int mediumFactor = 10 - mediumThreshold/10;
				int highFactor = 10- highThreshold/10;
				if (percentage > highThreshold) 
					big.setColor(highColor);
				else if(percentage > mediumThreshold)
					big.setColor(mediumColor);
				else
					big.setColor(lowColor);

				big.drawString(bottomString, 4, height - descent);
				this.setToolTipText(toolTipString);

				// Deal with inner availability bar
				float ssH = ascent + descent;
				float remainingHeight = height - (ssH*2) - 0.5f;
				float blockHeight = remainingHeight/10;
				float blockWidth = 20;

				// ratio is the number of empty blocks from the top; percentage 73 gives 10-7.3,
				// truncated to 2, so 8 blocks are coloured.
				int i=0, ratio = (int)(10 - percentage/10);
				// Deal with structure color bar chart


				// Positioning values to adjust for histogram.  This
				// moves the histogram area to the right.
				int graphX = 5 + 25;
				int graphY = (int)ssH;
				int graphW = width - graphX - 5;
				int graphH = (int)remainingHeight;

				Color alertColor = textColor;
				// Check if the histogram is shown
				if (showHistograph)
				{
					// Set color for Free Space
					big.setColor(freeSpaceColor);
					// Fill the free space blocks of the histogram
					while(i < ratio)
					{
						mfRect.setRect(5, ssH + i*blockHeight, blockWidth, blockHeight-1);
						big.fill(mfRect);
						++i;
					}

					// Finish out the remaining amount at the top
					while(i < 10)
					{
						// Blocks nearer the top take the stronger alert color, so a bar reaching
						// high shows high, medium and low bands together.
						if(i < highFactor)
							alertColor = highColor;
						else if(i < mediumFactor)
							alertColor = mediumColor;
						else
							alertColor = lowColor; 

						big.setColor(alertColor);
						muRect.setRect(5, ssH + i*blockHeight, blockWidth, blockHeight-1);
						big.fill(muRect);
						i++;
					}
				}
				else
				{
					graphX = 5;
					graphW = width -10;
				}

				// Draw a high level histogram line for the graph
				big.setColor(graphColor);
				graphOutlineRect.setRect(graphX, graphY, graphW, graphH);
				big.draw(graphOutlineRect);

				// Draw gridlines - Rows first
				int graphRow = graphH/10;
				for(int j=graphY; graphRow > 0 && j<= (graphH + graphY); j+=graphRow){
					graphLine.setLine(graphX, j, graphX + graphW, j);
					big.draw(graphLine);
				}

				// Draw gridlines - Columns
				int graphColumn = graphW/15;
				// columnInc counts down once per paint so the vertical gridlines scroll left; it
				// is reset to the column spacing when it reaches zero.
				if (columnInc == 0)
				{
					columnInc = graphColumn;
				}

				// The graphColumn > 0 guard stops an endless loop when the graph is narrower than
				// 15 pixels; the row loop has the same guard.
				for(int j=graphX + columnInc; graphColumn > 0 && j<(graphW + graphX); j+=graphColumn){
					graphLine.setLine(j, graphY, j, graphY + graphH);
					big.draw(graphLine);
				}
				columnInc--;

				// execute data histogram
				big.setColor(alertColor);

				// Adjust our points if needed
				if(pts == null) 
				{
					pts = new DataPoints(graphW);
					debug("Creating " + graphW + " DataPoints");
				}
				else if(pts.size() != graphW)
				{
					debug("Resizing Datapoints from " + pts.size() +" to " + graphW);
					pts.resize(graphW);
				}

				big.setColor(lineColor);

				// Draw Graph Points
				int pos1;
				int pos2;
				if (debug) 
					debug("Adding Observation PercentRatio=" + pts.getRatio() + ", graphY = " + graphY + ", graphH = " + graphH + ", height = " + height + ", percentage = " + percentage+ ", Pos = " + pts.getCurrentPosition());

				// Plot starts so the newest sample lands at the right edge: with graphW 100 and 40
				// samples, k begins at graphX+60 and steps one pixel per sample.
				int k = graphX + (graphW - pts.getCurrentPosition());
				// Only indexes below getCurrentPosition() are drawn, so the line grows from the
				// right until the buffer holds graphW samples.
				for(i = 0; i < pts.getCurrentPosition(); ++i){
					if(i !=0){
						// A change between neighbouring ratios is drawn as a segment from the
						// previous pixel; an unchanged ratio is drawn as a single pixel.
						if(pts.getRatio(i) != pts.getRatio(i-1)){
							pos1 = this.calculatePosition(height, graphY, graphH, pts.getRatio(i-1));
							pos2 = this.calculatePosition(height, graphY, graphH, pts.getRatio(i));
							if (debug) 
								debug("DrawLine X1=" + (k-1) + ", X2=" + pos1 + ", Y1=" + k + ", Y2=" + pos2);
							big.drawLine(k-1, pos1, k, pos2);
						} else {
							if (debug) 
								debug("FillRect " + k + "Ratio=" + pts.getRatio(i));
							big.fillRect(k, this.calculatePosition(height, graphY, graphH, pts.getRatio(i)), 1,1);
						}
					}
					k++;
				}

				g.drawImage(bimg, 0, 0, this);
			} else {
				// Adjustment made if the Window has been re-sized
				width = d.width;
				height = d.height;
				bimg = (BufferedImage)this.createImage(width, height);

				big = bimg.createGraphics();
				big.setFont(font);  

				// Set up the size and position of the histogram
				FontMetrics fm = big.getFontMetrics(font);
				ascent = fm.getAscent();
				descent = fm.getDescent();

				debug("Resize...");
				// Nothing was drawn in this pass, so ask for one on the new buffer.
				repaint();
			}
		}   

		/**
		 * This method calculates the best position for placing
		 * value to plot along the Y-orientation of the histogram
		 * @param hgt Height of the surface
		 * @param grY Top of the graph area
		 * @param grH Height of the graph area
		 * @param point Value of the data being plotted (e.g., percent used)
		 * @return gY value adjusted to the x-axis of the Cartesian graph coord system
		 */
		private int calculatePosition(int hgt, int grY, int grH, double point) {
			// fix is the gap below the graph area; with hgt 80, grY 14 and grH 50 it is 16.
			int fix = hgt - (grY + grH);
			double offset = 1 - point;
			// point is a 0..1 ratio, so point 1 maps to the top grY and point 0 to the bottom
			// grY + grH; with the numbers above and point 0.5, val is 14+25=39.
			int val = grY + ((int)(grH * offset));

			debug("val=" + val +", hgt=" + hgt + ", grY=" + grY + ", fix=" + fix);

			// zero bound
			if(val > hgt) val = hgt;
			// other bound
			if(val < grY) val = grY;

			if (debug) 
				debug("calculatePosition(" + hgt + ", " + grY + ", " + grH + ", " + point + ") = " + val);

			return val;
		}

		/**
		 * <P>Method to call to add a new observation to the overall graph.
		 * @param obs (double)
		 */
		private void addObservation(double obs)
		{
			debug("In addObservation...");
			Dimension d;

			// First make sure we have something to work with
			if(big == null) {

				d = this.getSize();
				width = d.width;
				height = d.height;

				// The buffer cannot be made before the panel is laid out with a nonzero size; the
				// observation is dropped in that case.
				if (width < 1 || height < 1) 
					return;

				bimg = (BufferedImage)this.createImage(width, height);

				if (bimg != null) {
					big = bimg.createGraphics();
					big.setFont(font);                    

					FontMetrics fm = big.getFontMetrics(font);
					ascent = fm.getAscent();
					descent = fm.getDescent();

					// The point count matches the histogram area: 30 pixels for the bar on the
					// left and 5 for the right margin.
					pts = new DataPoints(width - 30 -5, minValue, maxValue);
				} else {
					// createImage returns null while the panel is not displayable, so buffer setup
					// is retried on the next observation.
					big = null;
				}
			}

			// Now add the observation if it's valid
			if (pts != null)
				pts.add(obs);

			// Perform the repaint event
			this.repaint();
		}
	}


}
