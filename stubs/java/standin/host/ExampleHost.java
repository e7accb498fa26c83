package standin.host;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ddr.MainDdr;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Example host: the host application's part, no more. It configures log4j, fills the host's DDR
 * configuration from its data file and opens a window holding the DDR plug-in above the host's
 * output panel. System properties: ddr.config names the data file (stubs/ddr-config.properties by
 * default); ide.programmer runs the host in IDE mode and hands this programmer path to the plug-in.
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		loadConfiguration(Paths.get(System.getProperty("ddr.config", "stubs/ddr-config.properties")));
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(open());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		});
	}

	/**
	 * Fills the MCU's DDR IP: its mode "DDR Type" holds the data file's type, and its parameters
	 * the register values.
	 */
	public static void loadConfiguration(Path dataFile) throws IOException {
		Properties data = new Properties();
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			data.load(reader);
		}
		IP ddr = new IP();
		Mode ddrType = new Mode("DDR Type");
		String type = data.getProperty("type", "").trim();
		if (!type.isEmpty()) {
			ddrType.getModesSet().add(new Mode(type));
		}
		ddr.setMode("DDR Type", ddrType);
		for (String name : new TreeSet<>(data.stringPropertyNames())) {
			if (!"type".equals(name)) {
				ddr.getParameters().put(name, data.getProperty(name).trim());
			}
		}
		MxSystem.getMxMcu().setIP("DDR", ddr);
	}

	/**
	 * Opens the host's window with a new plug-in, on the event dispatch thread.
	 *
	 * @return the plug-in
	 */
	public static MainDdr open() {
		MainDdr mainDdr = new MainDdr();
		JScrollPane output = new JScrollPane(FeedOutputPanelDdr.getOutput());
		output.setBorder(BorderFactory.createTitledBorder("Output"));
		JFrame frame = new JFrame("DDR test suite - example host");
		frame.add(mainDdr, BorderLayout.CENTER);
		frame.add(output, BorderLayout.SOUTH);
		frame.setSize(1280, 900);
		frame.setVisible(true);
		String programmer = System.getProperty("ide.programmer");
		if (programmer != null) {
			mainDdr.getMainPanel().setCubeProgrammerPath(programmer);
		}
		return mainDdr;
	}
}
