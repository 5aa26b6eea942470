/*
 * Mutable record for one notification as MessageStore reads and writes it; isRead and isDeleted
 * hold 0 or 1.
 */
package com.selrovan.usersdk;

import java.util.Locale;

class NotifyMessage {
    int status;
    String message;
    boolean hasData;
    long nid;
    String title;
    String content;
    String time;
    int isRead;
    int isDeleted;

    static NotifyMessage createSample(int idx) {
        NotifyMessage item = new NotifyMessage();
        item.title = String.format(Locale.US, "这是一条CP通知%d", idx + 1);
        item.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", idx + 1);
        item.hasData = true;
        // Samples alternate read state: idx 0 is read and is numbered 1 in its title.
        item.isRead = (idx % 2 == 0) ? 1 : 0;
        return item;
    }
}
