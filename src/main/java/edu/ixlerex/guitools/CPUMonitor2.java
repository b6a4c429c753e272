/*
 * A panel titled "CPU Usage" that plots this JVM's CPU share in an inner Surface. It shows a
 * ten-block bar, a scrolling grid and a yellow history line. update calls Surface.run, which
 * tracks size changes, rebuilds the offscreen image and samples process CPU time, then requests a
 * repaint. paint renders everything into that image under a lock and copies it to the screen. The
 * CPU and wall-clock baselines advance only when a paint completes, so run must happen before
 * painting draws anything.
 */
package edu.ixlerex.guitools;

import com.sun.management.OperatingSystemMXBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CPUMonitor2 extends JPanel {

	public Surface surf;
	private MBeanServerConnection mbsc;
	/**
	 * Null when the com.sun bean is unavailable, in which case run sums per-thread CPU times
	 * instead.
	 */
	private OperatingSystemMXBean osmb;
	private java.lang.management.OperatingSystemMXBean osMXBean;
	private long elapsedTime = 0;
	private long lastCPUTime = 0;
	private long lastWCTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double cpuRelativeValue;
	protected int numCPU = 1;

	public static final long SEC_IN_MIN = 60;
	public static final long SEC_IN_HOUR = 3600;
	public static final long SEC_IN_DAY = 86400;
	public static final long NANOS_PER_MILLI = 1000000;
	public static final long MILLIS_PER_SEC = 1000;
	public static final long NANOS_PER_SECOND = MILLIS_PER_SEC * NANOS_PER_MILLI;

	public CPUMonitor2(int interval) {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(new EtchedBorder(), "CPU Usage"));
		add((surf = new Surface()));

		mbsc = ManagementFactory.getPlatformMBeanServer();
		osMXBean = ManagementFactory.getOperatingSystemMXBean();
		numCPU = osMXBean.getAvailableProcessors();
		cpuRelativeValue = 1.0 / numCPU;

		osmb = getSunOSBean();
	}

	/**
	 * Builds a com.sun OperatingSystemMXBean proxy only if the platform bean actually implements
	 * that interface. It returns null when it does not, or when a JMX exception occurs.
	 */
	private OperatingSystemMXBean getSunOSBean() {
		OperatingSystemMXBean osmb = null;

		try {
			ObjectName objectname = new ObjectName("java.lang:type=OperatingSystem");

			if (osmb == null) {
				if (mbsc.isInstanceOf(objectname, "com.sun.management.OperatingSystemMXBean")) {
					osmb = ManagementFactory.newPlatformMXBeanProxy(mbsc,
									ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
									com.sun.management.OperatingSystemMXBean.class);
				}
			}
			
			return osmb;

		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void update() {
		surf.run();
	}

	/**
	 * Offscreen-buffered drawing area; run writes the sampled values into fields and paintIt reads
	 * them back.
	 */
	public class Surface extends JPanel {
		private int w, h;
		private BufferedImage bimg;
		private Graphics2D big;
		private Font font = new Font("Times New Roman", Font.PLAIN, 11);
		private ThreadMXBean threadBean;
		/**
		 * X offset of the first vertical grid line; it drops by one per paint and resets to the
		 * column spacing at 0, so the grid scrolls left one pixel per frame (spacing 6 gives
		 * 6,5,4,3,2,1,6…).
		 */
		private int columnInc;
		/**
		 * One y pixel per sample, oldest first, sized to the graph width.
		 */
		private int[] linePoints;
		/**
		 * Index where the next sample's y value is written.
		 */
		private int ptNum;
		private int ascent, descent;
		private Rectangle graphOutlineRect = new Rectangle();
		private Rectangle2D mfRect = new Rectangle2D.Float();
		private Rectangle2D muRect = new Rectangle2D.Float();
		private Line2D graphLine = new Line2D.Float();

		private Color graphColor = new Color(46, 139, 87);
		private Color mfColor = new Color(0, 100, 0);
		private String usedStr;

		private int cpuUsage = 0;
		private int graphX = 0;
		private int graphY = 0;
		private int graphW = 0;
		private int graphH = 0;
		private int graphRow = 0;
		private int graphColumn = 0;

		private long currentTime = 0;
		private long intervalTime = 0;
		private long cpuDelta = 0;
		private long totalCPU = 0;
		private long millis = 0;
		private long secondsValue = 0;

		private double cpuPercent = 0;
		private double cpuRatio = 0;
		private float ssH = 0, remainingHeight = 0, blockHeight = 0,
				blockWidth = 0, remainingWidth = 0;

		/**
		 * Guards painting into bimg; run does not take it.
		 */
		private Lock lock;
		private boolean hChange = false;
		private boolean firstTime = true;
		private int hDelta = 0;

		public Surface() {
			setBackground(Color.BLACK);
			threadBean = ManagementFactory.getThreadMXBean();
			lock = new ReentrantLock();
		}

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public Dimension getPreferredSize() {
			// Fixed at 135×80, and minimum and maximum return the same size, so layouts that
			// honour them keep the surface at this size.
			return new Dimension(135, 80);
		}

		@Override
		public void paint(Graphics g) {
			// If the lock is held elsewhere this frame is skipped rather than waiting, and the
			// baselines are not advanced.
			if (!lock.tryLock()) {
				return;
			}
			try {
				paintIt(g);
			} finally {
				lock.unlock();
			}
		}

		public void paintIt(Graphics g) {

			// big exists only after run has seen a size change, so painting before the first run
			// draws nothing.
			if (big == null) {
				return;
			}

			big.setBackground(getBackground());
			big.clearRect(0, 0, w, h);

			big.setColor(Color.GREEN);

			String cpuString = new StringBuilder(String.valueOf(numCPU))
					.append(numCPU > 1 ? " CPUs" : " CPU").append(" Available")
					.toString();
			big.drawString(cpuString, 4, (ascent + 0.5f));

			usedStr = new StringBuilder(String.valueOf((int) cpuPercent)).append("%").toString();
			big.drawString(usedStr, 4, h - descent);

			setToolTipText(new StringBuilder("Total CPU Usage is ").append(
					formatCPUTime(totalCPU)).toString());

			// ssH is one text line's height; the graph area is the height left after a header line
			// and a footer line. The bar uses ten equal blocks, each drawn 1 px short to leave a
			// gap.
			ssH = ascent + descent;
			remainingHeight = (h - ssH * 2) - 0.5f;
			blockHeight = remainingHeight / 10;
			blockWidth = 20;
			remainingWidth = w - blockWidth - 10;

			// Bars: dark blocks for the idle share, bright ones for the used share
			big.setColor(mfColor);
			// Counts the dark, idle blocks from the top: 37% gives 10 − 3.7 = 6.3, truncated to 6
			// dark and 4 bright blocks.
			cpuUsage = (int) (10 - (cpuPercent / 10));

			int i;
			for (i = 0; i < cpuUsage; i++) {
				mfRect.setRect(5, ssH + (i * blockHeight), blockWidth,
						(blockHeight - 1));
				big.fill(mfRect);
			}

			big.setColor(Color.GREEN);
			for (; i < 10; i++) {
				muRect.setRect(5, ssH + (i * blockHeight), blockWidth,
						(blockHeight - 1));
				big.fill(muRect);
			}

			big.setColor(graphColor);
			// X = 30 leaves room for the bar (5 px margin plus 20 px width plus 5 px gap); the
			// graph reaches to 5 px from the right edge.
			graphX = 30;
			graphY = (int) ssH;
			graphW = w - graphX - 5;
			graphH = (int) remainingHeight;
			graphOutlineRect.setRect(graphX, graphY, graphW, graphH);
			big.draw(graphOutlineRect);

			graphRow = (graphH / 10);
			// The graphRow > 0 check stops an endless loop when the graph is under 10 px tall and
			// the step would be 0; the graphColumn check below does the same for widths under 15
			// px.
			for (int j = graphY; graphRow > 0 && j <= (graphH + graphY); j = (j + graphRow)) {
				graphLine.setLine(graphX, j, graphX + graphW, j);
				big.draw(graphLine);
			}

			graphColumn = (graphW / 15);

			if (columnInc == 0) {
				columnInc = graphColumn;
			}

			for (int j = graphX + columnInc; graphColumn > 0 && j < graphW + graphX; j = (j + graphColumn)) {
				graphLine.setLine(j, graphY, j, graphY + graphH);
				big.draw(graphLine);
			}
			columnInc--;

			if (linePoints == null) {
				linePoints = new int[graphW];
				ptNum = 0;
System.out.println("Creating line points");				
			} else if (linePoints.length != graphW) {
				int[] tmp = null;

				// On a width change, existing points are kept if the index stays two below the new
				// end; otherwise the newest points are kept and the index is set two below the end.
				if (ptNum < graphW - 1) {
					tmp = new int[ptNum];
					System.arraycopy(linePoints, 0, tmp, 0, tmp.length);
				} else {
					// Example: length 100, ptNum 98, new width 60: samples 40..99 are kept and
					// ptNum becomes 58. A new width of 200 would keep only the first 98.
					tmp = new int[graphW];
					System.arraycopy(linePoints, ptNum + 2
							- tmp.length, tmp, 0, tmp.length);

					ptNum = tmp.length - 2;
				}

				linePoints = new int[graphW];
				System.arraycopy(tmp, 0, linePoints, 0, tmp.length);
System.out.println("Resizing Line Points");


			} else if (hChange) {
				// When width and height change together the width branch runs first, and this
				// branch runs on a later paint because hChange is still set.
				hChange = false;

				if (!firstTime) {
					for (int k = 0; k < linePoints.length; k++) {
						if (linePoints[k] == 0) {
							linePoints[k] = 1;
						}

						linePoints[k] += hDelta;
					}
					firstTime = false;
				}

				hDelta = 0;
System.out.println("Resizing Line Height");
			}

			big.setColor(Color.YELLOW);
			// Maps the ratio onto the graph so that 0 sits on the bottom edge and 1 on the top:
			// graphY 14, graphH 50 and ratio 0.25 give (int)(14 + 37.5) = 51.
			linePoints[ptNum] = (int) (graphY + (graphH * (1 - cpuRatio)));
			// Starts far enough left that the oldest points are drawn first and each later point
			// lands one pixel further right, ending at the right edge. Index 0 is skipped because
			// each segment needs a previous point.
			int j = graphX + graphW - ptNum;

			for (int k = 0; k < ptNum; k++, j++) {
				if (k == 0) {
					continue;
				}

				// Neighbouring equal values plot a single pixel; different values get a line from
				// the previous x.
				if (linePoints[k] != linePoints[k - 1]) {
					big.drawLine(j - 1, linePoints[k - 1], j, linePoints[k]);
				} else {
					big.fillRect(j, linePoints[k], 1, 1);
				}
			}

			// When ptNum reaches length - 2, the points, the newest included, shift left by one and
			// ptNum stays, so writes stay inside the array.
			if ((ptNum + 2) == linePoints.length) {
				for (int j1 = 1; j1 <= ptNum; j1++) {
					linePoints[j1 - 1] = linePoints[j1];
				}
			} else {
				ptNum++;
			}

			// Copies the finished offscreen frame to the screen in one call, so partly drawn
			// states are not shown.
			g.drawImage(bimg, 0, 0, this);

			// Advancing the baselines here, not in run, means that a skipped paint makes the next
			// sample average over a longer interval.
			lastCPUTime = totalCPU;
			lastWCTime = currentTime;
		}

		/**
		 * Same output as AbstractMonitor.formatCPUTime, but it also leaves its parts in the millis
		 * and secondsValue fields.
		 */
		private String formatCPUTime(long cputime) {
			millis = (cputime / NANOS_PER_MILLI) % MILLIS_PER_SEC;
			secondsValue = cputime / NANOS_PER_SECOND;

			return new StringBuilder(String.valueOf(secondsValue)).append(".")
					.append(String.format("%03d", millis)).append("sec").toString();
		}

		/**
		 * Must run before painting can draw. On a size change it recreates the offscreen image and
		 * re-reads the font metrics that paintIt's layout depends on; it then samples CPU and
		 * schedules a repaint.
		 */
		public void run() {
			Dimension d = getSize();
			boolean sizeChanged = false;

			if (d.width != w) {
				w = d.width;
				sizeChanged = true;
			}

			if (d.height != h) {
				// hDelta is the old height minus the new one, so it is negative when the surface
				// grows.
				hDelta = h - d.height;
				h = d.height;
				sizeChanged = true;
				hChange = true;
			}

			if (sizeChanged) {
				bimg = (BufferedImage) createImage(w, h);
				big = bimg.createGraphics();
				big.setFont(font);
				FontMetrics fm = big.getFontMetrics(font);
				ascent = fm.getAscent();
				descent = fm.getDescent();
			}

			// The core count is re-read on each sample so that the scaling follows any change.
			numCPU = osMXBean.getAvailableProcessors();
			cpuRelativeValue = 1.0d / numCPU;
			totalCPU = 0;

			if (osmb == null) {
				long[] allThreads = threadBean.getAllThreadIds();

				for (int j = 0; j < allThreads.length; ++j) {
					totalCPU += threadBean.getThreadCpuTime(allThreads[j]);
				}
			} else {
				totalCPU = osmb.getProcessCpuTime();
			}

			endTime = System.nanoTime();
			currentTime = endTime - startTime;
			intervalTime = currentTime - lastWCTime;
			cpuDelta = totalCPU - lastCPUTime;
			// cpuPercent (0–100 after scaling) feeds the text and bar, and cpuRatio (0–1) feeds
			// the line. With 2 cores, 5e8 ns of CPU over 1e9 ns gives 50 × 0.5 = 25 and a ratio of
			// 0.25.
			cpuPercent = (((double) cpuDelta) / intervalTime) * 100;
			cpuRatio = (((double) cpuDelta) / intervalTime) * cpuRelativeValue;

			cpuPercent *= cpuRelativeValue;
			repaint();
		}
	}
}
