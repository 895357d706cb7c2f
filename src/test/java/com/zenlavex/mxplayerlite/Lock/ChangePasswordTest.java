/*
 * Robolectric tests that drive the ChangePassword keypad the way a user reaches it, through
 * MainActivity's drawer, and then check what the screen shows, what code ends up stored and which
 * activity starts next. Each test opens a fresh keypad and taps OK on the opening dialog before it
 * types, and the digit taps go through DIGITS. Messages are read by walking the activity's view
 * tree for tvMsg views, and the stored code is read back through Utils under Constant.Password.
 */
package com.zenlavex.mxplayerlite.Lock;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.mxplayerlite.Activities.MainActivity;
import com.zenlavex.mxplayerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * The index is the digit's value, so DIGITS[3] is tv_Three; type() depends on this order
     * running 0 to 9.
     */
    private static final int[] DIGITS = {R.id.tv_Zero, R.id.tv_One, R.id.tv_Two, R.id.tv_Three, R.id.tv_Foure,
            R.id.tv_Five, R.id.tv_Six, R.id.tv_Seven, R.id.tv_Eight, R.id.tv_Nine};

    /** Opens the keypad from MainActivity's drawer item, as a user does. */
    private ChangePassword openFromDrawer() {
        // setupActivity takes MainActivity through create, start and resume, so its drawer and
        // menu exist before the item is fired.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would. The keypad is then built
        // from that same Intent, so it gets whatever extras the drawer added.
        drawer.getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePassword.class, started).setup().get();
    }

    /** Taps OK on the dialog shown: only one shows at a time. */
    private static void dismissDialog(ChangePassword activity) {
        activity.findViewById(R.id.btnOkay).performClick();
        // This runs main-looper work due within the next second, so anything the OK tap posted or
        // delayed is done before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void type(ChangePassword activity, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns '7' into 7. A character other than a digit indexes outside the array
            // and throws ArrayIndexOutOfBoundsException.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /** The messages of the bottom dialogs on screen. */
    private static List<String> messages(ChangePassword activity) {
        List<String> messages = new ArrayList<>();
        // Only the activity window's tree is searched, so a message counts only while its view
        // sits inside that tree.
        collect(activity.getWindow().getDecorView(), messages);
        return messages;
    }

    private static void collect(View view, List<String> messages) {
        // Visibility is not checked, so a hidden tvMsg still counts, and the search doesn't go
        // below a tvMsg. A one-item list therefore means exactly one tvMsg is in the tree.
        if (view.getId() == R.id.tvMsg) {
            messages.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), messages);
            }
        }
    }

    private static String storedPassword(ChangePassword activity) {
        // Before any code is saved, the tests expect this to be "".
        return Utils.getFromUserDefaults(activity, Constant.Password);
    }

    @Test
    public void newCodeTypedTwiceIsStoredAndOpensMain() {
        ChangePassword activity = openFromDrawer();
        assertEquals(Collections.singletonList("Please set password"), messages(activity));
        dismissDialog(activity);

        type(activity, "1234");
        assertEquals("Confirm Password", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // After the first four digits, only the step changes to the confirm title; nothing is
        // saved until the second entry matches.
        assertEquals("", storedPassword(activity));
        type(activity, "1234");

        assertEquals("1234", storedPassword(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // No log line under the tag "ChangePassword" may contain the code itself.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ChangePassword")) {
            assertFalse(log.msg, log.msg.contains("1234"));
        }
    }

    @Test
    public void aSumThatGivesTheFirstEntryConfirmsIt() {
        ChangePassword activity = openFromDrawer();
        dismissDialog(activity);
        type(activity, "1234");

        // Here 234 + 1000 = 1234, which matches the first entry, so the sum works as the
        // confirmation. After the plus key, infoTextView reads "234+".
        type(activity, "234");
        activity.findViewById(R.id.iv_Add).performClick();
        assertEquals("234+", ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString());
        type(activity, "1000");
        activity.findViewById(R.id.iv_Equal).performClick();

        assertEquals("1234", storedPassword(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differentSecondEntryStoresNothing() {
        ChangePassword activity = openFromDrawer();
        dismissDialog(activity);
        type(activity, "1234");
        type(activity, "5678");

        assertEquals(Collections.singletonList("Password does not match try again!"), messages(activity));
        assertEquals("", storedPassword(activity));
        // A mismatch leaves the old value, "", and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void equalsWithFewerThanFourDigitsAsksForFour() {
        ChangePassword activity = openFromDrawer();
        dismissDialog(activity);
        type(activity, "12");
        // With only two digits typed, equals stores nothing and shows the length message instead.
        activity.findViewById(R.id.iv_Equal).performClick();

        assertEquals(Collections.singletonList("Password length must be 4"), messages(activity));
        assertEquals("", storedPassword(activity));
    }

    @Test
    public void storedCodeIsReplacedByANewOne() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A separate MainActivity saves "1111" first, so the keypad finds a code and opens with
        // "Setup New password" instead of "Please set password".
        Utils.saveToUserDefaults(main, Constant.Password, "1111");
        ChangePassword activity = openFromDrawer();
        assertEquals(Collections.singletonList("Setup New password"), messages(activity));
        dismissDialog(activity);

        // A leading zero stays part of the code.
        type(activity, "0246");
        type(activity, "0246");

        // The code is kept as the string "0246", not as the number 246.
        assertEquals("0246", storedPassword(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSignOverAnImageKeyReachesTheKey() {
        ChangePassword activity = openFromDrawer();
        dismissDialog(activity);
        // Unlike performClick, the down and up events are sent through the activity at a point on
        // screen. Whichever view lies on top there must pass the tap on to tv_Dot.
        View dot = activity.findViewById(R.id.tv_Dot);
        int[] at = new int[2];
        dot.getLocationInWindow(at);
        // These are the key's centre in window pixels: a left/top of (100, 200) and a size of
        // 80x60 give (140, 230).
        float x = at[0] + dot.getWidth() / 2f, y = at[1] + dot.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click fired by ACTION_UP is posted to the main looper, so idle() runs it before
        // editText is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(".", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
    }
}
