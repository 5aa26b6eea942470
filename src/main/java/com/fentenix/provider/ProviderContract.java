/*
 * Holds the content URI for PayProvider's "account" path; the table key is BaseColumns' _ID.
 */
package com.fentenix.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/** Schema类 ,包含数据库中表的结构 **/
public final class ProviderContract {

	public static final class AccountColumns implements BaseColumns {

		/** 内容提供者的Uri **/
		public static final Uri contentUri = Uri
				.parse("content://com.iapppapy.provider/account");

	}

}
