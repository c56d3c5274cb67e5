/*
 * Uploads one local file to an HTTP server as a multipart/form-data POST in the background, with a
 * horizontal progress bar and then a result dialog. The caller builds the task from a fragment, a
 * directory and a file name, then executes it. onPreExecute must create the progress dialog first,
 * because upload sets its maximum and each progress update writes to it. doInBackground streams
 * the file through upload, onProgressUpdate forwards byte counts to updateProgress, and
 * onPostExecute hands the server reply to showResult, which calls the subclass's onUploadSuccess
 * only when the reply is exactly "0".
 */
package app.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.ui.ToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ImageUploadTask extends AsyncTask<String, Integer, String>{

    /**
     * Default upload endpoint; the constructor may replace it before any upload starts.
     */
    private String uploadUrl = "http://203.0.113.10:11080/NEWTRADECARD/phoneUploadServlet";
    private Fragment fragment;
    private String directory;
    private String fileName;
    private ProgressDialog progressDialog;
    private HttpURLConnection connection;

    public ImageUploadTask(Fragment fragment, String directory, String fileName){
        this.fragment = fragment;
        this.directory = directory;
        this.fileName = fileName;
        // Reads the hosting activity's launch intent, so the fragment must already be attached
        // when the task is constructed.
        Intent intent = fragment.getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String serverUrl = bundle.getString("SERVER_URL");
            // Only a SERVER_URL extra starting with this fixed prefix switches to the alternate
            // endpoint; a missing bundle, a missing extra or any other value keeps the default.
            if (serverUrl != null && serverUrl.startsWith("http://client.paygate.example:80/cgi-bin/entrans")) {
                uploadUrl = "http://xp.paygate.example:80/phoneUploadServlet";
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return upload(strings);
    }

    @Override
    protected void onPostExecute(String value) {
        showResult(value);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Sends the request synchronously on the worker thread and returns the raw reply, or null if
     * any step throws.
     */
    protected String upload(String... strings) {
        String result = null;
        String BOUNDARY = "*****";
        String PREFIX = "--";
        String LINE_END = "\r\n";
        try {
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            //连接对象做输入、输出、缓存配置
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            //设置请求方式为post
            connection.setRequestMethod("POST");
            //设置通用的请求属性
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match the delimiter lines written below: the part
            // opens with "--*****" and the body ends with "--*****--".
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(PREFIX + BOUNDARY + LINE_END);
            // Names the form field "file" and passes fileName through, e.g. "a.jpg" gives
            // filename="a.jpg"; the blank line after it ends the part headers.
            os.writeBytes("Content-Disposition: form-data; " + "name=\"file\"" + ";filename=\"" +fileName + "\"" + LINE_END);
            os.writeBytes(LINE_END);

            // 得到要上传文件的io流
            FileInputStream is = new FileInputStream(directory + File.separator + fileName);
            try {
                // 设置进度条的最大进度
                progressDialog.setMax(is.available());

                // 每次读入1024个byte的数据
                int length = -1;
                // 用来保存已上传的大小
                int curlength = 0;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks and publishes the running total after each write; a
                // 2500-byte file reports 1024, 2048, then 2500.
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    curlength += length;
                    publishProgress(curlength);
                }
                // CRLF ends the file data, then the boundary with trailing dashes closes the
                // multipart body.
                os.writeBytes(LINE_END);
                os.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
            } finally {
                //关闭数据流
                is.close();
            }
            os.flush();
            // Getting the input stream completes the request and waits for the reply, which is
            // read byte by byte, each byte appended as one char.
            InputStream input = connection.getInputStream();
            StringBuffer sb1 = new StringBuffer();
            int ss;
            while ((ss = input.read()) != -1) {
                sb1.append((char) ss);
            }
            input.close();
            os.close();
            result = sb1.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showResult(String value) {
        super.onPostExecute(value);
        progressDialog.dismiss();

        final AlertDialog diaBuilder = new AlertDialog.Builder(fragment.getActivity()).create();
        diaBuilder.setTitle("图片上传结束");
        if (value == null) {
            diaBuilder.setMessage("网络连接超时,上传失败,请重试.");
            ToastUtil.showToast(fragment.getActivity(), "服务器无响应,上传图片失败!");
        } else if ("0".equals(value)){// 图片上传成功返回0
            diaBuilder.setMessage("");
            onUploadSuccess();
        } else {
            diaBuilder.setMessage("服务器无响应,上传图片失败!");
        }
        diaBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "", new UploadResultListener(this, diaBuilder));
        diaBuilder.show();
    }

    /**
     * values[0] holds the cumulative byte count from upload.
     */
    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage("正在上传图片...");
        progressDialog.setProgress(values[0]);
    }

    /**
     * Subclass hook, run on the UI thread after a "0" reply and before the result dialog appears.
     */
    protected abstract void onUploadSuccess();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Non-cancelable, so the user can't close the bar while upload is still writing to it.
        progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setTitle("正在上传图片");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("");
        progressDialog.show();
    }

}
