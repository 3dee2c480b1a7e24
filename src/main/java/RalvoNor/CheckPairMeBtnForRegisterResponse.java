package RalvoNor;

/**
 * Result: 0 not licensed, 1 used in another position, 2 free.
 */
public class CheckPairMeBtnForRegisterResponse {
    public int Result;
    public String ButtonID;
}
