package edu.ixlerex.guitools;

import com.sun.management.OperatingSystemMXBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.management.MBeanServerConnection;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;

/**
 *
 * Simple Status Bar and Memory Monitor<br><br>
 * <h1> Additional Usage Instructions</h1>
 * This status bar includes an additional feature, a garbage collection request that can be invoked
 * by right clicking on the Heap meter display.<br><br> A tool tip is available on the CPU Usage Meter 
 * that shows the total CPU time used by the JVM since startup.  This value is from the OperatingSystemMXBean if available,
 * else it is derived from a summation of all thread CPU times. The value 
 * is in a HH:MM:SS format.<br><br>
 * <h1> Technical Notes </h1>
 * The CPU Meter on this display is a trailing indicator of CPU activity<br>
 * between status bar updates, computed by subtracting the CPU time<br>
 * at last update and then setting a new value.<br><br>
 *
 *
 * Default Dates show on the status bar in the following format:<br>
 * E, MMM d, yyyy, hh:mm:ssa<br><br>
 *
 *
 * <p><p> Example Use:<br>
 * <pre>
 * import edu.ixlerex.guitools .*;
 * ...
 *         StatusBar sb = new StatusBar();
 *         frame.add(sb);
 * </pre>
 * The status bar can be controlled via the following API calls:<br>
 * setDateMask(String mask) - sets the dateMask for the date presentation.  Default value is:<br>
 *                            E, MMM d, yyyy, hh:mm:ssa<br>
 * getDateMask() returns the current date mask<br>
 * setVisible(true/false) - shows/hides the status bar<br>
 * setShowMemoryAlert(true/false) - turns on/off the display of a memory alert popup<br>
 * setThresholdLevels(...) / setThresholdColors(...) - change the meter levels and colors<br><br>
 *
 *<p><p> <b>Automatic Updates</b><br>
 * The status bar updates on a fixed duty cycle (default 1000 ms)<br>
 * The timer is started by the constructor, started again when the status bar<br>
 * is made visible, and stopped when it is set invisible.<br>
 */

