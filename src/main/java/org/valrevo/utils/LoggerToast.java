/*
 * Shows text from any thread as short Android toasts, one per message, in the order the messages
 * arrived. It acts as Logger's toast callback, so SendThread output can appear on screen. Each
 * message is put on a blocking queue, and a runnable posted to the UI thread takes one entry and
 * shows it.
 */
package org.valrevo.utils;

import android.app.Activity;
import android.widget.Toast;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class LoggerToast implements Logger.DebugToastCallback
{
    private static LoggerToast instance = null;

    private final BlockingDeque<String> toastMessage;
    private Activity activity;

    @Override
    public void onView(String text)
    {
        sendAsync(text);
    }

    /**
     * Only the first call's activity is kept; later arguments are ignored, so getInstance() with
     * no argument relies on an earlier call having supplied one.
     */
    public static LoggerToast getInstance(Activity activity)
    {
        if(instance == null)
            instance = new LoggerToast(activity);
        return instance;
    }

    public static LoggerToast getInstance()
    {
        return getInstance(null);
    }

    private LoggerToast(Activity activity)
    {
        if (activity != null)
            this.activity = activity;

        toastMessage = new LinkedBlockingDeque<String>();
    }

    public void sendAsync(final String text)
    {
        try
        {
            toastMessage.put(text);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Each put is matched by exactly one posted take, so take does not wait on an empty queue
        // and messages show first in, first out.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String str = null;
                try
                {
                    str = toastMessage.take();
                } catch (InterruptedException e)
                {
                }
                if (str != null)
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
