/*
 * Mutable three-component float vector with Vector2's add, subtract, scale, length and dot
 * operations, plus a cross product. Instance methods and two-argument static forms overwrite their
 * first vector, while three-argument forms write into result.
 */
package com.prilanor.engine;

public class Vector3 {

	/**
	 * Shared mutable instance, so changing it affects every user of Zero.
	 */
	public static Vector3 Zero = new Vector3();
	public float X;
	public float Y;
	public float Z;

	public Vector3(float x, float y, float z) {
		X = x;
		Y = y;
		Z = z;
	}

	public Vector3() {
		X = 0;
		Y = 0;
		Z = 0;
	}

	public Vector3(Vector3 copy) {
		copyFromVector(copy);

	}

	public void copyFromVector(Vector3 copy) {
		this.X = copy.X;
		this.Y = copy.Y;
		this.Z = copy.Z;
	}

	public void Sub(Vector3 other) {
		this.X -= other.X;
		this.Y -= other.Y;
		this.Z -= other.Z;

	}

	public void Add(Vector3 other) {
		this.X += other.X;
		this.Y += other.Y;
		this.Z += other.Z;
	}

	public void Mul(float factor) {
		this.X *= factor;
		this.Y *= factor;
		this.Z *= factor;
	}

	public static void Sub(Vector3 a, Vector3 b) {
		a.X = a.X - b.X;
		a.Y = a.Y - b.Y;
		a.Z = a.Z - b.Z;
	}

	public static void Add(Vector3 a, Vector3 b) {
		a.X = a.X + b.X;
		a.Y = a.Y + b.Y;
		a.Z = a.Z + b.Z;
	}

	public static void Mul(Vector3 a, float factor) {
		a.X = a.X * factor;
		a.Y = a.Y * factor;
		a.Z = a.Z * factor;
	}

	public static void Sub(Vector3 a, Vector3 b, Vector3 result) {
		result.X = a.X - b.X;
		result.Y = a.Y - b.Y;
		result.Z = a.Z - b.Z;
	}

	public static void Add(Vector3 a, Vector3 b, Vector3 result) {
		result.X = a.X + b.X;
		result.Y = a.Y + b.Y;
		result.Z = a.Z + b.Z;
	}

	public static void Mul(Vector3 a, float factor, Vector3 result) {

		result.X = a.X * factor;
		result.Y = a.Y * factor;
		result.Z = a.Z * factor;
	}

	public float Length()
	{
		float length = (float) Math.sqrt(X * X + Y * Y + Z * Z);
		return length == 0 ? 0 : length;
	}

	public Vector3 Normalize() {
		// Same zero-length precondition as Vector2: length zero yields an infinite inverse and NaN
		// components.
		float invLength = 1 / Length();
		X *= invLength;
		Y *= invLength;
		Z *= invLength;
		return this;
	}

	/**
	 * Component formula example: crossing (1,0,0) with (0,1,0) gives X=0*0-0*1=0, Y=0*0-1*0=0 and
	 * Z=1*1-0*0=1.
	 */
	public static Vector3 Cross(Vector3 a, Vector3 b) {
		return new Vector3(a.Y * b.Z - a.Z * b.Y, a.Z * b.X - a.X * b.Z, a.X * b.Y - a.Y * b.X);
	}

	/**
	 * result must not be a or b, because result.X is written before the Y and Z lines read a.X and
	 * b.X.
	 */
	public static void Cross(Vector3 a, Vector3 b, Vector3 result) {
		result.X = a.Y * b.Z - a.Z * b.Y;
		result.Y = a.Z * b.X - a.X * b.Z;
		result.Z = a.X * b.Y - a.Y * b.X;
	}

	public float LengthSquared() {
		return X * X + Y * Y + Z * Z;
	}

	/**
	 * The static and instance forms compute the same sum of component products.
	 */
	public static float Dot(Vector3 a, Vector3 b) {
		return a.X * b.X + a.Y * b.Y + a.Z * b.Z;
	}

	public float Dot(Vector3 other) {
		return X * other.X + Y * other.Y + Z * other.Z;
	}

}
