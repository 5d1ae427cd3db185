package hk.com.belnozo.TDPKit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Named SharedPreferences whose values are stored AES-encrypted (random IV first, then Base64);
 * keys stay plain. The key comes from the package name and ANDROID_ID, so values read back only
 * on the device and app that wrote them.
 */
public class ObscuredSharedPreferences {
    /**
     * With CBC each write needs its own 16-byte IV, which is stored in front of the ciphertext.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private final SharedPreferences mPrefs;
    private final SecretKeySpec mKey;

    private ObscuredSharedPreferences(SharedPreferences prefs, SecretKeySpec key) {
        mPrefs = prefs;
        mKey = key;
    }

    public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
        // A null ANDROID_ID becomes the text "null". If the id changes, values written earlier no
        // longer decrypt, and getString returns defaults.
        String seed = context.getPackageName() + ":"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // AES-128: the key is the first 16 of SHA-256's 32 bytes.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode),
                    new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    /** defValue when the key is absent or its value does not decrypt. */
    public String getString(String key, String defValue) {
        // Read as null so that an absent key is told apart from a stored value.
        String stored = mPrefs.getString(key, null);
        if (stored == null)
            return defValue;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 decoded bytes are the IV. A shorter value throws here, and the caller
            // gets defValue.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, bad padding, or a value written under another package or ANDROID_ID all
            // end here.
            return defValue;
        }
    }

    public Editor edit() {
        return new Editor(mPrefs.edit());
    }

    /**
     * An inner class, so that writes use the outer instance's key.
     */
    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putString(String key, String value) {
            try {
                byte[] iv = new byte[16];
                // A fresh IV on every write, so equal values encrypt differently.
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance(CIPHER);
                cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
                // A null value throws here and comes back out wrapped in IllegalStateException.
                byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                // Layout is the IV, then the ciphertext. For example, a 5-byte value pads to 16,
                // giving 32 bytes and 44 Base64 characters.
                byte[] data = Arrays.copyOf(iv, 16 + enc.length);
                System.arraycopy(enc, 0, data, 16, enc.length);
                mEditor.putString(key, Base64.encodeToString(data, Base64.NO_WRAP));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public boolean commit() {
            // Nothing reaches storage until this runs; true means the write succeeded.
            return mEditor.commit();
        }
    }
}
