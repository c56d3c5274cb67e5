/*
 * Parses a type "1106" reply like CardAuthorizationResponse, but into the fields inherited from
 * CardAuthorization. No card-type byte is read, so cardtype keeps the base default "2". Log lines
 * are tagged with CardAuthorizationResponse.class.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CardAuthorizationResponse1 extends CardAuthorization {

	@Override
	boolean valid() {
		if (result == null || result.length() != 2 || message_type == null || !message_type.equals("1106"))
			return false;
		
		return true;
	}

	@Override
	public boolean parse(byte[] buffer) {
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		
		byte[] MessageType_bytes = new byte[4];
		byte[] Result_bytes = new byte[2];
		byte[] card_number_bytes = new byte[20];
		
		try {
			stream.read(MessageType_bytes);
			stream.read(Result_bytes);

			message_type = new String(MessageType_bytes);
			result = new String(Result_bytes);

			L.d(CardAuthorizationResponse.class, "结果result:" + result + "\n");

			stream.read(card_number_bytes);

			// 去0x20和0x00
			int length = card_number_bytes.length;
			int delta = 0;
			for (int i = length - 1; i >= 0; i--) {
				// Strips any trailing run that mixes spaces and zero bytes; 16 digits followed by
				// two spaces and two 0x00 bytes give delta 4 and 16 characters.
				if (card_number_bytes[i] == (byte) 0x20 || card_number_bytes[i] == (byte) 0x00)
					delta ++;
				else
					break;
			}
			
			byte[] buff = new byte[card_number_bytes.length - delta];
			System.arraycopy(card_number_bytes, 0, buff, 0, buff.length);
			
			card_number = new String(buff);
		
			L.d(CardAuthorizationResponse.class, "卡号card_number:****" + (card_number.length() > 4 ? card_number.substring(card_number.length() - 4) : "") +"\n");
				
			return valid();
		} catch (IOException e) {
			
		}
		
		return false;
	}

	
}
