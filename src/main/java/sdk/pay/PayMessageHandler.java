package sdk.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PayMessageHandler extends Handler
{
	private PayUtil util;
	public PayMessageHandler(final PayUtil util, final Looper looper)
	{
		super(looper);
		this.util = util;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// 2 fetches pay params with arg1 as the pay type id, 4 runs the pay on the UI thread,
		// 1 fetches pay types, and other codes are dropped.
		switch (message.what){
			case 2:
				PayUtil.doGetParams(util, message.arg1);
				break;
			case 4:
				PayUtil.runPayOnUiThread(util);
				break;
			case 1:
				PayUtil.doGetPayType(util);
				break;
			default:
				break;
		}
	}
}
