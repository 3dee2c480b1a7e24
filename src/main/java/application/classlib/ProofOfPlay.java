/*
 * Holds a proof-of-play record (timestamp, name, count) and starts a CreateProofOfPlay task for a
 * log string when that kind of logging is enabled.
 */
package application.classlib;

import application.asynctasks.CreateProofOfPlay;
import application.helpers.PDec;
import application.helpers.Prefs;

public class ProofOfPlay {

    public String _Timestamp, _Name;
    public int _Count;

    public ProofOfPlay(String timestamp, String name, int count) {
        this._Timestamp = timestamp;
        this._Name = name;
        this._Count = count;
    }

    public ProofOfPlay() {
    }


    /**
     * Does nothing unless the LOG_PROOF_OF_PLAY preference is true, which defaults to false. Any
     * exception is swallowed.
     */
    public static void CreateProofOfPlayLog(String playLog) {
        try {
            if (Prefs.getBoolean(PDec.LOG_PROOF_OF_PLAY, false))
                new CreateProofOfPlay().execute(playLog);
        } catch (Exception ex) {
        }
    }


}
