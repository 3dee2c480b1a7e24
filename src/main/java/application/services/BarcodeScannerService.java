package application.services;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import application.productmedev.ShowMeActivityInterface;

/**
 * Collects the characters typed by a keyboard-style scanner and delivers them as one barcode when
 * Enter arrives.
 */
public class BarcodeScannerService {
    private final StringBuilder barcodeBuffer = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final long DEBOUNCE_DELAY_MS = 1000; // 1-second debounce

    public void onKeyEvent(KeyEvent event, ShowMeActivityInterface smai) {
        // Every key restarts the 1 s timer. After a second with no keys the partial buffer is
        // dropped, so stray keystrokes do not prefix the next scan.
        handler.removeCallbacks(clearBufferRunnable);
        handler.postDelayed(clearBufferRunnable, DEBOUNCE_DELAY_MS);
        try 
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
            {
                // Enter cancels the pending clear because the buffer is emptied right here.
                handler.removeCallbacks(clearBufferRunnable);
                String barcode = barcodeBuffer.toString();
                barcodeBuffer.setLength(0);
                if (!barcode.isEmpty()) {
                    // Escape the scanned text so it stays inside the JS string literal
                    String escapedBarcode = barcode.replace("\\", "\\\\").replace("\"", "\\\"");
                	smai.postWebViewScript("onScanReceived(\"" + escapedBarcode + "\")");
                }
                return;
            }

            char character = (char) event.getUnicodeChar();
            // Keys with no printable character report 0 and are not buffered.
            if (character != 0) 
            {
                barcodeBuffer.append(character);
            }
		} 
        catch (Exception e) {}
    }

    private final Runnable clearBufferRunnable = new Runnable() 
    {
        @Override
        public void run() 
        {
            barcodeBuffer.setLength(0);
        }
    };

    public void onDestroy() {
        handler.removeCallbacks(clearBufferRunnable);
    }
}
