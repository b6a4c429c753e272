package edu.ixlerex.guitools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * 
 * The ScrollText class is a simple Swing component that offers scrolling text.
 * 
 */
public class ScrollText extends JComponent implements ActionListener {
	private static final long serialVersionUID = 1L;

	private BufferedImage image;
	private Dimension imageSize;
	private volatile int currOffset;
	private int speed = 20; // timer delay in ms.
	private int textWidth = 300;
	private Color foreground = Color.blue;
	private Color background = Color.white;
	private Font font = new Font("Serif", Font.BOLD | Font.ITALIC, 24);
	private String text;
	private Timer timer;

	/**
	 * Construct a ScrollText component using defaults for Foreground Color,
	 * Background Color, and Font
	 * 
	 * @param text
	 *            The Text to scroll
	 */
	public ScrollText(String text) {
		this.text = text;
		// The offset is in pixels into the pre-rendered image, despite the string-index wording
		// below.
		currOffset = 0; // where in string to start

		timer = new Timer(speed,  this);

		// Note: timer not started until visible (or start() called)
	}

	/**
	 * Construct a ScrollText component allowing all parameters to be set
	 * 
	 * @param text -  The Text to scroll
	 * @param foreground - The Foreground color
	 * @param background - The Background color
	 * @param font - The Font to be used
	 * @param textWidth - The width in points of the text
	 */
	public ScrollText(String text, Color foreground,
			Color background, Font font, int textWidth) {
		this(text);

		this.foreground =  foreground;
		this.background = background;
		this.font = font;
		this.textWidth = textWidth;

	}

	/**
	 * Start the scrolling 
	 */
	public void start() {
		// The component's size is fixed to the image built here. Setters called later rebuild the
		// image, but they do not change the component size.
		buildImage(this.text);

		setMinimumSize(imageSize);
		setPreferredSize(imageSize);
		setMaximumSize(imageSize);
		setSize(imageSize);

		timer.start();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Timer ticks are ignored while the component is hidden, so the offset freezes, and until
		// start() has built the image.
		if (!isVisible() || imageSize == null) // don't waste cycles if can't be seen
			return;

		// Update string index, rendering with modulo arithmetic
		currOffset = (currOffset + 1) % imageSize.width;
		repaint();
	}

	/**
	 *  Request to stop any scrolling
	 */
	public void stopRequest() {
		timer.stop();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean val) {
		// Showing the component starts the timer, even if start() was never called. In that case
		// imageSize is still null, and the ticks do nothing until start() builds the image.
		if (val)
			timer.start();
		else
			timer.stop();

		super.setVisible(val);
	}


	/**
	 * Builds the image.
	 *
	 * @param text the text
	 */
	private void buildImage(String text) {
		// Needed for nicer looking text
		RenderingHints renderHints = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING, // Anti-alias!
				RenderingHints.VALUE_ANTIALIAS_ON);

		renderHints.put(RenderingHints.KEY_RENDERING, //  idem
				RenderingHints.VALUE_RENDER_QUALITY);

		// BEGIN: Use a bogus buffered image to build a text layout we can query
		BufferedImage scratchImage = new BufferedImage(1, 1,  BufferedImage.TYPE_INT_RGB);
		Graphics2D scratchG2 = scratchImage.createGraphics();
		scratchG2.setRenderingHints(renderHints);
		FontRenderContext frc = scratchG2.getFontRenderContext();
		// The scratch image exists only to get a FontRenderContext with the same hints, so the
		// measured bounds match the final rendering.
		TextLayout tl = new TextLayout(text, font, frc);
		Rectangle2D textBounds = tl.getBounds();
		int textHeight = (int) Math.ceil(textBounds.getHeight());
		// END: Use a bogus buffered image to build a text layout we can query

		// Make the image just a little bigger than the rendered text 
		int horizontalPad = 10;
		int verticalPad = 6;
		// Only the height follows the text. The width comes from textWidth, so longer text is cut
		// off at the right.
		imageSize = new Dimension(textWidth+horizontalPad,
				textHeight+verticalPad);

		image = new BufferedImage(imageSize.width, imageSize.height,
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHints(renderHints);

		// pad the bottom
		int baselineOffset = (verticalPad / 2) - (int) textBounds.getY();

		// Clear the background
		g2.setColor(background);
		g2.fillRect(0, 0, imageSize.width, imageSize.height);

		// Render the text
		g2.setColor(foreground);
		tl.draw(g2, 0, baselineOffset);

		// Clean up after ourselves by disposing these off-screen contexts
		scratchG2.dispose();
		scratchImage.flush();
		g2.dispose();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {  // override paint to play games with clip
		if (imageSize == null)       
			return;

		// Clip so scrolling is confined to this component
		g.setClip(0, 0, imageSize.width, imageSize.height);

		// Get a copy of the volatile offset
		int localOffset = currOffset;     

		// Render the image
		g.drawImage(image, -localOffset, 0, this);

		// Render a second image for wraparound
		g.drawImage(image, imageSize.width - localOffset, 0, this);

		// Draw a border around the area
		g.setColor(Color.black);
		g.drawRect(0, 0, imageSize.width - 1, imageSize.height - 1);
	}

	/**
	 * @param milli - Set the scrolling speed to be used
	 */
	public void setSpeed(int milli) {
		this.speed = milli;
		timer.setDelay(this.speed);

	}

	/**
	 * @param color - Set the Foreground color
	 */
	public void setForegroundColor(Color color) {
		this.foreground = color;
		// Each setter rebuilds the whole image. A change made before start() is lost only for the
		// size, since start() rebuilds the image as well.
		buildImage(this.text);
	}

	/**
	 * @param color - Set the Background color
	 */
	public void setBackgroundColor(Color color) {
		this.background = color;
		buildImage(this.text);
	}

	/**
	 * @param font - Set the Font to be used
	 */
	public void setScrollFont(Font font) {
		this.font = font;
		buildImage(this.text);
	}

	/**
	 * @param width - Set the width of the scrolling text area
	 */
	public void setTextWidth(int width) {
		this.textWidth = width;
		buildImage(this.text);
	}

	/**
	 * @param text - Set the text to scroll
	 */
	public void setScrollText(String text) {
		this.text = text;
		buildImage(this.text);
	}

	public void dispose() { // for any necessary clean up
		// no-op
	}

	/**
	 * Main - Test harness
	 *
	 * @param args java command arguments
	 * @throws Exception for any general error
	 */
	public static void main(String[] args) throws Exception {
		ScrollText st = new ScrollText("Java can do animation!");
		JPanel p = new JPanel(new FlowLayout());

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		};

		try {UIManager.setLookAndFeel(
		        UIManager.getSystemLookAndFeelClassName());}
		catch (Exception e) {}

		p.add(st);

		st.setTextWidth(350);

		st.start();

		JFrame f = new JFrame("ScrollText Demo");
		f.setContentPane(p);
		f.setSize(400, 100);
		f.addWindowListener(l);
		f.setVisible(true);

		// The pause lets the first text scroll for a while before the colors and text change on
		// the running component.
		Thread.sleep(5000); 
		
		st.setForegroundColor(Color.green);
		st.setBackgroundColor(Color.black);
		st.setScrollText("More Animation Here!");

	} // main
}
