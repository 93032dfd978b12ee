/*
 * Persists typed settings in the libGDX preferences store named game_settings and, at most once
 * per hour, refreshes server-supplied values from a text file downloaded on a background thread.
 * getInstance must run before any static accessor, because every getter and setter reaches the
 * preferences through the single stored instance. Every key passes through createKey before
 * storage, and each put flushes at once. Downloaded lines of the form name=value are stored under
 * "Remote_" plus the name, which getIntegerRemote and getStringRemote add back when reading; three
 * icon entries instead start an image download into local files.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class RemoteSettings {

    public static final String STUN_SERVERS = "V1";
    public static final String MAIN_SERVER_ADDR = "V2";
    public static final String MAIN_SERVER_PORT = "V3";

    private static final String TAG = "RemoteSettings";
    private final Preferences m_preferences;
    private static RemoteSettings m_instance = null;
    /**
     * Lazily creates the single instance; the first creation also decides whether to start a fetch
     * by comparing the current time with the stored LastGetConfig timestamp.
     */
    public static RemoteSettings getInstance() {
        if(m_instance == null){
            // Assigned before getLong and putLong below, which dereference m_instance and would
            // fail while it is still null.
            m_instance = new RemoteSettings();
            long timeNow = (new Date()).getTime();
            // 60 * 60 * 1000 is one hour in milliseconds; a timestamp stored 59 minutes ago skips
            // the fetch, while the default of 0 on a first run always starts it.
            if (timeNow - RemoteSettings.getLong("LastGetConfig", 0) > 60 * 60 * 1000) {
                // The timestamp is written before the thread starts, so a fetch that fails still
                // counts and the next attempt waits another hour.
                RemoteSettings.putLong("LastGetConfig", timeNow);
                RcvThread receiver = new RcvThread();
                receiver.start();
            }
        }
        return m_instance;
    }

    private RemoteSettings() {
        m_preferences = Gdx.app.getPreferences("game_settings");
    }


    public static boolean getBoolean(String key, boolean defValue) {
        return m_instance.m_preferences.getBoolean(createKey(key), defValue);
    }

    public static int getInteger(String key, int defValue) {
        return m_instance.m_preferences.getInteger(createKey(key), defValue);
    }

    /**
     * The default is passed in as text so that a missing key parses back to defValue; stored text
     * that does not parse as an int also yields defValue.
     */
    public static int getIntegerRemote(String key, int defValue) {
        String val = m_instance.m_preferences.getString(createKey("Remote_" + key), "" + defValue);
        int ret = defValue;
        try {
            ret =  Integer.parseInt(val);
        } catch (Exception e) {

        }
        return ret;
    }

    public static String getStringRemote(String key, String defValue) {
        return m_instance.m_preferences.getString(createKey("Remote_" + key), defValue);
    }

    public static long getLong(String key, long defValue) {
        return m_instance.m_preferences.getLong(createKey(key), defValue);
    }

    public static float getFloat(String key, float defValue) {
        return m_instance.m_preferences.getFloat(createKey(key), defValue);
    }

    public static String getString(String key, String defValue) {
        return m_instance.m_preferences.getString(createKey(key), defValue);
    }

    /**
     * Every setter flushes immediately, so each call persists the whole store instead of batching
     * writes.
     */
    public static void putString(String key, String value) {
        m_instance.m_preferences.putString(createKey(key), value);
        m_instance.m_preferences.flush();
    }

    public static void putBoolean(String key, boolean value) {
        m_instance.m_preferences.putBoolean(createKey(key), value);
        m_instance.m_preferences.flush();
    }

    public static void putFloat(String key, float value) {
        m_instance.m_preferences.putFloat(createKey(key), value);
        m_instance.m_preferences.flush();
    }
    public static void putInteger(String key, int value) {
        m_instance.m_preferences.putInteger(createKey(key), value);
        m_instance.m_preferences.flush();
    }

    public static void putLong(String key, long value) {
        m_instance.m_preferences.putLong(createKey(key), value);
        m_instance.m_preferences.flush();
    }

    public static boolean contains(String key) {
        return m_instance.m_preferences.contains(createKey(key));
    }

    public static void remove(String key) {
        m_instance.m_preferences.remove(createKey(key));
        m_instance.m_preferences.flush();
    }

    /**
     * Stored names are "Val" plus the hexadecimal hash of the caller's key: "a" has hashCode 97,
     * giving "Val61", and a negative hash gives eight hex digits. Readers and writers must all go
     * through this to reach the same entry.
     */
    private static String createKey(String key) {
        return "Val" + Integer.toHexString(key.hashCode());
    }

    /**
     * Only drops the static reference; the next getInstance builds a new instance and checks the
     * hourly fetch timer again.
     */
    public void dispose() {
        m_instance = null;
    }

    /**
     * Downloads the settings text once, then applies it line by line through the static accessors
     * of the current instance.
     */
    static class RcvThread extends Thread {
        public void run() {
            int count;
            byte[] data = new byte[1024];
            // Collects the whole response in 1024-byte chunks; bytes that arrived before an
            // exception are still parsed below.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream input = null;
            try {
                // The system property RemoteSettingsUrl points the fetch at another host, such as this machine.
                URL url = new URL(System.getProperty("RemoteSettingsUrl", org.valrevo.app.Customization.RemoteSettingsUrl));
                URLConnection conection = url.openConnection();
                conection.connect();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                while ((count = input.read(data)) != -1) {
                    out.write(data, 0, count);
                }

            } catch (Exception e) {
                Logger.log(TAG, "Error: " + e.getMessage());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        Logger.log(TAG, "Error: " + e.getMessage());
                    }
                }
            }
            // An empty or failed download leaves data2 empty, which skips all parsing.
            String data2 = "";
            if (out.size() > 0) {
                try {
                    data2 = out.toString("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    data2 = "";
                }
            }
            if (!data2.isEmpty()) {
                Logger.log(TAG, "rcv " + data2);
                // CRLF is normalised so that splitting on newline also handles Windows line
                // endings; empty lines and lines without "=" are ignored.
                data2 = data2.replace("\r\n", "\n");
                for (String str : data2.split("\n")) {
                    // Only the first "=" splits the line, so "A=b=c" stores key Remote_A with
                    // value b=c.
                    int idx = str.indexOf("=");
                    if (idx != -1) {
                        String key = "Remote_" + str.substring(0, idx);
                        String val = str.substring(idx + 1);

                        // Icon entries hold "version|imageUrl". The image is fetched only when the
                        // version differs from the stored one, and then the new version and the
                        // returned local file name are saved. The entry itself is not stored under
                        // its own key. The three branches differ only in their key suffix.
                        if(key.equals("Remote_MoreGameIconUrl")){
                            String[] strList = val.split("\\|");
                            if(strList.length >= 2) {
                                String oldMoregameVer = RemoteSettings.getString("Remote_MoreGameVer", "");
                                if (!oldMoregameVer.equals(strList[0])) {
                                    RemoteSettings.putString("Remote_MoreGameVer", strList[0]);
                                    // The file name comes back at once while the download runs
                                    // asynchronously, so the version is recorded even if the
                                    // download later fails, and it is not fetched again until the
                                    // version text changes.
                                    val = getBitmapFromURL(strList[1]);
                                    RemoteSettings.putString("Remote_MoreGameIconName", val);
                                }
                            }
                        } else if(key.equals("Remote_MoreGameIconUrl2")){
                            String[] strList = val.split("\\|");
                            if(strList.length >= 2) {
                                String oldMoregameVer = RemoteSettings.getString("Remote_MoreGameVer2", "");
                                if (!oldMoregameVer.equals(strList[0])) {
                                    RemoteSettings.putString("Remote_MoreGameVer2", strList[0]);
                                    val = getBitmapFromURL(strList[1]);
                                    RemoteSettings.putString("Remote_MoreGameIconName2", val);
                                }
                            }
                        }else if(key.equals("Remote_MoreGameIconUrl3")){
                            String[] strList = val.split("\\|");
                            if(strList.length >= 2) {
                                String oldMoregameVer = RemoteSettings.getString("Remote_MoreGameVer3", "");
                                if (!oldMoregameVer.equals(strList[0])) {
                                    RemoteSettings.putString("Remote_MoreGameVer3", strList[0]);
                                    val = getBitmapFromURL(strList[1]);
                                    RemoteSettings.putString("Remote_MoreGameIconName3", val);
                                }
                            }
                        }

                        else if (!RemoteSettings.getString(key, "").equals(val)) {
                            RemoteSettings.putString(key, val);
                            Logger.log(TAG, "put " + key + " " + val);
                        }
                    }
                }
            }
        }

        /**
         * Takes the text after the last slash as the local file name and starts an asynchronous
         * libGDX download that saves the image there as PNG. The name must be at least five
         * characters long: for ".../icon.png" the slash lies well before length - 5, but for
         * "a/b.pn" index 1 is not below 6 - 5, so no download starts and an empty name is
         * returned.
         */
        private String getBitmapFromURL(String src) {
            Logger.log(TAG, "getBitmapFromURL " + src);
            String fileName = "";
            final String url = src;
            int idx = src.lastIndexOf('/');
            if(idx >= 0 && idx < src.length() - 5){
                fileName = src.substring(idx + 1);
                final String finalFileName = fileName;
                Pixmap.DownloadPixmapResponseListener downloadPixmapResponseListener = new Pixmap.DownloadPixmapResponseListener() {
                    @Override
                    public void downloadComplete(Pixmap pixmap) {
                        try {
                            // Compression level 9, no flipping; the pixmap is released in finally
                            // whether or not the write succeeds.
                            PixmapIO.writePNG(Gdx.files.local(finalFileName), pixmap, 9, false);
                            Logger.log(TAG, "downloadComplete " + url);
                        }catch (Exception e){

                        } finally {
                            pixmap.dispose();
                        }
                    }

                    @Override
                    public void downloadFailed(Throwable t) {
                        Logger.log(TAG, "downloadFailed " + url);
                    }
                };

                Pixmap.downloadFromUrl(src, downloadPixmapResponseListener);
            }
            return fileName;
        }
    }
}
