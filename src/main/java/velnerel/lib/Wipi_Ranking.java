/*
 * Builds a ranking-server request URL, sends it as a binary request packet on a background thread,
 * and parses the text reply into at most eleven rank records. Callers first pick a query with one
 * of the link overloads, then call doNetwork. Its thread runs run, which connects, sends
 * getURL(strLink) and polls the input stream. _Read hands matching replies to AckReqURL, whose
 * parse fills RankList through put. fState goes from STATE_CONNECTING to STATE_WAIT_FOR_DATA once
 * the request is sent, then to STATE_END_OF_DATA or STATE_ERROR, and other threads can poll it
 * alongside RankList and nReadRank.
 */
package velnerel.lib;

import android.os.SystemClock;
import android.util.Log;

/** 랭킹 서버와 통신하는 클래스입니다. */
public class Wipi_Ranking extends Network implements Runnable {
	
	public static final int STATE_CONNECTING    = 1;
	public static final int STATE_WAIT_FOR_DATA = 2;
	public static final int STATE_TRANSFER_DATA = 3;
	public static final int STATE_END_OF_DATA   = 4;
	public static final int STATE_ERROR         = -1;

	public int fState;
	
    /**
     * Base query key; the two-argument link sends RANK_KEY+1 for "cash" and RANK_KEY+2 for
     * "check".
     */
    public final int RANK_KEY = 231;
    
	final String strServer = "SK_Ranking/ht2ranking.asp";

	/**
	 * Eleven slots, all created in the constructor; parse stops at RankList.length, so no more
	 * than eleven records are kept.
	 */
	public _ranker[] RankList = new _ranker[11];
	
	/**
	 * Index of the next slot parse fills; the shown code only increments it.
	 */
	public int nReadRank = 0;
	public Thread _commThread = null;
	/**
	 * Reply header: command byte, key byte, then a two-byte payload size.
	 */
	byte[] _rcvHeader;
	int nLastCommand;

	long tNoop;
	/**
	 * Must be set by a link call before doNetwork; if it is null, getURL throws and run sets
	 * STATE_ERROR.
	 */
	String strLink;
	
	public Wipi_Ranking() {
		int i;
		_rcvHeader = new byte[4];
		
		for(i=0; i<11; i++) {
			RankList[i] = new _ranker();
		}
		initComm(null, 0);
		fState = STATE_CONNECTING;
	}
    /** format을 만듭니다. */
    public void link(String strName, int nScore, int nMedal, int nImg, int nWin, int nLose) {
    	strLink = strServer + "?key=" + RANK_KEY;
    	// Packs score and medal into one number, e.g. score 1500 and medal 3 give 1500*256+3 =
    	// 384003; the medal must stay within 0..255 to keep the two apart.
    	strLink += ("&score=" + ((nScore<<8)+nMedal));
    	// Name, wins and losses are joined with '|', e.g. "abc|5|2".
    	strLink += ("&Name=" + strName + "|" + nWin + "|" + nLose);
    	strLink += ("&P1=" + nImg + "&Reset=1");
		
		/*
		Name : 닉네임
		score : 점수 << 8 + 메달
		P1 : 이미지 번호
		Reset 1 로 넣어 주면 됨.
		*/
	}
	
	/**
	 * Chooses key and parameters from strName; any name other than "cash" or "check" is sent as a
	 * nickname with the score.
	 */
	public void link(String strName, String strScore) {
		if(strName.equals("cash")) {
			strLink = strServer + "?key=" + (RANK_KEY+1);
			strLink += ("&d0=" + strScore);
			strLink += ("&d1=" + strScore);
		} else if(strName.equals("check")) {/*-. 체크 포인트*/
			strLink = strServer + "?key=" + (RANK_KEY+2);
			strLink += ("&d0=100");
			strLink += ("&d1=100");
		} else {
			strLink = strServer + "?key=" + RANK_KEY;
			/*-. 닉네임*/
			strLink += ("&d0=" + strName);
			strLink += ("&d1=" + strScore);
		}
	}
	
	public void getURL(String strURL) throws Exception
	{
	    String phNum = getPhoneNumber();
	    // Adds MIN with '?' or '&', depending on whether the URL already has a query.
	    if(strURL.indexOf('?') == -1) strURL += "?MIN=";
	    else strURL += "&MIN=";
	    byte[] aBuf = (strURL + phNum).getBytes("euc-kr");
	    int len = aBuf.length;
	    // Packet: byte 0 command, byte 1 key, bytes 2-13 phone number, bytes 14-15 URL length low
	    // byte first, then the euc-kr URL.
	    byte[] buf = new byte[16 + len];
	    buf[0] = CMD_REQ_URL;

	    // _Read accepts a reply only when its key equals this incremented cKey.
	    buf[1] = ++cKey; // authentication key
	    System.arraycopy(phNum.getBytes(), 0, buf, 2, phNum.length()); // MIN 
	    buf[14] = (byte)(len & 0xFF);
	    // E.g. a 300-byte URL gives buf[14] = 44 and buf[15] = 1.
	    buf[15] = (byte)((len>>8) & 0xFF);
	    System.arraycopy(aBuf, 0, buf, 16, len); // URL
	    dos.write(buf);
	    dos.flush();
	    fState = STATE_WAIT_FOR_DATA;
	}

