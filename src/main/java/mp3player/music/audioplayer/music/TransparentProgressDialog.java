package mp3player.music.audioplayer.music;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Busy indicator shown while a long task runs: a spinning ProgressBar with no title or text on a
 * transparent window. It cannot be cancelled with Back or an outside touch, because callers only
 * create a new one when their field is null and clear the field only when it is still showing.
 */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context) {
		super(context);
		// The feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}
}
