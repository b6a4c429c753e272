package edu.ixlerex.guitools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * JPanel that displays graphs of Memory and CPU usage as well as a date and time in a
 * status bar format.
 * 
 * @see PercentageGraph
 */
public class GraphStatusBar extends JPanel implements ActionListener
     {

     private static final long serialVersionUID = 1L;

     /**
      * Timer used to periodically update the screen
      */
     private Timer statusBarTimer;

     /**
      * TextField to hold the formatted time
      */
     protected JTextField statusTime;

     /**
      * TextField to hold the formatted date
      */
     protected JTextField statusDate;

     /**
      * TextField to hold the elapsed run time
      */
     protected JTextField upTime;

     /**
      * The {@link ScrollText} object used to display the scrolling status of the VM environment
      */
     protected ScrollText scrollText;

     /**
      * Panel containing the date and time display.
      */
     protected JPanel dateTime;

     /**
      * Graph display of the heap portion of Java Memory.
      */
     protected MonitorGraph heap;

     /**
      * Graph display of the non heap portion of Java Memory.
      */
     protected MonitorGraph nonHeap;

     /**
      * Graph display of the CPU usage of this JVM.
      */
     protected MonitorGraph cpu;

     /**
      * Default format mask used to retrieve the formatted date from the {@link SimpleDateFormat}
      * class.
      */
     private String dateMask = "E, MMM d, yyyy";

     /**
      * Default format mask used to retrieve the formatted time from the {@link SimpleDateFormat}
      * class.
      */
     private String timeMask = "hh:mm:ssa";

     /**
      * Default interval between screen updates in milliseconds
      */
     private int interval = 1000;

     /**
      * The {@link GregorianCalendar} object which uses a time value of now
      */
     private GregorianCalendar target;

     /**
      * The {@link SimpleDateFormat} object which formats date and time values according to the
      * formatting mask.
      */
     private SimpleDateFormat output;

     /**
      * Date object used to extract date and time information from the {@link GregorianCalendar}
      * object
      */
     private Date date;

     /**
      * If true (the default) then the date and time will be displayed on the status bar
      */
     private boolean showTime = true;

     /**
      * If true (the default) then the Heap Memory will be displayed on the status bar
      */
     private boolean showHeap = true;

     /**
      * If true (the default) then the Non-Heap Memory will be displayed on the status bar
      */
     private boolean showNonHeap = true;

     /**
      * If true (the default) then the CPU utilization will be displayed on the status bar
      */
     private boolean showCPU = true;

     /**
      * If true (the default) then the JVM status will be scrolled from left to right on the status
      * bar
      */
     private boolean showScroll = true;

     /**
      * The Date and Time text is printed in green
      */
     private Color timeColorForeground = Color.green;

     /**
      * The Date and Time text is printed on a black field
      */
     private Color timeColorBackground = Color.black;

     /**
      * The font used for the Date, Time, and Scrolling text
      */
     private Font timeFont;

     /**
      * Counter of the number of graphs being shown on the status bar. This count should never be
      * greater than 3 (Heap, Non Heap, and CPU monitors)
      */
     private int graphs = 0;

     /**
      * If the CPU usage monitor is being displayed, this should hold the number of CPUs on this
      * machine
      */
     private int numCPU = 1;

     /**
      * If the CPU usage monitor is being displayed, this should hold the decimal value representing
      * 1 CPU's worth of computing power
      */
     private double cpuRelativeValue;

     /**
      * When the VM was started (used to determine elapsed time)
      */
     private long jvmStartTime = 0L;

     /**
      * The last time the scroll text was updated
      */
     private long lastScrollUpdate = 0L;

     /**
      * Current scrolling status message that contains JVM stats
      */
     private String scrollString = "None";

     /**
      * If set in the {@link GraphStatusBar} constructor, then the date and time will be displayed
      * on the status bar
      */
     public static final int SHOW_TIME = 1;

     /**
      * If set in the {@link GraphStatusBar} constructor, then the Heap Memory will be displayed on
      * the status bar
      */
     public static final int SHOW_HEAP = 2;

     /**
      * If set in the {@link GraphStatusBar} constructor, then the Non-Heap Memory will be displayed
      * on the status bar
      */
     public static final int SHOW_NON_HEAP = 4;

     /**
      * If set in the {@link GraphStatusBar} constructor, then the CPU utilization will be displayed
      * on the status bar
      */
     public static final int SHOW_CPU = 8;

     /**
      * If set in the {@link GraphStatusBar} constructor, then the JVM status will be scrolled from
      * left to right on the status bar
      */
     public static final int SHOW_SCROLL = 16;

     /**
      * If set in the {@link GraphStatusBar} constructor, then the date and time, Heap Memory,
      * Non-Heap Memory, CPU utilization and the scrolling status will be displayed on the status bar
      */
     public static final int SHOW_ALL = (SHOW_TIME | SHOW_HEAP | SHOW_NON_HEAP | SHOW_CPU | SHOW_SCROLL);

     /**
      * Number of milliseconds per second
      */
     public static final long MILLIS_PER_SEC = 1000L;

     /**
      * Number of nanoseconds per millisecond
      */
     public static final long NANOS_PER_MILLI = 1000000L;

     /**
      * Number of nanoseconds per second
      */
     public static final long NANOS_PER_SECOND = 1000000000L;

     /**
      * Number of seconds per minute
      */
     public static final long SEC_IN_MIN = 60L;

     /**
      * Number of seconds per hour
      */
     public static final long SEC_IN_HOUR = 3600L;

     /**
      * Number of seconds per day
      */
     public static final long SEC_IN_DAY = 86400L;

     /**
      * Connection the the MBeans on the JVM being used
      */
     private MBeanServerConnection mbsc;

     /**
      * Reference to the Management component of the running operating system in a no specific type
      * way
      */
     private OperatingSystemMXBean osMXBean;

     /**
      * Reference to the Management component of the running operating system providing specific
      * information related to CPU information
      */
     private com.sun.management.OperatingSystemMXBean osMBean;

     /**
      * Reference to the Management component of the running JVM that provides threading related
      * info. This is used when a specific MBean does not exist for the properties being queried.
      */
     private ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

     /**
      * Creates a {@link GraphStatusBar} with the system update interval of 1 second and showing the
      * date, time, scrolling text and the three graphs for Heap Memory, Non-Heap Memory and CPU
      * utilization.
      */
     public GraphStatusBar()
          {
          // Delegates with a 1000 ms update interval and SHOW_ALL (31), so every panel and the
          // scrolling text are enabled.
          this(1000, SHOW_ALL);
          }

     /**
      * Creates a {@link GraphStatusBar} with the system update interval the value in the
      * uInterval(in milliseconds) parameter. The show parameter will determine the number of graphs
      * to be
      * displayed.
      * 
      * @param uInterval
      *        System update interval in milliseconds
      * @param show
      *        The sum of ones of all the JPanels you want to show
      * @see #SHOW_TIME
      * @see #SHOW_HEAP
      * @see #SHOW_NON_HEAP
      * @see #SHOW_CPU
      * @see #SHOW_SCROLL
      * @see AbstractMonitor
      */
     public GraphStatusBar(int uInterval, int show)
          {
          /**
           * Get and MBS connection and a reference to the OperatingSystemMXBean class used to
           * provide information about the OS
           */
          osMXBean = ManagementFactory.getOperatingSystemMXBean();
          // The platform MBean server is what the com.sun OperatingSystemMXBean proxy below is
          // built from.
          mbsc = ManagementFactory.getPlatformMBeanServer();
          // The processor count is never below 1, so the division below cannot be by zero; with 4
          // CPUs cpuRelativeValue is 0.25.
          numCPU = osMXBean.getAvailableProcessors();
          cpuRelativeValue = 1.0 / numCPU;
          try
               {
               // If the proxy cannot be created, osMBean stays null and getCPUTime falls back to
               // summing per-thread CPU times.
               osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc, ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
                         com.sun.management.OperatingSystemMXBean.class);
               }
          catch (IOException ioe)
               {
               // Fall back to summing thread CPU times
               osMBean = null;
               }
          // getDateTime replaces both of these objects on every call, so these first instances are
          // only placeholders.
          target = new GregorianCalendar();
          output = new SimpleDateFormat();

          /**
           * Set the system update interval and turn on the desired graphs
           */
          interval = uInterval;

          /** Set the graphs to be displayed */
          setOptions(show);

          /**
           * Record the time this JVM started
           */
          jvmStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();

          // createStatusBar later replaces this border with a lowered SoftBevelBorder, so the
          // etched border does not last.
          setBorder(new EtchedBorder());

          /**
           * Add a ComponentListener so that the size of the scrolling text can be adjusted when the
           * user resizes this screen
           */
          addComponentListener(new ComponentAdapter()
          {

               @Override
               public void componentResized(ComponentEvent evt)
                    {
                    // Keeps the scrolling text width in step with the panel width each time the
                    // panel is resized.
                    resize();
                    }

          });

          /**
           * Add a MouseListener to this GraphStatusBar so the user can adjust the fields being
           * displayed
           */
          addMouseListener(new MouseAdapter()
          {

               @Override
               public void mousePressed(MouseEvent evt)
                    {
                    // Only the right button (BUTTON3) opens the options popup; other buttons are
                    // ignored here.
                    int button = evt.getButton();

                    // If the right mouse button was pressed show the popup menu.
                    if (button == MouseEvent.BUTTON3)
                         showPopupMenu();
                    }
          });
          // setOptions must run before this call, because createStatusBar reads the show flags to
          // hide the panels that were not requested.
          createStatusBar();

          /**
           * Create the Swing Timer and then pass to updateStatusBar the current date and time
           */
          statusBarTimer = new Timer(500, this);
          // The first tick fires after 500 ms, and actionPerformed then resets the delay to
          // interval, so later ticks use the requested period.
          statusBarTimer.start();

          /**
           * Initialize the status bar with out usual update method
           */
          updateStatusBar();
          }

     /**
      * GUI Initialization Method.
      */
     protected void createStatusBar()
          {
          // Create the Scrolling information string
          createScrollString();

          // Three rows hold the time, the date and the up time, with 5 pixel gaps between them.
          dateTime = new JPanel();
          dateTime.setLayout(new GridLayout(3, 1, 5, 5));
          dateTime.setBorder(new TitledBorder(new EtchedBorder(), "Date and Time"));

          /**
           * Create non-editable and formatted text fields for the time and date
           */
          statusTime = new JTextField();
          statusTime.setBackground(timeColorBackground);
          statusTime.setForeground(timeColorForeground);
          statusTime.setHorizontalAlignment(JTextField.CENTER);
          statusTime.setEditable(false);

          /**
           * Set the font to bold and 2 points larger than the default
           */
          Font boldFont = statusTime.getFont();
          // The same enlarged bold font is reused for the date, the up time and the scrolling
          // text, so they all match.
          timeFont = boldFont.deriveFont(Font.BOLD, boldFont.getSize() + 2);
          statusTime.setFont(timeFont);

          dateTime.add(statusTime);

          statusDate = new JTextField();
          statusDate.setBackground(timeColorBackground);
          statusDate.setForeground(timeColorForeground);
          statusDate.setHorizontalAlignment(JTextField.CENTER);
          statusDate.setEditable(false);
          statusDate.setFont(timeFont);
          dateTime.add(statusDate);

          upTime = new JTextField();
          upTime.setBackground(timeColorBackground);
          upTime.setForeground(timeColorForeground);
          upTime.setHorizontalAlignment(JTextField.CENTER);
          upTime.setEditable(false);
          upTime.setFont(timeFont);
          dateTime.add(upTime);
          // Fixes the preferred size at what it is now, so the layout keeps the column width;
          // updateStatusBar widens it as the text grows.
          dateTime.setPreferredSize(dateTime.getPreferredSize());

          // Set the screen layout and border
          int gridX = 0;
          setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
          setLayout(new GridBagLayout());
          GridBagConstraints c = new GridBagConstraints();
          c.insets = new Insets(1, 1, 1, 1);
          // BOTH makes every panel fill its whole cell in both directions.
          c.fill = GridBagConstraints.BOTH;

          c.gridy = 0;
          c.gridwidth = 1;
          c.gridheight = 1;
          c.weightx = 0;
          // The graph row gets 70% of any extra height and the scroll row gets the other 30%.
          c.weighty = 0.7;

          /**
           * Add the date and time panel in the first column; it takes no extra horizontal space
           */
          c.gridx = gridX++;
          add(dateTime, c);

          /**
           * Add the GraphPanel for the Heap memory usage; each graph gets a third of the extra
           * width
           */
          c.weightx = 0.333;
          // All three graphs are always created and added, even when hidden, so the popup menu can
          // show them again later.
          heap = new MemoryMonitor(MemoryMonitor.HEAP_MONITOR);
          c.gridx = gridX++;
          add(heap.getGraphPanel(), c);

          /**
           * Add the GraphPanel for the Non Heap memory usage
           */
          nonHeap = new MemoryMonitor(MemoryMonitor.NON_HEAP_MONITOR);
          c.gridx = gridX++;
          add(nonHeap.getGraphPanel(), c);

          /**
           * Add the GraphPanel for the CPU usage
           */
          cpu = new CPUMonitor();
          c.gridx = gridX++;
          add(cpu.getGraphPanel(), c);

          /**
           * Add the JPanel for the text scroll
           */
          c.gridwidth = 4;
          // The scroll row spans all four columns, so it runs across the full width under the date
          // and the graphs.
          c.weightx = 1;
          c.weighty = 0.3;
          c.gridy = 1;
          c.gridx = 0;
          scrollText = new ScrollText(scrollString);
          scrollText.setScrollFont(timeFont);
          scrollText.setBackgroundColor(timeColorBackground);
          scrollText.setForegroundColor(timeColorForeground);
          add(scrollText, c);

          // Show or hide each of the ancillary Panels based on the user request
          if (showTime == false)
               dateTime.setVisible(false);
          // Hiding happens only after every component is added, so the grid positions stay fixed
          // whatever options are chosen.
          if (showHeap == false)
               heap.setVisible(false);
          if (showNonHeap == false)
               nonHeap.setVisible(false);
          if (showCPU == false)
               cpu.setVisible(false);
          if (showScroll == false)
               scrollText.setVisible(false);

          }

     private void createScrollString()
          {
          /**
           * These are needed to display status on the status line
           */
          List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
          // Totals are summed over every collector the JVM reports; a collector that returns -1
          // for "undefined" lowers the sum.
          long gcCount = 0L;
          long gcTime = 0L;
          long cpuTime = getCPUTime();
          long elapsedTime = System.currentTimeMillis() - jvmStartTime;
          // cpuTime is in nanoseconds and is converted to milliseconds before dividing by elapsed
          // milliseconds; for example 2,000,000,000 ns over 4,000 ms gives 2000/4000*100 = 50%.
          // Scaled by cpuRelativeValue so a fully loaded machine reads 100%.
          double cpuUsage = (double) cpuTime / NANOS_PER_MILLI / elapsedTime * 100 * cpuRelativeValue;

          /** Loop through all of the Garbage Collector Beans on this machine */
          for (int g = 0; g < gcBeans.size(); g++)
               {
               GarbageCollectorMXBean gcBean = gcBeans.get(g);

               gcCount += gcBean.getCollectionCount();
               gcTime += gcBean.getCollectionTime();
               }

          StringBuilder sb = new StringBuilder();

          sb.append("VM(");
          sb.append(System.getProperty("java.vm.name"));
          sb.append("), Version(");
          sb.append(System.getProperty("java.runtime.version"));
          sb.append("), Number of GCs(");
          sb.append(format(gcCount));
          sb.append("), Time in GCs(");
          sb.append(format(gcTime));
          sb.append(" ms), Total CPU Time(");
          sb.append(formatCPUTime(cpuTime));
          sb.append("), Average CPU(");
          sb.append(format(cpuUsage, 2));
          sb.append("%)");

          // lastScrollUpdate is only written here and is not read in this class.
          lastScrollUpdate = System.currentTimeMillis();
          scrollString = sb.toString();
          }

     /**
      * Implemented for ActionListener Used to run the timer
      */
     @Override
     public void actionPerformed(ActionEvent evt)
          {
          // Every tick resets the delay to interval, which also overrides the 500 ms start delay
          // used by the constructor.
          statusBarTimer.setDelay(interval);
          updateStatusBar();
          }

     /**
      * Response method to update the date, time and each of the monitor Panels, if they are showing
      */
     protected void updateStatusBar()
          {
          if (showTime == true)
               {
               String time = getDateTime(timeMask);
               String date = getDateTime(dateMask);
               // A rough preferred width: the font size in points multiplied by the length of the
               // longer of the time and date strings.
               int len = (time.length() > date.length()) ? time.length() : date.length();
               int size = statusTime.getFont().getSize() * len;

               statusTime.setText(time);
               statusDate.setText(date);
               upTime.setText(getUpTime());

               Dimension dim = new Dimension(size, dateTime.getPreferredSize().height);
               dateTime.setPreferredSize(dim);
               }

          if (showHeap == true)
               heap.update();

          if (showNonHeap == true)
               nonHeap.update();

          if (showCPU == true)
               cpu.update();

          if (showScroll == true)
               {
               // The 25 pixel margin is only taken off when the panel is wider than 25 pixels, so
               // the text width never goes negative.
               if (this.getWidth() > 25)
                    scrollText.setTextWidth(this.getWidth() - 25);
               scrollText.start();

               // The statistics text is rebuilt on every tick, so the numbers it shows are at most
               // one interval old.
               createScrollString();
               scrollText.setScrollText(scrollString);
               }
          }

     /**
      * Resizes the scrolling text panel when the size of the screen changes
      */
     protected void resize()
          {
          // There is no width check here, unlike in updateStatusBar, so a panel narrower than 25
          // pixels gives a negative text width.
          if (showScroll == true)
               scrollText.setTextWidth(this.getWidth() - 25);
          }

     /**
      * This method will try to get CPU time from the MBeans. If that does not work it will
      * enumerate the threads and record and total the CPU time of each thread returning the long
      * value.
      * 
      * @return long - total CPU time currently accumulated on all threads in this JVM in
      *         nanoseconds
      */
     private long getCPUTime()
          {
          long totalCPU = 0L;
          if (osMBean == null)
               {
               // getThreadCpuTime returns -1 for a thread that has died or when CPU time
               // measurement is off, and each -1 lowers the total.
               long[] allThreads = threadBean.getAllThreadIds();

               for (int j = 0; j < allThreads.length; j++)
                    totalCPU += threadBean.getThreadCpuTime(allThreads[j]);

               return totalCPU;
               }
          else
               {
               totalCPU = osMBean.getProcessCpuTime();
               }
          return totalCPU;
          }

     /**
      * Formats a long value, measured in nanoseconds converting to milliseconds
      * 
      * @param cputime
      *        Long value in nanoseconds to convert
      * @return String - formatted elapsed time String in seconds.milliseconds format
      */
     protected String formatCPUTime(long cputime)
          {
          // Keeps only the millisecond part below one second; for example 1,234,567,890 ns gives
          // 1234 ms % 1000 = 234.
          long millis = (cputime / NANOS_PER_MILLI) % MILLIS_PER_SEC;
          long secondsValue = cputime / NANOS_PER_SECOND;

          // For example 1,234,567,890 ns is shown as "1.234sec"; the %03d pads the milliseconds so
          // that 5 ms shows as ".005".
          return new StringBuilder().append(secondsValue).append(".").append(String.format("%03d", millis)).append("sec").toString();
          }

     /**
      * Formats a double value with thousands separators and the given number of decimal places
      * 
      * @param val
      *        double value to format
      * @param precision
      *        number of decimal places
      * @return String - formatted string containing the formatted double value
      */
     public static String format(double val, int precision)
          {
          // With precision 2 the built format string is "%,.2f", so 1234.5 becomes "1,234.50" in
          // the default locale.
          String format = new StringBuilder().append("%,.").append(precision).append("f").toString();
          return String.format(format, val);
          }

     /**
      * Retrieves the current date and time as a String formatted using the given format mask
      * 
      * @param pattern
      *        the {@link SimpleDateFormat} mask to apply
      * @return String - the date formatted according to the specified mask, or the error message
      *         if the mask is invalid
      */
     protected String getDateTime(String pattern)
          {
          // A new calendar is taken on each call so the time is current; a new formatter is made
          // so no pattern from an earlier call carries over.
          target = new GregorianCalendar();
          output = new SimpleDateFormat();
          date = target.getTime();

          try
               {
               output.applyPattern(pattern);
               }
          catch (IllegalArgumentException iae)
               {
               // For an invalid mask the exception message is shown in the field in place of the
               // date, rather than the exception being thrown.
               return iae.getMessage();
               }
          return output.format(date);
          }

     protected String getUpTime()
          {
          // Elapsed time is measured from the JVM start time, not from when this panel was
          // created.
          long runtime = System.currentTimeMillis() - jvmStartTime;

          return new StringBuilder().append("UpTime(").append(formatElapsedTime(runtime)).append(")").toString();
          }

     /**
      * Turns milliseconds into HH:MM:SS with hours that do not roll over into days; for example
      * 3,723,000 ms gives "01:02:03" and 90,000,000 ms gives "25:00:00".
      */
     public static String formatElapsedTime(long milliValue)
          {
          long secondsValue = milliValue / MILLIS_PER_SEC;

          long hours = secondsValue / SEC_IN_HOUR;

          long remainder = secondsValue % SEC_IN_HOUR;

          long minutes = remainder / SEC_IN_MIN;
          long seconds = remainder % SEC_IN_MIN;

          return String.format("%02d:%02d:%02d", hours, minutes, seconds);
          }

     /**
      * Starts/Stops the timer and scrolling string for this GraphStatusBar
      */
     @Override
     public void setVisible(boolean val)
          {
          // The timer and the scrolling text are started and stopped together with visibility, so
          // a hidden status bar does no periodic work.
          if (val == true)
               {
               statusBarTimer.start();
               if (showScroll == true && scrollText != null)
                    scrollText.start();
               }
          else
               {
               statusBarTimer.stop();
               if (showScroll == true && scrollText != null)
                    {
                    // Once hidden, the scrolling text is both stopped and disposed; showing the
                    // panel again only calls start() on the same ScrollText.
                    scrollText.stopRequest();
                    scrollText.dispose();
                    }
               }
          super.setVisible(val);
          }

     /**
      * Sets which options will be displayed on the status bar
      * 
      * @param lval
      *        the sum of all the displayable components
      */
     protected void setOptions(int lval)
          {
          // Only the low byte is kept; all the flags fit in bits 0 to 4, so higher bits in lval
          // are ignored.
          byte val = (byte) lval;

          if ((val & SHOW_SCROLL) == SHOW_SCROLL)
               showScroll = true;
          else
               showScroll = false;

          if ((val & SHOW_CPU) == SHOW_CPU)
               {
               showCPU = true;
               // graphs is only incremented, never reset, so calling this more than once would
               // push the count above 3.
               graphs++;
               }
          else
               showCPU = false;

          if ((val & SHOW_NON_HEAP) == SHOW_NON_HEAP)
               {
               showNonHeap = true;
               graphs++;
               }
          else
               showNonHeap = false;

          if ((val & SHOW_HEAP) == SHOW_HEAP)
               {
               showHeap = true;
               graphs++;
               }
          else
               showHeap = false;

          // Every flag is assigned in both branches, so each call fully replaces the earlier
          // display options.
          if ((val & SHOW_TIME) == SHOW_TIME)
               showTime = true;
          else
               showTime = false;
          }

     // Public methods

     /**
      * Returns the format mask used to retrieve the date from the {@link SimpleDateFormat} class.
      * 
      * @return String - the format mask used to retrieve the date from the system clock
      */
     public String getDateMask()
          {
          return dateMask;
          }

     /**
      * Sets the format mask used to retrieve the date from the {@link SimpleDateFormat} class.
      * 
      * @param dateMask
      *        the format mask used to retrieve the date from the system clock
      */
     public void setDateMask(String dateMask)
          {
          // The new mask is used on the next timer tick; an invalid mask shows the pattern's error
          // message in place of the date.
          this.dateMask = dateMask;
          }

     /**
      * Returns the format mask used to retrieve the time from the {@link SimpleDateFormat} class.
      * 
      * @return String - the format mask used to retrieve the time from the system clock
      */
     public String getTimeMask()
          {
          return timeMask;
          }

     /**
      * Sets the format mask used to retrieve the time from the {@link SimpleDateFormat} class.
      * 
      * @param timeMask
      *        the format mask used to retrieve the time from the system clock
      */
     public void setTimeMask(String timeMask)
          {
          this.timeMask = timeMask;
          }

     /**
      * Turns on or off the scrolling of the status information.
      * 
      * @param val
      *        if true (the default) then the system will be scrolling the status
      */
     public void showScroll(boolean val)
          {
          showScroll = val;
          scrollText.setVisible(showScroll);
          }

     /**
      * Format value passed using ###,###,###,###,### Do not exceed the range of a long
      * 
      * @param val
      *        long value to format
      * @return String - formatted string containing the formatted long value
      */
     public static String format(long val)
          {
          // Formats with grouping separators in the default locale; for example 1234567 becomes
          // "1,234,567".
          return String.format("%,d", val);
          }

     /**
      * Allows the client to set the date and time foreground(text) and background(on) colors
      * 
      * @param foreground
      *        Foreground color of the date and time text
      * @param background
      *        Background color of the date and time text
      * @see Color
      */
     public void setDateTimeColors(Color foreground, Color background)
          {
          timeColorForeground = foreground;
          timeColorBackground = background;

          // Only the three text fields are recoloured here; the scrolling text keeps the colours
          // it was given when it was created.
          statusTime.setBackground(timeColorBackground);
          statusTime.setForeground(timeColorForeground);

          statusDate.setBackground(timeColorBackground);
          statusDate.setForeground(timeColorForeground);

          upTime.setBackground(timeColorBackground);
          upTime.setForeground(timeColorForeground);
          }

     /**
      * Show the user a PopupMenu of the different Panels that can be displayed in this
      * GraphStatusBar. The user can check or uncheck the different choices here
      * 
      * @see JPopupMenu
      */
     protected void showPopupMenu()
          {
          // A new menu is built on each right click, so every check box reflects the current show
          // flags.
          JPopupMenu popupMenu = new JPopupMenu("Status Bar Options");

          /**
           * MenuItem for the Date and Time display
           */
          JCheckBoxMenuItem popupDateTime = new JCheckBoxMenuItem("Show Date and Time");
          popupDateTime.setMnemonic('D');
          popupDateTime.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
          popupDateTime.setEnabled(true);
          popupDateTime.setSelected(showTime == true);
          popupMenu.add(popupDateTime);
          popupDateTime.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
                    {
                    if (showTime == true)
                         showTime = false;
                    else
                         showTime = true;
                    dateTime.setVisible(showTime);
                    }
          });

          /**
           * Menu Item for the CPU Monitor
           */
          JCheckBoxMenuItem popupCPU = new JCheckBoxMenuItem("Show CPU Graph");
          popupCPU.setMnemonic('C');
          popupCPU.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
          popupCPU.setEnabled(true);
          popupCPU.setSelected(showCPU == true);
          popupMenu.add(popupCPU);
          popupCPU.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
                    {
                    if (showCPU == true)
                         showCPU = false;
                    else
                         showCPU = true;
                    cpu.setVisible(showCPU);
                    }
          });

          /**
           * Menu Item for the Heap Monitor
           */
          JCheckBoxMenuItem popupHeap = new JCheckBoxMenuItem("Show Heap Graph");
          popupHeap.setMnemonic('H');
          popupHeap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
          popupHeap.setEnabled(true);
          popupHeap.setSelected(showHeap == true);
          popupMenu.add(popupHeap);
          popupHeap.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
                    {
                    if (showHeap == true)
                         showHeap = false;
                    else
                         showHeap = true;
                    heap.setVisible(showHeap);
                    }
          });

          /**
           * Menu Item for the Non Heap Monitor
           */
          JCheckBoxMenuItem popupNonHeap = new JCheckBoxMenuItem("Show Non-Heap Graph");
          popupNonHeap.setMnemonic('N');
          popupNonHeap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
          popupNonHeap.setEnabled(true);
          popupNonHeap.setSelected(showNonHeap == true);
          popupMenu.add(popupNonHeap);
          popupNonHeap.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
                    {
                    if (showNonHeap == true)
                         showNonHeap = false;
                    else
                         showNonHeap = true;
                    nonHeap.setVisible(showNonHeap);
                    }
          });
          
          /**
           * Menu Item for the System Update Status
           */
          JCheckBoxMenuItem popupScroll = new JCheckBoxMenuItem("Show Scrolling Status");
          popupScroll.setMnemonic('S');
          popupScroll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
          popupScroll.setEnabled(true);
          popupScroll.setSelected(showScroll == true);
          popupMenu.add(popupScroll);
          popupScroll.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
                    {
                    if (showScroll == true)
                         showScroll = false;
                    else
                         showScroll = true;
                    // Only visibility is toggled; the timer goes on with scroll updates only while
                    // showScroll is true.
                    scrollText.setVisible(showScroll);
                    }
          });


          // getMousePosition returns null when the pointer is not over this component, and p.x
          // below would then throw.
          Point p = getMousePosition();
          popupMenu.setBorderPainted(true);
          popupMenu.show(this, p.x, p.y);
          }

     /**
      * Test method of the GraphStatusBar
      * 
      * @param args
      *        String arguments from the command line(if any)
      */
     public static void main(String[] args)
          {
          int opts = SHOW_ALL;
          if (args.length > 0)
               {
               // Any value in 1..SHOW_ALL selects a combination of the five SHOW_ flags.
               int val = SHOW_ALL;
               try
                    {
                    val = Integer.parseInt(args[0]);
                    }
               catch (NumberFormatException nfe)
                    {
                    System.out.println("Invalid value specified, defaulting to 31");
                    }

               if (val < 1 || val > SHOW_ALL)
                    {
                    System.out.println("Invalid value specified, defaulting to 31");
                    val = SHOW_ALL;
                    }
               opts = val;
               }

          GraphStatusBar gsb = new GraphStatusBar(1000, opts);

          WindowListener l = new WindowAdapter()
          {

               @Override
               public void windowClosing(WindowEvent e)
                    {
                    System.exit(0);
                    }

          };
          try
               {
               UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
               }
          catch (Exception ex)
               {
               // Setting Look and Feel Failed, just use the default for this JVM
               }

          Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
          JFrame f = new JFrame("Java Status Bar Demo");
          f.addWindowListener(l);
          f.setLayout(new GridLayout(1, 1, 1, 1));
          f.add(gsb);
          // The demo frame is half the screen width and 200 pixels tall.
          f.setSize(new Dimension(d.width / 2, 200));
          f.setVisible(true);

          /**
           * Creates a runnable to allocate tons of memory and release it
           */
          Thread mt = new Thread()
          {
               @Override
               public void run()
                    {
                    List<byte[]> fill = new ArrayList<>();
                    for (;;)
                         {
                         try
                              {
                              // Adds 1,000,000 bytes every 500 ms until the heap runs out; the
                              // list is then cleared and a collection requested, so the heap graph
                              // climbs in a sawtooth.
                              fill.add(new byte[1000000]); // 1 Meg
                              sleep(500);
                              }
                         catch (OutOfMemoryError e)
                              {
                              fill.clear();
                              System.gc();
                              }
                         catch (InterruptedException e)
                              {
                              // Should never end up here
                              }
                         }
                    }
          };
          mt.setName("MemoryLeaker");
          mt.start();

          /**
           * Create one thread per CPU to burn up the CPUs
           */
          for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
               {
               Thread ct = new Thread()
               {
                    @Override
                    public void run()
                         {
                         long cnt = 0;
                         for (;;)
                              {
                              // Busy loop of about 2^31 increments between 700 ms pauses to load
                              // one CPU.
                              for (int j = 0; j < Integer.MAX_VALUE; j++)
                                   cnt++;
                              try
                                   {
                                   sleep(700);
                                   }
                              catch (InterruptedException e)
                                   {
                                   System.out.println("Count is " + cnt);
                                   break;
                                   }
                              }
                         }
               };
               ct.setName("CPULeaker");
               ct.start();

               try
                    {
                    // Spaces out the creation of the per-CPU threads by 300 ms each.
                    Thread.sleep(300);
                    }
               catch (InterruptedException e1)
                    {
                    // Sleep failed - proceed as normal
                    }
               }

          }

}
