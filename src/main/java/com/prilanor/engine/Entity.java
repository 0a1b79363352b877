package com.prilanor.engine;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays one entity of a Spriter file: time runs by update, the current mainline key picks the bones
 * and sprite objects, and each is tweened between its timeline key and the next one, then placed
 * in its parent's frame. Drawing goes through the three hooks a subclass overrides.
 */
public class Entity
{
	Data data;
	int entity;
	int animation;
	int key;
	int time;
	Color sceneColor = new Color(Color.White);

	/**
	 * Leaves data null; a subclass must set it before update or draw.
	 */
	Entity()
	{
	}

	Entity(Data data, int entity, int animation, int key)
	{
		this.data = data;
		this.entity = entity;
		this.animation = animation;
		this.key = key;
	}

	Data.Animation getAnimation(int id)
	{
		// An entity id missing from the file throws NullPointerException; an unknown animation id
		// gives null.
		return data.entities.get(entity).animations.get(id);
	}

	public void startAnimation(int id)
	{
		animation = id;
		time = 0;
		key = 0;
	}

	public void startAnimation(String name)
	{
		// The first match in id order wins; no match leaves the current animation playing.
		for (Data.Animation a : data.entities.get(entity).animations.values())
		{
			if (a.name.equals(name))
			{
				startAnimation(a.id);
				return;
			}
		}
	}

	/** Moves time on; it wraps at the animation's length when looping and stops at its end otherwise. */
	public void update(int ms)
	{
		Data.Animation a = getAnimation(animation);
		if (a == null)
		{
			return;
		}
		time += ms;
		if (time >= a.length)
		{
			// Length 1000, time 1250: looping gives 250, otherwise 1000. A zero length never
			// wraps, so % never divides by zero.
			time = (!a.looping.equals("false") && a.length > 0) ? time % a.length : a.length;
		}
		key = 0;
		for (int i = 0; i < a.mainline.size(); i++)
		{
			if (a.mainline.get(i).time <= time)
			{
				key = i;
			}
		}
	}

	static Transform transformOf(Data.TimelineKey k)
	{
		return new Transform(k.x, k.y, k.angle, k.scale_x, k.scale_y);
	}

	/**
	 * A timeline key's transform at the current time, tweened towards the next key (the first
	 * one again, one length later, when looping) and placed in the parent's frame.
	 */
	Transform tween(Data.Animation a, Data.Ref ref, Transform parent)
	{
		List<Data.TimelineKey> keys = a.timelines.get(ref.timeline);
		Data.TimelineKey k = keys.get(ref.key);
		Transform result = transformOf(k);
		Data.TimelineKey next = null;
		float nextTime = 0;
		if (ref.key + 1 < keys.size())
		{
			next = keys.get(ref.key + 1);
			nextTime = next.time;
		}
		else if (!a.looping.equals("false") && keys.size() > 1)
		{
			next = keys.get(0);
			nextTime = a.length + next.time;
		}
		// Requiring nextTime above k.time also keeps the divisor positive.
		if (next != null && nextTime > k.time)
		{
			// Keys at 0 and 500 with time 250 give 0.5; the factor is clamped to 0..1.
			result.lerp(transformOf(next), Math.max(0, Math.min(1, (time - k.time) / (nextTime - k.time))), k.spin);
		}
		result.apply_parent_transform(parent);
		return result;
	}

	/**
	 * Draws the current mainline key: each sprite object, in z order, about its pivot, with the
	 * given position, angle and scale as the root of the bone tree.
	 */
	public void draw(float x, float y, float angle, float sx, float sy, Color color)
	{
		Data.Animation a = getAnimation(animation);
		if (a == null || a.mainline.isEmpty())
		{
			return;
		}
		if (color != null)
		{
			sceneColor.copyColorFrom(color);
		}
		float[] scale = {sx, sy};
		float[] position = {x, y};
		float[] rotation = {angle};
		convert_to_SCML_coords(scale, position, rotation);
		Transform root = new Transform(position[0], position[1], rotation[0], scale[0], scale[1]);

		Data.MainlineKey mainKey = a.mainline.get(key);
		List<Transform> bones = new ArrayList<Transform>();
		for (Data.Ref ref : mainKey.boneRefs)
		{
			// bones is indexed by ref.parent, so a parent's ref must come before its children's.
			bones.add(tween(a, ref, ref.parent >= 0 ? bones.get(ref.parent) : root));
		}
		List<Data.Ref> objects = new ArrayList<Data.Ref>(mainKey.objectRefs);
		Collections.sort(objects, new Comparator<Data.Ref>()
		{
			@Override
			public int compare(Data.Ref l, Data.Ref r)
			{
				// Collections.sort is stable, so refs with equal z_index keep their file order.
				return l.z_index - r.z_index;
			}
		});
		for (Data.Ref ref : objects)
		{
			Data.TimelineKey k = a.timelines.get(ref.timeline).get(ref.key);
			// A bone key among the object refs has folder -1 and is not drawn.
			if (k.folder < 0)
			{
				continue;
			}
			Transform t = tween(a, ref, ref.parent >= 0 ? bones.get(ref.parent) : root);
			Data.Folder.File file = data.folders.get(k.folder).files.get(k.file);
			float pivotX = k.pivot_x.length() > 0 ? Float.parseFloat(k.pivot_x) : file.pivot_x;
			float pivotY = k.pivot_y.length() > 0 ? Float.parseFloat(k.pivot_y) : file.pivot_y;
			Pair<Integer, Integer> size = getImageDimensions(k.folder, k.file);
			// The centre of the sprite, from its pivot (0, 0 bottom left; 1, 1 top right).
			Transform centre = new Transform((0.5f - pivotX) * size.first, (0.5f - pivotY) * size.second, 0, 1, 1);
			// Pivot 0, 1 on a 64 by 32 image gives an offset of 32, -16 before t is applied.
			centre.apply_parent_transform(t);
			draw_internal(k.folder, k.file, centre.x, centre.y, t.angle, t.scale_x, t.scale_y);
		}
	}

	/**
	 * Hook that rewrites the root's scale, position and angle in place; the default leaves them as
	 * given.
	 */
	void convert_to_SCML_coords(float[] parent_scale, float[] position, float[] angle)
	{
	}

	/**
	 * The default size of 0 by 0 puts every sprite's centre on its pivot.
	 */
	Pair<Integer, Integer> getImageDimensions(int folder, int file)
	{
		return Pair.create(0, 0);
	}

	void draw_internal(int folder, int file, float x, float y, float angle, float scaleX, float scaleY)
	{
	}
}
