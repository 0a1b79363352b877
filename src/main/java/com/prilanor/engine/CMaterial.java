package com.prilanor.engine;

/**
 * Holds the four lighting colors and the shininess of a surface as 4-float RGBA arrays, the form
 * OpenGL ES material calls take.
 */
public class CMaterial 
{
	float [] ambient;
	float [] diffuse = new float[4];
	float [] emission;
	float [] specular;
	float shininess = 0.0f;
	
	/**
	 * Each color's channels are copied, so later changes to the passed Color objects do not reach
	 * the material.
	 */
	public CMaterial(Color diffuse, Color ambient, Color emission, Color specular,float shininess)
	{
		this.diffuse[0] = diffuse.r;
		this.diffuse[1] = diffuse.g;
		this.diffuse[2] = diffuse.b;
		this.diffuse[3] = diffuse.a;	
		
		this.ambient = new float[4];
		this.ambient[0] = ambient.r;
		this.ambient[1] = ambient.g;
		this.ambient[2] = ambient.b;
		this.ambient[3] = ambient.a;	
		
		this.emission = new float[4];
		this.emission[0] = emission.r;
		this.emission[1] = emission.g;
		this.emission[2] = emission.b;
		this.emission[3] = emission.a;	
		
		this.specular = new float[4];
		this.specular[0] = specular.r;
		this.specular[1] = specular.g;
		this.specular[2] = specular.b;
		this.specular[3] = specular.a;
		this.shininess = shininess;
		
	}
}
