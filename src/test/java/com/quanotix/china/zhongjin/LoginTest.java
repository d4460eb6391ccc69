/*
 * Checks the login screen's paths other than a normal login, all against the test server: a
 * rejected password, blank fields refused before any request, the remembered-password option
 * carried into the next launch, and the update prompt shown when the server reports a newer app
 * version. Each test starts a fresh LoginActivity through launch and submits through typeAndLogin.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotix.china.zhongjin.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs besides a good login (StartTest). */
public class LoginTest extends OaTest {

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = launch();
        typeAndLogin(login, "zhangsan", "wrong");
        // The toast text is the server's own message, and no next screen is started.
        waitFor("the answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUserOrPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch();
        // A user name made only of spaces counts as empty; the toast can be read at once because
        // no request is made.
        typeAndLogin(login, "  ", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        typeAndLogin(login, "zhangsan", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedPasswordFillsBothFieldsOnTheNextStart() {
        LoginActivity login = launch();
        // Remember is ticked before logging in; waitForStarted waits until the login has finished
        // and the next screen has started, and only then does a new launch read the saved user and
        // password back.
        login.findViewById(R.id.iv_login_remeber_pass).performClick();
        typeAndLogin(login, "zhangsan", "123456");
        waitForStarted(login);

        LoginActivity next = launch();
        assertEquals("zhangsan", ((EditText) next.findViewById(R.id.et_login_user)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.et_login_pass)).getText().toString());
    }

    @Test
    public void oldVersionGetsTheUpdatePromptWhichClosesOnUpdate() {
        // Sets the version the server reports so that the app's own version counts as older.
        server.users.companyConfig.configMap.MobileVersionNo = "1.2.10";
        LoginActivity login = launch();
        typeAndLogin(login, "zhangsan", "123456");
        waitFor("the update prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.getContentView().findViewById(R.id.tv_update_content)).getText().toString().contains("修复已知问题"));
        // peekNextStartedActivity does not consume the record, so null here means the login went
        // no further than the prompt.
        assertNull("login stops at the prompt", shadowOf(login).peekNextStartedActivity());

        prompt.getContentView().findViewById(R.id.btn_update).performClick();
        assertFalse(prompt.isShowing());
        // Tapping update dismisses the prompt and starts a view intent for the update.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
    }
}
