/*
 * Parses a type "1156" card-read reply: a 4-byte message type, a 2-byte result, a 1-byte card type
 * and a 20-byte card number padded with trailing 0x00. This class keeps its own cardtype and
 * card_number fields rather than the ones in CardAuthorization.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CardAuthorizationICResponse extends Response {
	
	/**
	 * cardtype: 银行卡类型标识
	 */
	private String cardtype = null;
	/**
	 * Primary Account Number (PAN)
	 */
	private String card_number = null;

	private boolean valid() {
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
			// Counts zero bytes from the end and stops at the first non-zero byte. For example, 16
			// digits plus 4 zero bytes give delta 4 and a 16-byte buff. Zeros inside the number
			// are kept, and an all-zero field gives an empty string.
			for (int i = length - 1; i >= 0; i--) {
				if (card_number_bytes[i] == (byte) 0x00)
					delta ++;
				else
					break;
			}
			
			byte[] buff = new byte[card_number_bytes.length - delta];
			System.arraycopy(card_number_bytes, 0, buff, 0, buff.length);
			
			card_number = new String(buff);
		
			// Only the last four characters are logged after "****"; a number of four or fewer
			// characters logs just "****".
			L.d(CardAuthorizationICResponse.class, "卡号card_number:" + (card_number.length() > 4 ? "****" + card_number.substring(card_number.length() - 4) : "****") +"\n");
				
			return valid();
		} catch (IOException e) {
			
		}
		
		return false;
	}
	
	public String getCardtype() {
		return cardtype;
	}
	
	public String getCard_number() {
		return card_number;
	}

	
}
