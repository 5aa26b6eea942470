/*
 * Checks that each InputValidator getter returns null and shows a toast tip on bad input, and
 * returns the trimmed text on good input. ShadowToast supplies the latest tip, so each check reads
 * the toast right after the call that should raise it.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each check gets a fresh EditText on the application context, so no text carries over between
     * cases.
     */
    private EditText field(String text) {
        EditText et = new EditText(app);
        et.setText(text);
        return et;
    }

    @Test
    public void badInputIsRefusedWithATipAndGoodInputComesBackTrimmed() {
        // 5 characters is below the 6-character minimum in the tip; the next case, 19 characters,
        // is above the 18-character maximum.
        assertNull(InputValidator.getPassword(field("12345")));
        assertEquals("密码为6~18字符", ShadowToast.getTextOfLatestToast());
        assertNull(InputValidator.getPassword(field("1234567890123456789")));
        // The surrounding spaces are trimmed, leaving 6 characters, which is within range.
        assertEquals("123456", InputValidator.getPassword(field(" 123456 ")));

        assertNull(InputValidator.getPhone(field("138-0000")));
        assertEquals("新输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", InputValidator.getPhone(field("13800000000")));

        // A domain part with no dot is refused, while a dotted subdomain form is accepted.
        assertNull(InputValidator.getEmail(field("user@host")));
        assertEquals("a.b@mail.example.com", InputValidator.getEmail(field("a.b@mail.example.com")));

        // The captcha getter takes a CaptchaEditText rather than a plain EditText; 3 digits are
        // refused and 4 are accepted.
        CaptchaEditText captcha = new CaptchaEditText(app);
        captcha.setText("123");
        assertNull(InputValidator.getCaptcha(captcha));
        assertEquals("验证码为4位数字", ShadowToast.getTextOfLatestToast());
        captcha.setText("1234");
        assertEquals("1234", InputValidator.getCaptcha(captcha));

        // 19 characters are refused; 18 characters ending in X are accepted as they stand.
        assertNull(InputValidator.getIdCard(field("110105194912310021X")));
        assertEquals("11010519491231002X", InputValidator.getIdCard(field("11010519491231002X")));
        // Text made only of spaces counts as empty input, so it gets the empty-password tip rather
        // than the length tip.
        assertNull(InputValidator.getPassword(field("   ")));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }
}
