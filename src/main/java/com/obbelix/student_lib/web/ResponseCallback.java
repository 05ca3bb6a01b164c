package com.obbelix.student_lib.web;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

public abstract class ResponseCallback<JSONObject> implements OnResponseListener<JSONObject> {

	@Override
	public void onFailed(int what, Response<JSONObject> responseResult) {

		JSONObject data = responseResult.get();
		if (data == null) {
			return;
		}
		onDataFailed(data);
	}

	public abstract void onDataFailed(JSONObject data);

	@Override
	public void onFinish(int what) {

	}

	@Override
	public void onStart(int what) {
		onRequestStart();
	}

	@Override
	public void onSucceed(int what, Response<JSONObject> responseResult) {
		JSONObject data = responseResult.get();
		if (data == null) {
			return;
		}
		onDataSuccess(data);
	}

	public abstract void onDataSuccess(JSONObject data);

	public abstract void onRequestStart();

}
