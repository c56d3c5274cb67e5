/*
 * Builds beeper command "1017": the message type followed by one byte holding the beep count,
 * which the constructor fixes at TIMES.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class BeepRequest extends Request {

    private int times = 0;
	private final int TIMES = 1;
    public BeepRequest() {
        //Request命令
        setMessageType("1017");
        //次数
        SetTimes(TIMES);
    }

    @Override
    protected boolean valid(){
        // times stays 0 unless SetTimes got a positive value, so a zero count fails validation and
        // buildSubmitData returns null.
        return super.valid() && times > 0;
    }

    @Override
    public byte[] buildSubmitData() {
        if(!valid()) return null;
        //填写上固定数据
        //填写上times
        byte[] temp = null;
        MessageBuff = new byte[MessageTypeBuff.length + 1];
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        //Beeper响的次数
        temp = new byte[1];
        // The cast keeps only the low 8 bits; with TIMES = 1 the last byte of MessageBuff is 1.
        temp[0] = (byte) times;
        System.arraycopy(temp, 0, MessageBuff, MessageBuff.length - 1, 1);
        return super.buildSubmitData();
    }

    private void SetTimes(int times){
        if(times <= 0) return;
        this.times = times;
    }
    
}
