package com.selrovan.usersdk;

import java.util.ArrayList;

/**
 * One page of the gift list, filled by ResponseParser.parseGiftPage.
 */
class GiftListResponse {
    int status;
    String message;
    int size;
    int start;
    int end;
    int ongoingCount;
    /**
     * Null until the parser fills it; check before iterating.
     */
    ArrayList<GiftItem> list;
}
