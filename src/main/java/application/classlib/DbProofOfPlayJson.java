package application.classlib;

import java.util.ArrayList;

/**
 * The proof-of-play counts sent with the interval data.
 */
public class DbProofOfPlayJson {

    public ArrayList<ProofOfPlay> _ProofOfPlays = new ArrayList<>();
}
