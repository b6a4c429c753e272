package edu.ixlerex.guitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * PercentageGraph, DataPoints, DynamicGraph (DemoGraph), the monitors, CPUMonitor2 and ScrollText.
 */
public class GraphsTest {

	/**
	 * Walks up the class chain because the field may be declared in a superclass. Throws if no
	 * class declares it.
	 */
	static Object field(Object obj, String name) throws Exception {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Puts the panel in a packed frame, so it has a size and can create its images. */
	static JFrame framed(JPanel panel) {
		JFrame f = new JFrame();
		f.add(panel);
		f.pack();
		return f;
	}

	static BufferedImage paint(Component c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		return img;
	}

	/**
	 * Unlike field(), this looks only in the object's own class, so the field must be declared
	 * there.
	 */
	static void set(Object obj, String name, Object value) throws Exception {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(obj, value);
	}

	/** Row of the topmost line colour pixel in column x. */
	static int lineRow(BufferedImage img, int x) {
		for (int y = 0; y < img.getHeight(); y++)
			if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00)
				return y;
		return -1;
	}

	static void rightClick(Component c) {
		// A synthetic button 3 click at (5,5) is dispatched directly, so neither a screen nor a
		// Robot is needed.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
	}

	static DataPoints points(PercentageGraph pg) throws Exception {
		return (DataPoints) field(pg.surf, "pts");
	}

	@Test
	public void percentageGraphClampsKeepsTextOnNullAndTogglesHistograph() throws Exception {
		PercentageGraph pg = new PercentageGraph("Test", "top", "bottom", null);
		framed(pg);
		// 150 is clamped to 100 and -5 to 0. A null string keeps the previous text.
		pg.update(150, null, "high");
		assertEquals(100, points(pg).get(), 0);
		pg.update(-5, "low top", null);
		assertEquals(0, points(pg).get(), 0);
		assertEquals("low top", field(pg, "topString"));
		assertEquals("high", field(pg, "bottomString"));

		// Each right click flips the histograph flag.
		rightClick(pg.surf);
		assertFalse(pg.surf.showHistograph);
		rightClick(pg.surf);
		assertTrue(pg.surf.showHistograph);

		// 80% is plotted below 100%, not both at the top.
		for (int i = 0; i < 40; i++)
			pg.update(i < 20 ? 80 : 100, null, null);
		BufferedImage img = paint(pg.surf);
		assertTrue(lineRow(img, 100) > lineRow(img, 125));
	}

	@Test
	public void percentageGraphHistoryFollowsTheGraphWidth() throws Exception {
		PercentageGraph pg = new PercentageGraph("Test", "top", "bottom", null);
		framed(pg);
		pg.update(50, null, null);
		// The history length follows the drawable width, which is re-read on paint.
		int width = points(pg).size();
		pg.surf.showHistograph = false;
		paint(pg.surf);
		// Without the block column the graph is 25 pixels wider.
		assertEquals(width + 25, points(pg).size());
	}

	/**
	 * The timeout catches a paint loop that never returns on a tiny graph area.
	 */
	@Test(timeout = 10000)
	public void smallGraphsPaintAndReturn() throws Exception {
		PercentageGraph pg = new PercentageGraph("Test", "top", "bottom", null);
		CPUMonitor2 cm = new CPUMonitor2(1000);
		framed(pg);
		framed(cm);
		// Covers every height whose graph area is 0 to 9 pixels high.
		for (int h = 20; h <= 40; h++) {
			pg.surf.setSize(135, h);
			pg.update(50, null, null);
			paint(pg.surf);
			paint(pg.surf);
			cm.surf.setSize(135, h);
			cm.update();
			paint(cm.surf);
		}
	}

