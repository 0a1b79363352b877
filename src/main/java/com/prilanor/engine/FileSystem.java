/*
 * Walks the loaded Data tree and sends every file whose type is "image" to loadImageFile, with a
 * path relative to the directory of the root file. The base image hooks do nothing and report
 * success or a 0 by 0 size, and subclasses such as EFileSystem override them to really load and
 * store the images.
 */
package com.prilanor.engine;

import android.util.Log;
import android.util.Pair;

public class FileSystem
{
	String dirname(String filename)
	{
		// All of the path but the last segment: "a/b/c.scml" gives "a/b/".
		return filename.substring(0, filename.lastIndexOf('/') + 1);
	}

	void load(final Data root_data)
	{
		// A null root or an empty name loads nothing.
		if(root_data == null || root_data.name.length() == 0)
		{
			return;
		}

		{
			String root_filename = root_data.name;
			String root = dirname(root_filename);

			if (root.length() > 0 && root.charAt(root.length() - 1) != '/')
			{
				root += '/';
			}

			for (final Data.Folder f : root_data.folders.values())
			{
				for (final Data.Folder.File fi : f.files.values())
				{
					if (fi.type.equalsIgnoreCase("image"))
					{
						Log.v("PrilaNorEngine", "Loading \"" + root + fi.name + "\"" + "\n");
						// The result is not checked, so one image that fails does not stop the
						// rest from loading.
						this.loadImageFile(f.id, fi.id, root + fi.name);
					}
				}
			}
		}

	}

	Pair<Integer, Integer> getImageDimensions(int folder, int file)
	{
		return Pair.create(0, 0);
	}

	static boolean pathIsAbsolute(final String filename)
	{
		return false;
	}

	boolean loadImageFile(int folder, int file, final String filename)
	{
		return true;
	}
}
