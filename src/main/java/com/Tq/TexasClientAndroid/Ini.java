/*
 * Loads key=value lines as UTF-8, from a file path or a stream, into a map that getValue looks up
 * by key.
 */
package com.Tq.TexasClientAndroid;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

// Reads key=value lines, such as version.dat's "version=1010".
public class Ini {
	private final Map<String, String> mValues = new HashMap<String, String>();

	public Ini(String strPath) throws IOException {
		this(new FileInputStream(strPath));
	}

	public Ini(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				int nPos = strLine.indexOf('=');
				// The check nPos > 0 skips lines with no '=' and lines that start with it, so an
				// empty key is never stored. The line "a = b=c" gives key "a" and value "b=c", and
				// a repeated key keeps its last value.
				if (nPos > 0) {
					mValues.put(strLine.substring(0, nPos).trim(), strLine.substring(nPos + 1).trim());
				}
			}
		} finally {
			// Closing the reader also closes the stream that was passed in.
			reader.close();
		}
	}

	/**
	 * Returns null for a key that was never read.
	 */
	public String getValue(String strKey) {
		return mValues.get(strKey);
	}
}