	@Test
	public void dataPointsShiftWhenFullAndResize() {
		// Five slots over the range 0..200. The latest sample 30 over that range gives a ratio of
		// 0.15.
		DataPoints pts = new DataPoints(5, 0, 200);
		for (int i = 1; i <= 3; i++)
			pts.add(i * 10);
		assertEquals(3, pts.getCurrentPosition());
		assertEquals(30, pts.get(), 0);
		assertEquals(0.15, pts.getRatio(), 0);

		// Full: the samples move left and the index stays inside the array.
		for (int i = 4; i <= 20; i++)
			pts.add(i * 10);
		assertTrue(pts.getCurrentPosition() <= pts.size() - 2);
		// No sample is lost: the newest and the one before it are kept.
		assertEquals(200, pts.get(), 0);
		// get() reads the slot before the current position, so position - 2 is the sample before
		// the newest.
		assertEquals(190, pts.get(pts.getCurrentPosition() - 2), 0);

		pts.resize(8);
		assertEquals(8, pts.size());
		int pos = pts.getCurrentPosition();
		double last = pts.get();
		// Growing keeps both the index and the latest value.
		pts.resize(10);
		assertEquals(pos, pts.getCurrentPosition());
		assertEquals(last, pts.get(), 0);

		// Shrinking a full history keeps the end of it.
		pts = new DataPoints(10);
		for (int i = 1; i <= 30; i++)
			pts.add(i);
		// Index 7 of ten slots should land at index 2 after shrinking to five, with the position
		// at 3.
		double tail = pts.get(7);
		pts.resize(5);
		assertEquals(3, pts.getCurrentPosition());
		assertEquals(tail, pts.get(2), 0);

		// Shrinking a partly filled history keeps its latest samples, and a later add stays inside.
		pts = new DataPoints(10);
		for (int i = 1; i <= 6; i++)
			pts.add(i);
		pts.resize(5);
		assertEquals(6, pts.get(), 0);
		// Four samples fit in the new five slots. The two later adds must shift the samples rather
		// than write past the end.
		pts = new DataPoints(10);
		for (int i = 1; i <= 4; i++)
			pts.add(i);
		pts.resize(5);
		pts.add(5);
		pts.add(6);
		assertEquals(6, pts.get(), 0);
	}

	@Test
	public void demoGraphMaximumDoublesWhileAFixedRangeClamps() throws Exception {
		DemoGraph demo = new DemoGraph();
		DynamicGraph dg = (DynamicGraph) demo.getGraphPanel();
		framed(dg);
		// DemoGraph's maximum stays 100 for 100 updates, the next update raises it to 200, and 100
		// more raise it to 400. It doubles rather than following the value.
		for (int i = 0; i < 100; i++)
			demo.update();
		assertEquals(100, dg.surf.getMaxValue(), 0);
		demo.update();
		assertEquals(200, dg.surf.getMaxValue(), 0);
		for (int i = 0; i < 100; i++)
			demo.update();
		assertEquals(400, dg.surf.getMaxValue(), 0);
		// Below a minimum of 0 the minimum moves to value - maximum.
		dg.update(-10);
		// -10 - 400 = -410.
		assertEquals(-410, dg.surf.getMinValue(), 0);

		// With the fixed range 10..100, 150 is stored as 100 and 5 as 10, and the maximum does not
		// move.
		DynamicGraph fixed = new DynamicGraph("Fixed", "top", "bottom", 10, 100, false);
		framed(fixed);
		fixed.update(150);
		DataPoints pts = (DataPoints) field(fixed.surf, "pts");
		assertEquals(100, pts.get(), 0);
		fixed.update(5);
		assertEquals(10, pts.get(), 0);
		assertEquals(100, fixed.surf.getMaxValue(), 0);

		// Samples are scaled against the graph's own range, and 80% is plotted below 100%.
		DynamicGraph wide = new DynamicGraph("Wide", "top", "bottom", 0, 1000, false);
		framed(wide);
		for (int i = 0; i < 40; i++)
			wide.update(i < 20 ? 800 : 1000);
		// 1000 over the range 0..1000 is a ratio of 1.
		assertEquals(1, ((DataPoints) field(wide.surf, "pts")).getRatio(), 0);
		BufferedImage img = paint(wide.surf);
		assertTrue(lineRow(img, 100) > lineRow(img, 125));
	}

	@Test
	public void cpuMonitorPutsTotalCpuTimeInTheTooltip() throws Exception {
		CPUMonitor cpu = new CPUMonitor();
		PercentageGraph pg = (PercentageGraph) cpu.getGraphPanel();
		framed(pg);
		cpu.update();
		paint(pg.surf);
		assertTrue(pg.surf.getToolTipText(), pg.surf.getToolTipText().matches("Total CPU Usage is \\d+\\.\\d{3}sec"));
		// 1005000000 ns shows as 1.005sec, so the time is in nanoseconds and shown to three
		// decimals.
		assertEquals("1.005sec", cpu.formatCPUTime(1005000000L));

		// A hidden monitor takes no sample.
		int pos = points(pg).getCurrentPosition();
		cpu.setVisible(false);
		cpu.update();
		assertEquals(pos, points(pg).getCurrentPosition());
	}

