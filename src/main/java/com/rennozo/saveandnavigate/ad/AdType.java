/*
 * Ad types a configuration row can store, saved by constant name.
 */
package com.rennozo.saveandnavigate.ad;

public enum AdType 
{
	TAP_FOR_TAP,
	INMOBI,
	ADMOB,
	GREYSTRIPE,
}
