/*
 * Buffers log lines and sends them over UDP, and also takes tuning values sent back over UDP. log
 * and sendAsync append to a deque guarded by locker. SendThread drains that deque about every 10
 * ms, writing each entry to the Gdx log, to the optional toast callback and to serv_addr on port
 * 13103. RcvThread listens on port 13105, accepts only datagrams from serv_addr, and parses
 * "name=value=type". It echoes the text through the send queue and passes the parsed value to the
 * registered callbacks. create must run before the static log and sendAsync do anything.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Logger {

    public void addIncludeTag(String tag)
    {
        m_includeTag.add(tag);
    }

    public void addExcludeTag(String tag)
    {
        m_excludeTag.add(tag);
    }

    /**
     * Resolves the host under locker, since RcvThread reads serv_addr under the same lock; if the
     * lookup fails, the previous address is kept.
     */
    public void setIp(String ip)
    {
        locker.lock();
        try {
            serv_addr = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        locker.unlock();
    }
    public interface DebugUdpCallback
    {
        void rcv(String tag, int vali, float valf);
    }

    class RcvThread extends Thread
    {
        private final byte[] buf = new byte[256];
        private volatile boolean m_running = false;

        private DatagramSocket socket;

        public RcvThread()
        {
        }

        /**
         * Starts the thread only if it is not alive, and clears the flag to stop it; the loop
         * notices the change within one socket timeout.
         */
        public void setRunning(boolean running)
        {
            if(!running)
                m_running = false;
            else if(!this.isAlive())
            {
                m_running = true;
                this.start();
            }
        }

        public void run()
        {
            try
            {
                socket = new DatagramSocket(UDP_PORT_SERVER);
                // The 200 ms timeout makes receive return regularly, so the loop can check
                // m_running.
                socket.setSoTimeout(200);
            } catch(SecurityException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (socket == null)
                return;

            while (m_running)
            {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e)
                {
                    continue;
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                locker.lock();
                InetAddress debugAddr = serv_addr;
                locker.unlock();
                if(debugAddr == null || !debugAddr.equals(packet.getAddress()))
                    continue;

                String res = new String(packet.getData(), 0, packet.getLength());
                // [0] - name, [1] - string value, [2] - value type
                String []spl = res.split("=");

                // Needs at least three fields; in "speed=1f=0", type 0 parses "1f" as hex, so vali
                // is 31.
                if(spl.length < 3) continue;
                String name = spl[0];
                int vali = 0;
                float valf = 0;

                int valType;
                try {valType = Integer.parseInt(spl[2]);} catch(NumberFormatException e) { continue; }

                switch (valType)
                {
                    case 0:
                        try {vali = Integer.parseInt  (spl[1], 16);} catch(NumberFormatException e) { continue; }
                        break;
                    case 1:
                        try {valf = Float.parseFloat  (spl[1]);} catch(NumberFormatException e) { continue; }
                        break;
                    // Type 2 parses up to 64-bit hex and keeps the low 32 bits, so "ffffffff"
                    // gives vali -1; type 0 would reject it as out of int range and skip the
                    // packet.
                    case 2:
                        try {vali = (int)Long.parseLong  (spl[1], 16);} catch(NumberFormatException e) { continue; }
                        break;
                }

                // Any other type code still reaches this point with vali and valf both zero.
                _sendAsync(res);

                ArrayList<DebugUdpCallback> callbacks;
                // Callbacks run on a copy of the list, so regCallback can add entries during the
                // loop without breaking the iteration.
                synchronized (listCallback) {
                    callbacks = new ArrayList<DebugUdpCallback>(listCallback);
                }
                for(DebugUdpCallback callback : callbacks)
                    callback.rcv(name, vali, valf);
            }
            socket.close();
        }
    }

    private InetAddress serv_addr;

    class SendThread extends Thread
    {
        private boolean m_running;

        public SendThread()
        {
            m_running = true;
            this.start();
        }

        public void run()
        {
            DatagramSocket s = null;

            try {
                s = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // The flag is read under locker because terminate writes it under the same lock from
            // another thread.
            locker.lock(); boolean flagRun = m_running; locker.unlock();
            while(flagRun)
            {
                long startTime = System.nanoTime();

                locker.lock();
                // Only one entry is sent per pass, so the queue drains at no more than about 100
                // entries a second.
                LogData data = messages.pollFirst();
                locker.unlock();

                if(data != null)
                {
                    Gdx.app.log(data.tag, data.mes);

                    String log = "[" + data.tag + "] " + data.mes;

                    if(m_DebugToastCallback != null)
                        m_DebugToastCallback.onView(log);

                    try
                    {
                        byte []buf = log.getBytes();
                        DatagramPacket p = new DatagramPacket(buf, buf.length, serv_addr, UDP_PORT_CLIENT);
                        if(s != null)
                            s.send(p);
                    } catch (Exception e) { }
                }

                // Sleeps for whatever is left of a 10 ms period; dt is in milliseconds, converted
                // from nanoseconds.
                long dt = 10 - (System.nanoTime() - startTime) / 1000000;
                if(dt > 0)
                    try {
                        sleep(dt);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                locker.lock();
                flagRun = m_running;
                locker.unlock();
            }

            if(s != null)
                s.close();
        }

        public void terminate()
        {
            locker.lock();
            m_running = false;
            locker.unlock();
        }
    }

    private static Logger instance = null;

    private final ReentrantLock locker = new ReentrantLock();
    private final ArrayDeque<LogData> messages = new ArrayDeque<LogData>();
    private final ArrayList<DebugUdpCallback> listCallback = new ArrayList<DebugUdpCallback>();
    private DebugToastCallback m_DebugToastCallback;
    private final SendThread sendThread;
    private final Set<String> m_includeTag;
    private final Set<String> m_excludeTag;
    /**
     * Created with the instance, but started only when the constructor calls setRunning(true).
     */
    private Logger.RcvThread m_rcvThread = new Logger.RcvThread();
    private final static int UDP_PORT_CLIENT = 13103;
    private final static int UDP_PORT_SERVER = 13105;

    private class LogData
    {
        public String tag;
        public String mes;

        public LogData(String tag, String mes)
        {
            this.tag = tag;
            this.mes = mes;
        }
    };

    public void setDebugToastCallback(DebugToastCallback callback)
    {
        m_DebugToastCallback = callback;
    }

    public interface DebugToastCallback
    {
        void onView(String text);
    }

    /**
     * The first call wins; later calls with another ip are ignored, and setIp on get() changes the
     * target.
     */
    public static void create(String ip)
    {
        if(instance == null)
            instance = new Logger(ip);
    }

    public static Logger get()
    {
        return instance;
    }

    /**
     * Does nothing until create has run, so early calls are dropped.
     */
    public static void log(String tag, String mes)
    {
        Logger logger = instance;
        if(logger != null)
            logger._log(tag, mes);
    }

    public static void sendAsync(String mes)
    {
        Logger logger = instance;
        if(logger != null)
            logger._sendAsync(mes);
    }

    private Logger(String ip)
    {
        m_rcvThread.setRunning(true);
        m_DebugToastCallback = null;
        setIp(ip);

        sendThread = new SendThread();
        m_includeTag = Collections.synchronizedSet(new HashSet<String>());
        m_excludeTag = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Waits at most one second for each thread and returns even if one is still running.
     */
    public void dispose()
    {
        log ("Logger", "dispose");
        m_rcvThread.setRunning(false);
        sendThread.terminate();

        try {
            m_rcvThread.join(1000);
            sendThread.join(1000);
        } catch (InterruptedException e) {}
    }

    public void regCallback(DebugUdpCallback callback)
    {
        synchronized (listCallback) {
            listCallback.add(callback);
        }
    }

    /**
     * If any include tag is set, only those tags pass; an exclude tag blocks a tag even when it is
     * also included. The thread id is added after filtering, so filters match the bare tag.
     */
    private void _log(String tag, String mes)
    {
        if (!m_includeTag.isEmpty() && !m_includeTag.contains(tag))
            return;

        if(m_excludeTag.contains(tag))
            return;

        long threadId = Thread.currentThread().getId();
        locker.lock();
        messages.addLast(new LogData(tag + "[" + threadId + "]", mes));
        locker.unlock();
    }

    /**
     * Uses an empty tag and skips the tag filters.
     */
    private void _sendAsync(String mes)
    {
        locker.lock();
        messages.addLast(new LogData("", mes));
        locker.unlock();
    }
}
