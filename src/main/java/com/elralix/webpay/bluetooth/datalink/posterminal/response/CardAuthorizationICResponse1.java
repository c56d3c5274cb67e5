/*
 * Parses a type "1156" reply the same way as CardAuthorizationICResponse, but stores the card type
 * and number in the fields inherited from CardAuthorization. The byte read here replaces the base
 * default cardtype "2". Log lines are tagged with CardAuthorizationICResponse.class.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CardAuthorizationICResponse1 extends CardAuthorization {

	@Override
	boolean valid() {
		if (result == null || result.length() != 2 || message_type == null || !message_type.equals("1156"))
			return false;
		
		return true;
	}

	@Override
	public boolean parse(byte[] buffer) {
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		
		byte[] MessageType_bytes = new byte[4];
		byte[] Result_bytes = new byte[2];
		byte[] cardtype_bytes = new byte[1];
		byte[] card_number_bytes = new byte[20];
		
		try {
			stream.read(MessageType_bytes);
			stream.read(Result_bytes);

			message_type = new String(MessageType_bytes);
			result = new String(Result_bytes);

			L.d(CardAuthorizationICResponse.class, "结果result:" + result + "\n");

			stream.read(cardtype_bytes);
			
			cardtype = new String(cardtype_bytes);
			
			L.d(CardAuthorizationICResponse.class, "卡类型cardtype:" + cardtype + "\n");

			stream.read(card_number_bytes);

			// 去0x00
			int length = card_number_bytes.length;
			int delta = 0;
			// Trailing 0x00 padding is stripped as in the other IC reply; 19 digits followed by
			// one zero byte give a 19-byte buff.
			for (int i = length - 1; i >= 0; i--) {
				if (card_number_bytes[i] == (byte) 0x00)
					delta ++;
				else
					break;
			}
			
			byte[] buff = new byte[card_number_bytes.length - delta];
			System.arraycopy(card_number_bytes, 0, buff, 0, buff.length);
			
			card_number = new String(buff);
		
			// Math.max keeps the substring start at zero, so a card number of four or fewer
			// characters appears in full after "****".
			L.d(CardAuthorizationICResponse.class, "卡号card_number:****" + card_number.substring(Math.max(0, card_number.length() - 4)) +"\n");
				
			return valid();
		} catch (IOException e) {
			
		}
		
		return false;
	}

}
