/*
 * Handles the reply to the pay-parameter request. A successful response whose flag is "1" yields
 * msg, AES-decrypted from Base64 when util.encryptEnabled is set, and its paramlist entries are
 * copied into util.info; a PayParam built from those fields is cached in util.payParamTable and
 * pay starts. Network failure, decrypt failure, any other flag and bad JSON each end in a toast,
 * while non-successful HTTP responses are only logged.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayParamCallback implements Callback
{
	private PayUtil util;
	PayParamCallback(final PayUtil util)
	{
		this.util = util;
	}
	@Override
	public final void onFailure(Call call, IOException e)
	{
		PayLogUtil.log("doGetParams onFailure ");
		util.showProgressDialog();
		util.showToast(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
	}

	@Override
	public final void onResponse(Call call, Response response)
		throws IOException
	{
		// The body is read and logged before the status check, so unsuccessful replies are
		// consumed and then ignored.
		String result = response.body().string();
		PayLogUtil.log("doGetParams onResponse result = " + result);
		if (response.isSuccessful()){
			// Declared outside the try so the catch can show it; it stays empty when parsing fails
			// before decryption or when encryption is off.
			String decryptData = "";
			try{
				JSONObject jsonObject = new JSONObject(result);
				String flag = jsonObject.getString("flag");
				if (flag.equals("1")){
					String msg = jsonObject.getString("msg");
					String values;
					if (util.encryptEnabled){
						byte[] decrypt = PayAESUtil.decrypt(Base64.decode(msg, Base64.DEFAULT), util.info.getKeyAES(), util.info.getVectorAES());
						// A null result ends the call with a toast alone, without the
						// progress-dialog call made on the other error paths.
						if (decrypt == null){
							util.showToast(PayExceptionType.DECRYPT_EXCEPTION.ordinal());
							return;
						}
						decryptData = new String(decrypt, "UTF-8");
						values = decryptData;
					}else
						values = msg;
					JSONArray array = new JSONObject(values).getJSONArray("paramlist");
					PayLogUtil.log("getPayParam array = " + array.toString());
					for (int i = 0; i < array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						String paramCode = object.getString("paramcode");
						String paramValue = object.getString("paramvalue");
						// Unknown codes are skipped, and a code listed twice keeps its last value.
						switch (paramCode) {
							case "isopen":
								util.info.setOpenUrl(paramValue);
								break;
							case "Token":
								util.info.setHuiToken(paramValue);
								break;
							case "aliurl":
								util.info.setAliUrl(paramValue);
								break;
							case "imgid":
								util.info.setImgId(paramValue);
								break;
							case "img":
								util.info.setImgUrl(paramValue);
								break;
							case "agent_bill_id":
								util.info.setAgentBillId(paramValue);
								break;
							case "agent_id":
								util.info.setAgentId(paramValue);
								break;
						}
					}
					String juntoken = util.info.getJuntoken();
					String payType = util.info.getPayType();
					// Fields absent from paramlist keep whatever util.info already held.
					PayParam param = new PayParam(util.info.getAgentId(), util.info.getAgentBillId(), util.info.getHuiToken(), util.info.getImgUrl());
					// Caches the parameters under the current juntoken and pay type before the
					// cache flag is cleared and pay starts.
					util.payParamTable.put(juntoken, payType, param);
					PayUtil.resetCanGetCache(util, false);
					util.startPay();
					return;
				}
				util.showProgressDialog();
				util.showToast(PayExceptionType.RETURN_ERROR_DATA.ordinal());
			}
			catch (JSONException e)
			{
				util.showProgressDialog();
				PayUtil.showToastText(util, decryptData);
				e.printStackTrace();
			}
		}
	}
	
}
