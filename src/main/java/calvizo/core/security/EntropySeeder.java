/*
 * On API 16 to 18, seeds the OpenSSL generator once per process; on other levels seed() returns at
 * once. It calls NativeCrypto by reflection, first with a seed built from time, process and build
 * values and then with 1024 bytes read from /dev/urandom. Call seed() before drawing random
 * values. Any failure is thrown as SecurityException and leaves the flag false, so a later call
 * tries again.
 */
package calvizo.core.security;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seeds the platform's OpenSSL random generator before random ids or keys are drawn. Android 4.1
 * to 4.3 (API 16-18) did not seed it properly; on other versions this does nothing.
 */
public final class EntropySeeder {
    /**
     * Set only after both native calls succeed. seed() is synchronized, so a second caller waits,
     * then sees true and returns.
     */
    private static volatile boolean seeded;

    private EntropySeeder() {
    }

    public static synchronized void seed() {
        if (seeded || Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
            return;
        }
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) seedBytes());
            int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, "/dev/urandom", 1024L);
            // RAND_load_file returns the number of bytes it read; anything other than the 1024
            // asked for counts as a failed seed.
            if (bytesRead != 1024) {
                throw new IOException("Unexpected number of bytes read from /dev/urandom: " + bytesRead);
            }
            seeded = true;
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }

    /**
     * Packs wall time, nanoTime, pid, uid and the build fingerprint into one byte array.
     * String.valueOf turns a null fingerprint into text, so writeUTF never receives null.
     */
    private static byte[] seedBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        out.writeLong(System.nanoTime());
        out.writeInt(Process.myPid());
        out.writeInt(Process.myUid());
        out.writeUTF(String.valueOf(Build.FINGERPRINT));
        out.close();
        return bytes.toByteArray();
    }
}
