/*
 * Holds one trade record as 22 string fields and builds it from a single pipe-delimited line.
 * parse splits the line, rejects blank input or fewer than 22 fields, and copies entry i into the
 * i-th property in declaration order. The getters and setters just read and write those properties
 * with no checks, and toString prints all of them.
 */
package com.elralix.webpay.bluetooth.datalink.remote.parser;

public class TradeData {
	
	/**
	 * Every field starts as null and keeps that value until its setter runs; parse fills all 22,
	 * possibly with empty strings.
	 */
	private String m_Account=null;
	private String m_OrderNo=null;
	private String m_TradeMoney=null;
	private String m_TradeType=null;
	private String m_IP=null;
	private String m_PORT=null;
	private String m_CallBackUrl=null;
	private String m_Name=null;
	private String m_BankUnionAccount=null;
	private String m_BankUninTerminal=null;
	private String m_TEST=null;
	private String m_REF=null;
	private String m_POS_Entry_Mode=null;
	private String m_PAN=null;
	private String m_ecardprintmode=null;
	private String m_printheader=null;
	private String m_printfooter=null;
	private String m_Note=null;
	private String m_Voidsale=null;
	private String m_NewPrintModel=null;
	private String m_New_printfooter=null;
	private String m_ElralixMac=null;
	
	/**
	 * Getters return the stored value as is, including null or empty text; nothing is trimmed or
	 * parsed into numbers here.
	 */
	public String GetAccount(){
		return m_Account;
	}
	public String GetOrderNo(){
		return m_OrderNo;
	}
	public String GetTradeMoney(){
		return m_TradeMoney;
	}
	public String GetTradeType(){
		return m_TradeType;
	}
	public String GetIP(){
		return m_IP;
	}
	public String GetPORT(){
		return m_PORT;
	}
	public String GetCallBackUrl(){
		return m_CallBackUrl;
	}
	public String GetName(){
		return m_Name;
	}
	public String GetBankUnionAccount(){
		return m_BankUnionAccount;
	}
	public String GetBankUninTerminal(){
		return m_BankUninTerminal;
	}
	public String GetTEST(){
		return m_TEST;
	}
	public String GetREF(){
		return m_REF;
	}
	public String GetPOS_Entry_Mode(){
		return m_POS_Entry_Mode;
	}
	public String GetPAN(){
		return m_PAN;
	}
	public String Getecardprintmode(){
		return m_ecardprintmode;
	}
	public String GetPrintHeader(){
		return m_printheader;
	}
	public String GetPrintFooter(){
		return m_printfooter;
	}
	public String GetNote(){
		return m_Note;
	}
	public String GetVoidsale(){
		return m_Voidsale;
	}
	public String GetNewPrintModel(){
		return m_NewPrintModel;
	}
	public String GetNewPrintFooter(){
		return m_New_printfooter;
	}
	public String GetElralixMac(){
		return m_ElralixMac;
	}
	
	/**
	 * Setters accept any value, null included, and overwrite the previous one without validation.
	 */
	public void SetAccount(String Account){
		m_Account=Account;
	}
	public void SetOrderNo(String OrderNo){
		m_OrderNo=OrderNo;
	}
	public void SetTradeMoney(String TradeMoney){
		m_TradeMoney=TradeMoney;
	}
	public void SetTradeType(String TradeType){
		m_TradeType=TradeType;
	}
	public void SetIP(String IP){
		m_IP=IP;
	}
	public void SetPORT(String PORT){
		m_PORT=PORT;
	}
	public void SetCallBackUrl(String CallBackUrl){
		m_CallBackUrl=CallBackUrl;
	}
	public void SetName(String Name){
		m_Name=Name;
	}
	public void SetBankUnionAccount(String BankUnionAccount){
		m_BankUnionAccount=BankUnionAccount;
	}
	public void SetBankUninTerminal(String BankUninTerminal){
		m_BankUninTerminal=BankUninTerminal;
	}
	public void SetTEST(String TEST){
		m_TEST=TEST;
	}
	public void SetREF(String REF){
		m_REF=REF;
	}
	public void SetPOS_Entry_Mode(String POS_Entry_Mode){
		m_POS_Entry_Mode=POS_Entry_Mode;
	}
	public void SetPAN(String PAN){
		m_PAN=PAN;
	}
	public void Setecardprintmode(String ecardprintmode){
		m_ecardprintmode=ecardprintmode;
	}
	public void SetPrintHeader(String printheader){
		m_printheader=printheader;
	}
	public void SetPrintFooter(String printfooter){
		m_printfooter=printfooter;
	}
	public void SetNote(String Note){
		m_Note=Note;
	}
	public void SetVoidsale(String Voidsale){
		m_Voidsale=Voidsale;
	}
	public void SetNewPrintModel(String NewPrintModel){
		m_NewPrintModel=NewPrintModel;
	}
	public void SetNewPrintFooter(String NewPrintFooter){
		m_New_printfooter=NewPrintFooter;
	}
	public void SetElralixMac(String ElralixMac){
		m_ElralixMac=ElralixMac;
	}
	
