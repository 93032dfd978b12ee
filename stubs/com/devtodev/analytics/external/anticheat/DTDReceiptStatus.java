// Stand-in for the devtodev SDK (anti-cheat): the verdict on a purchase receipt.
package com.devtodev.analytics.external.anticheat;

public enum DTDReceiptStatus
{
	ReceiptValid,
	ReceiptNotValid,
	ReceiptInternalError,
	ReceiptServerError
}
