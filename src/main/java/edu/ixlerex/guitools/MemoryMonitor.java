package edu.ixlerex.guitools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.swing.JPanel;

/**
 * Class designed to display the current Memory Usage of the JVM running this program. Percentages
 * and values are given in bytes and their respective multiples.
 * 
 * See Also: {@link PercentageGraph}
 */
public class MemoryMonitor extends AbstractMonitor
     {

     /**
      * Reference to the Management component of the running JVM that provides Memory information.
      */
     private MemoryMXBean memoryBean;

     /**
      * Indicates which monitor is being shown; the default is the Heap Memory Monitor
      */
     private int monitorType = HEAP_MONITOR;

     /**
      * The heading for this MemoryMonitor
      */
     private String panelHeading = "Heap Memory";

     /**
      * The PercentageGraph panel where the usage graph will be displayed
      */
     private PercentageGraph pg;

     /**
      * Indicates if the user issued a System.gc() request
      */
     private boolean gcIssued = false;

     /**
      * The current percentage of Heap or Non Heap Memory in use
      */
     private double percentInUse = 0;

     /**
      * Designates the memory monitor as the Heap Memory Monitor
      */
     public static final int HEAP_MONITOR = 1;

     /**
      * Designates the memory monitor as the NON Heap Memory Monitor
      */
     public static final int NON_HEAP_MONITOR = 2;

     /**
      * Constucts and initializes a MemoryMonitor based on type. If the HEAP_MONITOR is requested
      * (this is used for any type other than NON_HEAP_MONITOR), then the panel will respond to a
      * mouse right click issuing a call to System.gc()
      */
     public MemoryMonitor(int type)
          {
          // Any type other than NON_HEAP_MONITOR is treated as a heap monitor with the default
          // heading.
          memoryBean = ManagementFactory.getMemoryMXBean();
          MouseAdapter ma = null;

          if (type == NON_HEAP_MONITOR)
               {
               monitorType = type;
               // Builds the heading "Non Heap Memory" from the default heading.
               panelHeading = new StringBuilder().append("Non ").append(panelHeading).toString();
               }
          else
               /**
                * Add a mouselistener so that when the user right clicks on this instance of the
                * MemoryMonitor the system will call System.gc()
                */
               ma = new MouseAdapter()
               {
                    @Override
                    public void mouseClicked(MouseEvent evt)
                         {
                         if (evt.getButton() == MouseEvent.BUTTON3)
                              {
                              System.gc();
                              // The flag makes the next update show "System.gc() Issued" once in
                              // place of the usage line.
                              gcIssued = true;
                              }
                         }
               };

          pg = new PercentageGraph(panelHeading, "0K", "0K", ma);
          // Only the heap monitor has a mouse handler, so the tooltip tells which panel reacts to
          // a right click.
          if (ma != null)
               pg.setToolTipText("Right Click to Call System.gc()");
          else
               pg.setToolTipText("Non Heap (Class and JVM Data)");
          }

     /**
      * Redraws the monitor with the latest measurements.
      * 
      * See Also: {@link PercentageGraph}
      */
     @Override
     public void update()
          {
          // Hidden graphs skip the MXBean query and the redraw entirely.
          if (pg.isVisible() == false)
               return;

          MemoryUsage usage = null;

          if (monitorType == HEAP_MONITOR)
               usage = memoryBean.getHeapMemoryUsage();
          else
               usage = memoryBean.getNonHeapMemoryUsage();

          long usedMemory = usage.getUsed();
          // getMax returns -1 when the maximum is undefined, which happens for non-heap memory on
          // some JVMs; the committed size is then the total.
          long totalMemory = usage.getMax() < 0 ? usage.getCommitted() : usage.getMax();
          // totalMemory - freeMemory below is simply usedMemory again, so the "used" figure equals
          // getUsed.
          long freeMemory = totalMemory - usedMemory;

          // For example 256 MB used of a 1024 MB max gives 25.0; the label truncates this to a
          // whole number with (int).
          percentInUse = (((double) usedMemory / totalMemory) * 100);

          String top = new StringBuilder().append(format(totalMemory / 1024)).append("K allocated").toString();
          String bottom = new StringBuilder().append(format((totalMemory - freeMemory) / 1024)).append("K used (")
                    .append((int) percentInUse).append("%)").toString();

          if (gcIssued == true)
               {
               bottom = "System.gc() Issued";
               // The flag is cleared right after use, so the message shows for only one refresh.
               gcIssued = false;
               }

          pg.update(percentInUse, top, bottom);
          }

     /**
      * Returns the JPanel that holds the graphical display of current memory usage
      * 
      * @return JPanel holding the display of memory usage
      * @see JPanel
      * @see PercentageGraph
      */
     @Override
     public JPanel getGraphPanel()
          {
          return pg;
          }

     /**
      * Permits the caller to show or hide the graph panel of this MemoryMonitor.
      * 
      * @param val
      *        true to show the graph, false to hide it
      * @see PercentageGraph
      */
     @Override
     public void setVisible(boolean val)
          {
          pg.setVisible(val);
          }

     }
