/*
 * Reply to a PairMe button registration; Result is kept as text.
 */
package RalvoNor;

public class RegisterPairMeButtonsResponse {
    public String Result;
}
