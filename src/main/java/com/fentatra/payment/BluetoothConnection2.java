/*
 * Manages one Bluetooth RFCOMM link and exchanges length-prefixed packets over it. connect either
 * opens its own socket to a device address or adopts a socket the caller supplies, then keeps that
 * socket's input and output streams for readPacket and writePacket. mFlag_External records which
 * case applies, so closeSocket, closeOwnSocket and stopReading leave a caller's socket and streams
 * open. stopReading can be called from another thread to end a running readPacket loop through the
 * volatile flags, and it also closes owned streams.
 */
package com.fentatra.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection2
{

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when connect opens its own
     * socket.
     */
    private static final String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * 1 when the current socket came from the caller and 0 when connect opened it; every closing
     * method checks it.
     */
    private int mFlag_External;
    
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    
    private BluetoothSocket mSocket;
    
    private InputStream mIst;
    private OutputStream mOst;
    private byte mbPacket[];
    /**
     * Receive buffer of 2048 bytes, which is also the largest packet readPacket can return;
     * mDataLen counts the bytes at its start that belong to an unfinished packet.
     */
    private byte mbuffer[];
    private int mDataLen;
    /**
     * Set to 1 by stopReading to make the readPacket loop exit; volatile so the reading thread
     * sees a change made by another thread.
     */
    private volatile int mflag_end;
    /**
     * 1 only while readPacket is running; stopReading sets mflag_end only when it sees 1 here.
     */
    private volatile int mflag_alive;
    
    public BluetoothConnection2()
    {
        mFlag_External = 0;
        mSocket = null;
        mIst = null;
        mOst = null;
        
        mbuffer = new byte[2048];
        mflag_alive = 0;
        
        // getDefaultAdapter returns null on a device without Bluetooth, and the adapter methods
        // below use this field directly.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns 0 if the adapter accepted the enable request and -1 otherwise; on Android the
     * adapter turns on asynchronously after this returns.
     */
    public int enableAdapter()
    {
        if (mAdapter.enable())
        {        
            return 0;
        }
        else
        {
            return -1;
        }
    }

    public int disableAdapter()
    {
        if (mAdapter.disable())
        {        
            return 0;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Returns 0 on success, -1 for an invalid address or a stream failure, -2 if the socket cannot
     * be created and -3 if connecting fails. With a non-null socket, device lookup and connecting
     * are skipped and the socket is assumed to be connected already; mDevice then becomes null.
     */
    public int connect(String address, BluetoothSocket socket)
    {
        BluetoothDevice tmp_dev;
        BluetoothSocket tmp_sck;
        
        System.out.println("BlueConnect call");
        
        tmp_dev = null;
        UUID tmp_uuid;
        tmp_sck = socket;
        
        tmp_uuid = UUID.fromString(uuid);

        if(socket == null)
        {
            System.out.println("BlueConnect:" + address);
            
            try
            {
                tmp_dev = mAdapter.getRemoteDevice(address);
            }
            catch (IllegalArgumentException e)
            {
                System.out.println("getRemoteDevice" + e);
                return -1;
            }

            System.out.println("BlueConnect try createRfcommSocketToServiceRecord");

            try
            {
                tmp_sck = tmp_dev.createRfcommSocketToServiceRecord(tmp_uuid);
            }
            catch (IOException e)
            {
                System.out.println("createRfcommSocketToServiceRecord" + e);
                
                return -2;
            }

            System.out.println("BlueConnect try tmp_sck.connect");
            
            try
            {
                tmp_sck.connect();
            }
            catch (IOException e)
            {
                System.out.println("connect" + e);
                // Closes the socket only if connect created it, so a failed attempt does not leave
                // an owned socket open.
                closeOwnSocket(tmp_sck, socket);
                
                return -3;
            }
        }

        System.out.println("BlueConnect try mSocket.getInputStream");
        try
        {
            mIst = tmp_sck.getInputStream();
        }
        catch (IOException e)
        {
            System.out.println("getInputStream:" + e);
            closeOwnSocket(tmp_sck, socket);
            return -1;
        }
        
        System.out.println("BlueConnect try mSocket.getOutputStream");
        try
        {
            mOst = tmp_sck.getOutputStream();
        }
        catch (IOException e)
        {
            System.out.println("getOutputStream:" + e);
            closeOwnSocket(tmp_sck, socket);
            return -1;
        }
        
        // mDevice and mSocket change only after both streams have been obtained.
        mDevice = tmp_dev;
        mSocket = tmp_sck;

        System.out.println("BlueConnect return 0");
        
        if(socket != null)
        {
            mFlag_External = 1;
        }
        else
        {
            mFlag_External = 0;
        }
        
        return 0;
    }
    
    /**
     * Closes sck only when the caller passed no socket, that is when given is null; a close error
     * is printed and otherwise ignored.
     */
    private static void closeOwnSocket(BluetoothSocket sck, BluetoothSocket given)
    {
        // a socket supplied by the caller is left open
        if(given != null)
            return;
        try {
            sck.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when no socket is held; otherwise a caller-supplied socket is dropped, while an
     * owned one is closed.
     */
    public void closeSocket()
    {
        System.out.println("BlueCloseCn is call");
        
        if(mSocket != null)
        {
            if(mFlag_External == 1)
            {
                // an externally supplied socket is only released, not closed
                System.out.println("BlueCloseCn：mSocket=null");
                mSocket = null;
            }
            else
            {
                System.out.println("BlueCloseCn：mSocket.close()");
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Waits until one whole packet has arrived and returns a new array holding exactly its bytes.
     * It returns null if there is no input stream, the stream ends or fails, the declared length
     * exceeds the buffer, or stopReading ends the loop. A packet starts with a two-byte
     * little-endian length L and is L + 2 bytes long; any bytes after it from the same read are
     * not kept, because mDataLen resets to 0.
     */
    public byte[] readPacket()
    {
        int blen;
        int slen;
        
        int i;
        byte rbPacket[];
        
        System.out.println("BlueRead is call");
        
        rbPacket = null;
        
        // Every call starts fresh: partial data from an earlier call is discarded and a stop
        // request made before this call is cleared.
        mflag_alive = 1;
        mflag_end = 0;
        
        mDataLen = 0;
        
        if(mIst == null)
        {
            mflag_alive = 0;
            return rbPacket;
        }

        while(mflag_end == 0)
        {
            try
            {
                // Polls every 500 ms instead of blocking in read, so a stop request is noticed
                // within about half a second while no data is waiting.
                if(mIst.available() == 0)
                {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            System.out.println("BlueRead:read");
            System.out.println("BlueRead:read:mDataLen:" + mDataLen);
           
            try
            {
                // Reads into the free tail of the buffer, after the bytes already held, and never
                // asks for more than the space left.
                blen = mIst.read(mbuffer, mDataLen, 2048 - mDataLen);
                System.out.println("read blen=" + blen);
            }
            catch (IOException e)
            {
                System.out.println("read Err:" + e);
                break;
            }

            if(blen < 0)
            {
                System.out.println("read end of stream");
                break;
            }
                
            System.out.printf("Display Read Data:%d\n", blen);
            for(i = 0; i < blen; i++)
            {
                System.out.printf("0x%02x ", mbuffer[mDataLen + i]);
            }
            System.out.printf("\n");
            mDataLen += blen;

            // The size is unknown until both length bytes are present.
            if(mDataLen < 2)
            {
                continue;
            }
                
            // packet length: two-byte length header plus the header itself
            slen = (mbuffer[0] & 0x000000FF) + ((mbuffer[1] & 0x000000FF) << 8) + 2;

            System.out.println("slen:" + slen);
            System.out.printf("mbuffer[1]=%d\n", (mbuffer[1] << 8));
            System.out.printf("mbuffer[0]=%d\n", (mbuffer[0] & 0x000000FF));
            
            System.out.println("BlueRead:mDataLen=" + mDataLen);
            System.out.println("BlueRead:slen=" + slen);
            // A declared size over 2048 can never fit in the buffer, so reading stops and null is
            // returned.
            if(slen > mbuffer.length)
            {
                System.out.println("BlueRead:slen exceeds buffer");
                mDataLen = 0;
                break;
            }
            // Copies only the first slen bytes; if fewer than slen have arrived, the loop goes
            // back for more.
            if(mDataLen >= slen)
            {
                System.out.println("BlueRead:mDataLen>=slen");
                mbPacket = new byte[slen];
                for(i = 0; i < slen; i++)
                    mbPacket[i] = mbuffer[i];

                mDataLen = 0;

                mflag_alive = 0;
                
                return mbPacket;
                
            }
        }

        System.out.println("BlueRead:done return");
        mflag_alive = 0;
        
        return rbPacket;
    }
    
    /**
     * Writes all of data in one call and returns 0, -1 when no output stream is open, or -2 if the
     * write fails; data must not be null.
     */
    public int writePacket(byte[] data)
    {
        int i;
        
        System.out.println("BlueWrite Call");
        
        if(mOst == null)
        {
            return -1;
        }

        System.out.printf("Desplay Write Data\n");
        for(i = 0; i < data.length; i++)
        {
            System.out.printf("0x%x ", data[i]);
        }
        System.out.printf("\n");
        
        try
        {
            mOst.write(data, 0, data.length);
        }
        catch (IOException e)
        {
            System.out.println("write ERR:" + e);
            return -2;
        }
        return 0;
    }
    
    /**
     * Intended for a thread other than the reader. It asks a running readPacket to leave at its
     * next loop check, then closes the streams only when connect opened the socket itself.
     */
    public void stopReading()
    {
        System.out.println("BlueQuitRe is call0");
        
        System.out.println("BlueQuitRe check:mflag_alive");
        if(mflag_alive == 1)
        {
            System.out.println("BlueQuitRe mflag_end=1");
            mflag_end = 1;
        }
        
        // streams of an externally supplied socket are left open
        if(mFlag_External == 1)
            return;
            
        if(mIst != null)
        {
            System.out.println("BlueQuitRe mIst.close()");
            try {
                mIst.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if(mOst != null)
        {
            System.out.println("BlueQuitRe mOst.close()");
            try {
                mOst.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    
}
