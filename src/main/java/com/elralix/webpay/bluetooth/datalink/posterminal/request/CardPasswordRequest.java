/*
 * Builds password command "1107": the message type followed by a fixed 12-byte amount field, which
 * setMoney fills right-aligned with 0x30 padding.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class CardPasswordRequest extends Request {
	//卡认证金额
    private byte[] money = null;

    public CardPasswordRequest() {
        //Request命令
        setMessageType("1107");
    }

    @Override
    protected boolean valid(){
        // setMoney always produces 12 bytes, so this fails only when setMoney was never called.
        return super.valid() && money != null && money.length == 12;
    }

    @Override
    public byte[] buildSubmitData() {
        if(!valid()) return null;
        MessageBuff = new byte[MessageTypeBuff.length + money.length];
        //填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        //卡认证金额
        System.arraycopy(money, 0, MessageBuff, MessageTypeBuff.length, money.length);
        return super.buildSubmitData();
    }

    public void setMoney(String money){
        byte[] temp = changeToBytes(money);
        this.money = new byte[12];
        for(int i = 0; i < this.money.length; i++){
        	this.money[i] = 0x30;
        }
    	// Longer input keeps its last 12 bytes; shorter input is right-aligned, e.g. three
    	// converted bytes land at indexes 9 to 11 after nine 0x30 bytes.
    	if(temp.length>this.money.length){
    		System.arraycopy(temp, temp.length-this.money.length, this.money, 0, this.money.length);
    	}else{
    		System.arraycopy(temp, 0, this.money, this.money.length-temp.length, temp.length);
    	}
    }
    
}
