/*
 * Builds a signed payment request from order fields set through the setters, and checks the
 * signature on a returned result string. getTransdata checks the required fields, writes every
 * field into a JSON object, and signs that JSON with RSAHelper using PKCS#1. It then URL-encodes
 * the JSON and the signature into the layout transdata=…&sign=…&signtype=RSA. checkPayResult
 * splits a string in that same layout back into content, signature and type. It then verifies the
 * content against the key passed as its second argument.
 */
package com.fentenix.sdk.main;

import android.text.TextUtils;

import com.fentenix.utils.LogUtils2;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FenteNixOrderUtils {

	public static final String TAG = FenteNixOrderUtils.class.getSimpleName();

	private String appid;

	/**
	 * Starts at -1 so that getTransdata refuses the order until a positive id is set.
	 */
	private Integer waresid = -1;

	private String cporderid;

	private String appuserid;

	/**
	 * A price of zero or less is left out of the JSON rather than rejected.
	 */
	private Float price = 0.0f;

	private String waresname;

	private String notifyurl;

	private String cpprivateinfo;

	public void setAppid(String ap) {
		this.appid = ap;
	}

	public void setWaresid(Integer wa) {
		this.waresid = wa;
	}

	public void setCporderid(String cpo) {
		this.cporderid = cpo;
	}

	public void setAppuserid(String apu) {
		this.appuserid = apu;
	}
	public void setPrice(Float price) {
		this.price = price;
	}
	public void setWaresname(String wn) {
		this.waresname = wn;
	}
	public void setNotifyurl(String nu) {
		this.notifyurl = nu;
	}
	public void setCpprivateinfo(String cpr) {
		this.cpprivateinfo = cpr;
	}

	/**
	 * 获得交易签名数据包
	 * @param privateKey 私钥
	 */
	public String getTransdata(String privateKey) {
		// Stays empty if building the JSON throws, and the empty string is then what gets signed.
		String signString = "";

		JSONObject json = new JSONObject();
		try {

			// Required fields are checked in order (appid, waresid, cporderid, appuserid), and the
			// first one that fails returns its plain message text instead of a request string.
			if (!TextUtils.isEmpty(appid))
				json.put("appid", appid);
			else{
				LogUtils2.info("appid is null");
				return "appid is null";
			}
			
			//waresid
			if(waresid > 0)
				json.put("waresid", waresid);
			else{
				LogUtils2.info("waresid 必须大于 0 ");
				return "waresid 必须大于 0 ";
			}
				
			
			if (!TextUtils.isEmpty(cporderid))
				json.put("cporderid", cporderid);
			else{
				LogUtils2.info("cporderid is null ");
				return "cporderid is null";
			}
			
			
			if (!TextUtils.isEmpty(appuserid))
				json.put("appuserid", appuserid);
			else{
				LogUtils2.info("appuserid is null ");
				return "appuserid is null";
			}
			
			// The currency is fixed and cannot be changed through any setter.
			json.put("currency", "RMB");

			// Optional fields are added only when they are set, so they are not part of the signed
			// content when empty.
			if (!TextUtils.isEmpty(waresname))
				json.put("waresname", waresname);
			if (price > 0)
				json.put("price", price);
			if (!TextUtils.isEmpty(notifyurl))
				json.put("notifyurl", notifyurl);
			if (!TextUtils.isEmpty(cpprivateinfo))
				json.put("cpprivateinfo", cpprivateinfo);
			signString = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		String base64Sign = "";
		try {
			// Any signing failure returns an empty string, so callers get neither a message nor a
			// request.
			base64Sign = RSAHelper.signForPKCS1(signString, privateKey);
		} catch (Exception e) {
			LogUtils2.info("数据加密失败。。。。：" + e.toString());
			return "";
		}

		// Both parts are URL-encoded so that '&' or '=' inside the JSON or the Base64 signature
		// cannot break the key=value layout.
		String result = "transdata=" + URLEncoder.encode(signString) + "&sign="
				+ URLEncoder.encode(base64Sign) + "&signtype=RSA";

		return result;
	}

	/**
	 *  校验支付结果 <br>
	 * @param result 需要验签的数据
	 * @param waresid 验签使用的公钥
	 * @return true:验签成功 false:验签失败
	 */
	public static boolean checkPayResult(String result, String waresid) { 
		
		
		if(TextUtils.isEmpty(waresid)){
			LogUtils2.error("平台公钥为空，请检查!!");
			return false;
		}
		if(TextUtils.isEmpty(result)){
			LogUtils2.error("签名值为空，请检查!!");
			return false;
		}
		
		// The input must follow the getTransdata layout; offset 10 skips "transdata=", +6 skips
		// "&sign=", and +10 skips "&signtype=". For "transdata=A&sign=B&signtype=RSA" this gives
		// content "A", sign "B" and type "RSA".
		int position = result.indexOf("&sign=");
		String content = URLDecoder.decode(result.substring(10, position));
		int position1 = result.indexOf("&signtype=");
		String sign = URLDecoder.decode(result.substring(position + 6, position1));
		String signType = result.substring(position1 + 10);
		try {
			// The type must be exactly "RSA", and a failed verify logs the same "wrong type"
			// message.
			if (signType.equals("RSA") && RSAHelper.verify(content, waresid, sign)) {
				return true;
			}
			LogUtils2.error("wrong type ");
			return false;
		} catch (Exception e) {
			LogUtils2.error(e.toString());
			return false;
		}
	}

}
