package net.teldemex.tg.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small persistent cache: each key is one serialized object in the app's files folder.
 */
public class DataCache {

	private final File folder;

	private DataCache(Context context) {
		folder = new File(context.getApplicationContext().getFilesDir(), "datacache");
		folder.mkdirs();
	}

	/** The state lives in files, so each call may hand out a fresh handle on the same folder. */
	public static DataCache getInstance(Context context) {
		return new DataCache(context);
	}

	private File fileOf(String key) {
		return new File(folder, key);
	}

	/** The stored object, or null when there is none or it cannot be read. */
	public Object get(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public void put(String key, Serializable value) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
			out.writeObject(value);
		} catch (IOException e) {
			fileOf(key).delete();
		}
	}

	public void remove(String key) {
		fileOf(key).delete();
	}
}