public class StatusBar extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * The status bar timer, sometime defined as an inner class in the actual
   * GUI, but defined in-line here.<br>
   *
   * The statusBarTimer is associated with the updateStatusBar action
   */
  private Timer statusBarTimer;

  protected JTextField statusTime;

  // Here we can gather speed and memory usage on the fly
  // The OperatingSystemMXBean will let us see CPU times (if it exists on this JVM)
  protected JLabel heapl;

  protected JLabel nheapl;

  protected JProgressBar cpuUsage;

  protected JProgressBar heapUsage;

  protected JProgressBar nonHeapUsage;

  private MemoryMXBean memoryBean;

  private long lastCPUTime = 0;

  private long lastWCTime = 0;

  private long startTime = 0;

  private long endTime = 0;

  private double cpuRelativeValue;

  private boolean showMemoryAlert = true;

  // Point to SUN Specific Call to Get Better CPU LOAD values...
  private MBeanServerConnection mbsc;

  private OperatingSystemMXBean osmb;

  private java.lang.management.OperatingSystemMXBean osMXBean;

  // Load Level Variables
  private double THRESHOLD_OK = 60;

  private double THRESHOLD_WARN = 85;

  private double THRESHOLD_HEAP_MESSAGE = 90;

  private static final long NANO_PER_MILLI = 1000 * 1000;

  private static final long MILLI_PER_SECOND = 1000;

  private static final long NANOS_PER_SECOND = NANO_PER_MILLI * MILLI_PER_SECOND;

  private static final long SEC_IN_MIN = 60;

  private static final long SEC_IN_HOUR = SEC_IN_MIN * SEC_IN_MIN;

  private Color COLOR_OK = Color.green;

  private Color COLOR_WARN = Color.orange;

  private Color COLOR_BAD = Color.red;

  // If you want to change the Date Format, use the following mask
  // "E, MMM d, yyyy, hh:mm:ssa" is the default value
  private String dateMask = "E, MMM d, yyyy, hh:mm:ssa";

  /**
   * Memory Constants
   */
  private static long ONE_MB = 1024 * 1024;

  private static final String HEAP_LABEL = "Heap ";

  private static final String NON_HEAP_LABEL = "Non Heap ";

  private static final int GRAY_SAT = 200;

  /**
   * Call the real StatusBar Constructor
   * Create an object that defines the status bar and timer
   * update function. One object can support the entire
   * application VM.<br><br>
   * This cunstructor starts the timer by default and suppresses
   * the Low Memory Dialog<br>
   *<br>
   * Default update delay is 1 sec.
   */
  public StatusBar() {
    this(1000, false);
  }

  /**
   * Create an object that defines the status bar and timer
   * update function. One object can support the entire
   * application VM.<br><br>
   * This cunstructor starts the timer by default<br>
   *
   * @param updateInterval - time in ms for update interval
   * @param showMemoryAlert - true to display the Low Memory Dialog on first occurence, false to suppress<br>
   */
  public StatusBar(int updateInterval, boolean showMemoryAlert) {
    this.showMemoryAlert = showMemoryAlert;

    // Create the status bar SHOULD BE DONE IN THE EVENT DISPATCH THREAD
    mbsc = ManagementFactory.getPlatformMBeanServer();
    // This must run before the first update, because it creates the components and the beans that
    // updateStatusBar uses, and it needs mbsc to be assigned first.
    this.createStatusBar();
    // Create a timer to handle the statusBar update
    // updateStatusBar is called with timer updates
    ActionListener actSB = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        updateStatusBar();
      }
    };
    // This Swing Timer fires on the event dispatch thread, so updateStatusBar changes the
    // components on that thread.
    statusBarTimer = new Timer(updateInterval, actSB);
    statusBarTimer.start();

    // Fill the meters at once instead of leaving them empty until the first tick; this also sets
    // the first CPU baseline.
    updateStatusBar();
  }

  /**
   * Set the Threshold Levels for Changing the Colors<br>
   * @param tOK low threshold value in %
   * @param tWARN middle threshold value in %
   * @param tALERT high threshold value in %
   * @return false if the levels are not strictly increasing, true if they were set
   */
  public boolean setThresholdLevels(double tOK, double tWARN, double tALERT) {
    // Both checks must pass before any field changes, so a rejected call leaves all three levels
    // as they were.
    if (tOK >= tWARN) {
      return false;
    }
    if (tWARN >= tALERT) {
      return false;
    }
    THRESHOLD_OK = tOK;
    THRESHOLD_WARN = tWARN;
    THRESHOLD_HEAP_MESSAGE = tALERT;
    return true;
  }

  /**
   * Set the colors used by the meters for each threshold level<br>
   * @param cOK - color for the low level
   * @param cWARN - color for the middle level
   * @param cALERT - color for the high level
   */
  public void setThresholdColors(Color cOK, Color cWARN, Color cALERT) {
    // Only the stored colors change here; the bars pick them up on the next timer tick.
    COLOR_OK = cOK;
    COLOR_WARN = cWARN;
    COLOR_BAD = cALERT;
  }

  /**
   * Create the status bar panel and its meters<br>
   * Called from the constructor
   */
  protected void createStatusBar() {
    // Theses MXBeans should be constants
    memoryBean = ManagementFactory.getMemoryMXBean();
    osMXBean = ManagementFactory.getOperatingSystemMXBean();
    int numCPU = osMXBean.getAvailableProcessors();
    // Kept as a reciprocal so each tick scales the CPU percentage by a multiply; a JVM always
    // reports at least one processor.
    cpuRelativeValue = 1.0 / numCPU;
    try {
      // This proxy gives whole-process CPU time. If it cannot be made, osmb stays null and
      // updateStatusBar sums per-thread times instead.
      osmb = ManagementFactory.newPlatformMXBeanProxy(mbsc, ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
              OperatingSystemMXBean.class);
    } catch (IOException e) {
      // Just set this to null,  the status bar code will handle properly
      osmb = null;
    }

    // Set the layout
    int gridX = 0;
    this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 2, 4, 2);
    c.fill = GridBagConstraints.BOTH;
    this.setBackground(new Color(GRAY_SAT, GRAY_SAT, GRAY_SAT)); // sets background color of status bar
    // Create the panel elements for the status bar
    statusTime = new JTextField();
    statusTime.setHorizontalAlignment(JTextField.LEFT);
    statusTime.setEditable(false);
    // Create a Font
    Font boldFont = statusTime.getFont();
    boldFont = boldFont.deriveFont(Font.BOLD);
    statusTime.setFont(boldFont);

    // gridX advances after each component, so items fill one row from left to right in the order
    // they are added.
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // Only the date field and the three bars take extra width; the labels keep their preferred
    // size.
    c.weightx = 0.1;
    c.weighty = 0;
    this.add(statusTime, c);

    // Now the heap meters
    heapl = new JLabel(HEAP_LABEL);
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0;
    this.add(heapl, c);
    heapUsage = new JProgressBar();
    heapUsage.setStringPainted(true);
    heapUsage.setValue(0);
    heapUsage.setForeground(COLOR_OK);
    heapUsage.setFont(boldFont);
    heapUsage.setMinimum(0);
    heapUsage.setMaximum(100);
    heapUsage.setToolTipText("Right Click to Request a Garbage Collection");
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.1;
    c.weighty = 0;
    this.add(heapUsage, c);

    // Non Heap Meter
    nheapl = new JLabel(NON_HEAP_LABEL);
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0;
    this.add(nheapl, c);
    nonHeapUsage = new JProgressBar();
    nonHeapUsage.setStringPainted(true);
    nonHeapUsage.setValue(0);
    nonHeapUsage.setMinimum(0);
    nonHeapUsage.setMaximum(100);
    nonHeapUsage.setForeground(COLOR_OK);
    nonHeapUsage.setFont(boldFont);
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.1;
    c.weighty = 0;
    this.add(nonHeapUsage, c);

    // Processor Load Meter
    JLabel cpul = new JLabel("CPU");
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0;
    this.add(cpul, c);
    cpuUsage = new JProgressBar();
    cpuUsage.setStringPainted(true);
    cpuUsage.setValue(0);
    cpuUsage.setMinimum(0);
    cpuUsage.setMaximum(100);
    cpuUsage.setForeground(COLOR_OK);
    cpuUsage.setFont(boldFont);
    c.gridx = gridX++;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.1;
    c.weighty = 0;
    this.add(cpuUsage, c);

    // Add a local listener to handle the GC request
    heapUsage.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // Only the right button (BUTTON3) requests a collection; the status text set here is
        // replaced by the date on the next tick.
        if (e.getButton() == MouseEvent.BUTTON3) {
          System.gc();
          statusTime.setText("System.GC() Issued");
        }
      }
    });

  }

  /**
   * Update the date/time display and the heap, non heap and CPU meters<br>
   * This gets called on every timer tick
   */
  protected void updateStatusBar() {
    statusTime.setText(getDateTime(this.dateMask)); // update date & time
    MemoryUsage heap = memoryBean.getHeapMemoryUsage();
    MemoryUsage nonheap = memoryBean.getNonHeapMemoryUsage();
    ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

    long totalCPU = 0;
    long[] allThreads = threadBean.getAllThreadIds();
    // Fallback path: the sum covers only threads alive at this tick, so CPU used by threads that
    // have ended drops out and cpuDelta can even go negative, which shows as an empty bar.
    if (osmb == null) {
      for (int j = 0; j < allThreads.length; j++) {
        totalCPU += threadBean.getThreadCpuTime(allThreads[j]);
      }
    } else {
      // this is strictly a sun Specific Call
      totalCPU = osmb.getProcessCpuTime();
    }
    endTime = System.nanoTime();
    // startTime is never set in the shown code, so it stays 0 and currentTime is simply
    // System.nanoTime(); only differences between ticks matter, so the constant offset cancels out
    // in intervalTime.
    long currentTime = endTime - startTime;
    // On the first call lastWCTime is 0, so intervalTime is the whole nanoTime value and the first
    // CPU reading covers everything since startup, spread over that large span, rather than one
    // tick.
    long intervalTime = currentTime - lastWCTime;
    long cpuDelta = totalCPU - lastCPUTime;
    // Both deltas are in nanoseconds, so the ratio is the fraction of one core kept busy. Example:
    // 2,000,000,000 ns of CPU over a 1,000,000,000 ns tick gives 200%.
    double cpuPercent = ((double) (cpuDelta) / intervalTime) * 100.0;
    // Divide by the processor count so a fully loaded machine reads 100%. Example: 200% on 4 CPUs
    // becomes 50%.
    cpuPercent = cpuPercent * cpuRelativeValue;

    String heapDecorator = convertToMB(heap.getUsed()) + " of "
            + convertToMB(heap.getMax()) + " MB";
    String nonHeapDecorator = convertToMB(nonheap.getUsed()) + " of "
            + convertToMB(nonheap.getMax()) + " MB";
    // If the pool reports no defined maximum, getMax() is -1 and the percentage goes negative, so
    // the bar shows empty and no alert fires.
    double heapPercent = (double) heap.getUsed() / heap.getMax() * 100;
    double nonHeapPercent = (double) nonheap.getUsed() / nonheap.getMax() * 100;
    // The cast truncates, so 89.9% shows as 89 and stays in the warn band until it reaches the
    // threshold.
    heapUsage.setValue((int) heapPercent);
    heapUsage.setString(heapDecorator);
    heapl.setText(HEAP_LABEL + (int) heapPercent + "%");
    nonHeapUsage.setValue((int) nonHeapPercent);
    nonHeapUsage.setString(nonHeapDecorator);
    nheapl.setText(NON_HEAP_LABEL + (int) nonHeapPercent + "%");
    cpuUsage.setValue((int) cpuPercent);

    // Each meter uses half-open bands: below OK is green, below WARN is orange, and anything at or
    // above WARN is red. This is why setThresholdLevels insists on strictly increasing levels.
    if (nonHeapPercent < THRESHOLD_OK) {
      nonHeapUsage.setForeground(COLOR_OK);
    } else if (nonHeapPercent < THRESHOLD_WARN) {
      nonHeapUsage.setForeground(COLOR_WARN);
    } else {
      nonHeapUsage.setForeground(COLOR_BAD);
    }

    if (heapPercent < THRESHOLD_OK) {
      heapUsage.setForeground(COLOR_OK);
    } else if (heapPercent < THRESHOLD_WARN) {
      heapUsage.setForeground(COLOR_WARN);
    } else {
      heapUsage.setForeground(COLOR_BAD);
    }

    if (cpuPercent < THRESHOLD_OK) {
      cpuUsage.setForeground(COLOR_OK);
    } else if (cpuPercent < THRESHOLD_WARN) {
      cpuUsage.setForeground(COLOR_WARN);
    } else {
      cpuUsage.setForeground(COLOR_BAD);
    }

    // Saved only after the meters are set so the next tick measures from this reading; moving
    // these above the math would make every delta zero.
    lastCPUTime = totalCPU;
    lastWCTime = currentTime;

    // Checked after the saved values are updated, since memoryAlert blocks on a modal dialog and
    // the next tick must still see this tick as its baseline.
    if (heapPercent > THRESHOLD_HEAP_MESSAGE) {
      memoryAlert("Heap", heap.getUsed(), heap.getMax());
    }
    if (nonHeapPercent > THRESHOLD_HEAP_MESSAGE) {
      memoryAlert("Non Heap", nonheap.getUsed(), nonheap.getMax());
    }
    cpuUsage.setToolTipText("Total CPU Used is " + formatElapsedTime(totalCPU));
  }

  /**
   * Message Pane that outputs when heap size exceeds a designated maximum
   */
  protected void memoryAlert(String type, long size, long max) {
    // The alert shows at most once: showing it clears the flag, so further crossings stay silent
    // until setShowMemoryAlert(true) is called.
    if (!showMemoryAlert) {
      return;
    }
    // Integer division truncates here, so these figures can be one less than the rounded MB values
    // shown on the bars.
    long current = size / ONE_MB;
    long maximum = max / ONE_MB;
    String util = current + " out of " + maximum + " MB is in use";
    // Cleared before the modal dialog, whose event loop keeps the timer ticking.
    showMemoryAlert = false;
    JOptionPane.showMessageDialog(this.getParent(), "You Are Running Low on " + type + " Memory! " + "\n" + util
            + "\nIncrease Your Heap Size Via -Xmx Option Next Time You Start" + "\nProceed At Your Own Risk!",
            "Low On Memory", JOptionPane.ERROR_MESSAGE);
    // A collection is requested after the user dismisses the dialog, in the hope of freeing memory
    // before the next tick.
    System.gc();
  }

  /**
   * Helper routine to convert bytes to megabytes
   * need to round value too...
   */
  protected long convertToMB(long val) {
    double temp = val / (double) ONE_MB;
    // Adding .5 before truncating rounds to the nearest MB for non-negative sizes. Example: 1.6 MB
    // becomes 2 and 1.4 MB becomes 1.
    return (long) (temp + .5);
  }

  /**
   * Get the Date and Time as text, a <code>pattern</code> is passed into as parameter,<br>
   * so that the method can return a formatted string for the date and time
   * @param pattern - format mask string
   * @return - the formatted date and time string, or the error message if the pattern is invalid
   */
  public static String getDateTime(String pattern) {
    GregorianCalendar target = new GregorianCalendar();
    SimpleDateFormat output = new SimpleDateFormat();
    Date date = target.getTime();
    try {
      output.applyPattern(pattern);
    } catch (IllegalArgumentException e) {
      // A bad mask does not throw. Its error text is shown in the date field instead, and this
      // repeats on every tick until the mask is fixed.
      return e.getMessage();
    }
    return output.format(date);
  }

  /**
   * Set state of display  alert dialog - if the flag value is false, the<br>
   * displayed alert window won't show<br>
   * <br>
   *
   * @param showMemoryAlert the showMemoryAlert to set
   */
  public void setShowMemoryAlert(boolean showMemoryAlert) {
    this.showMemoryAlert = showMemoryAlert;
  }

  /**
   * get the date mask<br>
   *
   * <br>
   *
   * @return the date mask string being used to output the time string on the<br>
   * status bar<br>
   */
  public String getDateMask() {
    return dateMask;
  }

  /**
   * set the date mask value for displaying the status bar date and time value<br>
   *
   *<br>
   * @param dateMask the dateMask to set, in SimpleDateFormat pattern syntax
   */
  public void setDateMask(String dateMask) {
    this.dateMask = dateMask;
  }

  /**
   *  Refresh the look and feel of the status bar components<br>
   **/
  public void updateDisplay() {
    // This code properly updates the components on the statusBar
    SwingUtilities.updateComponentTreeUI(this);
  }

  // The update timer only runs while the status bar is visible
  @Override
  public void setVisible(boolean val) {
    if (val) {
      // Starting a Timer that is already running has no effect, so repeated setVisible(true) calls
      // are harmless.
      statusBarTimer.start();
    } else {
      statusBarTimer.stop();
    }
    super.setVisible(val);
  }

  /**
   * Nicely format a duration as "hh:mm:ss".
   * @param nanos the time interval to format, in nanoseconds
   */
  public String formatElapsedTime(long nanos) {
    // Whole seconds only, so any fraction is dropped; hours are not wrapped at 24. Example: 3,725
    // s becomes 01:02:05.
    long totalSeconds = nanos / NANOS_PER_SECOND;
    long hours = totalSeconds / SEC_IN_HOUR;
    long minutes = (totalSeconds % SEC_IN_HOUR) / SEC_IN_MIN;
    long seconds = (totalSeconds % SEC_IN_HOUR) % SEC_IN_MIN;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }

  public static void main(String[] args) {
    StatusBar sb = new StatusBar();

    // a handy little listener to stop the example
    WindowListener l = new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    };
    // Use the platform look and feel, not metal
    try {
      // If the platform look and feel cannot be set, the default one is kept and the demo still
      // runs.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      // We really don't care
    }
    JFrame f = new JFrame("Java Status Bar Demo");
    f.addWindowListener(l);
    f.setLayout(new GridLayout(1, 1, 1, 1));
    f.add(sb);
    int x = 900;
    int y = 100;
    f.setSize(new Dimension(x, y));
    f.setVisible(true);
  }

}
