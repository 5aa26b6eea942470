/*
 * Checks UrlParaAnaly on a URL with spaces around it. Names match regardless of case and values
 * come back lowercased. A bare name gives "", and an absent name or a URL without a query gives
 * null. UrlPage returns the part before "?", or null when there is no "?".
 */
package com.fentenix.pay.channel.tenpay.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlParaAnalyTest {

    @Test
    public void readsParametersAndPageOfTheCallbackUrl() {
        String url = " http://127.0.0.1/?Pay_Result=0&sp_billno=A12&attach ";
        assertEquals("0", UrlParaAnaly.URLPara(url, "pay_result"));
        assertEquals("a12", UrlParaAnaly.URLPara(url, "sp_billno"));
        assertEquals("", UrlParaAnaly.URLPara(url, "attach"));
        assertNull(UrlParaAnaly.URLPara(url, "missing"));
        assertNull(UrlParaAnaly.URLPara("http://127.0.0.1/", "pay_result"));
        assertEquals("http://127.0.0.1/", UrlParaAnaly.UrlPage(url));
        assertNull(UrlParaAnaly.UrlPage("http://127.0.0.1/"));
    }
}
