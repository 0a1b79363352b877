/*
 * Mutable two-component float vector. Instance methods change this vector. The static
 * three-argument forms write into result, which may be a itself because each component is read
 * before it is written.
 */
package com.prilanor.engine;

public class Vector2 {

	/**
	 * Shared instance: any caller that mutates it changes Zero for every user.
	 */
	public static Vector2 Zero = new Vector2();
	public float X;
	public float Y;

	public Vector2(float x, float y) {
		X = x;
		Y = y;
	}

	public Vector2() {
		X = 0;
		Y = 0;
	}

	public Vector2(Vector2 copy) {
		copyFromVector(copy);

	}

	public void copyFromVector(Vector2 copy) {
		this.X = copy.X;
		this.Y = copy.Y;
	}

	public void Sub(Vector2 other) {
		this.X -= other.X;
		this.Y -= other.Y;

	}

	public void Add(Vector2 other) {
		this.X += other.X;
		this.Y += other.Y;
	}

	public void Mul(float factor) {
		this.X *= factor;
		this.Y *= factor;
	}

	/**
	 * The two-argument static forms overwrite a.
	 */
	public static void Sub(Vector2 a, Vector2 b) {
		a.X = a.X - b.X;
		a.Y = a.Y - b.Y;

	}

	public static void Add(Vector2 a, Vector2 b) {
		a.X = a.X + b.X;
		a.Y = a.Y + b.Y;
	}

	public static void Mul(Vector2 a, float factor) {
		a.X = a.X * factor;
		a.Y = a.Y * factor;
	}

	public static void Sub(Vector2 a, Vector2 b, Vector2 result) {
		result.X = a.X - b.X;
		result.Y = a.Y - b.Y;

	}

	public static void Add(Vector2 a, Vector2 b, Vector2 result) {
		result.X = a.X + b.X;
		result.Y = a.Y + b.Y;
	}

	public static void Mul(Vector2 a, float factor, Vector2 result) {
		result.X = a.X * factor;
		result.Y = a.Y * factor;
	}

	public float Length()
	{
		float length = (float) Math.sqrt(X * X + Y * Y);
		return length == 0 ? 0 : length;
	}

	public Vector2 Normalize() {
		// A zero-length vector gives 1/0, which is infinity, and components of NaN, so callers
		// must pass a nonzero vector. Example: (3,4) has length 5 and becomes (0.6,0.8).
		float invLength = 1 / Length();
		X *= invLength;
		Y *= invLength;
		return this;
	}

	public float LengthSquared() {
		return X * X + Y * Y;
	}

	public float Dot(Vector2 other) {
		return X * other.X + Y * other.Y;
	}

}
