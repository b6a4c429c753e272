package edu.ixlerex.guitools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The Class PercentageGraph is a generic GUI component that plots historical
 * data points between 0% to 100%. You should call the constructor once and
 * then call the update() method periodically to render the graph.
 *
 */
public class PercentageGraph extends JPanel {
	protected static final long serialVersionUID = 1L;
	public Surface surf;
	private String topString ="Top String";
	private String bottomString ="Bottom String";
	private String toolTipString;
	
	protected static boolean debug = false;

	/**
	 * Instantiates a new PercentageGraph. 
	 *
	 * @param title - Title for the border
	 * @param top - The message displayed near the top of the graph
	 * @param bottom - The message displayed near the bottom of the graph
	 * @param listener - The MouseListener to register, or null for the default one
	 */
	public PercentageGraph(String title,  String top,  String bottom, MouseAdapter listener) {
		
		String strDebug = System.getProperty("guitools.debug");
		
		// Debug output can only be switched on here. Because the flag is static, it applies to
		// every graph once any instance sees the property.
		if ("true".equalsIgnoreCase(strDebug)) {
			debug = true;
			debug("Debug Mode is Active");						
		}		
		
		this.setLayout(new BorderLayout());

		this.setBorder(new TitledBorder(new EtchedBorder(), title));

		this.topString = top;
		this.bottomString = bottom;

		add(surf = new Surface());		

		// If a MouseListener has been assigned, register it. Otherwise, use a
		// default listener.
		if (listener != null)
			surf.addMouseListener(listener);
		else {
			// The default right-click handler switches between showing and hiding the block
			// histogram.
			surf.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						if (surf.showHistograph)
							surf.showHistograph = false;
						else
							surf.showHistograph = true;
					}
				}
			});
		}

	}

	/** 
	 * Update the graph
	 * 
	 * @param percentage - The percentage value to be graphed
	 * @param topStr - The new top string value to be rendered (use null to keep existing string)
	 * @param bottomStr - The new bottom string value to be rendered (use null to keep existing string)
	 */
	public void update(double  percentage, String topStr, String bottomStr) {
		// Values are clamped to 0..100, so out-of-range input is drawn at the nearest edge and
		// never rejected.
		double obs = percentage;
		if (obs > 100)
			obs = 100;
		else if (obs < 0)
			obs = 0;

		if (topStr != null)
			this.topString = topStr;

		if (bottomStr != null)
			this.bottomString = bottomStr;

		surf.addObservation(obs);
	}

	/** 
	 *  Set the main tool tip for the graph
	 * @param toolTipString - The tool tip text
	 */
	public void setToolTipString(String toolTipString) {
		this.toolTipString = toolTipString;
	}



	/**
	 * @param color -The color of the background
	 */
	public void setBackgroundColor(Color color) {
		surf.setBackground(color);
	}

	/**
	 * @param color - The color of the graph outlines
	 */
	public void setGraphColor(Color color) {
		this.surf.graphColor = color;
	}

	/**
	 * @param color - The color of any text drawn
	 */
	public void setTextColor(Color color) {
		this.surf.textColor = color;
	}

	/**
	 * @param color - The color of the free space in histograph
	 */
	public void setFreeSpaceColor(Color color) {
		this.surf.freeSpaceColor = color;
	}

	/**
	 * @param color - The color of the line that is graphed
	 */
	public void setLineColor(Color color) {
		this.surf.lineColor = color;
	}

	/**
	 * @param color - The color to be used if values fall below the lowest threshold
	 */
	public void setLowThreshold(Color color) {
		this.surf.lowColor = color;		
	}


	/**
	 * @param color - The color to be used if values fall between the medium and high thresholds 
	 * @param value The value that defines the medium color
	 */
	public void setMediumThreshold(Color color, int value) {
		this.surf.mediumColor = color;
		this.surf.mediumThreshold = value;
	}

	/**
	 * @param color - The color to be used if values fall above the highest threshold 
	 * @param value The value that defines the high color
	 */
	public void setHighThreshold(Color color, int value) {
		this.surf.highColor = color;
		this.surf.highThreshold = value;
	}
	

	/**
	 * @param font - The font to be used on any text drawn
	 */
	public void setGraphFont(Font font) {
		this.surf.font = font;
	}	
	

	/**
	 * @param mouseAdapter - Register a MouseListener for this component
	 */
	public void setMouseAdapter(MouseAdapter mouseAdapter) {
		// This listener goes on the outer panel, not on the drawing surface that the constructor's
		// listener uses.
		if (mouseAdapter != null)
			addMouseListener(mouseAdapter);
	}

	/**
	 * Used to print any type of message to stdout.
	 * @param msg - The message to print to stdout
	 */
	protected static void debug(String msg) {
		if (debug) {
			// A new formatter is created for each call, because SimpleDateFormat cannot be shared
			// safely between threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.applyPattern("hh:mm:ss.SSS");

			String dt = dateFormat.format(new Date());

			System.out.println(dt +" - [" + Thread.currentThread().getName()+ ":"+
					Thread.currentThread().getId()+"] -"+msg);
		}

	}
	
	/**
	 * The Class Surface.
	 */
	public class Surface extends JPanel {
		private static final long serialVersionUID = 1L;
		private int width, height;

		private BufferedImage bimg;
		private Graphics2D big;
		protected Font font = new Font("Times New Roman", Font.PLAIN, 11);
		private int columnInc;
		private DataPoints pts;
		private int ascent, descent;
		private Rectangle graphOutlineRect = new Rectangle();
		private Rectangle2D mfRect = new Rectangle2D.Float(); // Free space rectangle
		private Rectangle2D muRect = new Rectangle2D.Float(); // Used space rectangle
		protected Line2D graphLine = new Line2D.Float();
		protected Color textColor = Color.GREEN;
		protected Color graphColor = new Color(46,139,87); //SEA GREEN
		protected Color freeSpaceColor = new Color(0,100,0);
		protected Color lineColor = Color.YELLOW;
		protected Color lowColor = Color.GREEN;
		protected Color mediumColor = Color.YELLOW;
		protected Color highColor = Color.red;
		protected Color backgroundColor = Color.BLACK;
		protected int mediumThreshold = 50;
		protected int highThreshold = 80;
		
		protected boolean showHistograph = true;
		


		/**
		 * Instantiates a new surface.
		 */
		public Surface() {
			setBackground(this.backgroundColor);
			pts = new DataPoints(200);
		}

		/* (non-Javadoc)
		 * @see java.awt.Component#getMinimumSize()
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/* (non-Javadoc)
		 * @see java.awt.Component#getMaximumSize()
		 */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		/* (non-Javadoc)
		 * @see java.awt.Component#getPreferredSize()
		 */
		public Dimension getPreferredSize() {
			return new Dimension(135, 80);
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			// The buffer is only created by addObservation, so nothing is painted until update()
			// has been called at least once on a visible surface.
			if (big == null)
				return;


			// Read the value before a possible resize so the label color and block count both use
			// the same observation.
			double percentage = pts.get();

			/*
			 *  Test for resize
			 */
			PercentageGraph.debug("In Paint...");
			Dimension d = getSize();
			if (d.width != width || d.height != height) {
				width = d.width;
				height = d.height;
				// A resize rebuilds the back buffer and the font metrics, then skips drawing for
				// this pass and asks for a repaint that draws onto the new buffer.
				bimg = (BufferedImage) createImage(width, height);
				big = bimg.createGraphics();
				big.setFont(font);
				FontMetrics fm = big.getFontMetrics(font);
				ascent = fm.getAscent();
				descent = fm.getDescent();
				PercentageGraph.debug("Resize...");
				repaint();
				return;
			}

			big.setBackground(getBackground());
			big.clearRect(0, 0, width, height);
			
			
			// Draw the top and bottom messages
			big.setColor(textColor);
			// The baseline sits at ascent, so the top string's glyphs start at the top edge of the
			// surface.
			big.drawString(topString, 4, ascent + .5f);
			
			// Convert each threshold to a count of blocks counted from the top. With
			// mediumThreshold 50 and highThreshold 80, mediumFactor is 5 and highFactor is 2, so
			// blocks 0-1 take the high color, 2-4 the medium color and 5-9 the low color.
			int mediumFactor = 10 - mediumThreshold / 10;
			int highFactor = 10 - highThreshold / 10;
			
			if (percentage > highThreshold )
				big.setColor(highColor);
			else
				if (percentage > mediumThreshold )
					big.setColor(mediumColor);
				else
					big.setColor(lowColor);
			
			big.drawString(bottomString, 4, height-descent);
			
			setToolTipText(toolTipString);

			/*
			 *  Calculate how many rectangular blocks of free and used data we can display on screen
			 */
			float ssH = ascent + descent;
			// The graph area is the surface minus one text line at the top and one at the bottom,
			// less half a pixel.
			float remainingHeight = height - (2 * ssH) - .5f;
			float blockHeight = remainingHeight / 10;
			float blockWidth = 20;
			// This is the number of empty blocks above the used ones. A 37% reading gives (int)(10
			// - 3.7) = 6, so 6 free blocks are drawn and the bottom 4 are used.
			int ratio = (int) (10 - percentage/10);
			int i = 0;
			int graphX = 30;
			int graphY = (int) ssH;
			int graphW = width - graphX - 5;
			int graphH = (int) remainingHeight;
			Color alertColor = textColor;

			if (showHistograph) {

				/*
				 * Draw free space first
				 */				
				big.setColor(freeSpaceColor);

				while (i < ratio) {
					// Each block is one pixel shorter than its slot, which leaves a visible gap
					// between blocks.
					mfRect.setRect(5, ssH +  (i * blockHeight), blockWidth, blockHeight - 1);
					big.fill(mfRect);
					i++;
				}

				/*
				 * Now display used space
				 */
				while (i < 10) {
					if (i < highFactor)
						alertColor = highColor;
					else
						if (i < mediumFactor)
							alertColor = mediumColor;
						else
							alertColor = lowColor;

					big.setColor(alertColor);
					muRect.setRect(5, ssH + (i * blockHeight), blockWidth, blockHeight - 1);
					big.fill(muRect);
					i++;
				}
			}
			else {
				// With the histograph hidden, the outline widens to use the space the blocks would
				// have taken.
				graphX = 5;
				graphW = width - 10;
			}

			
			/*
			 * Display outer graph shape
			 */
			big.setColor(this.graphColor);
			graphOutlineRect.setRect(graphX, graphY,graphW, graphH);
			big.draw(graphOutlineRect);
			
			int graphRow = graphH / 10;
			// The graphRow > 0 guard stops an endless loop when the graph is shorter than 10
			// pixels; the column loop has the same guard.
			for (int j = graphY; graphRow > 0 && j <= graphH + graphY; j += graphRow) {
				graphLine.setLine(graphX, j, graphX+ graphW, j);
				big.draw(graphLine);
			}
			
			int graphColumn = graphW / 15;
			// columnInc counts down one pixel per paint and resets to a full column width at zero,
			// which makes the vertical grid lines drift left.
			if (columnInc == 0)
				columnInc = graphColumn;

			for (int j = graphX + columnInc; graphColumn > 0 && j < (graphW + graphX); j += graphColumn) {
				graphLine.setLine(j, graphY, j, graphY+ graphH);
				big.draw(graphLine);
			}
			columnInc--;
			
			/*
			 * Make sure the DataPoints object matches the graph width
			 */
			big.setColor(alertColor);
			// Keep the number of stored points equal to the plot width, so there is one point per
			// pixel column.
			if ( pts == null) {
				pts = new DataPoints(graphW);
				debug("Creating "+graphW+" DataPoints");
			}
			else
				if (pts.size() != graphW) {
					debug("Resizing Datapoints from " + pts.size() + " to " + graphW);
					pts.resize(graphW);
				}
			
			big.setColor(this.lineColor);
			
			if (debug)
				debug("Adding Observation PercentRatio=" + pts.getRatio()
						+ ", graphY = " + graphY 
						+ ", graphH = " + graphH
						+ ", height = " + height
						+ ", percentage = " + percentage 
						+ ", Pos = " + pts.getCurrentPosition());
					
			// The newest point is placed at the right edge. Older points extend leftward, one
			// pixel per stored observation.
			int j=  graphX + graphW - pts.getCurrentPosition();

			// Draw the observations
			for (int k = 0; k < pts.getCurrentPosition(); k++)  {
				if (k != 0) {
					// When consecutive ratios differ, a connecting segment is drawn so steps show
					// as a line and not as a gap. Equal ratios get a single pixel.
					if ( pts.getRatio(k) != pts.getRatio(k-1)) {
						int pos1 = calculatePosition(height, graphY, graphH, pts.getRatio(k-1));
						int pos2 = calculatePosition(height, graphY, graphH, pts.getRatio(k));
						if (debug)
							debug("DrawLine X1=" + (j-1)+ ", X2=" + pos1 + ", Y1=" + j + ", Y2=" + pos2);
						big.drawLine( (j -1),
								pos1, 
								j, 
								pos2);
					}
					else {
						if (debug)
							debug("FillRect " + j +"Ratio="+pts.getRatio(k));
						big.fillRect ( j, 
								calculatePosition(height, graphY, graphH, pts.getRatio(k)),
								1, 1);						
					}					
				}
				j++;
			}

			g.drawImage(bimg, 0, 0, this);	
		}

		/**
		 * Calculates the Y position of an observation in order to graph it properly.
		 *
		 * @param hgt The total height of the graph
		 * @param grY The graph starting Y position
		 * @param grH The height of the graph
		 * @param point the observation being plotted
		 * @return the Y value of where the observation should be placed on the graph
		 */
		private int calculatePosition(int hgt, int grY, int grH, double point) {
			// fix is the space below the plot area. The ratio is scaled over grH and then
			// shifted down by grY, so a ratio of 1 maps to the top edge and 0 to the bottom.
			int fix = hgt - (grY + grH);
			double offset = (1 - point);
			int val = grY + (int) (grH * offset); 
			
			debug("val="+val+", hgt="+hgt+", grY="+grY+", fix="+fix);
			
			// Clamp the result so that no point is drawn above the graph top or below the surface.
			if (val > hgt)
				val = hgt;
			
			if (val < grY)
				val = grY;

			if (debug) 
				debug("calculatePosition(" + hgt +", "+ grY + ", "+ grH +", " + point +") = "+ val);
			
			return val;

		}

		/**
		 * Adds new data to the graph.
		 *
		 * @param obs the observation to graph
		 */
		private void addObservation(double obs) {
			PercentageGraph.debug("In addObservation...");

			if (big == null) {
				Dimension d = getSize();
				width = d.width;
				height = d.height;

				// Before the component is laid out its size is zero, so the observation is dropped
				// and no buffer is created yet.
				if (width < 1 || height < 1)
					return; 

				bimg = (BufferedImage) createImage(width, height);

				if (bimg != null) {
					big = bimg.createGraphics();
					big.setFont(font);
					FontMetrics fm = big.getFontMetrics(font);
					ascent = fm.getAscent();
					descent = fm.getDescent();
					// The initial point count leaves a 35-pixel margin for the block column and
					// the border. paint resizes it to the exact graph width.
					pts = new DataPoints(width - 35);
				}
				else 
					big = null;				

			}

			if ( pts != null)
				pts.add(obs);

			repaint();
		}

	}
}
