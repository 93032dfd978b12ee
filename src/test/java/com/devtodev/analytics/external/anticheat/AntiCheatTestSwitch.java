// Test-only switch of the devtodev anti-cheat stand-in: makes receipts valid (or not valid again).
package com.devtodev.analytics.external.anticheat;

public class AntiCheatTestSwitch
{
	public static void setValid(boolean valid) { DTDAntiCheat.s_valid = valid; }
}
