/*
 * Nested payload that carries the asset name of an impression log for sending.
 */
package weldetra;

import com.google.gson.annotations.Expose;

public class AdPointImpressionLogData {
    @Expose
    public String asset;

    public AdPointImpressionLogData(String asset) {
        this.asset = asset;
    }
}
