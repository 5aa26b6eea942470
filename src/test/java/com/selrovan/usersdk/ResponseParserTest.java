/*
 * Feeds JSON reply strings to ResponseParser and checks which fields land on the result objects.
 * With status 0 the data object is mapped; with a nonzero status only status and message are kept.
 * Replies that lack a status or hold a null list entry give null, or a null list.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void accountRepliesGiveTheAccountOnSuccessAndTheMessageOnError() {
        AccountResponse ok = ResponseParser.parseUserInfo("{\"status\":0,\"message\":\"ok\",\"data\":"
                + "{\"user_name\":\"u1\",\"user_id\":7,\"ticket\":\"T-1\",\"phone\":\"13800000000\",\"account_property\":1}}");
        assertEquals(0, ok.status);
        assertEquals("u1", ok.account.userName);
        assertEquals(7, ok.account.userId);
        assertEquals("T-1", ok.account.ticket);
        assertTrue(ok.account.isGuest());

        AccountResponse error = ResponseParser.parseUserInfo("{\"status\":2,\"message\":\"密码错误\"}");
        assertEquals(2, error.status);
        assertEquals("密码错误", error.message);
        assertNull(error.account);
        // An object with no status gives no response object at all, not a default one.
        assertNull(ResponseParser.parseUserInfo("{}"));

        // parseSubAccounts fills the caller's list and returns only the envelope; entries arrive
        // in array order, so index 1 holds the second ticket.
        List<Account> subs = new ArrayList<Account>();
        AccountResponse subReply = ResponseParser.parseSubAccounts(subs, "{\"status\":0,\"message\":\"\",\"data\":"
                + "{\"accounts\":[{\"user_name\":\"vice_1\",\"ticket\":\"T-2\"},{\"user_name\":\"vice_2\",\"ticket\":\"T-3\"}]}}");
        assertEquals(0, subReply.status);
        assertEquals(2, subs.size());
        assertEquals("T-3", subs.get(1).ticket);
        // This entry has no account_property, and it is not reported as a normal user.
        assertFalse(subs.get(0).isNormalUser());
    }

    @Test
    public void giftAndBalanceRepliesKeepTheirFieldsAndErrors() {
        GiftListResponse page = ResponseParser.parseGiftPage("{\"status\":0,\"message\":\"\",\"data\":{\"size\":1,\"start\":0,"
                + "\"list\":[{\"id\":42,\"title\":\"礼包\",\"code\":\"ABC\",\"leftCount\":3,\"grantUserId\":1}]}}");
        assertEquals(1, page.size);
        GiftItem gift = page.list.get(0);
        // Keys are renamed on the way: id becomes giftId, leftCount becomes remaining, and
        // grantUserId becomes hasCode.
        assertEquals(42, gift.giftId);
        assertEquals("ABC", gift.code);
        assertEquals(3, gift.remaining);
        assertEquals(1, gift.hasCode);

        GiftListResponse failed = ResponseParser.parseGiftPage("{\"status\":5,\"message\":\"票据失效\",\"data\":null}");
        assertEquals(5, failed.status);
        assertEquals("票据失效", failed.message);
        assertNull(failed.list);
        // A single null entry makes the whole list null, not an empty or partial list.
        assertNull(ResponseParser.parseGiftPage("{\"status\":0,\"data\":{\"size\":1,\"list\":[null]}}").list);

        // The data object's resultid and message go to resultId and resultMessage, apart from the
        // envelope's status and message.
        AccountInfo grant = ResponseParser.parseGrantResult("{\"status\":0,\"message\":\"\",\"data\":"
                + "{\"resultid\":-1,\"message\":\"已领完\",\"activityId\":42}}");
        assertEquals(0, grant.status);
        assertEquals(-1, grant.resultId);
        assertEquals("已领完", grant.resultMessage);
        assertEquals(42, grant.activityId);

        // Balance replies use success and msg instead of status and message; success 1 ends up in
        // code, and data.balance ends up in amount.
        ApiResult balance = ResponseParser.parseBalance("{\"success\":1,\"msg\":\"\",\"data\":{\"balance\":2.5}}");
        assertEquals(1, balance.code);
        assertEquals(2.5, balance.amount, 0);
        // isSuccess needs a status of 0 to be present; a reply with no status counts as failure.
        assertTrue(ResponseParser.isSuccess("{\"status\":0}"));
        assertFalse(ResponseParser.isSuccess("{\"message\":\"no status\"}"));
    }
}
