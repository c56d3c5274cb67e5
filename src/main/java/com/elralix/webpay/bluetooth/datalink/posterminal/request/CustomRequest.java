/*
 * Builds custom-input command "1121" from five caller-set fields placed back to back after the
 * message type: prompt_length byte, GBK prompt text, input content, limit_lenght byte and
 * replacement sign.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import java.util.Arrays;

public class CustomRequest extends Request {

	private byte[] prompt_length;
	//欲输入的内容
    private byte[] prompt_content;
    private byte[] input_content;
    //输入的最大长度
    private byte[] limit_lenght;
    private byte[] replace_sign;

    public CustomRequest() {
        //Request命令
        setMessageType("1121");
    }

    @Override
    public byte[] buildSubmitData() {
    	// valid is only the inherited check, so every setter must have run; the size sum reads
    	// each array's length and a missing field throws NullPointerException.
    	if(!valid()) return null;
        MessageBuff = new byte[MessageTypeBuff.length + prompt_length.length + prompt_content.length + input_content.length + limit_lenght.length + replace_sign.length];
        //填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        // Each offset is the sum of the lengths of the fields before it, so reordering these
        // copies means changing every later offset.
        System.arraycopy(prompt_length, 0, MessageBuff, MessageTypeBuff.length + 0, prompt_length.length);
        System.arraycopy(prompt_content, 0, MessageBuff, MessageTypeBuff.length + prompt_length.length, prompt_content.length);
        System.arraycopy(input_content, 0, MessageBuff, MessageTypeBuff.length + prompt_length.length + prompt_content.length, input_content.length);
        System.arraycopy(limit_lenght, 0, MessageBuff, MessageTypeBuff.length + prompt_length.length + prompt_content.length + input_content.length, limit_lenght.length);
        System.arraycopy(replace_sign, 0, MessageBuff, MessageTypeBuff.length + prompt_length.length + prompt_content.length + input_content.length + limit_lenght.length, replace_sign.length);
        return super.buildSubmitData();
    }

	public byte[] getPrompt_length() {
		return prompt_length;
	}

	public void setPrompt_length(int prompt_length) {
		// The length is stored as given, not taken from prompt_content, so the caller keeps the
		// two consistent; values over 255 wrap, e.g. 300 becomes 44.
		this.prompt_length = new byte[1];
		this.prompt_length[0] = (byte) (prompt_length&0xFF);;
	}

	public byte[] getPrompt_content() {
		return prompt_content;
	}

	public void setPrompt_content(String prompt_content) {
		try {
			// If encoding throws, including for a null argument, the field becomes null and
			// buildSubmitData then throws NullPointerException.
			this.prompt_content = prompt_content.getBytes("GBK");
		} catch (Exception e) {
			this.prompt_content = null;
		}
	}

	public byte[] getInput_content() {
		return input_content;
	}

	public void setInput_content(String input_content) {
		this.input_content = changeToBytes(input_content);
	}

	public byte[] getLimit_lenght() {
		return limit_lenght;
	}

	public void setLimit_lenght(int limit_lenght) {
		this.limit_lenght = new byte[1];
		this.limit_lenght[0] = (byte) (limit_lenght&0xFF);
	}

	public byte[] getReplace_sign() {
		return replace_sign;
	}

	public void setReplace_sign(String replace_sign) {
		this.replace_sign = changeToBytes(replace_sign);
	}

	@Override
	public String toString() {
		// Arrays print as lists of signed decimal byte values, not as text.
		return "CustomRequest [prompt_length=" + Arrays.toString(prompt_length)
				+ ", prompt_content=" + Arrays.toString(prompt_content)
				+ ", input_content=" + Arrays.toString(input_content)
				+ ", limit_lenght=" + Arrays.toString(limit_lenght)
				+ ", replace_sign=" + Arrays.toString(replace_sign) + "]";
	}
    
}
