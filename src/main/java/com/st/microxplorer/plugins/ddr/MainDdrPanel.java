/*
 * Builds the DDR plugin view as a vertical split pane. The board connection panel sits on top, and
 * below it a three-tab pane holds Target, DDR Tuning and DDR Tests. Connection state arrives as a
 * status icon name passed to setConnectionStatus. The checked icon leads to showMenu, which swaps
 * the grayed placeholder tab pane for live tabs holding new target, tuning and tests panels; any
 * other name leads to hideMenu, which can restore the placeholder through disconnectView. Ancestor
 * listeners on the live panels keep ddrTabIsVisible current and clear panels when they leave the
 * hierarchy. lockTab records the selected index and disables the other tabs, and unlockTab later
 * re-enables them on the event dispatch thread.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrUtils;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

/*
 * Main panel JPanel from which all components for the DDR plugin are launch
 */
public class MainDdrPanel extends JPanel implements DdrPluginConstants {
	/**
	 * Public field that no code in this class reads or writes.
	 */
	public IPluginMainPanel parentPanel = null;
	/**
	 * log4j logger handler for the class
	 */
	static final Logger log = Logger.getLogger(MainDdrPanel.class.getName());
	MainDdr creator;
	JPanel panelFullScreen = new JPanel();
	DdrTargetPanel targetPanel;
	DdrTestsPanel testsPanel;
	DdrTuningPanel tuningPanel;
	JPanel tempPanel = new JPanel();
	final BoardConnectionPanel boardConnectionPanel;
	final DataTreatment dataTreatment;
	final JPanel pleaseConnectPanel = new JPanel();
	/**
	 * Starts as a non-checked icon name, so the setConnectionStatus call in initComponents takes
	 * the hideMenu path.
	 */
	protected String connection = "error@2x.png";
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JTabbedPane tabbedPaneEmpty = new JTabbedPane();
	private JPanel targetEmptyPanel = new JPanel(new BorderLayout());
	private JPanel ddrTuningEmptyPanel = new JPanel();
	private JPanel testsEmptyPanel = new JPanel();
	private GroupLayout boardConnectionGroupPanel;
	private AncestorListener tuningPanelAncestorListener;
	private AncestorListener testsPanelAncestorListener;
	private AncestorListener targetPanelAncestorListener;
	/**
	 * Set true when a live panel is added to the displayed hierarchy and false when it is removed;
	 * hideMenu uses it to decide whether to tear down the live tabs when they are not on screen.
	 */
	private boolean ddrTabIsVisible;
	private IPluginMainPanel parentMainPanel;
	/**
	 * Index saved by lockTab and read by unlockTab. It is 0 until lockTab first runs, and -1 if no
	 * tab was selected, which makes unlockTab do nothing.
	 */
	private int tab;
	JPanel topPanel = new JPanel();
	JPanel bottomPanel = new JPanel(new BorderLayout());
	/**
	 * The bottom half is where the placeholder and live tab panes are swapped in and out; the top
	 * half scrolls the connection panel.
	 */
	JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			new JScrollPane(topPanel), bottomPanel);
	JPanel mainPCCPanel;
	/** The path for CubeProgrammer retrieved from CubeIDE **/
	private String cubeProgrammerFromCubeIDE = null;
	/** Embedded output panel for DDR **/
	private transient FeedOutputPanelDdr outputPanel = new FeedOutputPanelDdr();

	/**
	 * Constructor for the panel.
	 *
	 * @param creator
	 *            , a reference to the upper class
	 * @param panelFullScreen
	 *            , a JPanel reference for the full screen
	 */
	public MainDdrPanel(MainDdr creator, JPanel panelFullScreen) {
		super();

		this.creator = creator;
		this.panelFullScreen = panelFullScreen;
		// Both final helpers are created before initComponents, which places boardConnectionPanel
		// into topPanel.
		this.boardConnectionPanel = new BoardConnectionPanel(creator);
		this.dataTreatment = new DataTreatment(creator);
		initComponents();
	}

	/**
	 * Sets the CubeProgrammer path retrieved from CubeIDE and updates the board connection
	 * configuration when a path is given.
	 *
	 * @param cubeProgrammerFromCubeIDE
	 */
	public void setCubeProgrammerPath(String cubeProgrammerFromCubeIDE) {
		// A null path is still stored and logged, but it does not trigger a configuration update.
		this.cubeProgrammerFromCubeIDE = cubeProgrammerFromCubeIDE;
		// Only update the configuration when a path is provided
		if (cubeProgrammerFromCubeIDE != null) {
			// Goes through creator.mainPanel, so this only works once the MainDdr constructor has
			// assigned this panel to its creator.
			createComponent();
		}
		log.info("[DDR PANEL] SETTER - Set cubeProgrammerPath to: " + cubeProgrammerFromCubeIDE);
		outputPanel.printDdrMessage("[DDR PANEL] SETTER - Set cubeProgrammerPath to: " + cubeProgrammerFromCubeIDE);
	}

	/**
	 * @return the CubeProgrammer path retrieved from CubeIDE
	 */
	public String getCubeProgrammerPath() {
		log.info("[DDR PANEL] GETTER - cubeProgrammerPath is: " + cubeProgrammerFromCubeIDE);
		outputPanel.printDdrMessage("[DDR PANEL] GETTER - cubeProgrammerPath is: " + cubeProgrammerFromCubeIDE);
		return cubeProgrammerFromCubeIDE;
	}

	public void createComponent() {
		// Reaches the connection panel through the creator instead of this, so calling it during
		// MainDdr's own initComponents before mainPanel is assigned would throw
		// NullPointerException.
		creator.mainPanel.boardConnectionPanel.updateCubeProgrammerConfig();
	}

	/**
	 * Initialization the panel
	 */
	private void initComponents() {
		UIManager.put("Button.opaque", true);
		// @formatter:off
		URL boardConnectionImage = this.getClass().getResource("/img/boardConnection.png");

		panelFullScreen.setOpaque(false);

		JLabel pleaseConnect = new JLabel("Connect to target board to enable DDR services");

		pleaseConnect.setFont(STFonts.getFONT_XLARGE_BOLD());
		pleaseConnect.setVerticalTextPosition(SwingConstants.BOTTOM);
		pleaseConnect.setHorizontalTextPosition(SwingConstants.CENTER);
		pleaseConnect.setIcon(new ImageIcon(boardConnectionImage));

		pleaseConnectPanel.setLayout(new BoxLayout(pleaseConnectPanel, BoxLayout.X_AXIS));
		pleaseConnectPanel.add(Box.createHorizontalGlue());
		pleaseConnectPanel.add(pleaseConnect);
		pleaseConnectPanel.add(Box.createHorizontalGlue());
		pleaseConnectPanel.setVisible(true);
		pleaseConnectPanel.setOpaque(false);

		/*
		 * tabbedpane without content (when board is disconnected)
		 */
		log.trace("[DDR PANEL] tabbedPane is showing");

		tabbedPaneEmpty.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		// The connect prompt lives inside the first placeholder tab, not directly in bottomPanel.
		targetEmptyPanel.add(pleaseConnectPanel, BorderLayout.CENTER);
		tabbedPaneEmpty.addTab(
				"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>Target</body></html>",
				targetEmptyPanel);
		tabbedPaneEmpty.addTab(
				"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tuning</body></html>",
				ddrTuningEmptyPanel);
		tabbedPaneEmpty.addTab(
				"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tests</body></html>",
				testsEmptyPanel);
		// All three placeholder tabs are disabled so nothing can be opened while no board is
		// connected.
		tabbedPaneEmpty.setEnabledAt(0, false);
		tabbedPaneEmpty.setEnabledAt(1, false);
		tabbedPaneEmpty.setEnabledAt(2, false);
		tabbedPaneEmpty.setTabPlacement(SwingConstants.TOP);
		tabbedPaneEmpty.setVisible(true);

		// At construction nothing is displayed yet, so in hideMenu both isShowing checks are false
		// and testsPanel is null. This call therefore changes nothing, and running it before the
		// split pane is attached is harmless.
		setConnectionStatus(connection);
		mainPCCPanel = new JPanel(new BorderLayout());
		mainPCCPanel.add(mainPanel);
		setLayout(new BorderLayout());
		add(mainPCCPanel, BorderLayout.CENTER);
		topPanel.setBackground(Color.BLACK);
		topPanel.setLayout(new BorderLayout());
		topPanel.add(new JScrollPane(boardConnectionPanel), BorderLayout.CENTER);
		// The placeholder tab pane is the initial content of the bottom half.
		bottomPanel.add(tabbedPaneEmpty);
		boardConnectionPanel.setVisible(false);
		boardConnectionPanel.setVisible(true);
		// @formatter:on
	} // end of initComponents

	/**
	 * Shows the enabled DDR tabs when a board connection is detected.
	 */
	public void showMenu() {
		log.info("[DDR PANEL] showMenu");

		pleaseConnectPanel.setVisible(false);
		bottomPanel.remove(pleaseConnectPanel);
		bottomPanel.add(tabbedPaneEmpty);
		/*
		 * tabbedpane with content (when board is connected)
		 */
		if (tabbedPaneEmpty.isShowing()) {
			targetPanel = new DdrTargetPanel(this);
			testsPanel = new DdrTestsPanel(this);
			tuningPanel = new DdrTuningPanel(this);
			tabbedPane = new JTabbedPane();
			tabbedPane.setFont(STFonts.getFONT_MEDIUM_REGULAR());
			tabbedPane.setTabPlacement(SwingConstants.TOP);
			tabbedPane.addTab("<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>Target</body></html>",
					targetPanel);
			tabbedPane.addTab(
					"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>DDR Tuning</body></html>",
					tuningPanel);
			tabbedPane.addTab(
					"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5>DDR Tests</body></html>",
					testsPanel);
			tabbedPane.setEnabledAt(0, true);
			tabbedPane.setEnabledAt(1, true);
			tabbedPane.setEnabledAt(2, true);
			log.info("[DDR PANEL] Replace current existing component: tabbedPaneEmpty by new component: tabbedPane");
			// Swaps the placeholder for the live pane in bottomPanel, whose BorderLayout puts the
			// added pane in the center.
			bottomPanel.remove(tabbedPaneEmpty);
			bottomPanel.add(tabbedPane);
			// When the tuning tab becomes visible, the DDR IP configuration is checked first, and
			// a modal info dialog is shown if it is not valid. Tabs are then re-enabled via
			// unlockTab in case lockTab disabled them.
			tuningPanelAncestorListener = new AncestorListener() {
				@Override
				public void ancestorMoved(AncestorEvent event) {
				}

				@Override
				public void ancestorAdded(AncestorEvent event) {
					log.trace("[DDR PANEL] tuningPanel has been added");
					/**
					 * Check if DDR configuration is set
					 */
					DdrUtils utiliBox = new DdrUtils();
					IP iPMode;
					iPMode = MxSystem.getMxMcu().getIP("DDR");

					if (utiliBox.isDdrConfigurationValid(iPMode) == true) {
						log.debug("[DDR PANEL] IP DDR config set and valid");
					} else {
						log.debug("[DDR PANEL] IP DDR config not set");
						String info = "<html>" + "Please ensure you have a valid configuration opened"
								+ " with high level DDR settings correctly filled in." + "</html>";
						Object[] options = { "OK" };
						JOptionPane.showOptionDialog(getParent(), info, "DDR Test Suite Info", JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
						log.trace("[DDR PANEL] No expected action here.");
					}

					unlockTab();
					ddrTabIsVisible = true;
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					log.info("[DDR PANEL] tuningPanel has been removed");
					// Clearing only happens while still connected. On the hideMenu path the status
					// has already changed and tuningPanel has already been set to null by
					// disconnectView, so this guard keeps the null field from being dereferenced.
					if ("snk/checked@2x.png".equals(connection)) {
						tuningPanel.informUser();
						tuningPanel.clearTuningPanel();
					}
					ddrTabIsVisible = false;
				}
			};
			tuningPanel.addAncestorListener(tuningPanelAncestorListener);

			testsPanelAncestorListener = new AncestorListener() {
				@Override
				public void ancestorMoved(AncestorEvent event) {
				}

				@Override
				public void ancestorAdded(AncestorEvent event) {
					log.trace("[DDR PANEL] Tests Panel has been added");
					// disconnectView sets testsPanel to null before its queued removal runs, so
					// the listener must check for null on both add and remove.
					if (testsPanel != null) {
						testsPanel.clearTestsPanel();
					}
					unlockTab();
					ddrTabIsVisible = true;
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					log.trace("[DDR PANEL] Tests Panel has been removed");
					if (testsPanel != null) {
						testsPanel.clearTestsPanel();
					}
					ddrTabIsVisible = false;
				}
			};
			testsPanel.addAncestorListener(testsPanelAncestorListener);

			// The target listener only tracks visibility and runs no clean-up.
			targetPanelAncestorListener = new AncestorListener() {
				@Override
				public void ancestorMoved(AncestorEvent event) {
				}

				@Override
				public void ancestorAdded(AncestorEvent event) {
					log.trace("[DDR PANEL] targetPanel has been added");
					ddrTabIsVisible = true;
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					log.trace("[DDR PANEL] targetPanel has been removed");
					ddrTabIsVisible = false;
				}
			};
			targetPanel.addAncestorListener(targetPanelAncestorListener);
		}
		bottomPanel.revalidate();
		bottomPanel.repaint();
		bottomPanel.updateUI();
	}

	/**
	 * Shows the disabled DDR tabs when a board connection is lost.
	 */
	public void hideMenu() {

		// Re-adds the grayed placeholder tabs when the placeholder pane is on screen but its
		// Target content is not visible.
		if (tabbedPaneEmpty.isShowing() && !targetEmptyPanel.isShowing()) {
			tabbedPaneEmpty.addTab(
					"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>Target</body></html>",
					targetEmptyPanel);
			tabbedPaneEmpty.addTab(
					"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tuning</body></html>",
					ddrTuningEmptyPanel);
			tabbedPaneEmpty.addTab(
					"<html><body leftmargin=15 topmargin=8 marginwidth=15 marginheight=5><font color=gray>DDR Tests</body></html>",
					testsEmptyPanel);
			tabbedPaneEmpty.setEnabledAt(0, false);
			tabbedPaneEmpty.setEnabledAt(1, false);
			tabbedPaneEmpty.setEnabledAt(2, false);
		}

		/*
		 * Disconnect view
		 */
		if (tabbedPane.isShowing()) {
			disconnectView();

		} else if (ddrTabIsVisible == false && tabbedPane != null && testsPanel != null) {
			disconnectView();
		}
	}

	public void disconnectView() {
		/*
		 * Replace the component on the event dispatch thread
		 */
		log.info("[DDR PANEL] Replace current existing component: tabbedPane by new component: tabbedPaneEmpty");
		// Only the component swap is queued to the event dispatch thread; the statements after
		// this block run first on the calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// tabbedPane itself is never set to null, so the queued removal still finds
					// the live pane. A NullPointerException raised in this block is caught and not
					// rethrown.
					bottomPanel.remove(tabbedPane);
					pleaseConnectPanel.setVisible(true);
					bottomPanel.add(tabbedPaneEmpty);
					bottomPanel.revalidate();
					bottomPanel.repaint();
					bottomPanel.updateUI();
				} catch (NullPointerException n) {
					n.getStackTrace();
				}
			}
		});
		/**
		 * Drop references to the connected panels
		 */
		testsPanel = null;
		// Setting the panel references to null makes the ancestor listeners skip their clean-up
		// when the deferred removal fires.
		tuningPanel = null;
		targetPanel = null;
		tabbedPane.setVisible(false);
	}

	/**
	 * Stores the connection status and shows or hides the DDR tabs accordingly.
	 *
	 * @param connection
	 *            the connection status icon name
	 */
	protected void setConnectionStatus(String connection) {
		// Stored before dispatching, so listeners fired during showMenu or hideMenu see the new
		// status.
		this.connection = connection;
		if ("snk/checked@2x.png".equals(connection)) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	/**
	 * Disables every tab except the selected one.
	 */
	public void lockTab() {
		// getSelectedIndex returns -1 when no tab is selected, and the guard below then skips
		// locking.
		tab = tabbedPane.getSelectedIndex();
		log.trace("[DDR PANEL] lockTab: " + tab);

		if (tab >= 0) {
			switch (tab) {
			case 0:
				log.info("[DDR PANEL] Target panel is selected]");
				tabbedPane.setEnabledAt(1, false);
				tabbedPane.setEnabledAt(2, false);
				break;
			// Example: with DDR Tuning selected, tab is 1, so Target (0) and DDR Tests (2) are
			// disabled and 1 is kept for unlockTab.
			case 1:
				log.info("[DDR PANEL] DDR Tuning panel is selected]");
				tabbedPane.setEnabledAt(0, false);
				tabbedPane.setEnabledAt(2, false);
				break;
			case 2:
				log.info("[DDR PANEL] DDR Tests panel is selected]");
				tabbedPane.setEnabledAt(0, false);
				tabbedPane.setEnabledAt(1, false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Re-enables the tabs disabled by lockTab.
	 */
	public void unlockTab() {

		/*
		 * Update the tabs on the event dispatch thread
		 */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs later on the event dispatch thread, so it reads tab as it is at that
					// time. It only acts on indexes 0 to 2 while the live pane is showing;
					// otherwise the tabs stay as they are.
					if (tab >= 0 && tab <= 2 && tabbedPane.isShowing()) {
						log.trace("[DDR PANEL] unlockTab: " + tab);

						switch (tab) {
						case 0:
							tabbedPane.setEnabledAt(1, true);
							tabbedPane.setEnabledAt(2, true);
							break;
						case 1:
							tabbedPane.setEnabledAt(0, true);
							tabbedPane.setEnabledAt(2, true);
							break;
						// Example: after locking on DDR Tests, tab is 2, so Target (0) and DDR
						// Tuning (1) are enabled again.
						case 2:
							tabbedPane.setEnabledAt(0, true);
							tabbedPane.setEnabledAt(1, true);
							break;

						default:
							break;
						}
					}
				} catch (NullPointerException n) {
					n.getStackTrace();
				}
			}
		});
	}

}// end of Class
