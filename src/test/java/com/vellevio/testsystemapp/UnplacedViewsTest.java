/*
 * Builds views and dialogs that no layout places, each inside a bare Activity, and checks their
 * behaviour through clicks, drawables, toasts and text drawn to a Canvas. drawnText captures the
 * first drawText call of a real draw pass, together with the paint's text size. solid reads the
 * fill colour of one state in a button selector, and assertTab compares backgrounds by constant
 * state. shining scans every live thread's stack to tell whether the progress bar's animation
 * thread is running.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevio.testsystemapp.dialogFragment.ConfirmToUploadDialog;
import com.vellevio.testsystemapp.dialogFragment.DialogPrompt;
import com.vellevio.testsystemapp.dialogFragment.LoadProgressDialog;
import com.vellevio.testsystemapp.widget.ButtonLayoutDialogBase;
import com.vellevio.testsystemapp.widget.FlikerProgressBar;
import com.vellevio.testsystemapp.widget.ToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Views and dialogs that no screen places, each used from its own entry. */
@RunWith(RobolectricTestRunner.class)
public class UnplacedViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void toolBarSwapsItsTabsAndToastsItsButtons() {
        // An empty attribute set, so the bar runs with only its own defaults.
        ToolBar bar = new ToolBar(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(bar);
        Button menu = bar.findViewById(R.id.menu);
        Button instructions = bar.findViewById(R.id.instructions);
        int blue = activity.getColor(R.color.bg_global_Shared_blue);
        int white = activity.getColor(R.color.white);

        // Instructions is clicked first, so the click on menu then proves the selection swaps back
        // both ways.
        instructions.performClick();
        assertTab(menu, R.drawable.bg_memu_0, white);
        assertTab(instructions, R.drawable.bg_instructions_1, blue);
        menu.performClick();
        assertTab(menu, R.drawable.bg_memu_1, blue);
        assertTab(instructions, R.drawable.bg_instructions_0, white);
        assertEquals("菜单", ShadowToast.getTextOfLatestToast());
        bar.findViewById(R.id.go_back).performClick();
        assertEquals("返回", ShadowToast.getTextOfLatestToast());
        bar.findViewById(R.id.function).performClick();
        assertEquals("功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonLayoutCallsTheLeftAndRightListeners() {
        ButtonLayoutDialogBase buttons = new ButtonLayoutDialogBase(activity, Robolectric.buildAttributeSet().build());
        final List<String> clicks = new ArrayList<>();
        buttons.setiButLeftListener(v -> clicks.add("left " + v.getId()));
        buttons.setiButRightListener(v -> clicks.add("right " + v.getId()));

        buttons.findViewById(R.id.but_right).performClick();
        buttons.findViewById(R.id.but_left).performClick();
        // The order in the list proves each listener is tied to its own button and runs once per
        // click.
        assertEquals("[right " + R.id.but_right + ", left " + R.id.but_left + "]", clicks.toString());
    }

    @Test
    public void loadProgressDialogsBarDrawsItsStateAsText() {
        LoadProgressDialog dialog = new LoadProgressDialog(activity, R.style.common_dialog_style);
        dialog.show();
        // Idles so the dialog's layout is measured before the bar is read.
        shadowOf(activity.getMainLooper()).idle();
        FlikerProgressBar bar = (FlikerProgressBar) ((ViewGroup) dialog.getContentView()).getChildAt(0);
        float textSize = 14 * activity.getResources().getDisplayMetrics().scaledDensity; // the layout's app:textSize

        bar.setProgress(42);
        // The underway text is the prefix plus the float progress and %, so setProgress(42) draws
        // 下载中42.0%.
        assertEquals("下载中42.0% " + textSize, drawnText(bar));
        bar.togglePause();
        assertEquals("继续 " + textSize, drawnText(bar));
        bar.setPauseText("已暂停");
        assertEquals("已暂停 " + textSize, drawnText(bar));
        bar.togglePause();
        bar.setProgress(100);
        // Reaching 100 marks the bar completed, and a later togglePause still draws the complete
        // text, not the pause text.
        assertTrue(bar.isCompleted());
        bar.togglePause();
        assertEquals("下载完成 " + textSize, drawnText(bar));

        // restart returns the progress to 0, shown as 下载中0.0%.
        bar.restart();
        assertEquals("下载中0.0% " + textSize, drawnText(bar));
        bar.setUnderwayText("正在下载");
        assertEquals("正在下载 " + textSize, drawnText(bar));
        bar.setCompleteText("已完成");
        bar.setProgress(150);
        // Progress above 100 is clamped to 100, and the custom complete text is used.
        assertEquals(100f, bar.getProgress(), 0f);
        assertEquals("已完成 " + textSize, drawnText(bar));

        bar.restart();
        dialog.dismiss(); // the shine stops with the window and runs again with it
        // The shine is seen as a live thread whose stack contains FlikerProgressBar.run.
        TestSupport.waitUntil("the shine to stop", () -> !shining());
        dialog.show();
        TestSupport.waitUntil("the shine", UnplacedViewsTest::shining);
        dialog.dismiss();
        // A bar that is never attached. Pausing, restarting and completing before any measure must
        // not throw, and the state must survive until it is measured.
        FlikerProgressBar unmeasured = new FlikerProgressBar(activity);
        unmeasured.togglePause();
        unmeasured.restart();
        unmeasured.setProgress(100);
        // The second spec is 0, an UNSPECIFIED height of size 0; the exact measure that follows
        // gives the size the drawing uses.
        unmeasured.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        unmeasured.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // drawnText builds a bitmap of the view's width and height, so the bar must be laid out to
        // a non-zero size first.
        unmeasured.layout(0, 0, 300, 40);
        assertEquals("下载完成 12.0", drawnText(unmeasured));
    }

    private static boolean shining() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("FlikerProgressBar.run"));
    }

    @Test
    public void dialogPromptTellsOfOldWeChatAndShowsItsIndicators() {
        // With a name, no dialog is shown; with null, the alert about the old WeChat version
        // appears.
        new DialogPrompt(activity, "named");
        assertNull(ShadowDialog.getLatestDialog());
        new DialogPrompt(activity, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("现有的微信版本过低\n请更新后使用", shadowOf(prompt).getMessage().toString());

        DialogPrompt indicators = new DialogPrompt();
        indicators.showProgressDialog(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // dismiss closes whichever indicator is current, and each show makes a new dialog, as the
        // assertNotSame below checks.
        indicators.dismiss();
        assertFalse(progress.isShowing());
        indicators.showPageLoadIndicator(activity);
        Dialog page = ShadowDialog.getLatestDialog();
        assertNotSame(progress, page);
        assertTrue(page.isShowing());
        indicators.dismiss();
        assertFalse(page.isShowing());
    }

    @Test
    public void shareDialogGridsTheFourTargetsAndHandsOnClicks() {
        // Constructing the ShareDialog shows it, so it becomes the latest dialog.
        ShareDialog share = new ShareDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The grid creates its cells only when laid out, so the looper is idled before the
        // children are read.
        shadowOf(activity.getMainLooper()).idle();
        GridView grid = dialog.findViewById(R.id.gridView1);
        final List<Integer> clicked = new ArrayList<>();
        share.setItemClickListener((parent, view, position, id) -> clicked.add(position));

        int[] icons = {R.drawable.ic_qq_friends, R.drawable.ic_qq_work, R.drawable.ic_wx_friends, R.drawable.ic_wx_work};
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            labels.append(((TextView) cell.findViewById(R.id.textView1)).getText()).append(' ');
            ImageView icon = cell.findViewById(R.id.imageView1);
            // Cells must appear in the same order as the icons: QQ, QQ Zone, WeChat friends,
            // WeChat Moments.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("QQ QQ空间 微信好友 微信朋友圈 ", labels.toString());
        // Clicking position 3 must reach the listener set after construction, with that position.
        shadowOf(grid).performItemClick(3);
        assertEquals("[3]", clicked.toString());
        share.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmToUploadRecoloursBothButtonsAndEitherDismisses() {
        ConfirmToUploadDialog dialog = new ConfirmToUploadDialog(activity, R.style.common_dialog_style);
        dialog.show();
        Button a = dialog.findViewById(R.id.cancel_but_a);
        Button b = dialog.findViewById(R.id.cancel_but_b);
        // Each button has its own selector instance, so recolouring one cannot change the other.
        assertNotSame(a.getBackground(), b.getBackground());
        for (Button button : new Button[]{a, b}) {
            StateListDrawable selector = (StateListDrawable) button.getBackground();
            // State drawable 0 is grey 191,191,191 and state drawable 1 is white, for both
            // buttons.
            assertEquals(Color.rgb(191, 191, 191), solid(selector, 0));
            assertEquals(Color.WHITE, solid(selector, 1));
        }

        // Either button must close the dialog, so it is shown again before the second click.
        b.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        a.performClick();
        assertFalse(dialog.isShowing());
    }

    private void assertTab(Button tab, int background, int textColour) {
        // Each getDrawable call returns a new instance, so backgrounds are matched by their shared
        // constant state.
        assertEquals(activity.getDrawable(background).getConstantState(), tab.getBackground().getConstantState());
        assertEquals(textColour, tab.getCurrentTextColor());
    }

    private static int solid(StateListDrawable selector, int index) {
        // Assumes each state drawable is a GradientDrawable with a solid colour.
        return ((GradientDrawable) selector.getStateDrawable(index)).getColor().getDefaultColor();
    }

    /** The first text the view draws, with its size. */
    private static String drawnText(View view) {
        final List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is intercepted; it records "text
        // size", for example "已暂停 " followed by the text size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + " " + paint.getTextSize());
            }
        });
        // Throws IndexOutOfBoundsException if the view drew no text through that overload.
        return texts.get(0);
    }
}
