/*
 * Adds to the library command factory a static method that wraps the given activity in a
 * RateAppCommandImpl command.
 */
package com.rennozo.saveandnavigate.commands;

import android.app.Activity;

import com.rennozo.saveandnavigate.lib.commands.Command;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;

public class CommandFactory extends LibCommandFactory {

	public static Command createRateApplicationCommand(Activity mContext) {
		return new RateAppCommandImpl(mContext);
	}

	
}