	public static TradeData parse(String sourceData){
		// Null, empty or whitespace-only input gives null before any object is built.
		if( sourceData==null||sourceData.trim().length()==0 ){
			return null;
		}
		
		TradeData trade=new TradeData();
		
		// The -1 limit keeps trailing empty fields: "a|b|" gives three entries, not two, so a line
		// whose last columns are blank still reaches the count of 22.
		String[] dataList= sourceData.split("\\|", -1);
		// Exactly 21 separators produce 22 entries; fewer fail, while extra entries past index 21
		// are ignored.
		if(dataList.length<22){
			return null;
		}
		
		// Positions are fixed: index 0 is the account, 1 the order number, 2 the amount, and so on
		// to index 21; values are stored untrimmed, so " 100" keeps its space.
		trade.SetAccount(dataList[0]);
		trade.SetOrderNo(dataList[1]);
		trade.SetTradeMoney(dataList[2]);
		trade.SetTradeType(dataList[3]);
		trade.SetIP(dataList[4]);
		trade.SetPORT(dataList[5]);
		trade.SetCallBackUrl(dataList[6]);
		trade.SetName(dataList[7]);
		trade.SetBankUnionAccount(dataList[8]);
		trade.SetBankUninTerminal(dataList[9]);
		trade.SetTEST(dataList[10]);
		trade.SetREF(dataList[11]);
		trade.SetPOS_Entry_Mode(dataList[12]);
		trade.SetPAN(dataList[13]);
		trade.Setecardprintmode(dataList[14]);
		// Indices 15 and 16 hold print header and footer text; 19 and 20 the newer print model and
		// footer.
		trade.SetPrintHeader(dataList[15]);
		trade.SetPrintFooter(dataList[16]);
		trade.SetNote(dataList[17]);
		trade.SetVoidsale(dataList[18]);
		trade.SetNewPrintModel(dataList[19]);
		trade.SetNewPrintFooter(dataList[20]);
		trade.SetElralixMac(dataList[21]);
		
		// The returned object is new for each call, so callers may change it without affecting
		// other parses.
		return trade;
		
	}
	
	@Override
	public String toString() {
		// Prints every field in declaration order with its m_ name, showing null as "null".
		return "TradeData [m_Account=" + m_Account + ", m_OrderNo="
				+ m_OrderNo + ", m_TradeMoney=" + m_TradeMoney
				+ ", m_TradeType=" + m_TradeType + ", m_IP=" + m_IP
				+ ", m_PORT=" + m_PORT + ", m_CallBackUrl=" + m_CallBackUrl
				+ ", m_Name=" + m_Name + ", m_BankUnionAccount="
				+ m_BankUnionAccount + ", m_BankUninTerminal="
				+ m_BankUninTerminal + ", m_TEST=" + m_TEST + ", m_REF="
				+ m_REF + ", m_POS_Entry_Mode=" + m_POS_Entry_Mode + ", m_PAN="
				+ m_PAN + ", m_ecardprintmode=" + m_ecardprintmode
				+ ", m_printheader=" + m_printheader + ", m_printfooter="
				+ m_printfooter + ", m_Note=" + m_Note + ", m_Voidsale="
				+ m_Voidsale + ", m_NewPrintModel=" + m_NewPrintModel
				+ ", m_New_printfooter=" + m_New_printfooter + ", m_ElralixMac="
				+ m_ElralixMac + "]";
	}
	
}
