/*
 * Feeds hand-written JSON to ABSIO.decodeSchema and Response.decodeJson and checks how keys map
 * onto schema fields. It covers renamed keys, URL-decoded strings, nested objects and arrays, and
 * header fields read beside the body. It also checks that a decode returns null when the schema
 * lacks a field it needs or when the input is null.
 */
package com.fentenix.interfaces.network.protocol.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseDecodeTest {

    @Test
    public void schemaDecodesKeysAndArraysAndFailsOnMissingRequiredField() throws Exception {
        // Keys differ from field names here: Status fills AccountType, Maxpayfee fills MaxPayFee,
        // and IfCheckPwd fills reqPayPwd.
        JSONObject account = new JSONObject("{\"LoginName\":\"玩家一\",\"Status\":\"S\",\"NoPwdLimit\":3000,"
                + "\"ResrcList\":[{\"ResrcType\":1,\"ResrcInfo\":\"1500\"},"
                + "{\"ResrcType\":2,\"ResrcInfo\":\"%7B%22bindid%22%3A%22b1%22%7D\"}],"
                + "\"RechrTypeList\":[{\"PayType\":401,\"Maxpayfee\":50000,\"IfCheckPwd\":1}]}");
        Account_Schema schema = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, account);
        assertEquals("S", schema.AccountType);
        assertEquals(3000, schema.NoPwdLimit);
        // The URL-encoded ResrcInfo of the second resource comes out decoded.
        assertEquals("{\"bindid\":\"b1\"}", schema.ResrcList[1].ResrcInfo);
        Paytype_Schema[] types = schema.RechrTypeList;
        assertEquals(50000, types[0].MaxPayFee);
        assertEquals(1, types[0].reqPayPwd);

        // Given only TransID, CpName and AppName, the Order_Schema decode returns null as a whole
        // rather than a partly filled object.
        assertNull(ABSIO.decodeSchema(Order_Schema.class, new JSONObject("{\"TransID\":\"T1\",\"CpName\":\"c\",\"AppName\":\"a\"}")));
    }

    @Test
    public void responseReadsHeaderAndBody() throws Exception {
        // Header fields sit at the top level and the payload sits under Body. FeeinfoList is a
        // single object that fills Feeinfo, while User and ActivityList fill userInfo and
        // activities.
        JSONObject reply = new JSONObject("{\"CmdID\":8021,\"RetCode\":0,\"ErrMsg\":\"\",\"Body\":{"
                + "\"OrderInfo\":{\"TransID\":\"T1\",\"CpName\":\"c\",\"AppName\":\"游戏\",\"WaresName\":\"金币\","
                + "\"FeeinfoList\":{\"FeeID\":\"F1\",\"Price\":600},\"PaytypeList\":[{\"PayType\":5,\"Discount\":110}]},"
                + "\"User\":{\"Token\":\"tk1\",\"TExpire\":3600,\"UserID\":\"u1\"},"
                + "\"ActivityList\":[{\"Title\":\"首充\",\"Url\":\"http://a.example\"}]}}");
        BegSessionPayRsp rsp = (BegSessionPayRsp) Response.decodeJson(BegSessionPayRsp.class, reply);
        assertEquals(0, rsp.getmHeader().RetCode);
        assertEquals("金币", rsp.getOrderInfo().WaresName);
        assertEquals(600, rsp.getOrderInfo().Feeinfo.Price);
        assertEquals(110, rsp.getOrderInfo().PaytypeList[0].Discount);
        assertEquals("tk1", rsp.userInfo.token);
        assertEquals(3600, rsp.userInfo.tExpire);
        assertEquals("首充", rsp.activities[0].Title);
        // A body without AccountInfo leaves that field null.
        assertNull(rsp.AccountInfo);

        // A nonzero RetCode still has its body decoded. The order id is read from OrderInfo
        // ("O1"), not from the OrderID directly under Body.
        OrderMsgResponse order = (OrderMsgResponse) Response.decodeJson(OrderMsgResponse.class, new JSONObject(
                "{\"RetCode\":6111,\"ErrMsg\":\"上一笔订单处理中\",\"Body\":{\"OrderID\":\"x\","
                + "\"OrderInfo\":{\"OrderID\":\"O1\",\"PayParam\":\"p\",\"PayChannel\":106}}}"));
        assertEquals(6111, order.getRetCode());
        assertEquals("上一笔订单处理中", order.getErrorMsg());
        assertEquals("O1", order.getOrderID());
        // PayChannel 106 comes back from getPayChannel_child as an Integer.
        assertEquals(Integer.valueOf(106), order.getPayChannel_child());
        // Null JSON gives a null response instead of an exception.
        assertNull(Response.decodeJson(QueryRsp.class, null));
    }
}
