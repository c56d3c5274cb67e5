/*
 * Performs raw RSA encryption and decryption on data of any length. It cuts the data into chunks
 * the size of the key modulus, runs each chunk through its own cipher call and joins the outputs.
 * Callers load a key into one of the two fields first, then pass that key to encrypt or decrypt.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密: 密钥为Base64字符串(公钥X.509, 私钥PKCS#8),
 * 数据按密钥长度分块(BlockPadder补齐), 无填充
 */
public class CashPayCallback {
	private static final String TRANSFORMATION = "RSA/ECB/NoPadding";
	private RSAPublicKey publicKey;
	private RSAPrivateKey privateKey;

	public void loadPublicKey(String publicKeyStr) throws Exception {
		byte[] keyBytes = Base64Codec.decode(publicKeyStr.getBytes());
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	public void loadPrivateKey(String privateKeyStr) throws Exception {
		byte[] keyBytes = Base64Codec.decode(privateKeyStr.getBytes());
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	public RSAPrivateKey getPrivateKey() {
		return privateKey;
	}

	public byte[] encrypt(Key key, byte[] data) throws Exception {
		return doBlocks(Cipher.ENCRYPT_MODE, key, data);
	}

	public byte[] decrypt(Key key, byte[] data) throws Exception {
		return doBlocks(Cipher.DECRYPT_MODE, key, data);
	}

	private byte[] doBlocks(int mode, Key key, byte[] data) throws Exception {
		if (key == null) {
			throw new Exception("密钥为空");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		// The block size is the modulus length in whole bytes: a 1024-bit key gives (1024 + 7) / 8
		// = 128.
		int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With 128-byte blocks, 300 bytes of data are processed as chunks of 128, 128 and 44;
		// empty data skips the loop and yields an empty array.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
