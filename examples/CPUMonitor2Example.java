import javax.swing.JFrame;
import javax.swing.Timer;

import edu.ixlerex.guitools.CPUMonitor2;

/**
 * Shows a CPUMonitor2 in a frame; a Swing Timer calls update() once a second, as the class asks.
 * Start it with: java -cp target/classes examples/CPUMonitor2Example.java
 */
public class CPUMonitor2Example {
	public static void main(String[] args) {
		final CPUMonitor2 monitor = new CPUMonitor2(1000);
		JFrame frame = new JFrame("CPUMonitor2 Example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(monitor);
		frame.setSize(300, 150);
		frame.setVisible(true);

		// A Swing Timer runs its action on the event dispatch thread, where update() may safely
		// touch the component.
		new Timer(1000, e -> monitor.update()).start();
	}
}
