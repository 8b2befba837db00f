/*
 * Checks the SDK's params store. Params passed at start are merged with added ones, kept across
 * later starts with passed values winning, cleared on request, and ignored before any start.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.TestSdk.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest {

    @Test
    public void paramsAreKeptMergedAndCleared() {
        // Setting the device id before start makes it appear in the params under the key DEVIE_ID.
        TestSdk.setDeviceId("aid-1");
        TestSdk.start(map("game", "chess", "level", "1"));
        // addParams overwrites an existing key, so level goes from 1 to 2 while game stays.
        NAZARASDK.addParams(map("level", "2"));
        assertEquals("chess", NAZARASDK.getAllParams().get("game"));
        assertEquals("2", NAZARASDK.getAllParams().get("level"));
        assertEquals("aid-1", NAZARASDK.getAllParams().get("DEVIE_ID"));

        // A new start reads the stored params back; passed ones win.
        TestSdk.start(map("level", "3"));
        // game is read back from the stored params even though this start did not pass it.
        assertEquals("chess", NAZARASDK.getAllParams().get("game"));
        assertEquals("3", NAZARASDK.getAllParams().get("level"));

        NAZARASDK.clearAllParams();
        assertTrue(NAZARASDK.getAllParams().isEmpty());
        // A null params map is accepted, and once the params are cleared nothing is read back.
        TestSdk.start(null);
        assertNull(NAZARASDK.getAllParams().get("game"));
    }

    @Test
    public void storedDeviceIdIsNotReplaced() {
        TestSdk.start(map("DEVIE_ID", "my-device"));
        // A later start without DEVIE_ID keeps the stored value instead of taking a new one.
        TestSdk.start(new HashMap<>());
        assertEquals("my-device", NAZARASDK.getAllParams().get("DEVIE_ID"));
    }

    @Test
    public void callsBeforeInitAnswerNeutrally() {
        // After reset the SDK is not started, and each call below answers false, empty or null.
        TestSdk.reset();
        assertTrue(NAZARASDK.getAllParams().isEmpty());
        // Params added before init are dropped, not kept for later.
        NAZARASDK.addParams(map("a", "b"));
        assertTrue(NAZARASDK.getAllParams().isEmpty());
        assertFalse(NAZARASDK.Util.isApiInited());
        assertFalse(NAZARASDK.Mediation.isVideoAvailable());
        assertFalse(NAZARASDK.Mediation.AdMob.isEnabled());
        assertFalse(NAZARASDK.Offerwall.isOfferAvailable());
        assertFalse(NAZARASDK.RateUs.isEnable());
        assertNull(NAZARASDK.User.getFirstName());
    }
}
