/*
 * Shows a short crash toast from a background thread. It prepares a Looper first because Toast
 * needs one on the calling thread, then loops so the toast can be displayed.
 */
package sdk.pay;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastRunnable implements Runnable
{
	private PayException payException;

	CrashToastRunnable(PayException payException)
	{
	  this.payException = payException;
	}

	@Override
	public final void run()
	{
	  Looper.prepare();
	  Toast.makeText(this.payException.context, "program quit caused by exception ", Toast.LENGTH_SHORT).show();
	  Looper.loop();
	}
}
