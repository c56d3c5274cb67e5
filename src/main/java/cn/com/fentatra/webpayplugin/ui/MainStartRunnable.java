/*
 * Runnable that, when run, starts the plugin through PluginStarter using MainActivity's context
 * field cast to Context.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.Context;

import ui.PluginStarter;

class MainStartRunnable implements Runnable {

	final MainActivity activity;

	MainStartRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PluginStarter.start((Context) activity.context);
	}

}
