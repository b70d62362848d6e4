/*
 * Holds the device's connectivity checks and a single TCP link to a game server. The constructor
 * reads the phone number, caches the static WifiManager from Graphics.mContext and records whether
 * Wi-Fi was on, which OnDestroy later restores. initComm copies the server address into
 * GameServerIP and GameServerPort. connect uses that address once the network chosen by
 * bWifiEnable proves available, and read and write then go through dis and dos until disconnect
 * closes them. getInt and getShort decode little-endian values from received bytes.
 */
package velnerel.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;

public class Network  {
	public static final boolean SERVER_TEST = false;
	
	public String GW_URL;
	public int    SKVM_PORT;
	
	String GameServerIP;
	int GameServerPort;
	
	public static final boolean bLocal = SERVER_TEST;
	public static final boolean bTestGateway = false;
	
	public static final byte CMD_REQ_URL  = 0x01;
	public static final byte ACK_REQ_URL   = 0x01;
	
	public static final byte ACK_REQ_NOOP  = 0x7e;
	
	
	Socket connServer;
	public DataInputStream dis;
	public DataOutputStream dos;
    
	/**
	 * Shared by all instances; filled lazily by the constructor or by isWiFiEnabled.
	 */
	static WifiManager WifiMgr;
    /**
     * Written only by isWiFiEnabled; connect reads it to choose between Wi-Fi and the mobile
     * network.
     */
    static boolean bWifiEnable = true;
    protected boolean bDefaultWifi;
    
    private boolean bDirect = true;
    protected boolean bConnect = false;
    public String MCID;
    boolean bWait4Data = false;
    
    public String strError;
    
    protected String strPhone = "", str10Phone="";
    
    byte cKey = 0;
	
	/**
	 * Graphics.mContext must be set before construction; OnStart dereferences WifiMgr, so the
	 * lookup has to come first.
	 */
	public Network() {
		getPhoneNumber();
		
		if(WifiMgr==null)
			WifiMgr = (WifiManager)Graphics.mContext.getSystemService(Context.WIFI_SERVICE);
		
		OnStart();
	
	}
	
	
	/**
	 * The line number may be null, which leaves both fields null. Strings of 10 characters or
	 * fewer go into str10Phone unchanged. "+821012345678" becomes "01012345678", whose index 3 is
	 * '1', so str10Phone is "1012345678".
	 */
	public String getPhoneNumber() {
		TelephonyManager phoneMgr=(TelephonyManager)
			Graphics.mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		
		strPhone=phoneMgr.getLine1Number();
		
		// numbers in international form (+82) are turned into the local form
		if(strPhone!=null && strPhone.indexOf("+82")==0)
			strPhone=strPhone.replace("+82","0");
		
		if(strPhone!=null && strPhone.length()>10) {
			
			// For 11 digits, a '0' at index 3 is dropped: "01001234567" becomes "0101234567"; any
			// other digit there drops the leading character instead.
			if(strPhone.charAt(3)=='0')
				str10Phone=strPhone.substring(0,3)+strPhone.substring(4);
			else
				str10Phone=strPhone.substring(1);
		}
		else
			str10Phone=strPhone;

		return strPhone;
	}
	
	/**
	 * True when Wi-Fi is available, whether or not it is switched on; the static bWifiEnable stays
	 * unchanged.
	 */
	public static boolean isWiFiAccessible() {
        
        ConnectivityManager conn = (ConnectivityManager)
        	Graphics.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean available = false;
        if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
	        	NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	        	if(ni!=null && ni.isAvailable())
	        		available = true;

        }
        
