/*
 * Measures this JVM's CPU use as a percentage of all processors and shows it on a PercentageGraph
 * panel. Each sample reads the process CPU time and subtracts the previous reading. It uses the
 * com.sun OS bean when its proxy can be built, and otherwise sums per-thread CPU times. The CPU
 * and wall-clock baselines are set first in the constructor, and then on every visible update.
 */
package edu.ixlerex.guitools;

import java.awt.Font;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;

import javax.management.MBeanServerConnection;
import javax.swing.JPanel;

public class CPUMonitor extends AbstractMonitor {

	private MBeanServerConnection mbsc;
	private OperatingSystemMXBean osMXBean;
	/**
	 * Stays null when the proxy cannot be created; getCPUUsage then falls back to summing thread
	 * CPU times.
	 */
	private com.sun.management.OperatingSystemMXBean osMBean;
	private ThreadMXBean threadBean;
	private PercentageGraph pg;
	private int numCPU;
	private long lastCPUTime;
	private long lastWCTime;
	private double cpuRelativeValue;
	private String cpuString;

	public CPUMonitor() {
		numCPU = 1;
		lastCPUTime = 0;
		lastWCTime = 0;

		threadBean = ManagementFactory.getThreadMXBean();
		osMXBean = ManagementFactory.getOperatingSystemMXBean();

		mbsc = ManagementFactory.getPlatformMBeanServer();

		numCPU = osMXBean.getAvailableProcessors();
		// Divides by the core count so that full use of every core reads as 100%, not numCPU ×
		// 100%.
		cpuRelativeValue = 1.0 / numCPU;
		cpuString = new StringBuilder(String.valueOf(numCPU)).append(
				numCPU > 1 ? " CPUs" : " CPU").append(" Available").toString();

		try {
			osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
					ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
					com.sun.management.OperatingSystemMXBean.class);
		} catch (IOException e) {
			osMBean = null;
		}

		// Primes lastCPUTime and lastWCTime; the returned value, measured against zero baselines,
		// is discarded.
		getCPUUsage();

		pg = new PercentageGraph("CPU Usage", cpuString, "0%", null);
		pg.setFont(new Font("Times New Roman", Font.BOLD, 14));
	}

	/**
	 * While hidden no sample is taken and the baselines stay put, so the first visible update
	 * averages over the whole hidden span.
	 */
	public void update() {
		if (!pg.isVisible()) {
			return;
		}
		
		double usage = getCPUUsage();
		pg.update(usage, cpuString, new StringBuilder(String.valueOf(
				((int) usage))).append("%").toString());
		// After getCPUUsage, lastCPUTime holds the total just read, so the tooltip shows the
		// cumulative process CPU time.
		pg.setToolTipString(new StringBuilder("Total CPU Usage is ").append(
				formatCPUTime(lastCPUTime)).toString());
	}

	public JPanel getGraphPanel() {
		return pg;
	}

	/**
	 * Returns CPU nanoseconds used since the last call divided by the wall nanoseconds elapsed,
	 * times 100 and then divided by the core count: with 4 cores, 2e9 ns of CPU over 1e9 ns of
	 * wall time gives 200 × 0.25 = 50. It then stores both readings as the next baselines.
	 */
	private double getCPUUsage() {
		long totalCPU = 0;

		if (osMBean == null) {
			// Only threads alive at the moment of the call are counted in this sum.
			long[] allThreads = threadBean.getAllThreadIds();

			for (int j = 0; j < allThreads.length; ++j) {
				totalCPU += threadBean.getThreadCpuTime(allThreads[j]);
			}
		} else {
			totalCPU = osMBean.getProcessCpuTime();
		}

		long time = System.nanoTime();
		long currentTime = time - lastWCTime;
		long cpuDelta = totalCPU - lastCPUTime;
		double cpuPercent = (((double) cpuDelta) / currentTime) * 100;
		cpuPercent *= cpuRelativeValue;

		lastCPUTime = totalCPU;
		lastWCTime = time;
		return cpuPercent;
	}
	

	@Override
	public void setVisible(boolean val) {
		pg.setVisible(val);
	}
}
