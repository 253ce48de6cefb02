package com.daldato.citycommercialarea;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
