// Stands in for the CalmeTra host.
package com.calmetra.toolbox;

import com.calmetra.CalmeTraLookup;
import com.calmetra.GCArea;
import com.calmetra.MassSpectrum;
import com.calmetra.MultiChannelDataManager;
import com.calmetra.clic.CLIC;
import com.calmetra.ms.SpectralScanSource;
import com.calmetra.util.GroupAnalysis.GroupAnalysisGenerator;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The main window: Toolbox [image file] makes the image the active one and offers Tools > Group
 * Analysis.
 */
public class Toolbox {

	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			CalmeTraLookup.setActiveMultiChannelDataManager(readImage(Path.of(args[0])));
		}
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("CalmeTra");
			JMenuItem item = new JMenuItem("Group Analysis");
			item.addActionListener(e -> {
				ToolRunnable tool = new GroupAnalysisGenerator();
				tool.setParentWindow(frame);
				tool.run();
				tool.dispose();
			});
			JMenu tools = new JMenu("Tools");
			tools.add(item);
			JMenuBar bar = new JMenuBar();
			bar.add(tools);
			frame.setJMenuBar(bar);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(640, 480);
			frame.setVisible(true);
		});
	}

	/**
	 * Reads an image file: its size line first, then period, shift, tolerance, peak, area and
	 * select lines; # starts a comment.
	 */
	static MultiChannelDataManager readImage(Path file) throws IOException {
		List<MassSpectrum> scans = new ArrayList<>();
		int col2Length = 0;
		int shift = 0;
		double period = 1;
		Point2D.Double tolerance = new Point2D.Double(0.5, 0.5);
		List<GCArea> areas = null;
		List<GCArea> selected = new ArrayList<>();
		for (String line : Files.readAllLines(file)) {
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+", 8);
			switch (w[0]) {
				case "size":
					col2Length = Integer.parseInt(w[2]);
					for (int i = Integer.parseInt(w[1]) * col2Length; i > 0; i--) {
						scans.add(new MassSpectrum());
					}
					break;
				case "period":
					period = Double.parseDouble(w[1]);
					break;
				case "shift":
					shift = Integer.parseInt(w[1]);
					break;
				case "tolerance":
					tolerance = new Point2D.Double(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
					break;
				case "peak":
					scans.get(Integer.parseInt(w[1]) * col2Length + Integer.parseInt(w[2])).add(
					        Double.parseDouble(w[3]), Double.parseDouble(w[4]));
					break;
				case "area":
					if (areas == null) {
						areas = new ArrayList<>();
					}
					areas.add(new GCArea(w[5], w[6].equals("-") ? "" : w[6], new CLIC(null,
					        w.length > 7 ? w[7] : "", null), Integer.parseInt(w[1]), Integer.parseInt(
					                w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
					break;
				case "select":
					selected.add(areas.get(Integer.parseInt(w[1]) - 1));
					break;
				default:
			}
		}
		return new MultiChannelDataManager(new SpectralScanSource(scans), col2Length, period, shift,
		        tolerance, areas, selected);
	}
}
