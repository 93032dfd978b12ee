// Stand-in for a vendor store SDK's verification prompt: no store to verify with, so a no-op.
package com.xmbz.up7723.sdk.verify;

import android.app.Activity;

public class VerifyHelper
{
	public static void show(Activity activity) {}
}
