/*
 * Tests GraphStatusBar through its package-visible parts. The option flags given to the
 * constructor decide which parts start visible. updateStatusBar fills the time, date and up-time
 * labels from the masks. A right click on the bar opens a popup whose check items hide parts,
 * setVisible runs or stops the timer, and static methods format numbers and times. Swing state is
 * touched on the event thread through invokeAndWait, and a private field is read with
 * GraphsTest.field.
 */
package edu.ixlerex.guitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GraphStatusBarTest {

	/**
	 * The frame is made visible and waited for before returning, so a later getLocationOnScreen or
	 * Robot click sees a laid-out bar; each caller disposes it.
	 */
	static JFrame shown(GraphStatusBar gsb) throws Exception {
		JFrame f = new JFrame();
		f.add(gsb);
		f.setSize(1000, 200);
		SwingUtilities.invokeAndWait(() -> f.setVisible(true));
		return f;
	}

	@Test
	public void optionsHideTheOtherPartsAndUpdateFillsTimeDateAndUpTime() throws Exception {
		// Only the time and heap flags are set, so the non-heap graph, the CPU graph and the
		// scroll text start hidden.
		GraphStatusBar gsb = new GraphStatusBar(1000, GraphStatusBar.SHOW_TIME | GraphStatusBar.SHOW_HEAP);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(gsb.dateTime.isVisible());
			assertTrue(gsb.heap.getGraphPanel().isVisible());
			assertFalse(gsb.nonHeap.getGraphPanel().isVisible());
			assertFalse(gsb.cpu.getGraphPanel().isVisible());
			assertFalse(gsb.scrollText.isVisible());

			gsb.setTimeMask("HH:mm");
			gsb.setDateMask("yyyy");
			gsb.updateStatusBar();
			assertTrue(gsb.statusTime.getText().matches("\\d\\d:\\d\\d"));
			assertTrue(gsb.statusDate.getText().matches("\\d{4}"));
			assertTrue(gsb.upTime.getText().matches("UpTime\\(\\d\\d:\\d\\d:\\d\\d\\)"));
			// A bad mask throws nothing out of updateStatusBar; the exception's message becomes
			// the date text.
			gsb.setDateMask("Q");
			gsb.updateStatusBar();
			assertEquals("Illegal pattern character 'Q'", gsb.statusDate.getText());
		});
	}

	@Test
	public void showScrollHidesAndShowsTheScrollText() throws Exception {
		GraphStatusBar gsb = new GraphStatusBar();
		JFrame f = shown(gsb);
		SwingUtilities.invokeAndWait(() -> {
			gsb.showScroll(false);
			gsb.updateStatusBar();
			assertFalse(gsb.scrollText.isVisible());
			gsb.showScroll(true);
			gsb.updateStatusBar();
			assertTrue(gsb.scrollText.isVisible());
		});
		f.dispose();
	}

	@Test
	public void rightClickOnTheBarOpensTheMenuThatHidesAPart() throws Exception {
		GraphStatusBar gsb = new GraphStatusBar();
		JFrame f = shown(gsb);
		Robot robot = new Robot();
		// Waits until the frame has finished showing, so the screen location read next is final.
		robot.waitForIdle();
		Point p = gsb.getLocationOnScreen();
		// The bevel border at the top left belongs to the bar itself, not to one of its parts.
		robot.mouseMove(p.x + 1, p.y + 1);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		robot.waitForIdle();

		// A single element in the selected path means only the popup itself is open, with no
		// submenu.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		assertEquals(1, path.length);
		JPopupMenu menu = (JPopupMenu) path[0];
		assertEquals(5, menu.getComponentCount());
		// With the default constructor every part is shown, so the CPU item at index 1 starts
		// checked.
		JCheckBoxMenuItem cpuItem = (JCheckBoxMenuItem) menu.getComponent(1);
		assertEquals("Show CPU Graph", cpuItem.getText());
		assertTrue(cpuItem.isSelected());
		// Clicking on the event thread unchecks the item, and the CPU graph panel is hidden at
		// once.
		SwingUtilities.invokeAndWait(cpuItem::doClick);
		assertFalse(gsb.cpu.getGraphPanel().isVisible());
		f.dispose();
	}

	@Test
	public void setVisibleStopsAndStartsTheTimer() throws Exception {
		GraphStatusBar gsb = new GraphStatusBar();
		javax.swing.Timer timer = (javax.swing.Timer) GraphsTest.field(gsb, "statusBarTimer");
		gsb.setVisible(false);
		assertFalse(timer.isRunning());
		gsb.setVisible(true);
		assertTrue(timer.isRunning());
	}

	@Test
	public void formatsNumbersAndTimes() {
		Locale locale = Locale.getDefault();
		// The US locale fixes the separators to "," and "."; the finally block restores the
		// default so other tests keep it.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("1,234,567", GraphStatusBar.format(1234567L));
			assertEquals("1,234.50", GraphStatusBar.format(1234.5, 2));
		} finally {
			Locale.setDefault(locale);
		}
		// 3723000 ms is 1 h 2 min 3 s, and 90000000 ms is 25 h: hours are not wrapped at 24.
		assertEquals("01:02:03", GraphStatusBar.formatElapsedTime(3723000L));
		assertEquals("25:00:00", GraphStatusBar.formatElapsedTime(90000000L));
	}
}
