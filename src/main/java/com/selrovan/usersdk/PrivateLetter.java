package com.selrovan.usersdk;

import java.util.Locale;

/**
 * A private letter, from the server (ResponseParser.parsePrivateLetter) or the message store.
 */
class PrivateLetter {
    int status;
    String message;
    boolean hasData;
    String title;
    String content;
    String link;
    long timestamp;
    /**
     * The display text the adapter shows; timestamp is not shown by it.
     */
    String time;
    /**
     * 1 means read; the adapter treats every other value as unread.
     */
    int isRead;
    int isDeleted;

    /**
     * Demo data as NotifyMessage.createSample builds it: titles count from 1, even indexes come
     * out read.
     */
    static PrivateLetter createDemoLetter(int idx) {
        PrivateLetter letter = new PrivateLetter();
        // Locale.US keeps the digits ASCII whatever the device locale.
        letter.title = String.format(Locale.US, "这是一条私信%d", idx + 1);
        letter.content = String.format(Locale.US, "不要担心，这是只会在 demo app 中且没有正式数据时才会出现的测试数据%d", idx + 1);
        letter.hasData = true;
        letter.isRead = (idx % 2 == 0) ? 1 : 0;
        return letter;
    }
}
