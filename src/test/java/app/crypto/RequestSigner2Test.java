/*
 * Robolectric test that signs a sample query string with a fresh RSA key pair, then reverses both
 * layers with CashPayCallback. It decrypts the payload with the private key, then decrypts the
 * sign value with the public key to reach the hex MD5 of the info.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSigner2Test {

	/**
	 * Strips trailing zero bytes from decrypted output before it becomes text; all-zero input
	 * gives an empty string.
	 */
	private static String trimZeros(byte[] data) {
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) {
			end--;
		}
		return new String(data, 0, end);
	}

	@Test
	public void signedRequestDecryptsAndSignatureVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		String info = "orderAmount=100&outorder=A1";

		String postData = RequestSigner2.signParams(info, publicKey, privateKey);

		CashPayCallback rsa = new CashPayCallback();
		rsa.loadPublicKey(publicKey);
		rsa.loadPrivateKey(privateKey);
		// postData is URL-safe Base64, so the URL decoder is needed, because the standard decoder
		// rejects - and _.
		String plain = trimZeros(rsa.decrypt(rsa.getPrivateKey(), Base64.getUrlDecoder().decode(postData)));
		// Index 0 means the plaintext begins with info followed by &sign=.
		assertEquals(0, plain.indexOf(info + "&sign="));
		String sign = plain.substring((info + "&sign=").length());
		String md5 = trimZeros(rsa.decrypt(rsa.getPublicKey(), Base64.getUrlDecoder().decode(sign)));
		// md5(info) computed outside the project
		assertEquals("50256267bbd431c872b1d2e84276ec11", md5.toLowerCase());
	}
}
