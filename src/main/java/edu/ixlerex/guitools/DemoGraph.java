/*
 * A demo that drives a DynamicGraph with a counter instead of a measurement. main opens an 800×600
 * window holding the graph panel, and a Swing Timer calls update every 100 ms on the event thread.
 * Each visible update raises the counter by 1 and wraps it to 0 after 500. Closing the window
 * exits the JVM.
 */
package edu.ixlerex.guitools;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class DemoGraph extends AbstractMonitor {
	private DynamicGraph pg;
	private double percent = 0;
	private String cpuString;
	
	
	public DemoGraph() {
		pg = new DynamicGraph("Demo Usage", "Test Value", "0%", 0.0, 100.0, true);
		pg.setFont(new Font("Times New Roman", Font.BOLD, 14));
	}

	public void update() {
		// While the panel is hidden the counter does not advance, so it resumes where it stopped.
		if (!pg.isVisible()) {
			return;
		}

		percent+=1;
		// The sequence runs 1…500, then 0, then 1 again.
		if(percent > 500)
			percent = 0;
		
		pg.update(percent, cpuString, new StringBuilder(String.valueOf(
				((int) percent))).append("%").toString());
	}

	public JPanel getGraphPanel() {
		return pg;
	}


	@Override
	public void setVisible(boolean val) {
		pg.setVisible(val);
	}
	
	
	public static void main(String[] args)
	{
		final DemoGraph graph = new DemoGraph();
		JFrame frame = new JFrame();
		frame.setSize(800,600);
		frame.setLayout(new GridLayout(1,1,1,1));
		
		
		ActionListener l = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{ 
				graph.update();
			}
		};
		
		
		Timer t = new Timer(100,l);
		
		frame.add(graph.getGraphPanel());
		
		WindowListener cl = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		};
		
		
		frame.addWindowListener(cl);
		
		// The timer starts before the frame is shown; update returns early until the panel is
		// visible.
		t.start();
		
		frame.setVisible(true);
	
	}
}
