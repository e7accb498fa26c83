package com.st.microxplorer.plugins.ddr;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import org.apache.log4j.Logger;

/**
 * This class manages the UART communication between the host application and IO board 
 */
public class UART {
	
	private boolean isOpened; /*To know if the comPort is opened*/
	private boolean isAvailable; /*To know if the comPort is available*/	
	private String nameOfPortComOpened; /* The name of the present comPort opened */
	private SerialPort serialPort ;   /* The com port opened */
	private SerialPort [] comPortAvailable; /* The com port available in the PC */
	StringBuilder message = new StringBuilder(); /* String builder of the message that entered from board         */
	private boolean boardConnected; /*A flag to check if board connected*/
	public boolean getBoardConnected() {
		return boardConnected;
	}
	public void setBoardConnected(boolean boardConnected) {
		this.boardConnected = boardConnected;
	}


	private boolean comPortBusy;
	private  String currentTuning = "";
	private String intermediateResult= "";
	private MainDdr creator;
	static final Logger log 
	= Logger.getLogger( UART.class.getName() );
	
	private transient FeedOutputPanelDdr outputPanel;
	
	
	/**
	 * Constructor of UART
	 * @param creator the MainDdr owning this UART
	 * @param comPortExpected port com expected given by MainDDR
	 */
	public UART( MainDdr creator,String comPortExpected) {		
		this.creator  = creator;
		outputPanel = new FeedOutputPanelDdr();
		comPortAvailable = SerialPort.getCommPorts();
		
		if(comPortAvailable.length > 0) {
			for(SerialPort comPort : comPortAvailable) {				
				// The name match ignores case; with no match no port object is created and both
				// flags stay false.
				if (comPortExpected.equalsIgnoreCase(comPort.getSystemPortName())) {
					this.isAvailable = true;
					log.info( "UART: Com port "+
							comPort.getPortDescription() + " is found and match ");					
					break;
				}
			}
		}
		else {
			log.error("[DDR PANEL] UART: Com port "+ comPortExpected 
					+ " is not available ");
		}
		if(this.isAvailable) {
			log.info("[DDR PANEL]comPortExpected:  "+comPortExpected);
			serialPort = SerialPort.getCommPort(comPortExpected);
			nameOfPortComOpened = serialPort.getSystemPortName();			
			isOpened = serialPort.openPort(200); 			
			if(isOpened) {
				// Once opened the port counts as not available, and isOpened() only reports true
				// while isAvailable is false.
				isAvailable = false;
				log.info( "UART: Com port "+comPortExpected + " is opened ");
				serialPort.setComPortParameters(115200, 8, 1, 0);
				serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
				SerialPortReader serialPortReader = new SerialPortReader();
				serialPort.addDataListener(serialPortReader);
				
				log.info("[DDR PANEL] com port is not used.");
				comPortBusy =false;

			}
			else {				
				log.info("[DDR PANEL] com port is already used.");
				comPortBusy =true;
			}
		}
	}
	/**
	 * Constructor of UART
	 */
	public UART() {
		// Only the port list is filled; serialPort, creator and outputPanel stay unset.
		comPortAvailable = SerialPort.getCommPorts();
	}
	//close the com port and tell if it was closed
	public boolean closeComPort() {
		log.info("[DDR PANEL] closeComPort");
		// On failure the name and flags are left unchanged.
		boolean portComClosed=serialPort.closePort();
		if(portComClosed) {
			nameOfPortComOpened = "";
			isOpened = false;
			isAvailable = true;	
		}
		else {
			log.error("not closed, no illegal");
		}
		return portComClosed;
	}
	/**
	 * @return name of the comPort opened
	 */
	public String getComPortName() {
		return nameOfPortComOpened;
	}
	/**
	 * @return true if the comPort was already used by someone else
	 */
	public boolean getComPortStatus() {
		return comPortBusy;
	}

	/**
	 * @return boolean value
	 * @True if comPort is opened.
	 * @False if comPort is not opened
	 */
	public boolean isOpened() {
		if (!isAvailable) {
			return isOpened;
		}
		else {
			return false;
		}
	}

	/**
	 * @return boolean value
	 * @True if the expected comPort is available and not opened.
	 * @False otherwise
	 */
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * @return comPort opened
	 */
	public SerialPort serialPort() {
		return serialPort;
	}

	/**
	 * @return Array of String of comPort available
	 */
	public String[] getPortComAvailable() {
		String[] list = new String[comPortAvailable.length];		
		for(int j=0; j< comPortAvailable.length; j++) {
			list[j] = comPortAvailable[j].getSystemPortName();
		}
		return list;
	}

	/**
	 * @param myString String sended to the com port.
	 */
	public void writeString(String myString) {
		byte[] data = myString.getBytes();						
		serialPort.writeBytes(data,data.length);
	}

	/*
	 *SerialPortReader is used to listen the serialPort 
	 *@SerialPortDataListener 
	 */
	private class SerialPortReader implements SerialPortDataListener {
		public int getListeningEvents() { 
			return SerialPort.LISTENING_EVENT_DATA_AVAILABLE; 
		}
		
		public void serialEvent(SerialPortEvent event) {			
			if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {				
				return;
			}
			
			int numberOfBytes = serialPort.bytesAvailable();
			
			// A negative count is taken to mean the port is closed; zero reads nothing and changes
			// no state.
			if(numberOfBytes < 0 ) {
				log.info("[DDR PANEL] Port is not open, there is no data");				
				return;
			}
				
			
			byte[] newData = new byte[numberOfBytes];
			serialPort.readBytes(newData, newData.length);
			// While the infinite test runs, incoming bytes are read and dropped, and any partial
			// line stays in the buffer.
			if (!creator.mainPanel.boardConnectionPanel.infiniteTest) {
				for(byte b: newData) {
					log.debug("[DDR PANEL] b: "+ b + ", ASCII: "+ (char)b);
								
					// CR and LF both end a line and empty buffers are skipped, so "\r\n" yields
					// one dispatch, not two.
					if ((b == '\r') || (b == '\n')) {	
						if(message.length() >0 ) {
							String toProcess = message.toString();
							log.debug("[DDR PANEL] string to process: "+ toProcess);
							creator.mainPanel.dataTreatment.processBoardResponse(toProcess);
							message.setLength(0);
						}
					}
					else {
						// Each byte becomes one char, so multi-byte characters are split across
						// several chars.
						message.append((char)b);
						log.debug("[DDR PANEL] message: "+ message);
						String toProcess = message.toString();
						// The prompt "DDR>" has no line end, so it is dispatched as soon as the
						// buffer equals it; the buffer is not cleared, so later bytes up to the
						// next CR or LF are appended and sent again with the prompt as prefix.
						if (toProcess.equals("DDR>")) {
							creator.mainPanel.dataTreatment.processBoardResponse(message.toString());
						}
					}
				}
			}
		}
	}
}
