/*
 * Adapts NoHttp's response listener to three simpler hooks: start, data success and data failure.
 * Responses whose parsed data is null reach neither data hook, and the what code and the finish
 * event are ignored.
 */
package com.obbelix.student_lib.web;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

public abstract class ResponseCallback<T> implements OnResponseListener<T> {

	@Override
	public void onFailed(int what, Response<T> responseResult) {

		T data = responseResult.get();
		if (data == null) {
			return;
		}
		onDataFailed(data);
	}

	public abstract void onDataFailed(T data);

	@Override
	public void onFinish(int what) {

	}

	@Override
	public void onStart(int what) {
		onRequestStart();
	}

	@Override
	public void onSucceed(int what, Response<T> responseResult) {
		T data = responseResult.get();
		if (data == null) {
			return;
		}
		onDataSuccess(data);
	}

	public abstract void onDataSuccess(T data);

	public abstract void onRequestStart();

}
