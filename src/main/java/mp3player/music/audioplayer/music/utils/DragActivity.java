/*
 * Shows the drag layout screen and turns on each DragLayout drag mode whose boolean extra
 * ("horizontal", "vertical", "edge" or "capture") is true in the starting intent. A missing extra
 * counts as false and leaves that mode untouched.
 */
package mp3player.music.audioplayer.music.utils;

import android.app.Activity;
import android.os.Bundle;

import mp3player.music.audioplayer.music.R;

public class DragActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag);

        DragLayout mDragLayout = (DragLayout) findViewById(R.id.dragLayout);
        if (getIntent().getBooleanExtra("horizontal",false)) {
            mDragLayout.setDragHorizontal(true);
        }
        if (getIntent().getBooleanExtra("vertical",false)){
            mDragLayout.setDragVertical(true);
        }
        if (getIntent().getBooleanExtra("edge",false)){
            mDragLayout.setDragEdge(true);
        }
        if (getIntent().getBooleanExtra("capture",false)){
            mDragLayout.setDragCapture(true);
        }
    }
}
