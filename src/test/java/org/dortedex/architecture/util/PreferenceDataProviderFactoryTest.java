/*
 * Checks interface-backed preference access built by PreferenceDataProviderFactory. Each Profile
 * method maps to a key under the path "user.", and getters return a stored value or the given
 * default. Setters write at once or into a batch opened by edit, while commit, apply and clear act
 * on that path. Each test works on the shared prefs file and expects it to be empty at the start.
 */
package org.dortedex.architecture.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ConcurrentModificationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDataProviderFactoryTest
{
    public static class Address
    {
        String city;
    }

    /**
     * Method shapes the factory accepts: getters with an optional key suffix and default, setters
     * that return void or the interface for chaining, batch controls, and an object stored through
     * Gson.
     */
    public interface Profile
    {
        String getName();

        Profile setName(String name);

        boolean isActive();

        /**
         * The test reads the file right after calling this setter, so it expects the write to be
         * on disk by then.
         */
        @Synchronously
        void setActive(boolean active);

        int getScore(String suffix, int def);

        void setScore(String suffix, int value);

        Address getAddress();

        void setAddress(Address address);

        void setLevel(Integer level);

        Profile edit();

        void commit();

        void apply();

        void clear();
    }

    /**
     * Each method breaks one rule: a default whose type differs from the return type, a setter
     * returning something other than void or the interface, and a setter taking two values.
     */
    public interface Broken
    {
        long getCount(int def);

        int setCount(long count);

        void setTwice(String suffix, long a, long b);
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    private final PreferenceDataProviderFactory factory = new PreferenceDataProviderFactory(preferences, new Gson());
    /**
     * Keys are the path plus the property name, so getName reads user.name.
     */
    private final Profile profile = factory.create(Profile.class, "user.");

    @Test
    public void readsBackWhatItWroteUnderThePath() throws Exception
    {
        Address address = new Address();
        address.city = "Oslo";
        assertNull(profile.getName());
        // Nothing is stored under user.score42 yet, so the default 7 comes back.
        assertEquals(7, profile.getScore("42", 7));

        profile.setName("Ann").setScore("42", 5);
        profile.setAddress(address);
        profile.setActive(true);

        assertEquals("Ann", profile.getName());
        assertEquals(5, profile.getScore("42", 0));
        assertEquals("Oslo", profile.getAddress().city);
        assertTrue(profile.isActive());
        assertEquals("Ann", preferences.getString("user.name", null));
        // The suffix is appended to the property name, giving user.score42.
        assertEquals(5, preferences.getInt("user.score42", 0));
        File file = new File(context.getDataDir(), "shared_prefs/prefs.xml");
        // Reading the XML file shows the synchronous setter reached disk, not only the in-memory
        // map.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("user.active"));
    }

    @Test
    public void batchWritesOnCommitOrApply() throws Exception
    {
        profile.edit().setName("Bob");
        // A second edit while a batch is open is refused.
        assertThrows(ConcurrentModificationException.class, profile::edit);
        // Batched writes stay invisible until commit.
        assertNull(preferences.getString("user.name", null));

        profile.commit();
        assertEquals("Bob", profile.getName());

        profile.edit().setName("Cy");
        profile.apply();
        assertEquals("Cy", profile.getName());
        // After apply the batch is closed, so a further commit has no batch to end.
        assertThrows(IllegalStateException.class, profile::commit);

        // A put that throws inside a batch must not keep the batch lock from other threads.
        profile.edit();
        assertThrows(NullPointerException.class, () -> profile.setLevel(null));
        Thread other = new Thread(profile::commit);
        // Making it a daemon and bounding the join keep a stuck commit from hanging the run; the
        // thread must have finished within five seconds.
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }

    @Test
    public void clearRemovesOnlyThePath()
    {
        preferences.edit().putString("other.name", "kept").commit();
        profile.setName("Ann");

        profile.clear();

        assertNull(profile.getName());
        // Only keys under "user." are removed; other.name survives.
        assertFalse(preferences.contains("user.name"));
        assertEquals("kept", preferences.getString("other.name", null));
    }

    @Test
    public void wrongMethodShapesThrow()
    {
        Broken broken = factory.create(Broken.class, "b.");

        assertThrows(IllegalArgumentException.class, () -> broken.getCount(1));
        assertThrows(IllegalArgumentException.class, () -> broken.setCount(1L));
        assertThrows(IllegalArgumentException.class, () -> broken.setTwice("s", 1L, 2L));
    }
}
