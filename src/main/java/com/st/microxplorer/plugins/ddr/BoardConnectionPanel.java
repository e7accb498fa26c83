/*
 * Connects the DDR test tool to a target board and keeps this panel in step with the link. The
 * user picks a serial port and can first load a U-Boot SPL image into the target's SYSRAM through
 * an external programmer CLI. The Connect handler checks the chosen port against a fresh scan,
 * then either queues that load or opens the UART directly. Loading progress and results arrive in
 * programApiInfo, which also opens the UART when loading and linking share a port. Once connected,
 * target replies come back through the update and register methods, which refresh the panel and
 * send edit commands through creator.mainPanel.dataTreatment. Paths, the SYSRAM choice and the
 * USB/UART side are kept in the stm_microxplorer preferences node.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.ipddr.model.DdrGenericParameters;
import com.st.microxplorer.plugins.osutils.OsUtils;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;
import com.st.microxplorer.stobjects.STFileView;
import com.st.microxplorer.util.MXGuiUtils;
import com.st.mtt.programmerapi.ProgApiEvent;
import com.st.mtt.programmerapi.ProgApiEventListener;
import com.st.mtt.programmerapi.ProgrammerApi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.PopupFactory;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;

public class BoardConnectionPanel extends JPanel
		implements ProgApiEventListener, DdrPluginConstants, HyperlinkListener {

	static final Logger log = Logger.getLogger(BoardConnectionPanel.class.getName());

	/**
	 * Reused for every Select file click. Each click resets its filters, start directory and
	 * placeholder name before the chooser is shown, so nothing from an earlier click carries over
	 * except the chooser object itself.
	 */
	private JFileChooser uBootSplFileChooser = new JFileChooser();

	/**
	 * Reused for every Browse click in the settings frame. Like the SPL chooser, it is
	 * reconfigured on each click: filters, start directory, placeholder file and the disabled name
	 * field.
	 */
	private JFileChooser programmerFileChooser = new JFileChooser();

	/**
	 * True once a connection attempt has opened, or queued the opening of, the UART. The Connect
	 * handler uses it to tell a new attempt from a click while a link exists, and every reset path
	 * (abort, disconnect, error, timeout, failed load) sets it back to false.
	 */
	private boolean uartOpened;
	/**
	 * Set only by uartConnected(). programApiInfo reads it to choose between the boot-mode notice
	 * and the programmer error dialog when a load reports failure.
	 */
	private boolean uartConnected;
	/**
	 * Whether Connect must load the SPL into SYSRAM before linking. It is set only while the
	 * SYSRAM box is ticked and an SPL path is known. Unticking clears it, and so does cancelling
	 * the programmer Browse dialog.
	 */
	private boolean flashSRAM;
	/**
	 * Cleared at the start of each connection attempt and set when a progress event reports 100
	 * percent. Once set, later progress events no longer touch the monitor and the success branch
	 * in programApiInfo runs instead.
	 */
	private boolean programmingDone;

	protected MainDdr creator;

	protected JButton connectBtn;
	protected JCheckBox loadFirmwareOnCheckBox;

	private JComboBox sRamComboBox;
	private JComboBox boardConnectionComboBox;

	//variable to keep the current dir from the user
	private String sRamFolderFromUser = "";
	/**
	 * Last directory the SPL chooser was in. It is persisted under DDR_U_BOOT_SPL_DIRECTORY_PATH
	 * and falls back to the user home when nothing is stored or the stored directory no longer
	 * exists.
	 */
	private String uBootSplFolderFromUser = "";
	/**
	 * Both home fields are set to the user.home system property in the constructor and serve only
	 * as chooser start points when no usable stored directory exists.
	 */
	String uBootSplHome = "";
	String STM32CubeProgrammerHome = "";
	/**
	 * Holds the stored programmer file path (read from DDR_CUBE_PROGRAMMER_CLI_PATH) at start, and
	 * the chooser's directory after a Browse approval. The code only tests whether it exists on
	 * disk.
	 */
	private String programmerFolderFromUser = "";
	//variable to store the path of cubeProgrammer when this one is changed from path textfield
	private String pathToProgrammerCLI = "";
	/**
	 * Last committed programmer path read back from preferences. Closing, cancelling or a bad OK
	 * entry restore the path field from it. It stays null until a path has been stored or read.
	 */
	private String storedPathOfProgrammerCLI;
	/**
	 * Path chosen by Browse but not yet committed. OK writes it to preferences. It stays null
	 * until the first Browse approval.
	 */
	private String pendingPathToProgrammerCLI;
	/**
	 * Absolute path of the SPL image to load. An empty value means no file is chosen, which makes
	 * Connect stop with a prompt while SYSRAM loading is ticked.
	 */
	private String pathToUbootSplBin = "";
	/**
	 * Size text taken from the target's info reply, a hex byte count such as 0x20000000.
	 * newDdrFrequency feeds it back unchanged into the rebuilt info line.
	 */
	protected String ddrSize = "";
	private String ddrSizeGBits;
	private String ddrname;
	private String ddrFrequency;
	private File file;
	private JButton selectFileBtn;
	private String register;
	/**
	 * The four dxNdqstr fields each hold the ten-character "0x"-prefixed value last read for that
	 * byte lane's dqstr register.
	 */
	public String dx0dqstrRegister;
	public String dx1dqstrRegister;
	public String dx2dqstrRegister;
	public String dx3dqstrRegister;
	/**
	 * Lane number written into the next dqstr edit command. It grows by one per edit and is reset
	 * to 0 by updateTestResult, so edits go to dx0, dx1, dx2 and so on in arrival order.
	 */
	private int byteIndex = 0;
	/**
	 * testCount, myTestList and testIndex assemble the test list. The header line sets the count
	 * and allocates the array, entries fill it in order, and all three reset once the last entry
	 * arrives.
	 */
	private int testCount;
	private String[] myTestList;
	private int testIndex;
	/**
	 * The two arrow flags are set when a combo's popup opens. addComPort then rebuilds and reopens
	 * that combo with the fresh port list and clears the flag again.
	 */
	private boolean sRamComboBoxArrowBtnIsPressed;
	private boolean comboBoxArrowBtnIsPressed;
	/**
	 * True after the user accepts loading and linking on one port. The Connect handler then does
	 * not open the UART itself; programApiInfo opens it after a successful load.
	 */
	private boolean samePort;
	/**
	 * Records whether the most recent decreaseDecimalValue call actually lowered a step. The step2
	 * branch uses it to decide how far to raise the value.
	 */
	private boolean decrease;
	/**
	 * Set when Connect runs with SYSRAM loading unticked. It is one of the conditions that lets
	 * the connect path open the UART without loading anything first.
	 */
	private boolean sdCard;

	private JLabel boardInfo;
	private JLabel boardInfoLabel;
	private JLabel sysRamLoadingInfoIcon;
	private JLabel ddrInteractiveInfoIcon;

	private JEditorPane ddrInteractiveEditorPane;
	private JPopupMenu ddrInteractivePopup;

	private JLabel targetInfoIcon;
	private JButton settingsBtn;
	private JSeparator verticalSeparator;
	private JSeparator verticalSeparator2;
	private JLabel sRamFlashLabel;
	private JLabel connection;
	private JLabel portSelection;
	private JLabel uartLabel;
	private JLabel usbLabel;
	private JLabel uBootSplPathLabel;
	private JLabel userLabel;
	private JLabel defaultLabel;
	private JTextField uBootSplPathTextField;

	/**
	 * Sink for the user-visible messages: connection, board configuration, register load and
	 * SYSRAM load results.
	 */
	private transient FeedOutputPanelDdr outputPanel;

	protected double frequencyDouble;
	protected String frequencyStringValue;

	/**
	 * Single programmer client for the panel. The panel registers as its listener before each load
	 * and unregisters on each outcome: success, abort or failure.
	 */
	private transient ProgrammerApi programmerApi = new ProgrammerApi();

	private transient ProgressMonitor progressMonitor;
	private JFrame flashProgressFrame;
	private JFrame programmerFrame;
	private WindowAdapter programmerFrameClosing;
	private JButton oKBtn;
	private JButton cancelBtn;
	private JButton browseBtn;
	private String pathOfProgrammer = "";

	private JTextField programmerVersionTF;
	private JTextField programmerTF;
	/**
	 * Event passed once to programApiInfo from the constructor, before any progress monitor
	 * exists.
	 */
	private transient ProgApiEvent mclProgApiEvent = new ProgApiEvent(this, 0, "");
	private transient Thread thread;

	private JLabel foundProgrammer = new JLabel();
	private JLabel programmerWebURL = new JLabel();

	private String stm32CubeProgrammerUrl = "http://www.st.com/stm32cubeprog";
	private String programmerWebAddressString = "<html><a href=\" " + stm32CubeProgrammerUrl
			+ "\"> STM32CubeProgrammer </a></html>";
	private JLabel programmerVersion = new JLabel();

	private transient PopupMenuListener boardConnectionListener;
	private transient PopupMenuListener sRamComboBoxListener;
	private String miniProgVersion;

	/**
	 * Supplies the minimum programmer version that setProgrammerValue asks the programmer API to
	 * find.
	 */
	private transient DdrGenericParameters genericParamAccess;

	/**
	 * errorMessage holds the raw programmer error text. errorMessageFormat accumulates the trimmed
	 * lines built from it and is cleared only by the reset that follows a failed load with a
	 * monitor.
	 */
	private String errorMessage;
	private String errorMessageFormat;

	/**
	 * USB/UART switch for SYSRAM loading. Unselected with the left icon means USB; selected with
	 * the right icon means UART through sRamComboBox.
	 */
	private JToggleButton toggleButton = new JToggleButton("");
	private transient ItemListener itemListener;

	/**
	 * Starts as 100 null slots. The first non-empty scan replaces it with the split port list,
	 * which is why the popup listeners check slot 0 for null before using it.
	 */
	private String[] uartListString = new String[100];
	/**
	 * Number of ports in the last non-empty scan. It stays 0 until a port appears, and the Connect
	 * check only looks at that many entries.
	 */
	private int uartComCount;

	/**
	 * Result of the port check done at each Connect click: true when the selected item appears
	 * among the scanned ports and is not the placeholder.
	 */
	private boolean boardConnectionComPortIsAvailable;
	/**
	 * Handshake with addComPort: Connect clears it, and addComPort sets it on its last line.
	 */
	private boolean comPortListIsRefreshed;
	/**
	 * This flag and ddrTestLoaded are set whenever a tuning or test list line arrives and cleared
	 * by disconnectBoard.
	 */
	private boolean ddrTuningTestLoaded;

	private boolean ddrTestLoaded;

	private String mstrRegister;
	/**
	 * Number of DDR byte lanes relevant for tuning, set by getBusDataWidth: 2 for a 16-bit bus, 4
	 * for a 32-bit bus.
	 */
	private int byteCount;
	private String validFreq;
	/**
	 * Shared by setDdrMode and setEndTuningTestLoaded, so whichever was called last decides what
	 * both getters return.
	 */
	private String ddrMode;
	/**
	 * Decimal value of the register text last parsed by getCurrentBitValue.
	 */
	private int decimalRegisterValue;

	/**
	 * Bit string of the register being edited. getCurrentBitValue sets it without leading zeros,
	 * and updateRegister pads it to 32 characters and splices step bits into it.
	 */
	private String binRegisterFormat;
	private IP iPMode;
	private PopupFactory pf = new PopupFactory();
	private String infoOS;
	private String stLinkDriverLink;
	/**
	 * Cleared by abortTest before it sends the abort command.
	 */
	protected Boolean infiniteTest = false;
	private JTextArea targetInfoTextArea;
	/**
	 * Set by the font-size switch in the constructor. It stays 0 for font sizes outside 7 to 23,
	 * which leaves the separator with no height.
	 */
	private int verticalSeparatorHeight;
	private JPanel pathPanel;

	/**
	 * Stays false until updateCubeProgrammerConfig detects IDE mode. From then on the programmer
	 * path comes from the main panel, and Browse and Cancel are hidden.
	 */
	private boolean isIDE = false;
	/**
	 * Mirrors the SYSRAM checkbox and is persisted under DDR_LOAD_FW_ON_CHECK_BOX, so the choice
	 * survives restarts.
	 */
	private boolean isSysRamSelected = false;
	/**
	 * True means the toggle is on the USB side. It is persisted under DDR_PORT_SELECTION_LEFT.
	 */
	private boolean isLeftSelected = true;
	/**
	 * File names shown in the path fields. The SPL name is persisted under
	 * DDR_U_BOOT_SPL_FILE_NAME, and the programmer one is the full stored path.
	 */
	private String uBootSplStoredName = "";
	private String programmerStoredName = "";

	/**
	 * Builds the whole panel, restores saved choices from preferences and wires every listener.
	 * The creator's mainPanel is read only when a listener fires, but creator itself is needed at
	 * once as the chooser and dialog parent.
	 */
	public BoardConnectionPanel(MainDdr creator) {
		this.creator = creator;
		outputPanel = new FeedOutputPanelDdr();
		OsUtils osNameTest = new OsUtils();
		String osNameString = osNameTest.getOsName();
		log.debug("[DDR PANEL] osNameString: " + osNameString);

		// Picks the driver hint and link used in the DDR Interactive help text. Any OS name other
		// than the three listed gets the same text as Windows.
		switch (osNameString) {
		case "Windows":
			log.debug("[DDR PANEL] operating system: Windows");
			infoOS = "Last ST-Link drivers should be installed: ";
			stLinkDriverLink = "https://www.st.com/en/development-tools/stsw-link009.html";
			break;

		case "Unix":
			log.debug("[DDR PANEL] operating system: Unix");
			infoOS = "Last FW-upgrade drivers should be installed: ";
			stLinkDriverLink =
					"https://www.st.com/content/st_com/en/products/development-tools/software-development-tools/stm32-software-development-tools/stm32-programmers/stsw-link007.html";
			break;

		case "Linux":
			infoOS = "Last FW-upgrade drivers should be installed: ";
			stLinkDriverLink =
					"https://www.st.com/content/st_com/en/products/development-tools/software-development-tools/stm32-software-development-tools/stm32-programmers/stsw-link007.html";
			log.debug("[DDR PANEL] operating system: Linux");
			break;

		default:
			infoOS = "Last ST-Link drivers should be installed: ";
			stLinkDriverLink = "https://www.st.com/en/development-tools/stsw-link009.html";
			break;
		}

		// progressMonitor is still null at this point, so this call skips every monitor branch and
		// only logs the event's result.
		programApiInfo(mclProgApiEvent);
		log.debug("[DDR PANEL] Available data streams declared on the API :");
		toggleButton.setVisible(true);

		// retrieve stored U-Boot SPL and STM32CubeProgrammer paths
		if (Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", "").equals("")) {
			pathToUbootSplBin = "";
		} else {
			pathToUbootSplBin = Preferences.userRoot().node("stm_microxplorer").get("DDR_U_BOOT_SPL_FILE_PATH", "");
			log.debug("[DDR PANEL] pathToUbootSplBin : " + pathToUbootSplBin);
		}
		// A stored programmer path also becomes storedPathOfProgrammerCLI, the value that closing
		// or cancelling the settings frame later falls back to.
		if (Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
			pathToProgrammerCLI = "";
		} else {
			pathToProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
			storedPathOfProgrammerCLI = pathToProgrammerCLI;
			log.trace("[DDR PANEL] storedPathOfProgrammerCLI : " + storedPathOfProgrammerCLI);
		}

		userLabel = new JLabel("User");
		defaultLabel = new JLabel("Default");

		userLabel.setEnabled(false);
		defaultLabel.setEnabled(false);

		JPanel panel = new JPanel();

		panel.setVisible(true);

		sysRamLoadingInfoIcon = new JLabel("");
		sysRamLoadingInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));
		sysRamLoadingInfoIcon.setToolTipText("<html><b>SYSRAM Loading</b> option is used to load U-Boot SPL into SYSRAM before estalishing the DDR Interactive connection</b><br><br>" +
				"<b>Loading steps:</b><br>" +
				"0. Boot pins have to select 'Serial boot mode'<br>" +
				"1. Verify Loading settings   (it may propose you to Install STM32CubeProgrammer if not already installed)<br>" +
				"2. Choose USB or COM port for the Loading<br>" +
				"3. Select the U-Boot SPL file from your build directory<br>" +
				"4. Reset your board before connecting with 'Connect' button on DDR Interactive area</html>");

		ddrInteractiveInfoIcon = new JLabel("");

		ddrInteractiveInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));

		// Built from infoOS and stLinkDriverLink, so the OS switch above must run before this
		// line.
		final String text =
				 "<html>'DDR Test Suite' connects to the target via <b>'DDR interactive'</b> mode embedded in U-Boot SPL module<br>"
						+ "The DDR Interactive mode is available in <b>'Basic Boot'</b> mode U-Boot SPL . Make sure to use U-Boot SPL file with this mode<br><br>"
						+ "<b>Connection steps:</b><br>" + "1. Choose the COM port for the communication with U-Boot SPL module (direct UART, virtual COM port, ...)<br>"
						+ "" + infoOS + " <a href='"
						+ stLinkDriverLink
						+ "'>ST-Link driver</a>.<br>"
						+ "2. Enable SYSRAM loading if U-Boot SPL is not available in Flash memory (eMMC, SDCARD, ...)<br>"
						+ "3. Ensure the boot mode is correct on the target: boot from Flash memory or from SYSRAM. Tune jumpers or 0 ohm if required<br>"
						+ "4. Click on 'Connect'<br>"
						+ "5a. If U-Boot SPL is programmed in Flash memory, reset the platform at this step<br>"
						+ "5b. if U-Boot SPL is loaded in SYSRAM, reset of the platform to be done before the 'Connect'" + "</html>";

		ddrInteractiveEditorPane = new JEditorPane(new HTMLEditorKit().getContentType(), text);
		// The CSS rule makes the HTML body use EDITOR_PANE_FONT in white instead of the editor
		// kit's default style, so the help text matches the rest of the panel.
		String bodyRule = "body {color:" + STGraphicChart.White.getHexaColor()
				+ "; font-family: "
				+ EDITOR_PANE_FONT.getFamily()
				+ "; font-size: "
				+ EDITOR_PANE_FONT.getSize()
				+ "pt; }";
		((HTMLDocument) ddrInteractiveEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
		ddrInteractiveEditorPane.setEditable(false);
		ddrInteractiveEditorPane.setVisible(false);
		ddrInteractiveEditorPane.setContentType("text/html");
		// Opens an activated link in the system browser when the Desktop API is available.
		// Failures only print a stack trace.
		ddrInteractiveEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED
						&& Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (IOException | URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		ddrInteractivePopup = new JPopupMenu();
		ddrInteractivePopup.setBorderPainted(false);
		ddrInteractivePopup.setBackground(EDITOR_PANE_BCKGRND_COLOR);
		ddrInteractivePopup.setForeground(STGraphicChart.White.getColor());
		ddrInteractivePopup.setBorder(EDITOR_PANE_BORDER);
		ddrInteractiveEditorPane.setBackground(EDITOR_PANE_BCKGRND_COLOR);
		ddrInteractiveEditorPane.setForeground(STGraphicChart.White.getColor());
		ddrInteractiveEditorPane.setBorder(EDITOR_PANE_BORDER);
		// Sizes the help popup from the editor pane's font size. For example, 12 pt gives a 440 by
		// 290 popup and a separator height of 150. Sizes outside 7 to 23 match no case and leave
		// the popup 0 by 0.
		int fontSize = ddrInteractiveEditorPane.getFont().getSize();
		int popupWidth=0, popupHeight=0;
		switch(fontSize) {
		case 7:
			popupWidth = 280;
			popupHeight = 160;
			verticalSeparatorHeight = 150;
			break;
		case 8:
			popupWidth = 300;
			popupHeight = 180;
			verticalSeparatorHeight = 150;
			break;
		case 9:
			popupWidth = 360;
			popupHeight = 210;
			verticalSeparatorHeight = 150;
			break;
		case 10:
			popupWidth = 420;
			popupHeight = 240;
			verticalSeparatorHeight = 150;
			break;
		case 11:
			popupWidth = 420;
			popupHeight = 270;
			verticalSeparatorHeight = 150;
			break;
		case 12:
			popupWidth = 440;
			popupHeight = 290;
			verticalSeparatorHeight = 150;
			break;
		case 13:
			popupWidth = 500;
			popupHeight = 310;
			verticalSeparatorHeight = 170;
			break;
		case 14:
			popupWidth = 520;
			popupHeight = 330;
			verticalSeparatorHeight = 170;
			break;
		case 15:
			popupWidth = 540;
			popupHeight = 345;
			verticalSeparatorHeight = 170;
			break;
		case 16:
			popupWidth = 560;
			popupHeight = 365;
			verticalSeparatorHeight = 170;
			break;
		case 17:
			popupWidth = 580;
			popupHeight = 395;
			verticalSeparatorHeight = 180;
			break;
		case 18:
			popupWidth = 590;
			popupHeight = 440;
			verticalSeparatorHeight = 180;
			break;
		case 19:
			popupWidth = 590;
			popupHeight = 455;
			verticalSeparatorHeight = 180;
			break;
		case 20:
			popupWidth = 700;
			popupHeight = 470;
			verticalSeparatorHeight = 210;
			break;
		case 21:
			popupWidth = 700;
			popupHeight = 510;
			verticalSeparatorHeight = 210;
			break;
		case 22:
			popupWidth = 700;
			popupHeight = 530;
			verticalSeparatorHeight = 210;
			break;
		case 23:
			popupWidth = 700;
			popupHeight = 550;
			verticalSeparatorHeight = 210;
			break;
		}
		ddrInteractivePopup.setPopupSize(new Dimension(popupWidth, popupHeight));
		// The popup hides when the pointer leaves the help pane and shows at the pointer when it
		// enters the info icon, so it acts as a hover tooltip that can hold clickable links.
		ddrInteractiveEditorPane.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseExited(MouseEvent evt) {
				ddrInteractiveEditorPane.setVisible(false);
				ddrInteractivePopup.setVisible(false);
			}
		});
		ddrInteractivePopup.add(ddrInteractiveEditorPane);

		ddrInteractiveInfoIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt)
			{
				ddrInteractiveEditorPane.setVisible(true);
				ddrInteractivePopup.show(evt.getComponent(), evt.getX(),evt.getY());
			}
		});

		targetInfoIcon = new JLabel("");
		targetInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));
		targetInfoIcon.setToolTipText("<html><b>Config name</b> is the current DDR configuration applied on the target<br>" +
				"<b>DDR Size</b> is the DDR size detected by U-Boot SPL<br>" +
				"<b>DDR Frequency</b> is the DDR clocking reported by U-Boot SPL</html>");

		//Top panel containing DDR Interactive and sysRAM panels
		JPanel topPanel = new JPanel();

		//layout (grid) for top panel
		GridLayout boardConnectionGridLayout = new GridLayout(1, 2);

		//Panel with 3 rows for "DDR interactive" uses BoxLayout
		JPanel ddrInteractivePanel = new JPanel();
		BoxLayout ddrInteractiveBoxLayout = new BoxLayout(ddrInteractivePanel, BoxLayout.PAGE_AXIS);
		ddrInteractivePanel.setLayout(ddrInteractiveBoxLayout);

		//top sub-panel for "DDR interactive" is using FlowLayout
		JPanel ddrInteractiveTopPanel = new JPanel();
		FlowLayout ddrInteractiveFlowLayout = new FlowLayout();
		ddrInteractiveTopPanel.setLayout(ddrInteractiveFlowLayout);
		JLabel ddrInteractiveLabel = new JLabel("DDR Interactive");
	    ddrInteractiveLabel.setFont(STFonts.getFONT_MEDIUM_BOLD());
	    ddrInteractiveInfoIcon.setFont(STFonts.getFONT_MEDIUM_REGULAR());
	    ddrInteractiveInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));
		ddrInteractiveTopPanel.add(ddrInteractiveLabel);
		ddrInteractiveTopPanel.add(ddrInteractiveInfoIcon);

		//Center sub-panel for "DDR interactive" is using FlowLayout
		JPanel ddrInteractiveCenterPanel = new JPanel();
		TitledBorder connectionTitle = BorderFactory.createTitledBorder("Connection");
		connectionTitle.setTitleFont(STFonts.getFONT_MEDIUM_BOLD());
		ddrInteractiveCenterPanel.setBorder(connectionTitle);
		ddrInteractiveCenterPanel.setLayout(ddrInteractiveFlowLayout);

		DefaultListCellRenderer renderComboBox = new DefaultListCellRenderer();
		renderComboBox.setHorizontalAlignment(SwingConstants.CENTER);
		// Starts with only the "Select COM" placeholder. Real port names fill in when the popup
		// first opens or when Connect rescans.
		boardConnectionComboBox = new JComboBox<>();
		boardConnectionComboBox.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		boardConnectionComboBox.addItem("Select COM");
		boardConnectionComboBox.setRenderer(renderComboBox);

		connectBtn = new JButton("Connect");
		connectBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		// Stays disabled until addComPort sees at least one port, and goes back to disabled when a
		// later scan finds none.
		connectBtn.setEnabled(false);
		ddrInteractiveCenterPanel.add(boardConnectionComboBox);
		ddrInteractiveCenterPanel.add(connectBtn);

		//Bottom sub-panel for "DDR interactive" is using FlowLayout
		JPanel ddrInteractiveBottomPanel = new JPanel();
		TitledBorder statusTitle = BorderFactory.createTitledBorder("Status");
		statusTitle.setTitleFont(STFonts.getFONT_MEDIUM_BOLD());
		ddrInteractiveBottomPanel.setBorder(statusTitle);
		ddrInteractiveBottomPanel.setLayout(ddrInteractiveFlowLayout);
		connection = new JLabel("Not Connected", IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)),
				SwingConstants.RIGHT);
		connection.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		ddrInteractiveBottomPanel.add(connection);

		ddrInteractivePanel.add(ddrInteractiveTopPanel);
		ddrInteractivePanel.add(ddrInteractiveCenterPanel);
		ddrInteractivePanel.add(ddrInteractiveBottomPanel);

		//Panel with 3 rows for "SYSRAM" uses BoxLayout
		JPanel sysRamLoadingPanel = new JPanel();
		BoxLayout sysRamLoadingBoxLayout = new BoxLayout(sysRamLoadingPanel, BoxLayout.PAGE_AXIS);
		sysRamLoadingPanel.setLayout(sysRamLoadingBoxLayout);

		//top sub-panel for "SYSRAM" is using FlowLayout
		JPanel sysRamLoadingTopPanel = new JPanel();
		FlowLayout sysRamLoadingFlowLayout = new FlowLayout();
		sysRamLoadingTopPanel.setLayout(sysRamLoadingFlowLayout);
		loadFirmwareOnCheckBox = new JCheckBox();

		// The stored SYSRAM choice decides the checkbox state and, further down, which loading
		// controls start enabled.
		isSysRamSelected = Preferences.userRoot().node("stm_microxplorer")
				.getBoolean("DDR_LOAD_FW_ON_CHECK_BOX", isSysRamSelected);
		log.trace("[DDR PANEL] loadFirmwareOnCheckBox, isSysRamSelected: " + isSysRamSelected);
		loadFirmwareOnCheckBox.setSelected(isSysRamSelected);

		JLabel myToolTip = new JLabel("Load U-Boot SPL on SYSRAM first");
		myToolTip.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		loadFirmwareOnCheckBox.createToolTip();
		loadFirmwareOnCheckBox.setToolTipText(myToolTip.getText());

		JLabel sysRamLoadingLabel = new JLabel("SYSRAM Loading");
		sysRamLoadingLabel.setFont(STFonts.getFONT_MEDIUM_BOLD());

		sysRamLoadingInfoIcon.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		sysRamLoadingInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));

		settingsBtn = new JButton();
		settingsBtn.setBorderPainted(false);
		settingsBtn.setBorder(null);
		settingsBtn.setFocusPainted(false);
		settingsBtn.setMargin(new Insets(0, 0, 0, 0));
		settingsBtn.setContentAreaFilled(false);
		settingsBtn.setIcon(IconsList.NbEditor.getIcon(STGuiConst.resizeInt(17)));
		settingsBtn.setToolTipText("Connection settings");
		settingsBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());

		sysRamLoadingTopPanel.add(loadFirmwareOnCheckBox);
		sysRamLoadingTopPanel.add(sysRamLoadingLabel);
		sysRamLoadingTopPanel.add(sysRamLoadingInfoIcon);
		sysRamLoadingTopPanel.add(settingsBtn);

		//Center sub-panel for "SYSRAM" is using FlowLayout
		JPanel sysRamLoadingCenterPanel = new JPanel();
		portSelection = new JLabel("Port selection");
		portSelection.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		portSelection.setEnabled(false);
		TitledBorder portSelectionTitle = BorderFactory.createTitledBorder(portSelection.getText());
		portSelectionTitle.setTitleFont(STFonts.getFONT_MEDIUM_BOLD());
		sysRamLoadingCenterPanel.setBorder(portSelectionTitle);
		sysRamLoadingCenterPanel.setLayout(sysRamLoadingFlowLayout);

		usbLabel = new JLabel("USB");
		usbLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		usbLabel.setEnabled(false);
		toggleButton.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		toggleButton.setContentAreaFilled(false);
		toggleButton.setEnabled(false);

		uartLabel = new JLabel("UART");
		uartLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		uartLabel.setEnabled(false);

		sRamComboBox = new JComboBox<>();
		sRamComboBox.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		sRamComboBox.addItem("Select COM");
		sRamComboBox.setRenderer(renderComboBox);
		sRamComboBox.setEnabled(false);

		sysRamLoadingCenterPanel.add(usbLabel);
		sysRamLoadingCenterPanel.add(toggleButton);
		sysRamLoadingCenterPanel.add(uartLabel);
		sysRamLoadingCenterPanel.add(sRamComboBox);

	    //Bottom sub-panel for "SYSRAM" is using FlowLayout
		JPanel sysRamLoadingBottomPanel = new JPanel();
		uBootSplPathLabel = new JLabel("U-Boot SPL file");
		uBootSplPathLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		uBootSplPathLabel.setEnabled(false);
		TitledBorder uBootSplTitle = BorderFactory.createTitledBorder(uBootSplPathLabel.getText());
		uBootSplTitle.setTitleFont(STFonts.getFONT_MEDIUM_BOLD());
		sysRamLoadingBottomPanel.setBorder(uBootSplTitle);
		sysRamLoadingBottomPanel.setLayout(sysRamLoadingFlowLayout);

		selectFileBtn = new JButton("Select file");
		selectFileBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		selectFileBtn.setEnabled(false);
		uBootSplPathTextField = new JTextField();

		// Both home fields point to the user home and serve only as chooser fallbacks.
		uBootSplHome = System.getProperty("user.home");
		STM32CubeProgrammerHome = System.getProperty("user.home");
		uBootSplFolderFromUser = Preferences.userRoot().node("stm_microxplorer")
				.get("DDR_U_BOOT_SPL_DIRECTORY_PATH", uBootSplHome);
		log.trace("[DDR PANEL] - uBootSplFolderFromUser: " + uBootSplFolderFromUser);
		// Reads the programmer file path key with the user home as default, so this value is empty
		// only when an empty string was stored.
		programmerFolderFromUser = Preferences.userRoot().node("stm_microxplorer")
				.get("DDR_CUBE_PROGRAMMER_CLI_PATH", STM32CubeProgrammerHome);
		log.trace("[DDR PANEL] - programmerFolderFromUser: " + programmerFolderFromUser);
		programmerVersionTF = new JTextField();
		programmerTF = new JTextField();
		// When the stored programmer path exists, it is shown in both the path and version fields.
		// The version field gets the real version once setProgrammerValue or the settings frame
		// asks the API.
		if(!"".equals(programmerFolderFromUser)) {
			log.trace("[DDR PANEL] - programmerFolderFromUser is set");
			Path checkDir = Paths.get(programmerFolderFromUser);
			if (!Files.exists(checkDir)) {
				log.info("[DDR PANEL] - The directory does not exist, user home is set");
				programmerTF.setText("No file");
				programmerVersionTF.setText("");
			} else {
				programmerStoredName = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
				log.trace("[DDR PANEL] - programmerStoredName: " + programmerStoredName);
				programmerTF.setText(programmerStoredName);
				programmerVersionTF.setText(programmerStoredName);
			}
			if (programmerFrame != null) {
				programmerFrame.revalidate();
				programmerFrame.repaint();
			}
		} else {
			log.trace("[DDR PANEL] - programmerFolderFromUser is not set");
		}
		// isIDE is still false during construction, because only updateCubeProgrammerConfig sets
		// it, so this block runs each time the panel is built.
		if(!isIDE)
		{
			// Restores the SPL file name from preferences. A missing directory shows "No file" and
			// clears the path, so a SYSRAM connect will ask for a file again.
			if(!"".equals(uBootSplFolderFromUser)) {
				Path checkDir = Paths.get(uBootSplFolderFromUser);
				if (!Files.exists(checkDir)) {
					log.info("[DDR PANEL] - The directory does not exist, user home is set");
					uBootSplPathTextField.setText("No file");
					pathToUbootSplBin = "";
				} else {
					uBootSplStoredName = Preferences.userRoot().node("stm_microxplorer")
							.get("DDR_U_BOOT_SPL_FILE_NAME", "");
					log.trace("[DDR PANEL] - uBootSplStoredName: " + uBootSplStoredName);
					uBootSplPathTextField.setText(uBootSplStoredName);
				}
			} else {
				log.trace("[DDR PANEL] - uBootSplFolderFromUser is not set");
			}
		}

		uBootSplPathTextField.setFont(STFonts.getFONT_MEDIUM_ITALIC());
		uBootSplPathTextField.setBorder(BorderFactory.createEmptyBorder());
		uBootSplPathTextField.setEditable(false);
		uBootSplPathTextField.setEnabled(false);
		uBootSplPathTextField.createToolTip();
		// The tooltip carries the full SPL path, while the field itself shows only the file name.
		uBootSplPathTextField.setToolTipText(pathToUbootSplBin);

		sysRamLoadingBottomPanel.add(selectFileBtn);
		sysRamLoadingBottomPanel.add(uBootSplPathTextField);

		sysRamLoadingPanel.add(sysRamLoadingTopPanel);
		sysRamLoadingPanel.add(sysRamLoadingCenterPanel);
		sysRamLoadingPanel.add(sysRamLoadingBottomPanel);

		JSeparator verticalSeparator = new JSeparator(SwingConstants.VERTICAL);
		// Uses the height chosen by the font-size switch, so the separator grows with larger
		// fonts.
		verticalSeparator.setPreferredSize(new Dimension(1, verticalSeparatorHeight));

		JPanel topLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topLeftPanel.add(ddrInteractivePanel);
		topLeftPanel.add(verticalSeparator);
		topLeftPanel.add(sysRamLoadingPanel);

		JPanel topRightPanel = new JPanel();

		BoxLayout targetBoxLayout = new BoxLayout(topRightPanel, BoxLayout.PAGE_AXIS);
		topRightPanel.setLayout(targetBoxLayout);

		JPanel targetTopPanel = new JPanel();
		FlowLayout targetFlowLayout = new FlowLayout();
		targetTopPanel.setLayout(targetFlowLayout);

		JLabel boardInfoLabel = new JLabel("Target Information");
		boardInfoLabel.setFont(STFonts.getFONT_MEDIUM_BOLD());

		targetInfoIcon.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		targetInfoIcon.setIcon(IconsList.Info.getIcon(STGuiConst.resizeInt(15)));

		topRightPanel.add(targetInfoIcon);

		targetTopPanel.add(boardInfoLabel);
		targetTopPanel.add(targetInfoIcon);

		// Acts as a text holder and is not placed in the layout built here. Each place that sets
		// its text copies it into targetInfoTextArea, which is what the user sees.
		boardInfo = new JLabel("                   ");
		boardInfo.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		boardInfo.setVisible(true);

		topRightPanel.add(targetTopPanel);

		JScrollPane topLeftScrollPane = new JScrollPane(topLeftPanel);

		targetInfoTextArea = new JTextArea(5, 30);
		targetInfoTextArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		targetInfoTextArea.setLineWrap(true);
		targetInfoTextArea.setWrapStyleWord(true);
		targetInfoTextArea.setEditable(false);
		targetInfoTextArea.setBorder(BorderFactory.createEmptyBorder());

		JScrollPane innerTopRightScrollPane = new JScrollPane(targetInfoTextArea);
		innerTopRightScrollPane.setBorder(BorderFactory.createEmptyBorder());
		topRightPanel.add(innerTopRightScrollPane);

		JScrollPane topRightScrollPane = new JScrollPane(topRightPanel);

		JSplitPane boardConnectionSplitPanel =
				new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topLeftScrollPane, topRightScrollPane);
		boardConnectionSplitPanel.setOneTouchExpandable(true);

		topPanel.add(boardConnectionSplitPanel);
		topPanel.setLayout(boardConnectionGridLayout);
		JScrollPane topScrollPane = new JScrollPane(topPanel);

		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(topScrollPane), BorderLayout.CENTER);

		JPanel mainBoardConnectionPanel = new JPanel(new BorderLayout());

		mainBoardConnectionPanel.add(panel);

		this.setLayout(new BorderLayout());
		this.add(mainBoardConnectionPanel, BorderLayout.CENTER);

		//For CubeProgrammer management
		genericParamAccess = new DdrGenericParameters();
		// Minimum version that setProgrammerValue asks the programmer API to locate.
		miniProgVersion = genericParamAccess.getCubeProgrammerMiniVersion();

		oKBtn = new JButton("Ok");
		cancelBtn = new JButton("Cancel");
		browseBtn = new JButton("Browse");

		oKBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		cancelBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		browseBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());

		Border emptyBorder = BorderFactory.createEmptyBorder();
		toggleButton.setBorder(emptyBorder);
		// Restores the USB/UART side. The UART side enables the port combo used for loading, and
		// the USB side keeps it disabled.
		isLeftSelected = Preferences.userRoot().node("stm_microxplorer")
				.getBoolean("DDR_PORT_SELECTION_LEFT", isLeftSelected);

		if (isLeftSelected) {
			// The "left" or "right" tag passed to getIcon is what the rest of the class tests
			// through getIcon().toString(), so each icon change must pass the tag matching the
			// side.
			toggleButton.setIcon(IconsList.ToggleLeft
					.getIcon(STGuiConst.resizeInt(38), STGuiConst.resizeInt(25), "left"));
			sRamComboBox.setEnabled(false);
		} else {
			toggleButton.setIcon(IconsList.ToggleRight
					.getIcon(STGuiConst.resizeInt(38), STGuiConst.resizeInt(25), "right"));
			toggleButton.setSelected(true);
			sRamComboBox.setEnabled(true);
		}

		// Attached only while SYSRAM loading is ticked. Deselecting switches to USB and selecting
		// switches to UART; either change is persisted at once and sets whether the loading port
		// combo is usable.
		itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				int state = itemEvent.getStateChange();
				if (state == ItemEvent.DESELECTED) {
					isLeftSelected = true;

					Preferences.userRoot().node("stm_microxplorer")
							.putBoolean("DDR_PORT_SELECTION_LEFT", isLeftSelected);
					toggleButton.setIcon(IconsList.ToggleLeft
							.getIcon(STGuiConst.resizeInt(38), STGuiConst.resizeInt(25), "left"));
					sRamComboBox.setEnabled(false);
				} else {
					isLeftSelected = false;

					Preferences.userRoot().node("stm_microxplorer")
							.putBoolean("DDR_PORT_SELECTION_LEFT", isLeftSelected);
					toggleButton.setIcon(IconsList.ToggleRight
							.getIcon(STGuiConst.resizeInt(38), STGuiConst.resizeInt(25), "right"));
					sRamComboBox.setEnabled(true);
				}
			}
		};
		// Applies the stored checkbox state to the loading controls. The item listener is attached
		// only in the ticked state and removed when unticked, so ticking and unticking keep at
		// most one attached.
		if (isSysRamSelected) {
			sdCard = false;
			toggleButton.setEnabled(true);
			if (toggleButton.getIcon().toString().contains("right")) {
				sRamComboBox.setEnabled(true);
			} else {
				sRamComboBox.setEnabled(false);
			}
			portSelection.setEnabled(true);
			uBootSplPathLabel.setEnabled(true);
			uartLabel.setEnabled(true);
			usbLabel.setEnabled(true);
			userLabel.setEnabled(true);
			defaultLabel.setEnabled(true);
			uBootSplPathTextField.setEnabled(true);
			connectBtn.setText("Connect");
			selectFileBtn.setEnabled(true);

			// Loading is only marked as wanted when an SPL path is already known; otherwise
			// Connect will first ask for a file.
			if (!"".equals(pathToUbootSplBin)) {
				flashSRAM = true;
			}
			toggleButton.addItemListener(itemListener);
		} else {
			toggleButton.setEnabled(false);
			uBootSplPathTextField.setEnabled(false);
			portSelection.setEnabled(false);
			uBootSplPathLabel.setEnabled(false);
			uartLabel.setEnabled(false);
			usbLabel.setEnabled(false);
			userLabel.setEnabled(false);
			defaultLabel.setEnabled(false);
			flashSRAM = false;
			selectFileBtn.setEnabled(false);
			sRamComboBox.setEnabled(false);
			toggleButton.removeItemListener(itemListener);
		}

		// Ticking shows the loading steps before enabling the controls. Both tick and untick
		// persist the choice under DDR_LOAD_FW_ON_CHECK_BOX.
		loadFirmwareOnCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (loadFirmwareOnCheckBox.isSelected()) {
					isSysRamSelected = true;
					toggleButton.addItemListener(itemListener);
					Preferences.userRoot().node("stm_microxplorer")
							.putBoolean("DDR_LOAD_FW_ON_CHECK_BOX", isSysRamSelected);

					String info =
							"<html>For SYSRAM Loading, you have to do the following steps: <br>"
									+ "&nbsp;&nbsp;&nbsp;Step 0 - Boot pins have to select 'Serial boot mode'<br>"
									+ "&nbsp;&nbsp;&nbsp;Step 1 - <b>HW Reset</b> must be done before the 'Connect' at 'step 5'<br>"
									+ "&nbsp;&nbsp;&nbsp;Step 2 - 'STM32CubeProgrammer' application  have to be set under 'Connection settings' icon.<br>"
									+ "&nbsp;&nbsp;&nbsp;Step 3 - Choose your port COM.<br>"
									+ "&nbsp;&nbsp;&nbsp;Step 4 - Select the U-Boot SPL file.<br>"
									+ "&nbsp;&nbsp;&nbsp;Step 5 - Press on 'Connect' (DDR Interactive) to start the SYSRAM loading.<br></html>";

					Object[] options = {"OK" };
					JOptionPane.showOptionDialog(getParent(), info, "DDR Test Suite Info",
							JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
							options, options[0]);

					sdCard = false;
					toggleButton.setEnabled(true);
					if (toggleButton.getIcon().toString().contains("right")) {
						sRamComboBox.setEnabled(true);
					} else {
						sRamComboBox.setEnabled(false);
					}
					portSelection.setEnabled(true);
					uBootSplPathLabel.setEnabled(true);
					uartLabel.setEnabled(true);
					usbLabel.setEnabled(true);
					userLabel.setEnabled(true);
					defaultLabel.setEnabled(true);
					uBootSplPathTextField.setEnabled(true);
					connectBtn.setText("Connect");
					selectFileBtn.setEnabled(true);

					if (!"".equals(pathToUbootSplBin)) {
						flashSRAM = true;
					}

				} else {
					toggleButton.removeItemListener(itemListener);
					isSysRamSelected = false;
					Preferences.userRoot().node("stm_microxplorer")
							.putBoolean("DDR_LOAD_FW_ON_CHECK_BOX", isSysRamSelected);
					toggleButton.setEnabled(false);
					uBootSplPathTextField.setEnabled(false);
					portSelection.setEnabled(false);
					uBootSplPathLabel.setEnabled(false);
					uartLabel.setEnabled(false);
					usbLabel.setEnabled(false);
					userLabel.setEnabled(false);
					defaultLabel.setEnabled(false);
					flashSRAM = false;
					selectFileBtn.setEnabled(false);
					sRamComboBox.setEnabled(false);
				}
			}
		});

		//SYSRAM loading management: u-boot SPL file selection
		selectFileBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The directory is reread from preferences on every click, so a choice made in
					// an earlier session becomes the start point.
					uBootSplFolderFromUser = Preferences.userRoot().node("stm_microxplorer")
							.get("DDR_U_BOOT_SPL_DIRECTORY_PATH", uBootSplHome);
					log.trace("[DDR PANEL] - uBootSplFolderFromUser: " + uBootSplFolderFromUser);
					File uBootSplDirectory;
					String uBootSplDirectoryPath;
					if ("".equals(uBootSplFolderFromUser)) {
						uBootSplDirectory = new File(new File(uBootSplHome).getCanonicalPath());
						uBootSplDirectoryPath = uBootSplDirectory.getCanonicalPath();
						log.trace("[DDR PANEL] - uBootSplDirectoryPath: " + uBootSplDirectoryPath);
					} else {
						Path checkDir = Paths.get(uBootSplFolderFromUser);
						if (!Files.exists(checkDir)) {
							log.info(
									"[DDR PANEL] - The directory does not exist, user home is set");
							uBootSplDirectory = new File(new File(uBootSplHome).getCanonicalPath());
							uBootSplPathTextField.setText("No file");
							pathToUbootSplBin = "";
							uBootSplPathTextField.setToolTipText(pathToUbootSplBin);
						} else {
							log.info(
									"[DDR PANEL] - The directory exists, keep this directory as default");
							uBootSplDirectory = new File(new File(uBootSplFolderFromUser).getCanonicalPath());
						}
						uBootSplDirectoryPath = uBootSplDirectory.getCanonicalPath();
						log.trace("[DDR PANEL] - uBootSplDirectoryPath: " + uBootSplDirectoryPath);
					}
					// Shows only directories and SPL files, puts "*u-boot-spl*" in the name field
					// as a placeholder, and disables the first text field found in the chooser so
					// the file must be picked from the list.
					uBootSplFileChooser.setFileView(new STFileView());
					uBootSplFileChooser.setAcceptAllFileFilterUsed(false);
					uBootSplFileChooser.resetChoosableFileFilters();
					uBootSplFileChooser.setCurrentDirectory(uBootSplDirectory);
					uBootSplFileChooser.setSelectedFile((new File("*u-boot-spl*")));
					disableTextField(uBootSplFileChooser);
					// Accepts directories and files whose lowercase name contains "u-boot-spl".
					// For example, both "u-boot-spl.stm32" and "U-Boot-SPL.bin" pass.
					uBootSplFileChooser.setFileFilter(new FileFilter() {
						public boolean accept(File filess) {
							return filess.isDirectory()
									|| !filess.isDirectory() && filess.getName().toLowerCase()
											.contains("u-boot-spl");
						}

						public String getDescription() {
							return "U-Boot SPL binary file";
						}
					});

				} catch (IOException e1) {
					new Exception(e1);
				}

				int result = uBootSplFileChooser.showOpenDialog(creator);
				switch (result) {
				// The chooser's directory is persisted even when the chosen file does not exist,
				// so the next click starts there.
				case JFileChooser.APPROVE_OPTION:
					log.debug("[DDR PANEL] Open U-Boot SPL command approved by user.");
					file = uBootSplFileChooser.getSelectedFile();

					pathToUbootSplBin = file.getAbsolutePath();

					uBootSplFolderFromUser = uBootSplFileChooser.getCurrentDirectory().toString();
					Preferences.userRoot().node("stm_microxplorer").put("DDR_U_BOOT_SPL_DIRECTORY_PATH",
							uBootSplFolderFromUser);
					flashSRAM = true;
					if (!Files.exists(Paths.get(pathToUbootSplBin))) {
						JOptionPane.showMessageDialog(creator.panelFullScreen,
								"this U-boot SPL  file does not exist.", "DDR Test Suite Info",
								JOptionPane.ERROR_MESSAGE);
					} else {
						Path p = Paths.get(pathToUbootSplBin);
						String file = p.getFileName().toString();
						log.debug("[DDR PANEL] file: " + file);
						log.debug("[DDR PANEL] pathToUbootSplBin: " + pathToUbootSplBin);
						Preferences.userRoot().node("stm_microxplorer").put("DDR_U_BOOT_SPL_FILE_PATH",
								pathToUbootSplBin);
						// Reading the key back right after writing it returns the path just
						// stored.
						pathToUbootSplBin = Preferences.userRoot().node("stm_microxplorer")
								.get("DDR_U_BOOT_SPL_FILE_PATH", pathToUbootSplBin);

						uBootSplPathTextField.createToolTip();
						uBootSplPathTextField.setToolTipText(pathToUbootSplBin);

						if (!pathToUbootSplBin.isEmpty()) {
							String myString;
							int windowIndex = pathToUbootSplBin.lastIndexOf("\\");
							if (windowIndex > 0) {
								myString = pathToUbootSplBin.substring(windowIndex + 1);
							} else {
								int linuxIndex = pathToUbootSplBin.lastIndexOf("/");
								myString = pathToUbootSplBin.substring(linuxIndex + 1);
							}
							JLabel uBootSplName = new JLabel(myString);

							uBootSplName.setFont(STFonts.getFONT_MEDIUM_ITALIC());

							uBootSplPathTextField.setText(uBootSplName.getText());
							uBootSplStoredName = uBootSplName.getText();
							Preferences.userRoot().node("stm_microxplorer")
									.put("DDR_U_BOOT_SPL_FILE_NAME", uBootSplStoredName);
							log.info("[DDR PANEL] - uBootSplStoredName: " + uBootSplStoredName);
						} else {
							uBootSplPathTextField.setText("");
						}
						creator.setVisible(true);
					}
					break;
				// Cancel restores the last committed SPL path from preferences, so the file chosen
				// before the dialog stays in use.
				case JFileChooser.CANCEL_OPTION:
					log.debug("[DDR PANEL] Open U-Boot SPL command cancelled by user.");
					if (Preferences.userRoot().node("stm_microxplorer")
							.get("DDR_U_BOOT_SPL_FILE_PATH", "").equals("")) {
						pathToUbootSplBin = "";
					} else {
						pathToUbootSplBin = Preferences.userRoot().node("stm_microxplorer")
								.get("DDR_U_BOOT_SPL_FILE_PATH", pathToUbootSplBin);
					}
					break;
				default:
					log.warn("[DDR PANEL] Open U-Boot SPL, this command is not supported.");
					break;
				}
				mainBoardConnectionPanel.revalidate();
				mainBoardConnectionPanel.repaint();
			}
		});
		// Looks up the programmer install when the panel is built; in IDE mode the path instead
		// comes from updateCubeProgrammerConfig.
		if(!isIDE) {
			setProgrammerValue();
		}
		// Single handler for Connect, Abort and Disconnect. After the selected port is checked
		// against a fresh scan, the button text and uartOpened decide which of these actions runs.
		connectBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sdCard = false;

				// Cleared so that the loop below waits until addComPort marks the list as
				// refreshed, which it does on its last line.
				comPortListIsRefreshed = false;

				log.info(
						"[DDR PANEL] Check com port availability before trying to connect/disconnect/abort");
				addComPort(creator.mainPanel.dataTreatment.getComPort());

				while (!comPortListIsRefreshed) {
					log.trace("[DDR PANEL] Checking the port com list");
					uartListString = checkComPort();
				}
				// For example, with the list ["COM3","COM5"] and "COM5" selected, index 0 sets the
				// flag false and index 1 sets it true and stops. When uartComCount is 0 the loop
				// does not run and the flag keeps its previous value, which starts as false.
				if (uartListString != null) {
					for (int i = 0; i < uartComCount; i++) {
						log.info("[DDR PANEL] Current selected port com is: " + boardConnectionComboBox
								.getSelectedItem().toString());
						String currentSelectedPortCom = uartListString[i];

						if (currentSelectedPortCom.equals(
								boardConnectionComboBox.getSelectedItem().toString()) && !currentSelectedPortCom.equals("Select COM")) {
							log.info("[DDR PANEL] Com port: " + boardConnectionComboBox.getSelectedItem().toString() + " is well available.");
							boardConnectionComPortIsAvailable = true;
							break;
						} else {
							boardConnectionComPortIsAvailable = false;
							log.info("[DDR PANEL] Com port: " + boardConnectionComboBox.getSelectedItem().toString() + "  is no more available, conection cannot be done.");
						}
					}
				} else {
					boardConnectionComPortIsAvailable = false;
					log.info("[DDR PANEL] No detected com port.");
					}
				if (boardConnectionComPortIsAvailable) {
					// "Abort" is shown while connecting or after an aborted load. This branch
					// stops the timer, closes the UART and restores the idle UI without sending
					// anything to the target.
					if ("Abort".equals(connectBtn.getText())) {
						log.info("[DDR PANEL] Abort is pressed");
						if (log.isInfoEnabled()) {
							log.info("CONNECT");
						}
						creator.mainPanel.dataTreatment.stopTimer();
						creator.mainPanel.dataTreatment.closeUart();
						loadFirmwareOnCheckBox.setEnabled(true);
						connectBtn.setText("Connect");
						connection.setText("Not Connected");
						connection.setIcon(IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
						creator.mainPanel.setConnectionStatus("error@2x.png");
						boardConnectionComboBox.setEnabled(true);
						boardInfo.setText("");
						targetInfoTextArea.setText(boardInfo.getText());
						uartOpened = false;
					} else {

						// The dialog parts are built up front for the two early stops below: no
						// programmer path, or no SPL file, while SYSRAM loading is ticked.
						JTextArea textArea = new JTextArea();
						textArea.setEditable(false);
						textArea.setLineWrap(true);
						textArea.setWrapStyleWord(true);
						JScrollPane scrollPane = new JScrollPane(textArea);
						JLabel myLabel = new JLabel();

						myLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());


						JDialog dialog;
						JFrame myframe = new JFrame();
						JOptionPane optionPane;
						textArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
						textArea.setBorder(BorderFactory.createEmptyBorder());
						textArea.setBackground(myframe.getBackground());
						JFrame parent = new JFrame();

						optionPane = new JOptionPane(scrollPane, JOptionPane.INFORMATION_MESSAGE);
						optionPane.setPreferredSize(new Dimension(450, 100));

						// Reset on every attempt so that progress from a previous load cannot mark
						// this one as already done.
						uartConnected = false;
						programmingDone = false;
						// Set when SYSRAM is loaded through UART on a port other than the DDR
						// interactive one. That branch queues its own load.
						boolean separatePort = false;

						//If the user ticked SYSRAM Loading checkbox, and pathToProgrammerCLI is empty
						if (loadFirmwareOnCheckBox.isSelected() && ("".equals(pathToProgrammerCLI)))
						{
							log.info("[DDR PANEL] pathToProgrammerCLI: " + pathToProgrammerCLI);
							myLabel.setText("No STM32CubeProgrammer version found/defined. Please use the SYSRAM loading settings to select proper STM32CubeProgrammer version");
							textArea.setText(myLabel.getText());

							dialog = optionPane.createDialog(parent, "DDR Test Suite Info");
							dialog.setIconImage(MXGuiUtils.getApplicationIcon());
							dialog.setResizable(true);
							dialog.setVisible(true);
							return;
						}

						//If the user ticked SYSRAM Loading checkbox, and pathToUbootSplBin is empty
						if (loadFirmwareOnCheckBox.isSelected() && ("".equals(pathToUbootSplBin))) {
							sdCard = false;
							log.trace("[DDR PANEL] pathToUbootSplBin" + pathToUbootSplBin);
							myLabel.setText(
									"Please select U-Boot SPL file to be loaded in SYSRAM before connection");
							textArea.setText(myLabel.getText());

							dialog = optionPane.createDialog(parent, "DDR Test Suite Info");
							dialog.setIconImage(MXGuiUtils.getApplicationIcon());
							dialog.setResizable(true);
							dialog.setVisible(true);
							return;
						}

						// When false, this click starts a new attempt. When true, a link is up or
						// opening, and the else branch treats the click as a disconnect.
						if (!uartOpened) {
							log.trace("[DDR PANEL] uartOpened is not set");

							//In case the checkbox have been ticked, this part is done
							if (flashSRAM) {
								log.trace("[DDR PANEL] flashSRAM is set");

								// Counts as the same port only on the UART side with the loading
								// combo enabled and both combos naming the same port.
								if (boardConnectionComboBox.getSelectedItem().toString()
										.equals(sRamComboBox.getSelectedItem().toString())
										&& sRamComboBox.isEnabled()
										&& (toggleButton.getIcon().toString().contains("right"))) {

									// Tells the data treatment that loading and linking share a
									// port before the user is asked to confirm.
									samePort("Same Port");

									log.info(
											"[DDR PANEL] SYSRAM port com and DDR interactive port com are identical");
									String ddrInteractiveInfo =
											"<html>You are trying to loading the SYSRAM and establish the DDR interactive connection on the same port.<br>"
													+ "This will need to have specific u-boot SPL file with DDR_INTERACTIVE=1 flag.<br><br>"
													+ "If you have this right u-boot SPL file and you want to continue, please select [OK], otherwise select [Cancel]<br>"
													+ "and set differents ports com for SYSRAM loading and DDR interactive connection.<br></html>";

									Object[] options2 = {"OK", "CANCEL" };
									int choice = JOptionPane.showOptionDialog(creator.panelFullScreen,
											ddrInteractiveInfo, "DDR Test Suite Info",
											JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
											null, options2, options2[0]);
									// Choice 0 is OK. Cancel, or closing the dialog, leaves
									// samePort false, so none of the start conditions below hold
									// on the UART side and no port is opened.
									if (choice == 0) {
										log.trace("[DDR PANEL] OK choice");
										samePort = true;
									} else {
										log.trace("[DDR PANEL] CANCEL choice");
										loadFirmwareOnCheckBox.setEnabled(true);
										samePort = false;
									}
								} else if (toggleButton.getIcon().toString().contains("right")) {
									separatePort = true;

									log.info(
											"[DDR PANEL]  SYSRAM port com and DDR interactive port com are different");
									// Disabling the loading combo here also keeps the next check
									// from matching on a samePort value left over from an earlier
									// attempt.
									toggleButton.setEnabled(false);
									sRamComboBox.setEnabled(false);

									// Registers the panel held by mainPanel as the programmer
									// listener, so its programApiInfo receives the load's progress
									// and outcome.
									programmerApi.addListener(creator.mainPanel.boardConnectionPanel);

									flashProgressFrame = new JFrame("");
									flashProgressFrame.setIconImage(MXGuiUtils.getApplicationIcon());
									flashProgressFrame.setLocationRelativeTo(creator.panelFullScreen);

									// The monitor is created on the event queue ahead of the load
									// runnable, and the queue runs them in order, so the monitor
									// exists before progress events start.
									EventQueue.invokeLater(new Runnable() {
										@Override
										public void run() {
											log.info(
													"[DDR PANEL] Create an instance of progressMonitor for SYSRAM loading");
											progressMonitor = new ProgressMonitor(flashProgressFrame,
													"", "", 0, 100);
										}
									});

									if (flashSRAM) {
										EventQueue.invokeLater(new Runnable() {
											@Override
											public void run() {
												// On the UART side the programmer uses the port
												// named in the loading combo; on the USB side it
												// uses the fixed port "usb1".
												String programmerPort = "";
												if (toggleButton.getIcon().toString().contains("right")) {
													programmerPort = sRamComboBox.getSelectedItem().toString();
												} else {
													programmerPort = "usb1";
												}
												log.info("[DDR PANEL] Selected com is: " + programmerPort);

												// Outside the IDE the programmer path comes from
												// preferences, else it is the one found. Inside it,
												// the path comes from the IDE's configured programmer.
												if (!isIDE) {
													storedPathOfProgrammerCLI = Preferences.userRoot()
															.node("stm_microxplorer")
															.get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathToProgrammerCLI);
												} else {
													storedPathOfProgrammerCLI = creator.mainPanel
															.getCubeProgrammerPath();
												}
												programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
												log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
														+ storedPathOfProgrammerCLI);

												loadSTM32Firmware(storedPathOfProgrammerCLI, pathToUbootSplBin,
														programmerPort);
											}
										});
									}
								}
								// Covers an accepted same-port connect and the USB side. It
								// prepares the listener and the progress monitor, and the load
								// itself is queued in the start block below.
								if ((samePort && sRamComboBox.isEnabled())
										|| !toggleButton.getIcon().toString().contains("right")) {

									toggleButton.setEnabled(false);
									sRamComboBox.setEnabled(false);

									programmerApi.addListener(creator.mainPanel.boardConnectionPanel);

									flashProgressFrame = new JFrame("");
									flashProgressFrame.setIconImage(MXGuiUtils.getApplicationIcon());
									flashProgressFrame.setLocationRelativeTo(creator.panelFullScreen);
									EventQueue.invokeLater(new Runnable() {
										@Override
										public void run() {
											log.info(
													"[DDR PANEL] Create an instance of progressMonitor for SYSRAM loading");

											progressMonitor = new ProgressMonitor(flashProgressFrame,
													"", "", 0, 100);
										}
									});
								}
							} else {
								// Without loading, the data treatment is told that the ports are
								// not shared, and the user is asked to reset the board so the SPL
								// starts talking.
								samePort("");
								if(!loadFirmwareOnCheckBox.isSelected()) {
									sdCard = true;
								}
								boardInfo.setForeground(STGraphicChart.Fuchsia.getColor());
								boardInfo.setText("Please reset your board to connect in DDR interactive mode");
								targetInfoTextArea.setText(boardInfo.getText());
							}
							// The attempt goes ahead for any of these: no loading, an accepted
							// same-port load, a separate-port load, or the USB side.
							if (sdCard || samePort || separatePort || !toggleButton.getIcon().toString().contains("right")) {
								uartOpened = true;

								selectFileBtn.setEnabled(false);
								// Queues the load for the USB and same-port cases; the
								// separate-port case already queued its own above.
								if (flashSRAM && !separatePort) {
									EventQueue.invokeLater(new Runnable() {
										@Override
										public void run() {
											String programmerPort = "";
											if (toggleButton.getIcon().toString().contains("right")) {
												programmerPort = sRamComboBox.getSelectedItem().toString();
											} else {
												programmerPort = "usb1";
											}
											log.info("[DDR PANEL] Selected com is: " + programmerPort);
											if (!isIDE) {
												storedPathOfProgrammerCLI = Preferences.userRoot()
														.node("stm_microxplorer")
														.get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathToProgrammerCLI);
											} else {
												storedPathOfProgrammerCLI = creator.mainPanel.getCubeProgrammerPath();
											}
											programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
											log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
													+ storedPathOfProgrammerCLI);
											loadSTM32Firmware(storedPathOfProgrammerCLI, pathToUbootSplBin,
													programmerPort);
										}
									});
								}

								// Sets the link timeout: 10 s on the USB side, 60 s on the UART
								// side unless the port is shared. A shared port is opened later,
								// by programApiInfo once the load has succeeded.
								if (boardConnectionComPortIsAvailable) {
								if (uartOpened) {
								}

								if (toggleButton.getIcon().toString().contains("left")) {
									samePort("");

									log.info("[DDR PANEL] Starting Time Out of 10s for USB connection attempt");
									creator.mainPanel.dataTreatment.updateTimeOut("10");
								}

								if (toggleButton.getIcon().toString().contains("right")
										&& !samePort) {
									log.info("[DDR PANEL] Starting Time Out of 60s for UART connection attempt");
									creator.mainPanel.dataTreatment.updateTimeOut("60");
								}
								log.info(
										"[DDR PANEL] OPEN_COM: " + boardConnectionComboBox.getSelectedItem()
												.toString());
								if (!samePort) {
									creator.mainPanel.dataTreatment.openUart("OPEN_UART",
											boardConnectionComboBox.getSelectedItem().toString());
								}
								boardConnectionComboBox.setEnabled(false);
								loadFirmwareOnCheckBox.setEnabled(false);
								}
								// A false port status puts the button into Abort and shows
								// Connecting. Otherwise the attempt is rolled back so Connect can
								// be pressed again.
								if (!creator.mainPanel.dataTreatment.getComPortStatus()) {
									connectBtn.setText("Abort");
									connection.setText("Connecting");
									connection.setIcon(
											IconsList.OnGoing.getIcon(STGuiConst.resizeInt(20)));
								} else {
									creator.mainPanel.dataTreatment.setComPortStatus(true);
									uartOpened = false;
									boardConnectionComboBox.setEnabled(true);
								}
							}
							if (creator != null) {
								creator.mainPanel.setConnectionStatus("ongoing.png");
							}
						} else {
							// A click while uartOpened is set shows the target, test and tuning
							// panels, and disconnects the board when the port status is false.
							if (creator.mainPanel.targetPanel != null) {
								creator.mainPanel.targetPanel.setVisible(true);
							}
							if (creator.mainPanel.testsPanel != null) {
								log.info("[DDR PANEL] : testsPanel is visible");
								creator.mainPanel.testsPanel.setVisible(true);
							}

							if (creator.mainPanel.tuningPanel != null) {
								creator.mainPanel.tuningPanel.setVisible(true);
							}
							if (!creator.mainPanel.dataTreatment.getComPortStatus()) {
								disconnectBoard(true);
							}
						}
					}
				} else {
					// Shown when the selected port is missing from the fresh scan. If an attempt
					// was in progress ("Abort"), the UI goes back to idle without closing the
					// UART.
					JTextArea textArea = new JTextArea();
					textArea.setEditable(false);
					textArea.setLineWrap(true);
					textArea.setWrapStyleWord(true);
					JScrollPane scrollPane = new JScrollPane(textArea);
					JLabel myLabel = new JLabel();

					myLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());

					new JFrame();
					JDialog dialog;

					textArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
					textArea.setBorder(BorderFactory.createEmptyBorder());
					textArea.setBackground(textArea.getBackground());
					JFrame parent = new JFrame();

					JOptionPane optionPane =
							new JOptionPane(scrollPane, JOptionPane.ERROR_MESSAGE);
					// The dialog size follows the panel font. For example, 12 pt gives 408 by 132
					// pixels.
					optionPane.setPreferredSize(new Dimension(34 * getFont().getSize(), 11 * getFont().getSize()));

					myLabel.setText("Not possible to use the selected com port: " + boardConnectionComboBox.getSelectedItem().toString() + ". It seems that this com port is no more available, please refresh your com port list or check your connection.");
					textArea.setText(myLabel.getText());

					dialog = optionPane.createDialog(parent, "DDR Test Suite Error");
					dialog.setIconImage(MXGuiUtils.getApplicationIcon());
					dialog.setResizable(true);
					dialog.setVisible(true);
					if ("Abort".equals(connectBtn.getText())) {
						connectBtn.setText("Connect");
						connection.setText("Not Connected");
						connection.setIcon(IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
						loadFirmwareOnCheckBox.setEnabled(true);
						boardConnectionComboBox.setEnabled(true);
						boardInfo.setText("");
						targetInfoTextArea.setText(boardInfo.getText());
						uartOpened = false;
					}
				}
			}
		});

		// On opening, rescans the ports with the arrow flag set, so addComPort rebuilds and
		// reopens this combo. The initialized flag stops the rebuild from running again when that
		// reopening fires this listener once more.
		boardConnectionListener = new PopupMenuListener() {
			boolean initialized;

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if (!initialized) {
					initialized = true;
					comboBoxArrowBtnIsPressed = true;
					addComPort(creator.mainPanel.dataTreatment.getComPort());

					// Slot 0 is null until a first non-empty scan has replaced the initial array.
					if(uartListString[0] != null) {
						boardConnectionComboBox
								.setModel(new DefaultComboBoxModel<>(uartListString));
					}
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				initialized = false;
				comboBoxArrowBtnIsPressed = false;
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				initialized = false;
				comboBoxArrowBtnIsPressed = false;
			}
		};
		boardConnectionComboBox.addPopupMenuListener(boardConnectionListener);

		// Same rescan-on-open logic as the connection combo, but it refreshes the combo used for
		// SYSRAM loading.
		sRamComboBoxListener = new PopupMenuListener() {
			boolean initialized;

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if (!initialized) {
					initialized = true;
					sRamComboBoxArrowBtnIsPressed = true;
					addComPort(creator.mainPanel.dataTreatment.getComPort());
					if(uartListString[0] != null) {
						sRamComboBox.setModel(new DefaultComboBoxModel<>(uartListString));
					}
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				initialized = false;
				sRamComboBoxArrowBtnIsPressed = false;
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				initialized = false;
				sRamComboBoxArrowBtnIsPressed = false;
			}
		};
		sRamComboBox.addPopupMenuListener(sRamComboBoxListener);

		// Builds the settings frame on the first click and reuses it afterwards, placing it over
		// the full-screen panel each time it is shown.
		settingsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (programmerFrame == null) {
					createProgrammerFrame();
				}
				programmerFrame.setLocationRelativeTo(creator.panelFullScreen);
				programmerFrame.setVisible(true);

				programmerFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				// A closing listener is added on each opening in place of the previous opening's,
				// which is still there after OK or Cancel, so one is active at a time.
				programmerFrame.removeWindowListener(programmerFrameClosing);
				// Closing with the window cross restores the last committed path outside IDE mode,
				// asks the API for that path's version, hides the frame and removes this listener.
				programmerFrameClosing = new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						log.info("[DDR PANEL] [EXIT] [CROSS]");
						if(!isIDE) {
							if (Preferences.userRoot().node("stm_microxplorer")
									.get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
								pathToProgrammerCLI = "";
							} else {
								log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
										+ storedPathOfProgrammerCLI);
								pathToProgrammerCLI = storedPathOfProgrammerCLI;
							}
							programmerApi.setProgrammerPathToUse(pathToProgrammerCLI);
							programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
							programmerTF.setText(pathToProgrammerCLI);
						}
						programmerFrame.setVisible(false);
						programmerFrame.removeWindowListener(this);
					}
				};
				programmerFrame.addWindowListener(programmerFrameClosing);
			}
		});

		// Outside IDE mode a non-empty path without leading or trailing spaces is accepted. A
		// pending Browse choice is committed to preferences first. If the shown path is then
		// missing on disk, the field falls back to the stored path.
		oKBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				programmerFrame.setVisible(false);
				if(!isIDE)
				{
					log.info("[DDR PANEL] [OK BTN]");
					if (!"".equals(programmerTF.getText()) && !programmerTF.getText().startsWith(" ") && !programmerTF
							.getText().endsWith(" ")) {
						if(pendingPathToProgrammerCLI != null) {
							Preferences.userRoot().node("stm_microxplorer").put("DDR_CUBE_PROGRAMMER_CLI_PATH", pendingPathToProgrammerCLI);
							storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", pendingPathToProgrammerCLI);
						} else {
							storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer")
									.get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
						}

						log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
								+ storedPathOfProgrammerCLI);
						programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
						programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
						String programmerPath = programmerTF.getText();
						Path programmerFilePath = Paths.get(programmerPath);
						boolean fileExists = Files.exists(programmerFilePath);
						if (!fileExists || "".equals(programmerTF.getText())) {
							log.warn("[DDR PANEL] Specified file with given path does not exist");
							log.warn(
									"[DDR PANEL] Set back previous valid STM32CubeProgrammer version if already found and still available");
							if (storedPathOfProgrammerCLI != null) {
								programmerTF.setText(storedPathOfProgrammerCLI);
							}
						} else {
							log.debug("[DDR PANEL] Specified file with given path exists");
						}
					} else {

						// The log message depends on whether the pending path is the empty string.
						// Either way the field is reset to the last stored path.
						if(pendingPathToProgrammerCLI != null && "".contains(pendingPathToProgrammerCLI)) {
							log.info("[DDR PANEL] Empty path because no previous valid version of cubeProgrammer was used");
						} else {
							log.info("[DDR PANEL] Empty path is detected, hence previous valid version of cubeProgrammer is used. Still empty if no more available");
						}
						programmerTF.setText(storedPathOfProgrammerCLI);
					}
				}
			}
		});

		// Cancel drops the field edits and reloads the committed path and its version. An empty
		// result shows the "not found" warning and the download link.
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.debug("[DDR PANEL] [CANCEL BTN]");
				programmerFrame.setVisible(false);
				storedPathOfProgrammerCLI = Preferences.userRoot().node("stm_microxplorer")
						.get("DDR_CUBE_PROGRAMMER_CLI_PATH", "");
				log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
						+ storedPathOfProgrammerCLI);
				programmerApi.setProgrammerPathToUse(storedPathOfProgrammerCLI);
				programmerTF.setText(storedPathOfProgrammerCLI);
				programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());

				if (programmerTF.getText().isEmpty()) {
					foundProgrammer.setIcon(IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(20)));
					programmerWebURL.setText("<html><br>" + programmerWebAddressString);
					foundProgrammer.setText(
							"<html>STM32CubeMX has not found any STM32CubeProgrammer version.<br>Browse to a local installation folder or please install it from this ST web site:<br></html>");
				}
			}
		});

		// Starts the chooser in the stored directory when it exists; otherwise it starts in the
		// user home and the fields show "No programmer".
		browseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					File programmerDirectory;
					if ("".equals(programmerFolderFromUser)) {
						programmerFolderFromUser = Preferences.userRoot()
								.node("stm_microxplorer")
								.get("DDR_CUBE_PROGRAMMER_CLI_PATH ", STM32CubeProgrammerHome);
						programmerDirectory = new File(new File(STM32CubeProgrammerHome).getCanonicalPath());
					} else {
						programmerDirectory = new File(new File(".").getCanonicalPath() + programmerFolderFromUser);
						Path checkDir = Paths.get(programmerFolderFromUser);
						if (!Files.exists(checkDir)) {
							log.info(
									"[DDR PANEL] - The directory does not exist, user home is set");
							programmerDirectory = new File(new File(STM32CubeProgrammerHome).getCanonicalPath());
							programmerTF.setText("No programmer");
							programmerVersionTF.setText("");
						} else {
							log.info(
									"[DDR PANEL] - The directory exists, keep this directory as default");
							programmerDirectory = new File(new File(programmerFolderFromUser).getCanonicalPath());
						}
						String programmerDirectoryPath = programmerDirectory.getCanonicalPath();
						log.trace("[DDR PANEL] - programmerDirectoryPath: " + programmerDirectoryPath);
					}
					programmerFileChooser.setFileView(new STFileView());
					programmerFileChooser.setAcceptAllFileFilterUsed(false);
					programmerFileChooser.resetChoosableFileFilters();
					programmerFileChooser.setCurrentDirectory(programmerDirectory);
					// On Windows only directories and ".exe" files with "CLI" in the name are
					// listed; elsewhere, directories and any name containing
					// "STM32_Programmer_CLI".
					if (OS_NAME.contains("Windows")) {
						programmerFileChooser.setSelectedFile((new File("*.exe")));
					} else {
						programmerFileChooser.setSelectedFile((new File("")));
					}
					disableTextField(programmerFileChooser);
					programmerFileChooser.setFileFilter(new FileFilter() {
						public boolean accept(File filess) {
							if (OS_NAME.contains("Windows")) {
								return filess.isDirectory()
										|| filess.getName().contains("CLI") && !filess.isDirectory() && filess
										.getName().toLowerCase().endsWith(".exe");
							} else {
								return filess.isDirectory()
										|| filess.getName().contains("STM32_Programmer_CLI");
							}
						}

						public String getDescription() {
							if (OS_NAME.contains("Windows")) {
								return "STM32_Programmer_CLI.exe";
							} else {
								return "STM32_Programmer_CLI";
							}
						}
					});
				} catch (IOException e1) {
					new Exception(e1);
				}
				// On approval the chosen file becomes the pending path and is given to the API at
				// once so its version shows. An existing file is also written to
				// DDR_CUBE_PROGRAMMER_CLI_PATH right away, so a later Cancel reloads this new path
				// rather than the old one.
				int result = programmerFileChooser.showOpenDialog(creator);
				if (result == JFileChooser.APPROVE_OPTION) {
					log.debug("[DDR PANEL] [OPEN] [BROWSE_BTN]");
					programmerFolderFromUser = programmerFileChooser.getCurrentDirectory().toString();
					Preferences.userRoot().node("stm_microxplorer").put("DDR_CUBE_PROGRAMMER_CLI_PATH ",
							programmerFolderFromUser);
					log.debug("[DDR PANEL] programmerFolderFromUser: "
							+ programmerFolderFromUser);
					file = programmerFileChooser.getSelectedFile();
					log.debug("[DDR PANEL] file: " + file);
					sRamFolderFromUser = programmerFileChooser.getSelectedFile().getAbsolutePath();

					pendingPathToProgrammerCLI = file.getAbsolutePath();
					log.debug("[DDR PANEL] file.getAbsolutePath(): "
							+ file.getAbsolutePath());
					log.debug("[DDR PANEL] pendingPathToProgrammerCLI = "
							+ pendingPathToProgrammerCLI);

					programmerApi.setProgrammerPathToUse(pendingPathToProgrammerCLI);
					programmerTF.setText(pendingPathToProgrammerCLI);
					programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());

					if (!Files.exists(Paths.get(pendingPathToProgrammerCLI))) {
						if (OS_NAME.contains("Windows")) {
							JOptionPane.showMessageDialog(creator.panelFullScreen,
									"this EXE file does not exist.", "DDR Test Suite Info",
									JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(creator.panelFullScreen,
									"this SH file does not exist.", "DDR Test Suite Info",
									JOptionPane.ERROR_MESSAGE);
						}
					} else {
						Path p = Paths.get(pendingPathToProgrammerCLI);
						p.getFileName().toString();
						log.debug("[DDR PANEL] STM32CubeProgrammer has been manually selected");
						foundProgrammer.setText("The STM32CubeProgrammer has been manually selected");
						programmerWebURL.setText("");
						foundProgrammer.setIcon(IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20)));

						programmerStoredName = pendingPathToProgrammerCLI;
						Preferences.userRoot().node("stm_microxplorer").put("DDR_CUBE_PROGRAMMER_CLI_PATH", programmerStoredName);
						log.trace("[DDR PANEL] - programmerStoredName: " + programmerStoredName);
						creator.setVisible(true);
					}
					programmerFrame.revalidate();
					programmerFrame.repaint();
				} else {
					// Cancelling Browse turns off SYSRAM loading until a file is selected again,
					// and resets pathToProgrammerCLI to the stored value, or to empty when none is
					// stored.
					log.debug("[DDR PANEL] [CANCEL] [BROWSE_BTN]");
					log.debug("[DDR PANEL] Open EXE command cancelled by user.");
					flashSRAM = false;
					if (Preferences.userRoot().node("stm_microxplorer")
							.get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {
						pathToProgrammerCLI = "";
					} else {
						log.debug("[DDR PANEL] storedPathOfProgrammerCLI : "
								+ storedPathOfProgrammerCLI);
						pathToProgrammerCLI = storedPathOfProgrammerCLI;
					}
					log.debug("[DDR PANEL pathToProgrammerCLI: " + pathToProgrammerCLI);
				}
			}
		});
	}


	/**
	 * Stores the raw MSTR reply and derives byteCount from it, so the tuning code knows how many
	 * byte lanes to edit.
	 */
	public void SetMstrRegisterValue(String mstrRegister) {
		log.debug("[DDR PANEL] mstrRegister = " + mstrRegister);
		this.mstrRegister = mstrRegister;
		getBusDataWidth(mstrRegister);
	}

	/**
	 * Returns the lane count derived from MSTR, not the register value.
	 */
	public int GetMstrRegisterValue() {

		return byteCount;
	}

	/**
	 * Reads characters 8 to 15 as eight hex digits and tests bit 12. For example, "00041401" gives
	 * 0x41401; shifted right by 12 that is 0x41, whose low bit is 1, so the bus is 16 bits and
	 * byteCount is 2. "00040401" gives 0x40, bit 0, so byteCount is 4.
	 */
	public void getBusDataWidth(String mstrRegister) {
		this.mstrRegister = mstrRegister;
		int value;
		String stringNoX = mstrRegister;
		stringNoX = stringNoX.substring(8, 16);
		value = Integer.parseInt(stringNoX, 16);
		String binFormat = Integer.toBinaryString(value);
		log.trace("[DDR PANEL] mstrRegisterValue binary: " + binFormat);
		// Converting to a binary string and back gives the same int; the binary text is used only
		// for the trace log.
		int valueInt = Integer.parseInt(binFormat, 2);
		int width = getBitValue(valueInt, 12);
		if (width == 1) {
			log.info("[DDR PANEL] MSTR: Bus Data Width = 16 bits, 2 bytes are relevant for tuning");
			byteCount = 2;
		} else {
			log.info("[DDR PANEL] MSTR: Bus Data Width =  32 bits, 4 bytes are relevant for tuning");
			byteCount = 4;
		}
	}

	//look DQS* value in registers
	public void getRegisterGeneric(String register) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
			}
		creator.mainPanel.dataTreatment.sendCommandToTarget(register, register);
	}

	//parse a register value read from the target and send the detuned dqstr value back
	public void getCurrentRegisterValueFromTarget(String register) {
		this.register = register;
		log.debug("[DDR PANEL] resgister = " + register);

		String stringwithX;
		if (register.contains("zq0cr1")) {
			stringwithX = register.substring(8, 18);
		} else {
			stringwithX = register.substring(10, 20);
		}
		if (register.contains("dx0dqstr")) {
			dx0dqstrRegister = stringwithX;
			log.info("[DDR PANEL] dx0dqstrRegister = " + dx0dqstrRegister);
		}

		if (register.contains("dx1dqstr")) {
			dx1dqstrRegister = stringwithX;
		}

		if (register.contains("dx2dqstr")) {
			dx2dqstrRegister = stringwithX;
		}

		if (register.contains("dx3dqstr")) {
			dx3dqstrRegister = stringwithX;
		}

		// Registers other than the four dqstr ones stop here and are not edited.
		if (!(register.contains("dx0dqstr")) && !(register.contains("dx1dqstr"))
				&& !(register.contains("dx2dqstr")) && !(register.contains("dx3dqstr"))) {
			log.trace("[DDR PANEL] register is not dx0dqstr/dx1dqstr/dx2dqstr/dx3dqstr ");

		} else {

			log.trace("[DDR PANEL] detuningDQSTimingsStep : "
					+ creator.mainPanel.testsPanel.checkDQSTimingMarginsStep);
			// The first field is the three bits 22, 21 and 20 of the value just read, giving a
			// step from 0 to 7.
			int value = getCurrentBitValue(register);

			//DQS_DLY
			int dqsdlyStep = getStep(value, 22, 21, 20);

			// step1 lowers the field by one and leaves it at 0 when it is already 0.
			if (creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step1")) {
				dqsdlyStep = decreaseDecimalValue(dqsdlyStep, 1);

			}

			// step2 works on the value read back after the step1 edit. Adding 2 when the last
			// decrease happened lands one above the original value, or at 7 for an original of 7,
			// and adding 1 when it did not. Example: original 3, step1 writes 2, step2 writes 4.
			// decrease holds whatever the most recent decreaseDecimalValue call left, for either
			// field and any byte.
			if (creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step2")) {
				if (decrease) {
					log.trace("[DDR PANEL] step2: Increase value with 2");
					dqsdlyStep = increaseDecimalValue(dqsdlyStep, 2);
				} else {
					log.trace("[DDR PANEL] step2: Increase value with 1");
					dqsdlyStep = increaseDecimalValue(dqsdlyStep, 1);
				}
			}

			// Writes the first field at string indices 9 to 11. In the 32-character string, index
			// i holds bit 31 minus i, so indices 9 to 11 are bits 22 to 20.
			binRegisterFormat = updateRegister(dqsdlyStep, 9, 12);

			//DQSN_DLY
			int dqsndlyStep = getStep(value, 25, 24, 23);

			if (creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step1")) {
				log.info("[DDR PANEL] step1: Decrease value");
				dqsndlyStep = decreaseDecimalValue(dqsndlyStep, 1);
			}

			if (creator.mainPanel.testsPanel.checkDQSTimingMarginsStep.equals("step2")) {
				if (decrease) {
					log.trace("[DDR PANEL] step2: Increase value with 2");
					dqsndlyStep = increaseDecimalValue(dqsndlyStep, 2);
				} else {
					log.trace("[DDR PANEL] step2: Increase value with 1");
					dqsndlyStep = increaseDecimalValue(dqsndlyStep, 1);
				}
			}

			// The 32-bit string becomes an int and then lowercase hex without leading zeros. For
			// example, with only bits 22 and 20 set, this gives 0x500000, and byte 0 is sent as
			// "edit dx0dqstr 0x500000".
			register = updateRegister(dqsndlyStep, 6, 9);
			register = hexaFormat(decimalFormat(register));

			// The lane in the command comes from byteIndex, not from the register name, so dqstr
			// replies must be handled in lane order.
			creator.mainPanel.dataTreatment.sendCommandToTarget("edit",
					"edit dx" + byteIndex + "dqstr 0x" + register);
			byteIndex++;
		}
	}

	// replaces the 3 characters [start, end) of the 32-bit binary register string with the step bits
	String updateRegister(int step, int start, int end) {
		log.trace("[DDR PANEL] decimal value step = " + step);
		String binFormat = Integer.toBinaryString(step);
		log.trace("[DDR PANEL] step = " + step + " value binary: " + binFormat);
		// Left-pads the step to three bits: step 2 gives "10", which becomes "010". A step above 7
		// would give four characters and make this substring call throw.
		binFormat = "000".substring(binFormat.length()) + binFormat;
		log.trace(
				"[DDR PANEL] step = " + step + " value binary format 3 bits view: " + binFormat);
		Integer.parseInt(binFormat, 2);
		log.trace("[DDR PANEL] binRegisterFormat: " + binRegisterFormat);
		// Left-pads to 32 characters. For example, a 23-character bit string gets nine leading
		// zeros, so indices match bit positions as 31 minus i.
		binRegisterFormat =
				"00000000000000000000000000000000".substring(binRegisterFormat.length())
						+ binRegisterFormat;
		log.trace("[DDR PANEL] binRegisterFormat with 0 padding: " + binRegisterFormat);
		String startString = binRegisterFormat.substring(0, start);
		log.trace("[DDR PANEL] start: " + start);
		String endString = binRegisterFormat.substring(end, binRegisterFormat.length());
		log.trace("[DDR PANEL] end: " + end);
		String[] myBit = new String[binFormat.length()];

		// The loop stores the bits reversed (myBit[0] is the lowest bit), and the concatenation
		// below reverses them again, so the field is written highest bit first. For example, step
		// 5 puts "101" at the given indices.
		for (int i = binFormat.length() - 1; i >= 0; --i) {
			log.trace("[DDR PANEL]  i = " + i);
			myBit[i] = String.valueOf(
					Integer.parseInt(String.valueOf(binFormat.charAt(binFormat.length() - 1 - i))));
			log.trace("[DDR PANEL]  Bit[" + i + "] = " + myBit[i]);
		}

		String myString = startString + myBit[2] + myBit[1] + myBit[0] + endString;
		log.trace("[DDR PANEL] myString: " + myString);
		register = myString;
		return register;
	}

	@SuppressWarnings("unused")
	public int decimalFormat(String register) {

		int decimalValue = Integer.parseInt(register, 2);
		log.trace("[DDR PANEL] decimalValue: " + decimalValue);
		return decimalValue;
	}

	@SuppressWarnings("unused")
	public String hexaFormat(int decimalValue) {

		register = Integer.toHexString(decimalValue);
		log.trace("[DDR PANEL] new register: " + register);
		return register;
	}

	@SuppressWarnings("unused")
	public int decreaseDecimalValue(int step, int valueToDecrease) {
		if (0 < step) {
			step = step - valueToDecrease;
			decrease = true;
		} else {
			decrease = false;
			log.warn("[DDR PANEL] The value is already at the lowest value");
		}
		return step;
	}

	@SuppressWarnings("unused")
	public int increaseDecimalValue(int step, int valueToInc) {
		// Only a step below 7 is raised, and never above 7. A step of 7 comes back unchanged.
		if (step < 7) {
			step = Math.min(step + valueToInc, 7);
		} else {
			log.warn("[DDR PANEL] The value is already at the highest value");
		}
		return step;
	}

	/**
	 * Uses the same ten-character slice as getCurrentRegisterValueFromTarget. Integer.decode reads
	 * the "0x" prefix, and the unpadded bit string is kept in binRegisterFormat for
	 * updateRegister.
	 */
	public int getCurrentBitValue(String register) {

		log.trace("[DDR PANEL] register = " + register);
		String stringwithX;
		if (register.contains("zq0cr1")) {
			stringwithX = register.substring(8, 18);
		} else {
			stringwithX = register.substring(10, 20);
		}
		decimalRegisterValue = Integer.decode(stringwithX);
		log.trace("[DDR PANEL] decimalRegisterValue = " + decimalRegisterValue);
		binRegisterFormat = Integer.toBinaryString(decimalRegisterValue);
		log.trace(register + " value binary: " + binRegisterFormat);
		int valueInt = Integer.parseInt(binRegisterFormat, 2);
		log.trace("valueInt = " + valueInt);

		return valueInt;
	}

	/**
	 * Builds a step with bit3 as the high bit. For example, if bits 22, 21 and 20 are 1, 0 and 1,
	 * the result is "101", which is 5.
	 */
	public int getStep(int valueInt, int bit3, int bit2, int bit1) {
		//build a 3-bit value from the given bit positions
		int valueBit1 = getBitValue(valueInt, bit1);
		log.trace("[DDR PANEL] binary representation for bit1 = " + valueBit1);

		int valueBit2 = getBitValue(valueInt, bit2);
		log.trace("[DDR PANEL] binary representation for bit2 = " + valueBit2);

		int valueBit3 = getBitValue(valueInt, bit3);
		log.trace("[DDR PANEL] binary representation for bit3 = " + valueBit3);

		String myString = String.valueOf(valueBit3) + String.valueOf(valueBit2) + String.valueOf(valueBit1);
		log.trace("[DDR PANEL] myString = " + myString);

		int decimalValue = Integer.parseInt(myString, 2);
		log.trace("[DDR PANEL] bit = " + decimalValue);

		return decimalValue;
	}

	public int getByteCount() {
		log.trace("[DDR PANEL]  byteCount = " + byteCount);
		return byteCount;
	}

	/**
	 * Returns bit k of n; for example, n = 0x41401 and k = 12 give 1.
	 */
	public int getBitValue(int n, int k) {
		log.trace("[DDR PANEL] n: " + n);
		log.trace("[DDR PANEL] k: " + k);
		log.trace("[DDR PANEL] n >> k: " + (n >> k));
		log.trace("[DDR PANEL] (n >> k) & 1: " + ((n >> k) & 1));
		return (n >> k) & 1;

	}

	/**
	 * Both flags are set when a tuning or test list line arrives and are cleared by
	 * disconnectBoard.
	 */
	public boolean getTuningTestStatus() {
		return ddrTuningTestLoaded;
	}

	public boolean getTestsStatus() {
		return ddrTestLoaded;
	}


	public void disconnectBoard(boolean pollingRequest) {
		log.info("[DDR PANEL] Disconnect requested: " + pollingRequest);
		// The tuning timer is stopped first. The UART is closed when the button shows
		// "Disconnect", that is, when a link was established, or "Connecting", when its port was
		// opened for a loaded board.
		if (creator.mainPanel.tuningPanel != null) {
			creator.mainPanel.tuningPanel.stopTuningTimer(creator.mainPanel.tuningPanel.getActiveTuningTimer());
		}

		ddrTuningTestLoaded = false;
		ddrTestLoaded = false;
		if ("Disconnect".equals(connectBtn.getText()) || "Connecting".equals(connectBtn.getText())) {
			creator.mainPanel.dataTreatment.stopTimer();
			creator.mainPanel.dataTreatment.closeUart();
		}

		// The loading controls come back only when SYSRAM loading is ticked. The port combo
		// follows the toggle side, and the file button follows the checkbox.
		if(loadFirmwareOnCheckBox.isSelected()) {
			toggleButton.setEnabled(true);
			if (toggleButton.getIcon().toString().contains("right")) {
				sRamComboBox.setEnabled(true);
			} else {
				sRamComboBox.setEnabled(false);
			}
		}

		loadFirmwareOnCheckBox.setEnabled(true);

		if(loadFirmwareOnCheckBox.isSelected()) {
			selectFileBtn.setEnabled(true);
		} else {
			selectFileBtn.setEnabled(false);
		}

		connectBtn.setText("Connect");
		connection.setText("Not Connected");
		connection.setIcon(IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
		creator.mainPanel.setConnectionStatus("error@2x.png");
		boardConnectionComboBox.setEnabled(true);
		boardInfo.setText("");
		targetInfoTextArea.setText(boardInfo.getText());
		uartOpened = false;
	}


	/**
	 * Marks the UI as loading and pauses 2 s on the calling thread; the Connect handler calls this
	 * from the event queue. Then it runs the programmer on a new thread. Progress and the outcome
	 * come back through programApiInfo.
	 */
	public void loadSTM32Firmware(String pathToProgrammerCLI, String pathToUbootSplBin,
			String comPort) {
		log.debug("[DDR PANEL] Loading STM32 Firmwares");
		log.info("[DDR PANEL] PathToProgrammerCLI = " + pathToProgrammerCLI);
		log.debug("[DDR PANEL] PathToubootbin = " + pathToUbootSplBin);
		log.debug("[DDR PANEL] ComPort = " + comPort);

		connectBtn.setText("Loading");
		boardInfo.setText("Loading");
		targetInfoTextArea.setText(boardInfo.getText());
		connectBtn.setEnabled(false);
		log.debug("[DDR PANEL] Ticket 43267 (Workaround) sleeping start");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
			log.error("[DDR PANEL] exception: " + ex);
			Thread.currentThread().interrupt();
		}
		log.debug("[DDR PANEL] Ticket 43267 (Workaround) sleeping stop");
		thread = new Thread() {
			public void run() {
				log.debug("[DDR PANEL] Call programmerApi.executeProgrammingCommand()");
				programmerApi.executeProgrammingCommand(pathToUbootSplBin, comPort);
			}
		};
		log.info("[DDR PANEL] Start thread for SYSRAM loading");
		thread.start();
		log.info("[DDR PANEL] Interrupt thread for SYSRAM loading");
		thread.interrupt();
	}

	/**
	 * Searches for a button by descending only into the first child that is a Container. It
	 * returns null when that path holds no button, without trying the other children.
	 */
	private static JButton getButtonSubComponent(Container container) {
		if (container instanceof JButton) {
			return (JButton) container;
		} else {
			Component[] components = container.getComponents();
			for (Component component : components) {
				if (component instanceof Container) {
					return getButtonSubComponent((Container) component);
				}
			}
		}
		return null;
	}

	/**
	 * Interface method that does nothing. The help pane's links are handled by the anonymous
	 * listener attached to it in the constructor.
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
	}

	/**
	 * Runs one target command on its own thread so the caller does not wait for the data
	 * treatment.
	 */
	public class SendCommandToTarget extends Thread {
		String commandType;
		String cmd;

		SendCommandToTarget(String commandType, String cmd) {
			this.commandType = commandType;
			this.cmd = cmd;
		}

		public void run() {
			creator.mainPanel.dataTreatment.sendCommandToTarget(commandType, cmd);
		}
	}

	/**
	 * Called once the link is up. It marks the panel connected, starts polling, then sends info,
	 * step 3, print mstr, tuning help and test help in that order, with 200 ms between commands.
	 */
	public void uartConnected() {
		log.info("[DDR PANEL] Uart is connected");
		uartConnected = true;
		connection.setText("Connected");
		connection.setIcon(IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20)));
		creator.mainPanel.setConnectionStatus("snk/checked@2x.png");
		connectBtn.setText("Disconnect");
		boardConnectionComboBox.setEnabled(false);
		uartOpened = true;
		startUartPolling();
		creator.mainPanel.dataTreatment.sendCommandToTarget("info", "info");
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		creator.mainPanel.dataTreatment.sendCommandToTarget("step 3", "step 3");
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		creator.mainPanel.dataTreatment.sendCommandToTarget("print mstr", "print mstr");
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		creator.mainPanel.dataTreatment.sendCommandToTarget("tuning help", "tuning help");
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		creator.mainPanel.dataTreatment.sendCommandToTarget("test help", "test help");
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		outputPanel.printDdrMessage("DDR Test Suite connected to target board");
	}

	/**
	 * Resets the UI after a link error. The UART is not closed here, and the loading controls are
	 * not re-enabled.
	 */
	public void uartError() {
		log.info("[DDR PANEL] Uart is disconnected due to error ");
		connectBtn.setText("Connect");
		connection.setText("Not Connected");
		connection.setIcon(IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
		creator.mainPanel.setConnectionStatus("error@2x.png");
		loadFirmwareOnCheckBox.setEnabled(true);
		boardConnectionComboBox.setEnabled(true);
		boardInfo.setText("  ");
		targetInfoTextArea.setText(boardInfo.getText());
		uartOpened = false;
	}

	/**
	 * Closes the UART after a connection timeout and re-enables the loading controls. Loading is
	 * marked as wanted again when an SPL path is known, so the next Connect retries the load.
	 */
	public void uartTimeOut() {
		log.info("[DDR PANEL] UartTimeOut");
		boardInfo.setText("");
		targetInfoTextArea.setText(boardInfo.getText());

		creator.mainPanel.dataTreatment.closeUart();

		connection.setText("Not Connected");
		connection.setIcon(IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
		creator.mainPanel.setConnectionStatus("error@2x.png");
		connectBtn.setText("Connect");
		selectFileBtn.setEnabled(true);
		loadFirmwareOnCheckBox.setEnabled(true);

		if (!"".equals(pathToUbootSplBin)) {
			flashSRAM = true;
		}
		boardConnectionComboBox.setEnabled(true);
		uartOpened = false;
		sRamComboBox.setEnabled(true);
		toggleButton.setEnabled(true);

	}

	/**
	 * Takes a comma-separated port list. For example, "COM3,COM5" gives uartComCount 2 and the
	 * list ["COM3","COM5"]. A combo whose arrow flag is set is rebuilt and reopened, and Connect
	 * is enabled.
	 */
	public void addComPort(String stringValue) {
		log.info("[DDR PANEL] Add com port: " + stringValue);
		if (!("".equals(stringValue))) {
			log.debug("[DDR PANEL] At least one port com has been found");
			uartComCount = 0;

			for (String uartCom : stringValue.split(",")) {
				log.debug("uartCom: " + uartCom);
				uartComCount++;
			}

			uartListString = stringValue.split(",");
			if (sRamComboBoxArrowBtnIsPressed) {
				log.trace("[DDR PANEL] sRamComboBox showPopup");
				sRamComboBox.removeAllItems();
				if (uartListString != null) {
					sRamComboBox.setModel(new DefaultComboBoxModel<>(uartListString));
				}
				sRamComboBox.showPopup();
				sRamComboBoxArrowBtnIsPressed = false;
			}

			if (comboBoxArrowBtnIsPressed) {
				log.trace("[DDR PANEL]boardConnectionComboBox showPopup");
				boardConnectionComboBox.removeAllItems();
				if (uartListString != null) {
					boardConnectionComboBox.setModel(new DefaultComboBoxModel<>(uartListString));
				} else {
					log.trace("[DDR PANEL]uartListString is null, do not set the model");
				}

				boardConnectionComboBox.showPopup();
				comboBoxArrowBtnIsPressed = false;
			}

			connectBtn.setEnabled(true);
		} else {
			log.info("[DDR PANEL] No detected com port");

			// An empty scan while a real port is selected clears the connection combo. The
			// placeholder is put back only when the previous list had one entry, by reusing that
			// array for both combos.
			if (!"Select COM".equals(boardConnectionComboBox.getSelectedItem().toString())) {
				DefaultComboBoxModel<String> model =
						(DefaultComboBoxModel<String>) boardConnectionComboBox.getModel();
				model.removeAllElements();

				if (uartListString.length == 1) {
					uartListString[0] = "Select COM";
					boardConnectionComboBox.setModel(new DefaultComboBoxModel<>(uartListString));
					sRamComboBox.setModel(new DefaultComboBoxModel<>(uartListString));
				}

				connectBtn.setEnabled(false);
			}
		}
		// Always set last, including on an empty scan; the Connect handler waits on this flag.
		comPortListIsRefreshed = true;
		log.info("[DDR PANEL]  Com port list is refreshed: " + comPortListIsRefreshed);
	}

	/**
	 * Returns the list array itself; callers see later changes made by addComPort.
	 */
	public String[] checkComPort() {
		return uartListString;
	}


	/**
	 * Parses a line such as "name = A size = 0x20000000 speed = 533000 kHz". "name" at 0 gives a
	 * start of 7, "size" at 9 gives 16, and "speed" at 27 gives 35. The ends are 16 - 8 = 8 and 35
	 * - 9 = 26, giving "A" and "0x20000000". The tail "533000 kHz" becomes "533.0MHz".
	 */
	public void updateBoardInfo(String info) {
		boardInfo.setText("");
		targetInfoTextArea.setText(boardInfo.getText());
		log.debug("[DDR PANEL] updateBoardInfo(): " + info);
		int indexNameStart = info.indexOf("name") + 7;
		log.debug("[DDR PANEL] indexName: " + indexNameStart);
		int indexSizeStart = info.indexOf("size") + 3 + 4;
		log.debug("[DDR PANEL] indexSize: " + indexSizeStart);
		int indexSpeedStart = info.indexOf("speed") + 5 + 3;
		log.debug("[DDR PANEL] indexSpeed: " + indexSpeedStart);
		int indexNameEnd = indexSizeStart - 7 - 1;
		log.debug("[DDR PANEL] indexNameEnd: " + indexNameEnd);
		int indexSizeEnd = indexSpeedStart - 4 - 5;
		log.debug("[DDR PANEL] indexSizeEnd: " + indexSizeEnd);
		int indexSpeedEnd = info.length();
		log.debug("[DDR PANEL] indexSpeedEnd: " + indexSpeedEnd);
		ddrname = info.substring(indexNameStart, indexNameEnd);
		log.debug("[DDR PANEL] ddrname: " + ddrname);
		ddrSize = info.substring(indexSizeStart, indexSizeEnd);
		log.debug("[DDR PANEL] ddrSize: " + ddrSize);
		ddrFrequency = info.substring(indexSpeedStart, indexSpeedEnd);
		if(ddrFrequency.contains("kHz")) {
			ddrFrequency = ddrFrequency.replace("kHz","");
			log.debug("[DDR PANEL] ddrFrequency without unit: " + ddrFrequency);
			Double ddrFrequencyDouble = Double.valueOf(ddrFrequency);
			ddrFrequency = String.valueOf(ddrFrequencyDouble/1000);
			ddrFrequency = ddrFrequency + "MHz";
		}
		log.debug("[DDR PANEL] ddrFrequency: " + ddrFrequency);
		ddrFrequency = ddrFrequency.replace(" ","");


		// Converts bytes to gigabits. For example, 0x20000000 is 536870912 bytes; dividing by 1024
		// twice gives 512, times 8 gives 4096, and dividing by 1024 gives "4 GBits".
		int value = (((Integer.decode(ddrSize) / 1024) / 1024) * 8) / 1024;
		ddrSizeGBits = Integer.toString(value) + " GBits";

		targetInfoTextArea.append("Config name: " + ddrname + "\nDDR Size: " + ddrSizeGBits
				+ "\nDDR Frequency: " + ddrFrequency);
		outputPanel.printDdrMessage("Target board configuration name: " + ddrname);
		outputPanel.printDdrMessage("Target board DDR size: " + ddrSizeGBits);
		outputPanel.printDdrMessage("Target board DDR frequency: " + ddrFrequency);

	}

	/**
	 * Needs a "k" or "M" unit in ddrFrequency; without one, stop stays 0 and the empty number text
	 * cannot be parsed. updateBoardInfo already turns kHz values into MHz, so the kHz branch
	 * divides by 1000 only for text that still has a "k".
	 */
	public double getFrequencyDouble() {
		int stop = 0;
		boolean kiloHertz = false;
		if (ddrFrequency.contains("k")) {
			stop = ddrFrequency.indexOf('k');
			kiloHertz = true;
			log.info("[DDR PANEL] frequency in kHz: " + ddrFrequency);
		} else if (ddrFrequency.contains("M")) {
			stop = ddrFrequency.indexOf('M');
			kiloHertz = false;
			log.info("[DDR PANEL] frequency in MHz: " + ddrFrequency);
		}
		// Drops the unit. For example, "533.0MHz" gives "533.0" and "528MHz" gives "528".
		frequencyStringValue = ddrFrequency.substring(0, stop);
		if (kiloHertz) {
			frequencyDouble = Double.parseDouble(frequencyStringValue) / 1000;
		} else {
			frequencyDouble = Double.parseDouble(frequencyStringValue);
		}
		log.info("[DDR PANEL] frequency: " + ddrFrequency);
		return frequencyDouble;
	}


	/**
	 * Forwards byte information to the tuning panel when one exists.
	 */
	public void getByteInfo(String byteInfo) {
		if (creator.mainPanel.tuningPanel != null) {
			creator.mainPanel.tuningPanel.writeByteInfo(byteInfo);

		}
	}

	/**
	 * Forwards the loop count to the test panel when one exists.
	 */
	public void getLoopCount(String loopCount) {
		log.trace("[DDR PANEL] loopCount = " + loopCount);
		if (creator.mainPanel.testsPanel != null) {
			creator.mainPanel.testsPanel.getLoopCount(loopCount);
		}
	}


	/**
	 * Resets the lane counter so the next dqstr edits start at dx0. Results are forwarded only
	 * while the button shows "Disconnect", meaning the link is up.
	 */
	public void updateTestResult(String result) {
		byteIndex = 0;
		if ("Disconnect".equals(connectBtn.getText())) {
			log.info("[DDR PANEL] Test Result " + result);
			if (creator.mainPanel.testsPanel != null) {
				creator.mainPanel.testsPanel.writeUpdateTestResult(result);
			}
		}
	}


	public void updateFreqWithValidValue(String validFreq) {
		this.validFreq = validFreq;
		log.info("[DDR PANEL] updateFreqWithValidValue = " + validFreq);


	}

	public String getValidFreq() {
		return validFreq;
	}

	/**
	 * A short line containing "test", such as "test:3", sets the expected count and builds the
	 * table. Lines such as "1:name:desc" are stored in order, and the prompt "DDR>" is skipped.
	 */
	public void updateTestList(String test) {
		log.trace("[DDR PANEL] Test " + test);
		String[] fields = test.split(":");
		if (test.contains("test") && (test.length() < 10)) {
			testCount = Integer.parseInt(fields[1]);
			log.debug("[DDR PANEL] testCount " + testCount);
			myTestList = new String[testCount];
			if (creator.mainPanel.testsPanel != null) {
				creator.mainPanel.testsPanel.testTableCreation(testCount);
			}
		}

		// A line counts as a test entry when it is not the prompt, has at least two
		// colon-separated fields and does not start with "test". Entries arriving before a header
		// would have no array to go into.
		if (!("DDR>".equals(test)) && (fields.length >= 2) && !(test.startsWith("test"))) {
			myTestList[testIndex] = test;
			testIndex++;
			log.debug("[DDR PANEL] myTestList size = " + myTestList.length);
			log.debug("[DDR PANEL] testIndex = " + testIndex);
			if (testIndex == testCount) {
				log.info(
						"[DDR PANEL] All tests have been received, we can enable all buttons");

				if (creator.mainPanel.testsPanel != null) {
					log.trace("[DDR PANEL] write Test");
					// The table rows and stress tests are written on the event thread once the
					// whole list has arrived. The buttons are then enabled and the counters reset
					// for the next list.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							for (int i = 0; i <= myTestList.length - 1; i++) {
								creator.mainPanel.testsPanel.writeTestList(myTestList[i]);
							}
							creator.mainPanel.testsPanel.addStressTests();
						}
					});
				}
				enableBtn();
				testIndex = 0;
				testCount = 0;
			}
		}
		ddrTestLoaded = true;
	}

	public void setDdrMode(String ddrMode) {
		log.info("[DDR PANEL] setDdrMode = " + ddrMode);
		this.ddrMode = ddrMode;
	}

	public String getDdrMode() {
		log.info("[DDR PANEL] ddrMode = " + ddrMode);
		return this.ddrMode;
	}


	/**
	 * Writes the same ddrMode field as setDdrMode, so each call overwrites the value stored by the
	 * other.
	 */
	public void setEndTuningTestLoaded(String ddrMode) {
		log.info("[DDR PANEL] setEndTuningTestLoaded = " + ddrMode);
		this.ddrMode = ddrMode;
	}

	public String getEndTuningTestLoaded() {
		log.info("[DDR PANEL] ddrMode = " + ddrMode);
		return this.ddrMode;
	}

	/**
	 * Enables register writing and tuning once the test list is complete, on whichever of these
	 * panels exists.
	 */
	public void enableBtn() {
		if (creator.mainPanel.targetPanel != null) {
			creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(true);
		}
		if (creator.mainPanel.tuningPanel != null) {
			creator.mainPanel.tuningPanel.enableStartTuningBtn(true);
		}

	}

	/**
	 * Builds the command from the index and parameter; for example, index 2 with "5" sends "test 2
	 * 5".
	 */
	public void runTest(int index, String param) {
		String command = "test " + String.valueOf(index) + " " + param;
		log.trace("[DDR PANEL] command = " + command);
		creator.mainPanel.dataTreatment.sendCommandToTarget(command, command);
	}

	/**
	 * Waits 500 ms, then sends the step text as both the command type and the command.
	 */
	public void setStep(String step) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		creator.mainPanel.dataTreatment.sendCommandToTarget(step, step);
	}

	/**
	 * Clears the infinite-test flag on the panel that mainPanel holds, waits 200 ms and sends the
	 * abort text.
	 */
	public void abortTest(String abort) {
		log.trace("[DDR PANEL] abort string is : " + abort);
		if(creator.mainPanel.boardConnectionPanel.infiniteTest) {
			creator.mainPanel.boardConnectionPanel.infiniteTest = false;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}

		creator.mainPanel.dataTreatment.sendCommandToTarget(abort, abort);

	}

	/**
	 * Sends the given text under the fixed command type "abort tuning".
	 */
	public void abortTuningTest(String abort) {
		creator.mainPanel.dataTreatment.sendCommandToTarget("abort tuning", abort);
	}

	/**
	 * Passes "Same Port" or an empty string to the data treatment, which records whether loading
	 * and linking share the port.
	 */
	public void samePort(String samePortString) {
		creator.mainPanel.dataTreatment.samePort("same port", samePortString);
	}

	public void startUartPolling() {
		creator.mainPanel.dataTreatment.startUARTPolling();
	}

	public void setTuningIsOngoing(boolean tuningIsOngoing) {
		creator.mainPanel.dataTreatment.tuningIsOngoing = tuningIsOngoing;
		log.info("[DDR PANEL] tuningIsOngoing: " + tuningIsOngoing);
	}

	public void setTestIsOngoing(boolean testIsOngoing) {
		creator.mainPanel.dataTreatment.testIsOngoing = testIsOngoing;
		log.info("[DDR PANEL] testIsOngoing: " + testIsOngoing);
	}

	public void stopUartPolling() {
		creator.mainPanel.dataTreatment.stopUARTPolling();
	}

	/**
	 * Only the index goes into the command, as in "tuning 2"; the name is just logged.
	 */
	public void runTuningTest(int index, String name) {
		log.debug("Test name: " + name);
		String command = "tuning " + String.valueOf(index);
		creator.mainPanel.dataTreatment.sendCommandToTarget(command, command);

	}


	public void updateTuningTestResult(String result) {
		if (creator.mainPanel.tuningPanel != null) {
			log.info("[DDR PANEL] update Tuning Test Result " + result);
			creator.mainPanel.tuningPanel.writeUpdateTuningTestResult(result);
		}
	}

	/**
	 * Renames one test label before display. Lines of 9 characters or fewer, and the prompt, are
	 * dropped, and nothing is written unless the UART is open.
	 */
	public void updateTuningTestsList(String tuningTest) {
		log.debug("[DDR PANEL] tuningTest : " + tuningTest);
		if(tuningTest.equals("2:Eye Training:or DQS training:")) {
			tuningTest = "2:Eye Centering:or DQS training:";
		}
		log.debug("[DDR PANEL] update Tuning test " + tuningTest);

		if (!("DDR>".equals(tuningTest)) && (tuningTest.length() > 9) && uartOpened) {
			creator.mainPanel.tuningPanel.writeTuningTestsList(tuningTest);
		}
		ddrTuningTestLoaded = true;
	}

	/**
	 * Joins entries as "key:value:"; for example, {A=1, B=2} gives "A:1:B:2:", in the map's
	 * iteration order. Entries with a null key are skipped. The write button stays disabled while
	 * the target panel sends them.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void writeRegister(Map registerListHashMap) {
		String registerFull = new String();
		registerFull = "";
		Set<Map.Entry<String, String>> registerListSet = registerListHashMap.entrySet();
		Iterator<Map.Entry<String, String>> registerListIterator = registerListSet.iterator();
		while (registerListIterator.hasNext()) {
			Map.Entry<String, String> registerListEntry = registerListIterator.next();
			if (null != registerListEntry.getKey()) {
				registerFull = registerFull + registerListEntry.getKey() + ":"
						+ registerListEntry.getValue() + ":";
			}
		}

		if (creator.mainPanel.targetPanel != null) {
			creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(false);
			creator.mainPanel.dataTreatment.writeRegisters(registerFull);
			outputPanel.printDdrMessage("Current configuration DDR registers loaded to the target board");
		}
		else {
			log.info("[DDR PANEL] Load register interrupted, the programmed registers are not taken into account.");
			outputPanel.printDdrMessage("Load register interrupted, the programmed registers are not taken into account.");
		}

	}

	/**
	 * Checks only mainPanel for null, so the target panel must exist when this is called.
	 */
	public void enabledDdrWriteRegisterBtn(boolean enable) {
		if (creator.mainPanel != null) {
			creator.mainPanel.targetPanel.enabledDdrWriteRegisterBtn(enable);
		}
	}

	/**
	 * Handles the programmer callbacks in four parts: user cancellation, progress updates,
	 * success, and failure. The failure handling depends on whether the UART link was already up.
	 */
	@Override
	public void programApiInfo(ProgApiEvent e) {
		log.trace("[DDR PANEL] programApiInfo() result:" + e.getProgrammingResult());
		// Cancelling the monitor aborts the programmer, then waits 500 ms for the outcome. If the
		// load reports "Loading aborted", the listener is removed and the button becomes "Abort".
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			log.info("[DDR PANEL] Call programmerApi.abortProgrammingCommand()");
			// Abort the program thread.
			programmerApi.abortProgrammingCommand();

			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			if ("Loading aborted".equals(programmerApi.getProgrammingOutcome())) {
				programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
				connectBtn.setEnabled(true);
				if ("Loading".equals(boardInfo.getText())) {
					boardInfo.setText("");
					targetInfoTextArea.setText(boardInfo.getText());
				}
				// "Abort" makes the next Connect click take the abort branch, which closes the
				// UART and restores the idle UI.
				connectBtn.setText("Abort");
			}
		}
		// Progress is shown until the load is cancelled, reports "Success", or reaches 100
		// percent, which sets programmingDone.
		if (progressMonitor != null && !progressMonitor.isCanceled()
				&& e.getProgrammingResult() != "Success" && !programmingDone) {

			log.info("[DDR PANEL] Update progressMonitor: " + e.getProgressPercent());

			progressMonitor.setNote("<html>SYSRAM loading progress: " + e.getProgressPercent()
					+ " %<br><br>" + pathToUbootSplBin + "</html>");
			progressMonitor.setProgress(e.getProgressPercent());

			if (e.getProgressPercent() == 100) {
				programmingDone = true;
			}
		}
		// On success or full progress the monitor closes, the listener is removed, and a "Loading"
		// button becomes "Connecting".
		if (e.getProgrammingResult() == "Success" || programmingDone) {
			log.info("[DDR PANEL] SYSRAM loading: success");
			if (progressMonitor != null) {
				log.info("[DDR PANEL] Close progress Monitor");
				progressMonitor.close();
			}
			programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
			if ("Loading".equals(connectBtn.getText())) {
				boardInfo.setText("");
				targetInfoTextArea.setText(boardInfo.getText());
				connectBtn.setText("Connecting");
			}
			// For a shared port the UART is opened only now, after a 250 ms pause and with a 10 s
			// timeout, because the Connect handler skipped opening it.
			if (samePort) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException ex) {
					log.error("[DDR PANEL] exception: " + ex);
					Thread.currentThread().interrupt();
				}
				creator.mainPanel.dataTreatment.updateTimeOut("10");
				creator.mainPanel.dataTreatment.openUart("OPEN UART",
						boardConnectionComboBox.getSelectedItem().toString());
			}
			connectBtn.setEnabled(true);
			outputPanel.printDdrMessage("SYSRAM succesfuly loaded with: " + pathToUbootSplBin);
		}
		// A failure reported while the link is up leads to a notice about the boot mode, not an
		// error listing.
		if (uartConnected && e.getProgrammingResult() == "Programming Failed"
				&& progressMonitor != null) {

			EventQueue.invokeLater(new Runnable() {
				public void run() {
					progressMonitor.close();
				}
			});

			if (connectBtn.getText().equals("Loading")) {
				connectBtn.setText("Disconnect");
			}

			programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
			connectBtn.setEnabled(true);

			JTextArea textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setBackground(textArea.getBackground());
			textArea.setBorder(BorderFactory.createEmptyBorder());
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);

			textArea.setText("You are trying to connect via SDCard although that SYSRAM Loading was ticked.\n"
					+ "Please make sure that you really want to do this.\n"
					+ "Normally, the boot Pins have to be set to 'Serial boot mode' for SYSRAM Loading.");

			textArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
			JScrollPane scrollPane = new JScrollPane(textArea);

			JDialog dialog;
			JFrame parent = new JFrame();
			JOptionPane optionPane =
					new JOptionPane(scrollPane, JOptionPane.INFORMATION_MESSAGE);
			optionPane.setPreferredSize(new Dimension(36*getFont().getSize(), 13*getFont().getSize()));
			dialog = optionPane.createDialog(parent, "DDR Test Suite Info");
			dialog.setIconImage(MXGuiUtils.getApplicationIcon());
			dialog.setResizable(true);
			dialog.setLocationRelativeTo(creator.panelFullScreen);
			dialog.setVisible(true);
		}


		// A failure before any link shows the programmer's error lines, then returns the UI to
		// idle.
		if (!uartConnected && e.getProgrammingResult() == "Programming Failed") {
			log.info("[DDR PANEL] SYSRAM loading: failed");

			programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
			errorMessage = programmerApi.getErrorMessage();
			JTextArea textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setBackground(textArea.getBackground());
			textArea.setBorder(BorderFactory.createEmptyBorder());
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);

			if (!"".equals(errorMessage)) {
				// Splits on newline or carriage return and drops the first seven characters of
				// each line; for example, "ABCDEFGxyz" becomes "xyz". The kept lines are joined
				// with newlines.
				for (String currentLine : errorMessage.split("\n|\r"))

				{
					currentLine = currentLine.substring(7, currentLine.length());
					if (errorMessageFormat == null || "".equals(errorMessageFormat)) {
						errorMessageFormat = currentLine;
					} else {
						errorMessageFormat = errorMessageFormat + "\n" + currentLine;
					}
				}

				textArea.setText("STM32CubeProgrammer execution failed with following error(s) :\n"
						+ errorMessageFormat);
				textArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
				JScrollPane scrollPane = new JScrollPane(textArea);

				JDialog dialog;
				JFrame parent = new JFrame();
				JOptionPane optionPane =
						new JOptionPane(scrollPane, JOptionPane.ERROR_MESSAGE);
				optionPane.setPreferredSize(new Dimension(36*getFont().getSize(), 13*getFont().getSize()));
				dialog = optionPane.createDialog(parent, "DDR Test Suite Error");
				dialog.setIconImage(MXGuiUtils.getApplicationIcon());
				dialog.setResizable(true);
				dialog.setLocationRelativeTo(creator.panelFullScreen);
				dialog.setVisible(true);

			} else {
				textArea.setText("STM32CubeProgrammer execution failed with following error(s) :\n"
						+ e.getProgrammingResult());

				JFrame parent = new JFrame();
				JScrollPane scrollPane = new JScrollPane(textArea);
				JOptionPane optionPane =
						new JOptionPane(scrollPane, JOptionPane.ERROR_MESSAGE);
				optionPane.setPreferredSize(new Dimension(36*getFont().getSize(), 13*getFont().getSize()));
				JDialog dialog = optionPane.createDialog(parent, "DDR Test Suite Error");

				dialog.setIconImage(MXGuiUtils.getApplicationIcon());
				dialog.setResizable(true);
				dialog.setLocationRelativeTo(creator.panelFullScreen);
				dialog.setVisible(true);
			}

			// The idle reset runs only when a monitor exists. It closes the UART, stops the timer,
			// re-enables loading and clears the error text and samePort.
			if (progressMonitor != null) {
				log.info("[DDR PANEL] Set default value after SYSRAM loading");

				creator.mainPanel.dataTreatment.closeUart();
				log.info("[DDR PANEL] Time Out is stopped");
				toggleButton.setEnabled(true);

				if (toggleButton.getIcon().toString().contains("right")) {
					sRamComboBox.setEnabled(true);
				} else {
					sRamComboBox.setEnabled(false);
				}

				if (progressMonitor != null) {
					progressMonitor.close();
					creator.mainPanel.dataTreatment.stopTimer();
				}

				loadFirmwareOnCheckBox.setEnabled(true);
				connectBtn.setText("Connect");
				connectBtn.setEnabled(true);
				connection.setText("Not Connected");
				boardInfo.setText("");
				targetInfoTextArea.setText(boardInfo.getText());
				connection.setIcon(
						IconsList.PeriphError.getIcon(STGuiConst.resizeInt(20)));
				creator.mainPanel.setConnectionStatus("error@2x.png");
				selectFileBtn.setEnabled(true);
				boardConnectionComboBox.setEnabled(true);
				programmerApi.removeListener(creator.mainPanel.boardConnectionPanel);
				uartOpened = false;
				errorMessage = "";
				errorMessageFormat = "";
				samePort = false;
			}
		}
	}

	/**
	 * Builds the settings frame once: a status line with an optional link, the executable path
	 * with Browse, and the version, above OK and Cancel. Outside IDE mode the fields are filled
	 * from the stored path.
	 */
	public void createProgrammerFrame() {
		log.debug("[DDR PANEL] createProgrammerFrame()");

		foundProgrammer.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		programmerFrame = new JFrame();
		programmerFrame.setVisible(false);
		programmerFrame.setIconImage(MXGuiUtils.getApplicationIcon());
		programmerFrame.setTitle("Connection Settings");
		programmerFrame.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		programmerFrame.setLocationRelativeTo(null);

		JPanel mainPanel = new JPanel();
		BoxLayout mainPanelBoxLayout = new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS);
		mainPanel.setLayout(mainPanelBoxLayout);

		JPanel programmerPanel = new JPanel();
		BoxLayout myPanelBoxLayout = new BoxLayout(programmerPanel, BoxLayout.PAGE_AXIS);
		programmerPanel.setLayout(myPanelBoxLayout);

		JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		okCancelPanel.add(oKBtn);
		okCancelPanel.add(cancelBtn);

		mainPanel.add(programmerPanel);
		mainPanel.add(okCancelPanel);

		TitledBorder myPanelTitle = BorderFactory.createTitledBorder("STM32CubeProgrammer");
		myPanelTitle.setTitleFont(STFonts.getFONT_MEDIUM_REGULAR());
		programmerPanel.setBorder(myPanelTitle);

		JPanel installationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		installationPanel.add(foundProgrammer);
		installationPanel.add(programmerWebURL);

		pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		TitledBorder pathTitle = BorderFactory.createTitledBorder("Executable File Path");
		pathTitle.setTitleFont(STFonts.getFONT_MEDIUM_REGULAR());
		pathPanel.setBorder(pathTitle);

		programmerTF.setBorder(BorderFactory.createEmptyBorder());
		programmerTF.setBackground(programmerFrame.getBackground());
		browseBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());

		pathPanel.add(browseBtn);
		pathPanel.add(programmerTF);

		JPanel versionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		TitledBorder versionTitle = BorderFactory.createTitledBorder("Version");
		versionTitle.setTitleFont(STFonts.getFONT_MEDIUM_REGULAR());
		versionPanel.setBorder(versionTitle);
		JLabel versionLabel = new JLabel("STM32CubeProgrammer version");

		programmerVersionTF.setBorder(BorderFactory.createEmptyBorder());
		programmerVersionTF.setBackground(programmerFrame.getBackground());
		programmerVersionTF.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		programmerVersionTF.setEditable(false);

		log.info("[DDR PANEL] [SETTINGS FRAME]");
		if(!isIDE) {
			programmerVersionTF.setText("");
			pathOfProgrammer = Preferences.userRoot().node("stm_microxplorer")
					.get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathOfProgrammer);

			// programmerFolderFromUser holds the stored file path at start and the browsed
			// directory after Browse. An existing path shows the stored programmer, else the one
			// found, and asks the API for its version.
			Path checkDir = Paths.get(programmerFolderFromUser);
			if (!Files.exists(checkDir)) {
				log.info("[DDR PANEL] - The directory does not exist, user home is set");
				programmerTF.setText("");

				if (programmerTF.getText().isEmpty()) {
					foundProgrammer
							.setIcon(IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(20)));
					programmerWebURL.setText("<html><br>" + programmerWebAddressString);
					foundProgrammer.setText(
							"<html>STM32CubeMX has not found any STM32CubeProgrammer version.<br>Browse to a local installation folder or please install it from this ST web site:<br></html>");
				}

				// The link opens the programmer download page in the browser and shows a hand
				// cursor on hover.
				programmerWebURL.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent me) {
						programmerWebURL.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}

					@Override
					public void mouseExited(MouseEvent me) {
						programmerWebURL.setCursor(Cursor.getDefaultCursor());
					}

					@Override
					public void mouseClicked(MouseEvent me) {
						try {
							Desktop.getDesktop().browse(new URI(stm32CubeProgrammerUrl));
						} catch (Exception ex) {
							log.error("[DDR PANEL] exception: " + ex);
						}
					}
				});
				programmerVersionTF.setText("");
			} else {
				// Shows the stored programmer path and asks the API for its version, which
				// replaces the path in the version field.
				programmerStoredName = Preferences.userRoot().node("stm_microxplorer").get("DDR_CUBE_PROGRAMMER_CLI_PATH", pathOfProgrammer);
				log.trace("[DDR PANEL] - programmerStoredName: " + programmerStoredName);
				programmerTF.setText(programmerStoredName);
				programmerVersionTF.setText(programmerStoredName);

				programmerApi.setProgrammerPathToUse(pathOfProgrammer);
				programmerVersionTF.setText(programmerApi.getChosenProgrammerVersion());
			}
			log.debug("[DDR PANEL] version: " + programmerApi.getChosenProgrammerVersion());
			programmerVersion.setText("STM32CubeProgrammer Version");
		}

		versionPanel.add(versionLabel);
		versionPanel.add(programmerVersionTF);

		programmerPanel.add(installationPanel);

		programmerPanel.add(pathPanel);
		programmerPanel.add(versionPanel);

		programmerFrame.add(new JScrollPane(mainPanel));

		// pack sizes the frame to its content; it is shown at once and stays resizable.
		programmerFrame.pack();
		programmerFrame.setVisible(true);
		programmerFrame.setResizable(true);

		programmerFrame.revalidate();
		programmerFrame.repaint();
	}


	/**
	 * Asks the API for a programmer of at least the minimum version. A result of -1 means none was
	 * found: a warning and link are shown unless a path was stored by hand. Otherwise the found
	 * path is used.
	 */
	public void setProgrammerValue() {
		programmerWebURL.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		int result = programmerApi.setSpecificProgrammerVersion(miniProgVersion, true);

		if (result == -1) {
			log.debug(
					"[DDR PANEL] STM32CubeMX has not found any STM32CubeProgrammer version");
			if (programmerApi != null) {
				stm32CubeProgrammerUrl = programmerApi.getProgrammerWebAddress();
				programmerWebAddressString = "<html><a href=\" " + stm32CubeProgrammerUrl
						+ "\"> STM32CubeProgrammer </a></html>";
				Border paddingBorder = BorderFactory.createEmptyBorder(2, 0, 0, 0);
				Border border = BorderFactory.createEmptyBorder();
				programmerWebURL.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
				programmerWebURL.setText("<html><br>" + programmerWebAddressString);

			} else {
				programmerWebURL.setText("<html><br>" + programmerWebAddressString);
			}

			if (Preferences.userRoot().node("stm_microxplorer")
					.get("DDR_CUBE_PROGRAMMER_CLI_PATH", "").equals("")) {

				foundProgrammer.setText(
						"<html>STM32CubeMX has not found any STM32CubeProgrammer version.<br>Browse to a local installation folder or please install it from this ST web site:<br></html>");
				programmerWebURL.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent me) {
						programmerWebURL.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}

					@Override
					public void mouseExited(MouseEvent me) {
						programmerWebURL.setCursor(Cursor.getDefaultCursor());
					}

					@Override
					public void mouseClicked(MouseEvent me) {
						try {
							Desktop.getDesktop().browse(new URI(stm32CubeProgrammerUrl));
						} catch (Exception ex) {
							log.error("[DDR PANEL] exception: " + ex);
						}
					}
				});
				foundProgrammer
						.setIcon(IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(20)));
				// With nothing found and nothing stored, the API path is cleared.
				// pathToProgrammerCLI gets pathOfProgrammer, which is still empty at construction.
				programmerApi.setProgrammerPathToUse("");
				pathToProgrammerCLI = pathOfProgrammer;
			} else {
				foundProgrammer.setText("The STM32CubeProgrammer has been manually selected");
				programmerWebURL.setText("");
				foundProgrammer.setIcon(IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20)));
			}

		} else {
			log.debug(
					"[DDR PANEL] STM32CubeMX has detected a valid version of STM32CubeProgrammer");
			foundProgrammer.setText(
					"STM32CubeMX has detected a valid version of STM32CubeProgrammer");
			foundProgrammer.setIcon(IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20)));
			pathOfProgrammer = programmerApi.getChosenProgrammerPath();
			programmerApi.setProgrammerPathToUse(pathOfProgrammer);
			pathToProgrammerCLI = pathOfProgrammer;
		}
	}

	/**
	 * Walks the component tree depth-first and disables the first JTextField it meets. It returns
	 * true when one was found, which stops the search.
	 */
	public boolean disableTextField(Container container) {
		Component[] comps = container.getComponents();

		for (Component comp : comps) {
			if (comp instanceof JTextField) {
				comp.setEnabled(false);
				return true;
			} else if (comp instanceof Container) {
				if (disableTextField((Container) comp))
					return true;
			}
		}

		return false;
	}

	/**
	 * Turns MHz into the kHz text sent to the target; for example, 400.0 sends "info speed
	 * 400000", then "freq 400000", with 500 ms pauses.
	 */
	public void newDdrFrequency(Double freq) {
		log.info("[DDR PANEL] SetInfoSpeed = " + freq);
		creator.mainPanel.dataTreatment.sendCommandToTarget("info speed",
				"info speed " + String.valueOf(freq.intValue() * 1000));

		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		log.info("[DDR PANEL] SetFreq = " + freq);
		creator.mainPanel.dataTreatment.sendCommandToTarget("freq",
				"freq " + String.valueOf(freq.intValue() * 1000));

		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}

		// Takes the leading digits of the current frequency; for example, "533.0MHz" gives "533".
		// Those digits are then replaced in the config name with the new frequency.
		Matcher frequencyMatcher = Pattern.compile("[0-9]*").matcher(ddrFrequency);
		frequencyMatcher.find();
		int firstDigitIndex = ddrFrequency.indexOf(frequencyMatcher.group());
		int matcherLength = frequencyMatcher.group().length();
		ddrFrequency = ddrFrequency.substring(firstDigitIndex, matcherLength);
		String newDdrName = ddrname.replace(ddrFrequency, String.valueOf(freq));
		creator.mainPanel.dataTreatment.sendCommandToTarget("info", "info ");
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
		// Rebuilds an info line in the format updateBoardInfo expects, such as "name = X size =
		// 0x20000000 speed = 400.0 MHz", so the display updates without waiting for a reply.
		newDdrName = "name = " + newDdrName + " " + "size = " + ddrSize + " " + "speed = " + freq
				+ " " + "MHz";
		log.debug("[DDR PANEL] newDdrName = " + newDdrName);
		updateBoardInfo(newDdrName);

	}

	/**
	 * Sends an already converted frequency value unchanged, with 500 ms pauses after "info speed"
	 * and after "freq".
	 */
	public void updateDdrFrequency(int freq) {
		log.info("[DDR PANEL] SetInfoSpeed = " + freq);
		creator.mainPanel.dataTreatment.sendCommandToTarget("info speed", "info speed " + freq);
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}

		log.info("[DDR PANEL] SetFreq = " + freq);
		creator.mainPanel.dataTreatment.sendCommandToTarget("freq", "freq " + String.valueOf(freq));

		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			log.error("interrupted");
		}
	}

	/**
	 * Returns the first mode name of the DDR IP's "DDR Type" setting. When no mode is set, it
	 * returns the text "[]".
	 */
	public String getMode() {
		iPMode = MxSystem.getMxMcu().getIP("DDR");
		String myMode = iPMode.getMode("DDR Type").getModesSet().toString();
		if (!"[]".equals(myMode)) {
			myMode = ((Mode) iPMode.getMode("DDR Type").getModesSet().get(0)).getName();
		}
		return myMode;
	}

	/**
	 * In IDE mode, though not in agnostic mode, the programmer path comes from the main panel and
	 * the version shows "Not defined". Browse and Cancel are hidden so that path cannot be changed
	 * here.
	 */
	public void updateCubeProgrammerConfig(){
		log.debug("[DDR PANEL] updateCubeProgrammerConfig()");
		if(creator.mainPanel != null) {
			if (MainPanel.isIdeMode() && !MainPanel.isIdeAgnosticMode()) {
				isIDE = true;
				log.info("[DDR PANEL] STM32CubeIDE environment");

				foundProgrammer.setText(
						"STM32CubeMX has detected a valid version of STM32CubeProgrammer");
				foundProgrammer.setIcon(IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20)));
				pathOfProgrammer = creator.mainPanel.getCubeProgrammerPath();
				log.debug("[DDR PANEL] pathOfProgrammer: " + pathOfProgrammer);
				programmerTF.setText(pathOfProgrammer);
				programmerVersionTF.setText("Not defined");
				programmerApi.setProgrammerPathToUse(pathOfProgrammer);
				pathToProgrammerCLI = pathOfProgrammer;
				browseBtn.setVisible(false);
				cancelBtn.setVisible(false);
			} else {
				isIDE = false;
				log.debug("[DDR PANEL] STM32CubeMX environment");
			}
		}
		else {
			log.debug("[DDR PANEL] creator mainPanel is null");
		}
	}
}
