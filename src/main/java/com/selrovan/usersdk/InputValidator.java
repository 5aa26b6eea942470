/*
 * Reads and checks form input such as names, ID numbers, passwords, email addresses, phone numbers
 * and verification codes. Each getter trims the field's text. When the value is empty or fails its
 * check, the getter shows a toast with a message for that field and returns null. Otherwise it
 * returns the trimmed value. Callers therefore test for null and stop; the toast has already told
 * the user why.
 */
package com.selrovan.usersdk;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class InputValidator {

    static String getRealName(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入真实姓名");
            return null;
        } else {
            return value;
        }
    }

    static String getIdCard(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入身份证号");
            return null;
        } else {
            // The first pattern takes a 15-character number. The second takes an 18-character
            // number whose last character may be a digit, X or x. In both, the month part allows
            // 00 to 12 and the day part goes up to 31.
            String regxOld = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
            String regxNew = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|[X|x])$";
            Pattern patternOld = Pattern.compile(regxOld);
            Pattern patternNew = Pattern.compile(regxNew);
            Matcher matcherOld = patternOld.matcher(value);
            Matcher matcherNew = patternNew.matcher(value);
            // Either form is accepted; the toast appears only when both patterns fail.
            if (!matcherOld.matches() && !matcherNew.matches()) {
                GlobalUtils.showToast(et.getContext(), "请输入正确的身份证号");
                return null;
            }
            return value;
        }
    }

    static String getAccount(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入账号");
            return null;
        } else {
            return value;
        }
    }

    static String getPassword(EditText et) {
        String value = et.getText().toString().trim();
        int length = value.length();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入密码");
            return null;
        } else {
            // Length is counted after trimming, so surrounding spaces don't count toward it. Five
            // characters fail, while 6 and 18 characters pass.
            if (length < 6 || length > 18) {
                GlobalUtils.showToast(et.getContext(), "密码为6~18字符");
                return null;
            }
            return value;
        }
    }

    static String getOldPassword(EditText et) {
        String value = et.getText().toString().trim();
        int length = value.length();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入原密码");
            return null;
        } else {
            // Same 6 to 18 character rule as getPassword, with messages that name the original
            // password.
            if (length < 6 || length > 18) {
                GlobalUtils.showToast(et.getContext(), "原密码为6~18字符");
                return null;
            }
            return value;
        }
    }

    static String getNewPassword(EditText et) {
        String value = et.getText().toString().trim();
        int length = value.length();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入新密码");
            return null;
        } else {
            // Same 6 to 18 character rule again, with messages that name the new password.
            if (length < 6 || length > 18) {
                GlobalUtils.showToast(et.getContext(), "新密码为6~18字符");
                return null;
            }
            return value;
        }
    }

    static String getEmail(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入邮箱");
            return null;
        } else {
            String rule = "^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$";
            Pattern pattern = Pattern.compile(rule);
            Matcher matcher = pattern.matcher(value);
            if (!matcher.matches()) {
                GlobalUtils.showToast(et.getContext(), "新输入正确的邮箱");
                return null;
            }
            return value;
        }
    }

    static String getPhone(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入手机号");
            return null;
        } else {
            // matches() needs the whole string to be digits, and length is not checked, so 123
            // passes and 12a fails. The empty string is rejected above and never reaches this
            // pattern.
            String rule = "[0-9]*";
            Pattern pattern = Pattern.compile(rule);
            Matcher matcher = pattern.matcher(value);
            if (!matcher.matches()) {
                GlobalUtils.showToast(et.getContext(), "新输入正确的手机号");
                return null;
            }
            return value;
        }
    }

    static String getOldPhone(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入原手机号");
            return null;
        } else {
            String rule = "[0-9]*";
            Pattern pattern = Pattern.compile(rule);
            Matcher matcher = pattern.matcher(value);
            if (!matcher.matches()) {
                GlobalUtils.showToast(et.getContext(), "新输入正确的原手机号");
                return null;
            }
            return value;
        }
    }

    static String getNewPhone(EditText et) {
        String value = et.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入新手机号");
            return null;
        } else {
            String rule = "[0-9]*";
            Pattern pattern = Pattern.compile(rule);
            Matcher matcher = pattern.matcher(value);
            if (!matcher.matches()) {
                GlobalUtils.showToast(et.getContext(), "新输入正确的新手机号");
                return null;
            }
            return value;
        }
    }

    static String getCaptcha(CaptchaEditText et) {
        String value = et.getText().toString().trim();
        int length = value.length();

        if (TextUtils.isEmpty(value)) {
            GlobalUtils.showToast(et.getContext(), "请输入验证码");
            return null;
        } else {
            // Only the length is checked: exactly four characters after trimming pass, and their
            // content is not inspected.
            if (length < 4 || length > 4) {
                GlobalUtils.showToast(et.getContext(), "验证码为4位数字");
                return null;
            }
            return value;
        }
    }
}
