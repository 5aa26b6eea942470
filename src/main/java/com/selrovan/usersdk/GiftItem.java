/*
 * Holds the fields of one gift entry shown in the gift list, plus a factory for sample entries
 * whose status and code flag cycle with the id. toString prints only the hasCode flag.
 */
package com.selrovan.usersdk;

import java.util.Locale;

class GiftItem {
    long giftId;
    String title;
    String content;
    String grantChannel;
    String code;
    String packageName;
    String iconUrl;
    int displayType;
    int remaining;
    int status; // -1代表未开始，大于0代表已抢光。
    long hasCode;// 1有码 0无码
    long codeId;
    long startTime;
    long endTime;
    long modifiedTime;
    long createTime;
    long grantTime;
    boolean receiving;

    static GiftItem createSample(int id) {
        GiftItem item = new GiftItem();
        item.title = String.format(Locale.US, "这是一个大礼包%d", id + 1);
        item.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", id + 1);
        item.displayType = 1;
        item.remaining = id + 1;
        item.code = "FA8HFA8FU0SF1";
        // The tests run in order, so multiples of 3 take -1 first: ids 0 and 3 give -1, ids 2 and
        // 4 give 0, ids 1 and 5 give 1.
        if (id % 3 == 0)
            item.status = -1;
        else if (id % 2 == 0)
            item.status = 0;
        else
            item.status = 1;
        // Only ids 0, 4, 8 and so on get a code, so id 4 ends up with status 0 and hasCode 1.
        if (id % 4 == 0)
            item.hasCode = 1;
        else
            item.hasCode = 0;
        return item;
    }

    @Override
    public String toString() {
        return String.valueOf(hasCode);
    }
}
