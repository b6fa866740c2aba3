/*
 * Stand-in for the XG push SDK's XGCustomPushNotificationBuilder (no registry serves the SDK).
 * Its setters do nothing: no push arrives without a push server, so no notification is built.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGCustomPushNotificationBuilder {

	public XGCustomPushNotificationBuilder setSound(Uri sound) { return this; }

	public XGCustomPushNotificationBuilder setDefaults(int defaults) { return this; }

	public XGCustomPushNotificationBuilder setFlags(int flags) { return this; }

	public XGCustomPushNotificationBuilder setLayoutId(int id) { return this; }

	public XGCustomPushNotificationBuilder setLayoutTextId(int id) { return this; }

	public XGCustomPushNotificationBuilder setLayoutTitleId(int id) { return this; }

	public XGCustomPushNotificationBuilder setLayoutIconId(int id) { return this; }

	public XGCustomPushNotificationBuilder setLayoutIconDrawableId(int id) { return this; }

	public XGCustomPushNotificationBuilder setIcon(int id) { return this; }

	public XGCustomPushNotificationBuilder setLayoutTimeId(int id) { return this; }
}
