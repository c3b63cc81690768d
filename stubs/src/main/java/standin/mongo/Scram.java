package standin.mongo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * STAND-IN part: the server side of one SCRAM-SHA-256 conversation (RFC 5802, RFC 7677) for the
 * stand-in MongoDB server.
 */
class Scram {

	/**
	 * MongoDB's default SCRAM-SHA-256 iteration count is 15000, but this stub uses 4096 for every
	 * conversation.
	 */
	private static final int ITERATIONS = 4096;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String user;
	private final String password;
	private final byte[] salt = new byte[16];
	private String clientFirstBare;
	private String serverFirst;
	private String nonce;

	Scram(String user, String password) {
		this.user = user;
		this.password = password;
		// The stub draws a fresh random salt for each conversation, whereas mongod keeps one
		// stored salt per user, so here each login derives the salted password anew.
		RANDOM.nextBytes(salt);
	}

	/** Answers "n,,n=user,r=clientNonce" with "r=nonce,s=salt,i=iterations". */
	byte[] serverFirst(byte[] clientFirst) {
		String message = new String(clientFirst, StandardCharsets.UTF_8);
		clientFirstBare = message.substring(message.indexOf(",", message.indexOf(",") + 1) + 1);
		Map<String, String> attributes = attributes(clientFirstBare);
		if (!user.replace("=", "=3D").replace(",", "=2C").equals(attributes.get("n"))) {
			throw failed();
		}
		byte[] serverNonce = new byte[24];
		RANDOM.nextBytes(serverNonce);
		nonce = attributes.get("r") + Base64.getEncoder().encodeToString(serverNonce);
		serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		return serverFirst.getBytes(StandardCharsets.UTF_8);
	}

	/** Checks the proof in "c=...,r=nonce,p=proof" and answers "v=serverSignature". */
	byte[] serverFinal(byte[] clientFinal) {
		String message = new String(clientFinal, StandardCharsets.UTF_8);
		Map<String, String> attributes = attributes(message);
		if (!nonce.equals(attributes.get("r")) || attributes.get("p") == null) {
			throw failed();
		}
		String authMessage = clientFirstBare + "," + serverFirst + "," + message.substring(0, message.lastIndexOf(",p="));
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] saltedPassword = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256))
					.getEncoded();
			byte[] storedKey = MessageDigest.getInstance("SHA-256").digest(hmac(saltedPassword, "Client Key"));
			byte[] clientKey = Base64.getDecoder().decode(attributes.get("p"));
			byte[] clientSignature = hmac(storedKey, authMessage);
			for (int i = 0; i < clientKey.length && i < clientSignature.length; i++) {
				clientKey[i] ^= clientSignature[i];
			}
			if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(clientKey), storedKey)) {
				throw failed();
			}
			byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
			return ("v=" + Base64.getEncoder().encodeToString(serverSignature)).getBytes(StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> attributes(String message) {
		Map<String, String> attributes = new HashMap<>();
		for (String part : message.split(",")) {
			int equals = part.indexOf('=');
			if (equals > 0) {
				attributes.put(part.substring(0, equals), part.substring(equals + 1));
			}
		}
		return attributes;
	}

	private static MongoServerError failed() {
		return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
	}
}
