// Stand-in for the devtodev SDK (anti-cheat): the answer of a receipt check.
package com.devtodev.analytics.external.anticheat;

public final class DTDVerifyResponse
{
	private final DTDReceiptStatus m_receiptStatus;

	DTDVerifyResponse(DTDReceiptStatus receiptStatus) { m_receiptStatus = receiptStatus; }

	public DTDReceiptStatus getReceiptStatus() { return m_receiptStatus; }
}
