/*
 * Builds card-authorization command "1105": the message type, then the action type, then the
 * amount, both passed through changeToBytes by their setters.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

public class CardAuthorizationRequest extends Request {

    //Action_Type
    private byte[] action_type = null;
    //卡认证金额
    private byte[] money = null;

    public CardAuthorizationRequest() {
        //Request命令
        setMessageType("1105");
    }

    public void setMoney(String money){
        this.money = changeToBytes(money);
    }
    
    public void setActionType(String action_type){
        this.action_type = changeToBytes(action_type);
    }
    
    @Override
    protected boolean valid(){
        // Both setters must run first: the action type must convert to exactly two bytes and the
        // amount to at least one, otherwise buildSubmitData returns null.
        return super.valid() && action_type != null && action_type.length == 2 && money != null && money.length > 0;
    }
    
    @Override
    public byte[] buildSubmitData() {
        if(!valid()) return null;
        // Fields sit back to back with no length prefixes, e.g. a 2-byte action and a 6-byte
        // amount take the 8 bytes after the type.
        MessageBuff = new byte[MessageTypeBuff.length + action_type.length + money.length];
        //填写上固定数据
        System.arraycopy(MessageTypeBuff, 0, MessageBuff, 0, MessageTypeBuff.length);
        //Action_Type
        System.arraycopy(action_type, 0, MessageBuff, MessageTypeBuff.length, action_type.length);
        //卡认证金额
        System.arraycopy(money, 0, MessageBuff, MessageTypeBuff.length + action_type.length, money.length);
        return super.buildSubmitData();
    }
    
}
