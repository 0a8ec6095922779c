package as.arc.tools.des3;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES encoding of the passwords the app keeps and hands to its sibling apps (Base64 text).
 */
public class Des3 {
    private final static String SECRET = "velveza-aidata-login-key";
    private final static String IV = "01234567";
    private final static String ENCODING = "utf-8";
    private static Key deskey;

    public static void createSecretKey() {
        try {
            DESedeKeySpec spec = new DESedeKeySpec(SECRET.getBytes(ENCODING));
            deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String encode(String plainText) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(ENCODING)), Base64.NO_WRAP);
    }

    public static String decode(String encryptText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT)), ENCODING);
    }

    private static Cipher cipher(int mode) throws Exception {
        if (deskey == null) {
            createSecretKey();
        }
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(mode, deskey, new IvParameterSpec(IV.getBytes(ENCODING)));
        return cipher;
    }
}
