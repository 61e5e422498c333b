/* Stand-in for ENViews' ENDownloadView, a loading animation view: plain, it keeps only whether it runs. */
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ENDownloadView extends View {
    public static final int STATE_PRE = 0;
    public static final int STATE_DOWNLOADING = 1;
    private int currentState = STATE_PRE;

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        currentState = STATE_DOWNLOADING;
    }

    public void reset() {
        currentState = STATE_PRE;
    }

    public int getCurrentState() {
        return currentState;
    }
}
