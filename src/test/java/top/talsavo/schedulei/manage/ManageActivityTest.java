/*
 * Robolectric tests that drive ManageActivity, with Robolectric's AppWidgetManager shadow acting
 * as the launcher that holds the widgets. Most tests first call placeWidgets, which makes widgets
 * and saves each one's PNG and its "path_<id>" and "alpha_<id>" settings. Then open() starts the
 * activity, and item, label and picture read what the grid adapter shows. Menu actions go through
 * select. Work that the activity hands to its own threads is finished by awaitJob, which joins
 * those threads and drains the main looper before any assertion runs. RecordingHost keeps released
 * widget ids in a static list that setUp empties before each test.
 */
package top.talsavo.schedulei.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import top.talsavo.schedulei.R;
import top.talsavo.schedulei.widget.ScheduleWidget;

/** Starts ManageActivity as the launcher does, with Robolectric's AppWidgetManager as the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManageActivityTest.RecordingHost.class)
public class ManageActivityTest {
    private Context context;
    private ShadowAppWidgetManager launcher;
    private ManageActivity activity;
    private GridView grid;

    /** Records the ids that a job releases, which Robolectric's AppWidgetHost drops. */
    @Implements(AppWidgetHost.class)
    public static class RecordingHost extends ShadowAppWidgetHost {
        /**
         * Static because Robolectric creates the shadow itself. Entries stay in call order, which
         * the delete-widget test compares exactly.
         */
        static final List<Integer> deleted = new ArrayList<>();

        /**
         * Replaces AppWidgetHost.deleteAppWidgetId for every host made while this test class runs,
         * so no real release takes place.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        launcher = shadowOf(AppWidgetManager.getInstance(context));
        // The list outlives each test, so it must be emptied here or ids from an earlier test
        // would leak into the next assertion.
        RecordingHost.deleted.clear();
    }

    /** Places n widgets and saves for each a picture of its own size as "<id>.png". */
    private int[] placeWidgets(int n, int alpha) throws Exception {
        // Returns n new ids that are already bound to ScheduleWidget, so getViewFor works for them
        // before the activity runs.
        int[] ids = launcher.createWidgets(ScheduleWidget.class, R.layout.schedule_widget, n);
        for (int id : ids) {
            // The size depends on the id, so a picture's width shows which widget it belongs to;
            // for example, id 1 gives an 11x11 image.
            File file = writePng(id + ".png", 10 + id);
            // commit writes before it returns, so the settings are in place when the activity or
            // the widget reads them.
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                    .putString("path_" + id, file.getPath()).putInt("alpha_" + id, alpha).commit();
        }
        return ids;
    }

    private File writePng(String name, int size) throws Exception {
        // The app's files folder, the same folder that Utils.getFilePath returns, which the
        // activity scans for "<id>.png".
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void open() {
        // setupActivity runs create, start and resume, so the grid's adapter is filled before the
        // tests look at it.
        activity = Robolectric.setupActivity(ManageActivity.class);
        grid = activity.findViewById(R.id.gv);
    }

    private View item(int position) {
        // Passing a null convertView builds a fresh view each time, so every call shows the item's
        // current state, including its alpha.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String label(int position) {
        return ((TextView) item(position).findViewById(R.id.tv_id)).getText().toString();
    }

    private Bitmap picture(View view, int id) {
        // A null drawable means the ImageView was never given a picture.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Waits for a job's thread, then runs what it posted to the activity's handler. */
    private void awaitJob() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches only threads whose class is nested in ManageActivity, such as
            // "ManageActivity$1", and waits up to 5 seconds for each.
            if (thread.getClass().getName().startsWith(ManageActivity.class.getName() + "$")) {
                thread.join(5000);
            }
        }
        // Runs whatever the job posted to the main looper, such as list reloads and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int menuId) {
        activity.onMenuItemSelected(0, new RoboMenuItem(menuId));
    }

    @Test
    public void listsPlacedWidgetsAndUnusedFiles() throws Exception {
        int[] ids = placeWidgets(2, 255);
        writePng("99.png", 5);
        open();

        // Expects two widgets plus one entry for 99.png, which no widget id refers to.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("小部件 " + ids[0], label(0));
        assertEquals(10 + ids[0], picture(item(0), R.id.iv).getWidth());
        assertEquals("小部件 " + ids[1], label(1));
        assertEquals("没有小部件引用这张图片", label(2));
        assertEquals(5, picture(item(2), R.id.iv).getWidth());
    }

    @Test
    public void unusedFileIsListedWhenFilesDoNotOutnumberWidgets() throws Exception {
        int[] ids = placeWidgets(2, 255);
        // Files and widgets are now equal in number (two of each), yet 99.png must still appear as
        // an unused file next to both widgets.
        new File(context.getFilesDir(), ids[0] + ".png").renameTo(new File(context.getFilesDir(), "99.png"));
        open();

        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("没有小部件引用这张图片", label(2));
    }

    @Test
    public void tapTogglesCheckMark() throws Exception {
        placeWidgets(1, 255);
        open();

        // A tap marks the item and dims it to 0.5; a second tap returns it to full opacity.
        grid.performItemClick(null, 0, 0);
        assertEquals(0.5f, item(0).getAlpha(), 0f);
        grid.performItemClick(null, 0, 0);
        assertEquals(1f, item(0).getAlpha(), 0f);
    }

    @Test
    public void updateShowsSavedPictureInEachWidget() throws Exception {
        int[] ids = placeWidgets(2, 128);
        // Before the update, the widget shows no picture even though its settings are saved.
        assertNull(picture(launcher.getViewFor(ids[0]), R.id.widget_iv));
        open();

        select(R.id.update);
        awaitJob();

        for (int id : ids) {
            View view = launcher.getViewFor(id);
            assertEquals(10 + id, picture(view, R.id.widget_iv).getWidth());
            // The saved alpha of 128 must reach the widget's ImageView through setImageAlpha.
            assertEquals(128, ((ImageView) view.findViewById(R.id.widget_iv)).getImageAlpha());
        }
        assertEquals("刷新了所有小部件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFileRemovesOnlyUnusedFiles() throws Exception {
        int[] ids = placeWidgets(1, 255);
        File unused = writePng("99.png", 5);
        open();
        // A checked widget item must not keep its file: only the unused 99.png may be deleted, and
        // the reloaded list shows no check mark.
        grid.performItemClick(null, 0, 0);

        select(R.id.delete_file);
        awaitJob();

        assertFalse(unused.exists());
        assertTrue(new File(context.getFilesDir(), ids[0] + ".png").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1f, item(0).getAlpha(), 0f);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWidgetReleasesCheckedIdsAndReloadsLater() throws Exception {
        int[] ids = placeWidgets(3, 255);
        open();
        grid.performItemClick(null, 0, 0);
        // Checks positions 0 and 2 and leaves 1 unchecked, so only ids[0] and ids[2] should be
        // released.
        grid.performItemClick(null, 2, 2);

        select(R.id.delete_widget);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button of this dialog is the negative one.
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click handler, which starts the deletion job that awaitJob then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        awaitJob();

        assertEquals(Arrays.asList(ids[0], ids[2]), RecordingHost.deleted);
        // Just after the job, item 0 is still dimmed; the list reloads only once 500 ms have
        // passed.
        assertEquals(0.5f, item(0).getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, item(0).getAlpha(), 0f);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsAboutView() throws Exception {
        open();

        select(R.id.about);

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("关于", dialog.getTitle().toString());
        assertEquals("Schedulei", ((TextView) dialog.getView()).getText().toString());
    }

    @Test
    public void createShortcutReturnsShortcutAndFinishes() {
        Intent request = new Intent("android.intent.action.CREATE_SHORTCUT");
        // The manifest must route the create-shortcut action to ManageActivity.
        assertEquals(ManageActivity.class.getName(), context.getPackageManager()
                .queryIntentActivities(request, 0).get(0).activityInfo.name);

        // Starting with that intent must return a result and finish, without showing the list.
        Activity shortcut = Robolectric.buildActivity(ManageActivity.class, request).setup().get();

        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals("单纯的图片", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(context.getResources().getResourceName(R.drawable.ic_manage_24dp), icon.resourceName);
        Intent start = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ManageActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void widgetUpdateBroadcastShowsSavedPicture() throws Exception {
        int[] ids = placeWidgets(1, 255);

        // Naming the package delivers the broadcast to ScheduleWidget, whose onUpdate redraws
        // every id in the extra.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(context.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Delivers the queued broadcast so the widget's view is updated before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10 + ids[0], picture(launcher.getViewFor(ids[0]), R.id.widget_iv).getWidth());
    }
}
