/*
 * Stand-in for the QQ SDK's UiError (no registry serves the SDK): what Tencent hands to
 * IUiListener.onError when QQ cannot take the share.
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
