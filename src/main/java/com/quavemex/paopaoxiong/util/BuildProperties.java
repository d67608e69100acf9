/*
 * Reads the system build.prop file from the Android root directory into a Properties object and
 * answers lookups with a fallback value. newInstance creates one shared instance on first use; if
 * reading fails the IOException reaches the caller and the field stays null, so the next call
 * tries again.
 */
package com.quavemex.paopaoxiong.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
	private final Properties mProperties;
	
	public static BuildProperties mBuildProperties;

	public static BuildProperties newInstance() throws IOException {
		if (mBuildProperties == null) {
			mBuildProperties = new BuildProperties();
		}
		return mBuildProperties;
	}

	private BuildProperties() throws IOException {
		mProperties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Environment
				.getRootDirectory(), "build.prop"))) {
			mProperties.load(in);
		}
	}

	public String getProperty(String name, String defaultValue) {
		return mProperties.getProperty(name, defaultValue);
	}
}
