// Stand-in for the devtodev SDK (anti-cheat): no server checks receipts here, so none is valid unless a test set s_valid.
package com.devtodev.analytics.external.anticheat;

import android.util.Log;

import java.util.function.Function;

public final class DTDAntiCheat
{
	public static final DTDAntiCheat INSTANCE = new DTDAntiCheat();

	/** Whether receipts pass; only test code of this package sets it. */
	static boolean s_valid;

	private DTDAntiCheat() {}

	/** The handler stands for Kotlin's (DTDVerifyResponse) -> Unit; it is called at once. */
	public void verifyPayment(String receipt, String signature, String publicKey, Function<DTDVerifyResponse, Void> handler)
	{
		DTDReceiptStatus status = s_valid ? DTDReceiptStatus.ReceiptValid : DTDReceiptStatus.ReceiptNotValid;
		Log.i("DTDAntiCheat", "verifyPayment " + status + " " + receipt);
		handler.apply(new DTDVerifyResponse(status));
	}
}
