package com.prilanor.engine;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The contents of a Spriter SCML file: its image folders and its entities with their animations.
 * Maps are keyed by id, in id order. Only what Entity uses is read.
 */
public class Data
{
	String name;
	Map<Integer, Folder> folders = new TreeMap<Integer, Folder>();
	Map<Integer, Entity> entities = new TreeMap<Integer, Entity>();

	/**
	 * Reads the file from the expansion zip, the assets or the SD card directory, as the other
	 * loaders do; a file that is missing or does not parse leaves the data empty.
	 */
	public Data(String file)
	{
		name = file;
		// The cast is outside the try, so a listener that is not a GameActivity throws to the
		// caller.
		GameActivity game = (GameActivity) GameActivity.listener;
		try
		{
			InputStream in;
			if (!GameActivity.onSDCard)
			{
				in = game.dataIsInZip ? game.expansionFile.getInputStream(file) : game.getAssets().open(file);
			}
			else
			{
				in = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GameActivity.SDCardDirectory + file);
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			for (Element f : children(root, "folder"))
			{
				Folder folder = new Folder(f);
				folders.put(folder.id, folder);
			}
			for (Element e : children(root, "entity"))
			{
				Entity entity = new Entity(e);
				entities.put(entity.id, entity);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clear()
	{
		folders.clear();
		entities.clear();
	}

	static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		// Direct children only, in document order, skipping text and comment nodes; unlike
		// getElementsByTagName, it does not search deeper descendants.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
			{
				result.add((Element) n);
			}
		}
		return result;
	}

	static float attr(Element e, String name, float defaultValue)
	{
		String value = e.getAttribute(name);
		// An absent attribute reads as an empty string and takes the default; text that is not a
		// number throws NumberFormatException.
		return value.length() > 0 ? Float.parseFloat(value) : defaultValue;
	}

	static int attr(Element e, String name, int defaultValue)
	{
		String value = e.getAttribute(name);
		// Same rule; a value such as 1.5 throws here.
		return value.length() > 0 ? Integer.parseInt(value) : defaultValue;
	}

	public static class Folder
	{
		int id;
		Map<Integer, File> files = new TreeMap<Integer, File>();

		Folder(Element e)
		{
			id = attr(e, "id", 0);
			for (Element f : children(e, "file"))
			{
				File file = new File(f);
				files.put(file.id, file);
			}
		}

		/** An image by default; its pivot is the default pivot of the objects that show it. */
		public static class File
		{
			int id;
			String name;
			String type;
			float pivot_x;
			float pivot_y;

			File(Element e)
			{
				id = attr(e, "id", 0);
				name = e.getAttribute("name");
				type = e.getAttribute("type").length() > 0 ? e.getAttribute("type") : "image";
				pivot_x = attr(e, "pivot_x", 0f);
				// The default pivot 0, 1 is the top left, on the scale Entity uses where 0, 0 is
				// bottom left.
				pivot_y = attr(e, "pivot_y", 1f);
			}
		}
	}

	public static class Entity
	{
		int id;
		Map<Integer, Animation> animations = new TreeMap<Integer, Animation>();

		Entity(Element e)
		{
			id = attr(e, "id", 0);
			for (Element a : children(e, "animation"))
			{
				Animation animation = new Animation(a);
				animations.put(animation.id, animation);
			}
		}
	}

	/** length is in milliseconds; looping is "true" unless the file says "false". */
	public static class Animation
	{
		int id;
		String name;
		int length;
		public String looping;
		List<MainlineKey> mainline = new ArrayList<MainlineKey>();
		Map<Integer, List<TimelineKey>> timelines = new TreeMap<Integer, List<TimelineKey>>();

		Animation(Element e)
		{
			id = attr(e, "id", 0);
			name = e.getAttribute("name");
			length = attr(e, "length", 0);
			// Kept as text; only the exact string false stops looping.
			looping = e.getAttribute("looping").length() > 0 ? e.getAttribute("looping") : "true";
			for (Element m : children(e, "mainline"))
			{
				for (Element k : children(m, "key"))
				{
					// Keys of every mainline element go into one list in file order. Entity.update
					// picks the last key whose time has passed, so times should ascend.
					mainline.add(new MainlineKey(k));
				}
			}
			for (Element t : children(e, "timeline"))
			{
				List<TimelineKey> keys = new ArrayList<TimelineKey>();
				for (Element k : children(t, "key"))
				{
					keys.add(new TimelineKey(k));
				}
				// A repeated timeline id replaces the earlier list.
				timelines.put(attr(t, "id", 0), keys);
			}
		}
	}

	public static class MainlineKey
	{
		int time;
		List<Ref> boneRefs = new ArrayList<Ref>();
		List<Ref> objectRefs = new ArrayList<Ref>();

		MainlineKey(Element e)
		{
			time = attr(e, "time", 0);
			for (Element r : children(e, "bone_ref"))
			{
				boneRefs.add(new Ref(r));
			}
			for (Element r : children(e, "object_ref"))
			{
				objectRefs.add(new Ref(r));
			}
		}
	}

	/** A bone or object of a mainline key: its parent bone (-1: none) and its timeline key. */
	public static class Ref
	{
		int id;
		int parent;
		int timeline;
		int key;
		int z_index;

		Ref(Element e)
		{
			id = attr(e, "id", 0);
			// With no parent attribute, Entity.draw places the ref under its root transform.
			parent = attr(e, "parent", -1);
			timeline = attr(e, "timeline", 0);
			key = attr(e, "key", 0);
			z_index = attr(e, "z_index", 0);
		}
	}

	/** A bone's or object's transform at a time; folder is -1 for a bone. */
	public static class TimelineKey
	{
		int time;
		int spin;
		float x, y, angle, scale_x, scale_y;
		int folder = -1;
		int file;
		String pivot_x, pivot_y;

		TimelineKey(Element e)
		{
			time = attr(e, "time", 0);
			spin = attr(e, "spin", 1);
			List<Element> parts = children(e, "bone");
			// If both are present the bone wins, because only the first element is read.
			parts.addAll(children(e, "object"));
			if (parts.isEmpty())
			{
				// A key with neither keeps folder -1 and zero scale, so Entity.draw skips it as an
				// object.
				return;
			}
			Element p = parts.get(0);
			x = attr(p, "x", 0f);
			y = attr(p, "y", 0f);
			angle = attr(p, "angle", 0f);
			scale_x = attr(p, "scale_x", 1f);
			scale_y = attr(p, "scale_y", 1f);
			if (p.getTagName().equals("object"))
			{
				folder = attr(p, "folder", 0);
				file = attr(p, "file", 0);
				// Kept as text; empty means the file's pivot is used.
				pivot_x = p.getAttribute("pivot_x");
				pivot_y = p.getAttribute("pivot_y");
			}
		}
	}
}
