/*
 * Stand-in for the QQ SDK's IUiListener (no registry serves the SDK): Tencent's share calls report
 * to it.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onCancel();

	void onComplete(Object response);

	void onError(UiError e);
}
