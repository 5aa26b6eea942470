/*
 * Drives the shared Cashier singleton through one order and then through account changes. Fee and
 * pay-type notices come first, then account notices. Along the way it checks the final price for
 * each pay type, which pay types are offered, the user type letter, the balance and the list of
 * bound cards. The Cashier comes from instance() and keeps state between calls, so init() runs
 * before any notice. The later assertions depend on the order of the notices.
 */
package com.fentenix.interfaces.bean.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    /**
     * Builds a pay type with only the type code, discount and fee cap set, so every other field
     * keeps its default.
     */
    private static Paytype_Schema payType(int type, int discount, int maxPayFee) {
        Paytype_Schema schema = new Paytype_Schema();
        schema.PayType = type;
        schema.Discount = discount;
        schema.MaxPayFee = maxPayFee;
        return schema;
    }

    private static Resource_Schema resource(int type, String info) {
        Resource_Schema schema = new Resource_Schema();
        schema.ResrcType = type;
        schema.ResrcInfo = info;
        return schema;
    }

    /**
     * Collects each entry's PayType in list order so that the list can be compared with
     * Arrays.equals. Every entry must be a Paytype_Schema, or the cast throws.
     */
    private static int[] types(List list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Paytype_Schema) list.get(i)).PayType;
        }
        return result;
    }

    @Test
    public void pricesFeesAndShownPayTypesFollowDiscountLimitsAndAccount() {
        Cashier cashier = Cashier.instance();
        cashier.init();
        // Discount 0 leaves the 999 price unchanged. The other discounts act as percentages,
        // rounded to the nearest unit: 999×85/100 = 849.15 gives 849, and 999×110/100 = 1098.9
        // gives 1099.
        Paytype_Schema alipay = payType(401, 0, 0);
        Paytype_Schema weixin = payType(403, 85, 0);
        Paytype_Schema balance = payType(5, 110, 0);
        // Pay type 4 is capped at a MaxPayFee of 900, which is below the 999 price, and it never
        // appears in the offered lists checked below.
        Paytype_Schema unionpay = payType(4, 100, 900);
        Order_Schema order = new Order_Schema();
        order.TransID = "T1";
        order.Feeinfo = new Feeinfo_Schema();
        order.Feeinfo.Price = 999;
        order.PaytypeList = new Paytype_Schema[] {alipay, weixin, balance, unionpay};
        cashier.notifyFeeInfo(order);
        cashier.notifyPayTypeInfo(order);

        assertEquals(999, cashier.getFinalPay(alipay));
        assertEquals(849, cashier.getFinalPay(weixin));
        assertEquals(1099, cashier.getFinalPay(balance));
        // Once a pay type is selected, the no-argument getFinalPay returns that type's price.
        cashier.notifyPayTypeSelChanged(balance);
        assertEquals(1099, cashier.getFinalPay());

        // Before any account is known, only 401 and 403 are offered: pay type 5 is held back and 4
        // is left out.
        assertTrue(Arrays.equals(new int[] {401, 403}, types(cashier.getmFilterPaytypeSchema())));
        assertEquals("Q", cashier.getUserType());

        Account_Schema account = new Account_Schema();
        // Resource type 1 carries the balance as text. Each type-2 entry carries one bound card as
        // JSON, so the two entries give two bindings in the order listed.
        account.ResrcList = new Resource_Schema[] {resource(1, "1500"),
                resource(2, "{\"bindid\":\"b1\",\"BankName\":\"银行\"}"), resource(2, "{\"bindid\":\"b2\"}")};
        cashier.notifyAccountChanged(account);
        assertEquals(1500, cashier.getBalance());
        // With an account and a balance of 1500, pay type 5 joins the offered list after 401 and
        // 403.
        assertTrue(Arrays.equals(new int[] {401, 403, 5}, types(cashier.getmFilterPaytypeSchema())));
        assertEquals("R", cashier.getUserType());
        // Changing the field on the account object that was already passed in changes getUserType
        // with no further notice, so the cashier reads that same object.
        account.AccountType = Account_Schema.ACCOUNT_TYPE_SECURE;
        assertEquals("T", cashier.getUserType());

        assertEquals("银行", cashier.getCurCardBind(0).bank.BankName);
        // Removing bind id b1 leaves only b2, which moves to index 0.
        cashier.notifyAccountChangedCardBind(new String[] {"b1"});
        assertEquals(1, cashier.getCardBindBeans().size());
        assertEquals("b2", cashier.getCurCardBind(0).bindId);
        // The Resource_Schema[] overload replaces the resources. The balance becomes 200, and
        // because there is no type-2 entry, no card stays bound.
        cashier.notifyAccountChanged(new Resource_Schema[] {resource(1, "200")});
        assertEquals(200, cashier.getBalance());
        assertFalse(cashier.isBankCardBind());
    }
}
