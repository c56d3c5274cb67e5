/*
 * Turns a response byte array into a String using the platform default charset, returning null if
 * the stream read throws.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ResponseParser {

    public static String parse(byte[] resp){
        ByteArrayInputStream bais;
        // A null resp throws NullPointerException here; the buffer below matches resp's length, so
        // a single read copies every byte.
        bais = new ByteArrayInputStream(resp);
        byte[] cBuf=new byte[resp.length];
        String data = null;
		try {
			bais.read(cBuf);
			data = new String(cBuf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
    }

}