	/**
	 * Splits one record into comma-separated fields, using '/' for the last; field 0 is the rank,
	 * field 1 a phone number and field 2 the score, and at most six fields are read. A field that
	 * fails to parse leaves the previous value in result.
	 */
	public void put(_ranker result, String record)
	{
		int l = 0,j;
		String strItem = "";
		for(j=0; j<6; j++) {
			l=	record.indexOf(",");
			if(l==-1) l = record.indexOf("/");
			// Stops when neither ',' nor '/' remains.
			if(l==-1) break;
			strItem = record.substring(0, l);
			try {
			switch(j) {
				case 0:
					result.nRank = Integer.parseInt(strItem);
					break;
				case 1:					
					// 전화번호 가운데 자리를 가려서 이름으로 사용
					if(strItem.length()>9)
					{
						result.strName = strItem.substring(0, 3) + "-";
						if(strItem.length() == 10) {
							result.strName += "0";
							result.strName += strItem.substring(3,4);
							result.strName += "XX-";
							result.strName += strItem.substring(6);
						}
						else {
							result.strName += strItem.substring(3,5);
							result.strName += "XX-";
							result.strName += strItem.substring(7);
						}
					}
					
					break;
				case 2:					
					result.nScore = Integer.parseInt(strItem);
					break;
			}
			} catch (Exception e) {
			}
			// Drops the field and its delimiter before the next pass.
			record = record.substring(l+1);
		}
	}

	/**
	 * Reads exactly len bytes, decodes them as euc-kr and peels off records that end in '/'.
	 */
	public void parse(int len) throws Exception
	{
	    byte[] data = new byte[len];
	    read(data);
		String reply = new String(data, 0, len, "euc-kr").trim();
		int recordLen;
		
		while(reply.length() > 0 && nReadRank < RankList.length) {
			recordLen = reply.indexOf("/")+1;
			// A record must be at least 11 characters including '/'; a missing '/' gives recordLen
			// 0, which also ends the loop.
			if(recordLen > 10) {
				put(RankList[nReadRank], reply.substring(0, recordLen));
				reply = reply.substring(recordLen);
				nReadRank++;
			} else break;
		}
	}
	
	public void doNetwork()
	{
		// Each call starts a new thread.
		_commThread = new Thread(this);
		_commThread.start();
	}

	@Override
	public void run() {
		// If connecting or sending fails, the error is recorded, but the loop below still runs
		// while bConnect holds.
		try {
				connect();
				getURL(strLink);
		} catch (Exception e) {
			fState = STATE_ERROR;
			stateMsg = "접속 장애" + e;
		}
		
		tNoop = SystemClock.uptimeMillis();

		// Polls the stream until disconnected; ACK_REQ_NOOP is a one-byte keep-alive that only
		// refreshes tNoop.
		while (bConnect) {
			try {
				synchronized (dis) {
					// Checking available() first avoids blocking inside the lock; with no data the
					// thread yields and polls again.
					if (dis.available() > 0) {
						_Read();
					} else {
						Thread.yield();
					}
				}
			} catch (Exception e) {
				// An error is reported only while still connected, so an exception after a
				// disconnect just ends the loop.
				if(bConnect) 
				{
					fState = STATE_ERROR;
					disconnect();
				}
				break;
			}
		}
		disconnect();
		OnDestroy();
		_commThread = null;
		return;
	}
	
	/**
	 * Reads one command byte first; a NOOP has no header and only refreshes tNoop. Other commands
	 * read key and size and are recorded in nLastCommand. The command is returned.
	 */
	public int _Read() throws Exception {
		int cmd, key, size;
		read(_rcvHeader, 0, 1);
		cmd = _rcvHeader[0];
		tNoop = SystemClock.uptimeMillis();
		if(cmd != ACK_REQ_NOOP) {
			read(_rcvHeader, 1, 3);
			key = _rcvHeader[1];
			size = getShort(_rcvHeader, 2);
			nLastCommand = cmd;
			
			switch(cmd) {
				case ACK_REQ_URL:
					if(key == cKey)
						AckReqURL(size);
					break;
				
				default:
					Log.d("Network_read()", "Unknown Cmd="+cmd);
			}
		}
		
		return cmd;
	}
	
	/**
	 * Whether parse succeeds or throws, fState ends at STATE_END_OF_DATA, and records read before
	 * a failure stay in RankList.
	 */
	public void AckReqURL(int size) {
		try {
			parse(size);
		} catch (Exception e) {
			fState = STATE_END_OF_DATA;
			return;
		}
		fState = STATE_END_OF_DATA;
	}
}
