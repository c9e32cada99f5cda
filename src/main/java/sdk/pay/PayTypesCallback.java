/*
 * OkHttp callback for the pay-types request sent by doGetPayType. On success it checks that flag
 * is "1" and, when encryption is on, AES-decrypts the Base64 paytype field with the key and vector
 * from PayInfo. It then parses the JSON array into PayTypeModel entries, stores them in PayInfo
 * and posts INIT_RESULT to the host handler after two seconds. Each failure path posts SHOW_TOAST
 * with a PayExceptionType ordinal instead.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayTypesCallback implements Callback {

	private PayUtil payUtil;

	PayTypesCallback(PayUtil util) {
		this.payUtil = util;
	}

	@Override
	public final void onFailure(Call call, IOException exception) {
		PayLogUtil.log("getPayTypes onFailure ");
		// PROGRESS_DIALOG is posted together with the failure toast, as the failure paths in
		// PayUtil also do.
		this.payUtil.showProgressDialog();
		this.payUtil.showToast(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
	}

	@Override
	public final void onResponse(Call call, Response response) throws IOException {
		// Runs on an OkHttp background thread, so results reach the UI only through Handler
		// messages.
		String result = response.body().string();
		PayLogUtil.log("getPayTypes onResponse result = " + result);
		try {
			JSONObject resultJson = new JSONObject(result);
			// getString throws JSONException when flag is missing, which leads to the catch below.
			if (resultJson.getString("flag").equals("1")) {
				List models = new ArrayList();
				String payTypes = resultJson.getString("paytype");
				if (this.payUtil.encryptEnabled) {
					byte[] decrypted = PayAESUtil.decrypt(Base64.decode(payTypes, Base64.DEFAULT), this.payUtil.info.getKeyAES(),
							this.payUtil.info.getVectorAES());
					// PayAESUtil.decrypt returns null on failure; the reply is then dropped
					// without posting INIT_RESULT.
					if (decrypted == null) {
						PayLogUtil.log("getPayTypes decryptResult exception");
						this.payUtil.showToast(PayExceptionType.DECRYPT_EXCEPTION.ordinal());
						return;
					}
					// new String decodes the bytes with the platform default charset.
					payTypes = new String(decrypted);
				}
				PayLogUtil.log("getPayTypes decrypt info = " + payTypes);
				JSONArray typeArray = new JSONArray(payTypes);
				// The loop only exits through the length check inside it. An empty array still
				// stores an empty list and posts INIT_RESULT.
				for (int i = 0;; i += 1) {
					if (i >= typeArray.length()) {
						this.payUtil.info.setPayTypeModels(models);
						this.payUtil.mHandler.sendEmptyMessageDelayed(PayConstant.INIT_RESULT, 2000L);
						return;
					}
					PayTypeModel model = new PayTypeModel();
					JSONObject typeJson = typeArray.getJSONObject(i);
					String typeId = typeJson.getString("typeid");
					model.setTypeid(typeId);
					model.setTypename(typeJson.getString("typename"));
					model.setContactWay(typeJson.getString("remark"));
					// A type id of "4" starts parameter fetching at once through the worker
					// thread, before the loop finishes. doGetParams maps id 4 to pay type "22".
					if ("4".equals(typeId))
						this.payUtil.getPayParam(Integer.parseInt(typeId));
					models.add(model);
				}
			}
			// Reached only when flag is not "1".
			PayLogUtil.log("getPayTypes flag exception");
			this.payUtil.showToast(PayExceptionType.RETURN_ERROR_DATA.ordinal());
			return;
		} catch (JSONException e) {
			PayLogUtil.log("getPayTypes json exception");
			this.payUtil.showToast(PayExceptionType.SERVER_CONNECTION_EXCEPTION.ordinal());
			e.printStackTrace();
		}
	}
}
