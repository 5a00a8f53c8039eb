package top.talsavo.schedulei.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import top.talsavo.schedulei.R;

/**
 * The home-screen widget: shows the picture saved for its id at the saved alpha.
 */
public class ScheduleWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Reads the settings that ManageActivity lists, "path_<id>" and "alpha_<id>" in "data". A
     * widget with no saved path shows no picture.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String path = data.getString("path_" + appWidgetId, null);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_widget);
        if (path != null) {
            views.setImageViewBitmap(R.id.widget_iv, BitmapFactory.decodeFile(path));
        }
        views.setInt(R.id.widget_iv, "setImageAlpha", data.getInt("alpha_" + appWidgetId, 255));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
