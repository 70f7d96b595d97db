/*
 * Checks under Robolectric that ErrorUtil gives each reader error code its text and an unknown
 * code its number, and that Logger writes debug lines only while the static Logger.debug is on.
 */
package cn.com.pelnofen.facelib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void eachReaderErrorHasItsTextAndAnUnknownOneNamesItsCode() {
        ErrorUtil errors = new ErrorUtil(RuntimeEnvironment.getApplication());
        // Codes 4 and 0 both fall outside 1 to 3, so each gets the unknown-error text with its own
        // code in brackets.
        assertEquals("设备未打开|未检测到身份证|读卡失败|未知错误(4)|未知错误(0)", String.join("|", errors.getIDCardErrorString(1),
                errors.getIDCardErrorString(2), errors.getIDCardErrorString(3), errors.getIDCardErrorString(4),
                errors.getIDCardErrorString(0)));
    }

    @Test
    public void debugLinesAreLoggedOnlyWhileDebugIsOn() {
        Logger logger = new Logger();
        logger.setTag("T");
        logger.d("hidden");
        logger.e("error");
        Logger.debug = true;
        logger.d("shown");
        // The flag is reset before the assertion so the static value does not carry into other
        // tests.
        Logger.debug = false;
        assertEquals("[error, shown]", ShadowLog.getLogsForTag("T").stream().map(log -> log.msg).toList().toString());
    }
}
