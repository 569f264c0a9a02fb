/*
 * Builds a User from a login or registration response, attaching a Result that carries the error
 * code and message. It is reached only through the shared instance().
 */
package com.tellanex.http.json;

import android.content.Context;

import com.tellanex.bean.Result;
import com.tellanex.bean.User;
import com.tellanex.utils.StringUtils;

import org.json.JSONObject;

public class UserJson extends JsonPacket {

	public static UserJson userJson;

	private UserJson(Context context) {
		super(context);
	}

	public static UserJson instance(Context context) {
		if (userJson == null) {
			userJson = new UserJson(context);
		}
		return userJson;
	}

	public User readJsonUser(String res) {

		User user = new User();
		try {
			if (StringUtils.isEmpty(res)) {
				user = null;
				return null;
			}
			JSONObject jsonObject = new JSONObject(res);
			String id = getString("id", jsonObject);
			String err = getString("errorcode", jsonObject);
			String errmsg = getString("errormsg", jsonObject);
			// A missing or empty id becomes uid "0".
			if (!StringUtils.isEmpty(id)) {
				user.setUid(id);
			} else {
				user.setUid("0");
			}
			Result rlt = new Result();
			// An unparsable or missing code becomes 0. Code -1 gets a fixed server-error message
			// in place of the one sent.
			int i = StringUtils.toInt(err, 0);
			if (i == -1) {
				errmsg = "服务器错误";
			}
			rlt.setErrorCode(i);
			rlt.setErrorMessage(errmsg);
			user.setValidate(rlt);
			return user;
		} catch (Exception e) {
			// On any exception the user still comes back, with code 0 and the exception text as
			// its message, so code 0 alone does not prove success.
			Result rlt = new Result();
			rlt.setErrorCode(0);
			rlt.setErrorMessage(e.toString());
			user.setValidate(rlt);
			user.setUid("0");
			return user;
		} finally {
			System.gc();
		}
	}
}
