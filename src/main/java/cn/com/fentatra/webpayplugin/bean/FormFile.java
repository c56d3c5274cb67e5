/*
 * Holds the form field name, file name, content type and bytes of one uploaded file, all set once
 * in the constructor and only read afterwards.
 */
package cn.com.fentatra.webpayplugin.bean;

/**
 * multipart/form-data 上传的一个文件
 */
public class FormFile {

	private String formname;

	private String filname;

	private String contentType;

	private byte[] data;

	public FormFile(String formname, String filname, String contentType, byte[] data) {
		this.formname = formname;
		this.filname = filname;
		this.contentType = contentType;
		// The byte array is kept as given, not copied.
		this.data = data;
	}

	public String getFormname() {
		return formname;
	}

	public String getFilname() {
		return filname;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}
}
