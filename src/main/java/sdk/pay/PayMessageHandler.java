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
		// 2 fetches pay params with arg1 as extra, 4 fetches pay types, 1 forwards to
		// onHandlerMessage, and other codes are dropped.
		switch (message.what){
			case 2:
				int extra = message.arg1;
				util.doGetPayParam(extra);
				break;
			case 4:
				util.doGetPayType();
				break;
			case 1:
				util.onHandlerMessage();
				break;
			default:
				break;
		}
	}
}
