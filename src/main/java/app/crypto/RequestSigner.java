/*
 * Builds a fixed parameter set around an order number, takes an MD5 digest of it, encrypts that
 * digest and then encrypts the parameters plus signature, returning the result as hex.
 * signAndEncrypt drives every step: md5Sign and paramsToString serialize the same map. One
 * CashPayCallback instance encrypts the digest with its private key, and a second encrypts the
 * final string with its public key. Each encryption is decrypted again right afterwards, and that
 * result is only printed.
 */
package app.crypto;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.util.HashMap;
import java.util.Map;

public class RequestSigner {

    /**
     * 对传入的订单号拼装成报文，签名并加密后，返回最终的请求字符串
     */
    public static String signAndEncrypt(String orderNo) {
        String result = null;
        RequestSigner requestSigner = new RequestSigner();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("version", "123456");
        paramsMap.put("", "123456789012345");

        paramsMap.put("orgcerid", "12345");
        paramsMap.put("organNo", "");
        paramsMap.put("transType", "0000");
        paramsMap.put("cashier", "linux");
        paramsMap.put("organId", "");
        paramsMap.put("settleNo", "");
        // This repeats the transType key; a HashMap keeps the last value, so "00" is what gets
        // serialized.
        paramsMap.put("transType", "00");
        paramsMap.put("orderAmount", "");
        paramsMap.put("currCode", "156"); // 156 CNY
        paramsMap.put("outorder", "123456789001");
        paramsMap.put("callBackUrl", "http://192.168.1.156:12580/cgi-bin/api");
        // The order number has to be in the map before md5Sign runs, since the digest covers every
        // entry.
        paramsMap.put("orderNo", orderNo);
        String strmap = requestSigner.md5Sign(paramsMap);
        System.out.println("" + strmap);

        // 签名处理
        CashPayCallback rsa512 = new CashPayCallback();

        // A load failure is only printed; execution continues to the encrypt step, whose
        // exceptions are caught there.
        try {
            // 加载公钥
            rsa512.loadPublicKey("");
            System.out.println("加载公钥成功");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.err.println("加载公钥失败");

        }
        try {
            rsa512.loadPrivateKey("");
            System.out.println("加载私钥成功");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.err.println("");
        }

        String result_signer = null;
        try {
            // The digest string is padded by BlockPadder, encrypted with the private key, and the
            // ciphertext is turned into text by String2Hex.
            byte[] byteStr = BlockPadder.padToBlock(strmap);
            result_signer = String2Hex.Bin2Hex(rsa512.encrypt(rsa512.getPrivateKey(),
                    byteStr));// 私钥加密文本
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Without a signature there is no request to send
        if (result_signer == null) {
            return null;
        }

        System.out.println("" + result_signer);
        // Round-trip check: decrypts with the public key and prints the recovered text; the
        // outcome does not change the returned value.
        try {
            byte[] elBytes = rsa512.decrypt(rsa512.getPublicKey(),
                    String2Hex.Hex2Bin(result_signer));// 校验是否一致
            String elstr = new String(elBytes);
            System.out.println("" + elstr);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        CashPayCallback rsa512_1 = new CashPayCallback();
        try {
            rsa512_1.loadPublicKey("");
            System.out.println("加载公钥成功");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.err.println("加载公钥失败");
        }
        // 报文拼装处理
        // 原串加上签名串组成加密前拼装串（结构：原串&sign=签名串)
        strmap = requestSigner.paramsToString(paramsMap);
        strmap = strmap + "&sign=" + result_signer;
        System.out.println(strmap);

        try {
            byte[] byteStr = BlockPadder.padToBlock(strmap);
            String elstr = String2Hex.Bin2Hex(rsa512_1
                    .encrypt(rsa512_1.getPublicKey(), byteStr));
            // result is set before the private-key decrypt, so a failure in loadPrivateKey or
            // decrypt still returns the ciphertext, while a failure in encrypt leaves it null.
            result = elstr;
            System.out.println(elstr);
            rsa512_1.loadPrivateKey("");
            byte[] elBytes = rsa512_1.decrypt(rsa512_1.getPrivateKey(),
                    String2Hex.Hex2Bin(elstr));
            System.out.println("" + new String(elBytes));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String md5Sign(HashMap<String, String> paramsMap) {
        String paramsMsg = paramsToString(paramsMap);
        String signMsg = MD5Util.md5(paramsMsg);
        return signMsg;
    }

    /**
     * 参数转成字符串
     */
    private String paramsToString(HashMap<String, String> paramsMap) {
        StringBuilder builder = new StringBuilder();
        // Entries come in HashMap iteration order, which is not sorted by key.
        for (Map.Entry<String, String> set : paramsMap.entrySet()) {
            builder.append(set.getKey());
            builder.append("=");
            builder.append(set.getValue());
            builder.append("&");
        }
        String result = builder.toString();
        // Drops the trailing '&'; an empty map gives an empty string.
        if (result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }
        System.out.println("paramsToString-->" + result);
        return result;
    }
}