        return available;
	}
	
	/**
	 * Unlike the availability checks, this is true only when the active network is Wi-Fi; with no
	 * active network the info is null and the result is false.
	 */
	public static boolean isWiFiConnected() {
        
        ConnectivityManager conn = (ConnectivityManager)
        	Graphics.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean bResult=false;
        
        NetworkInfo ni = conn.getActiveNetworkInfo();
        
        if(ni!=null && ni.getType() == ConnectivityManager.TYPE_WIFI)
        	bResult=true;
        
        return bResult;        
	}
	
	
	/** Returns true if Wi-Fi is available and switched on; also updates bWifiEnable. */ 
	public static boolean isWiFiEnabled() {
        
        ConnectivityManager conn = (ConnectivityManager)
        	Graphics.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean enabled = false;
        // Each branch where Wi-Fi is missing or unavailable clears bWifiEnable, so connect then
        // falls back to the mobile network.
        if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
        	NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        	if(ni!=null && ni.isAvailable()) {
	        	// The static method can run before any instance exists, so WifiMgr is fetched here
	        	// if still unset.
	        	if(WifiMgr==null)
	        		WifiMgr = (WifiManager)Graphics.mContext.getSystemService(Context.WIFI_SERVICE);
	        
	        	enabled = WifiMgr.isWifiEnabled();
	        	bWifiEnable = enabled;
        	}
        	else
        		bWifiEnable = false;
        }
        else
        	bWifiEnable = false;
        
        return enabled;
	}	
		

	public boolean isDirectConnection() {
		return bDirect;
	}
	
	
	/**
	 * Defaults come from the system properties game.server.host and game.server.port when they are
	 * set.
	 */
	public String GAMESERVER_IP = System.getProperty("game.server.host", "203.0.113.26");
	public int GAMESERVER_PORT = Integer.getInteger("game.server.port", 27430);
	
	void setServerInfo(String ip, int port) {
		GAMESERVER_IP = ip;
		GAMESERVER_PORT = port;
	}
	
	
	
	/**
	 * A null ip keeps the current GAMESERVER_IP and GAMESERVER_PORT; either way they are copied
	 * into the fields connect reads, so this must run before connect.
	 */
	protected void initComm(String ip, int port) {
		bWait4Data = false;
		if(ip!=null)
			setServerInfo(ip,port);
		GameServerIP = GAMESERVER_IP;
		GameServerPort = GAMESERVER_PORT;
	}
	
	protected void connect() throws Exception {
      // Cleared first so that any exception below leaves the instance marked as not connected.
      bConnect = false; 
      
      // Refreshes bWifiEnable so the branch below reflects the current Wi-Fi state.
      isWiFiEnabled();
      if(bWifiEnable) {
          	ConnectivityManager conn = (ConnectivityManager)
            	Graphics.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            // stateMsg is set before the checks so a caller catching the bare Exception has a
            // message to show.
            stateMsg = "WiFi\ub9dd\uc5d0  \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
            if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            	throw new Exception();
            }
            NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(ni==null || !ni.isAvailable()) {
            	throw new Exception();
            }

            conn.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
      }
      else {
      		ConnectivityManager conn = (ConnectivityManager)
      			Graphics.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            stateMsg = "3G\ub9dd\uc5d0  \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
            if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            	throw new Exception();
            }
            NetworkInfo ni = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(ni==null || !ni.isAvailable()) {
            	throw new Exception();
            }
      }

      // The Socket constructor blocks until connected and throws on failure, before the streams
      // and bConnect are set.
      connServer = new Socket(GameServerIP,GameServerPort);
      dis = new DataInputStream(connServer.getInputStream());
      dos = new DataOutputStream(connServer.getOutputStream());

      bConnect = true;
   }
	
	public void OnStart() {
        bDefaultWifi = WifiMgr.isWifiEnabled();          
	}
	
	public void OnDestroy() {
		WifiMgr.setWifiEnabled(bDefaultWifi);
	}
	
	public void disconnect() {
		bConnect = false;
		// Close failures are ignored and the fields are nulled regardless, so a second call only
		// resets the flags, and connect is needed before further reads or writes.
		try {
        	if(dos!=null) dos.close();
        	if(dis!=null) dis.close();
        	if(connServer!=null) connServer.close();
        }catch(Exception e) {}
        dis = null;
        dos = null;
        connServer = null;	
        bWait4Data = false; 
		
	}
	
	public void EOG() {
		if(bConnect)
			disconnect();
	}
	
	/**
	 * InputStream.read may return fewer bytes than asked, so it loops until the buffer is full;
	 * end of stream raises EOFException.
	 */
	protected void read(byte buffer[]) throws Exception {
        int byteReceived=0, reads;
        while(byteReceived < buffer.length) {
           reads = dis.read(buffer,byteReceived,buffer.length-byteReceived);
           if (reads == -1) throw new EOFException();
           byteReceived+=reads;
        }	
	}
	void read(byte[] buffer, int pos, int len) throws Exception {
        int byteReceived=0, reads;
        while(byteReceived < len) {
           reads = dis.read(buffer,pos+byteReceived,len-byteReceived);
           if (reads == -1) throw new EOFException();
           byteReceived+=reads;
        }		
		
	}
	
	void write(byte buffer[]) throws Exception {
         dos.write(buffer);
         dos.flush();	
	}
	
	protected String stateMsg;
	
	String rtnURL;
	int rtnPort;
	
	/**
	 * The byte at pos is lowest; masking with 0xff stops sign extension, so bytes {0x01, 0x02,
	 * 0x00, 0x00} give 513.
	 */
	public int getInt(byte[] buf, int pos) {
		return (buf[pos+3] & 0x00ff)<<24
		| (buf[pos+2] & 0x00ff)<<16
		| (buf[pos+1] & 0x00ff)<< 8
		| (buf[pos+0] & 0x00ff);
	}
	
	/**
	 * Little-endian 16-bit value: {0xFF, 0x7F} gives 32767 and {0x00, 0x80} gives -32768.
	 */
	public short getShort(byte[] buf, int pos) {
		short nW = (short)((buf[pos+1] & 0x00ff)<< 8);
		nW |= (short)(buf[pos+0] & 0x00ff);
		return nW;
	}
	
}
