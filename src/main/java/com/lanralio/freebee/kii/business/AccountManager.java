/*
 * Calls a remote user REST API with the app id and key from AppConfig, to get a login token, fetch
 * the current profile and create a user. Each public method builds a URL, headers and an optional
 * JSON body, then calls requestKii. requestKii sends the request synchronously through
 * HttpReqeustUtils and turns the JSON reply into a KiiResult: on success it holds the parsed body,
 * and on error the code and message. requestKiiAsync does the same over AsyncHttpClient and
 * delivers the result through a KiiAsyncHttpJsonResponseHandler.
 */
package com.lanralio.freebee.kii.business;

import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.kii.model.CreateUserRequest;
import com.lanralio.freebee.kii.model.CreateUserResponse;
import com.lanralio.freebee.kii.model.ErrorResponse;
import com.lanralio.freebee.kii.model.KiiAsyncHttpJsonResponseHandler;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.LoginToken;
import com.lanralio.freebee.kii.model.UserLoginRequest;
import com.lanralio.freebee.kii.model.UserProfile;
import com.lanralio.freebee.user.KiiErrorType;
import com.belmetor.getTogether.utility.JsonHelper;
import com.belmetor.getTogether.utility.LogDefault;
import com.belmetor.getTogether.utility.StringHelper;
import com.belmetor.getTogether.web.HttpReqeustUtils;
import com.belmetor.getTogether.web.RequestHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountManager {
	private String appIdForKII;
	private String appKeyForKII;
	private RequestHelper requestHelper;
	private HttpReqeustUtils requestUtil;

	public AccountManager() {
		this.appIdForKII = AppConfig.getInstance().getSettings().appIdForKII;
		this.appKeyForKII = AppConfig.getInstance().getSettings().appKeyForKII;
		this.requestHelper = new RequestHelper();
		requestUtil = new HttpReqeustUtils(20000, true);
	}

	/**
	 * Builds a new map on each call, so callers can add their own headers without affecting other
	 * requests.
	 */
	private Map<String, String> getKIIHttpHeader() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Kii-AppID", this.appIdForKII);
		headers.put("X-Kii-AppKey", this.appKeyForKII);
		return headers;
	}

	/**
	 * Never throws. Any reply containing the text "errorCode" anywhere is parsed as an
	 * ErrorResponse; its message is used, or error_description when the message is blank. Any
	 * exception becomes a failed result with type Exception and the exception's message.
	 */
	@SuppressWarnings("unchecked")
	private <T> KiiResult<T> requestKii(Class<T> cls, String strURL,
			String filter, String requestDescription,
			Map<String, String> headers, boolean isPost) {
		KiiResult<T> reqResult;
		String strJson = "";
		try {

			if (isPost) {
				strJson = requestUtil.doPostQueryCmd(strURL, filter,
						requestDescription, headers);
			} else {
				strJson = requestUtil.doGetQueryCmd(strURL, filter,
						requestDescription, headers);
			}

			if (strJson.indexOf("errorCode") > -1) {

				ErrorResponse errorResponse = (ErrorResponse) JsonHelper
						.fromJSON(strJson, ErrorResponse.class);
				reqResult = new KiiResult<T>(false,
						errorResponse.getErrorCode(),
						StringUtils.isBlank(errorResponse.getMessage()) ? errorResponse
								.getError_description() : errorResponse
								.getMessage(), errorResponse, null);

			} else {
				T result = (T) JsonHelper.fromJSON(strJson, cls);
				reqResult = new KiiResult<T>(true,
						KiiErrorType.Success.getValue(), null, null, result);

			}

		} catch (Exception ex) {

			reqResult = new KiiResult<T>(false,
					KiiErrorType.Exception.getValue(), ex.getMessage(), null,
					null);
		}
		return reqResult;
	}

	@SuppressWarnings("unchecked")
	private <T> void requestKiiAsync(final Class<T> cls, String strURL,
			String filter, String requestDescription,
			Map<String, String> headers, boolean isPost,
			final KiiAsyncHttpJsonResponseHandler responseHandler) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(20000);
			Map<String, String> requestParams = new HashMap<String, String>();
			RequestParams asyncParams = new RequestParams(requestParams);

			// "key=value&key=value" pairs become request parameters
			if (!StringHelper.isNullOrEmpty(filter)) {
				// A pair without "=" throws at the [1] index, which lands in the catch below and
				// is reported as a failure.
				String[] arrParam = filter.split("&");
				for (String keyParam : arrParam) {
					asyncParams.add(keyParam.split("=")[0],
							keyParam.split("=")[1]);

				}
			}

			if (headers != null) {
				for (String key : headers.keySet()) {
					client.addHeader(key, headers.get(key));
				}
			}

			// onSuccess applies the same "errorCode" test as requestKii. Both onSuccess and
			// onFailure forward to responseHandler only when it is not null, and both log the raw
			// outcome.
			AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					if (responseHandler != null) {
						responseHandler.onStart();
					}
				}

				@Override
				public void onSuccess(String strJson) {

					KiiResult<T> reqResult;
					if (strJson.indexOf("errorCode") > -1) {

						ErrorResponse errorResponse = (ErrorResponse) JsonHelper
								.fromJSON(strJson, ErrorResponse.class);
						reqResult = new KiiResult<T>(false,
								errorResponse.getErrorCode(),
								StringUtils.isBlank(errorResponse.getMessage()) ? errorResponse
										.getError_description()
										: errorResponse.getMessage(),
								errorResponse, null);

					} else {
						T result = (T) JsonHelper.fromJSON(strJson, cls);
						reqResult = new KiiResult<T>(true,
								KiiErrorType.Success.getValue(), null, null,
								result);

					}

					if (responseHandler != null) {
						responseHandler.onSuccess(reqResult);
					}

					LogDefault.info("Request in background Receive success:"
							+ strJson);

				}

				@Override
				public void onFailure(Throwable error, String message) {
					if (responseHandler != null) {
						KiiResult<T> reqResult = new KiiResult<T>(false,
								KiiErrorType.Exception.getValue(), message,
								null, null);
						responseHandler.onFailure(reqResult);
					}
					LogDefault.info("Request in background Receive failure:"
							+ message + ",Detail:" + error.getMessage());
				}

				@Override
				public void onFinish() {
					if (responseHandler != null) {
						responseHandler.onFinish();
					}
				}

			};

			if (isPost) {
				client.post(strURL, asyncParams, httpResponseHandler);
			} else {
				client.get(strURL, asyncParams, httpResponseHandler);
			}

		} catch (Exception ex) {
			KiiResult<T> reqResult = new KiiResult<T>(false,
					KiiErrorType.Exception.getValue(), ex.getMessage(), null,
					null);
			responseHandler.onFailure(reqResult);
		}
	}

	/**
	 * POSTs the email and password as a JSON body; the returned token feeds getUserProfile.
	 */
	public KiiResult<LoginToken> getLoginTokenFromKII(String email,
			String password) {
		LoginToken loginToken = new LoginToken();

		UserLoginRequest userLoginRequest = new UserLoginRequest(email, password);

		String strJson = JsonHelper.toJSON(userLoginRequest);

		String strUrl = "https://api.brivelor.com/api/oauth2/token";

		Map<String, String> headers = getKIIHttpHeader();
		headers.put("Content-Type", "application/json");

		return requestKii(LoginToken.class, strUrl, strJson, "KII登录", headers,
				true);

	}

	public KiiResult<UserProfile> getUserProfile(LoginToken loginToken) {
		String strUrl = String.format(
				"https://api.brivelor.com/api/apps/%s/users/me", appIdForKII);

		Map<String, String> headers = getKIIHttpHeader();
		headers.put("Content-Type", "application/json");
		// Produces a header such as "Bearer abc123" from the token's type and access token.
		headers.put("Authorization",
				String.format("%s %s", loginToken.getToken_type(),
						loginToken.getAccess_token()));

		// GET with no parameters; the app id is formatted into the path.
		return requestKii(UserProfile.class, strUrl, null, "KII获取个人信息",
				headers, false);
	}

	public KiiResult<CreateUserResponse> createUserForKII(
			CreateUserRequest request) {
		String strUrl = String.format("https://api.brivelor.com/api/apps/%s/users",
				appIdForKII);

		Map<String, String> headers = getKIIHttpHeader();
		// Changes the caller's request object in place: for example "a.b-c@d e" becomes
		// "a_b_c_d_e".
		request.setLoginName(request.getLoginName().replace(" ", "_")
				.replace("@", "_").replace(".", "_").replace("-", "_"));

		headers.put("Content-Type", "application/vnd.kii.RegistrationRequest+json");

		return requestKii(CreateUserResponse.class, strUrl, JsonHelper.toJSON(request),
				"KII获取个人信息", headers, true);
	}

}
