package cn.daldevik.latte.utils;

import android.widget.EditText;

/**
 * 输入校验: each check reads the trimmed text of a field and, when it is not acceptable, says so
 * in a toast and returns the failing answer.
 */
public class ValidateUtil {
	/** 中国大陆手机号: 11 digits starting with 1. */
	private static final String MOBILE = "^1\\d{10}$";
	/** 密码: 6 to 16 letters or digits. */
	private static final String SECRET = "^[A-Za-z0-9]{6,16}$";

	public static boolean isMobileNumber(EditText et) {
		String phone = et.getText().toString().trim();
		if (phone.length() == 0) {
			ToastMaster.popTextToast(et.getContext(), "请输入手机号码");
			return false;
		}
		if (!phone.matches(MOBILE)) {
			ToastMaster.popTextToast(et.getContext(), "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	public static boolean isSecret(EditText et) {
		String pwd = et.getText().toString().trim();
		if (pwd.length() == 0) {
			ToastMaster.popTextToast(et.getContext(), "请输入密码");
			return false;
		}
		if (!pwd.matches(SECRET)) {
			ToastMaster.popTextToast(et.getContext(), "密码为6-16位字母或数字");
			return false;
		}
		return true;
	}

	/** True (after a toast naming the field) when the field is empty. */
	public static boolean isEmpty(EditText et, String name) {
		if (et.getText().toString().trim().length() == 0) {
			ToastMaster.popTextToast(et.getContext(), name + "不能为空");
			return true;
		}
		return false;
	}
}
