/*
 * Lists every placed schedule widget and every stray image file in a grid, and lets the user
 * select entries and delete them, delete unused files, or refresh all widgets. loadData builds the
 * list from the widget manager's ids, per-id preference values and the files under
 * Utils.getFilePath. Deleting and refreshing run on a new thread each, and report back through
 * mHandler, which reloads the shared list on the handler's thread. The grid adapter holds the same
 * list object as mWidgetInfos, so the list is refilled in place and never reassigned. Selection is
 * a flag on each WidgetInfo that the item click flips.
 */
package top.talsavo.schedulei.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.talsavo.schedulei.R;
import top.talsavo.schedulei.manage.entity.WidgetInfo;
import top.talsavo.schedulei.util.Utils;
import top.talsavo.schedulei.widget.ScheduleWidget;

public class ManageActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Message codes sent to mHandler by the background threads.
     */
    private static final int DELETE_SUCCESS = 0;
    /**
     * Id given to entries built from an image file that no current widget id matches; getView
     * shows a different label for it.
     */
    private static final int NONE = -111;
    private static final int REFRESH_SUCCESS = 1;
    /**
     * Replaced on each loadData and read by deleteExcessFiles, so the files deleted are those
     * found by the most recent load.
     */
    private List<WidgetInfo> mExcessFiles;
    /**
     * Background threads post here so that toasts and list changes run on the thread that created
     * the handler. DELETE_SUCCESS reloads the list and REFRESH_SUCCESS only shows a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_SUCCESS:
                    ManageActivity.this.toast("删除成功！");
                    List<WidgetInfo> widgetInfos = ManageActivity.this.loadData();
                    // Cleared and refilled rather than reassigned, because WidgetAdapter keeps a
                    // reference to this same list object.
                    ManageActivity.this.mWidgetInfos.clear();
                    ManageActivity.this.mWidgetInfos.addAll(widgetInfos);
                    ManageActivity.this.mWidgetAdapter.notifyDataSetChanged();
                    return;
                case REFRESH_SUCCESS:
                    ManageActivity.this.toast("刷新了所有小部件！");
                    return;
                default:
                    return;
            }
        }
    };
    private List<WidgetInfo> mWidgetInfos;
    private WidgetAdapter mWidgetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        // In the shortcut path the activity returns the shortcut data and finishes, so
        // mWidgetInfos and the adapter are never set up.
        if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent().getAction())) {
            createShortcut();
            return;
        }
        this.mWidgetInfos = loadData();
        GridView gv = findViewById(R.id.gv);
        this.mWidgetAdapter = new WidgetAdapter(this.mWidgetInfos);
        gv.setAdapter(this.mWidgetAdapter);
        gv.setOnItemClickListener(this);
    }

    private List<WidgetInfo> loadData() {
        SharedPreferences data = getSharedPreferences("data", MODE_PRIVATE);
        AppWidgetManager appWidgetManager = (AppWidgetManager) getSystemService("appwidget");
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScheduleWidget.class));
        List<WidgetInfo> widgetInfos = new ArrayList<>();
        for (int appWidgetId : appWidgetIds) {
            // Settings are stored under the key prefix plus the widget id, for example "alpha_42"
            // for widget 42; a missing alpha reads as 255.
            String path = data.getString("path_" + appWidgetId, null);
            boolean show = data.getBoolean("show_" + appWidgetId, false);
            String uri = data.getString("uri_" + appWidgetId, null);
            int alpha = data.getInt("alpha_" + appWidgetId, 255);
            widgetInfos.add(new WidgetInfo(appWidgetId, path, show, uri, alpha));
        }
        File root = Utils.getFilePath(this);
        File[] files = root.listFiles();
        // Unused files are searched for on every load, since a widget may have no file while a
        // stray file exists.
        this.mExcessFiles = searchExcessFile(files, appWidgetIds);
        widgetInfos.addAll(this.mExcessFiles);
        return widgetInfos;
    }

    // Files whose name matches no existing widget id are listed with the NONE id
    private List<WidgetInfo> searchExcessFile(File[] files, int[] ids) {
        List<WidgetInfo> infos = new ArrayList<>();
        for (File file : files) {
            // replace strips every ".png" in the name, so "42.png" becomes "42" and is compared
            // with each id as a decimal string.
            String name = file.getName().replace(".png", "");
            int i = 0;
            while (true) {
                if (i < ids.length) {
                    // Example: with ids {42, 57}, "42.png" matches ids[0] and is dropped, while
                    // "99.png" matches nothing and is listed with its full path.
                    if (!name.equals(String.valueOf(ids[i]))) {
                        i++;
                    } else {
                        name = null;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (name != null) {
                infos.add(new WidgetInfo(NONE, file.getPath(), false, null, 255));
            }
        }
        return infos;
    }

    private void createShortcut() {
        Intent intent = new Intent();
        // These extras are the ones the launcher reads from a shortcut-creation result: the label,
        // an icon resource and the intent that reopens this activity.
        intent.putExtra("android.intent.extra.shortcut.NAME", "单纯的图片");
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_manage_24dp));
        intent.putExtra("android.intent.extra.shortcut.INTENT", new Intent(this, getClass()));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                View view = getLayoutInflater().inflate(R.layout.dialog_about, null);
                new AlertDialog.Builder(this).setTitle("关于").setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.delete_file:
                deleteExcessFiles();
                break;
            case R.id.delete_widget:
                showDeleteWidget();
                break;
            case R.id.update:
                updateAll();
                break;
        }
        // Each handled item falls through to the superclass, and its return value is what the menu
        // receives.
        return super.onMenuItemSelected(featureId, item);
    }

    private void showDeleteWidget() {
        // The deletion runs only from this button; dismissing the dialog any other way leaves the
        // widgets alone.
        new AlertDialog.Builder(this).setMessage("注意！删除这些小部件，桌面上的图片可能并不会消失，请手动删除桌面上的小部件。(点击空白处取消)").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ManageActivity.this.deleteWidget();
            }
        }).show();
    }

    private void updateAll() {
        new Thread() {
            @Override
            public void run() {
                AppWidgetManager appWidgetManager = (AppWidgetManager) ManageActivity.this.getSystemService("appwidget");
                // Ids are read again here rather than taken from mWidgetInfos, so every widget
                // currently placed is refreshed, whether selected or not.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ManageActivity.this.getBaseContext(), ScheduleWidget.class));
                for (int appWidgetId : appWidgetIds) {
                    ScheduleWidget.updateAppWidget(ManageActivity.this.getBaseContext(), appWidgetManager, appWidgetId);
                }
                // The toast is posted to the handler because this code runs off the thread that
                // created it.
                ManageActivity.this.mHandler.sendEmptyMessage(REFRESH_SUCCESS);
            }
        }.start();
    }

    private void deleteExcessFiles() {
        new Thread() {
            @Override
            public void run() {
                // Empty when no unused file was found. DELETE_SUCCESS is still sent, so the list
                // reloads either way.
                if (ManageActivity.this.mExcessFiles != null) {
                    for (WidgetInfo i : ManageActivity.this.mExcessFiles) {
                        File file = new File(i.path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                ManageActivity.this.mHandler.sendEmptyMessage(DELETE_SUCCESS);
            }
        }.start();
    }

    private void deleteWidget() {
        // Copied here on the UI thread, because the handler refills mWidgetInfos on this thread.
        final List<WidgetInfo> widgetInfos = new ArrayList<>(this.mWidgetInfos);
        new Thread() {
            @Override
            public void run() {
                // Each checked entry's id is passed to deleteAppWidgetId through a host with host
                // id 0.
                AppWidgetHost host = new AppWidgetHost(ManageActivity.this.getBaseContext(), 0);
                for (WidgetInfo widgetInfo : widgetInfos) {
                    if (widgetInfo.isCheck()) {
                        host.deleteAppWidgetId(widgetInfo.id);
                    }
                }
                // The list reload, which reads the widget ids again, runs half a second after the
                // loop ends rather than at once.
                ManageActivity.this.mHandler.sendEmptyMessageDelayed(DELETE_SUCCESS, 500L);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mWidgetInfos directly, since getItem returns null and getItemId returns
        // 0 for every row.
        WidgetInfo info = this.mWidgetInfos.get(position);
        info.setCheck(!info.isCheck());
        this.mWidgetAdapter.notifyDataSetChanged();
    }

    private final void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads everything from the list it is given and keeps no copy, so changes to mWidgetInfos
     * show after notifyDataSetChanged.
     */
    private class WidgetAdapter extends BaseAdapter {
        private List<WidgetInfo> mWidgetInfos;

        public WidgetAdapter(List<WidgetInfo> widgetInfos) {
            this.mWidgetInfos = widgetInfos;
        }

        @Override
        public int getCount() {
            return this.mWidgetInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every field is set below on each call to overwrite the
            // previous entry's values.
            if (convertView == null) {
                convertView = ManageActivity.this.getLayoutInflater().inflate(R.layout.item_widget, parent, false);
            }
            ImageView iv = convertView.findViewById(R.id.iv);
            TextView tv_id = convertView.findViewById(R.id.tv_id);
            WidgetInfo info = this.mWidgetInfos.get(position);
            iv.setImageBitmap(info.getCache());
            tv_id.setText(info.id == ManageActivity.NONE ? "没有小部件引用这张图片" : "小部件 " + info.id);
            // Selected entries are drawn at half opacity, which is the only visible sign of
            // selection.
            convertView.setAlpha(info.isCheck() ? 0.5f : 1.0f);
            return convertView;
        }
    }
}
