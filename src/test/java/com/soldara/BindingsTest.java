/*
 * Checks the generated view-binding classes against their inflated layouts under Robolectric, so
 * real resources inflate. One test inflates each binding with an inflater taken from a set-up
 * MainActivity. It then compares every binding field with the view findViewById returns for that
 * field's id. The other test removes a required view from an inflated layout and expects bind to
 * refuse it with a message naming the missing id.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.soldara.databinding.ActivityMainBinding;
import com.soldara.databinding.AdminNotificationBinding;
import com.soldara.databinding.DepositWithdrawalBinding;
import com.soldara.databinding.GaliResultNotificationBinding;
import com.soldara.databinding.LiveChatItemBinding;
import com.soldara.databinding.WiningNotificationBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each binding inflates its layout and binds every view under its R.java id. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * The inflater comes from a MainActivity taken through setup, so layouts inflate with that
     * activity's context and theme; each test instance launches its own activity.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            Robolectric.buildActivity(MainActivity.class).setup().get());

    /**
     * Takes alternating pairs of binding field and resource id and asserts identity, not equality,
     * so a field bound to a different but equal view still fails. An id absent from the layout
     * makes findViewById return null, which fails against the non-null field.
     */
    private static void assertBound(ViewBinding binding, Object... fieldsAndIds) {
        for (int i = 0; i < fieldsAndIds.length; i += 2) {
            assertSame(binding.getRoot().findViewById((Integer) fieldsAndIds[i + 1]), fieldsAndIds[i]);
        }
    }

    @Test
    public void eachBindingBindsEveryViewOfItsLayout() {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertBound(main, main.navigationBarBackground, R.id.navigationBarBackground,
                main.statusBarBackground, R.id.statusBarBackground,
                main.swipeContainer, R.id.swipeContainer, main.webView, R.id.webView);
        AdminNotificationBinding admin = AdminNotificationBinding.inflate(inflater);
        assertBound(admin, admin.adminImage, R.id.admin_image, admin.adminLinkBtn, R.id.admin_link_btn,
                admin.adminMessage, R.id.admin_message, admin.adminTitle, R.id.admin_title);
        DepositWithdrawalBinding trans = DepositWithdrawalBinding.inflate(inflater);
        assertBound(trans, trans.transAmount, R.id.trans_amount, trans.transMessage, R.id.trans_message,
                trans.transRoot, R.id.trans_root, trans.transTitle, R.id.trans_title);
        GaliResultNotificationBinding gali = GaliResultNotificationBinding.inflate(inflater);
        assertBound(gali, gali.jodi, R.id.jodi, gali.market, R.id.market);
        LiveChatItemBinding chat = LiveChatItemBinding.inflate(inflater);
        assertBound(chat, chat.layoutAdmin, R.id.layout_admin, chat.layoutUser, R.id.layout_user,
                chat.textMsgAdmin, R.id.text_msg_admin, chat.textMsgUser, R.id.text_msg_user,
                chat.textTimeAdmin, R.id.text_time_admin, chat.textTimeUser, R.id.text_time_user);
        WiningNotificationBinding win = WiningNotificationBinding.inflate(inflater);
        assertBound(win, win.btnClose, R.id.btn_close, win.winNotifAmount, R.id.win_notif_amount,
                win.winNotifMarket, R.id.win_notif_market, win.winNotifMessage, R.id.win_notif_message);
    }

    @Test
    public void layoutLackingAViewNamesIt() {
        // Inflated with a null parent, so the returned root is the layout's own top view; the cast
        // on the next line holds only while that top view is a LinearLayout.
        View lacking = inflater.inflate(R.layout.gali_result_notification, null);
        ((LinearLayout) lacking).removeView(lacking.findViewById(R.id.market));
        try {
            GaliResultNotificationBinding.bind(lacking);
            fail();
        } catch (NullPointerException e) {
            // bind turns the missing id into its full resource name, package then type then entry,
            // for this message.
            assertEquals("Missing required view with ID: com.soldara:id/market", e.getMessage());
        }
    }
}
