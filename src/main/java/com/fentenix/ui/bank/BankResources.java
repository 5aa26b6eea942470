/*
 * Maps a bank name to drawable resource ids for its logo, watermark and card background. Each
 * public method builds a 21-entry id array whose order matches bankNames. It then finds the name's
 * position with indexOfBank and returns the id at that position, or a per-method default when the
 * name is not listed.
 */
package com.fentenix.ui.bank;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * {@hide}.
 */
public final class BankResources {

    /**
     * Order is the contract: position i here must match position i in all three id arrays, which
     * also hold 21 entries each; adding or reordering a name means editing all four lists in step.
     */
    private static final String[] bankNames = 
        new String[] { "应用豆", "北京银行", "工商银行", "光大银行", "广发银行", "广州商业银行", "华夏银行"
                , "汇丰银行", "建设银行", "交通银行", "民生银行", "农业银行", "浦发银行", "上海银行"
                , "深发银行", "兴业银行", "招商银行", "中国人民银行", "中国银行", "中国邮政", "中信银行"};

    /**
     * 通过名称获取对应logo图片
     */
    public static int bankLogo(Context context, String bankName) {

        // The array is rebuilt on every call and each id is resolved from its resource name, so
        // the ids always come from the context that is passed in.
        int[] bankLogos = new int[]{ResourceLookup.getDrawableId(context,"ipay_pay_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_bj_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_gs_bnak_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_gd_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_gf_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_gzsy_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_hx_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_hf_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_js_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_jt_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_ms_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_ny_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_pf_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_sh_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_sf_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_xy_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_zs_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_zgrm_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_zg_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_zgyz_bank_logo")
                                    , ResourceLookup.getDrawableId(context,"ipay_zx_bnak_logo")};
        int index = indexOfBank(bankName);
        int bankLogo;
        // An unknown, empty or null name gets a dedicated default logo instead of an array entry.
        if (index == -1) {
            bankLogo = ResourceLookup.getDrawableId(context,"ipay_default_bank_logo");
        } else {
            bankLogo = bankLogos[index];
        }
        return bankLogo;
    }

    /**
     * 通过名称获取对应水印图片
     */
    public static int bankWatermark(Context context, String bankName) {

        int[] bankWatermarks = new int[]{ResourceLookup.getDrawableId(context,"ipay_pay_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_bj_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_gs_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_gd_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_gf_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_gzsy_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_hx_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_hf_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_js_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_jt_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_ms_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_ny_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_pf_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_sh_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_sf_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_xy_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_zs_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_zgrm_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_zg_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_zgyz_bank_watermark")
                                        , ResourceLookup.getDrawableId(context,"ipay_zx_bank_watermark")};
        int index = indexOfBank(bankName);
        int bankWatermark;
        // Same fallback rule as bankLogo, using the default watermark drawable.
        if (index == -1) {
            bankWatermark = ResourceLookup.getDrawableId(context,"ipay_default_bank_watermark");
        } else {
            bankWatermark = bankWatermarks[index];
        }
        return bankWatermark;
    }

    /**
     * 通过名称获取对应背景图片
     */
    public static int bankBackground(Context context, String bankName) {
    	
    	// Backgrounds are a small set of colours shared among names: index 3 maps to purple,
    	// indexes 11 and 19 to green, index 0 to orange, and the other indexes to red or blue.
    	int[] bankBackgrounds = new int[]{ResourceLookup.getDrawableId(context,"ipay_orange_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_purple_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_green_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_blue_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_green_bg")
    			, ResourceLookup.getDrawableId(context,"ipay_red_bg")};
        int index = indexOfBank(bankName);
        int bankBackground;
        if (index == -1) {
        	// Unlike the other two lookups, there is no separate default drawable here; an
        	// unmatched name gets the blue background that several listed names also use.
        	bankBackground = ResourceLookup.getDrawableId(context,"ipay_blue_bg");
        } else {
        	bankBackground = bankBackgrounds[index];
        }
        return bankBackground;
    }
    
    private static int indexOfBank(String bankName) {
        // A null or empty name skips the search and yields -1, which every caller turns into its
        // default.
        if (!TextUtils.isEmpty(bankName)) {
            for (int i = 0; i < bankNames.length; i++) {
                // Matching is an exact, case-sensitive equals with no trimming, so a name with
                // extra spaces or a different form is not found; the first match wins.
                if (bankName.equals(bankNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
