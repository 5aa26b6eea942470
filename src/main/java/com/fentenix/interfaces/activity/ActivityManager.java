/*
 * Keeps registries of open activities so screens can be closed in bulk. The instance list
 * activities serves finishAllActivity and finishActivityUtil, while the static listActivity serves
 * finishToPayHub; BaseActivity adds itself to both in onCreate and removes itself in onDestroy.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManager {
	/**
	 * Holds every BaseActivity from its creation until it is destroyed.
	 */
	private ArrayList activities = new ArrayList();
	private static ActivityManager instance;
	public static List listActivity = new ArrayList();

	public static ActivityManager getInstance() {
		if (instance == null)
			instance = new ActivityManager();
		return instance;

	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 弹出所有界面
	 */
	public void finishAllActivity() {
		// Only requests finish on each entry and leaves the list as is; entries leave it when
		// BaseActivity.onDestroy runs.
		Iterator iterator = activities.iterator();
		Activity activity;
		while (iterator.hasNext()) {
			activity = (Activity) iterator.next();
			if (activity != null)
				activity.finish();
		}
	}
	
	/**
	 * 弹到payhub界面
	 */
	public void finishToPayHub(){
		if(listActivity != null){
			for(Iterator<Activity> it=listActivity.iterator(); it.hasNext();){
				Activity activity = it.next();
				if(activity != null && !activity.isFinishing()){
					String name = activity.getClass().getName();
					// Activities of exactly this class name stay open, and ones already finishing
					// are skipped.
					if(!name.equals("com.fentenix.ui.activity.normalpay.PayHubActivity")){
						activity.finish();
					}
				}
			}
		}
	}

	/**
	 * 弹出当前层到某层(非当前层)
	 * 
	 * @param activity
	 */
	public void finishActivityUtil(Activity activity) {
		// Walks from the newest entry backwards, finishing each until it reaches the given
		// activity, which stays open; if it is not in the list, every entry is finished.
		int i = activities.size();
		while (i-- > 0 && activities.get(i) != activity) {
			if (activities.get(i) != null) {
				((Activity) activities.get(i)).finish();
			}
		}
	}


}