	@Test
	public void memoryMonitorShowsUsageAndGcIssuedOnce() throws Exception {
		MemoryMonitor heap = new MemoryMonitor(MemoryMonitor.HEAP_MONITOR);
		PercentageGraph pg = (PercentageGraph) heap.getGraphPanel();
		framed(pg);
		heap.update();
		assertTrue((String) field(pg, "topString"), ((String) field(pg, "topString")).matches("[\\d,]+K allocated"));
		assertTrue(((String) field(pg, "bottomString")).matches("[\\d,]+K used \\(\\d+%\\)"));

		// On the heap graph a right click requests a gc. The next update reports it once, and the
		// one after returns to the usage text.
		rightClick(pg.surf);
		heap.update();
		assertEquals("System.gc() Issued", field(pg, "bottomString"));
		heap.update();
		assertTrue(((String) field(pg, "bottomString")).endsWith("%)"));

		MemoryMonitor nonHeap = new MemoryMonitor(MemoryMonitor.NON_HEAP_MONITOR);
		PercentageGraph npg = (PercentageGraph) nonHeap.getGraphPanel();
		framed(npg);
		nonHeap.update();
		assertTrue(((String) field(npg, "bottomString")).endsWith("%)"));
		// With no defined maximum, as without a metaspace limit, the committed size is the total.
		MemoryUsage u = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
		MemoryUsage noMax = new MemoryUsage(u.getInit(), u.getUsed(), u.getCommitted(), -1);
		set(nonHeap, "memoryBean", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MemoryMXBean.class }, (proxy, method, args) -> noMax));
		nonHeap.update();
		assertEquals(String.format("%,dK allocated", u.getCommitted() / 1024), field(npg, "topString"));
		assertTrue(((String) field(npg, "bottomString")).matches("[\\d,]+K used \\(\\d+%\\)"));
		// The non heap graph has no gc handler: a right click toggles its histograph.
		rightClick(npg.surf);
		assertFalse(npg.surf.showHistograph);
	}

	@Test
	public void cpuMonitor2SamplesAndPaints() throws Exception {
		CPUMonitor2 cm = new CPUMonitor2(1000);
		framed(cm);
		cm.update();
		BufferedImage img = paint(cm.surf);
		assertTrue(cm.surf.getToolTipText(), cm.surf.getToolTipText().matches("Total CPU Usage is \\d+\\.\\d{3}sec"));
		// The first bar block is drawn, idle or used.
		int rgb = img.getRGB(10, 20) & 0xFFFFFF;
		assertTrue(Integer.toHexString(rgb), rgb == 0x006400 || rgb == 0x00FF00);

		// A width that leaves the index one below the new end does not overflow the points, and
		// the points kept are the stored ones, not unused slots.
		for (int i = 0; i < 50; i++)
			paint(cm.surf);
		// The 50 paints move the index forward first. This width leaves the index one below the
		// new end.
		cm.surf.setSize((Integer) field(cm.surf, "ptNum") + 1 + 35, cm.surf.getHeight());
		cm.update();
		paint(cm.surf);
		paint(cm.surf);
		int[] line = (int[]) field(cm.surf, "linePoints");
		for (int i = 0; i < (Integer) field(cm.surf, "ptNum"); i++)
			assertTrue(line[i] > 0);

		// Once the history is full, no sample is overwritten before it is drawn.
		set(cm.surf, "cpuRatio", 0.9);
		for (int i = 0; i < 120; i++)
			paint(cm.surf);
		for (double ratio = 0.2; ratio < 0.7; ratio += 0.2) {
			set(cm.surf, "cpuRatio", ratio);
			paint(cm.surf);
		}
		line = (int[]) field(cm.surf, "linePoints");
		int pt = (Integer) field(cm.surf, "ptNum");
		assertTrue(line[pt - 3] > line[pt - 2] && line[pt - 2] > line[pt - 1]);
	}

	@Test
	public void scrollTextSizesToItsWidthScrollsAndChangesWhileRunning() {
		// Shown before start(), a tick waits for the image.
		ScrollText shown = new ScrollText("Shown first");
		shown.setVisible(true);
		// Ticking before start() must not fail while the image does not yet exist.
		shown.actionPerformed(null);
		shown.stopRequest();

		ScrollText st = new ScrollText("Java can do animation!");
		st.setTextWidth(350);
		st.start();
		// After start() the component is 10 wider than the text width set.
		assertEquals(360, st.getWidth());
		BufferedImage before = paint(st);
		st.actionPerformed(null);
		BufferedImage after = paint(st);
		boolean moved = false;
		for (int x = 0; x < before.getWidth() && !moved; x++)
			for (int y = 0; y < before.getHeight() && !moved; y++)
				moved = before.getRGB(x, y) != after.getRGB(x, y);
		assertTrue(moved);

		// Pixel (5,1) shows the background. The next paint after the change must use the new
		// colour.
		assertEquals(Color.WHITE.getRGB(), after.getRGB(5, 1));
		st.setBackgroundColor(Color.BLACK);
		st.setScrollText("More Animation Here!");
		assertEquals(Color.BLACK.getRGB(), paint(st).getRGB(5, 1));
		st.stopRequest();
	}
}
