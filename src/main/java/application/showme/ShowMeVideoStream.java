package application.showme;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.library.models.Campaign;

import java.net.InetAddress;

public class ShowMeVideoStream {
	private static ShowMeVideoStream instance;

	public static ShowMeVideoStream getInst() {
	    if (instance == null) {
	    	instance = new ShowMeVideoStream();
	    }

	    return instance;
	}

	public boolean playStream = false;
	public boolean isStreamSlave = false;
	public boolean playingStream = false;

	public void stop() {
		playStream = false;
		isStreamSlave = false;
		playingStream = false;
	}

	/**
	 * The flags are cleared on each init. playStream turns true only for a PME player whose
	 * configured server answers within 2000 ms.
	 */
	public void init(Campaign c) {
		isStreamSlave = false;
		playStream = false;

		if(PmHelper.isJalroLia()) {
			isStreamSlave = c.ContentSettings._IsStreamSlave;

	        String ipServer = Prefs.getString(PDec.STREAM_SERVER_IP, "");
	        boolean isReach = false;
	        if(!ipServer.equals("")) {
	        	try {
	        		InetAddress ip = InetAddress.getByName(ipServer);
	        		// Blocks for up to 2 seconds; a failed lookup leaves isReach false.
	        		isReach = ip.isReachable(2000);
	        	} catch (Exception e) {
	        	}

	        	if(isReach) { playStream = true; }
	        }

		}


	}
}
