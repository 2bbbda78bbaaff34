package net.vallara.logevent.inner;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import net.vallara.logevent.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /** The lifecycle callbacks are registered late, so the first stop they see had no start. */
    @Test
    public void aStopWithoutAStartAddsNoUsageTime() {
        SessionManager.getInstance().restoreState(app());
        float before = PrefsStore.getTotalUsageSeconds(app());
        SessionManager.getInstance().onActivityStop();
        assertEquals(before, PrefsStore.getTotalUsageSeconds(app()), 0f);
    }
}
