package edu.ixlerex.guitools;

import javax.swing.JPanel;

/**
 * Interface to define the abstract methods necessary for a Monitor on a {@link GraphStatusBar}
 * 
 * @see PercentageGraph
 * @see GraphStatusBar
 */
public interface MonitorGraph
     {

     /**
      * Number of seconds per minute
      */
     public final static long SEC_IN_MIN = 60L;

     /**
      * Number of seconds per hour
      */
     public final static long SEC_IN_HOUR = 3600L;

     /**
      * Number of seconds per day
      */
     public final static long SEC_IN_DAY = 86400L;

     /**
      * Number of nanoseconds per millisecond
      */
     public final static long NANOS_PER_MILLI = 1000000L;

     /**
      * Number of milliseconds per second
      */
     public static final long MILLIS_PER_SEC = 1000L;

     /**
      * Number of nanoseconds per second
      */
     public final static long NANOS_PER_SECOND = 1000000000L;

     /**
      * Redraws the monitor with the latest measurements.
      * 
      * @see PercentageGraph
      */
     public void update();

     /**
      * Returns the JPanel that holds the graphical display of the monitored value
      * 
      * @return JPanel holding the display of the monitored value
      * @see JPanel
      * @see PercentageGraph
      */
     public JPanel getGraphPanel();

     /**
      * Permits the caller to show or hide the graph panel of this monitor.
      * 
      * @param val
      *        true to show the graph, false to hide it
      * @see PercentageGraph
      */
     public void setVisible(boolean val);

     }
