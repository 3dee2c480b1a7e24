package RalvoNor;

/**
 * A flag is true when the server stored that part of the request, so the device may delete it.
 */
public class IntervalDataResponse {
    public boolean _DeviceStateLogUpdated;
    public boolean _TryMeSessionsUpdated;
    public boolean _CountMeExtDevUpdated;
    public boolean _ProofOfPlaysUpdated;
    public boolean _CountMeUpdated;
    public boolean _QuestResultsUpdated;
    public boolean _CrashReportsUpdated;
}
