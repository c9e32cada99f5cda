/*
 * Gives each thread its own SimpleDateFormat, because that class is not thread-safe. PayException
 * uses it to name crash logs.
 */
package sdk.pay;

import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal
{
	@Override
	protected final Object initialValue()
	{
	  return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}
}
