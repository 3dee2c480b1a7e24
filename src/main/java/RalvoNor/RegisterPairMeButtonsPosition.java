/*
 * One PairMe button slot: its position number and the button ID at that position.
 */
package RalvoNor;

public class RegisterPairMeButtonsPosition {
    public int No;
    public String ButtonID;
}
