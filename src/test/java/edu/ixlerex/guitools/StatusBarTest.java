/*
 * Tests StatusBar. Threshold levels must strictly increase, and each band picks one of three
 * colours for the memory meters. Bad date masks and heap right clicks are reported in the time
 * label. The low-memory dialog appears once per alert, setVisible runs or stops the timer, and
 * helpers format elapsed nanoseconds and round bytes to megabytes.
 */
package edu.ixlerex.guitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class StatusBarTest {

	@Test
	public void thresholdLevelsMustIncreaseAndColourTheMeters() throws Exception {
		StatusBar sb = new StatusBar();
		SwingUtilities.invokeAndWait(() -> {
			// Equal neighbouring levels are rejected, whether the first two or the last two match.
			assertFalse(sb.setThresholdLevels(50, 50, 90));
			assertFalse(sb.setThresholdLevels(10, 90, 90));
			sb.setThresholdColors(Color.BLUE, Color.CYAN, Color.MAGENTA);

			// Memory in use is at least 0% and below 1000%: the middle band.
			assertTrue(sb.setThresholdLevels(0, 1000, 2000));
			// Usage falls between the first and second levels, so the second colour, cyan, is
			// used.
			sb.updateStatusBar();
			assertEquals(Color.CYAN, sb.heapUsage.getForeground());
			assertEquals(Color.CYAN, sb.nonHeapUsage.getForeground());
			assertTrue(sb.heapUsage.getString().matches("\\d+ of \\d+ MB"));
			assertTrue(sb.heapl.getText().matches("Heap \\d+%"));

			assertTrue(sb.setThresholdLevels(1000, 1500, 2000));
			sb.updateStatusBar();
			// Usage below the first level takes the first colour.
			assertEquals(Color.BLUE, sb.heapUsage.getForeground());

			assertTrue(sb.setThresholdLevels(-2, -1, 2000));
			sb.updateStatusBar();
			// Usage above the second level takes the third colour.
			assertEquals(Color.MAGENTA, sb.heapUsage.getForeground());
			assertTrue(sb.cpuUsage.getToolTipText().matches("Total CPU Used is \\d\\d:\\d\\d:\\d\\d"));
		});
	}

	@Test
	public void badDateMaskShowsItsErrorAndHeapRightClickIssuesGc() throws Exception {
		StatusBar sb = new StatusBar();
		SwingUtilities.invokeAndWait(() -> {
			sb.setDateMask("Q");
			sb.updateStatusBar();
			assertEquals("Illegal pattern character 'Q'", sb.statusTime.getText());

			// A synthetic right click on the heap meter is dispatched directly, so no window has
			// to be shown.
			sb.heapUsage.dispatchEvent(new MouseEvent(sb.heapUsage, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false,
					MouseEvent.BUTTON3));
			assertEquals("System.GC() Issued", sb.statusTime.getText());
		});
	}

	@Test
	public void memoryAlertShowsOnceAboveTheAlertLevel() throws Exception {
		StatusBar sb = new StatusBar();
		// With every level negative, any usage passes the alert level.
		sb.setThresholdLevels(-3, -2, -1);
		sb.setShowMemoryAlert(true);
		// Posted with invokeLater so this thread stays free to poll every 100 ms, for about ten
		// seconds at most, for the dialog.
		SwingUtilities.invokeLater(sb::updateStatusBar);
		JDialog alert = null;
		for (int i = 0; i < 100 && alert == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Low On Memory".equals(((JDialog) w).getTitle()))
					alert = (JDialog) w;
		}
		assertTrue(alert != null);
		// A tick while the dialog is open shows no second one.
		SwingUtilities.invokeLater(sb::updateStatusBar);
		Thread.sleep(500);
		int alerts = 0;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && "Low On Memory".equals(((JDialog) w).getTitle()))
				alerts++;
		assertEquals(1, alerts);
		alert.dispose();
		// After the dialog is closed, a further tick shows no new dialog.
		SwingUtilities.invokeAndWait(sb::updateStatusBar);
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof JDialog);
	}

	@Test
	public void setVisibleStopsAndStartsTheTimer() throws Exception {
		StatusBar sb = new StatusBar();
		Timer timer = (Timer) GraphsTest.field(sb, "statusBarTimer");
		sb.setVisible(false);
		assertFalse(timer.isRunning());
		sb.setVisible(true);
		assertTrue(timer.isRunning());
	}

	@Test
	public void formatsElapsedTimeAndRoundsToMB() {
		StatusBar sb = new StatusBar();
		// The input is in nanoseconds: 3725 s is 1 h 2 min 5 s.
		assertEquals("01:02:05", sb.formatElapsedTime(3725L * 1000000000L));
		assertEquals("25:00:00", sb.formatElapsedTime(90000L * 1000000000L));
		// 1.6 MiB rounds up to 2 and 1.4 MiB rounds down to 1, so the result is rounded to the
		// nearest 1024*1024 bytes.
		assertEquals(2, sb.convertToMB((long) (1.6 * 1024 * 1024)));
		assertEquals(1, sb.convertToMB((long) (1.4 * 1024 * 1024)));
	}
}
