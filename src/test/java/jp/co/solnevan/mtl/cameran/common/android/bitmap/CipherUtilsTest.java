package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calvizo.core.exception.CoreException;

/** C/bitmap/CipherUtils: the URL encoding shared with the server works both ways. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    @Test
    public void roundTripAndFallbacks() throws Exception {
        String url = "http://127.0.0.1:18080/images/photo.jpg";
        // The encoding changes the value. Both decrypt without fallback and decryptQuietly give
        // the original back.
        String enc = CipherUtils.encrypt(url);
        assertNotEquals(url, enc);
        assertEquals(url, CipherUtils.decrypt(enc, false));
        assertEquals(url, CipherUtils.decryptQuietly(enc));

        // removed keys stay empty: an empty value is handed back as it is
        assertEquals("", CipherUtils.decrypt("", false));

        // a value of the older (ECB) encoding is read by decryptLegacy and by the fallback
        Cipher ecb = Cipher.getInstance("AES");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        String legacy = StringUtil.bytesToHex(ecb.doFinal(StringUtil.stringToBytes(url)));
        assertEquals(url, CipherUtils.decryptLegacy(legacy));
        assertEquals(url, CipherUtils.decrypt(legacy, true));

        // not a cipher text: an error without fallback, null from decryptQuietly
        try {
            // false turns off the fallback, so text that is not a cipher text throws
            // CoreException.
            CipherUtils.decrypt("zz-not-hex", false);
            fail();
        } catch (CoreException expected) {
        }
        // decryptQuietly gives null where decrypt would throw.
        assertNull(CipherUtils.decryptQuietly("zz-not-hex"));
    }
}
