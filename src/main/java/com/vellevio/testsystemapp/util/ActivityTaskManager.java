/*
 * Keeps one lazily created, process-wide registry of activities keyed by name and finishes them by
 * name or in bulk. The finish methods call finish() on each affected activity that is not already
 * finishing and drop it from the map.
 */
package com.vellevio.testsystemapp.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Activity栈管理器
 */
public class ActivityTaskManager {
	private static ActivityTaskManager INSTANCE = null;

	private HashMap<String, Activity> activities = null;

	private ActivityTaskManager() {
		activities = new HashMap<String, Activity>();
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ActivityTaskManager();
		}
		return INSTANCE;
	}

	public Activity putActivity(String name, Activity activity) {
		// Reusing a name replaces the old entry and returns it without finishing it.
		return activities.put(name, activity);
	}

	public Activity getActivity(String name) {
		return activities.get(name);
	}

	public boolean isEmpty() {
		return activities.isEmpty();
	}

	public int getActivityCount() {
		return activities.size();
	}

	public boolean hasActivity(String name) {
		return activities.containsKey(name);
	}

	public boolean containsActivity(Activity activity) {
		return activities.containsValue(activity);
	}

	public void finishAll() {
		Iterator<String> iterator = activities.keySet().iterator();
		while (iterator.hasNext()) {
			// The map is cleared only after the loop, so it is not changed while the key iterator
			// is in use.
			finishIfRunning(activities.get(iterator.next()));
		}
		activities.clear();
	}

	public void finishAllExcept(String name) {
		Set<String> keySet = activities.keySet();
		// Read before clearing so this entry can be put back. If the name is absent, a null entry
		// is stored and hasActivity(name) then returns true.
		Activity exceptActivity = activities.get(name);
		for (String key : keySet) {
			if (!key.equals(name)) {
				finishIfRunning(activities.get(key));
			}
		}
		activities.clear();
		activities.put(name, exceptActivity);
	}

	public void finishActivity(String name) {
		// remove returns null for an unknown name, and finishIfRunning ignores null.
		finishIfRunning(activities.remove(name));
	}

	private final void finishIfRunning(Activity activity) {
		if (activity != null) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
