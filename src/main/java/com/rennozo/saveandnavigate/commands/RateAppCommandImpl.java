/*
 * Whenever the command is executed it starts an ACTION_VIEW intent for the configured
 * standard-version URL from the given activity, and the system chooses which app handles that URL.
 */
package com.rennozo.saveandnavigate.commands;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rennozo.saveandnavigate.ApplicationConfiguration;
import com.rennozo.saveandnavigate.lib.commands.Command;

/**
 * Opens the app's store page so the user can rate it.
 */
public class RateAppCommandImpl implements Command {

	private Activity activity;

	public RateAppCommandImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationConfiguration.STANDARD_VERSION_URL)));
	}
}
