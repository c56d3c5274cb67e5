/*
 * Holds fixed HTTP endpoint strings for the client's services. Four of them, entrans, upload, PC
 * view and client view, each come as a primary on a host name plus a _BACKUP_URL on a numeric
 * address with another port.
 */
package app.ui;

public class UrlConstants {

	// 通用接口
	public static final String ENTRANS_URL = "http://client.service.example:80/cgi-bin/entrans";
	public static final String ENTRANS_BACKUP_URL = "http://203.0.113.10:3480/cgi-bin/entrans";

	/**
	 * 新接口的订单请求地址
	 */
	public static final String ORDER_SERVER_URL = "http://203.0.113.10:13305/OrderServer/clientRequest";

	/**
	 * 小票上传
	 */

	public static final String UPLOAD_URL = "http://xp.service.example:80/phoneUploadServlet";
	public static final String UPLOAD_BACKUP_URL = "http://203.0.113.10:11080/NEWTRADECARD/phoneUploadServlet";

	/**
	 * Both PC view strings end in an open query parameter, so the value is appended directly.
	 */
	public static final String PC_VIEW_URL = "http://xp.service.example:80/PCqgdview.jsp?no=";
	public static final String PC_VIEW_BACKUP_URL = "http://203.0.113.10:11080/NEWTRADECARD/PCqgdview.jsp?no=";

	public static final String CLIENT_VIEW_URL = "http://xp.service.example:80/ClientViewServlet";
	public static final String CLIENT_VIEW_BACKUP_URL = "http://203.0.113.10:11080/NEWTRADECARD/ClientViewServlet";

	public static final String NEW_ECARD_URL = "http://203.0.113.20:9080/NewEcard";

	public static final String LOCAL_TEST_URL = "http://192.168.1.200:8090/NewEcard";
}
