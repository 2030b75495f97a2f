/*
 * Lists each launchable app with its icon and name, lets the user tick apps, and copies the ticked
 * package names to MyAplication.appNotificationPackageName only when the confirm button is
 * pressed. onCreate seeds a local selection from that list, shows a loading label and starts
 * LoadAppsTask. The task's result replaces the apps list, after which the adapter redraws. Row
 * checkboxes are drawn from membership in the selection, so a tap toggles the selection and
 * triggers a redraw rather than changing the checkbox directly. The back button leaves the shared
 * list untouched.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the apps whose notifications go to the band. Edits MyAplication.appNotificationPackageName
 * (exact package names) and answers RESULT_OK, on which OtherSettinsActivity stores the list.
 */
public class SelectNotificationApp_Activity extends Activity implements OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One list row: the package name is the selection key, while the name and icon are only
	 * displayed.
	 */
	private static class AppItem {
		String packageName;
		String name;
		Drawable icon;
	}

	private TextView countTextView, loadingTextView;
	private ListView listView;
	/**
	 * Filled only in onPostExecute and empty until loading ends, so the list shows no rows in the
	 * meantime.
	 */
	private final List<AppItem> apps = new ArrayList<AppItem>();
	// The edited selection; packages not installed any more stay selected.
	private final ArrayList<String> selected = new ArrayList<String>();
	private final AppAdapter adapter = new AppAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectnotificationapp);
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		if (MyAplication.sdkVersion > 18) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}

		countTextView = (TextView) findViewById(R.id.activity_selectnotificationapp_selected_count_textView);
		loadingTextView = (TextView) findViewById(R.id.activity_selectnotificationapp_loading_TextView);
		listView = (ListView) findViewById(R.id.activity_selectnotificationapp_listView);
		((ImageButton) findViewById(R.id.activity_selectnotificationapp_back_button)).setOnClickListener(this);
		((Button) findViewById(R.id.activity_selectnotificationapp_sure_button)).setOnClickListener(this);

		// The entries are copied into the local list, so ticking rows changes nothing shared until
		// confirm is pressed.
		if (MyAplication.appNotificationPackageName != null)
			selected.addAll(MyAplication.appNotificationPackageName);
		// The count starts from the saved selection, including packages that will not appear as
		// rows.
		showCount();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadingTextView.setText(getString(R.string.Comm_Tip_IsLoading));
		loadingTextView.setVisibility(View.VISIBLE);
		new LoadAppsTask().execute();
	}

	private void showCount() {
		countTextView.setText(getString(R.string.MyBracelet_OtherSettings_Notify_Seleted_Count, selected.size()));
	}

	/** Reads the launchable apps, sorted by name, off the UI thread. */
	private class LoadAppsTask extends AsyncTask<Void, Void, List<AppItem>> {
		@Override
		protected List<AppItem> doInBackground(Void... params) {
			// Rows come from the activities that match ACTION_MAIN with CATEGORY_LAUNCHER; an app
			// with no launcher entry is not listed.
			PackageManager pm = getPackageManager();
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			List<AppItem> list = new ArrayList<AppItem>();
			Set<String> seen = new HashSet<String>();
			for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
				String packageName = info.activityInfo.packageName;
				// One row per app, however many launcher entries it has.
				if (!seen.add(packageName))
					continue;
				AppItem item = new AppItem();
				item.packageName = packageName;
				// loadLabel returns a CharSequence; String.valueOf turns it into the string used
				// for display and sorting.
				item.name = String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm));
				item.icon = info.activityInfo.applicationInfo.loadIcon(pm);
				list.add(item);
			}
			// Collator compares by the rules of the default locale, so names sort the way a reader
			// expects rather than by raw character codes.
			final Collator collator = Collator.getInstance();
			Collections.sort(list, new Comparator<AppItem>() {
				@Override
				public int compare(AppItem a, AppItem b) {
					return collator.compare(a.name, b.name);
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(List<AppItem> result) {
			// The list is replaced rather than appended to, so delivering a result twice cannot
			// duplicate rows.
			apps.clear();
			apps.addAll(result);
			loadingTextView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes apps directly, matching getItemId, which returns the position.
		String packageName = apps.get(position).packageName;
		// Toggles membership: a ticked package is removed and any other is added, so a tap never
		// adds the same name twice.
		if (selected.contains(packageName))
			selected.remove(packageName);
		else
			selected.add(packageName);
		showCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_selectnotificationapp_back_button:
			finish();
			break;
		case R.id.activity_selectnotificationapp_sure_button:
			if (MyAplication.appNotificationPackageName == null)
				MyAplication.appNotificationPackageName = new ArrayList<String>();
			// clear and addAll reuse the same list object, so any other reference to it sees the
			// new content.
			MyAplication.appNotificationPackageName.clear();
			MyAplication.appNotificationPackageName.addAll(selected);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; icon, name and checkbox are all set on every call, so a
			// recycled row never shows the previous app's state.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.listitem_app_package, parent, false);
			AppItem item = apps.get(position);
			((ImageView) convertView.findViewById(R.id.listitem_app_package_icon)).setImageDrawable(item.icon);
			((TextView) convertView.findViewById(R.id.listitem_app_package_appName)).setText(item.name);
			((CheckBox) convertView.findViewById(R.id.istitem_app_package_checkBox)).setChecked(selected.contains(item.packageName));
			return convertView;
		}
	}
}
